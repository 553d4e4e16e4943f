package de.dalvatec.setting;

import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IOFileHandler;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Holds the application settings. Many fields are static, so every Settings instance shares them
 * and a setter on one instance changes what all instances return; instance fields such as device,
 * activities and categories are per object.
 */
public final class Settings {

	// Cyclocomputer device, HAC4 by default
	//
	// section: [Device]
	// key=Value, example: product=HAC4
	private String device = "HAC4";
	
	// section: [Device]
	// key=Value, example: serialport=COM1
	private String serialPort = "COM1";
	
	// section: [Device]
	private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
	
	// Option which defines, that data will be saved and loaded in subfolders defined by year
	// example: /username/HAC/years/2012/*.hac
	//          /username/JPK/years/2010/*.jpk
	//
	// section: [Path]
	// key=Value, example: createDataYearDir=true
	private boolean createDataYearDir = true;

	// section: [Path]
	// key=Value, example: dataDir=/home/jdoe/hac/data
	private static String dataDir;

	private String userHome;
	
	// Minimum threshold for altitude filtering
	private static int altThreshold = 3;

	private static String userBrowser = "Default";
	
	// Option which defines if automatic backups should be done (after defined amount of cyclocomputer sessions)
	//
	// section: [Backup]
	private static boolean activateBackup = false;

	// Activate automatic backup after defined number of sessions (only if activate backup is active)
	//
	// section: [Backup]
	private static int backupInterval = 5;

	// Counter for cyclo computer sessions
	//
	// section: [Backup]
	private static int startsSinceLastBackup = 0;
	
	private Vector<Activity> activities = new Vector<Activity>();

	private Vector<Category> categories = new Vector<Category>();

	private Vector<Color> colors = new Vector<Color>();

	private String actActivity = "Bike";

	private String actCategory = "Training";

	private int traceLevel = 0;

	private int avsType = 0;

	private String defaultTrainArea = "GA2";

	private static String profileDir;

	// Units to show
	private boolean unitHM			= true;
	private boolean unitCC			= true;
	private boolean unitMaxHM		= true;
	private boolean unitStartHM		= true;
	private boolean unitMaxSPD		= true;
	private boolean unitHF			= true;
	private boolean unitMaxHF		= true;
	private boolean unitTemp		= true;
	private boolean unitWeight		= true;
	private boolean unitAVPow		= true;
	private boolean unitMinHF		= true;
	private boolean unitRecoveryPulse= true;

	/**
	 * These window positions are centred relative to the screen size at class initialisation, e.g.
	 * with a 1920x1080 screen the 799x599 window starts at (561, 241). The screen size fields must
	 * be initialised before these fields, or the values are computed from 0.
	 */
	private static Point cdmLocation = new Point(Settings.screenWidth/2-399, Settings.screenHeight/2-299);

	private static Dimension cdmSize = new Dimension(799, 599);

	private static String cdmImpDir;

	private static String cdmExpDir;

	private static String cdmRawDir;
	
	private static String cdmImpExt = "cdm";
	
	private static String cdmExpExt = "cdm";

	private static Point cteLocation = new Point(Settings.screenWidth/2-399, Settings.screenHeight/2-299);

	private static Dimension cteSize = new Dimension(799, 599);

	private static Point bxpLocation = new Point(Settings.screenWidth/2-499, Settings.screenHeight/2-349);

	private static Dimension bxpSize = new Dimension(999, 699);

	private static Point gpsLocation = new Point(Settings.screenWidth/2-250, Settings.screenHeight/2-300);

	private static Dimension gpsSize = new Dimension(500, 600);

	private static Point profileLocation = new Point(Settings.screenWidth/2-350, Settings.screenHeight/2-250);

	private static Dimension profileSize = new Dimension(700, 500);

	private static Point picLocation = new Point(Settings.screenWidth/2-400, Settings.screenHeight/2-300);

	private static Dimension picSize = new Dimension(800, 600);

	private static Point settingsDlgLocation = new Point(Settings.screenWidth/2-299, Settings.screenHeight/2-149);
	
	private static Dimension settingsDlgSize = new Dimension(749, 549);

	private static int settingsDlgDividerLocation = 200;
	
	private static Vector<String> settingsDlgExpandedState = new Vector<String>();

	private boolean createDefaultIni = false;

	// Language
	// section: [Miscellaneous]
	// key=Value, example: language=en
	private static String userLanguage = "de";

	private static boolean isSkinLFEnabled = false;
	
	private static String skinLFThemepack;
	
	// Default look and feel = System LaF
	private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
	
	// Default iconset
	private static String iconset = "tangoicons.ini";

	// Default backgroundlogo
	private static String backgroundlogo;

	// HTTP proxy options
	// section: [HTTP]
	private static boolean httpProxyUseProxy				= false;
	// key=Value, example: host=proxy.example
	private static String httpProxyHost						= "";
	// key=Value, example: port=80
	private static String httpProxyPort						= "81";
	// key=Value, example: authentifyatproxy=false
	private static boolean httpProxyAuthentifyAtProxy		= false;
	// key=Value, example: user=xyz
	private static String httpProxyUser						= "";
	// key=Value, example: httpProxyPassword=<password>
	private static String httpProxyPassword					= "";

	// Filename of settings file
	private String settingsfile;

	private Vector<EquipData> equipments;

	private static Localizer local;
	/** A logger for this class */
    private static Logger logger = Logger.getLogger(Settings.class.getName());

	/**
	 * Appends a default section named limitsType to the end of the settings file. The file is
	 * copied line by line into a temp file in java.io.tmpdir, the section is added, and the temp
	 * file is then copied back over settingsfile. An existing section of the same name is not
	 * checked for, so calling this twice writes the section twice.
	 */
	private void addDefaultLimits2OptionsFile(String limitsType) {
		// The bundle key lowercases only the first letter, e.g. limitsType "HeartRate" gives
		// "settings.heartRate". An empty limitsType throws StringIndexOutOfBoundsException here.
		String bundleKey = "settings."+limitsType.substring(0, 1).toLowerCase()+limitsType.substring(1);
		// The bundle string is a ';'-separated list of entries, each of the form "a:b"; every
		// entry must contain a ':' or the split below has no index 1.
		String[] defLimitStr = local.getBundleStr(bundleKey).split(";");
		Color[] iniColors = UIColors.getPieColors();
		
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		String tmpFile = settingsfile;
		
		// Keeps only the file name of settingsfile so the temp copy lands directly in the temp
		// directory, e.g. "/home/jdoe/x.ini" becomes "x.ini".
		if (tmpFile.lastIndexOf(File.separator) > -1){
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());
		}
		
		// On Windows java.io.tmpdir is joined with no separator, which relies on that value
		// already ending in one; elsewhere a separator is inserted.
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
			// Entry i takes colour i from the pie palette, so there must be at least as many pie
			// colours as limit entries or ArrayIndexOutOfBoundsException is thrown.
			for(int i=0; i<defLimitStr.length; i++){
				String[] defLimitDetail = defLimitStr[i].split(":");
				// Output line format is "a;b;colour", e.g. entry "0:120" with the first pie colour
				// becomes "0;120;" followed by that colour string.
				String outStr = defLimitDetail[0]+";"+defLimitDetail[1]+";"+Utils.getColorStr(iniColors[i]);
				out.write(outStr);
				out.newLine();
			}
			// The trailing blank line separates the new section from anything appended later.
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
			// The copy back and temp file deletion run in finally, so they happen even when
			// writing failed. If either stream was never opened, close() throws
			// NullPointerException, which is caught below and only reported, and the copy is then
			// skipped.
			try{
				out.close();
				in.close();
				IOFileHandler.copyFile(tmpFile, settingsfile);
				
				File nf = new File(tmpFile);
				nf.delete();
				
				// This success message is printed whenever the copy returns, including after an
				// IOException was already reported above.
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
	
	public void setDataDirectory(String dataDirectory)
	{
		Settings.dataDir = dataDirectory;
	}

	public void setUserDirectory(String userDirectory)
	{
		this.userHome = userDirectory;
	}

	/**
	 * Stores a new Vector holding the same Activity objects, so adding to or removing from the
	 * caller's Vector later does not change this list; the elements themselves are shared.
	 */
	public void setActivities(Vector<Activity> argActivities) {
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
		// Same copy rule as for activities: the list is new, the Category objects are shared.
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

    /**
     * Returns a new Vector of the equipment whose activity equals the given name; the match is
     * case-sensitive. Throws NullPointerException if equipments was never set, since this class
     * does not initialise it.
     */
    public Vector<EquipData> getEquipments(String activity)
    {
    	Vector<EquipData> actEqList = new Vector<EquipData>();

		Iterator<EquipData> it = this.equipments.iterator();
		while (it.hasNext()) {
			EquipData ed   = it.next();
			
			// An EquipData whose activity is null throws NullPointerException here.
			if (ed.getActivity().equals(activity)) {
				actEqList.add(ed);
			}
		}
		return actEqList;
    }

	public void setColors(Vector<Color> colors) {
		// Stores a fresh Vector with the same Color objects.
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
	 * Each window geometry and directory setter persists immediately via saveHistory, so every
	 * call writes, unlike the plain setters such as setTraceLevel.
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

	public void setCcDevSerialPort(String serialPort) {
		this.serialPort = serialPort;
	}
	
	/**
	 * The device instance is looked up by name in the device manager's list. An unknown name
	 * leaves ccDevice null while device keeps the given name.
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

	public Vector<Activity> getActivities() {
		// Returns the internal Vector itself, so callers that modify it change the stored
		// settings.
		return this.activities;
	}

	public Vector<Category> getCategories() {
		return this.categories;
	}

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
	
	public boolean isCreateDefaultIni()
	{
		return this.createDefaultIni;
	}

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
	 * Throws NumberFormatException if the stored port is empty or not numeric.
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
	 * The session counter is written to history at once so it survives a restart.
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
	 * The caller's Vector is stored without a copy, so later changes to it are reflected here.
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
}
