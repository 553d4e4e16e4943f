/*
 * Provides a Swing window for viewing and editing one recorded bike tour: a header tab with tour
 * and rider fields and derived statistics, an editable track-point table, evaluation and analysis
 * tabs, and a diagram tab. Edits arrive as table cell events (tableChanged), field actions and
 * focus loss (actionPerformed, actionPerformedOnJFTF, focusLost), and popup and menu commands.
 * Each one changes the editor's working Tour, asks Tour to recalculate derived values, and writes
 * the results back into the header statistics, the evaluation panel and the table model. Every
 * change goes through setTourChanged, whose flag drives the save prompts in file open, merge and
 * exitAction. A static map keyed by tour key makes a second editor for a registered key only raise
 * the first. The editor runs either standalone (no host component, its own logging, System.exit on
 * close) or hosted by another program that receives edits through a carry-over event.
 */
package de.dalvatec.cdm;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ExportTours;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.graphic.ImageWriter;
import de.dalvatec.graphic.TourPanel;
import de.dalvatec.graphic.UIColors;
import de.dalvatec.numeric.Spline;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.AboutBox;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.FileLoggingHandler;
import de.dalvatec.util.IntegerCellEditor;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.RedirectSystemOutput;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Editor frame that acts as its own ActionListener for header fields, ListSelectionListener for
 * the table selection and TableModelListener for cell edits, and implements AppClosing so a host
 * can close it through appClosing.
 */
public class CdmTourEdit extends JFrame implements ActionListener,
		ListSelectionListener, TableModelListener, AppClosing {

	private static final long serialVersionUID = 923854426383109018L;

	/**
	 * Working copy read and written by all handlers; the constructor replaces this default with a
	 * clone of the passed tour, and Replace in the open command swaps it for the imported tour.
	 */
	private Tour tour = new Tour();

	/**
	 * Set through setTourChanged by every edit; cleared at the end of construction and after an
	 * export that reports a non-zero format. When true, file open, merge and exitAction ask
	 * whether to save first.
	 */
	private boolean tourChanged = false;

	/**
	 * Table model for the track-point tab, built by jbInitTableTP and written directly with the
	 * four-argument setValueAt so cells mirror Tour values after recalculation. Its column 14
	 * holds a value added to the point time to find the marker belonging to a row.
	 */
	private TourTPDataModel tpdm;

	/**
	 * Static colours shared by every editor instance; each constructor run overwrites fontcol and
	 * fontcol2 with the note area's foreground and backcol with the table background, so the most
	 * recently constructed editor sets them for all.
	 */
	static Color fontcol = Color.BLACK;
	static Color fontcol2 = Color.darkGray;
	static Color recordcol = Color.RED;
	static Color formulacol = Color.BLUE;
	static Color backcol = SystemColor.control;

	private static Logger logger = Logger.getLogger(CdmTourEdit.class.getName());

	/**
	 * Maps a tour key to its open editor. The constructor checks it to raise an existing window
	 * instead of building a second one; exitAction, Replace and a failed construction remove the
	 * key again.
	 */
	private static Hashtable<String, CdmTourEdit> openCteInstances = new Hashtable<String, CdmTourEdit>();

	/**
	 * Static, so each constructor run replaces them for every open editor; loc is built from the
	 * user language in the settings and used for dates, times and number formats.
	 */
	private static Locale loc;
	private static Localizer local;
	private static Settings settings;
	/**
	 * Created only in standalone mode; the show-log check box toggles its visibility and
	 * exitAction disposes it right before System.exit.
	 */
	private static RedirectSystemOutput rso;

	/**
	 * Host component, or null when the editor runs as its own program; this null check selects the
	 * logging setup, the settings source, the menu items shown, whether the carry-over event is
	 * fired and whether closing ends the JVM.
	 */
	private Component comp;
	private URL urlPgmLogo;
	private ImageIcon pgmLogo;

	/**
	 * Row indices selected when the popup was opened; the popup actions read entry 0 as the first
	 * row and the last entry as the end of the range, which works because the table permits only
	 * one contiguous row interval.
	 */
	private int[] selectedTPRows;
	// The row of the marker cell that the popup was opened on.
	private int markTPRow;

	private JMenuBar jMenuBarStd = new JMenuBar();
	private JMenu jMenuFile = new JMenu();
	private JMenu jMenuHelp = new JMenu();
	private JMenuItem jMenuSettings = new JMenuItem();
	private JMenuItem jMenuItemHelpAbout = new JMenuItem();
	private JMenuItem jMenuItemHelpForum = new JMenuItem();
	private JMenuItem jMenuItemHelpTA = new JMenuItem();
	private JMenuItem jMenuItemHelpShort = new JMenuItem();
	private JMenuItem jMenuItemFileOpen = new JMenuItem();
	private JMenuItem jMenuItemFileMerge = new JMenuItem();
	private JMenuItem jMenuItemExit = new JMenuItem();
	private JMenuItem jMenuItemCarryOverTour = new JMenuItem();
	private JMenuItem jMenuItemSaveTour = new JMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItemShowLog = new JCheckBoxMenuItem();

	/**
	 * Context menu of the track-point table; jTableTP_mouseClicked decides which items are visible
	 * for each right click, and popupMenuActionPerformed tells the items apart by their component
	 * names.
	 */
	private JPopupMenu jPMenuTP = new JPopupMenu();
	private JMenuItem jPMenuItemTPdelMark = new JMenuItem();
	private JMenuItem jPMenuItemTPdelEndOf = new JMenuItem();
	private JMenuItem jPMenuItemTPdelSelected = new JMenuItem();
	private JMenuItem jPMenuItemTPadjustAlt = new JMenuItem();
	private JMenuItem jPMenuItemTPadjustTemp = new JMenuItem();

	private JTabbedPane jTabbedPane1 = new JTabbedPane();
	private JPanel jtpTourHeader = new JPanel();

	private JScrollPane jSPTourTP = new JScrollPane();
	/**
	 * Created in the constructor once the localizer exists, and before jbInit, which configures it
	 * and puts it into the track-point tab.
	 */
	private JTableTrackPoints jTableTP;
	private JPanel jtpTourTrackPoints = new JPanel();

	/**
	 * Evaluation and analysis tabs, created before jbInit because jbInit adds them as tabs; edits
	 * refresh the evaluation tab with update(tour).
	 */
	private TourEvaluation jtpTourEval;
	private TourAnalysis jtpTourAnal;
	private JPanel jtpTourDiagram = new JPanel();

	private JPanel jPanelTourDesc = new JPanel();
	private JPanel jPanelStatAlt = new JPanel();
	private JPanel jPanelStatTemp = new JPanel();
	private JPanel jPanelStatPulse = new JPanel();
	private JPanel jPanelStatGradUp = new JPanel();
	private JPanel jPanelStatGradDown = new JPanel();
	private JPanel jPanelStatSpeed = new JPanel();
	private JPanel jPanelStatPower = new JPanel();
	private JPanel jPanelStatCad = new JPanel();
	private JPanel jPanelStatAltPulseTemp = new JPanel();
	private JPanel jPanelStatSpeedGradPowerCad = new JPanel();
	private ArrayList<JPanel> jPanelAnalysis = new ArrayList<JPanel>();

	private JFormattedTextField jTFBikerLastname = new JFormattedTextField();
	private JFormattedTextField jTFBikerFirstname = new JFormattedTextField();
	private JFormattedTextField jTFBikerBirthday = new JFormattedTextField();
	private JFormattedTextField jTFBikerLocation = new JFormattedTextField();
	private JFormattedTextField jTFBikerOrg = new JFormattedTextField();
	/**
	 * Created in jbInit with number formats (integer, one or two fraction digits), which is why
	 * they have no initialiser here.
	 */
	private JFormattedTextField jTFBikerPulseUpper1;
	private JFormattedTextField jTFBikerPulseLower1;
	private JFormattedTextField jTFBikerWeight;
	private JFormattedTextField jTFBikerHeight;

	private JComboBox jCBBikeType = new JComboBox();

	private JFormattedTextField jTFTourKey = new JFormattedTextField();
	private JFormattedTextField jTFTourMode = new JFormattedTextField();
	private JFormattedTextField jTFTourName = new JFormattedTextField();
	private JComboBox jCBTourTrainArea = new JComboBox();
	private JFormattedTextField jTFTourStartDate = new JFormattedTextField();
	private JFormattedTextField jTFTourStartTime = new JFormattedTextField();
	private JFormattedTextField jTFTourStartPoint = new JFormattedTextField();
	private JFormattedTextField jTFTourEndPoint = new JFormattedTextField();
	private JFormattedTextField jTFTourStartOdometer;
	private JFormattedTextField jTFTourTimeRecorded = new JFormattedTextField();
	private JFormattedTextField jTFTourLengthOfTrip = new JFormattedTextField();
	private JFormattedTextField jTFTourDistance = new JFormattedTextField();
	private JFormattedTextField jTFTourAltStart = new JFormattedTextField();
	private JFormattedTextField jTFTourAltMax = new JFormattedTextField();
	private JFormattedTextField jTFTourAltMin = new JFormattedTextField();
	private JFormattedTextField jTFTourAltDiff = new JFormattedTextField();
	private JFormattedTextField jTFTourAltUp = new JFormattedTextField();
	private JFormattedTextField jTFTourAltDown = new JFormattedTextField();
	private JFormattedTextField jTFTourTempMax = new JFormattedTextField();
	private JFormattedTextField jTFTourTempMin = new JFormattedTextField();
	private JFormattedTextField jTFTourTempAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourPulseMax = new JFormattedTextField();
	private JFormattedTextField jTFTourPulseMin = new JFormattedTextField();
	private JFormattedTextField jTFTourPulseAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourSpeedMax = new JFormattedTextField();
	private JFormattedTextField jTFTourSpeedAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourGradUpMax = new JFormattedTextField();
	private JFormattedTextField jTFTourGradUpAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourGradDownMax = new JFormattedTextField();
	private JFormattedTextField jTFTourGradDownAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourPowerMax = new JFormattedTextField();
	private JFormattedTextField jTFTourPowerAvg = new JFormattedTextField();
	private JFormattedTextField jTFTourCadMax = new JFormattedTextField();
	private JFormattedTextField jTFTourCadAvg = new JFormattedTextField();

	private JScrollPane jSPTourInfoNote = new JScrollPane();
	private JTextArea jTATourNote = new JTextArea();

	/**
	 * Diagram component rebuilt by updateTabTourChart. It is closed when the window closes, loses
	 * activation or is iconified, before each menu command and when a tab other than the last is
	 * selected; PaneAction reads its crosshair to sync the table.
	 */
	private TourPanel jTourPanel;

	/**
	 * Host registry set through setListener; windowPerformed removes this editor from it before
	 * exitAction, which adds it back if the close is cancelled.
	 */
	private AppListener listener = null;

    /** Creates/Shows an instance of the Cdm Tour Edit program. */
	public CdmTourEdit(Tour tour, Component comp) throws Exception {
		// Colours are taken from live components so labels and table follow the current look and
		// feel.
		fontcol = jTATourNote.getForeground();
		fontcol2 = fontcol;

		// A second editor for an already registered tour key only raises the existing window and
		// disposes itself.
		if (openCteInstances.containsKey(tour.getKey())) {
			CdmTourEdit openCte = (CdmTourEdit) openCteInstances
					.get(tour.getKey());
			openCte.toFront();
			this.dispose();
		} else {
			// The key is registered before the UI is built, so the catch block below removes it
			// again if construction fails.
			openCteInstances.put(tour.getKey(), this);

			// Construct-> Initialize components.
			try {
				// The editor keeps a clone as its working tour; callers read results back through
				// getTour, which clones once more.
				this.tour = (Tour) tour.clone();
				this.comp = comp;

				// Standalone start: set up root logging to the console format and a log file, then
				// take settings from DalvaTec and apply their proxy settings.
				if (comp == null) { // Start CTE as alone program:

					// Init root Logger -> for Main program:
					Logger mainLogger = Logger.getLogger("");
					// The root logger's first handler gets the time, level and message layout from
					// createFormatter.
					mainLogger.getHandlers()[0].setFormatter(createFormatter());
					String logDirectory = de.dalvatec.util.Utils
							.getLogDir();
					// A missing log directory is created; if the file handler cannot be opened the
					// error is printed and the editor continues without file logging.
					if (logDirectory != null) {
						try {
							File logDir = new File(logDirectory);
							if (!logDir.exists())
								logDir.mkdirs();
							mainLogger.addHandler(new FileLoggingHandler(logDir
									.getAbsolutePath()
									+ File.separator
									+ "dalvaTec.log",
									Utils.createFormatter()));
						} catch (IOException e) {
							e.printStackTrace();
							String msg = e.getClass().getName() + ": "
									+ e.getMessage();
							msg = msg + "\n" + "ERROR: Can't create log file!";
							System.err.println(msg);
						}
					}

					// Settings are loaded before the proxy update because the proxy values come
					// from them; the help viewer may later open network URLs.
					settings = DalvaTec.getSettings();
					Utils.updateProxySettings(settings);

				} else { // Start CTE from other program, e.g. BXP or CDM:
					// Takes the simple class name after the last dot, e.g. "de.x.DalvaTec"
					// becomes "DalvaTec", to decide which host program supplies the settings.
					String className = comp.getClass().getName();
					className = className.substring(
							className.lastIndexOf(".") + 1, className.length());
					if (className.equals("DalvaTec")) {
						settings = DalvaTec.getSettings();
					} else {
						settings = DataManager.getSettings();
					}
				}

				// Localizer and locale are needed by everything built below: the table header,
				// logo, menu texts and date formatting.
				local = Settings.getLocal();
				loc = new Locale(settings.getUserLanguage());
				jTableTP = new JTableTrackPoints(local);
				backcol = jTableTP.getBackground();

				// Get the program logo:
					if (OperatingSystem.isWindows())
						urlPgmLogo = local.getImageURL("bxp-logo-large");
					else
						urlPgmLogo = local.getImageURL("bxp-logo-small");
				// Logo URL was chosen by platform, the large image on Windows and the small one
				// elsewhere; the icon is set on the frame in jbInit.
				pgmLogo = new ImageIcon(urlPgmLogo);

				// Add a "System.out"-Redirection to a logging frame:
				if (comp == null) { // Start CTE as alone program:
					// Standalone: System output is redirected to a log window toggled by the check
					// box, and the carry-over item is hidden since there is no host. Hosted: the
					// host shows a wait cursor until construction ends.
					rso = new RedirectSystemOutput(local
							.getBundleStr("logPaneTitle"),
							jCheckBoxMenuItemShowLog);
					jCheckBoxMenuItemShowLog.setVisible(true);
					jMenuItemCarryOverTour.setVisible(false);
				} else {
					jCheckBoxMenuItemShowLog.setVisible(false);
					jMenuItemCarryOverTour.setVisible(true);
					comp.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}

				//
				// Buid CTE dialog UI:
				//

				jtpTourEval = new TourEvaluation(settings, local, tour);
				jtpTourAnal = new TourAnalysis(settings, local, tour);
				// Order matters: jbInit lays out menus, tabs and header; the table model and
				// renderers follow; jbInitTourHeader then wires field listeners; only after that
				// are the views filled with data.
				jbInit();
				SwingUtilities.updateComponentTreeUI(this);
				// The header resource is split at ';' into one entry per column; jbInitTableTP
				// reads each entry's width after its last ':'.
				jbInitTableTP(local.getBundleStr("tourDataSetTableHeader")
						.split(";"));
				jbInitTourHeader();

				// Update components:
				updateTabTourHeader();
				jtpTourEval.update(tour);
				jtpTourAnal.update(tour);
				updateTabTourChart();
				// Cleared here because updateTabTourHeader selects combo box items, which can fire
				// action events into actionPerformed and set the flag although the user edited
				// nothing.
				tourChanged = false;
				if (tour == null)
					this.jMenuItemSaveTour.setEnabled(false);
				// With a named host, the carry-over item shows that name in place of '@pgm' and
				// stays disabled until setTourChanged enables it; the host's cursor is reset here.
				if ((comp != null) && (comp.getName() != null)) {
					jMenuItemCarryOverTour.setText(local.getBundleStr(
							"menuCarryOverTour").replaceFirst("@pgm",
							comp.getName()));
					jMenuItemCarryOverTour.setEnabled(false);
					comp.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				} else {
					// Without a host name the carry-over item is hidden.
					jMenuItemCarryOverTour.setText("null");
					jMenuItemCarryOverTour.setVisible(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getClass().getName() + ": " + e.getMessage();
				msg = msg + "\n" + "ERROR: Initialise of the program!";
				System.err.println(msg);
				CreateMessages.createMessage(
						comp,
						local.getBundleStr("cdm.progname")
								+ " - "
								+ Settings.getBxpVersion().toString()
								+ " - Failed",
						msg);

				// Failure path: release the key so the tour can be opened again, and dispose the
				// frame.
				openCteInstances.remove(this.tour.getKey());
				this.dispose();
			}
			this.setVisible(true);

			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Only traces the final selected row when tracing is on; events still adjusting during a drag
	 * are skipped.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;

		if (settings.getTraceLevel() > 0)
			System.out.println("Aktuell selektierte Zeile: "
					+ jTableTP.getSelectedRow());
	}

	/**
	 * Handles user edits of table cells. Only UPDATE events are acted on, and the model column
	 * decides what happens: 3 altitude, 8 cadence, 9 temperature, 12 marker type, 13 marker
	 * description. Altitude, cadence and temperature are written into the TrackPoint of the same
	 * row, Tour recalculates, and results go back into the model; marker columns edit
	 * tour.getMarker() instead.
	 */
	public void tableChanged(TableModelEvent e) {

		int row = e.getFirstRow();
		int col = e.getColumn();

		if (settings.getTraceLevel() > 0) {
			String type = "?";
			if (e.getType() == TableModelEvent.DELETE)
				type = "DELETE";
			else if (e.getType() == TableModelEvent.INSERT)
				type = "INSERT";
			else if (e.getType() == TableModelEvent.UPDATE)
				type = "UPDATE";
			String className = e.getSource().getClass().getName();
			className = className.substring(className.lastIndexOf(".") + 1,
					className.length());
		}

		if (e.getType() == TableModelEvent.UPDATE) {
			TourTPDataModel model = (TourTPDataModel) e.getSource();
			// Model row and data-set index are used interchangeably; the delete actions in
			// popupMenuActionPerformed remove the same index from both lists to keep them aligned.
			TrackPoint tp = (TrackPoint) tour.getDataSet().get(row);
			Object data = model.getValueAt(row, col);

			try {
				switch (col) {
				case 3: {
					NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
					nf.setMinimumFractionDigits(1);
					nf.setMaximumFractionDigits(1);
					int gapAlt = 0;
					// The gap is what the shifting options add to every affected row, e.g. old
					// altitude 400 and typed 420 give 20.
					int newIntValue = Integer.parseInt(data.toString());
					gapAlt = newIntValue - tp.getAlt();

					// An unchanged value opens no dialog and triggers no recalculation.
					if (newIntValue != tp.getAlt()) {
						// Create & show dialog if altitude should be changed
						// for all following values:
						switch (CreateMessages.createChangeDepEntryDialog(this,
								settings)) {
						// Cancel writes the tour's unchanged altitude back into the cell so the
						// table matches the data again.
						case 0: // Canceled
							model.setValueAt(new Integer(tp.getAlt()), row,
									col, false);
							break;
						case 1: { // Change the altitude only in the selected
									// record:
							tp.setAlt(Integer.parseInt(data.toString()));
							// After recalculation, this row's gradient (column 4, percent with one
							// fraction digit, e.g. 0.052 shown as 5.2) and power (column 7) are
							// refreshed from the point.
							tour.getDataSet().set(row, tp);
							tour.recalcAltGradPower();
							tour.updateAltMarker();
							model.setValueAt(nf.format(tp.getGrad() * 100),
									row, 4, false);
							model.setValueAt(String.valueOf(tp.getPower()),
									row, 7, false);
								// Track point +1 gradient update:
								if (row < (tour.getDataSet().size() - 1)) {
									// The following point's gradient depends on this altitude too,
									// so its gradient and power cells are refreshed; the last row
									// has no successor.
									TrackPoint tmpTp = (TrackPoint) tour
											.getDataSet().get(row + 1);
									model.setValueAt(nf.format(tmpTp.getGrad() * 100),
										row + 1, 4, false);
									model.setValueAt(String.valueOf(tmpTp.getPower()),
										row + 1, 7, false);
							}
							updateTabTourHeaderStat();
							jtpTourEval.update(tour);
							setTourChanged(true);
							break;
						}
						case 2: { // Change the altitude of all records:
							for (int i = 0; i < tour.getDataSet().size(); i++) {
								TrackPoint tmpTp = (TrackPoint) tour
										.getDataSet().get(i);
								tmpTp.setAlt(tmpTp.getAlt() + gapAlt);
								tour.getDataSet().set(i, tmpTp);
								model.setValueAt(new Integer(tmpTp.getAlt()), i,
										col, false);
							}
							// Shifting from row 0 changes the tour's start altitude, so it is
							// copied from the new first point before recalculating.
							TrackPoint tmpTp = (TrackPoint) tour.getDataSet()
									.get(0);
							tour.setStartAlt(tmpTp.getAlt());
							tour.recalcAltGradPower();
							tour.updateAltMarker();
							updateTabTourHeaderStat();
							setTourChanged(true);
							break;
						}
						case 3: { // Change the altitude preceding all values
									// incl. selected record:
							for (int i = 0; i <= row; i++) {
								TrackPoint tmpTp = (TrackPoint) tour
										.getDataSet().get(i);
								tmpTp.setAlt(tmpTp.getAlt() + gapAlt);
								tour.getDataSet().set(i, tmpTp);
								model.setValueAt(new Integer(tmpTp.getAlt()), i,
										col, false);
							}
							// Row 0 is shifted here as well, so the start altitude is updated the
							// same way as in the all-rows case.
							TrackPoint tmpTp = (TrackPoint) tour.getDataSet()
									.get(0);
							tour.setStartAlt(tmpTp.getAlt());
							tour.recalcAltGradPower();
							tour.updateAltMarker();
								// Track point +1 gradient update:
								if (row < (tour.getDataSet().size() - 1)) {
									// Inside the shifted range all altitude differences stay the
									// same; only the row after it sees a new difference, so only
									// its gradient and power are refreshed.
									tmpTp = (TrackPoint) tour
											.getDataSet().get(row + 1);
									model.setValueAt(nf.format(tmpTp.getGrad() * 100),
										row + 1, 4, false);
									model.setValueAt(String.valueOf(tmpTp.getPower()),
										row + 1, 7, false);
								}
							updateTabTourHeaderStat();
							jtpTourEval.update(tour);
							setTourChanged(true);
							break;
						}
						case 4: // Change the altitude from the selected record to the end:
							// Shifting from this row to the end changes only the step from the
							// previous row to this one, so only this row's gradient and power
							// cells are refreshed below.
							for (int i = row; i < tour.getDataSet().size(); i++) {
								TrackPoint tmpTp = (TrackPoint) tour
										.getDataSet().get(i);
								tmpTp.setAlt(tmpTp.getAlt() + gapAlt);
								tour.getDataSet().set(i, tmpTp);
								model.setValueAt(new Integer(tmpTp.getAlt()), i,
										col, false);
							}
							tour.recalcAltGradPower();
							tour.updateAltMarker();
							model.setValueAt(nf.format(tp.getGrad() * 100),
									row, 4, false);
							model.setValueAt(String.valueOf(tp.getPower()),
									row, 7, false);
							updateTabTourHeaderStat();
							jtpTourEval.update(tour);
							setTourChanged(true);
							break;
						}
						// The repaint is queued after the current event so the table shows all
						// values written above.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								jTableTP.updateUI();
							}
						});
					}
				}
					break;

				case 8: { // Cadence
					// The value comes through the column 8 editor built in jbInitTableTP with
					// bounds 0 to 200; Tour then recalculates its cadence figures and the header
					// statistics are refreshed.
					tp.setCadence(Integer.parseInt(data.toString()));
					tour.getDataSet().set(row, tp);
						tour.recalcCadence();
					updateTabTourHeaderStat();
					setTourChanged(true);
				}
					break;

				case 9: { // Temperature
					// Temperature follows the same path with the column 9 editor bounds of -30 to
					// 50 and a temperature recalculation.
					tp.setTemp(Integer.parseInt(data.toString()));
					tour.getDataSet().set(row, tp);
					tour.recalcTemperature();
					updateTabTourHeaderStat();
					setTourChanged(true);
				}
					break;

				case 12: // Add new Marker if none exist
				{
					// A row's marker time is the point time plus the value in hidden column 14,
					// e.g. point time 1200 and column value 5 give 1205; a marker with exactly
					// that time belongs to this row.
					int tpTime = tp.getTime()
							+ Integer.parseInt(model.getValueAt(row, 14)
									.toString()); // Rel.
					// The type chosen in the combo box is converted from its text to the numeric
					// marker type.
					int markType = Utils.getMarkType(data.toString());

					boolean markFound = false;
					ArrayList<Marker> marker = tour.getMarker();
					// If a marker already sits at that time, only its type is changed and the cell
					// keeps the new text.
					for (int i = 0; i < marker.size(); i++) {
						Marker mark = (Marker) marker.get(i);
						if (mark.getTime() == tpTime) {
							// Update the actual marker:
							markFound = true;
							mark.setType(markType);
							model.setValueAt(data.toString(), row, col, false);
							setTourChanged(true);
							break;
						}
						else
							continue;
					}
					// Otherwise a new marker is inserted before the first one with a later time so
					// the list stays ordered, e.g. times 300 and 900 with a new 600 give 300, 600,
					// 900. It takes distance, pulse, altitude and temperature from the point and
					// the localized default description.
					if (!markFound) { // Add new marker sorted by the time!
						boolean insertMark = false;
						for (int i = 0; i < marker.size(); i++) {
							Marker mark = (Marker) marker.get(i);
							if (tpTime < mark.getTime()) {
								// Insert new marker before!
								insertMark = true;
								marker
										.add(
												i,
												new Marker(
														tpTime,
														tour
																.getDateTimeSinceStart(tour
																		.getStartDateTimeInSec()
																		+ tpTime),
														local
																.getBundleStr("markerDefaultDesc"),
														tp.getDist(), tp
																.getPulse(), tp
																.getAlt(), tp
																.getTemp(),
														markType));
								break;
							}
						}
						if (!insertMark) { // Add new marker; must be on the
											// end?
							marker.add(new Marker(tpTime, tour
									.getDateTimeSinceStart(tour
											.getStartDateTimeInSec()
											+ tpTime), local
									.getBundleStr("markerDefaultDesc"), tp
									.getDist(), tp.getPulse(), tp.getAlt(), tp
									.getTemp(), markType));
						}

						// The description column receives the default text so the row shows the
						// new marker's description next to its type.
						model.setValueAt(data.toString(), row, col, false);
						model.setValueAt(local
								.getBundleStr("markerDefaultDesc"), row,
								col + 1, false);

						setTourChanged(true);
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								jTableTP.updateUI();
							}
						});
					}
				}
					break;

				case 13: // Add new Marker if none exist
					if (data != null) // Desc
					{
						// Description edits locate the marker the same way as type edits, from
						// point time plus column 14.
						int tpTime = tp.getTime()
								+ Integer.parseInt(model.getValueAt(row, 14)
										.toString()); // Rel.
						String markDesc = data == null ? "" : data.toString();

						boolean markFound = false;
						ArrayList<Marker> marker = tour.getMarker();
						for (int i = 0; i < marker.size(); i++) {
							Marker mark = (Marker) marker.get(i);
							if (mark.getTime() == tpTime) {
								// Update the actual marker:
								markFound = true;
								mark.setDesc(markDesc);
								model.setValueAt(data.toString(), row, col,
										false);
								setTourChanged(true);
								break;
							}
							else
								continue;
						}
						// A description typed on a row without a marker creates a marker of type
						// 0, inserted in time order as in column 12, and fills the type column
						// with the text for type 0.
						if (!markFound) { // Add new marker sorted by time!
							boolean insertMark = false;
							for (int i = 0; i < marker.size(); i++) {
								Marker mark = (Marker) marker.get(i);
								if (tpTime < mark.getTime()) {
									// Insert new marker before!
									insertMark = true;
									marker.add(i, new Marker(tpTime, tour
											.getDateTimeSinceStart(tour
													.getStartDateTimeInSec()
													+ tpTime), markDesc, tp
											.getDist(), tp.getPulse(), tp
											.getAlt(), tp.getTemp(),
											0));
									break;
								}
							}
							if (!insertMark) { // Add new marker; must be on
												// the end!
								marker.add(new Marker(tpTime, tour
										.getDateTimeSinceStart(tour
												.getStartDateTimeInSec()
												+ tpTime), markDesc, tp
										.getDist(), tp.getPulse(),
										tp.getAlt(), tp.getTemp(), 0));
							}

							model.setValueAt(data.toString(), row, col, false);
							model.setValueAt(Utils
									.getMarkTypeDesc(0), row,
									col - 1, false);

							setTourChanged(true);
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									jTableTP.updateUI();
								}
							});
						}
					}
					break;
				}

			} catch (Exception ex1) {
				ex1.printStackTrace();
				String msg = e.getClass().getName() + ": " + ex1.getMessage();
				msg = msg + "\n" + "ERROR: Change table!";
				System.err.println(msg);
			}
		}
	}

	/**
	 * Builds the frame: size and position from settings, title from tour name and start, the menus
	 * and popup menu, the header form with its statistics panels, the track-point tab and the five
	 * tabs.
	 */
	private void jbInit() throws Exception {
		this.setSize(settings.getCteSize());
		this.setLocation(settings.getCteLocation());

		// The frame does not close by itself; the window listener routes closing through
		// windowPerformed so exitAction can ask to save and cancel the close.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setName(local.getBundleStr("subProgNameTE"));
		this.setIconImage(pgmLogo.getImage());
		this.setState(JFrame.NORMAL);
		this.setJMenuBar(jMenuBarStd);

		this.setTitle(local.getBundleStr("Title") + " - "
				+ local.getBundleStr("subProgNameTE") + " "
				+ Settings.getBxpVersion().toString() + " - " + tour.getName()
				+ " " + tour.getStartDate(loc) + " " + tour.getStartTime(loc));

		this.getContentPane().add(jTabbedPane1);

		// PaneAction syncs the table with the diagram crosshair and closes the diagram panel when
		// another tab is selected.
		jTabbedPane1.addChangeListener(new PaneAction());
		
		// The diagram panel is closed on close, deactivation and iconification; closing also runs
		// windowPerformed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (jTourPanel != null) jTourPanel.close();
				windowPerformed(e);
			}
			public void windowDeactivated(WindowEvent e) {
				if (jTourPanel != null) jTourPanel.close();
			} 

			public void windowIconified(WindowEvent e) {
				if (jTourPanel != null) jTourPanel.close();
			} 
		});

		// Formats for the numeric header fields: nfi integer, nf1 one fraction digit, nf2 two, in
		// the user locale; e.g. a weight of 72.46 shows as 72.5 with the locale's decimal
		// separator.
		String defFontName = UIUtils.getDefaultFontName();
		NumberFormat nfi = NumberFormat.getIntegerInstance();
		NumberFormat nf1 = NumberFormat.getNumberInstance(loc);
		nf1.setMinimumFractionDigits(1);
		nf1.setMaximumFractionDigits(1);
		NumberFormat nf2 = NumberFormat.getNumberInstance(loc);
		nf2.setMinimumFractionDigits(2);
		nf2.setMaximumFractionDigits(2);

		// Menu items:
		jMenuFile.setText(local.getBundleStr("menuFile"));
		jMenuHelp.setText(local.getBundleStr("menuHelp"));

		// Every menu item gets its own CdmTourEdit_menuActionAdapter, and menuActionPerformed
		// picks the branch by the action command set next to it.
		jMenuSettings.setText(local.getBundleStr("menuSettings"));
		jMenuSettings.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuSettings.setActionCommand("miFilePgmSettings");
		jMenuSettings.setIcon(local.getImageIcon("application-preferences-large"));

		jMenuItemHelpTA.setText(local.getBundleStr("menuHelpTrainArea"));
		jMenuItemHelpTA.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpTA.setActionCommand("miHelpTA");
		jMenuItemHelpTA.setIcon(local.getImageIcon("help-large"));

		jMenuItemHelpShort.setText(local.getBundleStr("menuHelpShort"));
		jMenuItemHelpShort.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpShort.setActionCommand("miHelpShort");
		jMenuItemHelpShort.setIcon(local.getImageIcon("help-large"));

		jMenuItemHelpForum.setText(local.getBundleStr("menuHelpForum"));
		jMenuItemHelpForum.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpForum.setActionCommand("miHelpForum");
		jMenuItemHelpForum.setIcon(local.getImageIcon("help-large"));
		
		jMenuItemHelpAbout.setText(local.getBundleStr("menuHelpAbout"));
		jMenuItemHelpAbout.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemHelpAbout.setActionCommand("miHelpAbout");
		jMenuItemHelpAbout.setIcon(local.getImageIcon("info-large"));

		jMenuItemFileOpen.setText(local.getBundleStr("menuFileOpen"));
		jMenuItemFileOpen.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemFileOpen.setActionCommand("miFileOpen");
		jMenuItemFileOpen.setIcon(local.getImageIcon("open-file-large"));

		jMenuItemFileMerge.setText(local.getBundleStr("menuFileMerge"));
		jMenuItemFileMerge.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemFileMerge.setActionCommand("miFileMerge");
		jMenuItemFileMerge.setIcon(local.getImageIcon("open-file-large"));

		jMenuItemExit.setText(local.getBundleStr("menuExit"));
		jMenuItemExit.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemExit.setActionCommand("miFileExit");
		jMenuItemExit.setIcon(local.getImageIcon("application-exit-large"));

		jMenuItemCarryOverTour.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemCarryOverTour.setActionCommand("miCarryOverTour");
		jMenuItemCarryOverTour.setIcon(local.getImageIcon("export-file-large"));

		jMenuItemSaveTour.setText(local.getBundleStr("menuSaveTour"));
		jMenuItemSaveTour.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jMenuItemSaveTour.setActionCommand("miFileSaveTour");
		jMenuItemSaveTour.setIcon(local.getImageIcon("save-file-large"));

		jCheckBoxMenuItemShowLog.setText(local.getBundleStr("menuShowLog"));
		jCheckBoxMenuItemShowLog.addActionListener(new CdmTourEdit_menuActionAdapter(this));
		jCheckBoxMenuItemShowLog.setActionCommand("cbmiFileShowLog");

		// File holds open, merge, save, settings, log toggle, carry-over and exit; Help holds
		// training area help, short help, forum and about.
		jMenuBarStd.add(jMenuFile);
		jMenuBarStd.add(jMenuHelp);
		jMenuHelp.add(jMenuItemHelpTA);
		jMenuHelp.add(jMenuItemHelpShort);
		jMenuHelp.addSeparator();
		jMenuHelp.add(jMenuItemHelpForum);
		jMenuHelp.add(jMenuItemHelpAbout);
		jMenuFile.add(jMenuItemFileOpen);
		jMenuFile.add(jMenuItemFileMerge);
		jMenuFile.add(jMenuItemSaveTour);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuSettings);
		jMenuFile.add(jCheckBoxMenuItemShowLog);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuItemCarryOverTour);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuItemExit);

		// Popup menu for track point table:
		jPMenuItemTPdelMark.setText(local.getBundleStr("menuTPdelMark"));
		// Popup items are told apart by setName; popupMenuActionPerformed compares exactly these
		// names.
		jPMenuItemTPdelMark.setName("delMark");
		jPMenuItemTPdelMark.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				popupMenuActionPerformed(actionEvent);
			}
		});
		jPMenuItemTPdelEndOf.setText(local.getBundleStr("menuTPdelEndOf"));
		jPMenuItemTPdelEndOf.setName("delEndOf");
		jPMenuItemTPdelEndOf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				popupMenuActionPerformed(actionEvent);
			}
		});
		jPMenuItemTPdelSelected.setText(local
				.getBundleStr("menuTPdelSelected"));
		jPMenuItemTPdelSelected.setName("delSelected");
		jPMenuItemTPdelSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				popupMenuActionPerformed(actionEvent);
			}
		});
		jPMenuItemTPadjustAlt.setText(local.getBundleStr("menuTPadjustAlt"));
		jPMenuItemTPadjustAlt.setName("adjustAlt");
		jPMenuItemTPadjustAlt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				popupMenuActionPerformed(actionEvent);
			}
		});
		jPMenuItemTPadjustTemp.setText(local.getBundleStr("menuTPadjustTemp"));
		jPMenuItemTPadjustTemp.setName("adjustTemp");
		jPMenuItemTPadjustTemp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				popupMenuActionPerformed(actionEvent);
			}
		});

		jPMenuTP.add(jPMenuItemTPdelMark);
		jPMenuTP.add(jPMenuItemTPdelEndOf);
		jPMenuTP.add(jPMenuItemTPdelSelected);
		jPMenuTP.add(jPMenuItemTPadjustAlt);
		jPMenuTP.add(jPMenuItemTPadjustTemp);

		// The popup and most of its items start hidden; jTableTP_mouseClicked turns on the needed
		// items for each right click.
		jPMenuTP.setVisible(false);
		jPMenuItemTPdelMark.setVisible(false);
		jPMenuItemTPdelEndOf.setVisible(false);
		jPMenuItemTPdelSelected.setVisible(false);
		jPMenuItemTPadjustAlt.setVisible(false);

		// TourHeader:
		jtpTourHeader
				.setLayout(new FormLayout(
						"0dlu, fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow, 0dlu",

						"pref, "
								+ // Row 1
								"3dlu, pref, "
								+ // Row 3
								"3dlu, pref, "
								+ // Row 5
								"3dlu, pref, "
								+ // Row 7
								"3dlu, pref, "
								+ // Row 9
								"8dlu, fill:default:grow, "
								+ // Row 11
								"3dlu, pref, "
								+ // Row 13
								"3dlu, pref, "
								+ // Row 15
								"3dlu, pref, "
								+ // Row 17
								"3dlu, pref, "
								+ // Row 19
								"3dlu, pref, "
								+ // Row 21
								"5dlu, pref, "
								+ // Row 23
								"3dlu, pref, "
								+ // Row 25
								"5dlu, pref, 0dlu" // Row 27
				));
		// Header form: columns 2, 4 and 6 hold the three entries of a row, columns 1 and 7 are
		// zero-width edges reached by the full-width separators (xyw(1, n, 7)); odd rows hold
		// content and row 11, the description, grows with the window.
		jtpTourHeader.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();

		jtpTourHeader.add(DefaultComponentFactory.getInstance()
				.createSeparator(
						UIUtils.createSeparatorLabel(local
								.getBundleStr("cte.Pane.TitleTourInfo"))), cc
				.xyw(1, 1, 7));		// Row 1 start

		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.Name") + ":", jTFTourName, true),
				cc.xy(2, 3));			// Row 3
		jtpTourHeader
				.add(Utils.createEntryFormattedTextField(" "
						+ local.getBundleStr("cte.Tour.StartDate") + ":",
						jTFTourStartDate, false), cc.xy(4, 3));
		jtpTourHeader
				.add(Utils.createEntryFormattedTextField(" "
						+ local.getBundleStr("cte.Tour.StartTime") + ":",
						jTFTourStartTime, false), cc.xy(6, 3));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.Mode") + ":", jTFTourMode, false),
				cc.xy(2, 5));			// Row 5
		jtpTourHeader.add(Utils
				.createEntryComboBox(" "
						+ local.getBundleStr("cte.Tour.TrainArea") + ":",
						jCBTourTrainArea, local.getBundleStr("trainAreas")
								.split(";")), cc.xy(4, 5));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.Key") + ":", jTFTourKey, false),
				cc.xy(6, 5));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.StartPoint") + ":",
				jTFTourStartPoint, true), cc.xy(2, 7));		// Row 7
		jtpTourHeader.add(Utils
				.createEntryFormattedTextField(" "
						+ local.getBundleStr("cte.Tour.EndPoint") + ":",
						jTFTourEndPoint, true), cc.xy(4, 7));
		// Odometer, pulse limits, weight and height get number formats so their values parse as
		// numbers in actionPerformedOnJFTF.
		jTFTourStartOdometer = new JFormattedTextField(nfi);
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.StartOdometer") + ":",
				jTFTourStartOdometer, true), cc.xy(6, 7));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.Distance") + ":", jTFTourDistance,
				false), cc.xy(2, 9));			// Row 9
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.TimeRecorded") + ":",
				jTFTourTimeRecorded, false), cc.xy(4, 9));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.LengthOfTrip") + ":",
				jTFTourLengthOfTrip, false), cc.xy(6, 9));

		// The tour note is a scrolling text area; its edits are taken over into the tour when it
		// loses focus, in focusLost.
		jTATourNote.setFont(new java.awt.Font(defFontName, 0, 11));
		jTATourNote.setBackground(UIColors.ColorEdit);
		jTATourNote.setBorder(BorderFactory.createLoweredBevelBorder());
		jSPTourInfoNote.getViewport().add(jTATourNote, null);
		jPanelTourDesc.setLayout(new FormLayout(
				"2dlu, pref, 15dlu, fill:default:grow, 1dlu",

				"fill:default:grow"));
		jPanelTourDesc.add(Utils.createLabel(local
				.getBundleStr("cte.Tour.Description")
				+ ":", fontcol2, Font.PLAIN, 11), cc.xy(2, 1));
		jPanelTourDesc.add(jSPTourInfoNote, cc.xy(4, 1));

		jtpTourHeader.add(jPanelTourDesc, 	// Row 11 start
				cc.xyw(2, 11, 5));

		jtpTourHeader.add(DefaultComponentFactory.getInstance()
				.createSeparator(
						UIUtils.createSeparatorLabel(local
								.getBundleStr("cte.Pane.TitleTourBiker"))), cc
				.xyw(1, 13, 7));	// Row 13
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Biker.Lastname") + ":",
				jTFBikerLastname, true), cc.xy(2, 15));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Biker.Firstname") + ":",
				jTFBikerFirstname, true), cc.xy(4, 15));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Biker.Birthday") + ":",
				jTFBikerBirthday, true), cc.xy(6, 15));		// Row 15
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Biker.Location") + ":",
				jTFBikerLocation, true), cc.xy(2, 17));
		jTFBikerPulseUpper1 = new JFormattedTextField(nfi);
		jtpTourHeader
				.add(Utils.createEntryFormattedTextField(" "
						+ local.getBundleStr("cte.Biker.PulseUpper1") + ":",
						jTFBikerPulseUpper1, true), cc.xy(4, 17));
		jTFBikerPulseLower1 = new JFormattedTextField(nfi);
		jtpTourHeader
				.add(Utils.createEntryFormattedTextField(" "
						+ local.getBundleStr("cte.Biker.PulseLower1") + ":",
						jTFBikerPulseLower1, true), cc.xy(6, 17));		// Row 17
		jTFBikerWeight = new JFormattedTextField(nf1);
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Biker.Weight") + ":", jTFBikerWeight,
				true), cc.xy(2, 19));
		jTFBikerHeight = new JFormattedTextField(nf2);
		jtpTourHeader
				.add(Utils.createEntryFormattedTextField(" "
						+ local.getBundleStr("cte.Biker.Height") + ":",
						jTFBikerHeight, true), cc.xy(4, 19));
		jtpTourHeader.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Biker.Org") + ":", jTFBikerOrg, true),
				cc.xy(6, 19));			// Row 19
		jtpTourHeader.add(Utils.createEntryComboBox(" "
				+ local.getBundleStr("cte.Bike.Type") + ":", jCBBikeType,
				settings.getEquipsAsArray()), cc.xy(2, 21));
		jtpTourHeader.add(DefaultComponentFactory.getInstance()
				.createSeparator(
						UIUtils.createSeparatorLabel(local
								.getBundleStr("cte.Pane.TitleTourValues"))),
				cc.xyw(1, 23, 7));		// Row 23
		// Statistics panels: altitude uses a two-column grid of six values, pulse and temperature
		// one column of three, speed, rise, fall, power and cadence one column of two; all fields
		// are read-only and filled by updateTabTourHeaderStat.
		jPanelStatAlt
				.setLayout(new FormLayout(
						"5dlu, fill:default:grow, 3dlu, fill:default:grow, 3dlu",

						"3dlu, pref, "
								+ // Row 2
								"3dlu, pref, "
								+ // Row 4
								"3dlu, pref, " + // Row 6
								"2dlu"));
		jPanelStatAlt.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValueAlt"),
				1, fontcol));

		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueStart") + ":",
				jTFTourAltStart, false), cc.xy(2, 2));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":", jTFTourAltMax,
				false), cc.xy(4, 2));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueUp") + ":", jTFTourAltUp,
				false), cc.xy(2, 4));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMin") + ":", jTFTourAltMin,
				false), cc.xy(4, 4));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueDown") + ":",
				jTFTourAltDown, false), cc.xy(2, 6));
		jPanelStatAlt.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueDiff") + ":",
				jTFTourAltDiff, false), cc.xy(4, 6));
		jPanelStatPulse.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"3dlu, pref, " + // Row 6
						"2dlu"));
		jPanelStatPulse.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValuePulse"),
				1, fontcol));
		jPanelStatPulse.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":", jTFTourPulseMax,
				false), cc.xy(2, 2));
		jPanelStatPulse.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMin") + ":", jTFTourPulseMin,
				false), cc.xy(2, 4));
		jPanelStatPulse.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":", jTFTourPulseAvg,
				false), cc.xy(2, 6));
		jPanelStatTemp.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"3dlu, pref, " + // Row 6
						"2dlu"));
		jPanelStatTemp.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValueTemp"),
				1, fontcol));
		jPanelStatTemp.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":", jTFTourTempMax,
				false), cc.xy(2, 2));
		jPanelStatTemp.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMin") + ":", jTFTourTempMin,
				false), cc.xy(2, 4));
		jPanelStatTemp.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":", jTFTourTempAvg,
				false), cc.xy(2, 6));

		jPanelStatAltPulseTemp
				.setLayout(new FormLayout(
						"0dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 0dlu",

						"pref"));
		jPanelStatAltPulseTemp
				.add(jPanelStatAlt, cc.xy(2, 1));
		jPanelStatAltPulseTemp.add(jPanelStatPulse, 
				cc.xy(4, 1));
		jPanelStatAltPulseTemp.add(jPanelStatTemp, 
				cc.xy(6, 1));

		jPanelStatSpeed.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"2dlu"));
		jPanelStatSpeed.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValueSpeed"),
				1, fontcol));
		jPanelStatSpeed.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":",
				jTFTourSpeedMax, false), cc.xy(2, 2));
		jPanelStatSpeed.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":",
				jTFTourSpeedAvg, false), 
				cc.xy(2, 4));
		jPanelStatGradUp.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"2dlu"));
		jPanelStatGradUp.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValueGradUp"),
				1, fontcol));
		jPanelStatGradUp.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":",
				jTFTourGradUpMax, false), cc.xy(2, 2));
		jPanelStatGradUp.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":",
				jTFTourGradUpAvg, false), 
				cc.xy(2, 4));
		jPanelStatGradDown.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"2dlu"));
		jPanelStatGradDown.setBorder(UIUtils.createTitledEtchedBorder(
				local.getBundleStr("cte.Border.TitleTourValueGradDown"),
				1, fontcol));
		jPanelStatGradDown.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":",
				jTFTourGradDownMax, false), cc.xy(2, 2));
		jPanelStatGradDown.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":",
				jTFTourGradDownAvg, false), 
				cc.xy(2, 4));
		jPanelStatPower.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"2dlu"));
		jPanelStatPower.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValuePower"),
				1, fontcol));
		jPanelStatPower.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":",
				jTFTourPowerMax, false), cc.xy(2, 2));
		jPanelStatPower.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":",
				jTFTourPowerAvg, false), 
				cc.xy(2, 4));
		jPanelStatCad.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu", "3dlu, pref, "
						+ // Row 2
						"3dlu, pref, " + // Row 4
						"2dlu"));
		jPanelStatCad.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Border.TitleTourValueCad"),
				1, fontcol));
		jPanelStatCad.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueMax") + ":",
				jTFTourCadMax, false), cc.xy(2, 2));
		jPanelStatCad.add(Utils.createEntryFormattedTextField(" "
				+ local.getBundleStr("cte.Tour.ValueAvg") + ":",
				jTFTourCadAvg, false), 
				cc.xy(2, 4));

		jPanelStatSpeedGradPowerCad
				.setLayout(new FormLayout(
						"0dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 0dlu",
						"pref"));

		jPanelStatSpeedGradPowerCad
				.add(jPanelStatSpeed, cc.xy(2, 1));
		jPanelStatSpeedGradPowerCad.add(jPanelStatGradUp, 
				cc.xy(4, 1));
		jPanelStatSpeedGradPowerCad.add(jPanelStatGradDown, 
				cc.xy(6, 1));
		jPanelStatSpeedGradPowerCad.add(jPanelStatPower, 
				cc.xy(8, 1));
		jPanelStatSpeedGradPowerCad.add(jPanelStatCad, 
				cc.xy(10, 1));

		// The two statistics strips sit in rows 25 and 27 and span the content columns 2 to 7.
		jtpTourHeader.add(jPanelStatAltPulseTemp, cc.xyw(2, 25, 6));		// Row 25
		jtpTourHeader.add(jPanelStatSpeedGradPowerCad, cc.xyw(2, 27, 6));	// Row 27

		// TP tab:
		jTableTP.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// The table permits a single contiguous row range, which the delete actions rely on when
		// they take the first and last selected row; column reordering is off so view positions
		// keep matching the column numbers the renderer switches on.
		jTableTP.addMouseListener(new CdmTourEdit_jTableTP_mouseAdapter(this));
		jTableTP.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jTableTP.setColumnSelectionAllowed(false);
		jTableTP.setRowSelectionAllowed(true);
		jTableTP.getSelectionModel().addListSelectionListener(this);
		jTableTP.getTableHeader().setReorderingAllowed(false);
		jSPTourTP.getViewport().add(jTableTP);
		jtpTourTrackPoints.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Pane.TitleTourListTrackPoints"),
				1, fontcol));
		jtpTourTrackPoints.setLayout(new BorderLayout(0, 5));
		jtpTourTrackPoints.add(jSPTourTP, BorderLayout.CENTER);

		jtpTourDiagram.setLayout(new BorderLayout(0, 0));
		jtpTourDiagram.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Pane.TitleTourDiagram"),
				1, fontcol));

		// Tab order matters: PaneAction finds tabs by title and treats the last tab as the diagram
		// when deciding whether to close the panel.
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourHeader"), null,
				jtpTourHeader);
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourTP"), null,
				jtpTourTrackPoints);
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourEval"), null,
				jtpTourEval);		
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourAnalysis"), null,
				jtpTourAnal);
		jTabbedPane1.addTab(local.getBundleStr("menuTabPaneTourDiagram"), null,
				jtpTourDiagram);

		jTabbedPane1.setFont(new java.awt.Font(
				UIManager.getFont("Label.font").getName(), Font.BOLD, 12));
		jTabbedPane1.setSelectedIndex(0);
	}
	
	/**
	 * Tab-change listener: the diagram tab turns on marker display, the track-point tab selects
	 * the table row at the diagram's crosshair distance, and any tab except the last closes the
	 * diagram panel.
	 */
	class PaneAction implements ChangeListener {
	    public void stateChanged(ChangeEvent e) {
	    	
			int idx = ((JTabbedPane) e.getSource()).getSelectedIndex();
			if (((JTabbedPane) e.getSource()).getTitleAt(idx).equals(local.getBundleStr("menuTabPaneTourDiagram"))) {
				jTourPanel.getjPanelTourDiagram().setDisplayMarks(true);
				jTourPanel.getjTBDiagramMarks().setSelected(true);
			} else if (((JTabbedPane) e.getSource()).getTitleAt(idx).equals(local.getBundleStr("menuTabPaneTourTP")) &&
					jTourPanel != null && tpdm != null && jTableTP != null) {
				// Finds the first row whose distance (column 2) exceeds the crosshair, scrolls to
				// up to ten rows beyond it and then selects the row before it. E.g. crosshair 12.3
				// and first larger distance in row 57: row 67 is scrolled into view (capped at the
				// last row), row 56 is selected.
				double dst = jTourPanel.getjPanelTourDiagram().getDomainCrosshairValue();
				int num = tpdm.getRowCount();
				for (int i = 0; i < num; i++) {
					String dststr = (String)tpdm.getValueAt(i, 2);
					double actDst = 0;
					try { 
						actDst = Double.parseDouble(dststr);
					} catch (Exception ex) { }
					// Distances that do not parse count as 0 and never exceed a non-negative
					// crosshair.
					if (actDst > dst) {
						int selRow = i;
						int maxRow = i + 10;
						if (selRow > 0) selRow--;
						if (maxRow >= num) maxRow = num - 1;
						jTableTP.changeSelection(maxRow, 0, true, false);
						jTableTP.setRowSelectionInterval(selRow, selRow);
						break;
	
					}
				}
			}
			
			// Leaving the diagram tab closes the panel; this depends on the diagram being the last
			// tab added in jbInit.
			if (idx != ((JTabbedPane) e.getSource()).getComponentCount() - 1 && jTourPanel != null) jTourPanel.close();
	    }
	}

	/**
	 * Copies the tour into all header fields and then the statistics; the two combo box selections
	 * can fire action events into actionPerformed, which treats them like a user choice.
	 */
	private void updateTabTourHeader() {
		jTFTourName.setValue(tour.getName());
		jTFTourStartDate.setText(tour.getStartDate(loc));
		jTFTourStartTime.setText(tour.getStartTime(loc));
		jTFTourMode.setText(tour.getMode());
		jCBTourTrainArea.setSelectedItem(tour.getTrainArea());
		jTFTourKey.setText(tour.getKey());
		jTFTourStartPoint.setValue(tour.getStartPoint());
		jTFTourEndPoint.setValue(tour.getEndPoint());
		jTFTourStartOdometer.setValue(new Integer(tour.getOdo()));
		jTFTourDistance.setText(String.valueOf(tour.getDist()));
		jTFTourTimeRecorded.setText(tour.getRecTime(loc));
		jTFTourLengthOfTrip.setText(tour.getLengthOfTrip(loc));
		jTATourNote.setText(tour.getDesc());

		jTFBikerLastname.setValue(tour.getBikerLastname());
		jTFBikerFirstname.setValue(tour.getBikerFirstname());
		jTFBikerBirthday.setValue(tour.getBikerBirthday());
		jTFBikerLocation.setValue(tour.getBikerHomelocation());
		jTFBikerPulseUpper1.setValue(new Integer(tour.getBikerPulseMax()));
		jTFBikerPulseLower1.setValue(new Integer(tour.getBikerPulseMin()));
		jTFBikerWeight.setValue(new Double(tour.getBikerWeight()));
		jTFBikerHeight.setValue(new Double(tour.getBikerHeight()));
		jTFBikerOrg.setValue(tour.getBikerOrg());

		jCBBikeType.setSelectedItem(tour.getEquip());

		updateTabTourHeaderStat();
	}

	/**
	 * Speed, rise and fall use one fraction digit with '.' as separator (US locale), e.g. 27.36
	 * shows as 27.4; the other figures print as Tour returns them.
	 */
	private void updateTabTourHeaderStat() {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		jTFTourAltStart.setText(String.valueOf(tour.getStartAlt()));
		jTFTourAltMax.setText(String.valueOf(tour.getAltMax()));
		jTFTourAltUp.setText(String.valueOf(tour.getAltUp()));
		jTFTourAltMin.setText(String.valueOf(tour.getAltMin()));
		jTFTourAltDown.setText(String.valueOf(tour.getAltDown()));
		// The shown difference is maximum minus minimum, e.g. 812 and 305 give 507.
		jTFTourAltDiff.setText(String
				.valueOf((tour.getAltMax() - tour.getAltMin())));
		jTFTourPulseMax.setText(String.valueOf(tour.getPulseMax()));
		jTFTourPulseMin.setText(String.valueOf(tour.getPulseMin()));
		jTFTourPulseAvg.setText(String.valueOf(tour.getPulseAvg()));
		jTFTourTempMax.setText(String.valueOf(tour.getTempMax()));
		jTFTourTempMin.setText(String.valueOf(tour.getTempMin()));
		jTFTourTempAvg.setText(String.valueOf(tour.getTempAvg()));
		jTFTourSpeedMax.setText(nf.format(tour.getSpeedMax()) );
		jTFTourSpeedAvg.setText(nf.format(tour.getSpeedAvg()));
		jTFTourGradUpMax.setText(nf.format(tour.getRiseMax() ));
		jTFTourGradUpAvg.setText(nf.format(tour.getRiseAvg() ));
		jTFTourGradDownMax.setText(nf.format(tour.getFallMax()));
		jTFTourGradDownAvg.setText(nf.format(tour.getFallAvg()));
		jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
		jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));
		jTFTourCadMax.setText(String.valueOf(tour.getCadenceMax()));
		jTFTourCadAvg.setText(String.valueOf(tour.getCadenceAvg()));
	}


	/**
	 * Rebuilds the model from the data set. Each row receives the next point's time as its end
	 * time, the last row its own time plus one, e.g. times 0, 5, 10 give end times 5, 10, 11.
	 */
	private void updateTabTourTrackPoints() {
		tpdm.clear();
		for (int i = 0; i < tour.getDataSet().size(); i++) {
			TrackPoint tp = (TrackPoint) tour.getDataSet().get(i);
			int tpNextTime;
			if (i < tour.getDataSet().size() - 1) {
				TrackPoint tpNext = (TrackPoint) tour.getDataSet().get(i + 1);
				tpNextTime = tpNext.getTime();
			} else {
				TrackPoint tpNext = (TrackPoint) tour.getDataSet().get(i);
				tpNextTime = tpNext.getTime() + 1;
			}
			tpdm.addRowToTPDataModel(tp, tpNextTime);
		}
	}

	/**
	 * Builds a new TourPanel for the current tour object and places it alone in the diagram tab;
	 * it runs at start and after every import so the chart follows Replace and appends. A failed
	 * construction is only printed.
	 */
	private void updateTabTourChart() {
		try {
			jTourPanel = new TourPanel(tour, this);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		jtpTourDiagram.removeAll();
		jtpTourDiagram.add(jTourPanel, BorderLayout.CENTER);
	}

	/**
	 * Wires the editable header fields to actionPerformed (Enter or combo choice) and to
	 * focusLost; the names set here are the keys actionPerformed and actionPerformedOnJFTF
	 * compare. Derived fields are made unfocusable so they send no focus events.
	 */
	private void jbInitTourHeader() {
		jTFTourName.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourName.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourName.setName("TourName");
		jTFTourStartDate.setFocusable(false);
		jTFTourStartTime.setFocusable(false);
		jTFTourMode.setFocusable(false);
		jCBTourTrainArea.addActionListener(new CdmTourEdit_actionAdapter(this));
		jCBTourTrainArea.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jCBTourTrainArea.setName("TourTrainArea");
		jTFTourKey.setFocusable(false);
		jTFTourStartPoint
				.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourStartPoint.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourStartPoint.setName("TourStartPoint");
		jTFTourEndPoint.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFTourEndPoint.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourEndPoint.setName("TourEndPoint");
		jTFTourStartOdometer.addActionListener(new CdmTourEdit_actionAdapter(
				this));
		jTFTourStartOdometer
				.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFTourStartOdometer.setName("TourStartOdometer");
		jTFTourDistance.setFocusable(false);
		jTFTourTimeRecorded.setFocusable(false);
		jTFTourLengthOfTrip.setFocusable(false);

		jTATourNote.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTATourNote.setName("TourDesc");

		jTFBikerLastname.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerLastname.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerLastname.setName("BikerLastname");
		jTFBikerFirstname
				.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerFirstname.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerFirstname.setName("BikerFirstname");
		jTFBikerBirthday.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerBirthday.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerBirthday.setName("BikerBirthday");
		jTFBikerLocation.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerLocation.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerLocation.setName("BikerHomelocation");
		jTFBikerPulseUpper1.addActionListener(new CdmTourEdit_actionAdapter(
				this));
		jTFBikerPulseUpper1.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerPulseUpper1.setName("BikerPulseUpper1");
		jTFBikerPulseLower1.addActionListener(new CdmTourEdit_actionAdapter(
				this));
		jTFBikerPulseLower1.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerPulseLower1.setName("BikerPulseLower1");
		jTFBikerWeight.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerWeight.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerWeight.setName("BikerWeight");
		jTFBikerHeight.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerHeight.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerHeight.setName("BikerHeight");
		jTFBikerOrg.addActionListener(new CdmTourEdit_actionAdapter(this));
		jTFBikerOrg.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jTFBikerOrg.setName("BikerOrg");

		jCBBikeType.addActionListener(new CdmTourEdit_actionAdapter(this));
		jCBBikeType.addFocusListener(new CdmTourEdit_focusAdapter(this));
		jCBBikeType.setName("BikeType");

		jTFTourAltStart.setFocusable(false);
		jTFTourAltMax.setFocusable(false);
		jTFTourAltUp.setFocusable(false);
		jTFTourAltMin.setFocusable(false);
		jTFTourAltDown.setFocusable(false);
		jTFTourAltDiff.setFocusable(false);

		jTFTourPulseMax.setFocusable(false);
		jTFTourPulseMin.setFocusable(false);
		jTFTourPulseAvg.setFocusable(false);

		jTFTourTempMax.setFocusable(false);
		jTFTourTempMin.setFocusable(false);
		jTFTourTempAvg.setFocusable(false);
		jTFTourSpeedMax.setFocusable(false);
		jTFTourSpeedAvg.setFocusable(false);
		jTFTourGradUpMax.setFocusable(false);
		jTFTourGradUpAvg.setFocusable(false);
		jTFTourGradDownMax.setFocusable(false);
		jTFTourGradDownAvg.setFocusable(false);
		jTFTourPowerMax.setFocusable(false);
		jTFTourPowerAvg.setFocusable(false);
		jTFTourCadMax.setFocusable(false);
		jTFTourCadAvg.setFocusable(false);

	}

	/**
	 * Creates the model only when tpdm is null, i.e. once per tour object; Replace clears tpdm
	 * before calling again. Then sets width, renderer, header renderer and editor for each column.
	 */
	private void jbInitTableTP(String columnName[]) {
		// Marker type names offered by the column 12 combo box editor.
		Object[] listMarkTypes = de.dalvatec.util.Utils.getListTypes()
				.values().toArray();
		if (tpdm == null) {
			tpdm = new TourTPDataModel(tour, local.getBundleStr(
					"tourDataSetTableHeader").split(";"));
			jTableTP.setModel(tpdm);
			jTableTP.getModel().addTableModelListener(this);
		}
		int colCount = jTableTP.getColumnCount();
		int colWidth;
		int i, e;
		TableColumn col;

		for (i = 0; i < colCount; i++) {
			col = jTableTP.getColumn(jTableTP.getColumnName(i));
			// Width is the text after the last ':' of the header entry, e.g. an entry ending in
			// ':45' gives 45.
			colWidth = Integer.parseInt(columnName[i].substring(columnName[i]
					.lastIndexOf(":") + 1));
			col.setPreferredWidth(colWidth);
			// Renderers are bound to the current tour, so highlighting compares against that
			// tour's maxima and pulse limits.
			col.setCellRenderer(new JTableTPCellRenderer(tour));
			col.setHeaderRenderer(new JTableTPCellHeaderRenderer());

			// Editable columns get integer editors with bounds: altitude -100 to 6000, cadence 0
			// to 200, temperature -30 to 50; column 12 gets the marker type combo box.
			if (i == 3)
				col.setCellEditor(new IntegerCellEditor(settings, -100, 6000));
			if (i == 8)
				col.setCellEditor(new IntegerCellEditor(settings, 0, 200));
			if (i == 9)
				col.setCellEditor(new IntegerCellEditor(settings, -30, 50));
			if (i == 12) {
				JComboBox comboBoxMarkTypes = new JComboBox();
				for (e = 0; e < listMarkTypes.length; e++) {
					comboBoxMarkTypes.addItem(listMarkTypes[e]);
				}
				col.setCellEditor(new DefaultCellEditor(comboBoxMarkTypes));
			}
			// Column 14 is removed from the view only; its values stay in the model, where the
			// marker lookups read them through tpdm.
			if (i == 14)
				jTableTP.removeColumn(col);
		}
	}

	/**
	 * A double left click only traces the cell. A right click configures and shows the popup: on a
	 * marker cell (column 12 or 13) with text, delete-marker is offered and the row kept in
	 * markTPRow; delete-to-end and temperature adjust need exactly one selected row,
	 * delete-selected at least one; altitude adjust is always shown.
	 */
	void jTableTP_mouseClicked(MouseEvent e) {
		if (((e.getButton() == MouseEvent.BUTTON1) & (e.getClickCount() > 1)))	 // Left Button pressed as double?
		{
			Point p = e.getPoint();
			int row = jTableTP.rowAtPoint(p);
			int col = jTableTP.columnAtPoint(p);

			if (settings.getTraceLevel() > 0)
				System.out.println("Doubleclick mouse at: row " + row + " col "
						+ col);
		}
		if (e.getButton() == MouseEvent.BUTTON3) 	 // Right Button pressed?
		{
			Point p = e.getPoint();
			jPMenuTP.setVisible(true);
			jPMenuItemTPadjustAlt.setVisible(true);

			int row = jTableTP.rowAtPoint(p);
			int col = jTableTP.columnAtPoint(p);

			if ((col == 12) | (col == 13)) {
				String markType = jTableTP.getValueAt(row, col).toString();
				if (markType.length() > 0) {
					markTPRow = row;
					jPMenuItemTPdelMark.setVisible(true);
					if (jTableTP.getSelectedRows().length == 1) { // One row
																	// selected
						jPMenuItemTPdelEndOf.setVisible(true);
						jPMenuItemTPadjustTemp.setVisible(true);
						jPMenuItemTPdelSelected.setVisible(true);
					} else if (jTableTP.getSelectedRows().length > 1) { // Multiple
																		// rows
																		// selected
						jPMenuItemTPdelEndOf.setVisible(false);
						jPMenuItemTPadjustTemp.setVisible(false);
						jPMenuItemTPdelSelected.setVisible(true);
					} else {
						jPMenuItemTPdelEndOf.setVisible(false);
						jPMenuItemTPadjustTemp.setVisible(false);
						jPMenuItemTPdelSelected.setVisible(false);
					}
				}
			} else {
				// Outside the marker columns the choice depends only on the selection count: none
				// hides the popup and its items, one shows delete-to-end, temperature adjust and
				// delete-selected, more shows only delete-selected.
				if (jTableTP.getSelectedRows().length == 0) {
					jPMenuTP.setVisible(false);
					jPMenuItemTPdelMark.setVisible(false);
					jPMenuItemTPdelEndOf.setVisible(false);
					jPMenuItemTPadjustTemp.setVisible(false);
					jPMenuItemTPdelSelected.setVisible(false);
				} else if (jTableTP.getSelectedRows().length == 1) {
					jPMenuTP.setVisible(true);
					jPMenuItemTPdelMark.setVisible(false);
					jPMenuItemTPdelEndOf.setVisible(true);
					jPMenuItemTPadjustTemp.setVisible(true);
					jPMenuItemTPdelSelected.setVisible(true);
				} else {
					jPMenuTP.setVisible(true);
					jPMenuItemTPdelMark.setVisible(false);
					jPMenuItemTPdelEndOf.setVisible(false);
					jPMenuItemTPadjustTemp.setVisible(false);
					jPMenuItemTPdelSelected.setVisible(true);
				}
			}

			// The selection is stored before the menu opens because the popup actions run later
			// and read it from this field.
			selectedTPRows = (int[]) jTableTP.getSelectedRows();

			jPMenuTP.show(e.getComponent(), e.getX(), e.getY());

			if (settings.getTraceLevel() > 0)
				System.out.println("Right mouse at: row " + row + " col " + col);
		}
	}

	// Statistik und Diagramm als PNG exportieren
	private void exportImages() throws HeadlessException {
		// Writes PNG snapshots of the evaluation tab and the diagram into the CDM export
		// directory, named after the tour with _stat.png and _diag.png, records both paths in the
		// tour, and uses each component's current on-screen size.
		String tmpSaveDir = settings.getCdmExpDir();
		File tmpDir = new File(tmpSaveDir);
		if (!tmpDir.exists())
			tmpDir.mkdirs();

		String exportFileName = tmpSaveDir + File.separator + tour.getName();
		tour.setExportStatImgFileName(exportFileName + "_stat.png");
		tour.setExportDiagImgFileName(exportFileName + "_diag.png");
		
		File fDiag = new File(tour.getExportDiagImgFileName());
		File fStat = new File(tour.getExportStatImgFileName());
		try {
			ImageWriter.writePNG(fStat, jtpTourEval, jtpTourEval.getWidth(), jtpTourEval.getHeight());
			ImageWriter.writePNG(fDiag, jTourPanel.getjPanelTourDiagram(), jTourPanel.getjPanelTourDiagram().getWidth(), jTourPanel.getjPanelTourDiagram().getHeight());
		} catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			msg = msg + "\n" + "ERROR: Saving of the tour diagram!";
			System.err.println(msg);
		}
	}

	/**
	 * Dispatches by the simple class name of the source: combo boxes by their name (training area,
	 * bike type), formatted text fields to actionPerformedOnJFTF; a combo box without a selection
	 * is ignored.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1, className.length());
		if (className.equals("JComboBox")) {
			JComboBox jComp = (JComboBox) actionEvent.getSource();
			if (jComp == null || jComp.getSelectedItem() == null)
				return;
			if (jComp.getName().equals("TourTrainArea")) {
				tour.setTrainArea(jComp.getSelectedItem().toString());
				setTourChanged(true);
			}
			// Changing the bike passes its data and mass together with the tour's rider weight and
			// height to the tour, recalculates power, writes every row's power into column 7, then
			// refreshes the power statistics and the evaluation tab.
			if (jComp.getName().equals("BikeType")) {
				EquipData bike = settings.getEquipment(jComp.getSelectedItem()
						.toString());
				// An equipment name unknown to the settings falls back to the default equipment.
				if (bike == null)
					bike = settings.getEquipment(settings.getDefaultEquipment());
				double bikerWeight = tour.getBikerWeight();
				double bikerHeight = tour.getBikerHeight();
				tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerWeight, bikerHeight);
				tour.setEquip(bike.getName());
				// Recalculate power:
					tour.recalcPower();
					for (int i = 0; i < tour.getDataSet().size(); i++) {
					TrackPoint tp = (TrackPoint) tour.getDataSet().get(i);
					tpdm.setValueAt(String.valueOf(tp.getPower()), i, 7, false);
				}
				jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
				jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));
				jtpTourEval.update(tour);
				setTourChanged(true);
				return;
			}
		} else if (className.equals("JFormattedTextField")) {
			JFormattedTextField jComp = (JFormattedTextField) actionEvent
					.getSource();
			actionPerformedOnJFTF(jComp);
		}
	}

	/**
	 * Copies one named field back into the tour only when its value differs, so focus loss without
	 * editing does not mark the tour changed. Numeric values that do not parse are ignored and
	 * leave the tour value as it was. Weight and height also affect power, so those branches
	 * recalculate it as the bike change does.
	 */
	private void actionPerformedOnJFTF(JFormattedTextField jFTFtmp) {
		if (jFTFtmp.getName().equals("TourName")) {
			if (!tour.getName().equals(jFTFtmp.getValue().toString())) {
				tour.setName(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("TourStartPoint")) {
			if (!tour.getStartPoint().equals(jFTFtmp.getValue().toString())) {
				tour.setStartPoint(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("TourEndPoint")) {
			if (!tour.getEndPoint().equals(jFTFtmp.getValue().toString())) {
				tour.setEndPoint(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("TourStartOdometer")) {
			try {
				int odoTmp = Integer.parseInt(jFTFtmp.getValue().toString());
				if (tour.getOdo() != odoTmp) {
					tour.setOdo(odoTmp);
					setTourChanged(true);
				}
			} catch (NumberFormatException e) {
			}
		} else if (jFTFtmp.getName().equals("BikerLastname")) {
			if (!tour.getBikerLastname().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerLastname(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("BikerFirstname")) {
			if (!tour.getBikerFirstname().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerFirstname(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("BikerBirthday")) {
			if (!tour.getBikerBirthday().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerBirthday(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("BikerHomelocation")) {
			if (!tour.getBikerHomelocation().equals(
					jFTFtmp.getValue().toString())) {
				tour.setBikerHomelocation(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}
		} else if (jFTFtmp.getName().equals("BikerPulseUpper1")) {
			try {
				int intTmp = Integer.parseInt(jFTFtmp.getValue().toString());
				if (tour.getBikerPulseMax() != intTmp) {
					tour.setBikerPulseMax(intTmp);
					setTourChanged(true);
				}
			} catch (NumberFormatException e) {
			}
		} else if (jFTFtmp.getName().equals("BikerPulseLower1")) {
			try {
				int intTmp = Integer.parseInt(jFTFtmp.getValue().toString());
				if (tour.getBikerPulseMin() != intTmp) {
					tour.setBikerPulseMin(intTmp);
					setTourChanged(true);
				}
			} catch (NumberFormatException e) {
			}
		} else if (jFTFtmp.getName().equals("BikerWeight")) {
			// e.g. a weight of 72.5 replacing 70.0 triggers a power recalculation and rewrites
			// column 7 for every row; typing the same 70.0 again changes nothing.
			try {
				double dblTmp = Double.parseDouble(jFTFtmp.getValue()
						.toString());
				if (tour.getBikerWeight() != dblTmp) {
					tour.setBikerWeight(dblTmp);
					// Recalculate power:
					tour.recalcPower();
					for (int i = 0; i < tour.getDataSet().size(); i++) {
						TrackPoint tp = (TrackPoint) tour.getDataSet().get(i);
						tpdm.setValueAt(String.valueOf(tp.getPower()), i, 7,
								false);
					}
					jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
					jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));
					jtpTourEval.update(tour);
					setTourChanged(true);
					return;
				}
			} catch (NumberFormatException e) {
			}

		} else if (jFTFtmp.getName().equals("BikerHeight")) {
			try {
				double dblTmp = Double
						.parseDouble(jFTFtmp.getValue().toString());
				if (tour.getBikerHeight() != dblTmp) {
					tour.setBikerHeight(dblTmp);
					// Recalculate power:
					tour.recalcPower();
					for (int i = 0; i < tour.getDataSet().size(); i++) {
						TrackPoint tp = (TrackPoint) tour.getDataSet().get(i);
						tpdm.setValueAt(String.valueOf(tp.getPower()), i, 7,
								false);
					}
					jTFTourPowerMax.setText(String.valueOf(tour.getPowerMax()));
					jTFTourPowerAvg.setText(String.valueOf(tour.getPowerAvg()));
					jtpTourEval.update(tour);
					setTourChanged(true);
					return;
				}
			} catch (NumberFormatException e) {
			}	
		} else if (jFTFtmp.getName().equals("BikerOrg")) {
			if (!tour.getBikerOrg().equals(jFTFtmp.getValue().toString())) {
				tour.setBikerOrg(jFTFtmp.getValue().toString());
				setTourChanged(true);
			}

		}
	}

	/**
	 * Runs popup commands identified by the item name. Each branch changes the tour and the model
	 * together, recalculates, refreshes the affected views and sets the changed flag.
	 */
	public void popupMenuActionPerformed(ActionEvent actionEvent) {
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1,
				className.length());
		if (className.equals("JMenuItem")) {
			JMenuItem jMItmp = (JMenuItem) actionEvent.getSource();

			if (jMItmp.getName().equals("delMark")) {
				jPMenuTP.setVisible(false);
				jPMenuItemTPdelMark.setVisible(false);
				TrackPoint tp = (TrackPoint) tour.getDataSet().get(
						markTPRow);
				// Same lookup as in tableChanged: point time plus hidden column 14 of markTPRow.
				// The first marker at that time is removed, the row's marker cells are cleared and
				// column 14 is reset to 0.
				int tpTime = tp.getTime()
						+ Integer.parseInt(tpdm
								.getValueAt(markTPRow, 14).toString());
				ArrayList<Marker> marker = tour.getMarker();
				for (int i = 0; i < marker.size(); i++) {
					Marker mark = (Marker) marker.get(i);
					if (mark.getTime() == tpTime) {
						marker.remove(i);
						tpdm.setValueAt("", markTPRow, 12, false);
						tpdm.setValueAt("", markTPRow, 13, false);
						tpdm.setValueAt(new Integer(0), markTPRow, 14, false);

						EventQueue.invokeLater(new Runnable() {
							public void run() {
								jTableTP.updateUI();
							}
						});

						setTourChanged(true);
						return;
					}
				}
			} else if (jMItmp.getName().equals("delEndOf")) {
				// Truncates the tour at the first selected row: markers at or after its time go
				// first, then rows are removed from the end backwards so the indices still to be
				// removed stay valid in both lists.
				TrackPoint tp = (TrackPoint) tour.getDataSet().get(
						selectedTPRows[0]);
				int recTimeDel = tp.getTime();

				ArrayList<Marker> marker = tour.getMarker();
				for (int i = marker.size() - 1; i >= 0; i--) {
					Marker mark = (Marker) marker.get(i);
					if (mark.getTime() >= recTimeDel)
						marker.remove(i);
				}

				for (int i = tour.getDataSet().size() - 1; i >= selectedTPRows[0]; i--) {
					tour.getDataSet().remove(i);
					tpdm.removeRow(i);
				}

				tour.recalcStatistics();
				updateTabTourHeader();
				jtpTourEval.update(tour);
				setTourChanged(true);
				return;
			} else if (jMItmp.getName().equals("delSelected")) {
				// A marker goes with the selected row whose time span holds it: from the row's
				// time up to the next point's time, or to the end after the last point.
				for (int sr = 0; sr < selectedTPRows.length; sr++) {
					// Each selected row owns the markers from its time up to, but not including,
					// the next point's time, e.g. times 100 and 110 remove markers at 100 to 109;
					// after the last point the span is open-ended.
					TrackPoint tp = (TrackPoint) tour.getDataSet().get(
							selectedTPRows[sr]);
					int recTimeDel = tp.getTime();
					int nextTime = (selectedTPRows[sr] + 1 < tour.getDataSet().size()) ? ((TrackPoint) tour
							.getDataSet().get(selectedTPRows[sr] + 1)).getTime() : Integer.MAX_VALUE;

					ArrayList<Marker> marker = tour.getMarker();
					for (int i = marker.size() - 1; i >= 0; i--) {
						Marker mark = (Marker) marker.get(i);
						if (mark.getTime() >= recTimeDel && mark.getTime() < nextTime)
							marker.remove(i);
					}
				}
				// Rows are removed from the highest selected index down so lower indices stay
				// valid in both lists, e.g. rows 10 to 12 are removed as 12, 11, 10.
				for (int i = selectedTPRows[selectedTPRows.length - 1]; i >= selectedTPRows[0]; i--) {
					if (settings.getTraceLevel() > 0)
						System.out.println("selectedRow: " + i);
					tour.getDataSet().remove(i);
					tpdm.removeRow(i);
				}
				// Refresh "#":
				for (int i = selectedTPRows[0]; i < tpdm.getRowCount(); i++) {
					// Renumbers the '#' column from the first removed position, e.g. the old row
					// 13, now at index 10, shows 11.
					tpdm.setValueAt(new Integer(i + 1), i, 0, false);
				}

				tour.recalcStatistics();
				updateTabTourHeader();
				jtpTourEval.update(tour);
				setTourChanged(true);
				return;
			} else if (jMItmp.getName().equals("adjustAlt")) {
				// Linear altitude correction: the dialog asks for a target end altitude, then each
				// point is lowered by its distance times (old end minus target) divided by the end
				// distance. E.g. end 500 at distance 10000, target 450: coefficient 0.005, a point
				// at 4000 drops by 20 and the last point by 50.
				TrackPoint tmpTp = (TrackPoint) tour.getDataSet().firstElement();
				TrackPoint lastTp = (TrackPoint) tour.getDataSet().lastElement();
				int newEndAlt = CreateMessages.createTargetAltDialog(this,
						settings, tmpTp.getAlt(), lastTp.getAlt());

				if (newEndAlt != lastTp.getAlt()) {
					float coeff = (lastTp.getAlt() - newEndAlt) / (float)lastTp.getDist();

					for (int i = 0; i < tour.getDataSet().size(); i++) {
						tmpTp = (TrackPoint) tour.getDataSet().get(i);
						tmpTp.setAlt(tmpTp.getAlt()
								- java.lang.Math.round(tmpTp.getDist() * coeff));
						tour.getDataSet().set(i, tmpTp);
						tpdm.setValueAt(new Integer(tmpTp.getAlt()), i, 3, false);
					}
					tour.recalcAltGradPower();
					tour.updateAltMarker();
					updateTabTourHeaderStat();
					jtpTourEval.update(tour);
					setTourChanged(true);
					return;
				}
			} else if (jMItmp.getName().equals("adjustTemp")) {
				// Copies the selected row's temperature into every row from the first up to that
				// row, e.g. selecting row 20 with 18 degrees sets rows 0 to 20 to 18, then
				// recalculates the temperature figures.
				TrackPoint tp = (TrackPoint) tour.getDataSet().get(
						selectedTPRows[0]);
				int temp = tp.getTemp();
				for (int i = 0; i <= selectedTPRows[0]; i++) {
					tp = (TrackPoint) tour.getDataSet().get(i);
					tp.setTemp(temp);
					tour.getDataSet().set(i, tp);
					tpdm.setValueAt(new Integer(temp), i, 9, false);
				}
					tour.recalcTemperature();
				updateTabTourHeader();
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						jTableTP.updateUI();
					}
				});

				setTourChanged(true);

				return;
			}
		}
	}

	public void menuActionPerformed(ActionEvent actionEvent) {
		// Runs menu commands by action command. File Open and Merge share the save prompt: with
		// unsaved changes, 2 cancels, 0 saves first and the command stops if the export wrote
		// nothing.
		String className = actionEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1,
				className.length());

		if (className.equals("JMenuItem")) {
			JMenuItem jMItmp = (JMenuItem) actionEvent.getSource();

			if (jMItmp.getActionCommand().equals("miHelpTA")) {
				CreateMessages.createTrainAreaMessage(this, settings);
			} else if (jMItmp.getActionCommand().equals("miHelpShort")) {
				String strURL = "helpfiles/"
						+ local.getBundleStr("indexHelpFile");
				URL url = local.getURL(strURL);
				new SimpleHTMLViewer(local.getBundleStr("cdm.progname") + " "
						+ Settings.getBxpVersion().toString() + " - "
						+ local.getBundleStr("menuHelpShort"), url, local);
			} else if (jMItmp.getActionCommand().equals("miHelpForum")) {
				try {
					URL url = new URL(local.getBundleStr("link2forum"));
					new SimpleHTMLViewer(local
							.getBundleStr("cdm.progname")
							+ " "
							+ Settings.getBxpVersion().toString()
							+ " - "
							+ local.getBundleStr("menuHelpAbout"), url, local);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage();
					msg = msg + "\n" + "ERROR: Wrong URL format!";
					System.err.println(msg);
				}
			} else if (jMItmp.getActionCommand().equals("miHelpAbout")) {
				new AboutBox(this, "<b>"
						+ local.getBundleStr("subProgNameTE") + "</b>"
						+ " - <br>" + local.getBundleStr("noticeDesc1"),
						settings);
			} else if (jMItmp.getActionCommand().equals("miFileOpen")) {
				// -1 stands for no prompt shown because there were no unsaved changes, so the
				// command goes straight on.
				int ret = -1;
				if (tourChanged)
					ret = CreateMessages.createSaveConfirmDialog(this, settings);
				if (ret == 2) // Cancel
					return;

				if (ret == 0) // Save first
					try {
						ExportTours exportTour = new ExportTours(settings);
						exportTour.exportTour(this, tour);
						// Format 0: nothing was written, so the changes stay unsaved.
						if (exportTour.getLastFormat() != 0)
							tourChanged = false;
					} catch (Exception x) {
						x.printStackTrace();
						String msg = x.getClass().getName() + ": "
								+ x.getMessage();
						System.err.println(msg);
					}
				if (ret == 0 && tourChanged) // Not saved
					return;

				// After a file is chosen, the import dialog returns 2 to cancel, 0 to replace, 10
				// to append relative to the current end and 11 to append by absolute start time.
				ImportTours tur = new ImportTours(settings);
				if (tur.getTourFromFileDialog(CdmTourEdit.this, false)) {
					Tour newTour = tur.getImportAsTour();
					ret = CreateMessages.createRepAppTourDialog(this, settings);

					if (ret == 2) // Cancel
						return;
					CdmTourEdit.this.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if (ret == 0) { // Replace
						// Replacing swaps the tour object, so the table gets a new model and
						// renderers for the new tour; the old tour can be opened again.
						openCteInstances.remove(tour.getKey());
						tour = newTour;
						tpdm = null;
						jbInitTableTP(local.getBundleStr("tourDataSetTableHeader").split(";"));
					} else if (ret == 10) { // Append relative
						// Relative append places the new tour right after the current one: times
						// are offset by the current recorded time and distances by the current
						// distance in meters. E.g. a 3600 s, 25000 m tour turns a new point at 120
						// s, 1000 m into 3720 s, 26000 m.
						int tourDistMeter = tour.getDistMeter();
						int tourRecTimeInSec = tour.getRecTimeInSec();

						// Append marker:
						TrackPoint secondTp = (TrackPoint) newTour
								.getDataSet().get(1);

						// A link marker is put at the new tour's second point unless its first
						// marker already sits there; the first point itself is not copied, since
						// the merge loop below starts at index 1.
						if (newTour.getMarker().size() > 0) {
							Marker firstMark = (Marker) newTour.getMarker().get(
									0);
							if (firstMark.getTime() != secondTp.getTime()) {
								// Append marker:
								newTour
										.getMarker()
										.add(
												0,
												new Marker(
														secondTp.getTime(),
														newTour
																.getDateTimeSinceStart(newTour
																		.getStartDateTimeInSec()),
														"Tourlink relative",
														secondTp.getDist(),
														secondTp.getPulse(),
														secondTp.getAlt(),
														secondTp.getTemp(),
														2097152));
							}
						} else {
							newTour.setMarker(secondTp.getTime(),
									"Tourlink relative", secondTp.getDist(),
									secondTp.getPulse(), secondTp.getAlt(),
									secondTp.getTemp(),
									2097152);
						}

						// Merge marker list:
						ArrayList<Marker> marker = newTour.getMarker();
						// Markers receive the same time and distance offsets, a date recomputed
						// from the current tour's start, and are then added to the current tour.
						for (int i = 0; i < marker.size(); i++) {
							Marker newMark = (Marker) marker.get(i);
							newMark.setDist(newMark.getDist() + tourDistMeter);
							newMark.setTime(newMark.getTime() + tourRecTimeInSec);
							newMark
									.setDate(tour.getDateTimeSinceStart(tour
											.getStartDateTimeInSec()
											+ newMark.getTime()));
							tour.setMarker(newMark);
						}
						// Merge track point list:
						for (int i = 1; i < newTour.getDataSet().size(); i++) {
							// The model row's end time is the next point's shifted time, or the
							// point's own shifted time plus one for the last point; then the point
							// is shifted and added to model and tour.
							TrackPoint tp = (TrackPoint) newTour.getDataSet()
									.get(i);
							int tpNextTime;
							if (i < newTour.getDataSet().size() - 1) {
								tpNextTime = ((TrackPoint) newTour.getDataSet()
										.get(i + 1)).getTime()
										+ tourRecTimeInSec;
							} else {
								tpNextTime = ((TrackPoint) newTour.getDataSet()
										.get(i)).getTime()
										+ 1 + tourRecTimeInSec;
							}
							tp.setTime(tp.getTime() + tourRecTimeInSec);
							tp.setDist(tp.getDist() + tourDistMeter);

							tpdm.addRowToTPDataModel(tp, tpNextTime);
							// Add rows in tour.dataSet:
							tour.addAbsRecord(tp);
						}
						setTourChanged(true);
					} else if (ret == 11) { // Append absolute
						// Absolute append is only allowed when the new tour starts at or after the
						// current tour's end; the offset is the difference of the start times, so
						// clock time is kept. Otherwise a message is shown and nothing is merged.
						if ((tour.getStartDateTimeInSec() + tour
								.getRecTimeInSec()) <= newTour
								.getStartDateTimeInSec()) {
							int tourDistMeter = tour.getDistMeter();
							int tourRecTimeInSec = tour.getRecTimeInSec();
							// E.g. a start difference of 4000 s on a tour recorded for 3600 s
							// leaves a 400 s pause between the two recordings.
							int tourGapInSec = (int) (newTour
									.getStartDateTimeInSec() - tour
									.getStartDateTimeInSec());

							if (settings.getTraceLevel() > 0) {
								System.out.println("tour.getStartDateTimeInSec(): "
										+ tour.getStartDateTimeInSec()
										+ "  tourRecTimeInSec: "
										+ tourRecTimeInSec
										+ "  tourGapInSec: "
										+ tourGapInSec
										+ "  newTour.getStartDateTimeInSec():"
										+ newTour.getStartDateTimeInSec());
							}

							// Append new marker:
							TrackPoint firstTp = (TrackPoint) newTour
									.getDataSet().firstElement();
							// Here the link marker goes to the new tour's first point, which is
							// merged as well.
							if (newTour.getMarker().size() > 0) {
								Marker firstMark = (Marker) newTour.getMarker()
										.get(0);
								if (firstMark.getTime() != firstTp.getTime()) {
									// Append marker:
									newTour
											.getMarker()
											.add(
													0,
													new Marker(
															firstTp.getTime(),
															newTour
																	.getDateTimeSinceStart(newTour
																			.getStartDateTimeInSec()),
															"Tourlink absolute",
															firstTp.getDist(),
															firstTp.getPulse(),
															firstTp.getAlt(),
															firstTp.getTemp(),
															2097152));
								}
							} else {
								newTour.setMarker(firstTp.getTime(),
										"Tourlink absolute", firstTp.getDist(),
										firstTp.getPulse(), firstTp.getAlt(),
										firstTp.getTemp(),
										2097152);
							}

							// Merge marker list:
							ArrayList<Marker> marker = newTour.getMarker();
							for (int i = 0; i < marker.size(); i++) {
								Marker newMark = (Marker) marker.get(i);
								newMark.setDist(newMark.getDist() + tourDistMeter);
								newMark.setTime(newMark.getTime() + tourGapInSec);
								newMark.setDate(tour.getDateTimeSinceStart(tour
										.getStartDateTimeInSec()
										+ newMark.getTime()));
								tour.setMarker(newMark);
							}

							// A copy, so that the gap points leave the tour's last point as it is.
							TrackPoint lastTp = (TrackPoint) tour.getDataSet()
									.lastElement().clone();

							// Append gap between the last tp of the old list and
							// the new tour if necessary:
							if ((tour.getInterval() == newTour.getInterval())
									& (tour.getInterval() != -1)) {

								// Gap filling needs equal recording intervals other than -1:
								// copies of the last point are added every interval from the old
								// end up to the new start, e.g. end 3600, interval 10 and offset
								// 4000 add points at 3610 to 3990.
								int i1 = tourRecTimeInSec
										% tour.getInterval();
								// Gap points are copies of the last point with pulse, cadence and
								// gradient set to 0, so the pause adds no effort.
								lastTp.setCadence(0);
								lastTp.setPulse(0);
								lastTp.setGrad(0);

								for (int i2 = tourRecTimeInSec
										+ tour.getInterval(); i2 < tourGapInSec; i2 = i2
										+ tour.getInterval()) {
									lastTp.setTime(i2);
									// The row's end time is the next step or the new start,
									// whichever comes first, e.g. interval 7 from 3600 reaches
									// 3999, whose row ends at 4000 instead of 4006.
									int interval = (tourGapInSec - i2 > tour
											.getInterval()) ? tour.getInterval()
											: (tourGapInSec - i2);
									if (settings.getTraceLevel() > 0)
										System.out.println("TP: "
												+ lastTp.toString()
												+ "  interval: " + interval);

									tpdm.addRowToTPDataModel(lastTp, i2
											+ interval);
									// Add rows to tour.dataSet:
									tour.addAbsRecord(lastTp);
								}
							}

							// Merge track point list:
							for (int i1 = 0; i1 < newTour.getDataSet().size(); i1++) {
								// New tour points are shifted by the start difference and the
								// current distance and appended after any gap points.
								TrackPoint tp = (TrackPoint) newTour
										.getDataSet().get(i1);
								int tpNextTime;
								if (i1 < newTour.getDataSet().size() - 1) {
									tpNextTime = ((TrackPoint) newTour
											.getDataSet().get(i1 + 1))
											.getTime()
											+ tourGapInSec;
								} else {
									tpNextTime = ((TrackPoint) newTour
											.getDataSet().get(i1)).getTime()
											+ 1 + tourGapInSec;
								}
								tp.setTime(tp.getTime() + tourGapInSec);
								tp.setDist(tp.getDist() + tourDistMeter);

								tpdm.addRowToTPDataModel(tp, tpNextTime);
								// Add rows in tour.dataSet:
								tour.addAbsRecord(tp);
							}
							setTourChanged(true);
						} else { // Message new tour is not absolut!
							CreateMessages.createMessage(this, local
									.getBundleStr("cdm.progname")
									+ " - "
									+ Settings.getBxpVersion().toString()
									+ " - "
									+ local.getBundleStr("absAppTourTitle"),
									local.getBundleStr("absAppTourMessage"));
						}
					}
					// After every completed import the title, header, evaluation and chart are
					// rebuilt from the current tour and saving is enabled before the cursor is
					// reset.
					this
							.setTitle(local.getBundleStr("cdm.progname")
									+ " - "
									+ Settings.getBxpVersion().toString()
									+ " - "
									+ local.getBundleStr("subProgNameTE")
									+ " - Tour: "
									+ tour.getName()
									+ " "
									+ tour.getStartDate(loc)
									+ " "
									+ tour.getStartTime(loc));
					updateTabTourHeader();
					jtpTourEval.update(tour);
					updateTabTourChart();
					jMenuItemSaveTour.setEnabled(true);
					CdmTourEdit.this.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			} else if (jMItmp.getActionCommand().equals("miFileMerge")) {
				int ret = -1;
				if (tourChanged)
					ret = CreateMessages.createSaveConfirmDialog(this, settings);
				if (ret == 2) // Cancel
					return;

				if (ret == 0) // Save first
					try {
						ExportTours exportTour = new ExportTours(settings);
						exportTour.exportTour(this, tour);
						// Format 0: nothing was written, so the changes stay unsaved.
						if (exportTour.getLastFormat() != 0)
							tourChanged = false;
					} catch (Exception x) {
						x.printStackTrace();
						String msg = x.getClass().getName() + ": "
								+ x.getMessage();
						System.err.println(msg);
					}
				if (ret == 0 && tourChanged) // Not saved
					return;

				ImportTours tur = new ImportTours(settings);
				if (tur.getTourFromFileDialog(CdmTourEdit.this, false)) {
					Tour newTour = tur.getImportAsTour();

					// Merge overwrites pulse, altitude or temperature of the current tour with
					// values interpolated from another recording. If the recorded times differ by
					// more than 10 percent the user must confirm; e.g. 3600 s against 3000 s gives
					// 0.167, shown as 17.
					float ratio = Math.abs((float) (tour.getRecTimeInSec() - newTour
							.getRecTimeInSec())
							/ tour.getRecTimeInSec());

					ret = 0;
					if (ratio > 0.1F) {
						ret = CreateMessages.createMergeConfirmDialog(this,
								settings, Math.round(ratio * 100));
					}
					if (ret == 0) {
						// The merge dialog returns 1 to cancel; otherwise its value modulo 10 is
						// read as a bit set, e.g. 15 becomes 5, selecting pulse and temperature.
						ret = CreateMessages.createMergeTourDialog(this,
								settings);
						if (ret == 1) // Cancel
							return;

						int recTime = 0;
						int dist = 0;
						int alt = 0;
						int pulse = 0;
						int cad = 0;
						int temp = 0;
						int anz = 0;
						// Spline input: the new tour's point times as x and one array per channel
						// as y.
						double xRecTime[] = new double[newTour.getDataSet()
								.size()];
						double yDist[] = new double[newTour.getDataSet().size()];
						double yAlt[] = new double[newTour.getDataSet().size()];
						double yCad[] = new double[newTour.getDataSet().size()];
						double yTemp[] = new double[newTour.getDataSet().size()];
						double yPulse[] = new double[newTour.getDataSet()
								.size()];
						Spline sDist = null;
						Spline sAlt = null;
						Spline sCad = null;
						Spline sTemp = null;
						Spline sPulse = null;

						// Create splines for spline interpolation:
						for (int i1 = 0; i1 < newTour.getDataSet().size(); i1++) {
							TrackPoint tp4s = (TrackPoint) newTour.getDataSet()
									.get(i1);

							xRecTime[i1] = tp4s.getTime();
							yDist[i1] = tp4s.getDist();
							yAlt[i1] = tp4s.getAlt();
							yCad[i1] = tp4s.getCadence();
							yTemp[i1] = tp4s.getTemp();
							yPulse[i1] = tp4s.getPulse();
						}
						sDist = new Spline(xRecTime, yDist);
						sAlt = new Spline(xRecTime, yAlt);
						sCad = new Spline(xRecTime, yCad);
						sTemp = new Spline(xRecTime, yTemp);
						sPulse = new Spline(xRecTime, yPulse);

						// Merge values (bit 1: pulse, bit 2: altitude, bit 4: temperature):
						ret %= 10;
						// Only points whose time lies within the new tour's recorded time are
						// changed; each interpolated value is rounded to an integer and written
						// into the point and its column (5 pulse, 3 altitude, 9 temperature).
						for (int i1 = 0; i1 < tour.getDataSet().size(); i1++) {
							TrackPoint tp = (TrackPoint) tour.getDataSet().get(
									i1);

							if (((ret & 1) == 1)
									& (tp.getTime() <= newTour
											.getRecTimeInSec())) {
								pulse = Math.round((float) sPulse
										.splintx(tp.getTime()));
								tp.setPulse(pulse);
								tour.getDataSet().set(i1, tp);
								tpdm.setValueAt(new Integer(pulse), i1, 5, false);
							}

							if (((ret & 2) == 2)
									& (tp.getTime() <= newTour
											.getRecTimeInSec())) {
								alt = Math.round((float) sAlt.splintx(tp
										.getTime()));
								tp.setAlt(alt);
								tour.getDataSet().set(i1, tp);
								tpdm.setValueAt(new Integer(alt), i1, 3, false);
							}

							if (((ret & 4) == 4)
									& (tp.getTime() <= newTour
											.getRecTimeInSec())) {
								temp = Math.round((float) sTemp.splintx(tp.getTime()));
								tp.setTemp(temp);
								tour.getDataSet().set(i1, tp);
								tpdm.setValueAt(new Integer(temp), i1, 9, false);
							}
						}

						// Full statistics recalculation plus an altitude marker update, since
						// altitudes may have changed.
						tour.recalcStatistics();
						tour.updateAltMarker();
						updateTabTourHeaderStat();
						jtpTourEval.update(tour);
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								jTableTP.updateUI();
							}
						});
						setTourChanged(true);

						return;
					}
				}
			} else if (jMItmp.getActionCommand().equals("miFileExit")) {
				// Exit takes the same path as closing the window, including the save prompt and
				// host deregistration.
				this.windowPerformed(null);
			} else if (jMItmp.getActionCommand().equals("miFilePgmSettings")) {
				UIUtils.callSettingsDialog(this, null);
			} else if (jMItmp.getActionCommand().equals("miFileSaveTour")) {
				try {
					ExportTours exportTour = new ExportTours(settings);
					exportTour.exportTour(this, tour);
					// Format 5 also gets an .htm name and the PNG snapshots from exportImages; any
					// non-zero format counts as saved.
					if (exportTour.getLastFormat() == 5) {
						String tmpSaveDir = settings.getCdmExpDir();
						File tmpDir = new File(tmpSaveDir);
						if (!tmpDir.exists())
							tmpDir.mkdirs();
						tour.setExportStatImgFileName(tmpSaveDir + File.separator + tour.getName() + ".htm");
						exportImages();
					}
					if (exportTour.getLastFormat() != 0)
						tourChanged = false;
				} catch (Exception x) {
					x.printStackTrace();
					String msg = x.getClass().getName() + ": " + x.getMessage();
					System.err.println(msg);
				}
			} else if (jMItmp.getActionCommand().equals("miCarryOverTour")) {
				try {
					// Builds a BxpCdmEvent from the host, this editor and the text CarryOver and
					// fires it through the shared event service, only when a host exists.
					BxpCdmEvent event = new BxpCdmEvent(comp, 1001, this, "CarryOver");
					if (comp != null) BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
				} catch (Exception x) {
					x.printStackTrace();
					String msg = x.getClass().getName() + ": " + x.getMessage();
					System.err.println(msg);
				}
			}
		} else if (className.equals("JCheckBoxMenuItem")) {
			JCheckBoxMenuItem jMItmp = (JCheckBoxMenuItem) actionEvent
					.getSource();

			// The log toggle is visible only in standalone mode, the only mode in which rso is
			// created.
			if (jMItmp.getActionCommand().equals("cbmiFileShowLog")) {
				if (jCheckBoxMenuItemShowLog.getState()) {
					rso.setVisible(true);
					toFront();
				} else {
					rso.setVisible(false);
				}
			}
		}
	}

	/**
	 * Losing focus commits a formatted text field exactly as Enter would and compares the
	 * description area with the tour; combo boxes are only traced because their changes already
	 * arrive as action events.
	 */
	public void focusLost(FocusEvent focusEvent) {
		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1,
				className.length());

		if (settings.getTraceLevel() > 0)
			System.out.println("FocusEvent FOCUS_LOST Source Class: "
					+ className);

		if (className.equals("JComboBox")) {
			JComboBox jComp = (JComboBox) focusEvent.getSource();
			if (settings.getTraceLevel() > 0)
				System.out.println("FocusEvent ComboBox: " + jComp.getName());
		} else if (className.equals("JFormattedTextField")) {
			JFormattedTextField jComp = (JFormattedTextField) focusEvent
					.getSource();
			if (settings.getTraceLevel() > 0)
				System.out.println("FocusEvent FormattedTextField: "
						+ jComp.getName());
			// The same handler as for Enter, so tabbing away from a changed field also updates the
			// tour.
			actionPerformedOnJFTF((JFormattedTextField) jComp);
		} else if (className.equals("JTextArea")) {
			JTextArea jComp = (JTextArea) focusEvent.getSource();
			if (settings.getTraceLevel() > 0)
				System.out.println("FocusEvent JTextArea: " + jComp.getName());

			if (jComp.getName().equals("TourDesc")) {
				try {
					if (settings.getTraceLevel() > 0)
						System.out.println("TourDesc: " + jComp.getText());
					if (!jComp.getText().equals(tour.getDesc())) {
						tour.setDesc(jComp.getText());
						setTourChanged(true);
					}

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Selects the whole content of a text field or area when it gains focus, so typing replaces
	 * the old value.
	 */
	public void focusGained(FocusEvent focusEvent) {

		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1,
				className.length());

		if (settings.getTraceLevel() > 0)
			System.out.println("FocusEvent FOCUS_GAIN Source Class: "
					+ className);

		if (className.equals("JComboBox")) {
			JComboBox jComp = (JComboBox) focusEvent.getSource();
			if (settings.getTraceLevel() > 0)
				System.out.println("FocusEvent ComboBox: " + jComp.getName());
		} else if (className.equals("JFormattedTextField")) {
			JFormattedTextField jComp = (JFormattedTextField) focusEvent
					.getSource();
			if (settings.getTraceLevel() > 0)
				System.out.println("FocusEvent FormattedTextField: "
						+ jComp.getName());
			jComp.selectAll();
		} else if (className.equals("JTextArea")) {
			JTextArea jComp = (JTextArea) focusEvent.getSource();
			if (settings.getTraceLevel() > 0)
				System.out.println("FocusEvent JTextArea: " + jComp.getName());
			jComp.selectAll();
		}
	}

	/**
	 * Unregisters from the host before exitAction, which registers again if the user cancels the
	 * close.
	 */
	private void windowPerformed(WindowEvent e) {
		if (listener != null) {
			listener.removeAppListener(this);
		}
		exitAction();
	}

	// Formatters:    ------------------------------------------------------------------

	private static Formatter createFormatter() {
		// Log line layout: current time in medium style, localized level, formatted message,
		// newline, then the stack trace if the record carries an exception; the time shown is the
		// clock at formatting, not the record's own timestamp.
		return new Formatter() {
			public synchronized String format(java.util.logging.LogRecord record) {

				StringBuffer sb = new StringBuffer();
				DateFormat mTimeFormat = java.text.DateFormat
						.getTimeInstance(java.text.DateFormat.MEDIUM);

				// Get the formated message:
				String message = this.formatMessage(record);

				// Create the formated LogRecord:
				sb.append(mTimeFormat
						.format(new Date(System.currentTimeMillis())));
				sb.append(" ");
				sb.append(record.getLevel().getLocalizedName());
				sb.append(": ");
				sb.append(message);

				// Append an carriage return to the formated record:
				sb.append("\n");

				// When an exception has been thrown, we append
				// the stack trace at the end:
				if (null != record.getThrown()) {
					try {
						// Get the stack trace into an String buffer
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						record.getThrown().printStackTrace(pw);
						pw.close();

						// Append the stack trace back to the formated record
						sb.append(sw.toString());
					} catch (Exception ex) {
						// IGNORE
					}
				}

				// IMPORTANT: Don't forget to return the formated record
				return sb.toString();
			}
		};
	}

	// -------------------------------------------------------------------------------

	public Tour getTour() {
		// Hands out a clone, so the caller gets a different Tour object from the editor's working
		// copy.
		return (Tour) tour.clone();
	}

	public boolean isTourChanged() {
		return tourChanged;
	}

	/**
	 * Any call, even with false, enables the carry-over item when hosted; the constructor disables
	 * it again after its own updates.
	 */
	public void setTourChanged(boolean tourChanged) {
		this.tourChanged = tourChanged;
		if (comp != null)
			jMenuItemCarryOverTour.setEnabled(true);
	}

	/**
	 * Forwards focus events of header fields to the editor's focusLost and focusGained.
	 */
	class CdmTourEdit_focusAdapter extends FocusAdapter {
		private CdmTourEdit adaptee;

		CdmTourEdit_focusAdapter(CdmTourEdit adaptee) {
			this.adaptee = adaptee;
		}

		public void focusLost(FocusEvent focusEvent) {
			adaptee.focusLost(focusEvent);
		}

		public void focusGained(FocusEvent focusEvent) {
			adaptee.focusGained(focusEvent);
		}
	}

	/**
	 * Forwards header field and combo box actions to the editor's actionPerformed.
	 */
	class CdmTourEdit_actionAdapter implements ActionListener {
		private CdmTourEdit adaptee;

		CdmTourEdit_actionAdapter(CdmTourEdit adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent actionEvent) {
			adaptee.actionPerformed(actionEvent);
		}
	}

	/**
	 * Menu forwarder that closes the diagram panel before every menu command runs.
	 */
	class CdmTourEdit_menuActionAdapter implements ActionListener {
		private CdmTourEdit adaptee;

		CdmTourEdit_menuActionAdapter(CdmTourEdit adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent actionEvent) {
			if (jTourPanel != null) jTourPanel.close();
			adaptee.menuActionPerformed(actionEvent);
		}
	}

	/**
	 * Forwards table clicks to jTableTP_mouseClicked for popup handling.
	 */
	class CdmTourEdit_jTableTP_mouseAdapter extends MouseAdapter {
		CdmTourEdit adaptee;

		CdmTourEdit_jTableTP_mouseAdapter(CdmTourEdit adaptee) {
			this.adaptee = adaptee;
		}

		public void mouseClicked(MouseEvent e) {
			adaptee.jTableTP_mouseClicked(e);
		}
	}

	//
	// Table track point cell renderer:
	//

	class JTableTPCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 3489916086168458133L;
		/**
		 * Tour whose maxima and pulse limits drive the highlighting; jbInitTableTP passes the
		 * current tour when it builds the renderers.
		 */
		Tour tour;

		JTableTPCellRenderer(Tour tour) {
			this.tour = tour;
		}

		/**
		 * Colours cells by view column: fixed background for read-only columns, edit colour for
		 * editable ones, gold where a value reaches the tour maximum, and pulse zones from the
		 * rider's limits; the label itself comes from the superclass.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			int intVal = 0;
			float floatVal = 0;
			// Backcolor:
			switch (column) {
			case 0:
				setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 1:
				setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 2:
				setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 3: // Altitude:
				intVal = Integer.parseInt(value.toString());
				if (intVal >= tour.getAltMax())
					setBackground(UIColors.ColorGold);
				else
					setBackground(UIColors.ColorEdit);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 4: // Gradient:
				try {
					// 0.05 is added because cells show one fraction digit while the maximum is
					// unrounded: e.g. a maximum of 8.34 shown as 8.3 still turns gold as 8.35.
					// Text that does not parse counts as 0.
					floatVal = Float.parseFloat(value.toString()) + 0.05f;
				} catch (NumberFormatException ex) {
					floatVal = 0;
				}

				if (floatVal >= tour.getRiseMax())
					setBackground(UIColors.ColorGold);
				else
					setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 5: // Pulse:
				// Pulse below the lower limit, from the lower up to the upper limit, or at and
				// above the upper limit selects the low, middle or high background.
				intVal = Integer.parseInt(value.toString());
				if (intVal < tour.getBikerPulseMin())
					setBackground(UIColors.ColorBackgroundLow);
				else if ((intVal >= tour.getBikerPulseMin())
						& (intVal < tour.getBikerPulseMax()))
					setBackground(UIColors.ColorBackgroundMid);
				else if (intVal >= tour.getBikerPulseMax())
					setBackground(UIColors.ColorBackgroundHigh);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 6: // Speed:
				try {
					floatVal = Float.parseFloat(value.toString());
				} catch (NumberFormatException ex1) {
					floatVal = 0;
				}
				if (floatVal >= tour.getSpeedMax())
					setBackground(UIColors.ColorGold);
				else
					setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 7: // Power:
				intVal = Integer.parseInt(value.toString());
				if (intVal >= tour.getPowerMax())
					setBackground(UIColors.ColorGold);
				else
					setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 8: // Cadence:
				intVal = Integer.parseInt(value.toString());
				// A cadence or temperature of 0 is never highlighted, even when the tour maximum
				// is 0.
				if ((intVal >= tour.getCadenceMax()) & (intVal != 0))
					setBackground(UIColors.ColorGold);
				else
					setBackground(UIColors.ColorEdit);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 9: // Temperature:
				intVal = Integer.parseInt(value.toString());
				if ((intVal >= tour.getTempMax()) & (intVal != 0))
					setBackground(UIColors.ColorGold);
				else
					setBackground(UIColors.ColorEdit);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 10:
				setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 11:
				setBackground(backcol);
				setHorizontalAlignment(JLabel.RIGHT);
				break;

			case 12:
				setBackground(UIColors.ColorEdit);
				setHorizontalAlignment(JLabel.LEFT);
				break;

			case 13:
				setBackground(UIColors.ColorEdit);
				setHorizontalAlignment(JLabel.LEFT);
				break;

			}
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	}

	/**
	 * Header cells render as small bold HTML labels with a leading space.
	 */
	class JTableTPCellHeaderRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// A new label is built for each header cell on every call.
			String txt = value.toString();
			JLabel label = new JLabel("<html><body><small><b>&nbsp;" + txt
					+ "</b></small></body></html>");
			return label;

		}
	}

	/**
	 * Called by the host when it closes; runs the same save prompt and close path as the window.
	 */
	@Override
	public void appClosing() {
		exitAction();
	}

	/**
	 * Stores the host registry and registers this editor with it right away.
	 */
	@Override
	public void setListener(AppListener l) {
		listener = l;
		listener.addAppListener(this);
	}

	/**
	 * Asks to save unsaved changes, stores frame size and position, releases the tour key and
	 * closes; a standalone editor then ends the JVM. Cancel, or a save that writes nothing, keeps
	 * the editor open.
	 */
	public void exitAction() {
		int ret = -1;
		if (tourChanged)
			ret = CreateMessages.createSaveConfirmDialog(this, settings);
		// 0 saves before closing, 2 cancels the close.
		if (ret == 0) // Save first
			try {
				ExportTours exportTour = new ExportTours(settings);
				exportTour.exportTour(this, tour);
				// Format 0: nothing was written, so the changes stay unsaved.
				if (exportTour.getLastFormat() != 0)
					tourChanged = false;
			} catch (Exception x) {
				x.printStackTrace();
				String msg = x.getClass().getName() + ": " + x.getMessage();
				System.err.println(msg);
			}
		// Cancelled or not saved: the editor stays open and registered with its host.
		if (ret == 2 || (ret == 0 && tourChanged)) {
			if (listener != null)
				listener.addAppListener(this);
			return;
		}
		// Save the frames location to the settings:
		settings.setCteSize(this.getSize());
		settings.setCteLocation(this.getLocation());

		try {
			// Removing the key lets the same tour be opened in a new editor later.
			openCteInstances.remove(this.tour.getKey());
		} catch (Exception e) {
		}
		this.dispose();

		// Only a standalone editor disposes the log window and ends the JVM; errors while
		// disposing are ignored so the exit still happens.
		if (comp == null) {
			try {
				rso.dispose();
			} catch (Exception e) {
			}
			System.exit(0);
		}
	}
}
