package de.dalvatec.setting;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Import, export and correct the settings data
 * of the dalvaTec program.
 *
 */
public final class Settings {

    private final int ActualId = 400;
    private final String MAIN_ACTIVITY = "Bike";
    private final String MAIN_CATEGORY = "Training";
    /**
     * Url of the gis-server.
	 * Default: http://api.geonames.org/
     */
    public static String GIS_SERVER = "http://api.geonames.org/";
    private final String COLOR_KEY = "color";
    /** Name des Homeverzeichnis */
    private static final String DEFAULT_USER_DIR = "DalvaTec";
    private final long seed = 1557506422349153422L;
    private static final int screenWidth  = Toolkit.getDefaultToolkit().getScreenSize().width;
    private static final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
	private static Version bxpVersion = DalvaTec.VERSION;
	private static boolean isBxpStable = DalvaTec.VERSION.isStable();
	private static final String copyright = "(c) 2004-2019";

    // Hardware - Einstellungen
    private String device     = "HAC4";
    private String serialPort = "COM1";
    /**
     * This is looked up by the initial device name; if the list has no "HAC4" entry, ccDevice is
     * null.
     */
    private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
    private boolean createDataYearDir = true;

    // Homedirectories for themepacks, settings and data
    private static String dataDir;
    private String userHome;
    private String settingsDir;
    private String themepacksDir;

    // Wert für Threshold für Höhenaufzeichnung, ob Schritt angenommen wird oder nicht.
    private static int altThreshold = 3;
    private static int distThreshold = 0;

    // Um den internen Browser oder den vom Benutzer eingestellten Browser anzureden.
    private static String userBrowser = "Default";
    private static boolean checkForUpdate  = false;
    private static boolean activateBackup  = false;
    private static int backupInterval  = 5;
    private static int startsSinceLastBackup = 0;

    // Beinhaltet alle Activities
    private Vector<Activity> activities = new Vector<Activity>();

    // Beinhaltet alle Categories
    private Vector<Category> categories = new Vector<Category>();

    // Beinhaltet alle Diagram Einstellungen fuer die Jahre
    private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();

    // Beinhaltet alle verfuegbaren Kategorien fuer die Jahre
    private Vector<CategoryGroup> categorySettings = new Vector<CategoryGroup>();

    private Vector<Color> colors = new Vector<Color>();

    // Aktive Activity und Kategorie
    private String actActivity = "Bike";
    private String actCategory = "Training";

    private int traceLevel = 0;

    /** Anzeige für das Geschwindigkeitsfeld */
    private int avsType = 0; //Speed: 0=km/h - 1=min/km

    // Default area for upload-files
    private String defaultTrainArea = "GA2";

    // Standardverzeichnisse der Profil- und Sportusereinträge
    private static String profileDir;
    private static String profileExt = "tur";
    private static String impDir;
    private static String impGpsDir;
    private static String picDir;
    private static String expGpsDir = "tcx";
    private static String impExt = "tur";
    private boolean showGPSWaypoints = true;
    private boolean showGPSProfile = true;

    //GPSViewer Settings
    private static String gpsviewerUrl = "http://www.sample-site.example";
    private static String gpsviewerIconImage = "foto.gif";
    private static int gpsviewerIconWidth  = 21;
    private static int gpsviewerIconHeight = 17;
    private static String gpsviewerTileProvider    = "http://tile.openstreetmap.org";
    private static String gpsviewerTileProviderKey = "";
    private static double gpsviewerHomeLat = 50.2327;
    private static double gpsviewerHomeLon = 8.45685;
	private static Color gpsviewerLineColor = Color.magenta;
    private static Color gpsviewerOverlayColor = Color.blue;
    private static int gpsviewerLineWidth = 4;
	private static Color gpsviewerTrackPtColor = Color.black;
	private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
    private static String gpsOverlays = ""; // List of overlays

    //Backup und gpxdevice
    private static int gpsdevice = 0;
    private static String gpsbackupdir = "Edge705";	// Backup dir name
    private static String gpspcdrive = "h:";		// Drive letter
    private static String gpstargetformat = "tcx";

    // GeoNames Settings
    private static String gpsEleType = "srtm3";
    private static String gpsgeouser = "demo";
    private static String gpsgisserver = Settings.GIS_SERVER;

    // GPSPrefs (Setup menu)
    private static boolean showGPSTrackDirections = false;
    private static boolean showPixMaxSize = false;
    private static int showPixTime = 2;

    // Babel Parameters
    private static String babelPath		= "gpsbabel";		// Path to gpsbabel application
    private static String babelPort	   	= "/dev/ttyUSB0";	// Port to connect
    private static String babelDevice   = "garmin";			// Device support by gpsbabel
    private static String babelName		= "track";			// Recording name

    // Settings for access to external WEB-portal
    private static String webDomain 	= "http://localhost/bxpportal/";
    private static String webUsername 	= "";
    private static String webPassword	= "";
    private static String webUploadScript	 = "bxpupload.php";
    private static String webDownloadScript	 = "showtracklist.php?type=Tracks&username=";
	private static String webToursname	= "export.dat";
	private static int webSyncmode = 0;

    // Additional Parameters for Tiitoo
    private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
    private static String keyboardOn  = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";

    // Field lengths
    private static int fieldLenNumber    = 0;
    private static int fieldLenName      = 0;
    private static int fieldLenAttachment= 0;
    private static int fieldLenDate      = 0;
    private static int fieldLenTM        = 0;
    private static int fieldLenDST       = 0;
    private static int fieldLenHM        = 0;
    private static int fieldLenMaxHM     = 0;
    private static int fieldLenHF        = 0;
    private static int fieldLenPower     = 0;
    private static int fieldLenCadence   = 0;
    private static int fieldLenArea      = 0;
    private static int fieldLenEquip     = 0;
    private static int fieldLenMaxSPD    = 0;
    private static int fieldLenAVS       = 0;
    private static int fieldLenSUM       = 0;
    private static int fieldLenComment   = 0;

    private boolean unitHM         = true;
    private boolean unitCC         = true;
    private boolean unitMaxHM      = true;
    private boolean unitStartHM    = true;
    private boolean unitMaxSPD     = true;
    private boolean unitHF         = true;
    private boolean unitMaxHF      = true;
    private boolean unitTemp       = true;
    private boolean unitWeight     = true;
    private boolean unitAVPow      = true;
    private boolean unitMinHF      = true;
    private boolean unitRecoveryPulse = true;
    private boolean unitComment    = true;

    // documentation attachments: PDF, Images: snapshot of profile or gpsviewer
    private boolean fieldAttachProfile = true;
    private boolean fieldAttachTrack   = true;
    private boolean fieldAttachDocu    = true;

    private boolean fieldProfile = true;
    private boolean fieldTrack   = true;
    private boolean fieldDocu    = true;

    // list of available tabs. use and display
    private int tabWelId         = 400;
    private boolean tabWel       = true;
    private boolean tabOvw       = true;
    private boolean tabTou       = true;
    private boolean tabDia       = true;
    private boolean tabSta       = true;
    private boolean tabTra       = true;
    private boolean tabDam       = true;
    private boolean tabCal       = true;
    private boolean tabMai       = true;
    private boolean tabPla       = true;

    // fieldFixedLen use fixed length or not
    private static boolean fieldFixedLen = false;

    // OSD Diagram settings
    private Color diagramBgColor = new Color(110,110,110);
    private int diagramLineWidth = 1;
    private boolean diagramColorGradient = true;
    private int diagramType = 1;
    private int diagramUnit = 1;
    private int diagramValue = 1;
    private String diagramYearsFrom = "1900";
    private String diagramYearsTo = "1900";
    private int diagramNo = 1;
    private boolean diagramShowArea  = false;
    private boolean diagramShowCat   = false;
    private boolean diagramShowEquip = false;

    // Display Categegory and Equipment on Calendar
    private boolean calendarShowDst     = true;
    private boolean calendarShowThumb   = true;
    private boolean calendarShowTitle   = true;
    private boolean calendarShowMaintenance = true;
    private boolean calendarShowPlan    = true;

    // Opacity für Osd
    private float opacityReport = 0.9f;
    private float opacitySystem = 0.9f;
    private float opacityOthers = 0.9f;
    private boolean opacityMenu = false;

    // Layout (Location, Size) fuer osd.
    private static Point cdmLocation   = new Point(screenWidth/2 -799/2 ,screenHeight/2 -599/2);
    private static Dimension cdmSize   = new Dimension(799,599);
    private static String cdmImpDir;
    private static String cdmExpDir;
    private static String cdmRawDir;
    private static String cdmImpExt = "cdm";
    private static String cdmExpExt = "cdm";
    private static String gpsImpExt = "tcx";
    private static Point cteLocation   = new Point(screenWidth/2 -799/2 ,screenHeight/2 -599/2);
    private static Dimension cteSize   = new Dimension(799,599);
    private static Point bxpLocation   = new Point(screenWidth/2 -999/2 ,screenHeight/2 -699/2);
    private static Dimension bxpSize   = new Dimension(999,699);
    private static Point gpsLocation   = new Point(screenWidth/2 -500/2, screenHeight/2 -600/2);
    private static Dimension gpsSize   = new Dimension(500,600);
    private static Point profileLocation   = new Point(screenWidth/2 -700/2, screenHeight/2 -500/2);
    private static Dimension profileSize   = new Dimension(700,500);
    private static Point picLocation   = new Point(screenWidth/2 -800/2, screenHeight/2 -600/2);
    private static Dimension picSize   = new Dimension(800,600);
    /**
     * Unlike the other windows, this position uses fixed offsets that do not match the 749x549
     * size, so the dialog is not exactly centred.
     */
    private static Point settingsDlgLocation = new Point(screenWidth/2 - 299, screenHeight/2 - 149);
    private static Dimension settingsDlgSize = new Dimension(749,549);
    private static int settingsDlgDividerLocation = 200;
    private static Vector<String> settingsDlgExpandedState = new Vector<String>();

    // Anzahl der von BxP verarbeiteten Farben
    private final int colorNum = 16;
    private boolean createDefaultIni = false;

    // Sprache
    private static String userLanguage = "de";

    private static boolean isSkinLFEnabled = false;
    private static String skinLFThemepack;
    private static int defaultFontSize = 12; // Default Value
    private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    private static String iconset = "tangoicons.ini";
	private static String backgroundlogo;

    //Proxy Settings
    private static boolean httpProxyUseProxy = false;
    private static String httpProxyHost  = "";
    private static String httpProxyPort  = "81";
    private static boolean httpProxyAuthentifyAtProxy =  false;
    private static String httpProxyUser  = "";
    private static String httpProxyPassword = "";

    // Last selected combo values
    private static String lastActComboValue = "";
    private static String lastActComboValue2 = "notset";

    //boolean-Array of possible series-partial visibility with the initial list of visible series:
    private boolean seriesVisible[] = { true, true, false, true, false,
    		true, false };
    private boolean markerVisible = false;

    private String settingsfile;
    private Hashtable<String, String> settingsData   = new Hashtable<String, String>();
    private Hashtable<String, String> activityData   = new Hashtable<String, String>();
    private Hashtable<String, String> diagramSettingsData   = new Hashtable<String, String>();
    private Hashtable<String, String> categorySettingsData   = new Hashtable<String, String>();
    private Hashtable<String, String> categoryData   = new Hashtable<String, String>();
    private Hashtable<String, String> colorsData     = new Hashtable<String, String>();
    /**
     * This is the maximum number of entries kept in lastFiles.
     */
    private final int LastFilesHistorySize = 10;
    private List<String> lastFiles = new ArrayList<String>();
    private IniFileHandler iniFile;


    private Vector<String> equipment = new Vector<String>();
    private Vector<EquipData> equipments = new Vector<EquipData>();

    private int bikerWeight = 80;
    private int bikerHeight = 184;
    private String firstname =  "Max";
    private String lastname  =  "Mustermann";
    private String birthday  =  "01.01.1970";
    private String homelocation = "Home";
    private String club      =  "My Club";
    private int bikerHfMin = 60;
    private int bikerHfMax = 180;
    private int bikerLapTime = 360;
    private int hfMin  = 120;
    private int hfMax  = 160;
    private boolean showHF = false;

    // Name der Ini-Datei
    private final String bxpIniFile = "dalvatec.ini";

    private Hashtable<String, String> biker  = new Hashtable<String, String>();

    /** Limit settings for pulse zones */
    private Vector<String> limitsPulseTrain = new Vector<String>();
    /** Limit settings for pulse zones */
    private Vector<String> limitsPulseStat = new Vector<String>();
    /** Array of limits for speed */
	private Vector<String> limitsSpeed = new Vector<String>();
    /** Array of limits for the gradiant */
    private Vector<String> limitsGrad  = new Vector<String>();
    /** Array of limits for power */
    private Vector<String> limitsPower = new Vector<String>();

    // Farben fuer Turdaten
    private Color chartColorBackLow = UIColors.ColorSkyLow;
    private Color chartColorBackHigh = UIColors.ColorSkyHigh;
    private Color chartColorAltLow = UIColors.ColorEarthAlpha192;
    private Color chartColorAltHigh = UIColors.ColorPeakAlpha192;
    private Color chartColorAltLine = UIColors.ColorEarth;
    private Color chartColorGridLow = Color.white;
    private Color chartColorGridHigh = Color.darkGray;
    private Color chartColorGridLine = Color.darkGray;
    private Color chartColorPulseMin = Color.blue;
    private Color chartColorPulseMax = Color.black;
    private Color chartColorPulse = Color.red;
    private Color chartColorCC = Color.cyan;
    private Color chartColorSPD = Color.blue;
    private Color chartColorPOW = Color.magenta;
    private Color chartColorTMP = UIColors.ColorDarkGreen;
    private Color chartColorSTG = Color.orange;
    private Color chartColorDST = Color.red;
    private Color chartColorHM = Color.blue;
    private Color chartColorTM = Color.orange;
    private Color chartColorWEI = Color.orange;
    private Color chartColorAVS = Color.red;
    private Color chartColorMarker = Color.black;
    private Color chartColorAlt2Low = UIColors.ColorEarthAlpha192;
    private Color chartColorAlt2High = UIColors.ColorPeakAlpha192;
    private Color chartColorAlt2Line = UIColors.ColorEarth;

    /**
     * This separator is public, so code outside this class can build or split equipment strings
     * with it.
     */
    public final char EQUIPSEP = '/';
    public final String  EQUIPDST = ";";
    private final String COLOR_SEP = ",";
    private final int prefixEquipLenght = 10;


    private static Localizer local;
    private static Logger logger = Logger.getLogger(Settings.class.getName());

    /**
     * Creates the settings for the given user directory.
     * An empty or missing path falls back to the default DalvaTec home.
     */
    public Settings(String userpath) {
        // Both null and "" fall back to the home directory, so every directory field below always
        // gets a non-empty base.
        if (userpath == null || userpath.length() == 0) {
            userpath = getUserHomeBxp();
        }
        settingsfile = "dalvatec.ini";
        userHome = userpath;
        // dataDir and the other directory fields are static, so creating another Settings instance
        // redirects them for every instance.
        dataDir = userpath;
        settingsDir = userpath;
        profileDir = userpath;
        impDir = userpath;
        impGpsDir = userpath;
        expGpsDir = userpath;
        cdmImpDir = userpath;
        cdmExpDir = userpath;
        cdmRawDir = userpath;
        picDir = userpath;
        backgroundlogo = "";
        skinLFThemepack = "";
        // This must run before the themepacks path is built and before readSettings, because it
        // creates the ini file and the localizer that the loaders rely on.
        readSettingsIniFile();
        themepacksDir = settingsDir + File.separator + "themepacks";
        File f = new File(themepacksDir);
        if (!f.exists()) {
            // The result of mkdirs is ignored; if it fails, the missing directory only shows up
            // later, when it is used.
            f.mkdirs();
        }
        readSettings();
    }

    // Creates the localizer from the userLanguage key, else from the default locale
    private void initLocalVar(String iniFilename) {
        try {
            IniFileHandler iniFile = new IniFileHandler(iniFilename);
            Hashtable<String, String> settingsData = iniFile.loadSection("Settings");
            if (settingsData.containsKey("userLanguage")) {
                // The localizer is built from the raw language code, for example "de" gives
                // Locale("de"); the value is not checked.
                local = new Localizer(new Locale(settingsData.get("userLanguage").toString()));
                return;
            }
            String msg = "Key userLanguage from: " + iniFilename + " not available. Use default local.";
            System.err.println(msg);
            logger.severe(msg);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n"
                    + "IO Error reading key userLanguage from: " + iniFilename + ". Use default local.";
            System.err.println(msg);
            logger.severe(msg);
        }
        local = new Localizer(Locale.getDefault());
    }

    // Creates a default settings file if none exists yet
    private void readSettingsIniFile() {
        // The settings file always lives in dataDir. This overwrites the plain file name set in
        // the constructor.
        settingsfile = dataDir + File.separator + "dalvatec.ini";
        File iniFile = new File(settingsfile);
        // A first start creates the default file. It needs a localizer before the ini exists, so
        // the platform default is used until initLocalVar replaces it.
        if (!iniFile.exists()) {
            local = new Localizer(Locale.getDefault());
            createDefaultSettingsFile();
        }
        initLocalVar(settingsfile);
    }

    public static String getUserHomeBxp() {
        // For example, a user.home of /home/u gives /home/u/DalvaTec on Unix.
        String dir = System.getProperty("user.home") + File.separator + DEFAULT_USER_DIR;
        return dir;
    }

    public void readSettings() {
        try {
            // The order matters: loadActivity sets avsType and actActivity, and later loaders may
            // read the state set by earlier ones.
            iniFile = new IniFileHandler(settingsfile);
            loadSettings();
            loadColors();
            loadActivity();
            loadCategory();
            loadHistory();
            loadTrace();
            loadGPSViewer();
            loadGPSBabel();
            loadWebAccess();
            loadLimits();
            loadBiker();
            loadEquipments();
            loadDiagramSettings();
            loadCategorySettings();
            loadFieldLengths();
        } catch (FileNotFoundException f) {
            System.err.println(settingsfile + " not available yet...");
            logger.info(settingsfile + " not available yet...");
        } catch (Exception exc) {
            exc.printStackTrace();
            String msg = exc.getClass().getName() + ": " + exc.getMessage() + " \n"
                    + "Error while reading: " + settingsfile;
            logger.info(msg);
        }
    }

    /**
     * Loads the activities. Entries in the old format (starting with 0 or 1)
     * are migrated to "default;avsType;targetKM;targetHM;50".
     */
    private void loadActivity() {
        boolean isAvail = false;
        boolean isMigrated = false;
        activities.removeAllElements();
        activityData.clear();
        try {
            activityData = iniFile.loadSection("Activity");
        } catch (Exception e) {
            System.err.println("Error while reading Activity from: " + settingsfile + " Create default.");
            logger.info("Error while reading Activity from: " + settingsfile + " Create default.");
            activityData = new Hashtable<String, String>();
        }
        Iterator<String> it = activityData.keySet().iterator();
        while (it.hasNext()) {
            String actName = it.next();
            String actValue = activityData.get(actName);
            // An entry whose value begins with "0" or "1" is in the old format and is rewritten
            // here; any other value is handed to Activity unchanged. The non-short-circuit "|"
            // evaluates both tests, which is harmless since neither has side effects.
            if (actValue.startsWith("0") | actValue.startsWith("1")) {
                // In the old format the first character marks the default activity: "1" becomes
                // "true", "0" becomes "false".
                String def = actValue.startsWith("1") ? "true" : "false";
                // The third character (index 2) selects the speed display: "0" gives km/h,
                // anything else gives min/km. For example "1;0" migrates to a default activity
                // shown in km/h.
                String avs = actValue.startsWith("0", 2) ? "km/h" : "min/km";
                String targetKM = "5000";
                String targetHM = "50000";
                try {
                    // The old per-activity targets came from the Biker section of options.ini,
                    // resolved against the working directory rather than the user directory.
                    IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
                    Hashtable<String, String> biker = optionsIniFile.loadSection("Biker");
                    if (biker.containsKey("dist")) {
                        targetKM = biker.get("dist").toString();
                    }
                    if (biker.containsKey("alt")) {
                        targetHM = biker.get("alt").toString();
                    }
                } catch (Exception e) {
                    // keep the default targets
                }
                // Only km/h activities take the targets from options.ini; min/km activities always
                // get the fixed "1000;10000;50". A km/h entry with no options.ini migrates to
                // "default;km/h;5000;50000;50".
                String targets = actValue.startsWith("0", 2)
                        ? targetKM + ";" + targetHM + ";50"
                        : "1000;10000;50";
                actValue = def + ";" + avs + ";" + targets;
                // Writing back into the map while iterating over its key set is allowed here
                // because the key already exists, so the map structure does not change.
                activityData.put(actName, actValue);
                isMigrated = true;
            }
            Activity actEntry = new Activity(actName, actValue);
            // If several activities are marked as default, the last one visited by the Hashtable
            // iterator wins, and that order is not defined.
            if (actEntry.isDefaultActivity()) {
                actActivity = actName;
                // avsType follows the default activity: 0 means km/h and 1 means min/km.
                avsType = actEntry.isAvsTypeKmh() ? 0 : 1;
            }
            activities.addElement(actEntry);
            isAvail = true;
        }
        // An empty or unreadable Activity section is replaced by a single default entry named
        // after actActivity and written straight back to the file.
        if (!isAvail) {
            activityData.put(actActivity, "true;km/h;5000;50000;50");
            activities.addElement(new Activity(actActivity, "true;km/h;5000;50000;50"));
            saveActivities();
        }
        // The migrated values are persisted so the conversion runs only once. The targets are also
        // removed from options.ini, so a later migration falls back to the 5000/50000 defaults.
        if (isMigrated) {
            // remove the migrated targets from options.ini
            try {
                IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
                Hashtable<String, String> biker = optionsIniFile.loadSection("Biker");
                if (biker.containsKey("dist")) {
                    biker.remove("dist");
                }
                if (biker.containsKey("alt")) {
                    biker.remove("alt");
                }
                optionsIniFile.saveSection("Biker", biker);
            } catch (Exception exc) {
                System.err.println("Error while writing migrated Biker to options.ini.");
                logger.severe("Error while writing migrated Biker to options.ini.");
            }
            // Migrated values are saved only after options.ini has been handled, and they are
            // saved even if that update failed.
            saveActivities();
        }
    }

    public void saveActivities() {
        // The map is rebuilt from the activities vector, so entries removed from the vector also
        // disappear from the ini section.
        activityData.clear();
        for (int i = 0; i < activities.size(); i++) {
            Activity act = activities.elementAt(i);
            activityData.put(act.getName(), act.toIniString());
        }
        try {
            // A write failure is only logged, so the caller never learns that the activities were
            // not saved.
            iniFile.saveSection("Activity", activityData);
        } catch (Exception e) {
            System.err.println("Error while writing Activities to: " + settingsfile);
            logger.severe("Error while writing Activities to: " + settingsfile);
        }
    }

}
