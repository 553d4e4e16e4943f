/*
 * Loads, fills in, migrates and writes back the program's settings, which live in one INI file in
 * a per-user directory. The constructor picks that directory, writes a default file on first run,
 * sets up the Localizer and makes sure a themepacks folder exists. It then calls readSettings,
 * which opens one IniFileHandler and runs the load methods in a fixed order. Each load method
 * reads one section, puts the current field value in for any missing key and usually writes the
 * section back when something was added. Setters change fields; some save at once through
 * saveSettings or saveHistory, while others wait until a caller invokes the matching save method.
 * Many fields are static, so every Settings instance shares them and the most recent load or set
 * wins.
 */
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
import de.dalvatec.util.IOFileHandler;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.Utils;
import de.dalvatec.util.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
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
    /**
     * Read once when the class is initialised, from the default AWT toolkit, and used only to
     * centre the default window positions below. In a headless JVM getScreenSize throws
     * HeadlessException, so the class cannot initialise there.
     */
    private static final int screenWidth  = Toolkit.getDefaultToolkit().getScreenSize().width;
    private static final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
	/**
	 * A snapshot of DalvaTec.VERSION taken at class initialisation. saveSettings writes it and
	 * isBxpStable under the Settings section on every save, but loadSettings never reads either
	 * key back.
	 */
	private static Version bxpVersion = DalvaTec.VERSION;
	private static boolean isBxpStable = DalvaTec.VERSION.isStable();
	private static final String copyright = "(c) 2004-2019";

    // Hardware - Einstellungen
    private String device     = "HAC4";
    /**
     * Default port, used only when the Settings section has no ccDevSerialPort key.
     * createDefaultSettingsFile writes its own operating-system-specific value instead.
     */
    private String serialPort = "COM1";
    /**
     * Resolved from CCDeviceManager's device list by the device name. loadSettings and
     * setCcDevName look it up again whenever the name changes, while setCcDevice replaces it
     * without touching device, so the two can diverge.
     */
    private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
    /**
     * Persisted as the createDataYearDir key. Any stored value other than the exact text false
     * reads as true.
     */
    private boolean createDataYearDir = true;

    // Homedirectories for themepacks, settings and data
    private static String dataDir;
    /**
     * Set from the constructor argument and changed only by setUserDirectory; no load or save
     * method reads or writes it.
     */
    private String userHome;
    /**
     * Starts as the user path and is the parent of themepacksDir. setSettingsDir changes it
     * afterwards without recomputing themepacksDir.
     */
    private String settingsDir;
    /**
     * Derived once in the constructor as settingsDir plus a themepacks subfolder, and created on
     * disk there if missing.
     */
    private String themepacksDir;

    // Wert für Threshold für Höhenaufzeichnung, ob Schritt angenommen wird oder nicht.
    private static int altThreshold = 3;
    /**
     * Static and shared; loadSettings reads it from the distThreshold key and saveSettings writes
     * it back. The static accessors getDistThreshold and setDistThreshold work without an
     * instance.
     */
    private static int distThreshold = 0;

    // Um den internen Browser oder den vom Benutzer eingestellten Browser anzureden.
    private static String userBrowser = "Default";
    /**
     * Stored in the Settings section as true/false text and reloaded with the same rule as every
     * flag there: only the exact text false gives false.
     */
    private static boolean checkForUpdate  = false;
    private static boolean activateBackup  = false;
    /**
     * The backup interval persisted under the backupInterval key. It is parsed with
     * Integer.parseInt, so a non-numeric value makes loadSettings throw and stops readSettings
     * before the later sections.
     */
    private static int backupInterval  = 5;
    /**
     * Unlike the other backup values, this counter lives in the History section.
     * setStartsSinceLastBackup writes the whole History section at once.
     */
    private static int startsSinceLastBackup = 0;

    // Beinhaltet alle Activities
    private Vector<Activity> activities = new Vector<Activity>();

    // Beinhaltet alle Categories
    private Vector<Category> categories = new Vector<Category>();

    // Beinhaltet alle Diagram Einstellungen fuer die Jahre
    private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();

    // Beinhaltet alle verfuegbaren Kategorien fuer die Jahre
    private Vector<CategoryGroup> categorySettings = new Vector<CategoryGroup>();

    /**
     * The palette filled by loadColors from the keys color1 to color16, in index order. saveColors
     * writes back as many colorN keys as this vector holds.
     */
    private Vector<Color> colors = new Vector<Color>();

    // Aktive Activity und Kategorie
    private String actActivity = "Bike";
    /**
     * The default category, taken from the first Category entry flagged as default in Hashtable
     * iteration order. It changes only through loadCategory, setCategories or setActCategory.
     */
    private String actCategory = "Training";

    /**
     * Loaded from the Trace section's traceLevel key; setTraceLevel changes only memory and has no
     * matching save method.
     */
    private int traceLevel = 0;

    /** Anzeige für das Geschwindigkeitsfeld */
    private int avsType = 0; //Speed: 0=km/h - 1=min/km

    // Default area for upload-files
    private String defaultTrainArea = "GA2";

    // Standardverzeichnisse der Profil- und Sportusereinträge
    private static String profileDir;
    /**
     * The extension that setProfileDir derives from the last chosen profile file, kept in the
     * History section together with profileDir.
     */
    private static String profileExt = "tur";
    private static String impDir;
    private static String impGpsDir;
    private static String picDir;
    private static String expGpsDir = "tcx";
    private static String impExt = "tur";
    /**
     * Both GPS display flags are read from Settings only when their keys exist. Missing keys are
     * not added by loadSettings; they first appear after a saveSettings call.
     */
    private boolean showGPSWaypoints = true;
    private boolean showGPSProfile = true;

    //GPSViewer Settings
    private static String gpsviewerUrl = "http://www.sample-site.example";
    /**
     * GPS viewer values below are loaded and saved as the GPSViewer section. loadGPSViewer seeds
     * any missing key from these defaults and writes the section when it added one.
     */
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
	/**
	 * A tile location used only when gpsviewerOwnCacheOn is true and this string is non-empty;
	 * getTileProvider then returns it instead of gpsviewerTileProvider.
	 */
	private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
    /**
     * Kept as one string in the Settings key gpsOverlays. It is read only when the key exists, and
     * setGpsOverlays saves the whole section right away.
     */
    private static String gpsOverlays = ""; // List of overlays

    //Backup und gpxdevice
    private static int gpsdevice = 0;
    /**
     * gpsdevice, gpsbackupdir, gpspcdrive and gpstargetformat are stored in the GPSViewer section
     * under the keys device, backupdir, pcdrive and targetformat, not in a section of their own.
     */
    private static String gpsbackupdir = "Edge705";	// Backup dir name
    private static String gpspcdrive = "h:";		// Drive letter
    private static String gpstargetformat = "tcx";

    // GeoNames Settings
    private static String gpsEleType = "srtm3";
    private static String gpsgeouser = "demo";
    /**
     * Copies the current GIS_SERVER reference when the class initialises. Later assignments to
     * GIS_SERVER do not reach this field; only loadGPSViewer or setGpsgisserver change it.
     */
    private static String gpsgisserver = Settings.GIS_SERVER;

    // GPSPrefs (Setup menu)
    private static boolean showGPSTrackDirections = false;
    private static boolean showPixMaxSize = false;
    /**
     * Parsed with Integer.valueOf from the showPixTime key, but only if that key is present in
     * Settings.
     */
    private static int showPixTime = 2;

    // Babel Parameters
    private static String babelPath		= "gpsbabel";		// Path to gpsbabel application
    /**
     * The four external converter values below form the GPSBabel section, loaded by loadGPSBabel
     * and written by saveGPSBabel.
     */
    private static String babelPort	   	= "/dev/ttyUSB0";	// Port to connect
    private static String babelDevice   = "garmin";			// Device support by gpsbabel
    private static String babelName		= "track";			// Recording name

    // Settings for access to external WEB-portal
    private static String webDomain 	= "http://localhost/bxpportal/";
    /**
     * The web portal values are kept in the WebAccess section, loaded by loadWebAccess and written
     * by saveWebAccesss.
     */
    private static String webUsername 	= "";
    private static String webPassword	= "";
    private static String webUploadScript	 = "bxpupload.php";
    private static String webDownloadScript	 = "showtracklist.php";
	private static String webToursname	= "export.dat";
	private static int webSyncmode = 0;

    // Additional Parameters for Tiitoo
    private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
    /**
     * The keyboardOn and keyboardOff command strings are stored in Settings under the same key
     * names. loadSettings puts these defaults in when the keys are missing.
     */
    private static String keyboardOn  = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";

    // Field lengths
    private static int fieldLenNumber    = 0;
    /**
     * All seventeen lengths default to 0 and are read from, or filled into, the FieldLengths
     * section by loadFieldLengths. A non-numeric stored value throws from Integer.parseInt.
     */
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

    /**
     * These unit flags are stored under keys named showUnitXxx rather than the field names, for
     * example unitHM under showUnitHM. The setters only change memory; saveSettings persists them.
     */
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
    /**
     * The attachment and field display flags are stored as showAttachProfile, showAttachTrack,
     * showAttachDocu, showProfile, showTrack and showDocu in the Settings section.
     */
    private boolean fieldAttachTrack   = true;
    private boolean fieldAttachDocu    = true;

    private boolean fieldProfile = true;
    private boolean fieldTrack   = true;
    private boolean fieldDocu    = true;

    // list of available tabs. use and display
    private int tabWelId         = 400;
    /**
     * tabWel works together with tabWelId, which defaults to 400. showTabWel forces the welcome
     * tab on and raises the id to 400 whenever a loaded id is lower. The other tab flags are plain
     * booleans persisted under their field names.
     */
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
    /**
     * Diagram values are read from Settings only when each key exists and are never added as
     * defaults there. The file first contains them after saveSettings, which the diagram setters
     * call.
     */
    private int diagramLineWidth = 1;
    private boolean diagramColorGradient = true;
    private int diagramType = 1;
    private int diagramUnit = 1;
    private int diagramValue = 1;
    /**
     * Years are kept as text, not numbers, and no method in this class parses them.
     */
    private String diagramYearsFrom = "1900";
    private String diagramYearsTo = "1900";
    private int diagramNo = 1;
    private boolean diagramShowArea  = false;
    private boolean diagramShowCat   = false;
    private boolean diagramShowEquip = false;

    // Display Categegory and Equipment on Calendar
    private boolean calendarShowDst     = true;
    /**
     * The calendar flags are loaded only if present in Settings. Their setters change memory only,
     * so a later saveSettings call is needed to keep a change.
     */
    private boolean calendarShowThumb   = true;
    private boolean calendarShowTitle   = true;
    private boolean calendarShowMaintenance = true;
    private boolean calendarShowPlan    = true;

    // Opacity für Osd
    private float opacityReport = 0.9f;
    /**
     * Opacities are parsed with Float.valueOf when their keys exist. A value that is not a float
     * throws NumberFormatException out of loadSettings.
     */
    private float opacitySystem = 0.9f;
    private float opacityOthers = 0.9f;
    private boolean opacityMenu = false;

    // Layout (Location, Size) fuer osd.
    private static Point cdmLocation   = new Point(screenWidth/2 -799/2 ,screenHeight/2 -599/2);
    /**
     * The static window Points and Dimensions are shared by all instances. loadHistory changes
     * them in place with setLocation and setSize, while the setters replace the object and
     * immediately rewrite History.
     */
    private static Dimension cdmSize   = new Dimension(799,599);
    private static String cdmImpDir;
    private static String cdmExpDir;
    private static String cdmRawDir;
    private static String cdmImpExt = "cdm";
    private static String cdmExpExt = "cdm";
    private static String gpsImpExt = "tcx";
    private static Point cteLocation   = new Point(screenWidth/2 -799/2 ,screenHeight/2 -599/2);
    private static Dimension cteSize   = new Dimension(799,599);
    /**
     * The default centres a 999 by 699 frame with integer division. On a 1920 by 1080 screen this
     * gives x = 960 - 499 = 461 and y = 540 - 349 = 191.
     */
    private static Point bxpLocation   = new Point(screenWidth/2 -999/2 ,screenHeight/2 -699/2);
    private static Dimension bxpSize   = new Dimension(999,699);
    private static Point gpsLocation   = new Point(screenWidth/2 -500/2, screenHeight/2 -600/2);
    private static Dimension gpsSize   = new Dimension(500,600);
    private static Point profileLocation   = new Point(screenWidth/2 -700/2, screenHeight/2 -500/2);
    private static Dimension profileSize   = new Dimension(700,500);
    private static Point picLocation   = new Point(screenWidth/2 -800/2, screenHeight/2 -600/2);
    private static Dimension picSize   = new Dimension(800,600);
    /**
     * Unlike the other defaults, the dialog offset is fixed at 299 and 149, so it is not derived
     * from its 749 by 549 size.
     */
    private static Point settingsDlgLocation = new Point(screenWidth/2 - 299, screenHeight/2 - 149);
    private static Dimension settingsDlgSize = new Dimension(749,549);
    /**
     * Stored in History and applied as the settings dialog's divider position;
     * setSettingsDlgDividerLocation rewrites History immediately.
     */
    private static int settingsDlgDividerLocation = 200;
    /**
     * Starts empty. loadHistory fills it by splitting the stored text on semicolons, and
     * saveHistory joins the entries back with semicolons.
     */
    private static Vector<String> settingsDlgExpandedState = new Vector<String>();

    // Anzahl der von BxP verarbeiteten Farben
    private final int colorNum = 16;
    /**
     * Becomes true only when createDefaultSettingsFile gets through all of its writing without an
     * IOException. It is exposed through isCreateDefaultIni.
     */
    private boolean createDefaultIni = false;

    // Sprache
    private static String userLanguage = "de";

    /**
     * Persisted under isSkinLFEnabled as true/false text; the setter does not save.
     */
    private static boolean isSkinLFEnabled = false;
    private static String skinLFThemepack;
    private static int defaultFontSize = 12; // Default Value
    /**
     * Defaults to the platform's system look and feel class. loadSettings replaces it, and when
     * the key is missing it prefers an installed Nimbus look and feel.
     */
    private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    /**
     * The name of the icon set file, persisted under the iconset key. loadSettings uses the
     * current value as the default when the key is missing.
     */
    private static String iconset = "tangoicons.ini";
	/**
	 * Declared without a value; the constructor sets it to an empty string before loading, because
	 * loadSettings may put it into a Hashtable as a default.
	 */
	private static String backgroundlogo;

    //Proxy Settings
    private static boolean httpProxyUseProxy = false;
    private static String httpProxyHost  = "";
    /**
     * Kept as text. getHttpProxyPortAsInt parses it on each call, so an empty or non-numeric port
     * throws NumberFormatException there.
     */
    private static String httpProxyPort  = "81";
    private static boolean httpProxyAuthentifyAtProxy =  false;
    private static String httpProxyUser  = "";
    /**
     * Held in plain form in memory. It passes through Utils.xorDecode when loaded and
     * Utils.xorEncode when saved with the same long key, so both calls must keep using the same
     * key.
     */
    private static String httpProxyPassword = "";

    // Last selected combo values
    private static String lastActComboValue = "";
    /**
     * Replaced on load by the Settings key lastActComboValue2, whose default is the localised
     * string for reportAllCategories. setLastActComboValues changes both combo values and saves.
     */
    private static String lastActComboValue2 = "notset";

    //boolean-Array of possible series-partial visibility with the initial list of visible series:
    private boolean seriesVisible[] = { true, true, false, true, false,
    		true, false };
    /**
     * Loaded from History with an exact match on true, unlike Settings flags, so any other stored
     * text gives false.
     */
    private boolean markerVisible = false;

    /**
     * Holds the full path of the INI file only after readSettingsIniFile has run. Every load, save
     * and default-writing method reads and writes this one path.
     */
    private String settingsfile;
    /**
     * Caches the Settings section between loadSettings and saveSettings. saveSettings clears it
     * and rebuilds it from the fields before writing.
     */
    private Hashtable<String, String> settingsData   = new Hashtable<String, String>();
    /**
     * The section caches below each belong to one load and save pair: Activity, Diagram,
     * CategoryGroups, Category and Colors.
     */
    private Hashtable<String, String> activityData   = new Hashtable<String, String>();
    private Hashtable<String, String> diagramSettingsData   = new Hashtable<String, String>();
    private Hashtable<String, String> categorySettingsData   = new Hashtable<String, String>();
    private Hashtable<String, String> categoryData   = new Hashtable<String, String>();
    private Hashtable<String, String> colorsData     = new Hashtable<String, String>();
    private final int LastFilesHistorySize = 10;
    /**
     * Recent entries ordered oldest first and newest last. updateLastFiles keeps at most 10.
     * saveHistory numbers them from the newest as lastFile_1, and loadHistory reads them back in
     * the same order.
     */
    private List<String> lastFiles = new ArrayList<String>();
    /**
     * The single handler shared by all load and save methods, created in readSettings and created
     * again in loadEquipments. Save methods called before readSettings would have no handler to
     * use.
     */
    private IniFileHandler iniFile;


    /**
     * The names of equipment, with the section prefix removed. equipments holds the matching
     * EquipData objects. getEquipsAsArray and updateEquipmentActivity work from the names.
     */
    private Vector<String> equipment = new Vector<String>();
    private Vector<EquipData> equipments = new Vector<EquipData>();

    /**
     * Rider values are filled from the Biker section by loadBiker. Its defaults for missing keys
     * are its own literals, not these initial values.
     */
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

    /**
     * Keeps the whole Biker section between loadBiker and saveBiker. saveBiker writes its known
     * keys into this table, so other keys loaded from the file, such as avs, are written back
     * unchanged.
     */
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
    /**
     * Chart colours start from UIColors and AWT constants. loadColors overrides each one only when
     * its key exists in the Colors section, and saveColors writes all of them.
     */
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
     * EQUIPSEP and EQUIPDST are public constants. getEQUIPSEP and getEQUIPDST return the same
     * literals rather than reading these fields.
     */
    public final char EQUIPSEP = '/';
    public final String  EQUIPDST = ";";
    private final String COLOR_SEP = ",";
    private final int prefixEquipLenght = 10;


    /**
     * The shared Localizer, set by readSettingsIniFile and initLocalVar. It must be ready before
     * createDefaultSettingsFile, addDefaultLimits2OptionsFile and loadSettings read bundle strings
     * through it.
     */
    private static Localizer local;
    private static Logger logger = Logger.getLogger(Settings.class.getName());

    /**
     * Creates the settings for the given user directory.
     * An empty or missing path falls back to the default DalvaTec home.
     */
    public Settings(String userpath) {
        // Both null and the empty string fall back to the home-based directory, so every later
        // path is built from a non-empty base.
        if (userpath == null || userpath.length() == 0) {
            userpath = getUserHomeBxp();
        }
        // A bare file name used only until readSettingsIniFile turns it into the full path under
        // dataDir.
        settingsfile = "dalvatec.ini";
        userHome = userpath;
        // dataDir is static, so a second Settings instance with another path redirects the first
        // instance's data directory as well.
        dataDir = userpath;
        settingsDir = userpath;
        // All import, export and picture directories start at the user path. loadHistory uses them
        // as defaults for missing keys, and Hashtable.put rejects null values, so they must be set
        // before readSettings.
        profileDir = userpath;
        impDir = userpath;
        impGpsDir = userpath;
        expGpsDir = userpath;
        cdmImpDir = userpath;
        cdmExpDir = userpath;
        cdmRawDir = userpath;
        picDir = userpath;
        // loadSettings stores backgroundlogo and skinLFThemepack as defaults for missing keys.
        // Hashtable does not accept null values, so both are reset to empty strings first.
        backgroundlogo = "";
        skinLFThemepack = "";
        // Must run before readSettings: it creates the default file on first start and sets
        // settingsfile and local, which the load methods rely on.
        readSettingsIniFile();
        // Computed after the INI setup so that settingsDir already holds the user path; mkdirs
        // also creates any missing parent folders.
        themepacksDir = settingsDir + File.separator + "themepacks";
        File f = new File(themepacksDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Runs the full load sequence on the file that readSettingsIniFile prepared, leaving every
        // section cache and field filled.
        readSettings();
    }

    // Creates the localizer from the userLanguage key, else from the default locale
    private void initLocalVar(String iniFilename) {
        // Opens its own handler on the given file and looks only at the userLanguage key in
        // Settings. This happens before readSettings creates the shared iniFile.
        try {
            IniFileHandler iniFile = new IniFileHandler(iniFilename);
            Hashtable<String, String> settingsData = iniFile.loadSection("Settings");
            if (settingsData.containsKey("userLanguage")) {
                // The stored text becomes the language part of a Locale, for example de becomes a
                // German locale. Region and variant stay empty.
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
        // Reached both when the key is missing and after any exception, so local is never left
        // null by this method.
        local = new Localizer(Locale.getDefault());
    }

    // Creates a default settings file if none exists yet
    private void readSettingsIniFile() {
        // Combines the static dataDir with the fixed file name. For example, /home/u/DalvaTec
        // gives /home/u/DalvaTec/dalvatec.ini.
        settingsfile = dataDir + File.separator + "dalvatec.ini";
        File iniFile = new File(settingsfile);
        if (!iniFile.exists()) {
            // Creates the directory chain first so that the FileOutputStream in
            // createDefaultSettingsFile can open the new file.
            new File(dataDir).mkdirs();
            // A default-locale Localizer is needed now because the equipment and limits defaults
            // read bundle strings. initLocalVar replaces it straight afterwards with the stored
            // language.
            local = new Localizer(Locale.getDefault());
            createDefaultSettingsFile();
        }
        initLocalVar(settingsfile);
    }

    /**
     * Static so the constructor can call it before any instance field is set up.
     */
    public static String getUserHomeBxp() {
        // For example, a user.home of /home/u gives /home/u/DalvaTec on Unix.
        String dir = System.getProperty("user.home") + File.separator + DEFAULT_USER_DIR;
        return dir;
    }

    public void readSettings() {
        // The order matters: loadSettings uses local for a bundle default, loadEquipments replaces
        // iniFile with a fresh handler, and loadLimits can append default sections to the file
        // before loadDiagramSettings reads it.
        try {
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
        // isAvail turns true at the first entry read; when none is read, a single default activity
        // is created and saved.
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
        // Hashtable key order is not defined. If more than one entry is flagged as default, which
        // name ends up in actActivity depends on that order.
        Iterator<String> it = activityData.keySet().iterator();
        while (it.hasNext()) {
            String actName = it.next();
            String actValue = activityData.get(actName);
            // Old-format values start with 0 or 1. For example, 1 followed by a separator and 0
            // becomes true;km/h;5000;50000;50 when options.ini has no dist or alt keys.
            if (actValue.startsWith("0") | actValue.startsWith("1")) {
                String def = actValue.startsWith("1") ? "true" : "false";
                // The character at index 2 picks the unit: 0 means km/h, and any other character
                // means min/km.
                String avs = actValue.startsWith("0", 2) ? "km/h" : "min/km";
                String targetKM = "5000";
                String targetHM = "50000";
                try {
                    // Opened by the bare name options.ini rather than a path under dataDir. If
                    // reading fails, the 5000 and 50000 targets stay in place.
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
                // Only km/h activities take the targets from options.ini; others get fixed targets
                // 1000 and 10000. Both end with the literal 50.
                String targets = actValue.startsWith("0", 2)
                        ? targetKM + ";" + targetHM + ";50"
                        : "1000;10000;50";
                actValue = def + ";" + avs + ";" + targets;
                // Replaces the value of an existing key, which is not a structural change, so the
                // keySet iterator stays valid.
                activityData.put(actName, actValue);
                isMigrated = true;
            }
            Activity actEntry = new Activity(actName, actValue);
            // The default entry decides both actActivity and avsType: 0 when it uses km/h and 1
            // otherwise.
            if (actEntry.isDefaultActivity()) {
                actActivity = actName;
                avsType = actEntry.isAvsTypeKmh() ? 0 : 1;
            }
            activities.addElement(actEntry);
            isAvail = true;
        }
        if (!isAvail) {
            // The fallback uses the name held in actActivity, Bike unless something changed it,
            // and the same five-part value that createDefaultSettingsFile writes.
            activityData.put(actActivity, "true;km/h;5000;50000;50");
            activities.addElement(new Activity(actActivity, "true;km/h;5000;50000;50"));
            saveActivities();
        }
        // After a migration the dist and alt keys are removed from options.ini's Biker section and
        // the converted values are saved. A failure writing options.ini is logged and does not
        // stop the save.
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
            saveActivities();
        }
    }

    public void saveActivities() {
        // The cache is rebuilt from the activities vector, so it holds exactly the current
        // activities in their toIniString form when passed to saveSection.
        activityData.clear();
        for (int i = 0; i < activities.size(); i++) {
            Activity act = activities.elementAt(i);
            activityData.put(act.getName(), act.toIniString());
        }
        try {
            iniFile.saveSection("Activity", activityData);
        } catch (Exception e) {
            System.err.println("Error while writing Activities to: " + settingsfile);
            logger.severe("Error while writing Activities to: " + settingsfile);
        }
    }

    /**
     * A linear search by exact name; returns null when no activity matches.
     */
    public Activity getActivityByName(final String argActivityName) {
        for (Activity act : activities) {
            if (act.getName().equals(argActivityName)) {
                return act;
            }
        }
        return null;
    }

    /**
     * @param argActivityName Name of the activity
     * @return the index in the vector, -1 if activity cannot be found
     */
    public int getActivityIdxByName(final String argActivityName) {
        // Index-based search so the position can be returned for use with elementAt; -1 marks a
        // missing name.
        for (int idx = 0; idx < activities.size(); idx++) {
            Activity act = activities.elementAt(idx);
            if (act.getName().equals(argActivityName)) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for km/h and 1 for any other unit. An unknown name also gives 0, the same as km/h.
     */
    public int getActivityAVSType(final String argActivityName) {
        for (Activity act : activities) {
            if (act.getName().equals(argActivityName)) {
                return act.isAvsTypeKmh() ? 0 : 1;
            }
        }
        return 0;
    }

    /**
     * Returns 1 or 0 rather than a boolean; an unknown name gives 0.
     */
    public int isDefaultActivity(final String argActivityName) {
        for (Activity act : activities) {
            if (act.getName().equals(argActivityName)) {
                return act.isDefaultActivity() ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * Returns the first activity flagged as default in vector order. When none is flagged it
     * returns the literal Bike, even if no activity has that name.
     */
    public String getDefaultActivity() {
        for (Activity act : activities) {
            if (act.isDefaultActivity()) {
                return act.getName();
            }
        }
        return "Bike"; // default
    }

    /**
     * True for the current activity and for names not in the list, false for known names that are
     * not current. With Bike and Run and actActivity Bike: Bike gives true, Run gives false, Swim
     * gives true. The argument must not be null once the list is non-empty.
     */
    public boolean showActivity(final String argActivity) {
        if (actActivity.equals(argActivity)) {
            return true;
        }

        for (Activity act : activities) {
            if (argActivity.equals(act.getName())) {
                return false;
            }
        }

        return true;
    }

    private void loadCategory() {
        boolean isAvail = false;
        Category actEntry;
        categories.removeAllElements();
        categoryData.clear();
        try {
            // If reading the section fails, an empty table is used, so the defaults below are
            // created and saved.
            categoryData = iniFile.loadSection("Category");
        } catch (Exception e) {
            System.err.println("Error while reading Category from: " + settingsfile + " Create default.");
            logger.info("Error while reading Category from: " + settingsfile + " Create default.");
            categoryData = new Hashtable<String, String>();
        }
        // add all elements (empty if no setting file)
        for (Iterator actEntries = categoryData.keySet().iterator(); actEntries.hasNext();) {
            String actName = (String) actEntries.next();
            String actValue = (String) categoryData.get(actName);
            categoryData.put(actName, actValue);
            actEntry = new Category(actName, actValue);
            // Like activities, the default category is picked in Hashtable order when several
            // entries are flagged.
            if (actEntry.isDefaultCategory()) {
                actCategory = actName;
            }
            categories.addElement(actEntry);
            isAvail = true;
        }
        if (!isAvail) {
            // set default
            categoryData.put("Training", "true");
            categories.addElement(new Category("Training", "true"));
            categoryData.put("Race", "false");
            categories.addElement(new Category("Race", "false"));
            saveCategories();
        }
    }

    /**
     * Rebuilds the Category cache from the vector, so categories removed from the vector are not
     * passed to saveSection.
     */
    public void saveCategories() {
        Category cat;
        categoryData.clear();
        for (int i = 0; i < categories.size(); i++) {
            cat = categories.elementAt(i);
            categoryData.put(cat.getName(), cat.toIniString());
        }
        try {
            iniFile.saveSection("Category", categoryData);
        } catch (Exception e) {
            System.err.println("Error while writing Categories to: " + settingsfile);
            logger.severe("Error while writing Categories to: " + settingsfile);
        }
    }

    private void loadColors() {
        // isAvail becomes false only when the whole Colors section cannot be read; then the
        // section is written at the end. Keys filled for an existing section stay in memory until
        // saveColors.
        boolean isAvail = true;
        colors.removeAllElements();
        colorsData.clear();
        try {
            colorsData = iniFile.loadSection("Colors");
        } catch (Exception e) {
            System.err.println("Error while reading Colors from: " + settingsfile + ". Create default.");
            logger.info("Error while reading Colors from: " + settingsfile + ". Create default.");
            colorsData = new Hashtable<String, String>();
            isAvail = false;
        }
        // set color
        String key;
        // Always produces exactly 16 palette entries, keyed color1 to color16, each stored or
        // filled in.
        final int defColorCnt = 16;
        Color[] iniColors = UIColors.getPieColors();
        for (int idx = 1; idx <= defColorCnt; idx++) {
            key = "color" + idx;
            if (colorsData.containsKey(key)) {
                colors.add(Utils.getColor(colorsData.get(key)));
            } else {
                // Missing keys take the pie colour at the same position. Beyond the pie array they
                // become 0,0,0, so with 12 pie colours, color13 to color16 are black.
                if (idx <= iniColors.length) {
                    colorsData.put(key, Utils.getColorStr(iniColors[idx - 1]));
                } else {
                    colorsData.put(key, "0,0,0");
                }
                colors.add(Utils.getColor(colorsData.get(key)));
            }
        }
        // Each chart colour is overridden only when its key exists; otherwise the value from the
        // field initialiser or an earlier setter is kept.
        if (colorsData.containsKey("chartColorBackLow")) {
            chartColorBackLow = Utils.getColor(colorsData.get("chartColorBackLow"));
        }
        if (colorsData.containsKey("chartColorBackHigh")) {
            chartColorBackHigh = Utils.getColor(colorsData.get("chartColorBackHigh"));
        }
        if (colorsData.containsKey("chartColorAltLow")) {
            chartColorAltLow = Utils.getColor(colorsData.get("chartColorAltLow"));
        }
        if (colorsData.containsKey("chartColorAltHigh")) {
            chartColorAltHigh = Utils.getColor(colorsData.get("chartColorAltHigh"));
        }
        if (colorsData.containsKey("chartColorAltLine")) {
            chartColorAltLine = Utils.getColor(colorsData.get("chartColorAltLine"));
        }
        if (colorsData.containsKey("chartColorGridLow")) {
            chartColorGridLow = Utils.getColor(colorsData.get("chartColorGridLow"));
        }
        if (colorsData.containsKey("chartColorGridHigh")) {
            chartColorGridHigh = Utils.getColor(colorsData.get("chartColorGridHigh"));
        }
        if (colorsData.containsKey("chartColorGridLine")) {
            chartColorGridLine = Utils.getColor(colorsData.get("chartColorGridLine"));
        }
        if (colorsData.containsKey("chartColorPulseMin")) {
            chartColorPulseMin = Utils.getColor(colorsData.get("chartColorPulseMin"));
        }
        if (colorsData.containsKey("chartColorPulseMax")) {
            chartColorPulseMax = Utils.getColor(colorsData.get("chartColorPulseMax"));
        }
        if (colorsData.containsKey("chartColorPulse")) {
            chartColorPulse = Utils.getColor(colorsData.get("chartColorPulse"));
        }
        if (colorsData.containsKey("chartColorCC")) {
            chartColorCC = Utils.getColor(colorsData.get("chartColorCC"));
        }
        if (colorsData.containsKey("chartColorSPD")) {
            chartColorSPD = Utils.getColor(colorsData.get("chartColorSPD"));
        }
        if (colorsData.containsKey("chartColorPOW")) {
            chartColorPOW = Utils.getColor(colorsData.get("chartColorPOW"));
        }
        if (colorsData.containsKey("chartColorTMP")) {
            chartColorTMP = Utils.getColor(colorsData.get("chartColorTMP"));
        }
        if (colorsData.containsKey("chartColorSTG")) {
            chartColorSTG = Utils.getColor(colorsData.get("chartColorSTG"));
        }
        if (colorsData.containsKey("chartColorDST")) {
            chartColorDST = Utils.getColor(colorsData.get("chartColorDST"));
        }
        if (colorsData.containsKey("chartColorHM")) {
            chartColorHM = Utils.getColor(colorsData.get("chartColorHM"));
        }
        if (colorsData.containsKey("chartColorTM")) {
            chartColorTM = Utils.getColor(colorsData.get("chartColorTM"));
        }
        if (colorsData.containsKey("chartColorWEI")) {
            chartColorWEI = Utils.getColor(colorsData.get("chartColorWEI"));
        }
        if (colorsData.containsKey("chartColorAVS")) {
            chartColorAVS = Utils.getColor(colorsData.get("chartColorAVS"));
        }
        if (colorsData.containsKey("chartColorMarker")) {
            chartColorMarker = Utils.getColor(colorsData.get("chartColorMarker"));
        }
        if (colorsData.containsKey("chartColorAlt2Low")) {
            chartColorAlt2Low = Utils.getColor(colorsData.get("chartColorAlt2Low"));
        }
        if (colorsData.containsKey("chartColorAlt2High")) {
            chartColorAlt2High = Utils.getColor(colorsData.get("chartColorAlt2High"));
        }
        if (colorsData.containsKey("chartColorAlt2Line")) {
            chartColorAlt2Line = Utils.getColor(colorsData.get("chartColorAlt2Line"));
        }
        if (!isAvail) {
            try {
                iniFile.saveSection("Colors", colorsData);
            } catch (Exception e) {
                System.err.println("Error while writing Colors to: " + settingsfile);
                logger.severe("Error while writing Colors to: " + settingsfile);
            }
        }
    }

    public void saveColors() {
        String key;
        // Writes one colorN key per vector entry, starting at 1. If setColors shrank the vector,
        // keys above its size keep whatever colorsData already held.
        for (int d = 1; d <= colors.size(); d++) {
            key = "color" + d;
            colorsData.put(key, Utils.getColorStr(colors.elementAt(d - 1)));
        }
        colorsData.put("chartColorBackLow", Utils.getColorStr(chartColorBackLow));
        colorsData.put("chartColorBackHigh", Utils.getColorStr(chartColorBackHigh));
        colorsData.put("chartColorAltLow", Utils.getColorStr(chartColorAltLow));
        colorsData.put("chartColorAltHigh", Utils.getColorStr(chartColorAltHigh));
        colorsData.put("chartColorAltLine", Utils.getColorStr(chartColorAltLine));
        colorsData.put("chartColorGridLow", Utils.getColorStr(chartColorGridLow));
        colorsData.put("chartColorGridHigh", Utils.getColorStr(chartColorGridHigh));
        colorsData.put("chartColorGridLine", Utils.getColorStr(chartColorGridLine));
        colorsData.put("chartColorPulseMin", Utils.getColorStr(chartColorPulseMin));
        colorsData.put("chartColorPulseMax", Utils.getColorStr(chartColorPulseMax));
        colorsData.put("chartColorPulse", Utils.getColorStr(chartColorPulse));
        colorsData.put("chartColorCC", Utils.getColorStr(chartColorCC));
        colorsData.put("chartColorSPD", Utils.getColorStr(chartColorSPD));
        colorsData.put("chartColorPOW", Utils.getColorStr(chartColorPOW));
        colorsData.put("chartColorTMP", Utils.getColorStr(chartColorTMP));
        colorsData.put("chartColorSTG", Utils.getColorStr(chartColorSTG));
        colorsData.put("chartColorDST", Utils.getColorStr(chartColorDST));
        colorsData.put("chartColorHM", Utils.getColorStr(chartColorHM));
        colorsData.put("chartColorTM", Utils.getColorStr(chartColorTM));
        colorsData.put("chartColorWEI", Utils.getColorStr(chartColorWEI));
        colorsData.put("chartColorAVS", Utils.getColorStr(chartColorAVS));
        colorsData.put("chartColorMarker", Utils.getColorStr(chartColorMarker));
        colorsData.put("chartColorAlt2Low", Utils.getColorStr(chartColorAlt2Low));
        colorsData.put("chartColorAlt2High", Utils.getColorStr(chartColorAlt2High));
        colorsData.put("chartColorAlt2Line", Utils.getColorStr(chartColorAlt2Line));
        try {
            iniFile.saveSection("Colors", colorsData);
        } catch (Exception e) {
            System.err.println("Error while writing Colors to: " + settingsfile);
            logger.severe("Error while writing Colors to: " + settingsfile);
        }
    }

    private void loadFieldLengths() {
        boolean saveIt = false;
        // Starts with an empty table so that a failed read leaves every key missing, which makes
        // each default be added and the section saved.
        Hashtable<String, String> fieldsData = new Hashtable<String, String>();
        try {
            fieldsData = iniFile.loadSection("FieldLengths");
        } catch (Exception e) {
            System.err.println("Error while reading FieldLengths from: " + settingsfile + ". Create default.");
            logger.info("Error while reading FieldLengths to: " + settingsfile + ". Create default.");
        }
        // For each length, a missing key is filled with the current field value and then parsed
        // back into the field, so the field and the table always match.
        if (!fieldsData.containsKey("fieldLenNumber")) {
            fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
            saveIt = true;
        }
        // Integer.parseInt throws for non-numeric text; the exception leaves this method and ends
        // up in readSettings' catch.
        fieldLenNumber = Integer.parseInt(fieldsData.get("fieldLenNumber").toString());
        if (!fieldsData.containsKey("fieldLenName")) {
            fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
            saveIt = true;
        }
        fieldLenName = Integer.parseInt(fieldsData.get("fieldLenName").toString());
        if (!fieldsData.containsKey("fieldLenAttachment")) {
            fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
            saveIt = true;
        }
        fieldLenAttachment = Integer.parseInt(fieldsData.get("fieldLenAttachment").toString());
        if (!fieldsData.containsKey("fieldLenDate")) {
            fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
            saveIt = true;
        }
        fieldLenDate = Integer.parseInt(fieldsData.get("fieldLenDate").toString());
        if (!fieldsData.containsKey("fieldLenTM")) {
            fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
            saveIt = true;
        }
        fieldLenTM = Integer.parseInt(fieldsData.get("fieldLenTM").toString());
        if (!fieldsData.containsKey("fieldLenDST")) {
            fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
            saveIt = true;
        }
        fieldLenDST = Integer.parseInt(fieldsData.get("fieldLenDST").toString());
        if (!fieldsData.containsKey("fieldLenHM")) {
            fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
            saveIt = true;
        }
        fieldLenHM = Integer.parseInt(fieldsData.get("fieldLenHM").toString());
        if (!fieldsData.containsKey("fieldLenMaxHM")) {
            fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
            saveIt = true;
        }
        fieldLenMaxHM = Integer.parseInt(fieldsData.get("fieldLenMaxHM").toString());
        if (!fieldsData.containsKey("fieldLenHF")) {
            fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
            saveIt = true;
        }
        fieldLenHF = Integer.parseInt(fieldsData.get("fieldLenHF").toString());
        if (!fieldsData.containsKey("fieldLenPower")) {
            fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
            saveIt = true;
        }
        fieldLenPower = Integer.parseInt(fieldsData.get("fieldLenPower").toString());
        if (!fieldsData.containsKey("fieldLenCadence")) {
            fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
            saveIt = true;
        }
        fieldLenCadence = Integer.parseInt(fieldsData.get("fieldLenCadence").toString());
        if (!fieldsData.containsKey("fieldLenArea")) {
            fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
            saveIt = true;
        }
        fieldLenArea = Integer.parseInt(fieldsData.get("fieldLenArea").toString());
        if (!fieldsData.containsKey("fieldLenEquip")) {
            fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
            saveIt = true;
        }
        fieldLenEquip = Integer.parseInt(fieldsData.get("fieldLenEquip").toString());
        if (!fieldsData.containsKey("fieldLenMaxSPD")) {
            fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
            saveIt = true;
        }
        fieldLenMaxSPD = Integer.parseInt(fieldsData.get("fieldLenMaxSPD").toString());
        if (!fieldsData.containsKey("fieldLenAVS")) {
            fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
            saveIt = true;
        }
        fieldLenAVS = Integer.parseInt(fieldsData.get("fieldLenAVS").toString());
        if (!fieldsData.containsKey("fieldLenSUM")) {
            fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));
            saveIt = true;
        }
        fieldLenSUM = Integer.parseInt(fieldsData.get("fieldLenSUM").toString());
        if (!fieldsData.containsKey("fieldLenComment")) {
            fieldsData.put("fieldLenComment", String.valueOf(fieldLenComment));
            saveIt = true;
        }
        fieldLenComment = Integer.parseInt(fieldsData.get("fieldLenComment").toString());
        // Writes only when at least one key was added, so an existing complete section is left
        // unchanged on disk.
        if (saveIt) {
            try {
                iniFile.saveSection("FieldLengths", fieldsData);
            } catch (Exception e) {
                System.err.println("Error while writing FieldLengths to: " + settingsfile);
                logger.severe("Error while writing FieldLengths to: " + settingsfile);
            }
        }
    }

    public void saveFieldLengths() {
        // Builds a fresh table with all seventeen keys that loadFieldLengths reads, so a later
        // load finds none missing.
        Hashtable<String, String> fieldsData = new Hashtable<String, String>();
        fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
        fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
        fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
        fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
        fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
        fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
        fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
        fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
        fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
        fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
        fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
        fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
        fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
        fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
        fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
        fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));
        fieldsData.put("fieldLenComment", String.valueOf(fieldLenComment));
        try {
            iniFile.saveSection("FieldLengths", fieldsData);
        } catch (Exception e) {
            System.err.println("Error while writing FieldLengths to: " + settingsfile);
            logger.severe("Error while writing FieldLengths to: " + settingsfile);
        }
    }

	/**
	 * Each key follows the same pattern: if missing, put the current default and set saveIt; then
	 * read the value into the field. The section is written once at the end.
	 */
	private void loadSettings() {
		boolean saveIt = false;
		settingsData.clear();
		try {
			settingsData = iniFile.loadSection("Settings");
		} catch (Exception e) {
			System.err.println("Error while reading Settings from: " + settingsfile + ". Create default.");
			logger.info("Error while reading Settings from: " + settingsfile + ". Create default.");
			settingsData = new Hashtable<String, String>();
		}

		// device name
		if (!settingsData.containsKey("ccDevName")) {
			settingsData.put("ccDevName", device);
			saveIt = true;
		}
		// The device name read here, or the default added just above, is the one that ccDevice is
		// looked up with.
		device = settingsData.get("ccDevName").toString();
		// The name CM414M is rewritten to CM4XXM both in memory and in the section cache, and the
		// section is marked for saving.
		if (device.equals("CM414M") | device.equals("CM414M")) {
			device = "CM4XXM";
			settingsData.put("ccDevName", device); // update
			saveIt = true;
		}
		ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);

		// serial port
		if (!settingsData.containsKey("ccDevSerialPort")) {
			settingsData.put("ccDevSerialPort", serialPort);
			saveIt = true;
		}
		serialPort = settingsData.get("ccDevSerialPort").toString();

		// check for software update
		if (!settingsData.containsKey("checkForUpdate")) {
			settingsData.put("checkForUpdate", "false");
			saveIt = true;
		}
		// Boolean keys in this section use one rule: only the exact lowercase text false gives
		// false. For example, False, no or an empty value all give true.
		checkForUpdate = !settingsData.get("checkForUpdate").toString().equals("false") ? true : false;

		// create data year directories
		if (!settingsData.containsKey("createDataYearDir")) {
			settingsData.put("createDataYearDir", "true");
			saveIt = true;
		}
		createDataYearDir = !settingsData.get("createDataYearDir").toString().equals("false") ? true : false;

		// user language
		if (!settingsData.containsKey("userLanguage")) {
			settingsData.put("userLanguage", "de");
			saveIt = true;
		}
		userLanguage = settingsData.get("userLanguage").toString();

		// skin look and feel is enabled
		if (!settingsData.containsKey("isSkinLFEnabled")) {
			settingsData.put("isSkinLFEnabled", "false");
			saveIt = true;
		}
		isSkinLFEnabled = !settingsData.get("isSkinLFEnabled").toString().equals("false") ? true : false;

		// skin look and feel path
		if (!settingsData.containsKey("skinLFThemepack")) {
			settingsData.put("skinLFThemepack", "");
			saveIt = true;
		}
		skinLFThemepack = settingsData.get("skinLFThemepack").toString();

		// skin look and feel used
		if (!settingsData.containsKey("lookAndFeel")) {
			// With no stored choice, the look and feel named Nimbus is used if it is installed,
			// otherwise the platform's system class name. The result is saved.
			String laf = null;
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if (info.getName().equals("Nimbus")) {
					laf = info.getClassName();
					break;
				}
			}
			if (laf == null)
				laf = UIManager.getSystemLookAndFeelClassName();
			settingsData.put("lookAndFeel", laf);
			saveIt = true;
		}
		lookAndFeel = settingsData.get("lookAndFeel").toString();

		// default font size
		if (!settingsData.containsKey("defaultFontSize")) {
			settingsData.put("defaultFontSize", "12");
			saveIt = true;
		}
		// The font size must be an integer; non-numeric text throws from parseInt and stops the
		// remaining loading.
		defaultFontSize = Integer.parseInt(settingsData.get("defaultFontSize").toString());

		// backgroundlogo
		if (!settingsData.containsKey("backgroundlogo")) {
			settingsData.put("backgroundlogo", backgroundlogo);
			saveIt = true;
		}
		backgroundlogo = settingsData.get("backgroundlogo").toString();

		// iconset
		if (!settingsData.containsKey("iconset")) {
			settingsData.put("iconset", iconset);
			saveIt = true;
		}
		iconset = settingsData.get("iconset").toString();

		// http Proxy use proxy
		if (!settingsData.containsKey("httpProxyUseProxy")) {
			settingsData.put("httpProxyUseProxy", "false");
			saveIt = true;
		}
		httpProxyUseProxy = !settingsData.get("httpProxyUseProxy").toString().equals("false") ? true : false;

		// http Proxy host
		if (!settingsData.containsKey("httpProxyHost")) {
			settingsData.put("httpProxyHost", "");
			saveIt = true;
		}
		httpProxyHost = settingsData.get("httpProxyHost").toString();

		// http Proxy port
		if (!settingsData.containsKey("httpProxyPort")) {
			settingsData.put("httpProxyPort", "81");
			saveIt = true;
		}
		httpProxyPort = settingsData.get("httpProxyPort").toString();

		// http Proxy authentify at proxy
		if (!settingsData.containsKey("httpProxyAuthentifyAtProxy")) {
			settingsData.put("httpProxyAuthentifyAtProxy", "false");
			saveIt = true;
		}
		httpProxyAuthentifyAtProxy = !settingsData.get("httpProxyAuthentifyAtProxy").toString().equals("false") ? true
				: false;

		// http Proxy user
		if (!settingsData.containsKey("httpProxyUser")) {
			settingsData.put("httpProxyUser", "");
			saveIt = true;
		}
		httpProxyUser = settingsData.get("httpProxyUser").toString();

		// http Proxy password
		if (!settingsData.containsKey("httpProxyPassword")) {
			settingsData.put("httpProxyPassword", "");
			saveIt = true;
		}
		// Decoded with the same fixed key that saveSettings uses to encode, so the field always
		// holds the plain value while the section holds the encoded one.
		httpProxyPassword = Utils.xorDecode(settingsData.get("httpProxyPassword").toString(), 1557506422349153422L);

		// last selected combo values
		if (!settingsData.containsKey("lastActComboValue")) {
			settingsData.put("lastActComboValue", "");
			saveIt = true;
		}
		lastActComboValue = settingsData.get("lastActComboValue").toString();

		if (!settingsData.containsKey("lastActComboValue2")) {
			// The default comes from the localised bundle entry reportAllCategories, so local must
			// already be set, which the constructor makes sure of.
			settingsData.put("lastActComboValue2", local.getBundleStr("reportAllCategories"));
			saveIt = true;
		}
		lastActComboValue2 = settingsData.get("lastActComboValue2").toString();

		// training area
		if (!settingsData.containsKey("defaultTrainArea")) {
			settingsData.put("defaultTrainArea", defaultTrainArea);
			saveIt = true;
		}
		defaultTrainArea = settingsData.get("defaultTrainArea").toString();

		// backup interval
		if (!settingsData.containsKey("backupInterval")) {
			settingsData.put("backupInterval", String.valueOf(backupInterval));
			saveIt = true;
		}
		backupInterval = Integer.parseInt(settingsData.get("backupInterval").toString());

		// backup
		if (!settingsData.containsKey("activateBackup")) {
			settingsData.put("activateBackup", "false");
			saveIt = true;
		}
		activateBackup = !settingsData.get("activateBackup").toString().equals("false") ? true : false;

		// threshold for altitude and distance filter
		if (!settingsData.containsKey("altThreshold")) {
			settingsData.put("altThreshold", String.valueOf(altThreshold));
			saveIt = true;
		}
		altThreshold = Integer.parseInt(settingsData.get("altThreshold").toString());

		if (!settingsData.containsKey("distThreshold")) {
			settingsData.put("distThreshold", String.valueOf(distThreshold));
			saveIt = true;
		}
		distThreshold = Integer.parseInt(settingsData.get("distThreshold").toString());

		// user browser
		if (!settingsData.containsKey("userBrowser")) {
			settingsData.put("userBrowser", userBrowser);
			saveIt = true;
		}
		userBrowser = settingsData.get("userBrowser").toString();

		// show units
		if (!settingsData.containsKey("showUnitHM")) {
			settingsData.put("showUnitHM", "true");
			saveIt = true;
		}
		unitHM = !settingsData.get("showUnitHM").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitCC")) {
			settingsData.put("showUnitCC", "true");
			saveIt = true;
		}
		unitCC = !settingsData.get("showUnitCC").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitMaxHM")) {
			settingsData.put("showUnitMaxHM", "true");
			saveIt = true;
		}
		unitMaxHM = !settingsData.get("showUnitMaxHM").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitStartHM")) {
			settingsData.put("showUnitStartHM", "true");
			saveIt = true;
		}
		unitStartHM = !settingsData.get("showUnitStartHM").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitMaxSPD")) {
			settingsData.put("showUnitMaxSPD", "true");
			saveIt = true;
		}
		unitMaxSPD = !settingsData.get("showUnitMaxSPD").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitHF")) {
			settingsData.put("showUnitHF", "true");
			saveIt = true;
		}
		unitHF = !settingsData.get("showUnitHF").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitMaxHF")) {
			settingsData.put("showUnitMaxHF", "true");
			saveIt = true;
		}
		unitMaxHF = !settingsData.get("showUnitMaxHF").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitTemp")) {
			settingsData.put("showUnitTemp", "true");
			saveIt = true;
		}
		unitTemp = !settingsData.get("showUnitTemp").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitWeight")) {
			settingsData.put("showUnitWeight", "true");
			saveIt = true;
		}
		unitWeight = !settingsData.get("showUnitWeight").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitAVPow")) {
			settingsData.put("showUnitAVPow", "true");
			saveIt = true;
		}
		unitAVPow = !settingsData.get("showUnitAVPow").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitMinHF")) {
			settingsData.put("showUnitMinHF", "true");
			saveIt = true;
		}
		unitMinHF = !settingsData.get("showUnitMinHF").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitRecoveryPulse")) {
			settingsData.put("showUnitRecoveryPulse", "true");
			saveIt = true;
		}
		unitRecoveryPulse = !settingsData.get("showUnitRecoveryPulse").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showUnitComment")) {
			settingsData.put("showUnitComment", "true");
			saveIt = true;
		}
		unitComment = !settingsData.get("showUnitComment").toString().equals("false") ? true : false;

		// fixed length
		if (!settingsData.containsKey("fieldFixedLen")) {
			settingsData.put("fieldFixedLen", "false");
			saveIt = true;
		}
		fieldFixedLen = !settingsData.get("fieldFixedLen").toString().equals("false") ? true : false;

		// show fields
		if (!settingsData.containsKey("showAttachProfile")) {
			settingsData.put("showAttachProfile", "true");
			saveIt = true;
		}
		fieldAttachProfile = !settingsData.get("showAttachProfile").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showAttachTrack")) {
			settingsData.put("showAttachTrack", "true");
			saveIt = true;
		}
		fieldAttachTrack = !settingsData.get("showAttachTrack").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showAttachDocu")) {
			settingsData.put("showAttachDocu", "true");
			saveIt = true;
		}
		fieldAttachDocu = !settingsData.get("showAttachDocu").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showProfile")) {
			settingsData.put("showProfile", "true");
			saveIt = true;
		}
		fieldProfile = !settingsData.get("showProfile").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showTrack")) {
			settingsData.put("showTrack", "true");
			saveIt = true;
		}
		fieldTrack = !settingsData.get("showTrack").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("showDocu")) {
			settingsData.put("showDocu", "true");
			saveIt = true;
		}
		fieldDocu = !settingsData.get("showDocu").toString().equals("false") ? true : false;

		// show tabs
		if (!settingsData.containsKey("tabWelId")) {
			settingsData.put("tabWelId", String.valueOf(tabWelId));
			saveIt = true;
		}
		// The stored tab id is compared by showTabWel against 400, so its value decides whether
		// the welcome tab is forced on.
		tabWelId = Integer.parseInt(settingsData.get("tabWelId").toString());

		if (!settingsData.containsKey("tabWel")) {
			settingsData.put("tabWel", "true");
			saveIt = true;
		}
		tabWel = !settingsData.get("tabWel").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabOvw")) {
			settingsData.put("tabOvw", "true");
			saveIt = true;
		}
		tabOvw = !settingsData.get("tabOvw").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabTou")) {
			settingsData.put("tabTou", "true");
			saveIt = true;
		}
		tabTou = !settingsData.get("tabTou").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabDia")) {
			settingsData.put("tabDia", "true");
			saveIt = true;
		}
		tabDia = !settingsData.get("tabDia").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabSta")) {
			settingsData.put("tabSta", "true");
			saveIt = true;
		}
		tabSta = !settingsData.get("tabSta").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabTra")) {
			settingsData.put("tabTra", "true");
			saveIt = true;
		}
		tabTra = !settingsData.get("tabTra").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabDam")) {
			settingsData.put("tabDam", "true");
			saveIt = true;
		}
		tabDam = !settingsData.get("tabDam").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabCal")) {
			settingsData.put("tabCal", "true");
			saveIt = true;
		}
		tabCal = !settingsData.get("tabCal").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabMai")) {
			settingsData.put("tabMai", "true");
			saveIt = true;
		}
		tabMai = !settingsData.get("tabMai").toString().equals("false") ? true : false;

		if (!settingsData.containsKey("tabPla")) {
			settingsData.put("tabPla", "true");
			saveIt = true;
		}
		tabPla = !settingsData.get("tabPla").toString().equals("false") ? true : false;

		// keyboards for touch only devices
		if (!settingsData.containsKey("keyboardOn")) {
			settingsData.put("keyboardOn", keyboardOn);
			saveIt = true;
		}
		// Read without toString; this is the same value, since the table holds only Strings.
		keyboardOn = settingsData.get("keyboardOn");
		if (!settingsData.containsKey("keyboardOff")) {
			settingsData.put("keyboardOff", keyboardOff);
			saveIt = true;
		}
		keyboardOff = settingsData.get("keyboardOff");

		// diagram
		if (settingsData.containsKey("diagramBgColor")) {
			diagramBgColor = Utils.getColor(settingsData.get("diagramBgColor").toString());
		}

		if (settingsData.containsKey("diagramLineWidth")) {
			diagramLineWidth = Integer.parseInt(settingsData.get("diagramLineWidth").toString());
		}

		if (settingsData.containsKey("diagramColorGradient")) {
			diagramColorGradient = !settingsData.get("diagramColorGradient").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("diagramType")) {
			diagramType = Integer.parseInt(settingsData.get("diagramType").toString());
		}

		if (settingsData.containsKey("diagramUnit")) {
			diagramUnit = Integer.parseInt(settingsData.get("diagramUnit").toString());
		}

		if (settingsData.containsKey("diagramValue")) {
			diagramValue = Integer.parseInt(settingsData.get("diagramValue").toString());
		}

		if (settingsData.containsKey("diagramYearsFrom")) {
			diagramYearsFrom = settingsData.get("diagramYearsFrom").toString();
		}

		if (settingsData.containsKey("diagramYearsTo")) {
			diagramYearsTo = settingsData.get("diagramYearsTo").toString();
		}

		if (settingsData.containsKey("diagramNo")) {
			diagramNo = Integer.parseInt(settingsData.get("diagramNo").toString());
		}

		if (settingsData.containsKey("diagramShowArea")) {
			diagramShowArea = !settingsData.get("diagramShowArea").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("diagramShowCat")) {
			diagramShowCat = !settingsData.get("diagramShowCat").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("diagramShowEquip")) {
			diagramShowEquip = !settingsData.get("diagramShowEquip").toString().equals("false") ? true : false;
		}

		// gps
		if (settingsData.containsKey("showGPSWaypoints")) {
			showGPSWaypoints = !settingsData.get("showGPSWaypoints").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("showPixMaxSize")) {
			showPixMaxSize = !settingsData.get("showPixMaxSize").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("showPixTime")) {
			// Integer.valueOf returns an Integer that is unboxed into the int field; non-numeric
			// text throws NumberFormatException.
			showPixTime = Integer.valueOf(settingsData.get("showPixTime").toString());
		}

		if (settingsData.containsKey("showGPSTrackDirections")) {
			showGPSTrackDirections = !settingsData.get("showGPSTrackDirections").toString().equals("false") ? true
					: false;
		}

		if (settingsData.containsKey("showGPSProfile")) {
			showGPSProfile = !settingsData.get("showGPSProfile").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("gpsOverlays")) {
			gpsOverlays = settingsData.get("gpsOverlays").toString();
		}

		// calendar
		if (settingsData.containsKey("calendarShowDst")) {
			calendarShowDst = !settingsData.get("calendarShowDst").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("calendarShowThumb")) {
			calendarShowThumb = !settingsData.get("calendarShowThumb").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("calendarShowTitle")) {
			calendarShowTitle = !settingsData.get("calendarShowTitle").toString().equals("false") ? true : false;
		}

		if (settingsData.containsKey("calendarShowMaintenance")) {
			calendarShowMaintenance = !settingsData.get("calendarShowMaintenance").toString().equals("false") ? true
					: false;
		}

		if (settingsData.containsKey("calendarShowPlan")) {
			calendarShowPlan = !settingsData.get("calendarShowPlan").toString().equals("false") ? true : false;
		}

		// transparency
		if (settingsData.containsKey("opacityReport")) {
			opacityReport = Float.valueOf(settingsData.get("opacityReport").toString());
		}

		if (settingsData.containsKey("opacitySystem")) {
			opacitySystem = Float.valueOf(settingsData.get("opacitySystem").toString());
		}

		if (settingsData.containsKey("opacityOthers")) {
			opacityOthers = Float.valueOf(settingsData.get("opacityOthers").toString());
		}

		if (settingsData.containsKey("opacityMenu")) {
			opacityMenu = !settingsData.get("opacityMenu").toString().equals("false") ? true : false;
		}

		// The section is written only if at least one default key was added above.
		if (saveIt) {
			try {
				iniFile.saveSection("Settings", settingsData);
			} catch (Exception e) {
				System.err.println("Error while writing Settings to: " + settingsfile);
				logger.severe("Error while writing Settings to: " + settingsfile);
			}
		}
	}

	
    /**
     * Saves the settings (system) to a ini file.
     */
    @SuppressWarnings("boxing")
    public void saveSettings() {
        // Clearing first means the section cache afterwards holds only the keys put below. Keys
        // loaded earlier but not listed here, such as dataDirectory, do not remain in
        // settingsData.
        settingsData.clear();
        // Records the running version and stability flag each time the section is saved; no method
        // here reads them back.
        settingsData.put("bxpVersion", bxpVersion.toString());
        settingsData.put("isBxpStable", isBxpStable ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("ccDevName", device); //$NON-NLS-1$
        settingsData.put("ccDevSerialPort", serialPort); //$NON-NLS-1$
        settingsData.put("checkForUpdate", checkForUpdate ? "true" : "false");
        settingsData.put("createDataYearDir", createDataYearDir ? "true" : "false");
        settingsData.put("userLanguage", userLanguage); //$NON-NLS-1$
        settingsData.put("isSkinLFEnabled", isSkinLFEnabled ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("skinLFThemepack", skinLFThemepack); //$NON-NLS-1$
        settingsData.put("lookAndFeel", lookAndFeel);
        settingsData.put("iconset", iconset);
        settingsData.put("backgroundlogo", backgroundlogo);    
        settingsData.put("defaultFontSize", String.valueOf(defaultFontSize)); //$NON-NLS-1$
        settingsData.put("httpProxyUseProxy", httpProxyUseProxy ? "true" : "false");
        settingsData.put("httpProxyHost", httpProxyHost);
        settingsData.put("httpProxyPort", httpProxyPort);
        settingsData.put("httpProxyAuthentifyAtProxy", httpProxyAuthentifyAtProxy ? "true" : "false");
        settingsData.put("httpProxyUser", httpProxyUser);

        // Encodes the plain password with the same long key that loadSettings decodes with; the
        // two calls must keep matching.
        settingsData.put("httpProxyPassword", Utils.xorEncode(httpProxyPassword, 1557506422349153422L)); //$NON-NLS-1$
        settingsData.put("lastActComboValue", lastActComboValue); //$NON-NLS-1$
        settingsData.put("lastActComboValue2", lastActComboValue2); //$NON-NLS-1$
        settingsData.put("activateBackup", activateBackup ? "true" : "false");
        settingsData.put("backupInterval", String.valueOf(backupInterval));
        settingsData.put("altThreshold", String.valueOf(altThreshold));
        settingsData.put("distThreshold", String.valueOf(distThreshold));
        settingsData.put("userBrowser", userBrowser);
        // Flags are written through their getters as true/false text, under key names matching the
        // ones loadSettings reads.
        settingsData.put("showUnitHM", showUnitHM() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitCC", showUnitCC() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitMaxHM", showUnitMaxHM() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitStartHM", showUnitStartHM() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitMaxSPD", showUnitMaxSPD() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitHF", showUnitHF() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitMaxHF", showUnitMaxHF() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitTemp", showUnitTemp() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitWeight", showUnitWeight() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ 
        settingsData.put("showUnitAVPow", showUnitAVPow() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitMinHF", showUnitMinHF() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showAttachProfile", showAttachProfile() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showAttachTrack", showAttachTrack() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showAttachDocu", showAttachDocu() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showProfile", showProfile() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showTrack", showTrack() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showDocu", showDocu() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitRecoveryPulse", showUnitRecoveryPulse() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showUnitComment", showUnitComment() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("fieldFixedLen", isFieldFixedLen() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("diagramBgColor", Utils.getColorStr(diagramBgColor)); //$NON-NLS-1$   
        settingsData.put("diagramLineWidth", String.valueOf(diagramLineWidth));//$NON-NLS-1$
        settingsData.put("diagramColorGradient", diagramColorGradient ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("diagramType", String.valueOf(diagramType)); //$NON-NLS-1$
        settingsData.put("diagramUnit", String.valueOf(diagramUnit)); //$NON-NLS-1$
        settingsData.put("diagramValue", String.valueOf(diagramValue)); //$NON-NLS-1$
        settingsData.put("diagramYearsFrom", diagramYearsFrom); //$NON-NLS-1$
        settingsData.put("diagramYearsTo", diagramYearsTo); //$NON-NLS-1$
        settingsData.put("diagramNo", String.valueOf(diagramNo));//$NON-NLS-1$
        settingsData.put("diagramShowArea", diagramShowArea ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("diagramShowCat", diagramShowCat ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("diagramShowEquip", diagramShowEquip ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showGPSWaypoints", showGPSWaypoints ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showPixMaxSize", showPixMaxSize ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showPixTime", String.valueOf(showPixTime)); //$NON-NLS-1$
        settingsData.put("showGPSTrackDirections", showGPSTrackDirections ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("showGPSProfile", showGPSProfile ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("gpsOverlays", gpsOverlays); //$NON-NLS-1$
        settingsData.put("calendarShowDst", calendarShowDst ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("calendarShowThumb", calendarShowThumb ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("calendarShowTitle", calendarShowTitle ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("calendarShowMaintenance", calendarShowMaintenance ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("calendarShowPlan", calendarShowPlan ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("opacityReport", String.valueOf(opacityReport)); //$NON-NLS-1$
        settingsData.put("opacitySystem", String.valueOf(opacitySystem)); //$NON-NLS-1$
        settingsData.put("opacityOthers", String.valueOf(opacityOthers)); //$NON-NLS-1$
        settingsData.put("opacityMenu", opacityMenu ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabWelId", String.valueOf(tabWelId)); //$NON-NLS-1$
        // showTabWel may set tabWel to true and tabWelId to 400 as a side effect when the id held
        // is below 400.
        settingsData.put("tabWel", showTabWel() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabOvw", showTabOvw() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabTou", showTabTou() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabDia", showTabDia() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabSta", showTabSta() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabTra", showTabTra() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabDam", showTabDam() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabCal", showTabCal() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabMai", showTabMai() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("tabPla", showTabPla() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        // The training area is written last with the keyboard commands, and the whole cache is
        // handed to saveSection in one call.
        settingsData.put("defaultTrainArea", defaultTrainArea); //$NON-NLS-1$
        settingsData.put("keyboardOn", keyboardOn); //$NON-NLS-1$
        settingsData.put("keyboardOff", keyboardOff); //$NON-NLS-1$

        try {
        	iniFile.saveSection("Settings", settingsData); //$NON-NLS-1$
        } catch (Exception e) {
            System.err.println("Error while writing Settings to: " + settingsfile);
            logger.severe("Error while writing Settings to: " + settingsfile);
        }
    }
    
    @SuppressWarnings({"unchecked", "null"})
    private void loadHistory() {

        boolean saveIt = false;
        Hashtable<String, String> historyData = new Hashtable<String, String>();
        try {
            // On a read failure the empty table above stays in use, so every History key is filled
            // from the current fields and saved.
            historyData = iniFile.loadSection("History");
        } catch (Exception e) {
            System.err.println("Error while reading History from: " + settingsfile + ". Create default.");
            logger.info("Error while reading History to: " + settingsfile + ". Create default.");
        }

        if (!historyData.containsKey("profileDir")) {
            // Directory defaults come from the constructor, which set each one to the user path
            // before readSettings ran.
            historyData.put("profileDir", profileDir);
            saveIt = true;
        }
        profileDir = historyData.get("profileDir").toString();

        if (!historyData.containsKey("profileExt")) {
            historyData.put("profileExt", profileExt);
            saveIt = true;
        }
        profileExt = historyData.get("profileExt").toString();

        if (!historyData.containsKey("impDir")) {
            historyData.put("impDir", impDir);
            saveIt = true;
        }
        impDir = historyData.get("impDir").toString();
        
        if (!historyData.containsKey("impExt")) {
            historyData.put("impExt", impExt);
            saveIt = true;
        }
        impExt = historyData.get("impExt").toString();        

        if (!historyData.containsKey("impGpsDir")) {
            historyData.put("impGpsDir", impGpsDir);
            saveIt = true;
        }
        impGpsDir = historyData.get("impGpsDir").toString();
        
        if (!historyData.containsKey("picDir")) {
            historyData.put("picDir", picDir);
            saveIt = true;
        }
        picDir = historyData.get("picDir").toString();
        
        if (!historyData.containsKey("expGpsDir")) {
            historyData.put("expGpsDir", expGpsDir);
            saveIt = true;
        }
        expGpsDir = historyData.get("expGpsDir").toString();        

        if (!historyData.containsKey("cdmImpDir")) {
            historyData.put("cdmImpDir", cdmImpDir);
            saveIt = true;
        }
        cdmImpDir = historyData.get("cdmImpDir").toString();
        
        if (!historyData.containsKey("cdmExpDir")) {
            historyData.put("cdmExpDir", cdmExpDir);
            saveIt = true;
        }
        cdmExpDir = historyData.get("cdmExpDir").toString();
        
        if (!historyData.containsKey("cdmRawDir")) {
            historyData.put("cdmRawDir", cdmRawDir);
            saveIt = true;
        }
        cdmRawDir = historyData.get("cdmRawDir").toString();
        
        if (!historyData.containsKey("cdmImpExt")) {
            historyData.put("cdmImpExt", cdmImpExt);
            saveIt = true;
        }
        cdmImpExt = historyData.get("cdmImpExt").toString();        

        if (!historyData.containsKey("gpsImpExt")) {
            historyData.put("gpsImpExt", gpsImpExt);
            saveIt = true;
        }
        gpsImpExt = historyData.get("gpsImpExt").toString();        
        
        if (!historyData.containsKey("cdmExpExt")) {
            historyData.put("cdmExpExt", cdmExpExt);
            saveIt = true;
        }
        cdmExpExt = historyData.get("cdmExpExt").toString();        

        if (!historyData.containsKey("cdmLocation")) {
            // Positions and sizes are stored as two integers joined by a comma, for example
            // 461,191. Text without a comma throws ArrayIndexOutOfBoundsException when index 1 is
            // read.
            historyData.put("cdmLocation", String.valueOf((int) cdmLocation.getX()) + "," + String.valueOf((int) cdmLocation.getY()));
            saveIt = true;
        }
        // Changes the shared Point in place, so any reference handed out earlier by getCdmLocation
        // sees the loaded value.
        cdmLocation.setLocation(
                Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[1]));

        if (!historyData.containsKey("cdmSize")) {
            historyData.put("cdmSize", String.valueOf((int) cdmSize.getWidth()) + "," + String.valueOf((int) cdmSize.getHeight()));
            saveIt = true;
        }
        cdmSize.setSize(
                Integer.parseInt(historyData.get("cdmSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cdmSize").toString().split(",")[1]));

        if (!historyData.containsKey("cteLocation")) {
            historyData.put("cteLocation", String.valueOf((int) cteLocation.getX()) + "," + String.valueOf((int) cteLocation.getY()));
            saveIt = true;
        }
        cteLocation.setLocation(
                Integer.parseInt(historyData.get("cteLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cteLocation").toString().split(",")[1]));

        if (!historyData.containsKey("cteSize")) {
            historyData.put("cteSize", String.valueOf((int) cteSize.getWidth()) + "," + String.valueOf((int) cteSize.getHeight()));
            saveIt = true;
        }
        cteSize.setSize(
                Integer.parseInt(historyData.get("cteSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cteSize").toString().split(",")[1]));

        if (!historyData.containsKey("bxpLocation")) {
            historyData.put("bxpLocation", String.valueOf((int) bxpLocation.getX()) + "," + String.valueOf((int) bxpLocation.getY()));
            saveIt = true;
        }
        bxpLocation.setLocation(
                Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[1]));

        if (!historyData.containsKey("bxpSize")) {
            historyData.put("bxpSize", String.valueOf((int) bxpSize.getWidth()) + "," + String.valueOf((int) bxpSize.getHeight()));
            saveIt = true;
        }
        bxpSize.setSize(
                Integer.parseInt(historyData.get("bxpSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("bxpSize").toString().split(",")[1]));

        if (!historyData.containsKey("gpsLocation")) {
            historyData.put("gpsLocation", String.valueOf((int) gpsLocation.getX()) + "," + String.valueOf((int) gpsLocation.getY()));
            saveIt = true;
        }
        gpsLocation.setLocation(
                Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[1]));

        if (!historyData.containsKey("gpsSize")) {
            historyData.put("gpsSize", String.valueOf((int) gpsSize.getWidth()) + "," + String.valueOf((int) gpsSize.getHeight()));
            saveIt = true;
        }
        gpsSize.setSize(
                Integer.parseInt(historyData.get("gpsSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("gpsSize").toString().split(",")[1]));

        if (!historyData.containsKey("profileLocation")) {
            historyData.put("profileLocation", String.valueOf((int) profileLocation.getX()) + "," + String.valueOf((int) profileLocation.getY()));
            saveIt = true;
        }
        profileLocation.setLocation(
                Integer.parseInt(historyData.get("profileLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("profileLocation").toString().split(",")[1]));

        if (!historyData.containsKey("profileSize")) {
            historyData.put("profileSize", String.valueOf((int) profileSize.getWidth()) + "," + String.valueOf((int) profileSize.getHeight()));
            saveIt = true;
        }
        profileSize.setSize(
                Integer.parseInt(historyData.get("profileSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("profileSize").toString().split(",")[1]));

        if (!historyData.containsKey("picLocation")) {
            historyData.put("picLocation", String.valueOf((int) picLocation.getX()) + "," + String.valueOf((int) picLocation.getY()));
            saveIt = true;
        }
        picLocation.setLocation(
                Integer.parseInt(historyData.get("picLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("picLocation").toString().split(",")[1]));

        if (!historyData.containsKey("picSize")) {
            historyData.put("picSize", String.valueOf((int) picSize.getWidth()) + "," + String.valueOf((int) picSize.getHeight()));
            saveIt = true;
        }
        picSize.setSize(
                Integer.parseInt(historyData.get("picSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("picSize").toString().split(",")[1]));

        if (!historyData.containsKey("settingsDlgLocation")) {
            historyData.put("settingsDlgLocation", String.valueOf((int) settingsDlgLocation.getX()) + "," + String.valueOf((int) settingsDlgLocation.getY()));
            saveIt = true;
        }
        settingsDlgLocation.setLocation(
                Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[1]));

        if (!historyData.containsKey("settingsDlgSize")) {
            historyData.put("settingsDlgSize", String.valueOf((int) settingsDlgSize.getWidth()) + "," + String.valueOf((int) settingsDlgSize.getHeight()));
            saveIt = true;
        }
        settingsDlgSize.setSize(
                Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[1]));

        if (!historyData.containsKey("settingsDlgDividerLocation")) {
            historyData.put("settingsDlgDividerLocation", String.valueOf(settingsDlgDividerLocation));
            saveIt = true;
        }
        settingsDlgDividerLocation = Integer.parseInt(historyData.get("settingsDlgDividerLocation").toString());
        
        if (!historyData.containsKey("settingsDlgExpandedState")) {
            // The default lists four tab names, each in double quotes and separated by semicolons.
            // settingsDlgExpandedState is normally still empty here, so the loop adds nothing.
            String expandedState = "\"" + "GeneralTab\";\"EquipmentTab\";\"ClientTab\";\"TechnicalTab\"";
            for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
                expandedState = expandedState + settingsDlgExpandedState.elementAt(i);
                if (i < settingsDlgExpandedState.size() - 1) {
                    expandedState = expandedState + ";";
                }                
            }
            historyData.put("settingsDlgExpandedState", expandedState);
            saveIt = true;
        }
        // Splitting on semicolons keeps any quotes around each name, and the vector is cleared
        // first so the file fully decides its contents.
        String[] expandedState = historyData.get("settingsDlgExpandedState").toString().split(";");
        settingsDlgExpandedState.clear();
        for (int i = 0; i < expandedState.length; i++) {
            settingsDlgExpandedState.add(expandedState[i]);
        }
        
        if (!historyData.containsKey("startsSinceLastBackup")) {
            historyData.put("startsSinceLastBackup", String.valueOf(startsSinceLastBackup));
            saveIt = true;
        }
        startsSinceLastBackup = Integer.parseInt(historyData.get("startsSinceLastBackup").toString());
        
        if (!historyData.containsKey("markerVisible")) {
            historyData.put("markerVisible", markerVisible ? "true" : "false");
            saveIt = true;
        }
        // Unlike the Settings flags, only the exact text true gives true here.
        markerVisible = historyData.get("markerVisible").toString().equals("true");

        lastFiles.clear();
        // Reads lastFile_10 down to lastFile_1, so the entry numbered 1, the newest, ends up last
        // in the list, matching updateLastFiles.
        for (int i = 10; i > 0; i--) {
            if (historyData.containsKey("lastFile_" + String.valueOf(i))) {
                lastFiles.add(historyData.get("lastFile_" + String.valueOf(i)).toString());
            }
        }
        
        if (!historyData.containsKey("seriesVisible")) {
            String seriesVisibleState = "";
            // The default joins the seven initial flags with semicolons, giving
            // true;true;false;true;false;true;false.
            for (int i = 0; i < seriesVisible.length; i++) {
                seriesVisibleState = seriesVisibleState + (seriesVisible[i] ? "true" : "false");
                if (i < seriesVisible.length - 1) {
                    seriesVisibleState = seriesVisibleState + ";";
                }                
            }
            historyData.put("seriesVisible", seriesVisibleState);
            saveIt = true;
        }
        String[] seriesVisibleState = historyData.get("seriesVisible").toString().split(";");
        // Each stored entry sets the flag at the same position. The stored list must not be longer
        // than seriesVisible; a shorter list leaves the remaining flags as they were.
        for (int i = 0; i < seriesVisibleState.length; i++) {
            seriesVisible[i] = seriesVisibleState[i].equals("true");
        }

        if (saveIt) {
            try {
                iniFile.saveSection("History", historyData);
            } catch (Exception e) {
                System.err.println("Error while writing History to: " + settingsfile);
                logger.severe("Error while writing History to: " + settingsfile);
            }
        }
    }

    public void saveHistory() {

        // Builds a fresh table each call, so every caller of saveHistory rewrites the whole
        // History section from the current fields.
        Hashtable<String, String> historyData = new Hashtable<String, String>();
        historyData.put("profileDir", profileDir);
        historyData.put("profileExt", profileExt);
        historyData.put("impDir", impDir);
        historyData.put("impExt", impExt);
        historyData.put("impGpsDir", impGpsDir);
        historyData.put("picDir", picDir);
        historyData.put("expGpsDir", expGpsDir);
        historyData.put("cdmImpDir", cdmImpDir);
        historyData.put("cdmExpDir", cdmExpDir);
        historyData.put("cdmRawDir", cdmRawDir);
        historyData.put("cdmImpExt", cdmImpExt);
        historyData.put("gpsImpExt", gpsImpExt);
        historyData.put("cdmExpExt", cdmExpExt);
        historyData.put("cdmLocation", String.valueOf((int) cdmLocation.getX()) + "," + String.valueOf((int) cdmLocation.getY()));
        historyData.put("cdmSize", String.valueOf((int) cdmSize.getWidth()) + "," + String.valueOf((int) cdmSize.getHeight()));
        historyData.put("cteLocation", String.valueOf((int) cteLocation.getX()) + "," + String.valueOf((int) cteLocation.getY()));
        historyData.put("cteSize", String.valueOf((int) cteSize.getWidth()) + "," + String.valueOf((int) cteSize.getHeight()));
        historyData.put("bxpLocation", String.valueOf((int) bxpLocation.getX()) + "," + String.valueOf((int) bxpLocation.getY()));
        historyData.put("bxpSize", String.valueOf((int) bxpSize.getWidth()) + "," + String.valueOf((int) bxpSize.getHeight()));
        historyData.put("gpsLocation", String.valueOf((int) gpsLocation.getX()) + "," + String.valueOf((int) gpsLocation.getY()));
        historyData.put("gpsSize", String.valueOf((int) gpsSize.getWidth()) + "," + String.valueOf((int) gpsSize.getHeight()));
        historyData.put("profileLocation", String.valueOf((int) profileLocation.getX()) + "," + String.valueOf((int) profileLocation.getY()));
        historyData.put("profileSize", String.valueOf((int) profileSize.getWidth()) + "," + String.valueOf((int) profileSize.getHeight()));
        historyData.put("picLocation", String.valueOf((int) picLocation.getX()) + "," + String.valueOf((int) picLocation.getY()));
        historyData.put("picSize", String.valueOf((int) picSize.getWidth()) + "," + String.valueOf((int) picSize.getHeight()));
        historyData.put("settingsDlgLocation", String.valueOf((int) settingsDlgLocation.getX()) + "," + String.valueOf((int) settingsDlgLocation.getY()));
        historyData.put("settingsDlgSize", String.valueOf((int) settingsDlgSize.getWidth()) + "," + String.valueOf((int) settingsDlgSize.getHeight()));
        historyData.put("settingsDlgDividerLocation", String.valueOf(settingsDlgDividerLocation));
        // Joins the expanded names with semicolons and no trailing separator, which is the format
        // loadHistory splits.
        String expandedState = "";
        for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
            expandedState = expandedState + settingsDlgExpandedState.elementAt(i);
            if (i < settingsDlgExpandedState.size() - 1) {
                expandedState = expandedState + ";";
            }
        }
        historyData.put("settingsDlgExpandedState", expandedState);
        historyData.put("startsSinceLastBackup", String.valueOf(startsSinceLastBackup));
        historyData.put("markerVisible", markerVisible ? "true" : "false");
        String seriesVisibleState = "";
        for (int i = 0; i < seriesVisible.length; i++) {
            seriesVisibleState = seriesVisibleState + (seriesVisible[i] ? "true" : "false");
            if (i < seriesVisible.length - 1) {
                seriesVisibleState = seriesVisibleState + ";";
            }                
        }
        historyData.put("seriesVisible", seriesVisibleState);

        // Numbers entries from the end of the list: for [a, b, c] it writes lastFile_1 = c,
        // lastFile_2 = b and lastFile_3 = a.
        int i = 0;
        for (int c = lastFiles.size(); c > 0; c--) {
            historyData.put("lastFile_" + String.valueOf(++i), lastFiles.get(c - 1));
        }
        try {
            iniFile.saveSection("History", historyData);
        } catch (Exception e) {
            System.err.println("Error while writing History to: " + settingsfile);
            logger.severe("Error while writing History to: " + settingsfile);
        }
    }

    public void setProfileDir(final String name) {
        // Splits a full file path into its folder and extension. For example, /data/tours/a.tur
        // gives profileDir /data/tours and profileExt tur. A separator or dot at index 0 leaves
        // that part unchanged.
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0) {
            profileDir = name.substring(0, p);
        }
        p = name.lastIndexOf(".");
        if (p > 0) {
            profileExt = name.substring(p + 1, name.length());
        }
        // The new values are written to History immediately.
        saveHistory();
    }

	
	//----------------- Basic Settings like direcotories --------------------------
	public void setImpDir(String impD){
		// Keeps the folder of the chosen import file, so a name with no separator after index 0
		// leaves impDir unchanged.
		int i = impD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			impDir = impD.substring(0,i);
		}	
		// also derive the extension of the import file
		i = impD.lastIndexOf(".");
		if (i > 0) {
			impExt = impD.substring(i+1,impD.length());
		}	
		saveHistory();
	}
	public String getImpDir(){
		return impDir;
	}
	public String getImpExt(){
		return impExt;
	}
	
	/**
	 * Works like setImpDir, but the extension goes into gpsImpExt, the same field setGpsImpExt
	 * sets, not a separate import field.
	 */
	public void setImpGpsDir(String impGpsD){
		int i = impGpsD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			impGpsDir = impGpsD.substring(0,i);
		}	
		// also derive the extension of the GPS import file
		i = impGpsD.lastIndexOf(".");
		if (i > 0) {
			gpsImpExt = impGpsD.substring(i+1,impGpsD.length());
		}	
		saveHistory();
	}
	public String getImpGpsDir(){
		return impGpsDir;
	}
	
	/**
	 * Only the folder is kept; the picture file's extension is not recorded.
	 */
	public void setPicDir(String picD){
		int i = picD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			picDir = picD.substring(0,i);
		}	
		saveHistory();
	}
	public String getPicDir(){
		return picDir;
	}

	/**
	 * Despite the field's initial value tcx, this setter stores a folder taken from the given
	 * path.
	 */
	public void setExpGpsDir(String expGpsD){
		int i = expGpsD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			expGpsDir = expGpsD.substring(0,i);
		}	
		saveHistory();
	}
	public String getExpGpsDir(){
		return expGpsDir;
	}

	
	/**
	 * routine to load the trace settings
	 */
	private void loadTrace(){
		
		Hashtable<String, String > traceData = new Hashtable<String, String> ();
		// isAvail is false only when the Trace section cannot be read, and only then is the
		// section written. A key missing from an existing section is filled in memory only.
		boolean isAvail = true; // true if exist already in the ini file
		//Read Trace
		try {
			traceData = iniFile.loadSection("Trace");
		} catch (Exception e) {
			System.out.println("Error while reading Trace from: " + settingsfile + ". Create default.");
			logger.info("Error while reading Trace from: " + settingsfile + ". Create default.");
			traceData = new Hashtable<String,String>();
			isAvail = false;
		}    	
		if(!traceData.containsKey("traceLevel")){
			traceData.put("traceLevel", String.valueOf(traceLevel)); 
		}
		// now we set the parameters 
		this.traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());
		if (!isAvail){
			// save only new traces
			try {
				iniFile.saveSection("Trace", traceData);
			} catch (Exception e) {
				System.err.println("Error while writing Trace to: " + settingsfile);
				logger.severe("Error while writing Trace to: " + settingsfile);
			}   			
		}
	}
	
	/**
	 * routine to load the gpsviewer settings
	 */
	private void loadGPSViewer(){
		
		Hashtable<String, String > gpsData = new Hashtable<String, String> ();
		// isAvail records whether the section was read, and saveIt whether any key was added. The
		// section is written if either shows something missing.
		boolean isAvail  = true; // true if exist already in the ini file
		boolean saveIt   = false; // true if not exist
		//Read GPSViewer
		try {
			gpsData = iniFile.loadSection("GPSViewer");
		} catch (Exception e) {
			System.out.println("Error while reading GPSViewer from: " + settingsfile + ". Create default.");
			logger.info("Error while reading GPSViewer from: " + settingsfile + ". Create default.");
			gpsData = new Hashtable<String,String>();
			isAvail = false;
		}   
		if(!gpsData.containsKey("url")){
			gpsData.put("url", gpsviewerUrl); 
			saveIt = true;
		}
		// now we set the parameters 
		gpsviewerUrl = gpsData.get("url").toString();
		
		if(!gpsData.containsKey("tileProvider")){
			gpsData.put("tileProvider", gpsviewerTileProvider); 
			saveIt = true;
		}
		gpsviewerTileProvider = gpsData.get("tileProvider").toString();

		if(!gpsData.containsKey("tileProviderKey")){
			gpsData.put("tileProviderKey", gpsviewerTileProviderKey); 
			saveIt = true;
		}
		gpsviewerTileProviderKey = gpsData.get("tileProviderKey").toString();

		if(!gpsData.containsKey("homeLat")){
			gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat)); 
			saveIt = true;
		}
		// Coordinates are parsed as doubles; non-numeric text throws NumberFormatException out of
		// the load.
		gpsviewerHomeLat = Double.parseDouble(gpsData.get("homeLat").toString());
		if(!gpsData.containsKey("homeLon")){
			gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon)); 
			saveIt = true;
		}
		gpsviewerHomeLon = Double.parseDouble(gpsData.get("homeLon").toString());
		if(!gpsData.containsKey("lineWidth")){
			gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth)); 
			saveIt = true;
		}				
		gpsviewerLineWidth = Integer.parseInt(gpsData.get("lineWidth").toString());
		if(!gpsData.containsKey("lineColor")){
			gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor)); 
			saveIt = true;
		}	
		// Colours are stored through Utils.getColorStr and parsed back through Utils.getColor, so
		// both must use the same text format.
		gpsviewerLineColor = Utils.getColor(gpsData.get("lineColor").toString());
		if(!gpsData.containsKey("overlayColor")){
			gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor)); 
			saveIt = true;
		}	
		gpsviewerOverlayColor = Utils.getColor(gpsData.get("overlayColor").toString());
		if(!gpsData.containsKey("pointColor")){
			gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor)); 
			saveIt = true;
		}	
		gpsviewerTrackPtColor = Utils.getColor(gpsData.get("pointColor").toString());
		if(!gpsData.containsKey("iconImage")){
			gpsData.put("iconImage", gpsviewerIconImage); 
			saveIt = true;
		}				
		gpsviewerIconImage = gpsData.get("iconImage").toString();
		if(!gpsData.containsKey("iconWidth")){
			gpsData.put("iconWidth", String.valueOf(gpsviewerIconWidth)); 
			saveIt = true;
		}				
		gpsviewerIconWidth = Integer.parseInt(gpsData.get("iconWidth").toString());
		if(!gpsData.containsKey("iconHeight")){
			gpsData.put("iconHeight", String.valueOf(gpsviewerIconHeight)); 
			saveIt = true;
		}				
		gpsviewerIconHeight = Integer.parseInt(gpsData.get("iconHeight").toString());

		if(!gpsData.containsKey("ownCacheOn")){
			gpsData.put("ownCacheOn", (gpsviewerOwnCacheOn?"true":"false")); 
			saveIt = true;
		}				
		// Any value except the exact text false switches the own cache on.
		gpsviewerOwnCacheOn = !gpsData.get("ownCacheOn").toString().equals("false");
		
		if(!gpsData.containsKey("ownCache")){
			gpsData.put("ownCache", String.valueOf(gpsviewerOwnCache)); 
			saveIt = true;
		}				
		gpsviewerOwnCache = gpsData.get("ownCache").toString();

		if(!gpsData.containsKey("device")){
			gpsData.put("device", String.valueOf(gpsdevice)); 
			saveIt = true;
		}				
		gpsdevice = Integer.parseInt(gpsData.get("device").toString());
		
		if(!gpsData.containsKey("backupdir")){
			gpsData.put("backupdir", gpsbackupdir); 
			saveIt = true;
		}				
		gpsbackupdir = gpsData.get("backupdir").toString();

		if(!gpsData.containsKey("pcdrive")){
			gpsData.put("pcdrive", gpspcdrive); 
			saveIt = true;
		}				
		gpspcdrive = gpsData.get("pcdrive").toString();

		if(!gpsData.containsKey("targetformat")){
			gpsData.put("targetformat", gpstargetformat); 
			saveIt = true;
		}				
		gpstargetformat = gpsData.get("targetformat").toString();

		if(!gpsData.containsKey("eleType")){
			gpsData.put("eleType", gpsEleType); 
			saveIt = true;
		}				
		gpsEleType = gpsData.get("eleType").toString();

		if(!gpsData.containsKey("gpsgeouser")){
			gpsData.put("gpsgeouser", gpsgeouser); 
			saveIt = true;
		}				
		gpsgeouser = gpsData.get("gpsgeouser").toString();
		
		if(!gpsData.containsKey("gpsgisserver")){
			gpsData.put("gpsgisserver", gpsgisserver); 
			saveIt = true;
		}				
		gpsgisserver = gpsData.get("gpsgisserver").toString();
			
		// Both branches write the same table; the split only skips writing when the section
		// existed and no key was missing.
		if (isAvail){
			if (saveIt){
				// save only new parameters
				try {
					iniFile.saveSection("GPSViewer", gpsData);
				} catch (Exception e) {
					System.err.println("Error while writing GPSViewer to: " + settingsfile);
					logger.severe("Error while writing GPSViewer to: " + settingsfile);
				}   			
			}
		} else {
			try {
				iniFile.saveSection("GPSViewer", gpsData);
			} catch (Exception e) {
				System.err.println("Error while writing GPSViewer to: " + settingsfile);
				logger.severe("Error while writing GPSViewer to: " + settingsfile);
			}   			
			
		}
	}

	/**
	 * routine to load the babel settings
	 */
	private void loadGPSBabel(){
		
		Hashtable<String, String > gpsData = new Hashtable<String, String> ();
		boolean isAvail  = true; // true if exist already in the ini file
		boolean saveIt   = false; // true if not exist
		//Read GPSBabel
		try {
			// Follows the same read, fill and conditional write pattern as loadGPSViewer, for the
			// four converter keys.
			gpsData = iniFile.loadSection("GPSBabel");
		} catch (Exception e) {
			System.out.println("Error while reading GPSBabel from: " + settingsfile + ". Create default.");
			logger.info("Error while reading GPSBabel from: " + settingsfile + ". Create default.");
			gpsData = new Hashtable<String,String>();
			isAvail = false;
		}   
		if(!gpsData.containsKey("babelPath")){
			gpsData.put("babelPath", babelPath); 
			saveIt = true;
		}
		// now we set the parameters 
		babelPath = gpsData.get("babelPath").toString();
		
		if(!gpsData.containsKey("babelPort")){
			gpsData.put("babelPort", babelPort); 
			saveIt = true;
		}
		babelPort = gpsData.get("babelPort").toString();

		if(!gpsData.containsKey("babelDevice")){
			gpsData.put("babelDevice", babelDevice); 
			saveIt = true;
		}
		babelDevice = gpsData.get("babelDevice").toString();

		if(!gpsData.containsKey("babelName")){
			gpsData.put("babelName", String.valueOf(babelName)); 
			saveIt = true;
		}
		babelName = gpsData.get("babelName").toString();
		
		if (isAvail){
			if (saveIt){
				// save only new parameters
				try {
					iniFile.saveSection("GPSBabel", gpsData);
				} catch (Exception e) {
					System.err.println("Error while writing GPSBabel to: " + settingsfile);
					logger.severe("Error while writing GPSBabel to: " + settingsfile);
				}   			
			}
		} else {
			try {
				iniFile.saveSection("GPSBabel", gpsData);
			} catch (Exception e) {
				System.err.println("Error while writing GPSBabel to: " + settingsfile);
				logger.severe("Error while writing GPSBabel to: " + settingsfile);
			}   			
			
		}
	}

	
	/**
	 * routine to load the web access settings
	 */
	private void loadWebAccess(){
		
		Hashtable<String, String > webData = new Hashtable<String, String> ();
		boolean isAvail = true; // true if exist already in the ini file
		boolean saveIt   = false; // true if not exist
		//Read Webaccess
		try {
			// Same pattern as loadGPSViewer for the WebAccess section. webSyncmode is the only
			// value parsed as a number.
			webData = iniFile.loadSection("WebAccess");
		} catch (Exception e) {
			System.out.println("Error while reading WebAccess from: " + settingsfile + ". Create default.");
			logger.info("Error while reading WebAccess from: " + settingsfile + ". Create default.");
			webData = new Hashtable<String,String>();
			isAvail = false;
		}   
		if(!webData.containsKey("webDomain")){
			webData.put("webDomain", webDomain); 
			saveIt = true;
		}
		// now we set the parameters 
		webDomain = webData.get("webDomain").toString();

		if(!webData.containsKey("webUsername")){
			webData.put("webUsername", webUsername); 
			saveIt = true;
		}
		// now we set the parameters 
		webUsername = webData.get("webUsername").toString();

		if(!webData.containsKey("webPassword")){
			webData.put("webPassword", webPassword); 
			saveIt = true;
		}
		// now we set the parameters 
		webPassword = webData.get("webPassword").toString();

		if(!webData.containsKey("webUploadScript")){
			webData.put("webUploadScript", webUploadScript); 
			saveIt = true;
		}
		// now we set the parameters 
		webUploadScript = webData.get("webUploadScript").toString();

		if(!webData.containsKey("webDownloadScript")){
			webData.put("webDownloadScript", webDownloadScript); 
			saveIt = true;
		}
		// now we set the parameters 
		webDownloadScript = webData.get("webDownloadScript").toString();

		if(!webData.containsKey("webToursname")){
			webData.put("webToursname", webToursname); 
			saveIt = true;
		}
		// now we set the parameters 
		webToursname = webData.get("webToursname").toString();

		if(!webData.containsKey("webSyncmode")){
			webData.put("webSyncmode", String.valueOf(webSyncmode)); 
			saveIt = true;
		}
		// now we set the parameters 
		webSyncmode = Integer.parseInt(webData.get("webSyncmode").toString());
		
		if (isAvail){
			if (saveIt){
				// save only new parameters
				try {
					iniFile.saveSection("WebAccess", webData);
				} catch (Exception e) {
					System.err.println("Error while writing WebAccess to: " + settingsfile);
					logger.severe("Error while writing WebAccess to: " + settingsfile);
				}   			
			}
		} else {
			try {
				iniFile.saveSection("WebAccess", webData);
			} catch (Exception e) {
				System.err.println("Error while writing WebAccess to: " + settingsfile);
				logger.severe("Error while writing WebAccess to: " + settingsfile);
			} 
		}
	}
	
	
	
	/**
	 * routine to load the biker settings
	 */
	private void loadBiker(){
		
		//Read Biker
		biker.clear();
		try {
			// Missing keys below are added to the biker table but never written here; the file
			// gets them on the next saveBiker.
			biker = iniFile.loadSection("Biker");
		} catch (Exception e) {
			System.err.println("Error while reading Biker from: " + settingsfile);
			logger.severe("Error while reading Biker from: " + settingsfile);
			biker = new Hashtable<String,String>();
		}    	
		// now for each parameters for pulsemin,... check if available
		if(!biker.containsKey("weight")){
			biker.put("weight", "75"); 
		}
		bikerWeight = Integer.parseInt(biker.get("weight").toString());
		if(!biker.containsKey("height")){
			biker.put("height", "180"); 
		}
		bikerHeight = Integer.parseInt(biker.get("height").toString());			
		if(!biker.containsKey("firstname")){
			biker.put("firstname", "Max"); 
		}
		firstname        = biker.get("firstname").toString();			
		if(!biker.containsKey("lastname")){
			biker.put("lastname", "Mustermann"); 
		}
		lastname         = biker.get("lastname").toString();			
		if(!biker.containsKey("org")){
			biker.put("org", "My club"); 
		}
		club             = biker.get("org").toString();			
		if(!biker.containsKey("hfMin")){
			biker.put("hfMin", "120"); 
		}
		hfMin = Integer.parseInt(biker.get("hfMin").toString());
		if(!biker.containsKey("hfMax")){
			biker.put("hfMax", "180"); 
		}
		hfMax = Integer.parseInt(biker.get("hfMax").toString());
		if(!biker.containsKey("pulsemin")){
			biker.put("pulsemin", "60"); 
		}
		bikerHfMin = Integer.parseInt(biker.get("pulsemin").toString());
		if(!biker.containsKey("pulsemax")){
			biker.put("pulsemax", "180"); 
		}
		bikerHfMax = Integer.parseInt(biker.get("pulsemax").toString());
		if(!biker.containsKey("bikerLapTime")){
			biker.put("bikerLapTime", "360"); 
		}
		bikerLapTime = Integer.parseInt(biker.get("bikerLapTime").toString());
		if(!biker.containsKey("showHF")){
			biker.put("showHF", "0"); 
		}
		// Stored as a number: 0 means false and any other integer means true. Text such as true
		// throws NumberFormatException.
		showHF           = (Integer.parseInt(biker.get("showHF").toString()) != 0);

		if(!biker.containsKey("birthday")){
			biker.put("birthday", "01.01.1970"); 
		}
		// The stored birthday passes through Utils.formatDate, so the field holds that method's
		// output rather than the raw text.
		birthday        = Utils.formatDate(biker.get("birthday").toString());
		if(!biker.containsKey("homelocation")){
			biker.put("homelocation", "Home"); 
		}
		homelocation    = biker.get("homelocation").toString();
		
		// Removes the bikes key from the cached table only; the file still holds it until
		// saveBiker writes the section.
		if (biker.containsKey("bikes")) {
			// remove the obsolete parameter
			biker.remove("bikes");
		}
	}
	
	public void saveBiker() {
		// Writes into the existing biker table so that keys this class does not manage survive.
		// String.valueOf turns a null name into the text null.
		biker.put("weight", String.valueOf(bikerWeight));
		biker.put("height", String.valueOf(bikerHeight));
		biker.put("firstname", String.valueOf(firstname)); 
		biker.put("lastname", String.valueOf(lastname)); 
		biker.put("org", String.valueOf(club)); 
		biker.put("hfMin", String.valueOf(hfMin)); 
		biker.put("hfMax", String.valueOf(hfMax)); 
		biker.put("pulsemin", String.valueOf(bikerHfMin)); 
		biker.put("pulsemax", String.valueOf(bikerHfMax)); 
		biker.put("bikerLapTime", String.valueOf(bikerLapTime)); 
		biker.put("birthday", String.valueOf(birthday)); 
		biker.put("homelocation", String.valueOf(homelocation)); 
		biker.put("showHF", (showHF?"1":"0")); 
		try {
			iniFile.saveSection("Biker", biker);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}		
	}
	
    /**
     * routine to save the gpsviewer parameters
     */
	public void saveGPSViewer() {
		Hashtable<String, String > gpsData = new Hashtable<String, String> ();
		// Builds the full GPSViewer section, including the device and geo keys, so it mirrors
		// everything loadGPSViewer reads.
		gpsData.put("url", String.valueOf(gpsviewerUrl));
		gpsData.put("iconImage", String.valueOf(gpsviewerIconImage));
		gpsData.put("iconWidth", String.valueOf(gpsviewerIconWidth));
		gpsData.put("iconHeight", String.valueOf(gpsviewerIconHeight));
		
		gpsData.put("tileProvider", String.valueOf(gpsviewerTileProvider)); 
		gpsData.put("tileProviderKey", String.valueOf(gpsviewerTileProviderKey)); 
		gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat)); 
		gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon)); 
		gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth)); 
		gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor)); 
		gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor)); 
		gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor)); 
		gpsData.put("ownCacheOn", (gpsviewerOwnCacheOn?"true":"false")); 
		gpsData.put("ownCache", gpsviewerOwnCache); 
		gpsData.put("device", String.valueOf(gpsdevice)); 
		gpsData.put("backupdir", String.valueOf(gpsbackupdir)); 
		gpsData.put("pcdrive", String.valueOf(gpspcdrive)); 
		gpsData.put("targetformat", String.valueOf(gpstargetformat)); 
		gpsData.put("eleType", gpsEleType); 
		gpsData.put("gpsgeouser", gpsgeouser); 
		gpsData.put("gpsgisserver", gpsgisserver); 
		try {
			iniFile.saveSection("GPSViewer", gpsData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

	public void saveGPSBabel () {
		// Writes all four converter keys, so the next loadGPSBabel finds none missing.
		Hashtable<String, String > gpsData = new Hashtable<String, String> ();
		
		gpsData.put("babelPath", String.valueOf(babelPath)); 
		gpsData.put("babelPort", String.valueOf(babelPort)); 
		gpsData.put("babelDevice", String.valueOf(babelDevice)); 
		gpsData.put("babelName", String.valueOf(babelName)); 
		try {
			iniFile.saveSection("GPSBabel", gpsData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

	/**
     * save web acess parameters
     */
	public void saveWebAccesss () {
		// Writes every WebAccess key that loadWebAccess reads, with webSyncmode as text.
		Hashtable<String, String > webData = new Hashtable<String, String> ();

		webData.put("webDomain", webDomain); 
		webData.put("webUsername", webUsername); 
		webData.put("webPassword", webPassword); 
		webData.put("webUploadScript", webUploadScript); 
		webData.put("webDownloadScript", webDownloadScript); 
		webData.put("webToursname", webToursname); 
		webData.put("webSyncmode", String.valueOf(webSyncmode)); 
		
		try {
			iniFile.saveSection("WebAccess", webData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}
		
	public void loadDiagramSettings()
	{	
		// Clears both the vector and the cache. A failed read leaves both empty, and nothing is
		// written back for this section.
		diagramSettings.removeAllElements();		
		
		diagramSettingsData.clear();
		
		try
		{
			diagramSettingsData=iniFile.loadSection("Diagram");			  				 
		} catch (Exception e)
		{
			System.err.println("Error while reading Diagram Settings from: " + settingsfile + " Create default.");
			logger.info("Error while reading Diagram Setting from: " + settingsfile + " Create default.");
			
			diagramSettingsData = new Hashtable<String, String>();
			e.printStackTrace();
		}
		 
		Iterator<String> it = diagramSettingsData.keySet().iterator();
	   
		String actName;			
		String actValue;

		DiagramData actEntry;
		
		 // Creates one DiagramData per key, named by the key and parsed from its value, in
		 // Hashtable order.
		 while (it.hasNext())
		 {
			actName = (String)it.next();
			actValue = (String)diagramSettingsData.get(actName);
			actEntry = new DiagramData(actName, actValue);						
			diagramSettings.addElement(actEntry);			
		 }
			 
	}
	
	
	public void saveDiagramSettings()
	{
    		
    	// Rebuilds the Diagram cache from the vector through getName and toIniString, then writes
    	// it in one saveSection call.
    	diagramSettingsData.clear();
    	
        for (int i=0; i<diagramSettings.size(); i++)
        {
    		DiagramData dia = (DiagramData)diagramSettings.elementAt(i);
    		
    		diagramSettingsData.put(dia.getName(), dia.toIniString());    			
    	}
    	
        try
		{
			iniFile.saveSection("Diagram", diagramSettingsData);
		} catch (Exception e)
		{
			System.err.println("Error while writing Diagram Settings to: " + settingsfile);
			logger.severe("Error while writing Diagram Settings to: " + settingsfile);
		}
	}
	
    public void setDiagramSetting(Vector<DiagramData> diaVec)  
    {	
    	// Stores a new Vector holding the same elements, so later adds or removes on the caller's
    	// vector do not change this list; the elements themselves are shared.
    	diagramSettings = new Vector<DiagramData>(diaVec.subList(0, diaVec.size()));
    }
    
	public void loadCategorySettings()
	{		
		categorySettings.removeAllElements();
		
		categorySettingsData.clear();
		
		try
		{
			// Same scheme as loadDiagramSettings, reading the CategoryGroups section into
			// CategoryGroup objects; a failed read leaves the list empty.
			categorySettingsData=iniFile.loadSection("CategoryGroups");
		} catch (Exception e)
		{
			System.err.println("Error while reading CategoryGroups from: " + settingsfile +" Create default.");
			logger.info("Error while reading CategoryGroups from: " + settingsfile +" Create default.");
			categorySettingsData = new Hashtable<String, String>();
		}
		 
		Iterator<String> it = categorySettingsData.keySet().iterator();
	   
		String actName;			
		String actValue;
		
		CategoryGroup actEntry;
		
		 while (it.hasNext())
		 {
			actName = (String)it.next();
			actValue = (String)categorySettingsData.get(actName);
			actEntry = new CategoryGroup(actName, actValue);						
			categorySettings.addElement(actEntry);			
		 }			 
	}
	
	
	public void saveCategorySettings()
	{    		
    	// Rebuilds the CategoryGroups cache from the vector before writing it.
    	categorySettingsData.clear();
    	
        for (int i=0; i<categorySettings.size(); i++)
        {
    		CategoryGroup act = (CategoryGroup)categorySettings.elementAt(i);
    		
    		categorySettingsData.put(act.getName(), act.toIniString());    			
    	}
    	
        try
		{
			iniFile.saveSection("CategoryGroups", categorySettingsData);
			
		} catch (Exception e)
		{
			System.err.println("Error while writing CategoryGroups to: " + settingsfile);
			logger.severe("Error while writing CategoryGroups to: " + settingsfile);
		}
	}
	
    public void setCatagorySetting(Vector<CategoryGroup> diaVec)  
    {	
    	// Takes a shallow copy of the given groups, as setDiagramSetting does.
    	categorySettings = new Vector<CategoryGroup>(diaVec.subList(0, diaVec.size()));
    }
	    
    
    /* Equipments handler */
    public void loadEquipments()
	{		
		equipment.removeAllElements();
		
		try
		{
			// Replaces the shared handler with a new one on the same file, so every later load and
			// save works through this instance.
			iniFile = new IniFileHandler(settingsfile);
			Vector<String> sections = iniFile.getSections();
			
			String section;
			EquipData equip = null;
	
			Hashtable<String, String> sectionData;
			Iterator<String> sIt = sections.iterator();
			
			while (sIt.hasNext()) {
				section = sIt.next().toString();

				// Every section whose name starts with Equipment becomes one EquipData object.
				if (section.startsWith("Equipment")) {
					
					sectionData = iniFile.loadSection(section);
					equip = new EquipData(section, sectionData);
					// Removes the first ten characters, the length of Equipment followed by a dot.
					// For example, Equipment.Road becomes Road.
					equip.setName(equip.getName().substring(10));
			
					equipment.addElement(equip.getName());									
					// equipments receives a clone while equipment receives only the name, so the
					// two vectors are filled in the same order.
					equipments.addElement((EquipData)equip.clone());
				}
			}
			
			// Moves the default entry to the front of equipments; equipment keeps the file order.
			sortEquipmentsAfterDefault();
		
		} catch (Exception e)
		{
			e.printStackTrace();	
			String msg = "Error while reading equipments from: " + settingsfile
			 + " /n" + e.getClass().getName() + ": " + e.getMessage();			
			System.err.println(msg);
			logger.severe(msg);			
			
			System.err.println(e);
		}
	}

	/**
	 * Expects the full section name including the Equipment. prefix, and returns null when that
	 * section cannot be loaded.
	 */
	public EquipData loadEquipment(String equipStr)
	{
		EquipData equip = null;
		Hashtable<String, String> sectionData;
		
		try
		{							
			sectionData = iniFile.loadSection(equipStr);
		} catch (Exception e)
		{
			return equip;
		}
									
		equip = new EquipData(equipStr, sectionData);
		equip.setName(equip.getName().substring(10));
		
		return equip;
	}

	public void saveEquipment(EquipData equipData)
	{	
		// Copies the new data into the matching in-memory entry, if one exists, then writes the
		// section whether or not a match was found.
		Iterator<EquipData> it = equipments.iterator();		
		EquipData equip;
		
		while (it.hasNext()) {
			equip = it.next();

			if (equip.getName().equals(equipData.getName())) {
				equip.setData(equipData.getData());
				break;
			}
		}
		
		try
		{
			// The section name is Equipment. plus the given name, the reverse of the prefix
			// removal in loadEquipments.
			iniFile.saveSection("Equipment." + equipData.getName(), equipData.getData());
		} catch (Exception e)
		{
			System.out.println("saveEquipment failed for: " + equipData.getName());
			logger.info("saveEquipment failed for: " + equipData.getName());
		}
    }
	
	public void saveEquipments()
	{
		EquipData equip;
		
		// Saves each entry through saveEquipment, which finds that same entry again and copies its
		// own data onto it before writing.
		for (int i = 0; i < equipments.size(); i++) {
    		equip = (EquipData)equipments.elementAt(i);   
    		
    		saveEquipment(equip);
		}
	}

	public void deleteEquipment(String equip) {
		try {

			// Removes only the section from the file; the equipment and equipments vectors are not
			// changed here.
			iniFile.deleteSection("Equipment." + equip);

		} catch (Exception e) {
			System.out.println("deleteEquipment failed for: " + equip);
			logger.info("deleteEquipment failed for: " + equip);
		}
	}

	/**
	 * Updates the equipments Activity
	 *
	 * @param oldAct the old activity
	 * @param newAct the new activity
	 */
    public void updateEquipmentActivity(String oldAct, String newAct)
    {
    	Enumeration<String> e = equipment.elements();
    	EquipData eqd;
    	Hashtable<String, String> eqdData;
    	
    	// Walks the equipment names, finds each EquipData by name and rewrites the activity key of
    	// those whose activity equals oldAct, saving each one.
    	while (e.hasMoreElements()) 
        {     		
    		eqd = getEquipment(e.nextElement().toString());      
    		
    		if(oldAct.equals(eqd.getActivity()))
    		{    			
    			eqdData = eqd.getData();
    			eqdData.put("activity", newAct);
    			eqd.setData(eqdData);
    			saveEquipment(eqd);
    		}
        }    	
    }

    public String getName(String argName)
    {
    	// Returns the part before the first slash, for example Road/Front gives Road. A slash at
    	// index 0, or none, returns the whole name.
    	int pos = argName.indexOf('/');

    	if (pos > 0)
    	{
    		return argName.substring(0, pos);
    	}
    	return argName;
    }

	/**
	 * Only an exact name match counts; an unknown name gives false.
	 */
	public boolean isDefaultEquipment(String equipmentName) {
		Iterator<EquipData> it = equipments.iterator();
		EquipData equip;

		while (it.hasNext()) {
			equip = it.next();

			if (equip.getName().equals(equipmentName))				
				return equip.isDefaultEquip();
		}

		return false;
	}

	public EquipData getEquipment(String equipmentName) {
		Iterator<EquipData> it = equipments.iterator();
		EquipData equip;

		while (it.hasNext()) {
			equip = it.next();

			// An exact name match is tried first across all entries before the prefix search
			// below.
			if (equip.getName().equals(equipmentName))
				return equip;
		}

		// no exact match: take the first equipment named "<equipmentName>/..."
		it = equipments.iterator();

		while (it.hasNext()) {
			equip = it.next();

			// The prefix must start at index 0 and include the slash. For example, Road matches
			// Road/Front but not RoadBike.
			if (equip.getName().indexOf(equipmentName + "/") == 0)
				return equip;
		}

		return null;
	}

	public String getDefaultEquipment() {
		Iterator<EquipData> it = equipments.iterator();
		EquipData equip;

		while (it.hasNext()) {
			equip = it.next();

			if (equip.isDefaultEquip())
				return equip.getName();
		}

		// The returned text is an in-band marker, not an equipment name;
		// sortEquipmentsAfterDefault relies on getEquipment finding nothing for it.
		return "no default Equipment";
	}

	public void sortEquipmentsAfterDefault()
	{
		int idxDef = 0;

		EquipData equip;
		// Looks up the default by name through getEquipment, so nothing moves when no entry is
		// flagged.
		EquipData defEquip = getEquipment(getDefaultEquipment());

		if (defEquip != null) {

			// Clears every flag while remembering the index of the flagged entry, then sets the
			// flag only on defEquip. For [A, B*, C], B is removed at index 1 and inserted at 0,
			// giving [B, A, C].
			for (int i = 0; i < equipments.size(); i++) {
				equip = equipments.get(i);

				if (equip.isDefaultEquip())
					idxDef = i;

				equip.setDefaultEquip(false);
			}

			defEquip.setDefaultEquip(true);

			equipments.remove(idxDef);
			equipments.insertElementAt(defEquip, 0);
		}
	}

	public String[] getEquipsAsArray()
	{
		// Relies on Vector.toString giving [a, b]. For Road and MTB, the text [Road, MTB] loses
		// its brackets and splits into Road and MTB. An empty vector gives one empty string.
		String tmpStr = equipment.toString().substring(1);
		tmpStr = tmpStr.substring(0, tmpStr.indexOf("]"));

		// get all Equipments to a String array
		return tmpStr.split(", ");
	}
   
    public void loadLimits()
	{			
		// Loads the five limits sections in order, each through loadLimitsData, which can write
		// defaults into the file.
		limitsPulseTrain = loadLimitsData("LimitsPulseTrain");
		limitsPulseStat = loadLimitsData("LimitsPulseStat");
		limitsSpeed = loadLimitsData("LimitsSpeed");
		limitsGrad = loadLimitsData("LimitsGrad");
		limitsPower = loadLimitsData("LimitsPower");		
	}
	
	public Vector<String> loadLimitsData(String limitSection)
	{
		Vector<String> limitsData = new Vector<String>();
		
		try
		{					
			// On a failed read, the default section is appended to the file and the read is
			// retried once. If the retry fails too, null is returned and stored by loadLimits.
			limitsData = iniFile.loadSectionAsVector(limitSection);
		} catch (Exception e)
		{
			System.err.println("Error while reading section " + limitSection + " from: " + settingsfile + " Create default.");
			logger.info("Error while reading section " + limitSection + " from: " + settingsfile + " Create default.");			
			addDefaultLimits2OptionsFile(limitSection);						
								
			try
			{			
				limitsData = iniFile.loadSectionAsVector(limitSection);
			} catch (Exception ex)
			{
				limitsData = null;			
			}
		}
		
		return limitsData;
	}
	
	public void saveLimits()
	{    		
        // Writes each of the five limits vectors as its own section through saveLimitsData.
        saveLimitsData("LimitsPulseTrain", limitsPulseTrain);  
        saveLimitsData("LimitsPulseStat", limitsPulseStat);
        saveLimitsData("LimitsSpeed", limitsSpeed);
        saveLimitsData("LimitsGrad", limitsGrad);
        saveLimitsData("LimitsPower", limitsPower);
	}
	
	public void saveLimitsData(String limitSection, Vector<String> limitData)
	{    		
    	try
		{
			// A failure is only logged, so the other sections in saveLimits are still attempted.
			iniFile.saveSectionAsVector(limitSection, limitData);
		} catch (Exception e)
		{
			System.out.println("saveLimit failed for: " + limitSection);
			logger.info("saveLimit failed for: " + limitSection);
		}
	}
	
	public void createDefaultSettingsFile() {

		BufferedWriter out = null;

		System.out.println("Automatic creation of " + settingsfile + " ...");
		logger.info("Automatic creation of " + settingsfile + " ...");

		try {
			// OutputStreamWriter without a charset writes in the platform default encoding.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(settingsfile)));
			out.write("# Configuration file for DalvaTec.");
			
			out.newLine();
			out.newLine();
			
			//default Settings - [Settings]
			out.write("[Settings]");	out.newLine();
			out.write("ccDevName=HAC4");	out.newLine();											
			String serialPortPrefix;
			// The serial port default is COM1 on Windows and a device path on Solaris, macOS and
			// other systems.
			if (OperatingSystem.isWindows())
				serialPortPrefix = "COM1";
			else if (OperatingSystem.isSolaris())
				serialPortPrefix = "/dev/term/";
			else if (OperatingSystem.isMacOs())
				serialPortPrefix = "/dev/tty.usb0";
			else
				serialPortPrefix = "/dev/ttyS0";
			out.write("ccDevSerialPort=" + serialPortPrefix);								
			out.newLine();
			// Records the data directory as a key in Settings; loadSettings does not read this
			// key.
			out.write("dataDirectory=" + dataDir);
			out.newLine();
			out.write("createDataYearDir=true");
			out.newLine();	
			
			out.newLine();
			
			//default Settings - [Activity]
			out.write("[Activity]");
			out.newLine();
			// Activity values use the five-part form that loadActivity expects: default flag,
			// speed unit, two targets and 50.
			out.write("Bike=true;km/h;5000;50000;50");  	//Bike
			
			out.newLine();
			out.write("Run=false;min/km;1000;10000;50");	//Run

			out.newLine();
			
			//default Settings - [Biker]
			out.write("[Biker]");
			out.newLine();
			out.write("avs=0");  
			out.newLine();
			out.write("weight=80");	
			out.newLine();					
			out.write("height=184");
			out.newLine();
			out.write("pulsemax=180");
			out.newLine();
			out.write("pulsemin=60");
			out.newLine();
			out.write("lastname=Mustermann");
			out.newLine();
			out.write("firstname=Max");
			out.newLine();
			out.write("birthday=01.01.1970");
			out.newLine();
			out.write("org=http://www.myorg.com");
			out.newLine();
			out.write("homelocation=Home");
			out.newLine();				
			// The writer is closed before the helper methods run, because each of them reads this
			// file back and copies it through a temporary file.
			out.close();

			//default Settings - [Equipment]
			addDefaultBikes2SettingsFile(settingsfile);
			//default Settings - [LimitsPulseTrain]
			addDefaultLimits2OptionsFile("LimitsPulseTrain");
			//default Settings - [LimitsPulseStat]
			addDefaultLimits2OptionsFile("LimitsPulseStat");	
			//default Settings - [LimitsSpeed]
			addDefaultLimits2OptionsFile("LimitsSpeed");	
			//default Settings - [LimitsGrad]
			addDefaultLimits2OptionsFile("LimitsGrad");	
			//default Settings - [LimitsPower]
			addDefaultLimits2OptionsFile("LimitsPower");	

			// Set only after all the writing above succeeded; an IOException skips it and is
			// logged.
			createDefaultIni = true;

		} catch (IOException e) {
			e.printStackTrace();

			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n"
					+ "Error: Writing of default program ini file  "
					+ settingsfile;
			System.err.println(msg);
			logger.severe(msg);
		}
	}
	
	public void addDefaultBikes2SettingsFile(String settingsfile)
	{
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		// Builds the temporary copy's path from the temp directory and the bare file name. For
		// example, /home/u/DalvaTec/dalvatec.ini with a temp directory of /tmp gives
		// /tmp/dalvatec.ini.
		String tmpFile = settingsfile;
		
		//get file name without path 
		if(tmpFile.lastIndexOf(File.separator) > -1)
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());
		
		String osName = System.getProperties().getProperty("os.name").toLowerCase(); 

        // On Windows the name is appended to the temp directory without adding a separator; on
        // other systems File.separator is put between them.
        if (osName != null && osName.startsWith("windows"))
            tmpFile = tmpDir + tmpFile;        
        else              
        	tmpFile = tmpDir + File.separator  + tmpFile;
        
		BufferedWriter out = null;
		BufferedReader in = null;
		String[] bikes;
		String equipDefData[];
		
		try {
			boolean paste = true;
			String line = "";

			in = new BufferedReader(new FileReader(settingsfile));
			out = new BufferedWriter(new FileWriter(tmpFile));

			// Copies each existing line to the temporary file. At end of input it appends the
			// commented equipment template and the default sections once.
			while (paste)
			{
				if ((line = in.readLine()) != null)
				{
					out.write(line);
					out.newLine();
				} 
				else 
				{
					paste = false;
					
					//write default section
					out.write("# Values for the equipments - Template");
					out.newLine();
					out.write("# weight - [kg] weight of the equipment");
					out.newLine();
					out.write("# cwCoeff - air resistance coeff");
					out.newLine();
					out.write("# cwaCoeff - air resistance * area coeff");
					out.newLine();
					out.write("# crCoeff - resistance coeff");
					out.newLine();
					out.write("# cmCoeff - mechanical losses");
					out.newLine();
					out.write("# sinCoeff - altitude coeff for the equipment/rider");
					out.newLine();
					out.write("# activity - activity for the equipment");
					out.newLine();
					out.write("# wheelsdiameter - wheel diameter for the equipment [mm]");
					out.newLine();
					out.write("# chainwheels - chain wheels for the equipment, numeric comma separated");
					out.newLine();
					out.write("# sprockets - sprockets for the equipment, numeric comma separated");
					out.newLine();
					out.write("# default - default equipment");
					out.newLine();
					out.newLine();
										
					try
					{																	
						// The bundle lists equipment names separated by semicolons. The i-th name
						// takes its data from settings.defEquip(i+1), whose fields 1 to 11 fill
						// the keys below; field 0 is not used.
						bikes = local.getBundleStr("settings.defEquip").split(";");
						
						for (int i=0; i<bikes.length; i++) 
						{					
							equipDefData = local.getBundleStr("settings.defEquip" + (i+1)).split(";");
					
							out.write("[Equipment." + bikes[i] + "]");
							out.newLine();
					
							out.write("sinCoeff=" + equipDefData[1]);
							out.newLine();
							out.write("crCoeff=" + equipDefData[2]);
							out.newLine();
							out.write("cwaCoeff=" + equipDefData[3]);
							out.newLine();
							out.write("cmCoeff=" + equipDefData[4]);
							out.newLine();
							out.write("cwCoeff=" + equipDefData[5]);
							out.newLine();
							out.write("weight=" + equipDefData[6]);
							out.newLine();
							out.write("activity=" + equipDefData[7]);
							out.newLine();
							// Wheel and gear keys are written only for equipment whose activity
							// field is exactly Bike.
							if (equipDefData[7].equals("Bike"))
							{
								out.write("wheeldiameter=" + equipDefData[8]);
								out.newLine();
								out.write("chainwheels=" + equipDefData[9]);
								out.newLine();
								out.write("sprockets=" + equipDefData[10]);
								out.newLine();
							}
							out.write("default=" + equipDefData[11]);
							out.newLine();					
							out.newLine();			
						}			
					} 
					catch (Exception e) 
					{								
						System.err.println("Error writing DefaultEquip to .ini File");			
					}
				} 
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();

			String msg = e.getClass().getName() + ": " 
					     + e.getMessage() + "\n"
					     + "Error: Writing of default options file  "
					     + settingsfile;
			System.err.println(msg);
			logger.severe(msg);
		}
		finally
		{
			// The temporary file is copied back over the settings file and then deleted, so the
			// settings file is replaced only after all copying finished.
			try
			{
				out.close();
				in.close();

				IOFileHandler.copyFile(tmpFile, settingsfile);
				
				File nf = new File(tmpFile);
				nf.delete();

				System.out.println("Default bike sections in file "
						+ settingsfile + " successfully saved.");
				logger.info("Default bike sections in file " + settingsfile
						+ " successfully saved.");
			}
			catch (Exception e1)
			{
				System.err.println("ERROR: Default bike sections in file "
						+ settingsfile + " not successfully saved!");
				logger.severe("ERROR: Default bike sections in file "
						+ settingsfile + " not successfully saved!");
			}
		}
	}

	private void addDefaultLimits2OptionsFile(String limitsType) {
		// Builds the bundle key by lowering the first letter, for example LimitsSpeed gives
		// settings.limitsSpeed. Its value holds semicolon-separated entries.
		String bundleKey = "settings."+limitsType.substring(0, 1).toLowerCase()+limitsType.substring(1);
		String[] defLimitStr = local.getBundleStr(bundleKey).split(";");
		Color[] iniColors = UIColors.getPieColors();
		
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		String tmpFile = settingsfile;
		
		if (tmpFile.lastIndexOf(File.separator) > -1){
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());
		}
		
		if (OperatingSystem.isWindows())
			tmpFile = tmpDir + tmpFile;
		else
			tmpFile = tmpDir + File.separator + tmpFile;
			
		BufferedWriter out = null;
		BufferedReader in = null;
		try{
			String line = "";
			in = new BufferedReader(new FileReader(settingsfile));
			out = new BufferedWriter(new FileWriter(tmpFile));

			while ((line = in.readLine()) != null){
				// write down content
				out.write(line);
				out.newLine();
			}
			// write down default lines for the section
			out.write("["+limitsType+"]");
			out.newLine();
			for(int i=0; i<defLimitStr.length; i++){
				// Each entry must look like a:b and becomes a line a;b; followed by the pie colour
				// at the same index. There must be no more entries than pie colours.
				String[] defLimitDetail = defLimitStr[i].split(":");
				String outStr = defLimitDetail[0]+";"+defLimitDetail[1]+";"+Utils.getColorStr(iniColors[i]);
				out.write(outStr);
				out.newLine();
			}
			out.newLine();
		}
		catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
			             "Error: Writing of default section " + limitsType + " in options file " + settingsfile;
			System.err.println(msg);
			logger.severe(msg);
		}
		finally{
			// As in addDefaultBikes2SettingsFile, the finished temporary copy replaces the
			// settings file and is then deleted.
			try{
				out.close();
				in.close();
				IOFileHandler.copyFile(tmpFile, settingsfile);
				
				File nf = new File(tmpFile);
				nf.delete();
				
				System.out.println("Default limit section '"+limitsType+"' in file "+settingsfile+" successfully saved." );
				logger.info("Default limit section '"+limitsType+"' in file "+settingsfile+" successfully saved.");
			}
			catch (Exception e){
				System.err.println("ERROR: Default limit section in file "+settingsfile+" not successfully saved!");
		    	logger.severe("ERROR: Default limit section in file "+settingsfile+" not successfully saved!");
			}
		}
	}

	public void setCreateDataYearDir(boolean createDataYearDir)
	{
		this.createDataYearDir = createDataYearDir;
	}
	
	/**
	 * Changes the static directory only; settingsfile and the file on disk keep their earlier
	 * location.
	 */
	public void setDataDirectory(String dataDirectory)
	{
		Settings.dataDir = dataDirectory;
	}

	public void setUserDirectory(String userDirectory)
	{
		this.userHome = userDirectory;
	}

	public void setActivities(Vector<Activity> argActivities) {
		// Stores a shallow copy, then makes the first default-flagged activity current. With no
		// default flagged, actActivity keeps its old value. Nothing is saved here.
		this.activities = new Vector<Activity>(argActivities.subList(0, argActivities.size()));
		
		// Bestimme Standard-Aktivitaet
		for (int i = 0; i < argActivities.size(); i++) {
			Activity act = argActivities.elementAt(i);
			
			if (act.isDefaultActivity()) {
				this.actActivity = act.getName();
				break;
			}
		}
	}

	public void setCategories(Vector<Category> argCategories) {
		// Same scheme as setActivities for categories; saveCategories must be called to persist.
		this.categories = new Vector<Category>(argCategories.subList(0, argCategories.size()));
		
		// Bestimme Standard-Kategorie
		for (int i = 0; i < argCategories.size(); i++) {
			Category cat = argCategories.elementAt(i);
			
			if (cat.isDefaultCategory()) {
				this.actCategory = cat.getName();
				break;
			}
		}
	}

    public Vector<EquipData> getEquipments(String activity)
    {
    	// Returns a new vector holding the entries whose activity equals the argument; the entries
    	// themselves are shared.
    	Vector<EquipData> actEqList = new Vector<EquipData>();

		Iterator<EquipData> it = this.equipments.iterator();
		while (it.hasNext()) {
			EquipData ed   = it.next();
			
			if (ed.getActivity().equals(activity)) {
				actEqList.add(ed);
			}
		}
		return actEqList;
    }

	public void setColors(Vector<Color> colors) {
		// Copies the vector so the caller's list is detached; saveColors must be called to
		// persist.
		this.colors = new Vector<Color>(colors.subList(0, colors.size()));
	}
	
	public void setActActivity(String actActivity)
	{
		this.actActivity = actActivity;
	}

	public void setActCategory(String actCategory)
	{
		this.actCategory = actCategory;
	}

	public void setTraceLevel(int traceLevel)
	{
		this.traceLevel = traceLevel;
	}
	
	public void setAvsType(int avsType)
	{
		this.avsType = avsType;
	}
	
	public void setDefaultTrainArea(String defaultTrainArea)
	{
		this.defaultTrainArea = defaultTrainArea;
	}
	
	/**
	 * Replaces the shared Point and writes the whole History section at once. The other window
	 * setters below work the same way.
	 */
	public void setCdmLocation(Point cdmLocation)
	{
		Settings.cdmLocation = cdmLocation;
		saveHistory();
	}

	public void setCdmSize(Dimension cdmSize)
	{
		Settings.cdmSize = cdmSize;
		saveHistory();
	}

	public void setCteLocation(Point cteLocation)
	{
		Settings.cteLocation = cteLocation;
		saveHistory();
	}

	public void setCteSize(Dimension cteSize)
	{
		Settings.cteSize = cteSize;
		saveHistory();
	}

	public void setBxpLocation(Point bxpLocation)
	{
		Settings.bxpLocation = bxpLocation;
		saveHistory();
	}

	public void setBxpSize(Dimension bxpSize)
	{
		Settings.bxpSize = bxpSize;
		saveHistory();
	}

	public void setGpsLocation(Point gpsLocation)
	{
		Settings.gpsLocation = gpsLocation;
		saveHistory();
	}

	public void setGpsSize(Dimension gpsSize)
	{
		Settings.gpsSize = gpsSize;
		saveHistory();
	}

	public void setProfileLocation(Point profileLocation)
	{
		Settings.profileLocation = profileLocation;
		saveHistory();
	}

	public void setProfileSize(Dimension profileSize)
	{
		Settings.profileSize = profileSize;
		saveHistory();
	}

	public void setPicLocation(Point picLocation) {
		Settings.picLocation = picLocation;
		saveHistory();
	}

	public void setPicSize(Dimension picSize) {
		Settings.picSize = picSize;
		saveHistory();
	}

	/**
	 * Directory and extension setters for the CDM values also save History immediately.
	 */
	public void setCdmImpDir(String cdmImpDir) {
		Settings.cdmImpDir = cdmImpDir;
		saveHistory();
	}

	public void setCdmExpDir(String cdmExpDir) {
		Settings.cdmExpDir = cdmExpDir;
		saveHistory();
	}
	
	public void setCdmExpExt(String cdmExpExt) {
		Settings.cdmExpExt = cdmExpExt;
		saveHistory();
	}

	public void setCdmImpExt(String cdmImpExt) {
		Settings.cdmImpExt = cdmImpExt;
		saveHistory();
	}
	
	public void setCdmRawDir(String cdmRawDir) {
		Settings.cdmRawDir = cdmRawDir;
		saveHistory();
	}

	/**
	 * Only memory changes; saveSettings persists the port under ccDevSerialPort.
	 */
	public void setCcDevSerialPort(String serialPort) {
		this.serialPort = serialPort;
	}
	
	/**
	 * Keeps ccDevice in step with the new name by looking it up in CCDeviceManager's list again.
	 */
	public void setCcDevName(String argDevice) {
		this.device = argDevice;
		ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(argDevice);
	}

	public String getCcDevName() {
		return this.device;
	}
	
	public CCDevice getCcDevice() {
		return this.ccDevice;
	}
	
	/**
	 * Replaces the device object without changing device, so saveSettings still writes the old
	 * name.
	 */
	public void setCcDevice(CCDevice ccDevice) {
		this.ccDevice = ccDevice;
	}
	
	public String getCcDevSerialPort() {
		return this.serialPort;
	}
	
	public boolean isCreateDataYearDir() {
		return this.createDataYearDir;
	}
	
	public String getDataDirectory()
	{
		return dataDir;
	}

	public String getUserDirectory()
	{
		return this.userHome;
	}

	/**
	 * Returns the live vector, so changes made by a caller are what saveActivities writes.
	 */
	public Vector<Activity> getActivities() {
		return this.activities;
	}

	public Vector<Category> getCategories() {
		return this.categories;
	}

	/**
	 * Builds a new vector of names in activity order; changing it does not affect the activities.
	 */
	public Vector<String> getActivityNames() {
		Vector<String> result = new Vector<String>();
		
		Iterator<Activity> it = this.activities.iterator();
		while (it.hasNext()) {
			Activity act = it.next();
			
			result.add(act.getName());
		}
		
		return result;
	}

	public Vector<String> getCategoryNames() {
		Vector<String> result = new Vector<String>();
		
		Iterator<Category> it = this.categories.iterator();
		while (it.hasNext()) {
			Category cat = it.next();
			
			result.add(cat.getName());
		}
		
		return result;
	}

	public Vector<Color> getColors() {
		return this.colors;
	}

	public String getActActivity()
	{
		return this.actActivity;
	}

	public String getActCategory()
	{
		return this.actCategory;
	}

	public int getTraceLevel()
	{
		return this.traceLevel;
	}

	public int getAvsType()
	{
		return this.avsType;
	}
	
	public String getDefaultTrainArea()
	{
		return this.defaultTrainArea;
	}
	
	/**
	 * True only when this instance wrote the default file in createDefaultSettingsFile.
	 */
	public boolean isCreateDefaultIni()
	{
		return this.createDefaultIni;
	}

	/**
	 * Window getters return the shared objects themselves, so changing a returned Point or
	 * Dimension changes the stored value without saving it.
	 */
	public Point getCdmLocation() {
		return cdmLocation;
	}

	public Dimension getCdmSize() {
		return cdmSize;
	}

	public Point getCteLocation() {
		return cteLocation;
	}

	public Dimension getCteSize() {
		return cteSize;
	}

	public Point getBxpLocation() {
		return bxpLocation;
	}

	public Dimension getBxpSize() {
		return bxpSize;
	}

	public Point getGpsLocation() {
		return gpsLocation;
	}

	public Dimension getGpsSize() {
		return gpsSize;
	}

	public Point getProfileLocation() {
		return profileLocation;
	}

	public Dimension getProfileSize() {
		return profileSize;
	}

	public Point getPicLocation() {
		return picLocation;
	}

	public Dimension getPicSize() {
		return picSize;
	}

	public String getProfileDir() {
		return profileDir;
	}

	public String getCdmImpDir() {
		return cdmImpDir;
	}

	public String getCdmExpDir() {
		return cdmExpDir;
	}
	
	public String getCdmExpExt() {
		return cdmExpExt;
	}

	public String getCdmImpExt() {
		return cdmImpExt;
	}
	
	public String getCdmRawDir() {
		return cdmRawDir;
	}

	public Point getSettingsDlgLocation() {
		return settingsDlgLocation;
	}

	public void setSettingsDlgLocation(Point settingsDlgLocation) {
		Settings.settingsDlgLocation = settingsDlgLocation;
		saveHistory();
	}

	public Dimension getSettingsDlgSize() {
		return settingsDlgSize;
	}
	
	public void setSettingsDlgSize(Dimension settingsDlgSize) {
		Settings.settingsDlgSize = settingsDlgSize;
		saveHistory();
	}
	
	public int getSettingsDlgDividerLocation() {
		return settingsDlgDividerLocation;
	}
	
	public void setSettingsDlgDividerLocation(int settingsDlgDividerLocation) {
		Settings.settingsDlgDividerLocation = settingsDlgDividerLocation;
		saveHistory();
	}

	public String getUserLanguage() {
		return userLanguage;
	}

	public void setUserLanguage(String userLanguage) {
		Settings.userLanguage = userLanguage;
	}

	public boolean isSkinLFEnabled() {
		return isSkinLFEnabled;
	}

	public void setSkinLFEnabled(boolean isSkinLFEnabled) {
		Settings.isSkinLFEnabled = isSkinLFEnabled;
	}
	
	public String getSkinLFThemepack() {
		return skinLFThemepack;
	}

	public void setSkinLFThemepack(String skinLFThemepack) {
		Settings.skinLFThemepack = skinLFThemepack;
	}

	public String getLookAndFeel() {
		return lookAndFeel;
	}

	public void setLookAndFeel(String lookAndFeel) {
		Settings.lookAndFeel = lookAndFeel;
	}

	public String getIconset() {
		return iconset;
	}

	public void setIconset(String iconset) {
		Settings.iconset = iconset;
	}

    public String getBackgroundlogo() {
        return backgroundlogo;
    }

    public void setBackgroundlogo(String backgroundlogo) {
        Settings.backgroundlogo = backgroundlogo;
    }

	public boolean isHttpProxyUseProxy() {
		return httpProxyUseProxy;
	}

	public void setHttpProxyUseProxy(boolean httpProxyUseProxy) {
		Settings.httpProxyUseProxy = httpProxyUseProxy;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		Settings.httpProxyHost = httpProxyHost;
	}

	public String getHttpProxyPort() {
		return httpProxyPort;
	}

	/**
	 * Parsed on each call; an empty or non-numeric port throws NumberFormatException.
	 */
	public int getHttpProxyPortAsInt() {
		return Integer.parseInt(httpProxyPort);
	}

	public void setHttpProxyPort(String httpProxyPort) {
		Settings.httpProxyPort = httpProxyPort;
	}

	public boolean isHttpProxyAuthentifyAtProxy() {
		return httpProxyAuthentifyAtProxy;
	}

	public void setHttpProxyAuthentifyAtProxy(boolean httpProxyAuthentifyAtProxy) {
		Settings.httpProxyAuthentifyAtProxy = httpProxyAuthentifyAtProxy;
	}

	public String getHttpProxyUser() {
		return httpProxyUser;
	}

	public void setHttpProxyUser(String httpProxyUser) {
		Settings.httpProxyUser = httpProxyUser;
	}

	public String getHttpProxyPassword() {
		return httpProxyPassword;
	}

	public void setHttpProxyPassword(String httpProxyPassword) {
		Settings.httpProxyPassword = httpProxyPassword;
	}

	public boolean isActivateBackup() {
		return activateBackup;
	}

	public void setActivateBackup(boolean activateBackup) {
		Settings.activateBackup = activateBackup;
	}

	public int getBackupInterval() {
		return backupInterval;
	}

	public void setBackupInterval(int backupInterval) {
		Settings.backupInterval = backupInterval;
	}

	public int getStartsSinceLastBackup() {
		return startsSinceLastBackup;
	}

	/**
	 * Writes History immediately, since the counter is kept there.
	 */
	public void setStartsSinceLastBackup(int startsSinceLastBackup) {
		Settings.startsSinceLastBackup = startsSinceLastBackup;
		this.saveHistory();
	}

	public int getAltThreshold() {
		return altThreshold;
	}

	public void setAltThreshold(int altThreshold) {
		Settings.altThreshold = altThreshold;
	}

	public Vector<String> getSettingsDlgExpandedState() {
		return settingsDlgExpandedState;
	}

	/**
	 * Stores the caller's vector itself rather than a copy and saves History, so later changes to
	 * that vector appear in the next saveHistory.
	 */
	public void setSettingsDlgExpandedState(Vector<String> settingsDlgExpandedState) {
		Settings.settingsDlgExpandedState = settingsDlgExpandedState;
		this.saveHistory();
	}

	public String getUserBrowser() {
		return userBrowser;
	}

	public void setUserBrowser(String userBrowser) {
		Settings.userBrowser = userBrowser;
	}

	public boolean showUnitHM() {
		return unitHM;
	}

	public boolean showUnitCC() {
		return unitCC;
	}

	public boolean showUnitMaxHM() {
		return unitMaxHM;
	}

	public boolean showUnitStartHM() {
		return unitStartHM;
	}

	public boolean showUnitMaxSPD() {
		return unitMaxSPD;
	}

	public boolean showUnitHF() {
		return unitHF;
	}

	public boolean showUnitMaxHF() {
		return unitMaxHF;
	}

	public boolean showUnitTemp() {
		return unitTemp;
	}

	public boolean showUnitWeight() {
		return unitWeight;
	}

	public boolean showUnitAVPow() {
		return unitAVPow;
	}

	public boolean showUnitMinHF() {
		return unitMinHF;
	}

	public boolean showUnitRecoveryPulse() {
		return unitRecoveryPulse;
	}

	public boolean showUnitComment() {return unitComment;}
	public boolean showAttachProfile() {return fieldAttachProfile;}
	public boolean showAttachTrack() {return fieldAttachTrack;}
	public boolean showAttachDocu() {return fieldAttachDocu;}
	public boolean showProfile() {return fieldProfile;}
	public boolean showTrack() {return fieldTrack;}
	public boolean showDocu() {return fieldDocu;}
	
	/**
	 * Called by saveSettings too. Whenever the id held is below 400, it turns the welcome tab on
	 * and raises the id, in memory only.
	 */
	public boolean showTabWel()
	{
		// older settings without a tab id always show the welcome tab once
		if (tabWelId < 400)
		{
			tabWel = true;
			tabWelId = 400;
			return true;
		}
		
		return tabWel;
	}
	
	public boolean showTabOvw() {return tabOvw;}
	public boolean showTabTou() {return tabTou;}
	public boolean showTabDia() {return tabDia;}
	public boolean showTabSta() {return tabSta;}
	public boolean showTabTra() {return tabTra;}
	public boolean showTabDam() {return tabDam;}
	public boolean showTabCal() {return tabCal;}
	public boolean showTabMai() {return tabMai;}
	public boolean showTabPla() {return tabPla;}

	/**
	 * Each tab setter writes the whole Settings section at once through saveSettings.
	 */
	public void setTabWel(boolean v) {	tabWel = v;	saveSettings();}
	public void setTabOvw(boolean v) {	tabOvw = v;	saveSettings();}
	public void setTabTou(boolean v) {	tabTou = v;	saveSettings();}
	public void setTabDia(boolean v) {	tabDia = v;	saveSettings();}
	public void setTabSta(boolean v) {	tabSta = v;	saveSettings();}
	public void setTabTra(boolean v) {	tabTra = v;	saveSettings();}
	public void setTabDam(boolean v) {	tabDam = v;	saveSettings();}
	public void setTabCal(boolean v) {	tabCal = v;	saveSettings();}
	public void setTabMai(boolean v) {	tabMai = v;	saveSettings();}
	public void setTabPla(boolean v) {	tabPla = v;	saveSettings();}	
	/**
	 * Unit and field setters change memory only; saveSettings must run to keep them.
	 */
	public void setUnitHM(boolean v) {	unitHM = v;}
	public void setUnitCC(boolean v) {	unitCC = v;}
	public void setUnitMaxHM(boolean v) {unitMaxHM = v;}
	public void setUnitStartHM(boolean v) {unitStartHM = v;}
	public void setUnitMaxSPD(boolean v) {unitMaxSPD = v;}
	public void setUnitHF(boolean v) {	unitHF = v;}
	public void setUnitMaxHF(boolean v) {unitMaxHF = v;}
	public void setUnitTemp(boolean v) {unitTemp = v;}
	public void setUnitWeight(boolean v) {unitWeight = v;}
	public void setUnitAVPow(boolean v) {unitAVPow = v;}
	public void setUnitMinHF(boolean v) {unitMinHF = v;}
	public void setUnitRecoveryPulse(boolean v) {unitRecoveryPulse = v;}
	public void setUnitComment(boolean v) {unitComment = v;}
	public void setAttachProfile(boolean v) {fieldAttachProfile = v;}
	public void setAttachTrack(boolean v) {fieldAttachTrack = v;}
	public void setAttachDocu(boolean v) {fieldAttachDocu = v;}
	public void setProfile(boolean v) {fieldProfile = v;}
	public void setTrack(boolean v) {fieldTrack = v;}
	public void setDocu(boolean v) {fieldDocu = v;}

	/**
	 * Each diagram setter rewrites the whole Settings section immediately.
	 */
	public void setDiagramBgColor(Color c) {diagramBgColor = c; saveSettings();}
	public void setDiagramLineWidth(int w) {diagramLineWidth = w; saveSettings();}
	public void setDiagramColorGradient(boolean g) {diagramColorGradient = g; saveSettings();}
	public void setDiagramType(int t) {diagramType = t; saveSettings();}
	public void setDiagramUnit(int u) {diagramUnit = u; saveSettings();}
	public void setDiagramValue(int v) {diagramValue = v; saveSettings();}
	public void setDiagramYearsFrom(String f) {diagramYearsFrom = f; saveSettings();}
	public void setDiagramYearsTo(String t) {diagramYearsTo = t; saveSettings();}
	public void setDiagramNo(int n) {diagramNo = n; saveSettings();}
	public void setDiagramShowArea(boolean a) {diagramShowArea = a; saveSettings();}
	
	public boolean getDiagramShowCat()
	{
		return diagramShowCat;
	}

	public void setDiagramShowCat(boolean diagramShowCat)
	{
		this.diagramShowCat = diagramShowCat;
		saveSettings();
	}

	public boolean getDiagramShowEquip()
	{
		return diagramShowEquip;
	}

	public void setDiagramShowEquip(boolean diagramShowEquip)
	{
		this.diagramShowEquip = diagramShowEquip;
		saveSettings();
	}
	
	/**
	 * Both GPS display setters persist immediately through saveSettings.
	 */
	public void setShowWaypoints(boolean a) {showGPSWaypoints = a; saveSettings();}
	public void setShowProfile(boolean a) {showGPSProfile = a; saveSettings();}	

	public boolean getShowPixMaxSize()
	{
		return showPixMaxSize;
	}

	public void setShowPixMaxSize(boolean showPixMaxSize)
	{
		Settings.showPixMaxSize = showPixMaxSize;
		saveSettings();
	}

	public int getShowPixTime()
	{
		return showPixTime;
	}

	public void setShowPixTime(int showPixTime)
	{
		Settings.showPixTime = showPixTime;
		saveSettings();
	}
	
	public boolean isMarkerVisible()
	{
		return markerVisible;
	}

	/**
	 * Saves History right away, where markerVisible is stored.
	 */
	public void setMarkerVisible(boolean markerVisible)
	{
		this.markerVisible = markerVisible;
		saveHistory();
	}	

	public boolean[] getSeriesVisible()
	{
		return seriesVisible;
	}

	/**
	 * Keeps the given array itself. Its length decides how many flags saveHistory writes and how
	 * many entries a later load may hold.
	 */
	public void setSeriesVisible(boolean[] seriesVisible)
	{
		this.seriesVisible = seriesVisible;
	}

	public Color getDiagramBgColor()
	{
		return diagramBgColor;
	}

	public int getDiagramLineWidth()
	{
		return diagramLineWidth;
	}

	public boolean getDiagramColorGradient()
	{
		return diagramColorGradient;
	}

	public int getDiagramType()
	{
		return diagramType;
	}

	public int getDiagramUnit()
	{
		return diagramUnit;
	}

	public int getDiagramValue()
	{
		return diagramValue;
	}

	public String getDiagramYearsFrom()
	{
		return diagramYearsFrom;
	}

	public String getDiagramYearsTo()
	{
		return diagramYearsTo;
	}
	
	public int getDiagramNo()
	{
		return diagramNo;
	}
	
	public boolean getDiagramShowArea()
	{
		return diagramShowArea;
	}
	
	public boolean getShowWaypoints()
	{
		return showGPSWaypoints;
	}
	
	public boolean getShowProfile()
	{
		return showGPSProfile;
	}	

	/**
	 * Returns the same literal as DEFAULT_USER_DIR rather than reading the field.
	 */
	public static String getDEFAULT_USER_DIR()
	{
		return "DalvaTec";
	}
	
	public String getSettingsfile()
	{
		return settingsfile;
	}
	
	public String getSettingsDir()
	{
		return settingsDir;
	}

	public void setSettingsDir(String settingsDir)
	{
		this.settingsDir = settingsDir;
	}

	public boolean isCheckForUpdate()
	{
		return checkForUpdate;
	}

	public void setCheckForUpdate(boolean checkForUpdate)
	{
		Settings.checkForUpdate = checkForUpdate;
	}
	
	public String getThemepacksDir()
	{
		return this.themepacksDir;
	}

	public void setBikerWeight(int bikerWeight)
	{
		this.bikerWeight = bikerWeight;
	}

	public void setBikerHeight(int bikerHeight)
	{
		this.bikerHeight = bikerHeight;
	}

	public void setHfMin(int hfMin)
	{
		this.hfMin = hfMin;
	}

	public void setHfMax(int hfMax)
	{
		this.hfMax = hfMax;
	}

	public void setShowHF(boolean showHF)
	{
		this.showHF = showHF;
	}

	public void setEquipment(Vector<String> equipment)
	{
		this.equipment = new Vector<String> (equipment.subList(0, equipment.size()));
	}

	public void setLimitsPulseStat(Vector<String> limitsPulseStat)
	{
		this.limitsPulseStat = limitsPulseStat;
	}

	public void setLimitsPulseTrain(Vector<String> limitsPulseTrain)
	{
		this.limitsPulseTrain = limitsPulseTrain;
	}

	public void setLimitsSpped(Vector<String> limitsSpeed)
	{
		this.limitsSpeed = limitsSpeed;
	}

	public void setLimitsGrad(Vector<String> limitsGrad)
	{
		this.limitsGrad = limitsGrad;
	}

	public void setLimitsPower(Vector<String> limitsPower)
	{
		this.limitsPower = limitsPower;
	}

	public void setBikerPulseMin(int bikerHfMin)
	{
		this.bikerHfMin = bikerHfMin;
	}

	public void setBikerPulseMax(int bikerHfMax)
	{
		this.bikerHfMax = bikerHfMax;
	}
	
	public void setBikerOrg(String club)
	{
		this.club = club;
	}	

	public void setBikerHomelocation(String homelocation)
	{
		this.homelocation = homelocation;
	}
	
	public void setBikerBirthday(String birthday)
	{
		this.birthday = birthday;
	}
	
	public void setBikerLastname(String lastname)
	{
		this.lastname = lastname;
	}
	
	public void setBikerFirstname(String firstname)
	{
		this.firstname = firstname;
	}
	
	public int getBikerWeight()
	{
		return bikerWeight;
	}
	
	public int getBikerHeight()
	{
		return bikerHeight;
	}
	
	public int getHfMin()
	{
		return hfMin;
	}

	public int getHfMax()
	{
		return hfMax;
	}
	
	public boolean isShowHF()
	{
		return showHF;
	}
	
	public  Vector<String> getEquipment()
	{
		return equipment;
	}


	public Vector<String> getLimitsPulseTrain()
	{
		return limitsPulseTrain;
	}


	public Vector<String> getLimitsPulseStat()
	{
		return limitsPulseStat;
	}

	public Vector<String> getLimitsSpeed()
	{
		return limitsSpeed;
	}

	public Vector<String> getLimitsGrad()
	{
		return limitsGrad;
	}

	public Vector<String> getLimitsPower()
	{
		return limitsPower;
	}

	public int getBikerPulseMin()
	{
		return bikerHfMin;
	}
	
	public int getBikerPulseMax()
	{
		return bikerHfMax;
	}
	
	public String getBikerOrg()
	{
		return club;
	}
	
	public String getBikerHomelocation()
	{
		return homelocation;
	}
	
	public String getBikerBirthday()
	{
		return birthday;
	}		
	
	public String getBikerLastname()
	{
		return lastname;
	}
	
	public String getBikerFirstname()
	{
		return firstname;
	}

	public Vector<EquipData> getEquipments()
	{
		return equipments;
	}
	
	public void setEquipments(Vector<EquipData> equipments)
	{
		this.equipments = new Vector<EquipData>(equipments.subList(0, equipments.size()));
	}
	
	/**
	 * The EQUIPSEP, EQUIPDST and COLOR_SEP getters return literals equal to the fields they are
	 * named after.
	 */
	public char getEQUIPSEP()
	{
		return '/';
	}

	public String getEQUIPDST()
	{
		return ";";
	}
	
	public String getCOLOR_SEP()
	{
		return ",";
	}

	public String getGpsviewerUrl()
	{
		return gpsviewerUrl;
	}

	public void setGpsviewerUrl(String gpsviewerUrl)
	{
		Settings.gpsviewerUrl = gpsviewerUrl;
	}

	public String getGpsviewerIconImage()
	{
		return gpsviewerIconImage;
	}

	public void setGpsviewerIconImage(String gpsviewerIconImage)
	{
		Settings.gpsviewerIconImage = gpsviewerIconImage;
	}

	public int getGpsviewerIconWidth()
	{
		return gpsviewerIconWidth;
	}

	public void setGpsviewerIconWidth(int gpsviewerIconWidth)
	{
		Settings.gpsviewerIconWidth = gpsviewerIconWidth;
	}

	public int getGpsviewerIconHeight()
	{
		return gpsviewerIconHeight;
	}

	public void setGpsviewerIconHeight(int gpsviewerIconHeight)
	{
		Settings.gpsviewerIconHeight = gpsviewerIconHeight;
	}
	
	public static Version getBxpVersion()
	{
		return bxpVersion;
	}
	
	public boolean isBxpStable()
	{
		return isBxpStable;
	}
	
	/**
	 * Static, and null until the first Settings instance has set up a Localizer.
	 */
	public static Localizer getLocal()
	{
		return local;
	}

	public static String getCopyright()
	{
		return "(c) 2004-2019";
	}
	
	public String getGpsImpExt()
	{
		return gpsImpExt;
	}

	public void setGpsImpExt(String gpsImpExt)
	{
		Settings.gpsImpExt = gpsImpExt;
		saveHistory();
	}
	
	public static int getDistThreshold()
	{
		return distThreshold;
	}

	public static void setDistThreshold(int distThreshold)
	{
		Settings.distThreshold = distThreshold;
	}

	/**
	 * Returns the own tile cache if it is switched on and set, otherwise the tile provider.
	 */
	public String getTileProvider()
	{
		if (gpsviewerOwnCacheOn && gpsviewerOwnCache != null && gpsviewerOwnCache.length() > 0)
		{
			return gpsviewerOwnCache;
		}
		// Example: with ownCacheOn true and an empty ownCache, this provider is returned.
		return gpsviewerTileProvider;
	}

	public String getTileProviderKey()
	{
		return gpsviewerTileProviderKey;
	}

	public String getGpsviewerTileProvider()
	{
		return gpsviewerTileProvider;
	}

	public void setGpsviewerTileProvider(String gpsviewerTileProvider)
	{
		Settings.gpsviewerTileProvider = gpsviewerTileProvider;
	}

	public void setGpsviewerTileProviderKey(String gpsviewerTileProviderKey)
	{
		Settings.gpsviewerTileProviderKey = gpsviewerTileProviderKey;
	}

	public double getGpsviewerHomeLat()
	{
		return gpsviewerHomeLat;
	}

	public void setGpsviewerHomeLat(double gpsviewerHomeLat)
	{
		Settings.gpsviewerHomeLat = gpsviewerHomeLat;
	}

	public double getGpsviewerHomeLon()
	{
		return gpsviewerHomeLon;
	}

	public void setGpsviewerHomeLon(double gpsviewerHomeLon)
	{
		Settings.gpsviewerHomeLon = gpsviewerHomeLon;
	}

	public Color getGpsviewerLineColor()
	{
		return gpsviewerLineColor;
	}

	public void setGpsviewerLineColor(Color gpsviewerLineColor)
	{
		Settings.gpsviewerLineColor = gpsviewerLineColor;
	}

	public int getGpsviewerLineWidth()
	{
		return gpsviewerLineWidth;
	}

	public void setGpsviewerLineWidth(int gpsviewerLineWidth)
	{
		Settings.gpsviewerLineWidth = gpsviewerLineWidth;
	}

	public Color getGpsviewerTrackPtColor()
	{
		return gpsviewerTrackPtColor;
	}

	public void setGpsviewerTrackPtColor(Color gpsviewerTrackPtColor)
	{
		Settings.gpsviewerTrackPtColor = gpsviewerTrackPtColor;
	}

	public String getGpsviewerOwnCache()
	{
		return gpsviewerOwnCache;
	}

	public void setGpsviewerOwnCache(String gpsviewerOwnCache)
	{
		Settings.gpsviewerOwnCache = gpsviewerOwnCache;
	}

	public boolean isGpsviewerOwnCacheOn()
	{
		return gpsviewerOwnCacheOn;
	}

	public void setGpsviewerOwnCacheOn(boolean gpsviewerOwnCacheOn)
	{
		Settings.gpsviewerOwnCacheOn = gpsviewerOwnCacheOn;
	}

	public Color getGpsviewerOverlayColor()
	{
		return gpsviewerOverlayColor;
	}

	public void setGpsviewerOverlayColor(Color gpsviewerOverlayColor)
	{
		Settings.gpsviewerOverlayColor = gpsviewerOverlayColor;
	}

	public String getGpsOverlays()
	{
		return gpsOverlays;
	}

	public void setGpsOverlays(String gpsOverlays)
	{
		// Saves the whole Settings section, where gpsOverlays is kept.
		Settings.gpsOverlays = gpsOverlays;
		saveSettings();
	}

	public String getBabelPath()
	{
		return babelPath;
	}

	public void setBabelPath(String babelPath)
	{
		Settings.babelPath = babelPath;
	}

	public String getBabelPort()
	{
		return babelPort;
	}

	public void setBabelPort(String babelPort)
	{
		Settings.babelPort = babelPort;
	}

	public String getBabelDevice()
	{
		return babelDevice;
	}

	public void setBabelDevice(String babelDevice)
	{
		Settings.babelDevice = babelDevice;
	}

	public String getBabelName()
	{
		return babelName;
	}

	public void setBabelName(String babelName)
	{
		Settings.babelName = babelName;
	}

	public Vector<DiagramData> getDiagramSettings()
	{
		return diagramSettings;
	}

	public Hashtable<String, String> getDiagramSettingsData()
	{
		return diagramSettingsData;
	}

	public Vector<CategoryGroup> getCategorySettings()
	{
		return categorySettings;
	}

	public Hashtable<String, String> getCategorySettingsData()
	{
		return categorySettingsData;
	}

	public int getGpsdevice()
	{
		return gpsdevice;
	}

	public void setGpsdevice(int gpsdevice)
	{
		Settings.gpsdevice = gpsdevice;
	}

	public String getGpsbackupdir()
	{
		return gpsbackupdir;
	}

	public void setGpsbackupdir(String gpsbackupdir)
	{
		Settings.gpsbackupdir = gpsbackupdir;
	}

	public String getGpspcdrive()
	{
		return gpspcdrive;
	}

	public void setGpspcdrive(String gpspcdrive)
	{
		Settings.gpspcdrive = gpspcdrive;
	}

	public static String getGpsgisserver() {
		return gpsgisserver;
	}

	public static void setGpsgisserver(String gpsgisserver) {
		Settings.gpsgisserver = gpsgisserver;
	}

	
	public String getGpstargetformat() {
		return gpstargetformat;
	}

	public void setGpstargetformat(String gpstargetformat) {
		Settings.gpstargetformat = gpstargetformat;
	}

	public String getGpsEleType() {
		return gpsEleType;
	}

	public void setGpsEleType(String gpsEleType) {
		Settings.gpsEleType = gpsEleType;
	}

	public String getGpsgeouser() {
		return gpsgeouser;
	}

	public void setGpsgeouser(String gpsgeouser) {
		Settings.gpsgeouser = gpsgeouser;
	}

	
	public boolean isShowTrackDirections() {
		return showGPSTrackDirections;
	}

	/**
	 * The track-direction flag lives in Settings and is saved immediately.
	 */
	public void setShowTrackDirections(boolean showTrackDirections) {
		Settings.showGPSTrackDirections = showTrackDirections;
		saveSettings();
	}

	/**
	 * @return the profileExt
	 */
	public String getProfileExt() {
		return profileExt;
	}

	/**
	 * @param profileExt
	 *            the profileExt to set
	 */
	public void setProfileExt(String profileExt) {
		// Unlike setProfileDir, this setter does not write History.
		Settings.profileExt = profileExt;
	}

	public String getWebDomain() {
		return webDomain;
	}

	public void setWebDomain(String webDomain) {
		Settings.webDomain = webDomain;
	}

	public String getWebUsername() {
		return webUsername;
	}

	public void setWebUsername(String webUsername) {
		Settings.webUsername = webUsername;
	}

	public String getWebPassword() {
		return webPassword;
	}

	public void setWebPassword(String webPassword) {
		Settings.webPassword = webPassword;
	}

	public String getWebUploadScript() {
		return webUploadScript;
	}

	public void setWebUploadScript(String webUploadScript) {
		Settings.webUploadScript = webUploadScript;
	}

	public String getWebDownloadScript() {
		return webDownloadScript;
	}

	public void setWebDownloadScript(String webDonwloadScript) {
		Settings.webDownloadScript = webDonwloadScript;
	}

	public String getWebToursname() {
		return webToursname;
	}

	public void setWebToursname(String webToursname) {
		Settings.webToursname = webToursname;
	}

	public int getWebSyncmode() {
		return webSyncmode;
	}

	public void setWebSyncmode(int webSyncmode) {
		Settings.webSyncmode = webSyncmode;
	}

	public String getKeyboardOff() {
		return keyboardOff;
	}

	public void setKeyboardOff(String keyboardOff) {
		Settings.keyboardOff = keyboardOff;
	}

	public String getKeyboardOn() {
		return keyboardOn;
	}

	public void setKeyboardOn(String keyboardOn) {
		Settings.keyboardOn = keyboardOn;
	}

	public int getFieldLenNumber() {
		return fieldLenNumber;
	}

	public void setFieldLenNumber(int fieldLenNumber) {
		Settings.fieldLenNumber = fieldLenNumber;
	}

	public int getFieldLenName() {
		return fieldLenName;
	}

	public void setFieldLenName(int fieldLenName) {
		Settings.fieldLenName = fieldLenName;
	}

	public int getFieldLenAttachment() {
		return fieldLenAttachment;
	}

	public void setFieldLenAttachment(int fieldLenAttachment) {
		Settings.fieldLenAttachment = fieldLenAttachment;
	}

	public int getFieldLenDate() {
		return fieldLenDate;
	}

	public void setFieldLenDate(int fieldLenDate) {
		Settings.fieldLenDate = fieldLenDate;
	}

	public int getFieldLenTM() {
		return fieldLenTM;
	}

	public void setFieldLenTM(int fieldLenTM) {
		Settings.fieldLenTM = fieldLenTM;
	}

	public int getFieldLenDST() {
		return fieldLenDST;
	}

	public void setFieldLenDST(int fieldLenDST) {
		Settings.fieldLenDST = fieldLenDST;
	}

	public int getFieldLenHM() {
		return fieldLenHM;
	}

	public void setFieldLenHM(int fieldLenHM) {
		Settings.fieldLenHM = fieldLenHM;
	}

	public int getFieldLenMaxHM() {
		return fieldLenMaxHM;
	}

	public void setFieldLenMaxHM(int fieldLenMaxHM) {
		Settings.fieldLenMaxHM = fieldLenMaxHM;
	}

	public int getFieldLenHF() {
		return fieldLenHF;
	}

	public void setFieldLenHF(int fieldLenHF) {
		Settings.fieldLenHF = fieldLenHF;
	}

	public int getFieldLenPower() {
		return fieldLenPower;
	}

	public void setFieldLenPower(int fieldLenPower) {
		Settings.fieldLenPower = fieldLenPower;
	}

	public int getFieldLenCadence() {
		return fieldLenCadence;
	}

	public void setFieldLenCadence(int fieldLenCadence) {
		Settings.fieldLenCadence = fieldLenCadence;
	}

	public int getFieldLenArea() {
		return fieldLenArea;
	}

	public void setFieldLenArea(int fieldLenArea) {
		Settings.fieldLenArea = fieldLenArea;
	}

	public int getFieldLenEquip() {
		return fieldLenEquip;
	}

	public void setFieldLenEquip(int fieldLenEquip) {
		Settings.fieldLenEquip = fieldLenEquip;
	}

	public int getFieldLenMaxSPD() {
		return fieldLenMaxSPD;
	}

	public void setFieldLenMaxSPD(int fieldLenMaxSPD) {
		Settings.fieldLenMaxSPD = fieldLenMaxSPD;
	}

	public int getFieldLenAVS() {
		return fieldLenAVS;
	}

	public void setFieldLenAVS(int fieldLenAVS) {
		Settings.fieldLenAVS = fieldLenAVS;
	}

	public int getFieldLenSUM() {
		return fieldLenSUM;
	}

	public void setFieldLenSUM(int fieldLenSUM) {
		Settings.fieldLenSUM = fieldLenSUM;
	}

	public int getFieldLenComment() {
		return fieldLenComment;
	}

	public void setFieldLenComment(int fieldLenComment) {
		Settings.fieldLenComment = fieldLenComment;
	}

	public String getLastActComboValue() {
		return lastActComboValue;
	}

	public String getLastActComboValue2() {
		return lastActComboValue2;
	}

	/**
	 * Sets both combo values together and writes them with the whole Settings section.
	 */
	public void setLastActComboValues(String lastActComboValue, String lastCategories) {
		Settings.lastActComboValue = lastActComboValue;
		Settings.lastActComboValue2 = lastCategories;
		saveSettings();
	}

	public float getOpacityReport() {
		return opacityReport;
	}

	public void setOpacityReport(float opacityReport) {
		this.opacityReport = opacityReport;
	}

	public float getOpacitySystem() {
		return opacitySystem;
	}

	public void setOpacitySystem(float opacitySystem) {
		this.opacitySystem = opacitySystem;
	}

	public float getOpacityOthers() {
		return opacityOthers;
	}

	public void setOpacityOthers(float opacityOthers) {
		this.opacityOthers = opacityOthers;
	}

	public boolean isOpacityMenu() {
		return opacityMenu;
	}

	public void setOpacityMenu(boolean opacityMenu) {
		this.opacityMenu = opacityMenu;
	}

	public boolean isCalendarShowDst() {
		return calendarShowDst;
	}

	public void setCalendarShowDst(boolean calendarShowDst) {
		this.calendarShowDst = calendarShowDst;
	}

	public boolean isCalendarShowThumb() {
		return calendarShowThumb;
	}

	public void setCalendarShowThumb(boolean calendarShowThumb) {
		this.calendarShowThumb = calendarShowThumb;
	}

	public boolean isCalendarShowTitle() {
		return calendarShowTitle;
	}

	public void setCalendarShowTitle(boolean calendarShowTitle) {
		this.calendarShowTitle = calendarShowTitle;
	}

	public boolean isCalendarShowMaintenance() {
		return calendarShowMaintenance;
	}

	public void setCalendarShowMaintenance(boolean calendarShowMaintenance) {
		this.calendarShowMaintenance = calendarShowMaintenance;
	}

	public boolean isCalendarShowPlan() {
		return calendarShowPlan;
	}

	public void setCalendarShowPlan(boolean calendarShowPlan) {
		this.calendarShowPlan = calendarShowPlan;
	}
			
	public Color getChartColorAltLine() {
		return chartColorAltLine;
	}

	public void setChartColorAltLine(Color chartColorAltLine) {
		this.chartColorAltLine = chartColorAltLine;
	}

	public Color getChartColorGridLow() {
		return chartColorGridLow;
	}

	public void setChartColorGridLow(Color chartColorGridLow) {
		this.chartColorGridLow = chartColorGridLow;
	}

	public Color getChartColorGridHigh() {
		return chartColorGridHigh;
	}

	public void setChartColorGridHigh(Color chartColorGridHigh) {
		this.chartColorGridHigh = chartColorGridHigh;
	}

	public Color getChartColorGridLine() {
		return chartColorGridLine;
	}

	public void setChartColorGridLine(Color chartColorGridLine) {
		this.chartColorGridLine = chartColorGridLine;
	}

	
	public Color getChartColorPulseMin() {
		return chartColorPulseMin;
	}

	public void setChartColorPulseMin(Color chartColorPulseMin) {
		this.chartColorPulseMin = chartColorPulseMin;
	}

	public Color getChartColorPulseMax() {
		return chartColorPulseMax;
	}

	public void setChartColorPulseMax(Color chartColorPulseMax) {
		this.chartColorPulseMax = chartColorPulseMax;
	}

	public Color getChartColorPulse() {
		return chartColorPulse;
	}

	public void setChartColorPulse(Color chartColorPulse) {
		this.chartColorPulse = chartColorPulse;
	}

	public Color getChartColorCC() {
		return chartColorCC;
	}

	public void setChartColorCC(Color chartColorCC) {
		this.chartColorCC = chartColorCC;
	}

	public Color getChartColorSPD() {
		return chartColorSPD;
	}

	public void setChartColorSPD(Color chartColorSPD) {
		this.chartColorSPD = chartColorSPD;
	}

	public Color getChartColorPOW() {
		return chartColorPOW;
	}

	public void setChartColorPOW(Color chartColorPOW) {
		this.chartColorPOW = chartColorPOW;
	}

	public Color getChartColorTMP() {
		return chartColorTMP;
	}

	public void setChartColorTMP(Color chartColorTMP) {
		this.chartColorTMP = chartColorTMP;
	}

	public Color getChartColorSTG() {
		return chartColorSTG;
	}

	public void setChartColorSTG(Color chartColorSTG) {
		this.chartColorSTG = chartColorSTG;
	}

	public Color getChartColorDST() {
		return chartColorDST;
	}

	public void setChartColorDST(Color chartColorDST) {
		this.chartColorDST = chartColorDST;
	}

	public Color getChartColorHM() {
		return chartColorHM;
	}

	public void setChartColorHM(Color chartColorHM) {
		this.chartColorHM = chartColorHM;
	}

	public Color getChartColorTM() {
		return chartColorTM;
	}

	public void setChartColorTM(Color chartColorTM) {
		this.chartColorTM = chartColorTM;
	}

	public Color getChartColorWEI() {
		return chartColorWEI;
	}

	public void setChartColorWEI(Color chartColorWEI) {
		this.chartColorWEI = chartColorWEI;
	}

	public Color getChartColorAVS() {
		return chartColorAVS;
	}

	public void setChartColorAVS(Color chartColorAVS) {
		this.chartColorAVS = chartColorAVS;
	}

	public Color getChartColorBackLow() {
		return chartColorBackLow;
	}

	public void setChartColorBackLow(Color chartColorBackLow) {
		this.chartColorBackLow = chartColorBackLow;
	}

	public Color getChartColorBackHigh() {
		return chartColorBackHigh;
	}

	public void setChartColorBackHigh(Color chartColorBackHigh) {
		this.chartColorBackHigh = chartColorBackHigh;
	}

	public Color getChartColorAltLow() {
		return chartColorAltLow;
	}

	public void setChartColorAltLow(Color chartColorAltLow) {
		this.chartColorAltLow = chartColorAltLow;
	}

	public Color getChartColorAltHigh() {
		return chartColorAltHigh;
	}

	public void setChartColorAltHigh(Color chartColorAltHigh) {
		this.chartColorAltHigh = chartColorAltHigh;
	}

	public Color getChartColorMarker() {
		return chartColorMarker;
	}

	public void setChartColorMarker(Color chartColorMarker) {
		this.chartColorMarker = chartColorMarker;
	}

	public Color getChartColorAlt2Low() {
		return chartColorAlt2Low;
	}

	public void setChartColorAlt2Low(Color chartColorAlt2Low) {
		this.chartColorAlt2Low = chartColorAlt2Low;
	}

	public Color getChartColorAlt2High() {
		return chartColorAlt2High;
	}

	public void setChartColorAlt2High(Color chartColorAlt2High) {
		this.chartColorAlt2High = chartColorAlt2High;
	}

	public Color getChartColorAlt2Line() {
		return chartColorAlt2Line;
	}

	public void setChartColorAlt2Line(Color chartColorAlt2Line) {
		this.chartColorAlt2Line = chartColorAlt2Line;
	}

	public List<String> getLastFiles() {
		return lastFiles;
	}

	public void setLastFiles(List<String> lastFiles) {
		this.lastFiles = lastFiles;
	}

	public void updateLastFiles(String directory) {
		// Moves an existing entry to the end instead of keeping a duplicate. For a full list of 10
		// [a..j], adding k drops a, giving [b..k]. Re-adding c moves it to the end.
		lastFiles.remove(directory);
		if (lastFiles.size() >= 10) {
			lastFiles.remove(0);
		}
		lastFiles.add(directory);
		// Every update rewrites the whole History section, including the renumbered lastFile keys.
		saveHistory();
	}

	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	/**
	 * Memory only; saveSettings writes defaultFontSize.
	 */
	public void setDefaultFontSize(int defaultFontSize) {
		Settings.defaultFontSize = defaultFontSize;
	}

	public boolean isFieldFixedLen() {
		return fieldFixedLen;
	}

	/**
	 * The field is static and shared, and is persisted by saveSettings under fieldFixedLen.
	 */
	public void setFieldFixedLen(boolean fixedLenLabels) {
		Settings.fieldFixedLen = fixedLenLabels;
	}

	/**
	 * Stored under bikerLapTime in the Biker section when saveBiker runs.
	 */
	public void setBikerLapTime(int bikerLapTime) {
		this.bikerLapTime = bikerLapTime;
	}

	public int getBikerLapTime() {
		return bikerLapTime;
	}
}
