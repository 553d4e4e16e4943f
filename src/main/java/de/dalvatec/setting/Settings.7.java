package de.dalvatec.setting;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IOFileHandler;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.OperatingSystem;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public final class Settings
{
	private static Logger logger = Logger.getLogger(Settings.class.getName());
	
    private boolean createDefaultIni = false;
    private String settingsfile;
	private IniFileHandler iniFile;
	
    private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();  
    private Vector<CategoryGroup> categorySettings = new Vector<CategoryGroup>();  
		
	private Hashtable<String, String> diagramSettingsData;
    private Hashtable<String, String> categorySettingsData;	
	    
    private Vector<String> equipment;
	private Vector<EquipData> equipments;
	
	private Vector<String> limitsPulseTrain;
	private Vector<String> limitsPulseStat;
	private Vector<String> limitsSpeed;
	private Vector<String> limitsGrad;
	private Vector<String> limitsPower;
	
	private static String dataDir;
	private static Localizer local;
		
	public void loadDiagramSettings()
	{	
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
    	diagramSettings = new Vector<DiagramData>(diaVec.subList(0, diaVec.size()));
    }
    
	public void loadCategorySettings()
	{		
		categorySettings.removeAllElements();
		
		categorySettingsData.clear();
		
		try
		{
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
    	categorySettings = new Vector<CategoryGroup>(diaVec.subList(0, diaVec.size()));
    }
	    
    
    /* Equipments handler */
    public void loadEquipments()
	{		
		equipment.removeAllElements();
		
		try
		{
			iniFile = new IniFileHandler(settingsfile);
			Vector<String> sections = iniFile.getSections();
			
			String section;
			EquipData equip = null;
	
			Hashtable<String, String> sectionData;
			Iterator<String> sIt = sections.iterator();
			
			while (sIt.hasNext()) {
				section = sIt.next().toString();

				// Any section whose name starts with "Equipment" is read, and each one adds a name
				// to equipment and a copy to equipments, so the two lists stay index-aligned only
				// until the sort below.
				if (section.startsWith("Equipment")) {
					
					sectionData = iniFile.loadSection(section);
					equip = new EquipData(section, sectionData);
					// Strips the leading "Equipment." (10 characters) from the section name, so
					// "Equipment.Racer" becomes "Racer"; saveEquipment and deleteEquipment prepend
					// the same prefix again.
					equip.setName(equip.getName().substring(10));
			
					equipment.addElement(equip.getName());									
					// A clone is stored, so later changes to the local object do not reach the
					// list.
					equipments.addElement((EquipData)equip.clone());
				}
			}
			
			// Moves the default equipment to index 0 and clears the default flag on all others, so
			// at most one remains marked.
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

	public EquipData loadEquipment(String equipStr)
	{
		EquipData equip = null;
		Hashtable<String, String> sectionData;
		
		try
		{							
			sectionData = iniFile.loadSection(equipStr);
		} catch (Exception e)
		{
			// Returns null when the section cannot be read, so callers must check for null.
			return equip;
		}
									
		equip = new EquipData(equipStr, sectionData);
		// Same 10-character prefix strip as loadEquipments; equipStr is expected to be the full
		// section name including "Equipment.".
		equip.setName(equip.getName().substring(10));
		
		return equip;
	}

	public void saveEquipment(EquipData equipData)
	{	
		Iterator<EquipData> it = equipments.iterator();		
		EquipData equip;
		
		while (it.hasNext()) {
			equip = it.next();

			// Only the in-memory entry with the same name is updated; the section is written to
			// the file whether or not a match was found.
			if (equip.getName().equals(equipData.getName())) {
				equip.setData(equipData.getData());
				break;
			}
		}
		
		try
		{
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
		
		for (int i = 0; i < equipments.size(); i++) {
    		equip = (EquipData)equipments.elementAt(i);   
    		
    		saveEquipment(equip);
		}
	}

	public void deleteEquipment(String equip) {
		try {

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
    	
    	while (e.hasMoreElements()) 
        {     		
    		// getEquipment falls back to a "name/..." prefix match and can return null when
    		// nothing matches, which would make eqd.getActivity() fail.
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
    	// Returns the part before the first '/', e.g. "Racer/Road" gives "Racer"; a name that
    	// starts with '/' or has no '/' is returned unchanged.
    	int pos = argName.indexOf('/');

    	if (pos > 0)
    	{
    		return argName.substring(0, pos);
    	}
    	return argName;
    }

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

			if (equip.getName().equals(equipmentName))
				return equip;
		}

		// no exact match: take the first equipment named "<equipmentName>/..."
		it = equipments.iterator();

		while (it.hasNext()) {
			equip = it.next();

			// Matches only at the start and includes the slash, so "Race" does not match
			// "Racer/Road" but does match "Race/x".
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

		// This fallback text is returned instead of null; getEquipment then finds no equipment
		// with this name unless one has exactly that name.
		return "no default Equipment";
	}

	public void sortEquipmentsAfterDefault()
	{
		int idxDef = 0;

		EquipData equip;
		// The last equipment marked default wins below, because idxDef keeps being overwritten;
		// defEquip is the first one found, so with several defaults these can differ.
		EquipData defEquip = getEquipment(getDefaultEquipment());

		if (defEquip != null) {

			for (int i = 0; i < equipments.size(); i++) {
				equip = equipments.get(i);

				if (equip.isDefaultEquip())
					idxDef = i;

				equip.setDefaultEquip(false);
			}

			defEquip.setDefaultEquip(true);

			// When no entry is flagged, idxDef stays 0 and the first element is removed; here
			// defEquip was found by a flag, so that path only arises if flags were changed between
			// the two scans.
			equipments.remove(idxDef);
			equipments.insertElementAt(defEquip, 0);
		}
	}

	public String[] getEquipsAsArray()
	{
		// Turns Vector.toString() output such as "[A, B]" into "A, B" and splits it, so names that
		// contain ", " or "]" are cut apart. An empty list gives an array holding one empty
		// string.
		String tmpStr = equipment.toString().substring(1);
		tmpStr = tmpStr.substring(0, tmpStr.indexOf("]"));

		// get all Equipments to a String array
		return tmpStr.split(", ");
	}
   
    public void loadLimits()
	{			
		limitsPulseTrain = loadLimitsData("LimitsPulseTrain");
		limitsPulseStat = loadLimitsData("LimitsPulseStat");
		limitsSpeed = loadLimitsData("LimitsSpeed");
		limitsGrad = loadLimitsData("LimitsGrad");
		limitsPower = loadLimitsData("LimitsPower");		
	}
	
	/**
	 * When the section cannot be read, default limits are appended to the file and the read is
	 * tried once more. If that also fails, null is returned instead of an empty vector.
	 */
	public Vector<String> loadLimitsData(String limitSection)
	{
		Vector<String> limitsData = new Vector<String>();
		
		try
		{					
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
			iniFile.saveSectionAsVector(limitSection, limitData);
		} catch (Exception e)
		{
			System.out.println("saveLimit failed for: " + limitSection);
			logger.info("saveLimit failed for: " + limitSection);
		}
	}
	
	/**
	 * The file is overwritten, not appended to. Equipment and limit sections are appended only
	 * after close(), because those helpers reopen the file themselves.
	 */
	public void createDefaultSettingsFile() {

		BufferedWriter out = null;

		System.out.println("Automatic creation of " + settingsfile + " ...");
		logger.info("Automatic creation of " + settingsfile + " ...");

		try {
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(settingsfile)));
			out.write("# Configuration file for DalvaTec.");
			
			out.newLine();
			out.newLine();
			
			//default Settings - [Settings]
			out.write("[Settings]");	out.newLine();
			out.write("ccDevName=HAC4");	out.newLine();											
			String serialPortPrefix;
			// Serial port default depends on the platform; the Linux-style device is used for any
			// OS not matched above.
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
			out.write("dataDirectory=" + dataDir);
			out.newLine();
			out.write("createDataYearDir=true");
			out.newLine();	
			
			out.newLine();
			
			//default Settings - [Activity]
			out.write("[Activity]");
			out.newLine();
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

			// Set only when every step ran without an IOException. The helper methods catch their
			// own errors, so their failures do not clear it.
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
	
	/**
	 * The file is copied to a temp file with the equipment template added at EOF, and the temp
	 * file is then copied back over the original. Renaming or moving it is not used.
	 */
	public void addDefaultBikes2SettingsFile(String settingsfile)
	{
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		String tmpFile = settingsfile;
		
		//get file name without path 
		if(tmpFile.lastIndexOf(File.separator) > -1)
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());
		
		String osName = System.getProperties().getProperty("os.name").toLowerCase(); 

        // On Windows java.io.tmpdir is used as if it ends with a separator, so no separator is
        // added there.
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

			// Every existing line is copied first; the default sections are written once, when
			// readLine reaches end of file.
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
						// The bundle value lists equipment names separated by ';'. Entry i uses
						// the key "settings.defEquip" + (i+1), so the first name reads
						// "settings.defEquip1".
						bikes = local.getBundleStr("settings.defEquip").split(";");
						
						for (int i=0; i<bikes.length; i++) 
						{					
							// Fields 1 to 11 of each entry are used and index 0 is skipped. Wheel,
							// chainwheel and sprocket fields are written only when the activity is
							// "Bike", but index 11 is always read.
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
			try
			{
				// If either stream failed to open, it is null here and close() throws. That skips
				// the copy-back, and the catch below reports the failure.
				out.close();
				in.close();

				// Copy-back happens in finally, so a partially written temp file also replaces the
				// settings file.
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
	
}
