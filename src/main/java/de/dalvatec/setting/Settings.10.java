package de.dalvatec.setting;

import java.awt.Color;
import java.util.List;

/*
 * Accessors of the Settings class for web sync and keyboard options, field
 * lengths, calendar and opacity flags, chart colours, and the list of
 * recently opened files.
 */
public final class Settings {

	/** Last selected activity combo item **/
	private static String lastActComboValue = ""; // NOI18N
	/** Last selected categories **/
	private static String lastActComboValue2 = "notset"; // NOI18N
	/** calendar display flags */
	private boolean calendarShowDst = true;
	private boolean calendarShowThumb = true;
	private boolean calendarShowTitle = true;
	private boolean calendarShowMaintenance = true;
	private boolean calendarShowPlan = true;
	/** opacity of BikeExperience dialogs */
	private float opacityReport = 0.9f, opacitySystem = 0.9f, opacityOthers = 0.9f;
	/** use opacity in menus */
	private boolean opacityMenu = false;
	/** Default font size */
	private static int defaultFontSize = 12;

	
	/********************************************************************************/
	/** 								<b>GPS track specific settings</b>						*/
	/********************************************************************************/
	/** Target file format **/
	private static String gpstargetformat = "tcx"; // NOI18N
	/** Elevation model type **/
	private static String gpsEleType = "srtm3"; // NOI18N
	/** User name for the geocoder service **/
	private static String gpsgeouser = "demo"; // NOI18N
	/** Server for geocoding **/
	private static String gpsgisserver = Settings.GIS_SERVER;
	/** Show directions on GPS tracks **/
	private static boolean showGPSTrackDirections = false;

	/**
	 * Static accessor, usable without an instance, unlike the other GPS getters, which are
	 * instance methods over the same static fields.
	 */
	public static String getGpsgisserver() {
		return gpsgisserver;
	}

	public static void setGpsgisserver(String gpsgisserver) {
		Settings.gpsgisserver = gpsgisserver;
	}

	
	/**
	 * The GPS and web fields are static, so these instance accessors read and write state shared
	 * by every Settings object.
	 */
	public String getGpstargetformat() {
		return gpstargetformat;
	}

	/**
	 * Only the value in memory changes, and nothing is saved here.
	 */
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
	 * Unlike most setters here, this one persists the value right away through saveSettings().
	 */
	public void setShowTrackDirections(boolean showTrackDirections) {
		// The field is static, so every Settings instance sees the new value.
		Settings.showGPSTrackDirections = showTrackDirections;
		saveSettings();
	}

	/** Profile file extension **/
	private static String profileExt = "tur";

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
		Settings.profileExt = profileExt;
	}

	/* web related settings */
	private static String webDomain = "http://localhost/bxpportal/";
	/**
	 * Empty by default, and used together with webPassword for web sync.
	 */
	private static String webUsername = "";
	private static String webPassword = "";
	private static String webUploadScript = "bxpupload.php";
	private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
	private static String webToursname = "export.dat";
	/**
	 * Sync mode is a plain int, and no range is checked in its setter.
	 */
	private static int webSyncmode = 0;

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

	/**
	 * These are full command lines with arguments, stored and returned as single strings.
	 */
	private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
	private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";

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

	/** Field widths **/
	private static int fieldLenNumber = 0; // 0-default
	private static int fieldLenName = 0;
	private static int fieldLenAttachment = 0;
	private static int fieldLenDate = 0;
	private static int fieldLenTM = 0;
	private static int fieldLenDST = 0;
	private static int fieldLenHM = 0;
	private static int fieldLenMaxHM = 0;
	private static int fieldLenHF = 0;
	private static int fieldLenPower = 0;
	private static int fieldLenCadence = 0;
	private static int fieldLenArea = 0;
	private static int fieldLenEquip = 0;
	private static int fieldLenMaxSPD = 0;
	private static int fieldLenAVS = 0;
	private static int fieldLenSUM = 0;
	private static int fieldLenComment = 0;
	/**
	 * Switches fixed field widths on or off, set through setFieldFixedLen.
	 */
	private static boolean fieldFixedLen = false; // fixed field widths flag

	/**
	 * The field-width setters accept any int with no range check, so negative values are stored as
	 * they are.
	 */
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

	/**
	 * Starts as the empty string until setLastActComboValues is called.
	 */
	public String getLastActComboValue() {
		return lastActComboValue;
	}

	/**
	 * Holds the last selected categories, and starts as "notset" until first set.
	 */
	public String getLastActComboValue2() {
		return lastActComboValue2;
	}

	/**
	 * Both values are stored together and then persisted at once, so the activity and category
	 * selections are saved as one change.
	 */
	public void setLastActComboValues(String lastActComboValue, String lastCategories) {
		Settings.lastActComboValue = lastActComboValue;
		Settings.lastActComboValue2 = lastCategories;
		saveSettings();
	}

	/**
	 * Opacity fields are per instance, defaulting to 0.9, and no range is checked when they are
	 * set.
	 */
	public float getOpacityReport() {
		return opacityReport;
	}

	/**
	 * Only this instance changes, and the value is not saved.
	 */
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

	/**
	 * Per-instance flag, false by default.
	 */
	public boolean isOpacityMenu() {
		return opacityMenu;
	}

	public void setOpacityMenu(boolean opacityMenu) {
		this.opacityMenu = opacityMenu;
	}

	/**
	 * Calendar flags are per instance, true by default, and are not saved by their setters.
	 */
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
/* report settings */
	private int bikerLapTime;
	
	/**
	 * Null until setLastFiles is called, since it has no initializer.
	 */
	private List<String> lastFiles;
	/**
	 * Chart colours have no initializer and are null until set.
	 */
	private Color chartColorBackLow, chartColorBackHigh, chartColorAltLow, chartColorAltHigh, chartColorAltLine;
	private Color chartColorGridLow, chartColorGridHigh, chartColorGridLine;
	private Color chartColorPulseMin, chartColorPulseMax, chartColorPulse, chartColorCC, chartColorSPD,
			chartColorPOW, chartColorTMP, chartColorSTG, chartColorDST, chartColorHM,
			chartColorTM, chartColorWEI, chartColorAVS;
	private Color chartColorMarker;
	private Color chartColorAlt2Low, chartColorAlt2High, chartColorAlt2Line;
			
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

	/**
	 * Returns the stored list itself, so changes made by the caller also change this object's
	 * history.
	 */
	public List<String> getLastFiles() {
		return lastFiles;
	}

	/**
	 * Keeps the given list rather than a copy, and updateLastFiles later modifies that same list.
	 */
	public void setLastFiles(List<String> lastFiles) {
		this.lastFiles = lastFiles;
	}

	/**
	 * Moves directory to the end of the most-recent list, which is capped at ten entries. Removing
	 * it first keeps each path unique, so reopening one already listed just reorders it and never
	 * evicts another entry. When the list already holds ten, the oldest entry at index 0 is
	 * dropped before appending. For example, ten entries A..J plus a new K leave B..K, while
	 * reopening C from A..J leaves A,B,D..J,C with no eviction. lastFiles must be set before this
	 * is called, because it is not created here. Every call writes the history through
	 * saveHistory().
	 */
	public void updateLastFiles(String directory) {
		lastFiles.remove(directory);
		// The check runs after the removal, so a path that was already listed has lowered the size
		// and triggers no eviction.
		if (lastFiles.size() >= 10) {
			lastFiles.remove(0);
		}
		lastFiles.add(directory);
		saveHistory();
	}

	/**
	 * Static, so one default font size is shared by all instances.
	 */
	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	public void setDefaultFontSize(int defaultFontSize) {
		Settings.defaultFontSize = defaultFontSize;
	}

	public boolean isFieldFixedLen() {
		return fieldFixedLen;
	}

	public void setFieldFixedLen(boolean fixedLenLabels) {
		Settings.fieldFixedLen = fixedLenLabels;
	}

	/**
	 * Only this instance changes, and the value is not persisted.
	 */
	public void setBikerLapTime(int bikerLapTime) {
		this.bikerLapTime = bikerLapTime;
	}

	public int getBikerLapTime() {
		return bikerLapTime;
	}
}
