package de.dalvatec.setting;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;
import de.dalvatec.util.Version;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Holds the program settings and writes them to the "Settings" section of an ini file. Many fields
 * are static, so their values are shared by every instance, while the rest belong to one instance.
 */
public final class Settings {
    /** Version of this program. */
    private static Version bxpVersion = DalvaTec.VERSION;
    
    /** is this a stable release or development rel.? */
    private static boolean isBxpStable = DalvaTec.VERSION.isStable();

	/** name of the cyclocomputer. */
    private String device = "HAC4";

    /** serial port, to which the cyclocomputer is attached. */
    private String serialPort = "COM1";

    /** 
     * creates in the data directory for each year a separate subdirectory,
     * in which the docs and tracks can be stored
     */
    private boolean createDataYearDir = true;

	/**
	 * Altitude difference below this cause no change to be counted when creating
	 * altitude sums.
	 */
	private static int altThreshold = 3;

	/**
	 * Distance difference below this cause no change to be counted when creating
	 * distance sums.
	 */
	private static int distThreshold = 0;

	/** browser used for opening web pages. */
    private static String userBrowser = "Default";

    /** check for new BXP releases? */
    private static boolean checkForUpdate = false;

    /** Backup-Funktion aktivieren? */
    private static boolean activateBackup = false;

    /** Intervall des automatischen Backups in Minuten. */
    private static int backupInterval = 5;

    /** Map: Wegpunkte anzeigen. */
    private boolean showGPSWaypoints = true;

    /** Map: Höhen- und Geschwindigkeitsprofil anzeigen. */
    private boolean showGPSProfile = true;

    /** Map: Kartenoberfläche (Overlays: TMS-Server, WMS-Server etc.). */
    private static String gpsOverlays = "";

    /** Map: Routenabschnitte durch Richtungspfeile anzeigen. */
    private static boolean showGPSTrackDirections = false;

    /** Bilder in maximaler Größe anzeigen. */
    private static boolean showPixMaxSize = false;

    /** Anzeigedauer der Bilder. */
    private static int showPixTime = 2;

    /** ID des Willkommen-Reiters. */
    private int tabWelId = 400;

    /** Hintergrundfarbe der Diagramme. */
    private Color diagramBgColor = new Color(110, 110, 110);

    /** Linienbreite in den Diagrammen. */
    private int diagramLineWidth = 1;

    /** Farbverlauf in den Diagrammen verwenden. */
    private boolean diagramColorGradient = true;

    /** Diagrammtyp. */
    private int diagramType = 1;

    /** Einheit der Diagramme. */
    private int diagramUnit = 1;

    /** Wert der Diagramme. */
    private int diagramValue = 1;
    
    /** Jahr bzw. Jahre, für die Diagramme erstellt werden sollen. */
    private String diagramYearsFrom = "1900";
    
    /** Jahr bzw. Jahre, für die Diagramme erstellt werden sollen. */
    private String diagramYearsTo = "1900";

    /** Diagrammnummer. */
    private int diagramNo = 1;

    /** Gebiete im Diagramm anzeigen. */
    private boolean diagramShowArea = false;

    /** Kategorien im Diagramm anzeigen. */
    private boolean diagramShowCat = false;

    /** Ausrüstung im Diagramm anzeigen. */
    private boolean diagramShowEquip = false;

    /** Kalender Aktivitäten: nicht gemachte Activitäten im Kalender anzeigen. */
    private boolean calendarShowDst = true;

    /** Kalender Aktivitäten: Thumb-Nail der Track-Kurve anzeigen. */
    private boolean calendarShowThumb = true;

    /** Kalender Aktivitäten: Tooltips für alle Kategorienfelder anzeigen. */
    private boolean calendarShowTitle = true;

    /** Kalender Aktivitäten: Tage, an den Wartungen auszuführen sind, anzeigen. */
    private boolean calendarShowMaintenance = true;

    /** Kalender-Activitäten: Tage, an der pers. Aktionen ausgeführt werden müssen, anzeigen. */
    private boolean calendarShowPlan = true;

    /** Transparenz-Level des main report window. */
    private float opacityReport = (float) 0.90;

    /** Transparenz-Level für die System-Panels (aktive Reiter). */
    private float opacitySystem = (float) 0.90;

    /** Transparenz-Level für alle sonstigen GUIs. */
    private float opacityOthers = (float) 0.90;

    /** Transparenz des Menüs aktivieren? */
    private boolean opacityMenu = false;
 
    /** language ID of this program. */
    private static String userLanguage = "de";

    /** use a look and feel pack (JGoodies look) or a built in of the OS. */
    private static boolean isSkinLFEnabled = false;

    /** name and path of the JGoodies theme pack file, e.g. "./config/themes/ExperienceBlue.theme". */
    private static String skinLFThemepack;

    /** default font size for displaying texts. */
    private static int defaultFontSize = 12;

    /** look and feel to use for the system interface. */
    private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();

    /** iconset for the user interface. */
    private static String iconset = "tangoicons.ini";

    /** File Name of a PNG or JPG picture (size: 450x450). */
    private static String backgroundlogo;

    /**
     * Use a proxy server for accessing the Internet?
     */
    private static boolean httpProxyUseProxy = false;

    /** Host of proxy server: IP-address or domain name. */
    private static String httpProxyHost = "";

    /** Port of proxy server. */
    private static String httpProxyPort = "81";

    /** Authenticate at proxy server? */
    private static boolean httpProxyAuthentifyAtProxy = false;

    /** Username for proxy server. */
    private static String httpProxyUser = "";

    /** Password for proxy server. */
    private static String httpProxyPassword = "";

    /** Last "activity" filter setting in Activity Extended View. */
    private static String lastActComboValue = "";

    /** Last activity ID in Activity Extended View. */
    private static String lastActComboValue2 = "notset";

    /** Settings file (*.ini). */
    private String settingsfile;

    /** Settings data (in memory). */
    private Hashtable<String, String> settingsData;

    /** Settings file handler. */
    private IniFileHandler iniFile;

    /** Logger for this class. */
    private static Logger logger = Logger.getLogger(Settings.class.getName());

	
    /**
     * Saves the settings (system) to a ini file.
     */
    @SuppressWarnings("boxing")
    public void saveSettings() {
        // The map is cleared first so that it holds exactly the keys put below. The saved section
        // then matches the current values, and keys from an earlier save are not carried over.
        settingsData.clear();
        // The running program's version and stable flag are saved with the settings, so the file
        // records which release wrote it.
        settingsData.put("bxpVersion", bxpVersion.toString());
        // Booleans are stored as the literal strings "true" or "false" throughout, so whatever
        // reads these keys back must compare against those exact strings.
        settingsData.put("isBxpStable", isBxpStable ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        // The key names do not always match the field names (device is stored as "ccDevName",
        // serialPort as "ccDevSerialPort"). Renaming a key here means the reading side must change
        // with it.
        settingsData.put("ccDevName", device); //$NON-NLS-1$
        settingsData.put("ccDevSerialPort", serialPort); //$NON-NLS-1$
        settingsData.put("checkForUpdate", checkForUpdate ? "true" : "false");
        settingsData.put("createDataYearDir", createDataYearDir ? "true" : "false");
        settingsData.put("userLanguage", userLanguage); //$NON-NLS-1$
        settingsData.put("isSkinLFEnabled", isSkinLFEnabled ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        // A Hashtable rejects null values. This field has no default value, so it must be set
        // before saving, or put throws a NullPointerException. That exception is thrown outside
        // the try block below and reaches the caller.
        settingsData.put("skinLFThemepack", skinLFThemepack); //$NON-NLS-1$
        settingsData.put("lookAndFeel", lookAndFeel);
        settingsData.put("iconset", iconset);
        // The same null rule applies here, because backgroundlogo has no default value either.
        settingsData.put("backgroundlogo", backgroundlogo);    
        // Numbers are stored in decimal through String.valueOf. For example, the default font size
        // of 12 is written as "12".
        settingsData.put("defaultFontSize", String.valueOf(defaultFontSize)); //$NON-NLS-1$
        settingsData.put("httpProxyUseProxy", httpProxyUseProxy ? "true" : "false");
        settingsData.put("httpProxyHost", httpProxyHost);
        settingsData.put("httpProxyPort", httpProxyPort);
        settingsData.put("httpProxyAuthentifyAtProxy", httpProxyAuthentifyAtProxy ? "true" : "false");
        settingsData.put("httpProxyUser", httpProxyUser);

        // The password is not stored as typed. It is passed through Utils.xorEncode with this
        // fixed key, so the code that reads it back must use the same key value, or the stored
        // password cannot be recovered.
        settingsData.put("httpProxyPassword", Utils.xorEncode(httpProxyPassword, 1557506422349153422L)); //$NON-NLS-1$
        settingsData.put("lastActComboValue", lastActComboValue); //$NON-NLS-1$
        settingsData.put("lastActComboValue2", lastActComboValue2); //$NON-NLS-1$
        settingsData.put("activateBackup", activateBackup ? "true" : "false");
        settingsData.put("backupInterval", String.valueOf(backupInterval));
        // The thresholds are stored as plain integers. With the defaults, altThreshold 3 is saved
        // as "3" and distThreshold 0 as "0".
        settingsData.put("altThreshold", String.valueOf(altThreshold));
        settingsData.put("distThreshold", String.valueOf(distThreshold));
        settingsData.put("userBrowser", userBrowser);
        // These flags come from accessor methods rather than fields in this class, so their
        // current values are read at the moment of saving.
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
        // The key "fieldFixedLen" differs from its accessor isFieldFixedLen, and the stored key is
        // the one that counts for reading.
        settingsData.put("fieldFixedLen", isFieldFixedLen() ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        // The colour is turned into text by Utils.getColorStr, so it must be parsed back with the
        // matching routine in Utils.
        settingsData.put("diagramBgColor", Utils.getColorStr(diagramBgColor)); //$NON-NLS-1$   
        settingsData.put("diagramLineWidth", String.valueOf(diagramLineWidth));//$NON-NLS-1$
        settingsData.put("diagramColorGradient", diagramColorGradient ? "true" : "false");//$NON-NLS-1$ //$NON-NLS-2$
        settingsData.put("diagramType", String.valueOf(diagramType)); //$NON-NLS-1$
        settingsData.put("diagramUnit", String.valueOf(diagramUnit)); //$NON-NLS-1$
        settingsData.put("diagramValue", String.valueOf(diagramValue)); //$NON-NLS-1$
        // The year range is kept as strings. Both ends default to "1900", which is the value saved
        // until the user picks a range.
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
        // Floats are written with String.valueOf, so the default 0.90f is saved as "0.9".
        settingsData.put("opacityReport", String.valueOf(opacityReport)); //$NON-NLS-1$
        settingsData.put("opacitySystem", String.valueOf(opacitySystem)); //$NON-NLS-1$
        settingsData.put("opacityOthers", String.valueOf(opacityOthers)); //$NON-NLS-1$
        settingsData.put("opacityMenu", opacityMenu ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        // The welcome tab's id is stored separately from its visibility flag "tabWel". Both must
        // be kept when the tabs change.
        settingsData.put("tabWelId", String.valueOf(tabWelId)); //$NON-NLS-1$
        // Each tab has a short key ("tabWel", "tabOvw", …) holding its visibility. Adding a tab
        // means adding a key here and on the reading side.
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

        // The whole map is written as the single section "Settings". Only failures from this write
        // are caught, not failures while the map is being filled.
        try {
        	iniFile.saveSection("Settings", settingsData); //$NON-NLS-1$
        } catch (Exception e) {
            // On failure the error goes to both stderr and the logger, and the method still
            // returns normally. The caller gets no sign that the save failed, and the in-memory
            // map keeps the new values anyway.
            System.err.println("Error while writing Settings to: " + settingsfile);
            logger.severe("Error while writing Settings to: " + settingsfile);
        }
    }

        
}
