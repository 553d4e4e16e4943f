package de.dalvatec.setting;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Version;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the user's preferences in one object. Many values are static and so shared by every
 * instance, while the rest are per instance. Setters differ in persistence: some call
 * saveSettings(), some call saveHistory(), and many only change memory.
 */
public final class Settings
{
	//Main
	private static Version bxpVersion = DalvaTec.VERSION;
	/**
	 * Derived once from the version when the class loads, and it does not change after that.
	 */
	private static boolean isBxpStable = DalvaTec.VERSION.isStable();
	/**
	 * settingsDir and themepacksDir start as null, and getThemepacksDir returns null unless the
	 * field is set somewhere.
	 */
	private String settingsDir;	
	private String themepacksDir;
	private static int distThreshold = 0;
	private static boolean checkForUpdate = false;
	//Settings
	private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();
	/**
	 * The getters for diagramSettings and categorySettings return the live vectors, so callers
	 * edit this state directly.
	 */
	private Vector<CategoryGroup> categorySettings = new Vector<CategoryGroup>();

	public boolean showUnitComment() {return unitComment;}
	public boolean showAttachProfile() {return fieldAttachProfile;}
	public boolean showAttachTrack() {return fieldAttachTrack;}
	public boolean showAttachDocu() {return fieldAttachDocu;}
	public boolean showProfile() {return fieldProfile;}
	public boolean showTrack() {return fieldTrack;}
	public boolean showDocu() {return fieldDocu;}
	
	/**
	 * Reading this value can change state. If tabWelId is below 400, the call resets tabWelId to
	 * 400 and forces tabWel on. So the first call after loading such a value returns true whatever
	 * tabWel was, and later calls return the stored flag.
	 */
	public boolean showTabWel()
	{
		// older settings without a tab id always show the welcome tab once
		if (tabWelId < 400)
		{
			// The tab is set visible and the id raised in the same step, so the forced show
			// happens once per loaded value, not on every call. The new id is not saved here.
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
	 * Each tab setter saves at once, so every single toggle is persisted.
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
	 * The unit and field setters only change memory. A later save is needed to keep these values.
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
	 * The diagram setters save after every change, so setting several values writes the settings
	 * several times.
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
	
	public void setShowWaypoints(boolean a) {showGPSWaypoints = a; saveSettings();}
	public void setShowProfile(boolean a) {showGPSProfile = a; saveSettings();}	

	public boolean getShowPixMaxSize()
	{
		return showPixMaxSize;
	}

	public void setShowPixMaxSize(boolean showPixMaxSize)
	{
		// The field is static, so this change is seen by every Settings instance, not only this
		// one.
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

	public void setMarkerVisible(boolean markerVisible)
	{
		this.markerVisible = markerVisible;
		// The marker flag is written through saveHistory(), not saveSettings(), so it is stored
		// with the history data.
		saveHistory();
	}	

	public boolean[] getSeriesVisible()
	{
		return seriesVisible;
	}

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

	/**
	 * Only the value is stored here. Nothing is created or checked.
	 */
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
		// The field is static, so the choice is shared by all instances, and nothing is saved
		// here.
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
		// The vector is copied, so later changes to the caller's vector do not reach the stored
		// one. A null argument throws a NullPointerException.
		this.equipment = new Vector<String> (equipment.subList(0, equipment.size()));
	}

	public void setLimitsPulseStat(Vector<String> limitsPulseStat)
	{
		// The caller's vector is stored without a copy, so later edits by the caller change these
		// limits too. The same holds for the other limit setters and for setSeriesVisible.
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
		// The vector is copied here, but the EquipData elements are shared with the caller. A null
		// argument throws a NullPointerException.
		this.equipments = new Vector<EquipData>(equipments.subList(0, equipments.size()));
	}
	
	/**
	 * This separator and the other constant getters return fixed literals, so changing one alters
	 * how values are split or joined wherever they are used.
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
		// Like the marker flag, the import extension is stored through saveHistory().
		saveHistory();
	}
	
	public static int getDistThreshold()
	{
		return distThreshold;
	}

	public static void setDistThreshold(int distThreshold)
	{
		// The threshold is static and starts at 0. This setter does not save it.
		Settings.distThreshold = distThreshold;
	}

	/**
	 * Returns the own tile cache if it is switched on and set, otherwise the tile provider.
	 */
	public String getTileProvider()
	{
		// The own cache is used only when it is switched on and holds a non-empty string. A null
		// or empty path falls back to the tile provider even when the switch is on. Example: on
		// with "" returns gpsviewerTileProvider.
		if (gpsviewerOwnCacheOn && gpsviewerOwnCache != null && gpsviewerOwnCache.length() > 0)
		{
			return gpsviewerOwnCache;
		}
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

	//Main
	
	private static String gpsviewerUrl = "http://www.meinedomain.de";
	private static String gpsviewerIconImage = "foto.gif";
	private static int gpsviewerIconWidth = 21;
	private static int gpsviewerIconHeight = 17;
	private static String gpsviewerTileProvider = "http://tile.openstreetmap.org";
	/**
	 * An empty key is the default.
	 */
	private static String gpsviewerTileProviderKey = "";
	private static double gpsviewerHomeLat = 50.23270;
	private static double gpsviewerHomeLon = 8.45685;
	
	private static Color gpsviewerLineColor = Color.magenta; 
	private static Color gpsviewerOverlayColor = Color.blue;
	private static int gpsviewerLineWidth = 4;
	private static Color gpsviewerTrackPtColor = Color.black; 

	private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
	/**
	 * Empty means no overlays are configured.
	 */
	private static String gpsOverlays = "";
	//GPS Variablen
	private static int gpsdevice = 0;
	private static String gpsbackupdir = "Edge705";
	private static String gpspcdrive = "h:";
	
	private static boolean showPixMaxSize = false;
	private static int showPixTime = 2;
	
	//GPsBabel Variablen
	private static String babelPath = "gpsbabel";
	private static String babelPort = "/dev/ttyUSB0";
	private static String babelDevice = "garmin";
	private static String babelName = "track";
	
	//Einheiten anzeigen alle Variablen dazu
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
	

	/**
	 * The threshold is 400, matching the check in showTabWel, so an instance built with these
	 * defaults never takes the reset path.
	 */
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
	
	//Settings
	
	private Color diagramBgColor = new Color(110,110,110);
	private int diagramLineWidth = 1;
	private boolean diagramColorGradient = true;
	private int diagramType = 1;
	private int diagramUnit = 1;
	private int diagramValue = 1;
	/**
	 * "From" and "to" start at the same year.
	 */
	private String diagramYearsFrom = "1900";
	private String diagramYearsTo = "1900";
	private int diagramNo = 1;
	private boolean diagramShowArea = false;
	
	private boolean diagramShowCat = false;
	private boolean diagramShowEquip = false;
	
	private boolean showGPSWaypoints = true;
	private boolean showGPSProfile = true;	
	
	private static String gpsImpExt = "tcx";
	
	
	/**
	 * This array is null until setSeriesVisible is called, and getSeriesVisible returns it as it
	 * is, null included.
	 */
	private boolean[] seriesVisible;
	private boolean markerVisible;
	
	private String settingsfile;
	private Hashtable<String, String> diagramSettingsData;
	private Hashtable<String, String> categorySettingsData;
	
	private Vector<String> equipment;
	private Vector<EquipData> equipments;
	/**
	 * The biker and pulse ints default to 0 and the strings to null until they are set.
	 */
	private int bikerWeight;
	private int  bikerHeight;
	
	private String firstname;
	private String lastname;
	private String birthday;
	private String homelocation;
	private String club;
	
	private int bikerHfMin;
	private int bikerHfMax;
	private int hfMin;
	private int hfMax;
	private boolean showHF;
	
	private Vector<String> limitsPulseTrain;
	private Vector<String> limitsPulseStat;
	private Vector<String> limitsSpeed;
	private Vector<String> limitsGrad;
	private Vector<String> limitsPower;
	
	/**
	 * local is never assigned here, so getLocal returns null unless the field is set somewhere.
	 */
	private static Localizer local;	
}
