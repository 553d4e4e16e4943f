package de.dalvatec.setting;

import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Holds the application settings. Some fields are static and shared by all instances, and
 * loadSettings overwrites them for every instance that loads.
 */
public final class Settings {

	private String device = "HAC4";
	private String serialPort = "COM1";
	/**
	 * Resolved from the field default device "HAC4" when the object is created. loadSettings
	 * replaces it once the stored device name is known.
	 */
	private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
	private boolean createDataYearDir = true;
	private static int altThreshold = 3;
	private static int distThreshold = 0;
	private static String userBrowser = "Default";
	private static boolean checkForUpdate = false;
	private static boolean activateBackup = false;
	private static int backupInterval = 5;
	private String defaultTrainArea = "GA2";
	private boolean showGPSWaypoints = true;
	private boolean showGPSProfile = true;
	private static String gpsOverlays = "";
	private static boolean showGPSTrackDirections = false;
	private static boolean showPixMaxSize = false;
	private static int showPixTime = 2;
	private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
	private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";
	private boolean unitHM = true;
	private boolean unitCC = true;
	private boolean unitMaxHM = true;
	private boolean unitStartHM = true;
	private boolean unitMaxSPD = true;
	private boolean unitHF = true;
	private boolean unitMaxHF = true;
	private boolean unitTemp = true;
	private boolean unitWeight = true;
	private boolean unitAVPow = true;
	private boolean unitMinHF = true;
	private boolean unitRecoveryPulse = true;
	private boolean unitComment = true;
	private boolean fieldAttachProfile = true;
	private boolean fieldAttachTrack = true;
	private boolean fieldAttachDocu = true;
	private boolean fieldProfile = true;
	private boolean fieldTrack = true;
	private boolean fieldDocu = true;
	private int tabWelId = 400;
	private boolean tabWel = true;
	private boolean tabOvw = true;
	private boolean tabTou = true;
	private boolean tabDia = true;
	private boolean tabSta = true;
	private boolean tabTra = true;
	private boolean tabDam = true;
	private boolean tabCal = true;
	private boolean tabMai = true;
	private boolean tabPla = true;
	private static boolean fieldFixedLen = false;
	private Color diagramBgColor = new Color(110, 110, 110);
	private int diagramLineWidth = 1;
	private boolean diagramColorGradient = true;
	private int diagramType = 1;
	private int diagramUnit = 1;
	private int diagramValue = 1;
	private String diagramYearsFrom = "1900";
	private String diagramYearsTo = "1900";
	private int diagramNo = 1;
	private boolean diagramShowArea = false;
	private boolean diagramShowCat = false;
	private boolean diagramShowEquip = false;
	private boolean calendarShowDst = true;
	private boolean calendarShowThumb = true;
	private boolean calendarShowTitle = true;
	private boolean calendarShowMaintenance = true;
	private boolean calendarShowPlan = true;
	private float opacityReport = 0.9f;
	private float opacitySystem = 0.9f;
	private float opacityOthers = 0.9f;
	private boolean opacityMenu = false;
	private static String userLanguage = "de";
	private static boolean isSkinLFEnabled = false;
	private static String skinLFThemepack;
	private static int defaultFontSize = 12;
	/**
	 * Evaluated when the class loads. It is overwritten by the stored or chosen look and feel in
	 * loadSettings.
	 */
	private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
	private static String iconset = "tangoicons.ini";
	private static String backgroundlogo;
	private static boolean httpProxyUseProxy = false;
	private static String httpProxyHost = "";
	private static String httpProxyPort = "81";
	private static boolean httpProxyAuthentifyAtProxy = false;
	private static String httpProxyUser = "";
	private static String httpProxyPassword = "";
	private static String lastActComboValue = "";
	private static String lastActComboValue2 = "notset";
	private String settingsfile;
	private Hashtable<String, String> settingsData;
	private IniFileHandler iniFile;
	private static Localizer local;
	private static Logger logger = Logger.getLogger(Settings.class.getName());

	/**
	 * Reads the "Settings" section into the fields. Keys in the first group (device up to keyboard
	 * commands) are written back with their default when missing, and any such addition sets
	 * saveIt so the file is rewritten once at the end. Keys from the diagram block onward keep
	 * their field default when absent and are never added to the file.
	 */
	private void loadSettings() {
		boolean saveIt = false;
		settingsData.clear();
		// If the section cannot be read, loading continues with an empty table. Every key then
		// takes its default, saveIt becomes true, and the defaults are written out.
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
		device = settingsData.get("ccDevName").toString();
		// The stored device name "CM414M" is replaced by "CM4XXM" and written back, so later loads
		// read the new name directly.
		if (device.equals("CM414M") | device.equals("CM414M")) {
			device = "CM4XXM";
			settingsData.put("ccDevName", device); // update
			saveIt = true;
		}
		// Looked up again after the stored name is known, replacing the lookup done with the field
		// default. The result is whatever the device list maps the name to, which may be null if
		// the name is not in it.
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
		// Any value other than the exact lowercase string "false" counts as true. For example,
		// "FALSE", "no" and "0" all give true. All boolean keys below follow the same rule.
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
			// Prefers Nimbus when it is installed and falls back to the platform look and feel
			// otherwise. The chosen class name is stored, so later starts reuse it even if the
			// installed set changes.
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
		// Integer.parseInt throws NumberFormatException on a non-numeric or empty value. Nothing
		// here catches it, so a bad entry aborts the whole load. The same holds for every other
		// parseInt, Integer.valueOf and Float.valueOf below.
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
		// The stored password is passed through Utils.xorDecode with a fixed key, so the field
		// holds the decoded form while settingsData keeps the stored form. Any code that saves
		// this value has to encode it with the same key.
		httpProxyPassword = Utils.xorDecode(settingsData.get("httpProxyPassword").toString(), 1557506422349153422L);

		// last selected combo values
		if (!settingsData.containsKey("lastActComboValue")) {
			settingsData.put("lastActComboValue", "");
			saveIt = true;
		}
		lastActComboValue = settingsData.get("lastActComboValue").toString();

		if (!settingsData.containsKey("lastActComboValue2")) {
			// Unlike the other defaults, this one comes from the localizer. local must already be
			// set before loadSettings runs, or this line fails when the key is missing.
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
		// Numeric tab id, read the same way as the other integers, so a non-numeric entry throws
		// here too.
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
		// Read without toString, unlike the other string keys. The stored value is used as given
		// and is not checked in any way.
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
			// Integer.valueOf is auto-unboxed into the static int field.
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
			// Float.valueOf does not limit the range, so values outside 0 to 1 are kept as stored.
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

		// The file is written only when at least one default was added or the device name was
		// rewritten. A write failure is logged and the values already loaded stay in effect.
		if (saveIt) {
			try {
				iniFile.saveSection("Settings", settingsData);
			} catch (Exception e) {
				System.err.println("Error while writing Settings to: " + settingsfile);
				logger.severe("Error while writing Settings to: " + settingsfile);
			}
		}
	}

}
