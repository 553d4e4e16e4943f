/*
 * Shows one month of tour data as a 6×7 grid of day buttons and opens a floating day window for a
 * clicked day. The navigation buttons move actDate by a month or a year, or back to today, and
 * then call repaint. The overridden repaint rebuilds the whole grid: it fills each day's button
 * with a cached tour thumbnail and HTML text made from train, maintenance and planning entries and
 * the tour's title fields. Clicking a day stores that day in actDate and selDate and opens a
 * DayView. The DayView lists every entry of that day as a row whose buttons dispose the window and
 * then open an editor or viewer. Model change events reach repaint only after activate has
 * registered this panel as listener, and only until deactivate removes it.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.sun.awt.AWTUtilities;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.graphic.TourChart;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * This class is a Swing panel that can be inserted into a customized dialog
 */
public class BxpCalendar extends BxpPanel implements TourLogsDataChangeListener {
    private static final long serialVersionUID = 8901322649415452229L;

    // Variables
    private Calendar    actDate;       // Holds year and month for actual month to display
    /**
     * actDate, declared just above, carries the displayed year and month; after a day click it
     * also carries that day. selDate is a copy of actDate taken by setSelection, with hour, minute
     * and second set to 0. DayView reads its entries for selDate.
     */
    private Calendar    selDate;       // Holds day, year and month for selected date
    /**
     * Cloned from actDate, so it keeps the first-day-of-week settings. repaint compares only its
     * year, month and day.
     */
    private Calendar    todayDate;     // Holds day, year and month for today
    /**
     * Split on ';' from a resource string. The constructor writes one label per name into
     * daylabels, which has seven slots, so the string must yield no more than seven names.
     */
    private String[]    daynames;      // Days of the week
    /**
     * Indexed by the 0-based Calendar.MONTH in repaint, so the resource string must split into at
     * least twelve names.
     */
    private String[]    monthnames;    // Months of the year
    /**
     * Indexed by Plan, Tour, Maintenance and Planning (0 to 3), so the resource string needs at
     * least four non-empty parts. The first letter of each part abbreviates a line in the
     * day-button text. The whole part is the type key that LinkButtonAction compares against.
     */
    private String[]    entries;       // Additional infos of the day
    
    // Constants for Toolbar-Buttons
    private final String NEXT_MONTH  = ">";
    /**
     * These strings are the component names of the navigation buttons, and ButtonAction dispatches
     * on getName(). Day buttons are named with day numbers or "", so the two kinds of name never
     * overlap.
     */
    private final String NEXT_YEAR   = ">>";
    private final String PREV_MONTH  = "<";
    private final String PREV_YEAR   = "<<";
    private final String HOME        = "<>";
    
    /**
     * Separates the fields of one entry (text, profile file, track file) that createSubpanel
     * splits. It is also passed to model.getTourEntries and placed between the abbreviation and
     * the text in day-button lines.
     */
    private final String SEP_TOK      = "\u00A7";
    /**
     * Fixed type keys for the profile and track buttons of a DayView row. They sit beside the
     * labels from entries as possible LinkButtonAction types.
     */
    private final String Profil_TOK   = "PROFIL";
    private final String Track_TOK   = "TRACK";
    
    /**
     * Indices into entries, not values that are shown.
     */
    private final int Plan = 0;
    private final int Tour = 1;
    private final int Maintenance = 2;
    private final int Planning = 3;
    /**
     * Preferred size of each of the five navigation buttons.
     */
    private static final Dimension ButtonDim  = new Dimension(40,20);
    /**
     * The thumbnail is drawn this many pixels smaller than its button in both directions. A 90×70
     * button, for example, gets a 78×58 image, which leaves room for the day text.
     */
    private static final int TextOffset       = 12; // Offset for thumbnail-size for each button 
    /**
     * Thumbnail cache keyed by the tour's absolute file path, or by noProfileTok for the
     * placeholder. Entries are only ever added, so a thumbnail keeps the size of the button it was
     * first drawn for, and a file that failed to load is not read again.
     */
    private Hashtable<String, ImageIcon> buttonImages = new Hashtable<String, ImageIcon>();
    /**
     * Placed in the cache for a file that produced no Tour or threw while loading.
     */
    private ImageIcon noImage;
    
    /**
     * Filled by repaint with the month name and the year.
     */
    private JLabel      title;              // Title of the Dialog (Month and Year)
    /**
     * 6 weeks × 7 days. A 31-day month that starts on the last grid column still ends at index 36,
     * so 42 buttons always suffice.
     */
    private JButton[]   buttons      = new JButton[42];
    private JLabel[]    daylabels    = new JLabel[7];  // Labels for each weekday
    /**
     * The single button painted in highlightColor (today). highlightOff resets it at the start of
     * each repaint.
     */
    private JButton     highlight    = null;           // Actual active button to highlight
    
    private JButton homeButton, nextMonthButton, nextYearButton, prevMonthButton, prevYearButton;
    
    // Colors
    private Color titleFontColor   = Color.black;
    /**
     * Restored by highlightOff on the previously highlighted button. A new value therefore shows
     * from the next repaint on.
     */
    private Color dateFontColor    = Color.black;
    /**
     * Also colours weekday labels 5 and 6 at construction; changing it later affects only the next
     * highlightOn.
     */
    private Color highlightColor   = Color.red;

    // The size of the Day View Window
    private int dayViewWidth  = 720;
    /**
     * Together with dayViewWidth, these are the DayView's starting bounds. pack() at the end of
     * the DayView constructor then sizes the window to its content.
     */
    private int dayViewHeight = 460;
    
    // Daten
    private static Maintenance maintenace;
    /**
     * Static like maintenace just above, yet assigned in every constructor, so all instances read
     * the data passed to the most recent one.
     */
    private static Planning planning;
    /**
     * Handed to showProfile and showGPSTracks when a DayView row's profile or track button is
     * used.
     */
    private Component parent;
    /**
     * These four URLs are used both as <img src> in day-button HTML and as row and option icons in
     * DayView. A null URL makes createAdditionalInfo fall back to text lines.
     */
    URL urlMaintenance;
    URL urlTrainPlan;
    URL urlPlanning;
    URL urlUnit;
    
    /**
     * Stays null until setModel. Until then repaint does nothing, and activate and deactivate
     * would fail.
     */
    private TourLogsDataModel model = null;
    /**
     * Set for the length of a grid rebuild, so a repaint call that arrives while the rebuild is
     * running returns at once instead of starting a nested rebuild.
     */
    private boolean blockPaint = false;
    /**
     * A tour built from a fixed two-point track. Days whose tour file name equals noProfileTok get
     * its thumbnail instead of a file read.
     */
    private static Tour noProfile;
    private static String noProfileTok = "noProfile";
    
    // Attributes of the day
    private DayView dayView = null;
    
    /**
     * CTOR
     * @param argParent parent component for the profile and track views
     * @param m maintenance data
     * @param p planning data
     * @param mdl tour data model
     * @param argSettings settings
     */
    public BxpCalendar(Component argParent, Maintenance m, Planning p, TourLogsDataModel mdl, Settings argSettings) {
    	// Builds the whole panel, but the grid stays empty until a visible repaint runs. Both
    	// Calendar copies start at the current date, and the model is stored without being
    	// registered as listener.
    	super("BxpCalendar", argSettings);
    	Calendar date = Calendar.getInstance();
        this.maintenace = m;
        this.planning = p;
        parent = argParent;
        
        // Texte fuer Wochentage, Monate und Eintraege
        daynames   = local.getBundleStr("dateChooserDaysLong").split(";");
        // The three resource strings are split on ';'. Each constant list (days, months, entry
        // labels) has to keep its order, because the code indexes it by position.
        monthnames = local.getBundleStr("dateChooserMonths").split(";");
        entries    = local.getBundleStr("dateChooserEntries").split(";");
        // Cloned so that later changes to actDate leave the local date object alone.
        actDate    = (Calendar)date.clone();
        
        // The first day of week is parsed from the resource bundle, so a non-numeric value throws
        // here. The grid layout in repaint always starts on Monday, whatever this value is.
        actDate.setFirstDayOfWeek(Integer.parseInt(local.getBundleStr("dateChooserFirstDayOfWeek")));
        // Affects week-of-year numbering only; this file reads no week field.
        actDate.setMinimalDaysInFirstWeek(4); // TODO Je nach Land anpassen USA = 1; Deutschland Österreich, Norwegen = 4

        // Cloned after the two settings above, so todayDate (and later the HOME date) shares them.
        todayDate = (Calendar)actDate.clone();
        // Only year, month and day of todayDate are compared later, so clearing these fields does
        // not change which button is highlighted.
        todayDate.set(Calendar.HOUR, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        
        // selDate starts as today's date.
        setSelection();

        // Hauptfenster aufbauen...
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());

        // Top Button
        nextMonthButton = new JButton(new ImageIcon(local.getImageURL("next-small")));
        // ButtonAction decides by this name; the action command set on the next line plays no part
        // in dispatch.
        nextMonthButton.setName(NEXT_MONTH);
        nextMonthButton.setActionCommand("n");
        nextMonthButton.addActionListener(new BxpCalendar.ButtonAction(this));
        nextMonthButton.setPreferredSize(ButtonDim);

        prevMonthButton = new JButton(new ImageIcon(local.getImageURL("prev-small")));
        prevMonthButton.setName(PREV_MONTH);
        prevMonthButton.setActionCommand("p");
        prevMonthButton.addActionListener(new BxpCalendar.ButtonAction(this));
        prevMonthButton.setPreferredSize(ButtonDim);

        nextYearButton = new JButton(new ImageIcon(local.getImageURL("next-end-small")));
        nextYearButton.setName(NEXT_YEAR);
        nextYearButton.addActionListener(new BxpCalendar.ButtonAction(this));
        nextYearButton.setPreferredSize(ButtonDim);

        prevYearButton = new JButton(new ImageIcon(local.getImageURL("prev-end-small")));
        prevYearButton.setName(PREV_YEAR);
        prevYearButton.addActionListener(new BxpCalendar.ButtonAction(this));
        prevYearButton.setPreferredSize(ButtonDim);

        homeButton = new JButton(new ImageIcon(local.getImageURL("home-small")));
        homeButton.setName(HOME);
        homeButton.addActionListener(new BxpCalendar.ButtonAction(this));
        homeButton.setPreferredSize(ButtonDim);
        
        JPanel navpanel = new JPanel();
        // Five equal cells, ordered from previous year to next year, with home in the middle.
        navpanel.setLayout(new GridLayout(1, 5));
        navpanel.add(prevYearButton); 
        navpanel.add(prevMonthButton);
        navpanel.add(homeButton);
        navpanel.add(nextMonthButton);
        navpanel.add(nextYearButton);
        
        // The title and the navigation strip each take half of the top row.
        title = Utils.createLabel("", titleFontColor, Font.BOLD, 14);
        title.setHorizontalAlignment(JLabel.LEFT);
        
        JPanel titlepanel = new JPanel();
        titlepanel.setLayout(new GridLayout(1, 2));
        titlepanel.add(title);
        titlepanel.add(navpanel);
        
        JPanel namespanel = new JPanel();
        namespanel.setLayout(new GridLayout(1, 7));

        // Labels are wrapped in centred HTML. Indices 5 and 6, the last two columns of the
        // Monday-first grid, get the highlight colour.
        for(int j=0; j < daynames.length; j++){
            daylabels[j] = new JLabel("<html><body><center>&nbsp;" + daynames[j] + "</center></body></html>");
            daylabels[j].setFont(new Font(daylabels[j].getFont().getFontName(), Font.PLAIN, 12));
            if(j >= 5) daylabels[j].setForeground(highlightColor);
            namespanel.add(daylabels[j]);
        }
        
        JPanel toppanel = new JPanel();
        toppanel.setLayout(new BoxLayout(toppanel, BoxLayout.Y_AXIS));
        toppanel.add(titlepanel);
        // Empty label used as vertical spacing between the title row and the weekday names.
        toppanel.add(new JLabel(" "));
        toppanel.add(namespanel);
        
        //$-----------Initialize daypanel----------------$
        JPanel daypanel = new JPanel();
        // GridLayout fills row by row, so button index i sits at week i/7 and column i%7. repaint
        // relies on this when it places day 1.
        daypanel.setLayout(new GridLayout(6, 7, 1, 1));

        // Every button starts disabled and without a name, so ButtonAction ignores it until
        // repaint names and enables it.
        for(int i=0; i < buttons.length; i++) {
            buttons[i] = new JButton(" ");
            buttons[i].addActionListener(new BxpCalendar.ButtonAction(this));
            buttons[i].setFocusPainted(false);
            buttons[i].setActionCommand("D");
            buttons[i].setOpaque(true);
            buttons[i].setForeground(dateFontColor);
            buttons[i].setEnabled(false);
            buttons[i].setBorderPainted(false);
            buttons[i].setHorizontalTextPosition(SwingUtilities.CENTER);
            buttons[i].setVerticalTextPosition(SwingUtilities.CENTER);
            
            // A final copy of the loop index, needed for the anonymous listener to capture.
            final int ii = i;
            buttons[i].addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // The hover border appears only on enabled buttons; mouseExited clears it in
                    // every case.
                    if(buttons[ii].isEnabled()) buttons[ii].setBorderPainted(true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    buttons[ii].setBorderPainted(false);
                }
            });

            daypanel.add(buttons[i]);
        }
        
        // Loaded once here and reused for every day cell and DayView, instead of being looked up
        // per repaint.
        urlMaintenance = local.getImageURL("maintenance-application-large");
        urlTrainPlan = local.getImageURL("train-plan-large");
        urlPlanning = local.getImageURL("planning-large");
        urlUnit = local.getImageURL("units-large");
        noImage = new ImageIcon(local.getImageURL("help-large"));
        
        // Temporaeres Profile
        Track track = new Track();
        // Two fixed points with timestamps give createTourFromTrack enough data to build a tour.
        track.addTrackPt("49.743618", "8.650188", "10", "01.01.2011 08:00:00");
        track.addTrackPt("49.750621", "8.640554", "10", "01.01.2011 08:01:00");
        track.setName(noProfileTok);
        // If this returns null, the noProfileTok checks in repaint fail and such a day is treated
        // as an ordinary file name.
        noProfile = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
        
        // ----Add panels to the mainpanel----
        // Top
        add(toppanel, BorderLayout.NORTH);
        
        // Center Panel with Days
        add(daypanel, BorderLayout.CENTER);
        
        // Only stores the model. activate must run before model events trigger repaint.
        setModel(mdl);
    }

	/**
	 * Model change events rebuild the grid through repaint, which skips the work if the panel is
	 * hidden or already rebuilding.
	 */
	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		int traceEntry = Trace.entry(2, "BxpCalendar.valueChanged()", "");
		repaint();
		Trace.exit(traceEntry);
	}

	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry = Trace.entry(2, "BxpCalendar.setModel()", "");
		model = newModel;
		Trace.exit(traceEntry);
	}
	
	/**
	 * Registers this panel with the model, so it must not run while model is null.
	 */
	public void activate() {
		this.model.addChangeListener(this);
	}
	
	public void deactivate() {
		this.model.removeChangeListener(this);
	}

    /**
     * Returns the model set by the constructor or setModel, or null if none was given.
     */
    protected TourLogsDataModel getModel() {
		return model;
	}

	/*
     * repaint the CalendarPanel
     * -- Label in der Mitte des toolbar, zeigt Monat und Jahr aktuell
     * -- Daten und Wochentage anpassen
     * -- Alle Icons loeschen (nur im naechsten Schritt wird die sichtbare Ansicht mit Icons befuellt).
     * -- Jetzt wird die Ansicht befuellt mit allen Wochentagen mit den Icons und "Tooltip Texte".
     * 
     * @see javax.swing.JComponent#repaint()
     */
    public void repaint() {
    	// Overrides repaint without calling the inherited version, so every repaint request
    	// rebuilds the grid from the model and the settings. This differs from Swing's usual
    	// scheduling of a paint.
    	int traceEntry = Trace.entry(2, "BxpCalendar.repaint()", "");
    	if (this.blockPaint) {
    		Trace.out(2, traceEntry, "repaint blocked");
    		Trace.exit(traceEntry);
    		return;
    	}
    	// A hidden panel or a missing model leaves the grid unchanged; the next call made while
    	// visible builds it.
    	if (this.model == null || !isVisible()) {
    		Trace.out(2, traceEntry, "no Model");
    		Trace.exit(traceEntry);
    		return;
    	}
    	// Set only after both early returns, so those paths never leave the flag stuck at true.
    	this.blockPaint = true;
    	
    	int        i      = 0;
    	int        month  = actDate.get(Calendar.MONTH);
    	int        year   = actDate.get(Calendar.YEAR);
    	int        dayOfMonth = 0;
    	int        dayOfweek =  0;
    	Calendar   tmpDate;
    	
        title.setText(" " + monthnames[month] + " " + String.valueOf(year));

        // The panel is hidden while the 42 buttons change and shown again at the end. Between
        // these two calls blockPaint is still true.
        setVisible(false);
        
        // The old highlight is cleared before today's button is looked for again, because the
        // visible month may no longer contain today.
        highlightOff();  // So the highlighted button is no longer highlighted.

        // A clone, so stepping day by day below leaves actDate untouched.
        tmpDate = (Calendar)actDate.clone();
        tmpDate.set(year, month, 1);

        // Every cell is disabled first. The day loop re-enables only the cells of this month, so
        // leading and trailing cells cannot be clicked.
        for(i = 0; i < buttons.length; i++) buttons[i].setEnabled(false);

        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). Decrementing and mapping 0 to 7 gives
        // Monday 1 through Sunday 7. For example, a month starting on Wednesday gives 4→3, so two
        // blank cells come first and day 1 lands at index 2. A month starting on Sunday gives
        // 1→0→7, with six blanks.
        dayOfweek = tmpDate.get(Calendar.DAY_OF_WEEK);
        if(--dayOfweek == 0) dayOfweek = 7;
        
        // The leading cells get an empty name, so ButtonAction ignores clicks on them.
        for(i = 0; i < dayOfweek - 1; i++) {
            buttons[i].setName("");
            buttons[i].setIcon(null);
            buttons[i].setText("");
        }

        /*
         * 
         * BUTTONS und Icons werden hier befuellt
         * 
         */
        
        dayOfMonth = 1;
        // Walks one day at a time from the first day's cell. It stops when adding a day rolls
        // DAY_OF_MONTH back to 1, so i then still points at the month's last cell.
        while(i < buttons.length) {
            // Today is highlighted only if it falls inside the displayed month.
            if( tmpDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR) &&
                tmpDate.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH) &&
                tmpDate.get(Calendar.DAY_OF_MONTH) == todayDate.get(Calendar.DAY_OF_MONTH)) {
                highlightOn(buttons[i]); // Highlight today's date
            }

            boolean iconIsVisible = false;
            // getTourByDate gives null or an array whose element 0 is the tour file name. Elements
            // 1 and 2 are read as text by createAdditionalInfo.
            String[] tourFile = model.getTourByDate(tmpDate);
            if (tourFile != null && tourFile[0].length() > 0) {
            	// The absolute path serves both as the file to read and as the cache key.
            	String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), tourFile[0]);
            	iconIsVisible = true;
            	// The placeholder gets the fixed key, so every noProfile day shares one cached
            	// thumbnail.
            	if (noProfile != null && tourFile[0].equals(noProfileTok)) {
            		filename = noProfileTok;
            	}
                // Loading is done only on a cache miss; a hit reuses the icon, including noImage.
                if (!buttonImages.containsKey(filename)) {
                    try {
                    	Tour tour = null;
                    	Track track = null;
                    	if (noProfile != null && tourFile[0].equals(noProfileTok)) {
                    		tour = noProfile;
                    	}
                    	// This is a case-insensitive substring test past the first character, not
                    	// a strict extension check. .txt, .kml and .ovl files go through
                    	// TrackReader; everything else goes through the import filters below.
                    	if ((filename.toLowerCase().indexOf(".txt") > 0) || 
                    		(filename.toLowerCase().indexOf(".kml") > 0) || 
                    		(filename.toLowerCase().indexOf(".ovl") > 0)){
                    			track = TrackReader.read(filename);
                    	}
                        // TODO Check for Trackpunt Duration in Sec. If greater than x hours, maybe new unit (several units)
                    	// in a single day without hibernating the device.
                    	if ((track == null) && (tour == null)) {
                    		// Reached when neither the placeholder nor TrackReader produced data.
                    		// Here the import filters turn the file into a Tour.
                    		ImportTours tur = new ImportTours(settings);
                    		tour = tur.getTourFromImportFilter(null, filename);
                    	} else if (tour == null) {
	                        tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
                    	}
                        if (tour != null) {
                        	TourChart tc = new TourChart(tour);
                            // The size is taken from the button's current size. A button that has
                            // not been laid out yet can report 0, which gives a thumbnail that is
                            // negative or tiny.
                            BufferedImage bi = tc.createThumbnail(buttons[i].getWidth() - TextOffset, buttons[i].getHeight() - TextOffset);
                            buttonImages.put(filename, new ImageIcon(bi));
                        } else {
                            // A null Tour is cached as noImage, so the file is not retried on
                            // later repaints.
                            buttonImages.put(filename, noImage);
                            iconIsVisible = false;
                        }
                    } catch (Exception e) {
                        // TODO Sistem sout
                        // TODO Standardbilder? 
                        buttonImages.put(filename, noImage);
                        // Any exception while loading is handled the same way: noImage is cached
                        // and no retry follows.
                        iconIsVisible = false;
                    } 
                }
                // With thumbnails turned off, the icon is neither set nor cleared on this path.
                if (settings.isCalendarShowThumb()) {
                	buttons[i].setIcon(buttonImages.get(filename));
                }
            } else {
            	buttons[i].setIcon(null);
            }
            
            // Text, name and enabled state are set only for real days. The name holds the day
            // number that ButtonAction parses.
            buttons[i].setText(createAdditionalInfo(dayOfMonth, tmpDate, iconIsVisible, tourFile));
            buttons[i].setName(String.valueOf(dayOfMonth));
            buttons[i].setEnabled(true);

            // Adding one day rolls into the next month after the last day. The check below detects
            // that roll.
            tmpDate.add(Calendar.DATE, 1);  // Next day
            
            dayOfMonth = tmpDate.get(Calendar.DAY_OF_MONTH);
            
            if(dayOfMonth == 1) break;

            i++;
        }
        // Pre-increment starts one cell past the month's last day. Trailing cells lose text and
        // icon, and they stay disabled from the step above.
        while(++i < buttons.length) {
            buttons[i].setText("");
            buttons[i].setIcon(null);
        }
        setVisible(true);

        this.blockPaint = false;
        Trace.exit(traceEntry);
    }

	/**
	 * Splits the train info for the date on ';'. With no info the result is one empty element, so
	 * callers test element 0 or each element for length > 0.
	 */
	private String[] getTrainEntries(Calendar date) {
		return model.getTrainModel().getInfoByDate(date).split(";");
	}

    /**
     * Collects the reasons of maintenance entries on this date, skipping type 1, and joins them
     * with ';' before splitting. A reason that contains ';' therefore turns into several entries.
     * The result is [""] when nothing matches, because split drops trailing empty strings. For
     * example, "a;b;" gives [a, b].
     */
    private String[] getMaintenanceEntries(Calendar date) {
    	String result = "";
        for (MaintenanceData tmpEntry : maintenace.entries) {
            // Calendar.MONTH is 0-based while getMonthInt is compared as 1-based, hence the + 1.
            if (tmpEntry.getType() != 1 &&
            	tmpEntry.getYearInt() == date.get(Calendar.YEAR) &&
            	tmpEntry.getMonthInt() == date.get(Calendar.MONTH) + 1 &&
            	tmpEntry.getDayInt() == date.get(Calendar.DAY_OF_MONTH)) {
            		result += tmpEntry.getReason() + ";";
            }
        }        
        return result.split(";");
    }

    /**
     * Works like getMaintenanceEntries for planning entries. An entry needs a non-empty name to
     * count, and the names become the result.
     */
    private String[] getPlanningEntries(Calendar date) {
    	String result = "";
    	PlanningData tmpEntry = null;
        for (int i = 0; i < planning.entries.size(); i++) {
        	tmpEntry = planning.entries.elementAt(i);
            if (tmpEntry.getName() != null &&
	            tmpEntry.getName().length() > 0 &&
            	tmpEntry.getYearInt() == date.get(Calendar.YEAR) &&
            	tmpEntry.getMonthInt() == date.get(Calendar.MONTH) + 1 &&
            	tmpEntry.getDayInt() == date.get(Calendar.DAY_OF_MONTH)) {
            		result += tmpEntry.getName() + ";";
            }
        }
        return result.split(";");
    }

    /**
     * Builds a centred HTML label: the bold day number, then one block for each source in the
     * order train, maintenance (if enabled), planning (if enabled), tour title and tour third
     * field. A source with an icon URL and at least one entry adds just the icon. Without that
     * icon it adds up to two text lines "<letter>§<text>", and the two-line limit is shared across
     * sources by count. isIconVisible does not affect the result.
     */
    private String createAdditionalInfo(int day, Calendar date, boolean isIconVisible, String[] tourFile) {
    	String[] tmpEntries;
    	int count = 0;
    	String result = "<html><body><center><b>";
    	result += String.valueOf(day);
    	result += "</b><br>";
            
    	tmpEntries = getTrainEntries(date);
    	if((urlTrainPlan != null) && (tmpEntries.length > 0) && (tmpEntries[0].length() > 0)) {
			result += "<img src='" + urlTrainPlan + "'>&nbsp;";
    	} else {
	    	for(int i = 0; i < tmpEntries.length; i++) {
	            if(tmpEntries[i].length() > 0) {
	            	// count++ runs for every non-empty entry, even past the limit, so count
	            	// tallies all text entries and drives the "..." marker below.
	            	if(count++ < 2) result += "<br>" + entries[Plan].substring(0, 1) + SEP_TOK + tmpEntries[i];
	            }
	        }
    	}

    	if (settings.isCalendarShowMaintenance()) {
	        tmpEntries = getMaintenanceEntries(date);
	    	if((urlMaintenance != null) && (tmpEntries.length > 0) && (tmpEntries[0].length() > 0)) {
				result += "<img src='" + urlMaintenance + "'>&nbsp;";
	    	} else {
	    		for(int i = 0; i < tmpEntries.length; i++) {
	                if(tmpEntries[i].length() > 0) {
	                	// This line has an extra space after <br>, which the train and planning
	                	// lines lack.
	                	if(count++ < 2) result += "<br> " + entries[Maintenance].substring(0, 1) + SEP_TOK + tmpEntries[i];
	                }
	            }
	    	}
    	}
    	
    	if (settings.isCalendarShowPlan()) {
	        tmpEntries = getPlanningEntries(date);
	    	if((urlPlanning != null) && (tmpEntries.length > 0) && (tmpEntries[0].length() > 0)) {
				result += "<img src='" + urlPlanning + "'>&nbsp;";
	    	} else {
		        for(int i = 0; i < tmpEntries.length; i++) {
		        	if(tmpEntries[i].length() > 0) {
		        		if(count++ < 2) result += "<br>" + entries[Planning].substring(0, 1) + SEP_TOK + tmpEntries[i];
		            }
		        }
	    	}
    	}
    	
        // The title and third field show only when element 1 is non-empty, and each depends on its
        // own setting. The tour counts once toward count either way.
        if (tourFile != null && tourFile[1].length() > 0) {
        	if (settings.isCalendarShowTitle()) {
        		result = result + "<br><font size=-2>" + tourFile[1] + "</font>";
        	}
        	if (settings.isCalendarShowDst()) {
        		result = result + "<br><font size=-2>" + tourFile[2] + "</font>";
        	}
            count++;
        }
        // For example, two maintenance text lines plus a tour give count 3, so "..." is appended.
        // Icon-only sources do not raise count.
        if(count > 2) result += "<br>...<br>";
        result += "</body></html>";
        
        return result;
    }
    
    /**
     * Only one button is highlighted at a time. The previous one must be reset with highlightOff
     * first.
     */
    private void highlightOn(JButton but) {
        highlight = but;
        highlight.setForeground(highlightColor);
    }

    private void highlightOff() {
        if(highlight != null) {
            highlight.setForeground(dateFontColor);
        }
    }

    /**
     * Copies actDate as it is now, including the day that ButtonAction set, and sets hour, minute
     * and second to 0.
     */
    private void setSelection() {
        selDate = (Calendar)actDate.clone();
        selDate.set(Calendar.HOUR, 0);
        selDate.set(Calendar.MINUTE, 0);
        selDate.set(Calendar.SECOND, 0);
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller change selDate.
     */
    public Calendar getSelection() {
        return selDate;
    }

    public void setTitleFontColor(Color value){
        titleFontColor = value;
    }

    /**
     * Takes effect when highlightOff restores the previous highlight, at the next repaint.
     */
    public void setDateFontColor(Color value){
        dateFontColor = value;
    }

    public void setHighlightColor(Color value){
        highlightColor = value;
    }

    /**
     * Overwrites names in place, up to the shorter of the two lengths. Extra values are ignored
     * and missing ones keep their old text. The weekday labels built in the constructor are not
     * rebuilt here.
     */
    public void setDayNames(String[] value){
        for(int j=0; j < daynames.length; j++) {
            if(j < value.length) daynames[j] = value[j];
        }
    }

    /**
     * Same in-place copy as setDayNames; the title picks up the new names at the next repaint.
     */
    public void setMonthNames(String[] value){
        for(int j=0; j < monthnames.length; j++){
            if(j < value.length) monthnames[j] = value[j];
        }
    }

    /**
     * Builds one DayView row. argEntry is split on SEP_TOK into text, profile file and track file.
     * Each button gets its part as its component name, which LinkButtonAction later reads, and a
     * button whose part is missing or empty is disabled. An empty argEntry gives a blank row with
     * all three buttons disabled.
     */
    private JPanel createSubpanel(String argEntry, String title, URL url, JWindow dv) {
       	// Odd columns 1 to 11 hold label, icon, text field and the three buttons; the even columns
       	// are gaps. The 5dlu second row spaces rows apart.
       	FormLayout layout = new FormLayout("right:max(100dlu;p), 1dlu, 22dlu, 3dlu, fill:min(100dlu;p):grow, 3dlu, 30dlu, 1dlu, 30dlu, 1dlu, 30dlu, 10dlu", "pref, 5dlu");
       	String[] entry = argEntry.split(SEP_TOK);
       	JPanel result = new JPanel(layout);
       	CellConstraints cc = new CellConstraints();
       	
        JLabel       iconLabel = new JLabel(new ImageIcon(url));
		JLabel      titleLabel = new JLabel(title);
		JTextField  textField = new JTextField(entry[0]);
        JButton     zoomButton = new JButton(new ImageIcon(local.getImageURL("zoom-small")));
        JButton  profileButton = new JButton(new ImageIcon(local.getImageURL("altitude-profile-small")));
        JButton      gpsButton = new JButton(new ImageIcon(local.getImageURL("gps-icon-small")));
        if (entry[0].length() > 0) {
        	zoomButton.setName(entry[0]);
        	// The zoom action's type is the row title, one of the entries labels, so clicking it
        	// follows the branch for that label.
        	zoomButton.addActionListener(new BxpCalendar.LinkButtonAction(title, textField, dv));
        } else {
        	zoomButton.setEnabled(false);
        }
        if ((entry.length > 1) && (entry[1] != null) && (entry[1].length() > 0)) {
        	profileButton.setName(entry[1]);
        	profileButton.addActionListener(new BxpCalendar.LinkButtonAction(Profil_TOK, textField, dv));
        } else {
        	profileButton.setEnabled(false);
        }
        if ((entry.length > 2) && (entry[2] != null) && (entry[2].length() > 0)) {
        	gpsButton.setName(entry[2]);
        	gpsButton.addActionListener(new BxpCalendar.LinkButtonAction(Track_TOK, textField, dv));
        } else {
        	gpsButton.setEnabled(false);
        }
        titleLabel.setBackground(Color.white);
        textField.setBackground(Color.white);
        // Read-only; only LinkButtonAction changes its text, after an edit dialog returns.
        textField.setEditable(false);
        iconLabel.setPreferredSize(new Dimension(22, 22));
        titleLabel.setPreferredSize(new Dimension(80, 22));
        textField.setPreferredSize(new Dimension(200, 22));
        
        // cc.xy uses the odd column indices from the layout spec above.
        result.add(titleLabel, cc.xy(1, 1));
        result.add(iconLabel, cc.xy(3, 1));
        result.add(textField, cc.xy(5, 1));
        result.add(zoomButton, cc.xy(7, 1));
        result.add(profileButton, cc.xy(9, 1));
        result.add(gpsButton, cc.xy(11, 1));
        
        return result;
    }

    //#############P R I V A T E   H E L P E R   C L A S S E S###################
    private class LinkButtonAction extends AbstractAction {
        private static final long serialVersionUID = 8333322777415452229L;
        
        /**
         * LinkButtonAction performs a DayView row button's job: type picks the branch, tf is the
         * row's text field, and actDayView is the window to close.
         */
        private JWindow actDayView          = null;
        private String type                 = "";
        private JTextField tf               = null;
    	
    	LinkButtonAction(String argType, JTextField argTf, JWindow dv) {
            super("LinkButton");
            
            type = argType;
            tf = argTf;
            actDayView = dv;
        }
        
        /**
         * Acts only if the clicked button has a non-empty name, which createSubpanel guarantees
         * for enabled buttons. In every branch the day window is disposed first, then the viewer
         * or dialog opens.
         */
        public void actionPerformed(ActionEvent e) {
            String reason;
            MaintenanceDialog dialog;
            PlanningDialog    pDialog;
            JButton clickedButton = (JButton)e.getSource();
            if(clickedButton != null && clickedButton.getName() != null && clickedButton.getName().length() > 0) {
                // type is compared with entries labels first, then with the fixed profile and
                // track tokens; the first match wins.
                if (type.equals(entries[Plan])) {
                	actDayView.dispose();
                	callTrainPlan(actDate);
                } else if (type.equals(entries[Tour])) {
                	actDayView.dispose();
                	// The button name, which is the row text, is passed along with actDate, which
                	// holds the clicked day.
                	changeViewByDate(clickedButton.getName(), actDate);
                } else if (type.equals(Profil_TOK)) {
                	actDayView.dispose();
                	try {
                		// Relative file names are resolved against the data directory. Load errors
                		// go only to stderr, and the day window is already closed.
                		showProfile(parent, Utils.buildAbsolutePath(settings.getDataDirectory(), clickedButton.getName()), local);
				    } catch (Exception ex) {
				    	// TODO sistem.out
				    	System.err.println("Cannot open Profile: " + clickedButton.getName());
				    }
                } else if (type.equals(Track_TOK)) {
                	actDayView.dispose();
                	try {
                		showGPSTracks(parent, Utils.buildAbsolutePath(settings.getDataDirectory(), clickedButton.getName()), "", "", local);
                	} catch (Exception ex) {
				    	// TODO sistem.out
				    	System.err.println("Cannot open Track: " + clickedButton.getName());
				    }
                } else if (type.equals(entries[Maintenance])) {
                	actDayView.dispose();
                    dialog = new MaintenanceDialog(local, bXp, bXp.maintenance, settings, model);
                    // The edited reason is written back to both the text field and the button
                    // name, so a further click on the same button edits the new value. It is
                    // saved, and the grid repaints only if that tab is active.
                    reason = dialog.editEntry(clickedButton.getName(), actDate);
                    tf.setText(reason);
                    clickedButton.setName(reason);
                    saveMaintenance();
                    if (bXp.isTabActive("tab7Label")) repaint();
                } else if (type.equals(entries[Planning])) {
                	actDayView.dispose();
                	// Same flow as maintenance, but planning saves through the planning object.
                	pDialog = new PlanningDialog(local, bXp.planning, bXp, touchOptimized);
                    reason = pDialog.editEntry(clickedButton.getName(), actDate);
                    tf.setText(reason);
                    clickedButton.setName(reason);
                    bXp.planning.savePlanning();
                    if (bXp.isTabActive("tab7Label")) repaint();
                }
            }
        }
    }
    
    /**
     * ButtonAction handles both navigation and day buttons. Names decide the branch; a button with
     * no name or a blank name is ignored, which covers leading blank cells and untouched initial
     * buttons.
     */
    private class ButtonAction extends AbstractAction {
        private static final long serialVersionUID = 8333322649415452229L;
        
        /**
         * The calendar handed to each new DayView.
         */
        private BxpCalendar parent  = null;

        ButtonAction(BxpCalendar p) {
            super("Button");
            parent = p;
        }

        public void actionPerformed(ActionEvent e) {
            JButton clickedButton = (JButton)e.getSource();
            if(clickedButton != null && clickedButton.getName() != null && clickedButton.getName().trim().length() > 0) {
            	System.err.println("CB: " + clickedButton.getName()); // TODO Trace
                // Calendar.add keeps the day within range, so Jan 31 + 1 month becomes Feb 28 or
                // 29. repaint uses only the year and month.
                if(clickedButton.getName().equals(NEXT_MONTH)) {
                    actDate.add(Calendar.MONTH, 1);
                    repaint();
                } else if(clickedButton.getName().equals(PREV_MONTH)) {
                    actDate.add(Calendar.MONTH, -1);
                    repaint();
                } else if(clickedButton.getName().equals(NEXT_YEAR)) {
                    actDate.add(Calendar.YEAR, 1);
                    repaint();
                } else if(clickedButton.getName().equals(PREV_YEAR)) {
                    actDate.add(Calendar.YEAR, -1);
                    repaint();
                } else if (clickedButton.getName().equals(HOME)) {
                    // A clone of todayDate, so later navigation cannot change todayDate.
                    actDate = (Calendar) todayDate.clone();
                    repaint();
                } else if (clickedButton.getText() != null && clickedButton.getText().trim().length() > 0) {
                	// Reached only for buttons with visible text, meaning day cells filled by
                	// repaint. Their names are day numbers, so parseInt gets 1 to 31.
                	int selday = Integer.parseInt(clickedButton.getName());
                    if (selday > 0 && selday <= 31) {
                        // The selected day is written into actDate first, so setSelection, the
                        // DayView title and the dialogs all see that day.
                        actDate.set(Calendar.DATE, selday);
                        setSelection();
                    }
                    
                    // DayView View starten
                    if (dayView != null) {
                        // At most one day window exists at a time; an older one is closed before a
                        // new one opens.
                        dayView.dispose();
                        dayView = null;
                    }

                    dayView = new DayView(parent);
                    // Any exception from setAlwaysOnTop is ignored, and the window still opens.
                    try {dayView.setAlwaysOnTop(true);} catch (Exception ex) {}
                    // Centres the window on the main frame. For example, a frame at x 100 with
                    // width 1000 and a day view 720 wide gives x = 100 + 500 − 360 = 240.
                    dayView.setLocation(bXp.getFrame().getX() + (bXp.getFrame().getWidth()/2 - dayView.getWidth()/2), bXp.getFrame().getY() + (bXp.getFrame().getHeight()/2 - dayView.getHeight()/2));
                    dayView.setVisible(true);
                }
            }
        }
    }

    /**
     * DayView is an undecorated window with rounded, translucent corners that lists the selected
     * day's entries and offers buttons for new ones. Its constructor builds all content and packs
     * it, so it must be created after selDate and actDate are set.
     */
    private class DayView extends JWindow {
        private static final long serialVersionUID = 8901322081015452229L;
        
        private BxpCalendar parent;
        public DayView(BxpCalendar p) {
            parent = p;
            setBounds(0, 0, dayViewWidth, dayViewHeight);
            // The image comes from the resource bundle; JWindow shows no title bar.
            setIconImage(new ImageIcon(local.getImageURL("bxp-logo-large")).getImage());
            addWindowListener(new WindowAdapter() {
            	public void windowClosing(WindowEvent e) {
            		dispose();
            	}
            });
            // Paints only a rounded rectangle (32-pixel arcs) in the background colour. The window
            // is made non-opaque below so the corners outside the shape can show through.
            JPanel mainpanel = new JPanel() {
            	public void paintComponent(Graphics g) {
            	    RoundRectangle2D winShape = new RoundRectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight(), 32, 32);
            	    Graphics2D g2 = (Graphics2D) g;
            	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            	    g2.setColor(this.getBackground());
            	    g2.fill(winShape);
            	}
            };
            
            setContentPane(mainpanel);
            
            // The opacity is set through reflection, then the window is made non-opaque directly.
            // If either step throws, UIManager applies its own opacity and round-rectangle shape
            // instead.
            try {
				Class utils = Class.forName("com.sun.awt.AWTUtilities");
				Method transparencyMethod = utils.getMethod("setWindowOpacity", new Class[]{Window.class, float.class});
				transparencyMethod.invoke(null, new Object[]{this, new Float(settings.getOpacityOthers())});
				AWTUtilities.setWindowOpaque(this, false);
            } catch (Exception ex) {
            	UIManager.setOpacity(this, settings.getOpacityOthers());
            	UIManager.setRoundRectangle(this);
            }
            
            // A 14-pixel empty border keeps the content inside the rounded edges.
            mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));
            mainpanel.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
            mainpanel.setBackground(Color.darkGray);
            
            JPanel innerPanel = new JPanel();
            innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
            mainpanel.add(innerPanel);
            init(innerPanel);
           // pack replaces the starting bounds with the content's preferred size, before
           // ButtonAction centres the window.
           pack();
        }
        
        /**
         * Adds rows in the order train, tours, maintenance, planning, one per non-empty entry.
         * Blank rows follow so that there are at least eight rows. Below that come the option
         * buttons. Note that the local entries hides the outer field, hence parent.entries.
         */
        private void init(JPanel mainpanel) {
            String[] entries = null;
            String title;
            // The title date comes from actDate with a 1-based month, for example "… 5.3.2024". It
            // shows the same day as selDate, because setSelection copied it.
            title = local.getBundleStr("dateCalendarDayTitle") + " " +
            		String.valueOf(actDate.get(Calendar.DATE)) + "." +
            		String.valueOf(actDate.get(Calendar.MONTH) + 1) + "." +
            		String.valueOf(actDate.get(Calendar.YEAR)) + "    ";
            JLabel titleLabel = Utils.createLabel(title, Color.black, Font.BOLD, 14);
            titleLabel.setHorizontalAlignment(JLabel.LEFT);
            mainpanel.add(titleLabel);
            mainpanel.add(new JLabel(" "));
            // Counts the entry rows so that the blank rows can pad the list.
            int count = 0;
            
            // Eintragungen FIT
            entries = getTrainEntries(selDate);
	    	// Train info is split on ';' alone, so these rows never have profile or track buttons.
	    	for(int i = 0; i < entries.length; i++) {
	            if(entries[i].length() > 0) {
	            	mainpanel.add(createSubpanel(entries[i], parent.entries[Plan], urlTrainPlan, this));
	            	count++;
	            }
	        }
            
            // Eintragungen GPS
            entries = model.getTourEntries(selDate, SEP_TOK);
	    	// Tour entries come with their fields already joined by SEP_TOK, so their profile and
	    	// track buttons can be active.
	    	for(int i = 0; i < entries.length; i++) {
	            if(entries[i].length() > 0) {
	            	mainpanel.add(createSubpanel(entries[i], parent.entries[Tour], urlUnit, this));
	            	count++;
	            }
	        }
            
            // Eintragungen aus der Wartung
            entries = getMaintenanceEntries(selDate);
	    	for(int i = 0; i < entries.length; i++) {
	            if(entries[i].length() > 0) {
	            	mainpanel.add(createSubpanel(entries[i], parent.entries[Maintenance], urlMaintenance, this));
	            	count++;
	            }
	        }
	    	
	    	// Eintragungen aus der Planung
            entries = getPlanningEntries(selDate);
	    	for(int i = 0; i < entries.length; i++) {
	            if(entries[i].length() > 0) {
	            	mainpanel.add(createSubpanel(entries[i], parent.entries[Planning],urlPlanning, this));
	            	count++;
	            }
	        }
            
	    	// Freie Eintragungen für neue Tour
            if (count < 7) {
	            // Pads up to eight rows. For example, count 3 adds rows for i = 3..7, which is
	            // five blanks. From count 7 on, exactly one blank row is added below.
	            for(int i = count; i < 8; i++) {
	            	mainpanel.add(createSubpanel("", parent.entries[Tour], urlUnit, this));
	            }
            } else {
            	mainpanel.add(createSubpanel("", parent.entries[Tour], urlUnit, this));
            }
            
            // Separator
            mainpanel.add(new JLabel(" "));
            
            // Control Button
            JPanel control = new JPanel();
            // Horizontal strip: the option buttons with spacer labels between them.
            control.setLayout(new BoxLayout(control, BoxLayout.X_AXIS));
            control.add(new JLabel(" "));
            
            // Options come from a comma-separated resource string. Their positions decide the
            // icon: 0 exit, 1 unit, 2 maintenance, 3 train plan, and 4 or more planning.
            String[] options = local.getBundleStr("calendarOptions").split(",");
            JButton but = null;
            for (int i = 0; i < options.length; i++) {
                if(i == 0) {
                    but = new JButton(new ImageIcon(local.getImageURL("application-exit-large")));
                } else if(i == 1) {
                    but = new JButton(new ImageIcon(urlUnit));
                } else if(i == 2) {
                    but = new JButton(new ImageIcon(urlMaintenance));
                } else if(i == 3) {
                    but = new JButton(new ImageIcon(urlTrainPlan));
                } else {
                    but = new JButton(new ImageIcon(urlPlanning));
                }
                // The option text is both the name and the tooltip; the listener finds the action
                // by comparing this name with the option list.
                but.setName(options[i]);
                but.setToolTipText(options[i]);
                but.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                       JButton myButton = (JButton)e.getSource();
                       // The options are read again and matched by text. Option 0 matches no
                       // branch, so that button only closes the window.
                       String[] options = local.getBundleStr("calendarOptions").split(",");
                       String res;
                       
                       // The window is closed before any dialog opens, for every option.
                       dispose();
                       if (options.length > 2 && myButton.getName().equals(options[1])) {
                    	   // A new tour entry for the selected day. The grid refreshes only if the
                    	   // calendar tab is active.
                    	   res = bXp.newEntry(actDate);
                           if (res != null && bXp.isTabActive("tab7Label")) parent.repaint();
                       } else if (options.length > 2 && myButton.getName().equals(options[2])) {
                    	   // Maintenance is saved and the grid refreshed only when the dialog
                    	   // returns a non-null result.
                    	   MaintenanceDialog dialog = new MaintenanceDialog(local, bXp, bXp.maintenance, settings, model);
                    	   res = dialog.newEntry(actDate);
                           if (res != null) {
                        	   saveMaintenance();
                        	   if (bXp.isTabActive("tab7Label")) parent.repaint();
                           }
                       } else if (options.length > 3 && myButton.getName().equals(options[3]) && bXp.train != null) {
                    	   // Skipped when bXp.train is null; in that case the click only closes
                    	   // the window.
                    	   bXp.train.createTrainEntry(actDate);
                    	   if (bXp.isTabActive("tab7Label")) parent.repaint();
                       } else if (options.length > 4 && myButton.getName().equals(options[4])) {
                    	   // Same pattern as maintenance, saved through the planning object.
                    	   PlanningDialog dialog = new PlanningDialog(local, bXp.planning, bXp, touchOptimized);
                    	   res = dialog.newEntry(actDate);
                           if (res != null) {
                        	   bXp.planning.savePlanning();
                        	   if (bXp.isTabActive("tab7Label")) parent.repaint();
                           }
                       }
                    }
                });
                control.add(but);
                // Wider spacing after the exit button and a single space after the unit button.
                if(i == 0) control.add(new JLabel("       "));
                else if(i == 1) control.add(new JLabel(" "));
            }
            // An empty label after the strip adds bottom spacing.
            mainpanel.add(control);
            mainpanel.add(new JLabel(" "));
        }
    }
}
