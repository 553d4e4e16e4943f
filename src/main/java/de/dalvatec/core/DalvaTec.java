package de.dalvatec.core;

import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.cdm.DataManager;
import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventListener;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.gpsviewer.DynToolBar;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.setting.SettingsDialog;
import de.dalvatec.tour.Tour;
import de.dalvatec.train.Train;
import de.dalvatec.ui.AboutBox;
import de.dalvatec.ui.BxpProgressBar;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;
import de.dalvatec.util.Version;
import de.dalvatec.view.AppNotify;
import de.dalvatec.web.DropboxDevice;
import de.dalvatec.web.HTTPDevice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Main view of the program: creates the data of the signed-in user, the tabs, the menu bar and
 * the tool bar, and joins every other part of the program.
 */
public class DalvaTec extends JPanel implements AppListener, BxpCdmEventListener {
	private static final long serialVersionUID = 2365417718541263781L;

	/** Program version; must stay the first static, Settings reads it when it loads. */
	public static final Version VERSION = new Version(5, 0, true, null, "2019-12-01");

	/** Keys of the menu and tool bar trees in the bundle. */
	private static final String MENUBAR = "menubar";
	private static final String TOOLBAR = "toolbar";

	/** Report numbers reached from the report menu (16 has no report). */
	private static final int[] REPORTS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25 };

	/**
	 * Set by the constructor and cleared by signOff; until then getInstance returns null.
	 */
	private static DalvaTec instance;
	/**
	 * Set by each constructor; signOff does not clear it.
	 */
	private static Settings settings;

	public Localizer local;
	public Maintenance maintenance;
	public Planning planning;
	public Train train;
	public BxpTable bxpTable;

	private AppNotify parent;
	private String user;
	private boolean touch;
	private TourLogsData tourdata;
	private DataManager dataManager;
	private MaintenanceView maintenanceView;
	private DynMenuBar menubar;
	private DynToolBar toolbar;
	private JTabbedPane tabs;
	private JComboBox<String> yearBox;
	/**
	 * True while fillYears refills yearBox, so the selection events of the refill do not update
	 * the log.
	 */
	private boolean fillingYears = false;
	private JComboBox<String> activityBox;
	private JLabel status;
	private Hashtable<String, String> tabKeys = new Hashtable<String, String>();
	private Hashtable<String, TourEntry> editedTours = new Hashtable<String, TourEntry>();
	private Vector<AppClosing> appListeners = new Vector<AppClosing>();
	private Component activeView;

	/**
	 * Creates the main view for a user.
	 * @param argParent start frame
	 * @param argUser user name
	 * @param dir data directory of the user
	 * @param mode 0 normal, 1 GPS viewer only, 2 touch
	 * @param filename file to show in the GPS viewer, or ""
	 */
	public DalvaTec(AppNotify argParent, String argUser, String dir, int mode, String filename) {
		int td = Trace.entry(1, "DalvaTec()", argUser);
		// Set first so that parts built below can reach the main view through getInstance.
		instance = this;
		// argParent must be a JFrame, because getFrame casts it.
		parent = argParent;
		user = argUser;
		touch = mode == 2;

		// The locale, trace level, look and feel and proxy below all come from these settings, so
		// they are loaded first.
		settings = new Settings(dir);
		local = Settings.getLocal();
		local.setIconset(settings.getIconset());
		Trace.init(settings.getTraceLevel());
		applyLookAndFeel();
		Utils.updateProxySettings(settings);
		Utils.updateBrowserSettings(settings);
		// BxpPanel's statics must be set before any tab is built.
		BxpPanel.setTouchOptimized(touch);
		BxpPanel.setSettings(settings);

		// Viewer-only mode stops here. No menu, tabs, log or event listener are made, and
		// exitAction then only notifies its listeners because tourdata stays null.
		if (mode == 1) {
			GPSViewer viewer = new GPSViewer(parent, local.getBundleStr("gpsViewerLabel"), false, true);
			if (filename != null && filename.length() > 0) {
				viewer.initTracks(filename, "", "");
			}
			viewer.setVisible(true);
			Trace.exit(td);
			return;
		}

		GPSViewer.registerFileFormats();
		Hashtable<Object, Action> actions = createActions();
		menubar = new DynMenuBar(local, MENUBAR, actions);
		toolbar = new DynToolBar(local, TOOLBAR, actions, touch);
		getFrame().setJMenuBar(menubar);
		getFrame().setLocation(settings.getBxpLocation());
		getFrame().setSize(settings.getBxpSize());

		maintenance = new Maintenance(local, settings.getDataDirectory());
		planning = new Planning(local, settings);
		tourdata = new TourLogsData(this, maintenance, local, settings);
		BxpPanel.setTourdata(tourdata);
		// The progress bar that readTour hands back is disposed here once reading is done.
		BxpProgressBar pb = tourdata.readTour();
		pb.dispose();
		Utils.backupBxpFiles(this, settings, tourdata);

		// the tour editor offers "carry over" only to a host with a name
		setName(local.getBundleStr("progname"));
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(createTabs(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		// Registered only after the tabs exist, because the events change the log and its views.
		BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
		tourdata.update();
		// maintenanceView is null when the settings hide its tab, and then no alarm is shown.
		if (tourdata.checkMaintenanceAlarms(maintenance) && maintenanceView != null) {
			// shown once the main window is up
			SwingUtilities.invokeLater(() -> {
				activateTab("tab8Label");
				maintenanceView.checkAlarms(maintenance.entries);
			});
		}
		Trace.exit(td);
	}

	/** Applies the saved look and feel instead of the start frame's default. */
	private void applyLookAndFeel() {
		try {
			UIManager.setLookAndFeel(settings.getLookAndFeel());
			SwingUtilities.updateComponentTreeUI(getFrame());
		} catch (Exception e) {
			System.err.println("Look and feel not available: " + settings.getLookAndFeel());
		}
	}

	/** The ten tabs that the settings choose, in the order of the tab keys tab0 ... tab9. */
	private JTabbedPane createTabs() {
		tabs = new JTabbedPane();
		// Every tab is optional: bxpTable, train, dataManager and maintenanceView stay null when
		// their tab is hidden.
		if (settings.showTabWel()) addTab(0, new Welcome(VERSION.toString(), settings));
		if (settings.showTabOvw()) addTab(1, new Overview(tourdata, settings));
		if (settings.showTabTou()) addTab(2, bxpTable = new BxpTable(this, tourdata, settings));
		if (settings.showTabDia()) addTab(3, new Report(this, tourdata, REPORTS[0], settings));
		if (settings.showTabSta()) addTab(4, new Statistic(tourdata, settings));
		if (settings.showTabTra()) addTab(5, train = new Train(tourdata, settings));
		if (settings.showTabDam()) {
			// If the Data Manager fails, only its tab is dropped and the rest starts without it.
			try {
				addTab(6, dataManager = new DataManager(touch));
			} catch (Exception e) {
				System.err.println("Data manager not available: " + e);
			}
		}
		if (settings.showTabCal()) addTab(7, new BxpCalendar(this, maintenance, planning, tourdata, settings));
		if (settings.showTabMai()) addTab(8, maintenanceView = new MaintenanceView(maintenance, tourdata, settings));
		if (settings.showTabPla()) addTab(9, new PlanningView(planning, tourdata, settings));
		// Called once directly for the tab selected first, because adding tabs happened before the
		// listener existed.
		tabs.addChangeListener(e -> switchView());
		switchView();
		return tabs;
	}

	private void addTab(int no, Component view) {
		// Bundle keys are tab<no>Label and tab<no>Image. tabKeys maps a label key to the shown
		// title so that activateTab can find the tab by key.
		String key = "tab" + no + "Label";
		tabs.addTab(local.getBundleStr(key), local.getImageIcon(local.getBundleStr("tab" + no + "Image")), view);
		tabKeys.put(key, local.getBundleStr(key));
	}

	/** Activates the selected view and deactivates the one shown before. */
	private void switchView() {
		// The view shown before is deactivated before the new one is activated.
		if (activeView != null) {
			activate(activeView, false);
		}
		activeView = tabs.getSelectedComponent();
		if (activeView != null) {
			activate(activeView, true);
			activeView.repaint();
		}
		// Save is enabled again only outside the Data Manager; while the Data Manager is shown,
		// save keeps the state it had.
		boolean dm = activeView != null && activeView == dataManager;
		menubar.getItemByName("open").setEnabled(true);
		menubar.getItemByName("sync").setEnabled(true);
		toolbar.getItemByName("open").setEnabled(true);
		toolbar.getItemByName("sync").setEnabled(true);
		if (!dm) {
			menubar.getItemByName("save").setEnabled(true);
			toolbar.getItemByName("save").setEnabled(true);
		}
	}

	/**
	 * Only these six view types are activated or deactivated; other views are left alone.
	 */
	private static void activate(Component view, boolean on) {
		if (view instanceof Overview) {
			if (on) ((Overview) view).activate(); else ((Overview) view).deactivate();
		} else if (view instanceof Statistic) {
			if (on) ((Statistic) view).activate(); else ((Statistic) view).deactivate();
		} else if (view instanceof Train) {
			if (on) ((Train) view).activate(); else ((Train) view).deactivate();
		} else if (view instanceof BxpCalendar) {
			if (on) ((BxpCalendar) view).activate(); else ((BxpCalendar) view).deactivate();
		} else if (view instanceof MaintenanceView) {
			if (on) ((MaintenanceView) view).activate(); else ((MaintenanceView) view).deactivate();
		} else if (view instanceof PlanningView) {
			if (on) ((PlanningView) view).activate(); else ((PlanningView) view).deactivate();
		}
	}

	/** Year and activity selectors and a status line. */
	private JPanel createStatusBar() {
		JPanel bar = new JPanel();
		yearBox = new JComboBox<String>();
		activityBox = new JComboBox<String>();
		activityBox.addItem(local.getBundleStr("reportAllActivities"));
		for (String act : settings.getActivityNames()) {
			activityBox.addItem(act);
		}
		// The activity chosen last, or the log's current one when none was saved.
		activityBox.setSelectedItem(settings.getLastActComboValue().length() > 0 ? settings.getLastActComboValue() : tourdata.getActActivity());
		// Runs before the listeners are added, so filling the boxes here fires no log update.
		selectActivity();
		fillYears();
		yearBox.addActionListener(e -> {
			if (!fillingYears) {
				tourdata.update();
			}
		});
		activityBox.addActionListener(e -> {
			selectActivity();
			settings.setLastActComboValues((String) activityBox.getSelectedItem(), settings.getLastActComboValue2());
			tourdata.update();
		});
		status = new JLabel();
		bar.add(new JLabel(local.getBundleStr("yearLabel")));
		bar.add(yearBox);
		bar.add(new JLabel(local.getBundleStr("activityLabel")));
		bar.add(activityBox);
		bar.add(status);
		return bar;
	}

	/** Hands the chosen activity ("all activities" included) and its speed type to the log. */
	private void selectActivity() {
		String act = (String) activityBox.getSelectedItem();
		tourdata.setActActivity(act);
		// Index 0 is "all activities", which uses the general speed type.
		tourdata.setActAVSType(activityBox.getSelectedIndex() == 0 ? settings.getAvsType() : settings.getActivityAVSType(act));
	}

	private void fillYears() {
		// The selection is kept across the refill. If the log has no year list, the box is left as
		// it is.
		Object sel = yearBox.getSelectedItem();
		Vector<String> years = tourdata.getYears();
		if (years == null) {
			return;
		}
		fillingYears = true;
		yearBox.removeAllItems();
		yearBox.addItem(local.getBundleStr("reportAllYears"));
		for (String y : years) {
			yearBox.addItem(y);
		}
		// On the first fill nothing is selected yet, so today's year is chosen. A year no longer
		// present falls back to index 0, "all years".
		yearBox.setSelectedItem(sel != null ? sel : tourdata.getTodayYear());
		if (yearBox.getSelectedIndex() < 0) {
			yearBox.setSelectedIndex(0);
		}
		fillingYears = false;
	}

	// ----------------------------------------------------------------------------------------
	// Statics and members the other parts call
	// ----------------------------------------------------------------------------------------

	public static DalvaTec getInstance() {
		return instance;
	}

	/**
	 * @return the settings of the signed-in user
	 * @throws IllegalStateException if no user is signed in
	 */
	public static Settings getSettings() {
		if (settings == null) {
			throw new IllegalStateException("no user signed in");
		}
		return settings;
	}

	public JFrame getFrame() {
		return (JFrame) parent;
	}

	public DynMenuBar getMenubar() {
		return menubar;
	}

	public DynToolBar getToolbar() {
		return toolbar;
	}

	/** Called after the log changed: refreshes the year list, the shown view and the status. */
	public void update() {
		// Calls made before the status bar exists, such as while the log is read, are ignored.
		if (yearBox == null) {
			return;
		}
		Runnable r = () -> {
			fillYears();
			status.setText(tourdata.getNumTours() + " " + local.getBundleStr("toursLabel"));
			if (activeView != null) {
				activeView.repaint();
			}
		};
		// Runs at once on the event thread and is queued to it otherwise, because Swing components
		// change only there.
		if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
	}

	/** Selects the year; called from the log also on the threads of imports and syncs. */
	public void setSelectedYear(String year) {
		if (yearBox == null) {
			return;
		}
		Runnable r = () -> {
			fillYears();
			if (!year.equals(yearBox.getSelectedItem())) {
				yearBox.setSelectedItem(year);
			}
		};
		// invokeAndWait cannot be called from the event thread, hence the check. From other
		// threads the caller waits until the year is selected.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getSelectedYear() {
		// Before the status bar exists, the "all years" text is returned.
		if (yearBox == null || yearBox.getSelectedItem() == null) {
			return local.getBundleStr("reportAllYears");
		}
		return (String) yearBox.getSelectedItem();
	}

	/** Remembers which log entry belongs to a tour opened in the tour editor. */
	public void editTour(TourEntry entry, String key) {
		editedTours.put(key, entry);
	}

	/** With "DATE" the first argument is a date dd.mm.yyyy, whose year is selected. */
	public void changeView(String year, String cmd) {
		// With dd.mm.yyyy only yyyy is kept; a value without '.' is taken whole.
		setSelectedYear(year.substring(year.lastIndexOf('.') + 1));
		if (cmd == "DATE") {
			activateTab("tab2Label");
			bxpTable.moveToSelection(cmd, year);
		}
	}

	public void changeViewByKey(String year, String activity, int key) {
		setSelectedYear(year);
		tourdata.setActActivity(activity);
		activateTab("tab2Label");
		bxpTable.moveToSelection(key);
	}

	public void selectByKey(String year, String activity, int key) {
		setSelectedYear(year);
		tourdata.setActActivity(activity);
		activateTab("tab2Label");
		bxpTable.selectItem(key);
	}

	public void deselectAll() {
		bxpTable.deselectAll();
	}

	public void changeViewByDate(String activity, Calendar date) {
		setSelectedYear(String.valueOf(date.get(Calendar.YEAR)));
		activateTab("tab2Label");
		// The same dd.mm.yyyy form; Calendar.MONTH counts from 0, hence the +1.
		bxpTable.moveToSelection("DATE", String.format("%02d.%02d.%04d", date.get(Calendar.DAY_OF_MONTH),
				date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR)));
	}

	public void callTrainPlan(Calendar date) {
		activateTab("tab5Label");
		if (train != null) {
			train.selectByDate(date);
		}
	}

	public String newEntry(Calendar date) {
		return bxpTable.newEntry(date);
	}

	/** Selects a tab by its bundle key, e.g. "tab2Label". */
	public void activateTab(String tabLabelKey) {
		// A hidden tab has no entry in tabKeys and no tab, so i is -1 and the selection stays.
		int i = tabs.indexOfTab(tabKeys.get(tabLabelKey));
		if (i >= 0) {
			tabs.setSelectedIndex(i);
		}
	}

	public boolean isTabActive(String tabLabelKey) {
		// False before the tabs exist and for hidden tabs.
		return tabs != null && tabs.getSelectedIndex() >= 0
				&& tabs.getSelectedIndex() == tabs.indexOfTab(tabKeys.get(tabLabelKey));
	}

	/** Opens the settings dialog and carries the renamed or deleted activities into the data. */
	public void settingsAction() {
		// null when there is nothing to carry over. Each table maps an old activity name to the
		// name handed on with it.
		Vector<Hashtable<String, String>> logs = SettingsDialog.showDialog(this, null);
		if (logs == null) {
			return;
		}
		for (Hashtable<String, String> log : logs) {
			if (log == null) {
				continue;
			}
			for (Enumeration<String> e = log.keys(); e.hasMoreElements();) {
				String old = e.nextElement();
				tourdata.updateActivity(old, log.get(old));
				if (train != null) {
					train.updateActivity(old, log.get(old));
				}
			}
		}
		tourdata.update();
	}

	/** New log entries take the default activity and category, as in the tour table's import. */
	private static void setEntryDefaults() {
		// Static defaults on TourEntry, so they apply to every entry made after this call.
		TourEntry.mainactivity = settings.getActActivity();
		TourEntry.maincategory = settings.getActCategory();
	}

	public void callOpenAction() {
		setEntryDefaults();
		// Open goes to the Data Manager only while its tab is shown.
		if (activeView == dataManager && dataManager != null) {
			dataManager.fileOpenAction();
		} else if (tourdata.importTour()) {
			tourdata.update();
		}
	}

	public void callCheckAction() {
		tourdata.check();
	}

	/** Closes the child windows and saves what is open. */
	public void exitAction() {
		// Iterates over a copy so that listeners may remove themselves while closing.
		for (AppClosing ac : new Vector<AppClosing>(appListeners)) {
			ac.appClosing();
		}
		// In GPS viewer mode nothing else was created, so there is nothing to save.
		if (tourdata == null) {
			return;
		}
		// Frame location and size go into the settings before the settings are saved.
		settings.setBxpLocation(getFrame().getLocation());
		settings.setBxpSize(getFrame().getSize());
		settings.saveSettings();
		settings.saveHistory();
		if (bxpTable != null) {
			bxpTable.saveSettings();
		}
		tourdata.saveTour();
		maintenance.saveMaintenance();
		planning.savePlanning();
	}

	public void addAppListener(AppClosing ac) {
		// A listener added twice is still called only once.
		if (!appListeners.contains(ac)) {
			appListeners.add(ac);
		}
	}

	public void removeAppListener(AppClosing ac) {
		appListeners.remove(ac);
	}

	/**
	 * Carries the tours of the data manager, the cycle computer (also those that the sync and open
	 * actions read), the web and the tour editor into the log.
	 */
	public void bXpCdmEventOccurred(BxpCdmEvent evt) {
		// readers fire from their own thread; the log and its views change on the event thread
		if (!SwingUtilities.isEventDispatchThread()) {
			// The same event is handled again on the event thread.
			SwingUtilities.invokeLater(() -> bXpCdmEventOccurred(evt));
			return;
		}
		boolean changed = false;
		// Defaults are set before any import so that new entries get them.
		setEntryDefaults();
		switch (evt.getID()) {
		case BxpCdmEvent.TRANSFER_TOURS_TO_BXP:
			changed = tourdata.importCCDevice((DataManager) evt.getPublisher());
			break;
		case BxpCdmEvent.RECEIVED_SERIALDATA_FROM_CC:
		case BxpCdmEvent.RECEIVED_FILEDATA_FROM_CC:
			// Only reads that this view asked for, and only when they ended with "OK".
			if (evt.getSource() == this && "OK".equals(evt.getEventCommand())) {
				changed = tourdata.importCCDevice(null);
			}
			break;
		case BxpCdmEvent.NEW_TOUR_FROM_WEB:
			Vector<Tour> tours = new Vector<Tour>();
			tours.add((Tour) evt.getPublisher());
			changed = tourdata.transformHACDat(tours);
			break;
		case BxpCdmEvent.TOUR_READY_FOR_CARRY_OVER:
			// the tour editor publishes itself; its entry takes the name, equipment and area, as in the data manager
			Tour tour = ((CdmTourEdit) evt.getPublisher()).getTour();
			// null when the tour was not opened from the log; then nothing is carried over.
			TourEntry entry = editedTours.get(tour.getKey());
			// editors that the data manager opened carry over to the data manager
			if (evt.getSource() == this && entry != null) {
				// A copy is changed and handed to changeEntry with the old entry, then kept as the
				// entry for later carry-overs of the same tour.
				TourEntry edited = new TourEntry(entry);
				edited.name = tour.getName();
				edited.equipment = tour.getEquip();
				edited.trainevent = tour.getTrainArea();
				tourdata.changeEntry(entry, edited);
				editedTours.put(tour.getKey(), edited);
				changed = true;
			}
			break;
		default:
			break;
		}
		if (changed) {
			tourdata.update();
		}
	}

	// ----------------------------------------------------------------------------------------
	// Actions of the menu bar and the tool bar; the action name is the item code in the bundle
	// ----------------------------------------------------------------------------------------

	private Hashtable<Object, Action> createActions() {
		Hashtable<Object, Action> actions = new Hashtable<Object, Action>();
		put(actions, new HubAction("newEntry", () -> {
			activateTab("tab2Label");
			newEntry(Calendar.getInstance());
		}));
		put(actions, new HubAction("open", this::callOpenAction));
		put(actions, new HubAction("save", () -> {
			if (activeView == dataManager && dataManager != null) {
				dataManager.jMenuItemSaveTours_actionPerformed(null);
			} else {
				tourdata.saveTour();
			}
		}));
		put(actions, new HubAction("sync", () -> {
			if (activeView == dataManager && dataManager != null) {
				dataManager.syncAction();
			} else {
				tourdata.importHACDatSerial();
			}
		}));
		put(actions, new HubAction("export", this::exportLog));
		// One action per report number; each lambda captures its own no.
		for (int no : REPORTS) {
			put(actions, new HubAction("report" + no, () -> new Report(this, tourdata, no, settings).userDialog()));
		}
		put(actions, new HubAction("readCC", () -> tourdata.importHACDatSerial()));
		put(actions, new HubAction("syncWeb", () -> new HTTPDevice(local, settings, this, touch).syncTours(tourdata, GPSViewer.importGPSAction)));
		put(actions, new HubAction("syncDropbox", () -> new DropboxDevice(local, settings, this, user).syncTours(tourdata, GPSViewer.importGPSAction)));
		put(actions, new HubAction("gpsViewer", () -> bxpTable.showGPSTracks(this, "", "", "", local)));
		put(actions, new HubAction("options", this::settingsAction));
		put(actions, new HubAction("about", () -> new AboutBox(getFrame(), local.getBundleStr("progname"), settings)));
		put(actions, new HubAction("help", this::help));
		put(actions, new HubAction("check", this::callCheckAction));
		put(actions, new HubAction("signOff", this::signOff));
		put(actions, new HubAction("exit", () -> {
			exitAction();
			// Everything is saved first, because System.exit does not return.
			System.exit(0);
		}));
		return actions;
	}

	private static void put(Hashtable<Object, Action> actions, Action a) {
		// Keyed by the action's name, which is the item code that the menu bar and tool bar look
		// up.
		actions.put(a.getValue(Action.NAME), a);
	}

	/** Writes the whole log to a file the user chooses. */
	private void exportLog() {
		JFileChooser chooser = new JFileChooser(settings.getDataDirectory());
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			tourdata.saveAllEntries(chooser.getSelectedFile().getPath());
		}
	}

	private void help() {
		String page = local.getBundleStr("indexHelpFile");
		// A help entry starting with "http" opens in the browser; any other entry is a page under
		// helpfiles/.
		if (page.startsWith("http")) {
			UIUtils.openURLinBrowser(page);
		} else {
			new SimpleHTMLViewer(local.getBundleStr("progname") + " - " + local.getBundleStr("htmlLabel"),
					local.getURL("helpfiles/" + page), local).setVisible(true);
		}
	}

	/** Saves, removes the menu bar from the start frame and hands back to the user selection. */
	private void signOff() {
		// Saves as exit does, then removes both event listeners so that events no longer reach
		// this view or its Data Manager.
		exitAction();
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(this);
		if (dataManager != null) {
			BxpCdmEventService.getEventService().removeBxpCdmEventListener(dataManager);
		}
		getFrame().setJMenuBar(null);
		instance = null;
		parent.signOff();
	}

	/** An action of the main view, named by its item code. */
	private static class HubAction extends AbstractAction {
		private static final long serialVersionUID = -3391751734415637452L;
		private final Runnable job;

		HubAction(String name, Runnable job) {
			super(name);
			this.job = job;
		}

		public void actionPerformed(ActionEvent e) {
			// An exception from an action is printed and shown in a dialog instead of reaching the
			// event thread.
			try {
				job.run();
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
