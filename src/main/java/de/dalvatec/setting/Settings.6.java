package de.dalvatec.setting;

import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Class to collect all settings inside of the BxPortal Prozess
 *
 */
public final class Settings {   
	// Variable declaration	
	private int traceLevel = 0;
	// directory variables
	private static String impDir;
	private static String impGpsDir;
	private static String picDir;
	private static String expGpsDir   = "tcx";
	private static String impExt      = "tur";
	
	// gpsviewer variables
	private static String gpsviewerUrl             = "http://www.meinedomain.de";
	private static String gpsviewerIconImage       = "foto.gif";
	private static int    gpsviewerIconWidth       = 21;
	private static int    gpsviewerIconHeight      = 17;
	private static String gpsviewerTileProvider    = "http://tile.openstreetmap.org";
	private static String gpsviewerTileProviderKey = "";
	private static double gpsviewerHomeLat         = 50.2327;
	private static double gpsviewerHomeLon         = 8.45685;
	private static Color  gpsviewerLineColor       = Color.magenta;
	private static Color  gpsviewerOverlayColor    = Color.blue;
	private static int    gpsviewerLineWidth       = 4;
	private static Color  gpsviewerTrackPtColor    = Color.black;
	private static String gpsviewerOwnCache        = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn     = false;
	private static int    gpsdevice                = 0;
	private static String gpsbackupdir             = "Edge705";
	private static String gpspcdrive               = "h:";
	private static String gpstargetformat          = "tcx";
	private static String gpsEleType               = "srtm3";
	private static String gpsgeouser               = "demo";
	private static String gpsgisserver             = Settings.GIS_SERVER;
	
	// gpsbabel variables
	private static String babelPath   = "gpsbabel";
	private static String babelPort   = "/dev/ttyUSB0";
	private static String babelDevice = "garmin";
	private static String babelName   = "track";
	
	// web access variables
	private static String webDomain         = "http://localhost/bxpportal/";
	private static String webUsername       = "";
	private static String webPassword       = "";
	private static String webUploadScript   = "bxpupload.php";
	private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
	private static String webToursname      = "export.dat";
	private static int    webSyncmode       = 0;
	
	private static String gpsImpExt = "tcx";
	
	private String settingsfile;
	private IniFileHandler iniFile;
	
	private int bikerWeight;
	private int bikerHeight;
	private String firstname;
	private String lastname;
	private String birthday;
	private String homelocation;
	private String club;
	private int bikerHfMin;
	private int bikerHfMax;
	private int bikerLapTime;
	private int hfMin;
	private int hfMax;
	private boolean showHF;
	private Hashtable<String, String> biker;   

    private static Logger       logger                = Logger.getLogger(Settings.class.getName());

	
	//----------------- Basic Settings like direcotories --------------------------
	public void setImpDir(String impD){
		// A separator at index 0 or none at all leaves impDir unchanged. For example,
		// "/data/tour.tur" gives "/data", while a bare "tour.tur" keeps the previous directory.
		int i = impD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			impDir = impD.substring(0,i);
		}	
		// also derive the extension of the import file
		i = impD.lastIndexOf(".");
		// The extension is taken after the last dot. A name starting with a dot, or one with no
		// dot, keeps the previous impExt. "/data/tour.tur" yields "tur".
		if (i > 0) {
			impExt = impD.substring(i+1,impD.length());
		}	
		// saveHistory runs only after the static fields are updated, so it sees the new directory
		// and extension.
		saveHistory();
	}
	public String getImpDir(){
		return impDir;
	}
	public String getImpExt(){
		return impExt;
	}
	
	public void setImpGpsDir(String impGpsD){
		// This follows the same rule as setImpDir. It needs a separator after index 0 to update
		// impGpsDir. Otherwise the old static value stays.
		int i = impGpsD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			impGpsDir = impGpsD.substring(0,i);
		}	
		// also derive the extension of the GPS import file
		i = impGpsD.lastIndexOf(".");
		// The GPS import extension goes to gpsImpExt, not impExt. Import and GPS import types are
		// tracked separately.
		if (i > 0) {
			gpsImpExt = impGpsD.substring(i+1,impGpsD.length());
		}	
		saveHistory();
	}
	public String getImpGpsDir(){
		return impGpsDir;
	}
	
	public void setPicDir(String picD){
		// Only the directory part is kept. If no separator is found after index 0, picDir stays as
		// it was.
		int i = picD.lastIndexOf(System.getProperty("file.separator"));
		if (i > 0) {
			picDir = picD.substring(0,i);
		}	
		saveHistory();
	}
	public String getPicDir(){
		return picDir;
	}

	public void setExpGpsDir(String expGpsD){
		// expGpsDir starts as "tcx" and only changes when the path contains a separator after
		// index 0.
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
		// If the section exists but lacks traceLevel, the default is used for this run. It is not
		// written back, because saving happens only when the whole section could not be read.
		if(!traceData.containsKey("traceLevel")){
			traceData.put("traceLevel", String.valueOf(traceLevel)); 
		}
		// now we set the parameters 
		this.traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());
		// The trace section is written only when it could not be read at all.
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
		boolean isAvail  = true; // true if exist already in the ini file
		// saveIt records whether any key had to be filled with its default. An existing section is
		// rewritten only in that case.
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
		// Each key follows the same pattern: fill a missing entry from the current static default,
		// mark it for saving, then read it back. After this the get can never return null.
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
		// Defaults are stored as their String.valueOf form, for example "50.2327".
		// Double.parseDouble reads them back exactly. Malformed entries throw and are not caught.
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
			// Colors are written with Utils.getColorStr and read with Utils.getColor. Both sides
			// must use the same text form, or saved colors change on reload.
			gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor)); 
			saveIt = true;
		}	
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
		// Any stored value other than exactly "false" turns the own cache on. "FALSE", "no" or an
		// empty value all count as true.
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
		// device is kept as an int. A non-numeric entry makes parseInt throw.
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
		
		// The default here is taken from Settings.GIS_SERVER at class initialisation.
		if(!gpsData.containsKey("gpsgisserver")){
			gpsData.put("gpsgisserver", gpsgisserver); 
			saveIt = true;
		}				
		gpsgisserver = gpsData.get("gpsgisserver").toString();
			
		// If the section was read, it is rewritten only when a key was missing. If the read
		// failed, the complete default table is always written, so the section exists on the next
		// start.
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
			gpsData = iniFile.loadSection("GPSBabel");
		} catch (Exception e) {
			System.out.println("Error while reading GPSBabel from: " + settingsfile + ". Create default.");
			logger.info("Error while reading GPSBabel from: " + settingsfile + ". Create default.");
			gpsData = new Hashtable<String,String>();
			isAvail = false;
		}   
		// This uses the same fill-and-mark pattern as loadGPSViewer, but for the GPSBabel section.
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
		
		// An existing section is written only if a key was added. An unreadable section is always
		// written with defaults.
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
			webData = iniFile.loadSection("WebAccess");
		} catch (Exception e) {
			System.out.println("Error while reading WebAccess from: " + settingsfile + ". Create default.");
			logger.info("Error while reading WebAccess from: " + settingsfile + ". Create default.");
			webData = new Hashtable<String,String>();
			isAvail = false;
		}   
		// Missing web keys fall back to the static defaults. Username and password default to
		// empty strings.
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
		
		// The save rule matches the other sections: rewrite on added keys, or always when the read
		// failed.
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
			// The loaded table replaces biker completely. On a read error an empty table is used
			// and every key below gets its default.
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
		// hfMin/hfMax and pulsemin/pulsemax are separate keys with separate defaults, 120/180 and
		// 60/180. They are held in different fields.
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
		// Any non-zero integer means true. saveBiker writes it back as "1" or "0".
		showHF           = (Integer.parseInt(biker.get("showHF").toString()) != 0);

		if(!biker.containsKey("birthday")){
			biker.put("birthday", "01.01.1970"); 
		}
		// The stored birthday passes through Utils.formatDate. The formatted value is what
		// saveBiker later writes back.
		birthday        = Utils.formatDate(biker.get("birthday").toString());
		if(!biker.containsKey("homelocation")){
			biker.put("homelocation", "Home"); 
		}
		homelocation    = biker.get("homelocation").toString();
		
		// "bikes" is removed only from the in-memory table. It disappears from the file the next
		// time saveBiker writes the section.
		if (biker.containsKey("bikes")) {
			// remove the obsolete parameter
			biker.remove("bikes");
		}
	}
	
	/**
	 * This writes into the table that loadBiker filled, so keys not set below stay in the section
	 * as loaded. The fields are converted with String.valueOf, which turns a null field into
	 * "null".
	 */
	public void saveBiker() {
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
			// Write errors are only logged. The caller gets no indication that saving failed.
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
		// A fresh table is built, so only the keys put below are passed to saveSection.
		Hashtable<String, String > gpsData = new Hashtable<String, String> ();
		
		gpsData.put("tileProvider", String.valueOf(gpsviewerTileProvider)); 
		gpsData.put("tileProviderKey", String.valueOf(gpsviewerTileProviderKey)); 
		gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat)); 
		gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon)); 
		gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth)); 
		gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor)); 
		gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor)); 
		gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor)); 
		gpsData.put("ownCacheOn", (gpsviewerOwnCacheOn?"true":"false")); 
		// ownCache is put without String.valueOf, like eleType, gpsgeouser and gpsgisserver below.
		// These values go in as held.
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
		// A fresh table holds exactly the four babel keys that loadGPSBabel reads.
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
		// The web settings are rebuilt from the static fields. The password is written in the same
		// plain form in which it was read.
		Hashtable<String, String > webData = new Hashtable<String, String> ();

		webData.put("webDomain", webDomain); 
		webData.put("webUsername", webUsername); 
		webData.put("webPassword", webPassword); 
		webData.put("webUploadScript", webUploadScript); 
		webData.put("webDownloadScript", webDownloadScript); 
		webData.put("webToursname", webToursname); 
		// webSyncmode is stored as decimal text so that loadWebAccess can parse it with parseInt.
		webData.put("webSyncmode", String.valueOf(webSyncmode)); 
		
		try {
			iniFile.saveSection("WebAccess", webData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

}
