package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.zip.InflaterInputStream;

// Imports tours from tour files.
public class ImportTours {

    // Tour that comes from the import
    private Tour tour;
	
    private static Settings settings;
    private static Localizer local;
    
    private EquipData setupEquip;           // Only used in Applet mode.
    private int traceLevel;
    private boolean turFileLoaded = false;  // The file was loaded correct
    private boolean appletMode = false;     // True -> Applet is the caller
    
    // The pulse limits of the biker
    private int bikerPulseMin;
    private int bikerPulseMax;
    // The body weight and height of the biker
    private double bikerBodyWeight;
    private double bikerBodyHeight;
    
    // The starting point of a tour
    private String tourStartPoint;
    // The ending point of a tour
    private String tourEndPoint;
       
    // The first name of the biker
    private String bikerFirstname;
    // The last name of the biker
    private String bikerLastname;
    // The birthday of the biker
    private String bikerBirthday;
    // The registred organization of the biker
    private String bikerOrg;
    // The home location of the biker
    private String bikerLocation;
    // The default training area of a tour, for instance 'flatland' or 'mountains'
    //  The user can overwrite this value
    private String defaultTrainArea;
    
    private String ccDevice;
    
    // The equipment used when not in applet mode
    private String defaultBikerEquip;
    
    /**
     * Logger for this class
     */
    private static Logger logger =  Logger.getLogger(ImportTours.class.getName());
      
    /**
     * Read a CRP/HRP file from CicloSport.
     * 
     * <p>The file content is either zlib compressed or plain text.
     * <p>Header: 
     * <br>Line 1 = "HRMProfilDatas" + datas
     * <br>Line 2 = file version + datas
     * <br> The data lines follow until a line with ***
     * <br> next Line = not used
     * <br> next Line = start date DD.MM.YYYY, start time HH:MM, recording time HH:MM:SS,
     *      category, difficulty and optionally the name of the tour
     * <br> next two Lines = not used
     * <br> next Line = interval [s] + Tab + tour mode
     * <br> next four Lines = not used
     * <br> remaining Lines = tour description, which may hold key=...; and ta=...@
     *
     * <p>Data Body (tab separated):
     * <br>   column 0 = Pulse in bpm
     * <br>   column 2 = Distance
     * <br>   column 3 = Altitude in m
     * <br>   column 6 = temp.
     * <br>   column 8 = Comment (optional)
     * <br>   column 10, or 9 if missing = Cadence (compressed files only)
     * 
     * @param filename Name of the file
     * @return 0 if the file was loaded, 1 if it is not a valid file, 2 on an I/O error
     */
    public int readCrp(String filename) {
        InputStream in = null;
        boolean crpZipFormat = false;
        int seconds = 0, distance = 0, puls = 0, altimeter = 0, 
        		interval = 0, tourMode = 0, cadence = 0, temp = 0;
        
        int tourStartOdoMeter = 0;
        int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;
        
        String tourDesc = "";
        String tourName = "";
        
        // The four odometer settings are always built from zero start values, so every imported
        // tour carries 0 m, 0:00:00, 0 m gain and 0 m loss as device totals.
        LinkedHashMap<String,CCSetting> ccSettings  = new LinkedHashMap<String,CCSetting>(4);
        CCSetting cc = new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m");
        ccSettings.put("ccDevTotalDist", cc);        
		// Splits the odometer seconds into h:mm:ss for display; for example 3725 s gives 1, 2 and
		// 5, shown as "1:02:05".
		int hours =  tourStartOdoSec / 3600;
		int minutes = ( tourStartOdoSec - hours * 3600) / 60;
		int secs = tourStartOdoSec - hours * 3600 - minutes * 60;
        cc = new CCSetting("ccDevTotalTime",  tourStartOdoSec, 
        		hours + ":" + Utils.pad(minutes, 2, 10)  + 
        		":" + Utils.pad(secs, 2, 10),
        		"[hhh:mm:ss]");
        ccSettings.put("ccDevTotalTime", cc);        
        cc = new CCSetting("ccDevTotalHeightGain",  tourStartOdoUp, String.valueOf(tourStartOdoUp), "m");
        ccSettings.put("ccDevTotalHeightGain", cc);        
        cc = new CCSetting("ccDevTotalHeightLoss",  tourStartOdoDown, String.valueOf(tourStartOdoDown), "m");
        ccSettings.put("ccDevTotalHeightLoss", cc);        
        
        turFileLoaded = false;
        try {
            // Check weather the file is a local or a remote file.
            // Web-sourced file names start with "http:"
            if (filename.startsWith("http:")) {
                URL u = new URL(filename);
                URLConnection conn = u.openConnection();
                in = conn.getInputStream();
            } else {
                // Local file
                in = new FileInputStream(filename);
            }
            assign("\nImport Filter for CicloSport\ufffd CRP file", filename);
            logger.info("Import Filter for CicloSport\ufffd CRP file " + filename);
                
            byte[] b = {0,0};
            // Only end of stream is rejected here; a read that returns a single byte leaves b[1]
            // as 0 and falls through to the signature test below.
            if (in.read(b, 0, 2) == -1) {
            	System.err.println("Error: CRP/HRP File seams not a valid file!");
                turFileLoaded = false;
                return 1;
            }
            
            // The content of the file is either compressed (called zip)
            // or uncompressed text starting with 'HR'.
            if (((char) b[0] == 'x') & (Utils.unsign(b[1]) == 0xDA)) { 
                System.out.println("Info: CRP/HRP File seams a binary file!");
                logger.info("Info: CRP/HRP File seams a binary file!");
                crpZipFormat = true;
            } else {
            	if (((char) b[0] == 'H') & ((char) b[1] == 'R')) { 
                    System.out.println("Info: CRP/HRP File seams a text file!");
                    logger.info("Info: CRP/HRP File seams a text file!");
                    crpZipFormat = false;

            	} else {
	            	System.err.println("Error: CRP/HRP File seams not a valid file!");
	                logger.severe("Info: CRP/HRP File seams not a valid file");
	                turFileLoaded = false;
	                return 1;
            	}
           }
            
            // Reopen to read from the beginning
            in.close();
            // The first two bytes were consumed by the signature check, and neither stream type
            // used here supports reset, so the source is opened again; for http this is a second
            // download.
            if (filename.startsWith("http:")) {
                URL u = new URL(filename);
                URLConnection conn = u.openConnection();
                in = conn.getInputStream();
            } else {
                // Local file
                in = new FileInputStream(filename);
            }
            
            StringBuffer sb = new StringBuffer();
            int c;
             
             // The zip format uses java.util.zip.InflaterInputStream
            if (crpZipFormat) {
            	// Each inflated byte is widened to a char one by one, which keeps single-byte text
            	// intact but does not decode multi-byte encodings.
            	InflaterInputStream zIn = new InflaterInputStream(in); 
                while ((c = zIn.read()) != -1) {
                	sb.append((char) c);
                }
            } else {
                // Not zip (deflate) format
            	BufferedInputStream bIn = new BufferedInputStream(in);
                while ((c = bIn.read()) != -1) {
                	sb.append((char) c);
                }
           }
            in.close();                        
            LineNumberReader crpFile = new LineNumberReader(new StringReader(sb.toString()));
                    
            // On an empty content tmpStr is null; the header check then throws and ends in the
            // generic handler, returning 1.
            String tmpStr = crpFile.readLine();
            
            String fileHeader = assign("File header", tmpStr);
            if ( ! fileHeader.startsWith("HRMProfilDatas")) {
    	       System.err.println("Error: CRP/HRP File seams not a valid file!");
                turFileLoaded = false;
                return 1;
            }
            StringTokenizer stLine = new StringTokenizer(crpFile.readLine());
            
            assign("File version", stLine.nextToken());
            
            long startDateInSec = 0;
            
                        
            // Create a ArrayList and save all the lines with datas in it
            ArrayList<String> tp = new ArrayList<String>();
            // Data lines stop at the first "***" line; if that marker never appears, all remaining
            // lines become data and the header reads below hit null and fail with 1.
            while (((tmpStr = crpFile.readLine()) != null) && ! tmpStr.equals("***") )  
            	  tp.add(new String(tmpStr.toString()));

            assign("line not necessary", crpFile.readLine());
            
            // Line with the date
            stLine = new StringTokenizer(crpFile.readLine());
            // The date must be exactly DD.MM.YYYY, since the fields are taken by fixed positions.
            String tourStartDate = assign("Start Date", stLine.nextToken()); // 05.07.2007
            
            int tsdYear = Integer.parseInt(tourStartDate.substring(6));  // 2007
            int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5)); // 07
            int tsdDay = Integer.parseInt(tourStartDate.substring(0, 2)); // 05
            if (traceLevel > 3) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth 
            		 + "  Day: " + tsdDay);
            
            // The starting time of the start
            String tourStartTime = assign("Start Time", stLine.nextToken()); //  14:6 or 14:36
            // The hour must have two digits; "9:30" would parse "9:" and throw, so the file is
            // reported invalid.
            int tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
            // In some files the minutes have only one digit, like 14:6
            int tstMin = (tourStartTime.length() > 5) ? 
            		Integer.parseInt(tourStartTime.substring(3, 5)) : Integer.parseInt(tourStartTime.substring(3));
            if (traceLevel > 3) System.out.println("Hour: " + tstHour + "  Min: " + tstMin);
            
            String tourRecTimeSt = assign("tour rec time", stLine.nextToken()); // =00:51:16
            // Recording time HH:MM:SS is turned into seconds; "00:51:16" gives 0 + 3060 + 16 =
            // 3076.
            int tourRecTime = Integer.parseInt(tourRecTimeSt.substring(0, 2)) * 3600 + 
            				Integer.parseInt(tourRecTimeSt.substring(3, 5)) * 60 + 
            				Integer.parseInt(tourRecTimeSt.substring(6));
          
            assign("category", stLine.nextToken());
            assign("difficulty", stLine.nextToken());
            
            if (stLine.hasMoreTokens()) {
            	// Switching the delimiter to tab lets a tour name contain spaces; the rest of the
            	// line up to the next tab is taken as the name.
            	tourName = assign("Name of tour", stLine.nextToken("\t"));
            }

            assign("line not necessary", crpFile.readLine());
            assign("line not necessary", crpFile.readLine());
            tmpStr = crpFile.readLine();
                        
            // Line with the recording interval and the tour mode
            stLine = new StringTokenizer(tmpStr);
            interval = Integer.parseInt(assign("interval [s]", stLine.nextToken()));
            tourMode = Integer.parseInt(assign("Tour mode", stLine.nextToken()));
            
            assign("empty line", crpFile.readLine());  // empty
            assign("empty line", crpFile.readLine());  // empty
            assign("line not necessary", crpFile.readLine());
            assign("line not necessary", crpFile.readLine());

            // The rest of the file is the tour description
            while((tmpStr = crpFile.readLine())!=null){
            	tourDesc = tourDesc + tmpStr + "\n";
            }
            tourDesc = tourDesc.trim();
                    
            for(int i=0; i< tp.size(); i++){
            	String[] result = tp.get(i).toString().split("\\t");
            	puls = Integer.parseInt(result[0].toString());
            	// The stored distance is multiplied by 10, so a file value of 1234 becomes 12340
            	// in the tour.
            	distance = Integer.parseInt(result[2].toString()) * 10;
            	altimeter = Integer.parseInt(result[3].toString());
                // Temperatures may use a decimal comma; "21,6" becomes 21.6 and rounds to 22.
                temp = Math.round(Float.parseFloat(result[6].replace(',', '.')));
            	final String comment = result.length > 8 ? result[8] : ""; 
                // Cadence is only read for compressed files; text files keep cadence at 0 for
                // every record.
                if (crpZipFormat) {
                	if (result.length > 10) {
                		cadence = Integer.parseInt(result[10].toString());
                	} else {
                		cadence = Integer.parseInt(result[9].toString());
                	}
                }
       	        
            	// The tour is created from the first record, so a file with no data lines never
            	// creates one and the key step below fails with 1.
            	if (i==0){
                	if ((tourName.length() == 0) | (tourName.equals(" "))){
                		// Without a name, one is built as YYMMDDHHMM from the start; 05.07.2007 at
                		// 14:36 gives "0707051436". With one-digit minutes the result is one
                		// character shorter.
                		String tmpMin = (tourStartTime.length() > 5) ? 
                				tourStartTime.substring(3, 5) : tourStartTime.substring(3);
                		tourName = tourStartDate.substring(8)
                					+ tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
                					+ tourStartTime.substring(0, 2) + tmpMin;
                	}
            		tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc()); 
            		// Without settings the altitude threshold defaults to 3; outside applet mode
            		// settings is still needed for the equipment lookup below.
            		int altThreshold = settings == null ? 3 : settings.getAltThreshold();
            		tour.setAltThreshold(altThreshold);
            		tour.setDistThreshold(Settings.getDistThreshold());
            		tour.setMode(decodeTurMode(tourMode));
            		
            		if  (appletMode)     // optional
            			tour.setCCDevice("HRMProfil");
            		else  
            			tour.setCCDevice(ccDevice);
            		
            		tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
            		startDateInSec = tour.getStartDateTimeInSec();
            		assign("startDateInSec", Long.toString(startDateInSec));

            		// That are usally the biker data.
            		// The starting point of a tour
            		tour.setStartPoint(tourStartPoint);

            		// The ending point of a tour
            		tour.setEndPoint(tourEndPoint);

            		// The first name of the biker
                    tour.setBikerFirstname(bikerFirstname);

            		// The last name of the biker
                    tour.setBikerLastname(bikerLastname);

            		// The birthday of the biker
            		tour.setBikerBirthday(bikerBirthday);

            		// The home location of the biker
            		tour.setBikerHomelocation(bikerLocation);

            		// The registred organization of the biker
            		tour.setBikerOrg(bikerOrg);

            		// The general settings from a CC
            		tour.setCCSettings(ccSettings);
            		
            		// The pulse max of the biker
            		tour.setBikerPulseMax(bikerPulseMax);
            		
            		// The pulse min of the biker
            		tour.setBikerPulseMin(bikerPulseMin);
            		
                    // The applet and the desktop application take the bike from different places
            		EquipData bike;
            		// In applet mode the bike comes from setupEquip, otherwise from the settings
            		// by name; either source must yield a non-null bike here.
            		if  (appletMode)  
            			bike = setupEquip;
            		else 
            			bike = settings.getEquipment(defaultBikerEquip);
                    // The name of the bike
                    tour.setEquip(bike.getName());
            		tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);

            		// The default training area of a tour, for instance 'flatland' or 'mountains'
            		//  The user can overwrite this value
            		tour.setTrainArea(defaultTrainArea);
            		// The description may hold the training area as ta=...@
            		int idxTa = tourDesc.indexOf("ta=");
            		if (idxTa == -1) {
            			tour.setTrainArea(defaultTrainArea);
            		} else {
            			// A "ta=" without a following "@" makes indexOf return -1 and substring
            			// throws, so the whole import returns 1.
            			String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));
            			tour.setTrainArea(tourTrainArea);
            		}
                }
                // The last record gets the recorded tour time
                if (i == (tp.size() - 1)){
                	seconds = tourRecTime;
                }

                // Records are added with absolute values; seconds grows by interval after each
                // record.
                tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
                if (comment.length() > 0) {
                	// Each comment column becomes a marker at the time of its record, always of
                	// type 1048576.
                	tour.setMarker(seconds, comment, distance, puls, altimeter, temp, 1048576);
                    assign("Marker", "Time: " +  Utils.getMarkerTime(seconds)
                            +  "  Sec: " +  seconds + "  Desc: " + comment 
                            + "  Dist: " +   distance + "  Pulse: " + puls 
                            + "  Alti: " +  altimeter + "  Temp: " +   temp + "  Type: " +  1048576);

                }
                if (traceLevel == 4) {   
                    System.out.println(form(2, "0", seconds / 60 / 60) + ":"
                            + form(2, "0", ((seconds / 60) % 60))
                            + ":" + form(2, "0", (seconds % 60)) + " "
                            + form(3, " ", (distance / 1000)) + ","
                            + form(3, "0", (distance % 1000)) + " " 
                            + form(4, " ", altimeter));
                } else {
                	if (traceLevel == 5)
                		System.out.println(form(5, " ", i+1) + "  Date " 
                				+ Utils.getDateTimeSinceStart(startDateInSec + seconds)
                				+ "  Time "
                                + form(2, "0", seconds / 60 / 60) + ":"
                                + form(2, "0", ((seconds / 60) % 60))
                                + ":" + form(2, "0", (seconds % 60)) 
                                + "  Distance " + form(3, " ", (distance / 1000)) + ","
                                + form(3, "0", (distance % 1000))
                                + "  Altitude " + form(4, " ", altimeter)
                                + "  Temp. " + form(4, " ", temp)
                                + "  Pulse " + form(3, " ", puls)
                                + "  Cadence "+ form(4, " ", cadence)
                                + "  Comment " + comment);
                }
            	// With an interval of 5, records get 0, 5, 10 ... seconds.
            	seconds = seconds + interval;
            }           

            // A unique tour string, calculated with the biker name, start date and length of trip
            int idxKey = tourDesc.indexOf("key=");
            if (idxKey == -1) {
            	tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), 
            			tour.getLengthOfTrip()));	
            } else {
            	String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
            	tour.setKey(tourKey);
            }
            
        	// An empty description is replaced by one holding key and training area in the same
        	// @key=...;ta=...@ form that is parsed above, so a later re-import keeps them.
        	if (tourDesc.length() == 0) {
        		tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
        	} else {
        		tour.setDesc(tourDesc);
        	}
            crpFile.close();

        } catch (FileNotFoundException e) {
            turFileLoaded = false;
            return 2;
        } catch (IOException e) {
            turFileLoaded = false;
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            turFileLoaded = false;
            return 1;
        } 
        // turFileLoaded is only set true when the whole file was read without an exception.
        turFileLoaded = true;
        return 0;
    }

}
