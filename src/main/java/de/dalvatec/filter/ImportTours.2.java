package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * ImportFilter for CicloSport's TUR files
 */
public class ImportTours {

	private Tour tour;
	private static Settings settings;
	private static Localizer local;
	private EquipData setupEquip;
	private int traceLevel;
	private boolean turFileLoaded = false;
	private boolean appletMode = false;
	private int bikerPulseMin, bikerPulseMax;
	private double bikerBodyWeight, bikerBodyHeight;
	private String tourStartPoint, tourEndPoint, bikerFirstname, bikerLastname, 
	bikerBirthday, bikerOrg, bikerLocation;
	private String defaultTrainArea;
	private String ccDevice, defaultBikerEquip ;

	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

public int readTur(String filename) {
	turFileLoaded = false;
	InputStream in = null;
	String reserve = null;
	LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
	try {
		// Only names starting with "http:" are opened as URLs; everything else, including other
		// URL schemes, is opened as a local file.
		if (filename.startsWith("http:") ) {
			URL url = new URL(filename);
			URLConnection conn = url.openConnection(); 
			in = conn.getInputStream();
		}
		else {
			FileInputStream infile = new FileInputStream(filename);
			in = infile;
		}
			assign("\nImport Filter for CicloSport\ufffd TUR file", filename);
			logger.info("Import Filter for CicloSport\ufffd TUR file " + filename);
			// Begin header section
			String fileHeader = assign("File header", getText(in));
			// Files whose first text field does not start with "HACtronic" are rejected with code
			// 1 before anything else is read.
			if (!fileHeader.startsWith("HACtronic")) {
				System.err.println("Error: TUR File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}
			int turVersion = Integer.parseInt(getText(in));
			assign("File version", turVersion+"."+ getText(in)+"."+ getText(in));
			String tourName = assign("Name of tour", getText(in));
			String tourStartPoint = assign("Start of tour", getText(in));
			String tourEndPoint = assign("End of tour", getText(in));
			if (tourEndPoint.length() == 0 | tourEndPoint.equals(" ")){tourEndPoint = tourStartPoint;} 
			String tourStartDate = assign("Start Date", getText(in));
			// The start date is expected as dd.mm.yyyy, taking day, month and year from fixed
			// positions.
			int tsdYear = Integer.parseInt(tourStartDate.substring(6));
			int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
			int tsdDay = Integer.parseInt(tourStartDate.substring(0,2));
			if (traceLevel > 3) System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);
			String tourStartTime = assign("Start Time", getText(in));
			int tstHour = Integer.parseInt(tourStartTime.substring(0,2));
			// The start time is hh:mm or hh:mm:ss; only hours and minutes are kept.
			int tstMin = tourStartTime.length() > 5 ? Integer.parseInt(tourStartTime.substring(3,5)) 
			        : Integer.parseInt(tourStartTime.substring(3)); 
			if (traceLevel > 3) System.out.println("Hour: "+tstHour+"  Min: "+tstMin);
			// load Info section of file
			String blklen = assign("Description Blocklength", getText(in));
			String tourDesc = assign("Description", getNotiz(in, blklen));
			assign("Distance km", getText(in));
			assign("Time sec", getText(in));
			assign("Unknown", getText(in));
			assign("Max altitude", getText(in));
			assign("Difference altitude", getText(in));
			assign("Avarage gradient hm/min", getText(in));
			assign("Average gradient %", getText(in));
			assign("Average Speed", getText(in));
			assign("Average Temp", getText(in));
			// The fields from Distance to Average Pulse are read only to trace them through
			// assign; none of them reaches the Tour, which recomputes its figures from the track
			// points.
			assign("Average Pulse", getText(in));
			skip(in,1);
			int tourMode = Integer.parseInt(assign("Tour mode", getText(in)));
			skip(in,2);
			reserve = skip(in, "Reserve");
			String bikerLastname = assign("Lastname", reserve);
			String bikerFirstname = assign("Firstname", getText(in));
			String bikerBirthday = assign("Birthday", getText(in));
			String bikerOrg = assign("Organisation", getText(in));
			double bikerWeight = 0;
			try {
			 bikerWeight = Double.parseDouble(assign("Gewicht", getText(in)));
			} catch (NumberFormatException nfe) {
				// do nothing
			}
			// Unparsable maximum and minimum pulse fall back to the biker's configured values, so
			// the order of these reads must match the file layout.
			int pulseMax;
			try {
				pulseMax = Integer.parseInt(assign("Pulse max", getText(in)));
			} catch (NumberFormatException nfe) {
				pulseMax = bikerPulseMax;
			} 
			int pulseMin;
			try {
				pulseMin = Integer.parseInt(assign("Pulse min", getText(in)));
			} catch (NumberFormatException nfe) {
				pulseMin = bikerPulseMin;
			} 
			String bikerEquip = assign("Equipment", getText(in));
		    double bikeMass = 0;
		    try {
		    	bikeMass = Double.parseDouble(assign("Mass of bike", getText(in)));
			} catch (NumberFormatException nfe) {
				// do nothing
			}
		    int tourStartOdoMeter;
		    try {
			 // The odometer is stored in km and kept in metres.
			 tourStartOdoMeter = Integer.parseInt(assign("CC Odo km", getText(in))) * 1000;
		    } catch (NumberFormatException nfe) {
				tourStartOdoMeter = 0;
			}
		    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
		    		Integer.toString(tourStartOdoMeter), "m"));
		    int tourStartOdoSec;
			 try {
				 tourStartOdoSec = Integer.parseInt(assign("CC Odo time in sec", getText(in)));
			 } catch (NumberFormatException nfe) {
				 tourStartOdoSec = 0;
			 }
			 // The total ride time is split for display: 3725 s gives 1 h, 2 min, 5 s, shown as
			 // 1:02:05.
			 int tourStartOdoHours = tourStartOdoSec / 3600;
			 int tourStartOdoMinutes = (tourStartOdoSec - (tourStartOdoHours * 3600)) / 60 ;
			 int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
			 ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec,
					tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" 
							+ Utils.pad(tourStartOdoSecs,2,10), "[hhh:mm:ss]"));
			 int tourStartOdoUp;
			 try {
				 tourStartOdoUp = Integer.parseInt(assign("CC Odo altitude up", getText(in)));
			 } catch (NumberFormatException nfe) {
				 tourStartOdoUp = 0;
			 }
			 ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,
					 Integer.toString(tourStartOdoUp), "m"));
			 int tourStartOdoDown;
			 try {
				 tourStartOdoDown = Integer.parseInt(assign("CC Odo altitude down", getText(in)));
			 } catch (NumberFormatException nfe) {
				 tourStartOdoDown = 0;
			 }
			 ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown,
					 Integer.toString(tourStartOdoDown), "m"));
			 
			reserve = skip(in, "Reserve");
			assign("Number Trackpoints", reserve);
			int numTP = Integer.parseInt(reserve);
			long startDateInSec = 0;
			int secStart1 = 0, secStart2 = 0, secStart3 = 0, secStart4 = 0;
			// Begin TrackPoint section
			for (int i=0; i< numTP; i++) {
				if (turVersion >= 3) {
					secStart1 = getByte(in);
					secStart2 = getByte(in);
					secStart3 = getByte(in);
					secStart4 = getByte(in);
				}
				int sec1 = getByte(in);
				int sec2 = getByte(in);
				int sec3 = getByte(in);
				int sec4 = getByte(in);
				int dst1 = getByte(in);
				int dst2 = getByte(in);
				int dst3 = getByte(in);
				int dst4 = getByte(in);
				int hm1 = getByte(in);
				int hm2 = getByte(in);
				int puls = getByte(in);
				int cadence = getByte(in);
				int temp = getSignByte(in);
				int check1 = getByte(in);
				int check2 = getByte(in);
				int check3 = getByte(in);
				// Multi-byte values are little-endian: bytes 0x10, 0x0E, 0, 0 give 16 + 14*256 =
				// 3600 seconds.
				int seconds = sec1 + (sec2 * 0x100) + (sec3 * 0x10000) + (sec4 * 0x1000000);
				int distance = dst1 + (dst2 * 0x100) + (dst3 * 0x10000) + (dst4 * 0x1000000);
				// The stored distance is in units of 10 m, so a raw 123 becomes 1230 m.
				distance = distance * 10;
				int altimeter = hm1 + (hm2 * 0x100);
				// values above 6000 are negative altitudes
				if (altimeter > 6000) {
					altimeter = altimeter - 0x10000;
				}
				// The Tour is created from the first track point, so a file with zero track points
				// leaves tour null and the key step after the loop throws, which the generic
				// handler turns into return code 1.
				if (i == 0)	 {
					if (tourName.length() == 0 | tourName.equals(" ")) {
						String tmpMin = tourStartTime.length() > 5 ? tourStartTime.substring(3,5) 
								: tourStartTime.substring(3);
						// With no name given, one is built as yyMMddHHmm from the start date and
						// time: date 05.07.2008 and time 14:30 give 0807051430; this assumes a
						// four-digit year in the date.
						tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) 
							+ tourStartDate.substring(0,2) + tourStartTime.substring(0, 2) + tmpMin;
					}
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());
					int altThreshold = settings == null ? 
							3 : settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode(this.decodeTurMode(tourMode));
					if (appletMode) tour.setCCDevice("HACtronic");
					else tour.setCCDevice(ccDevice);
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec",Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(pulseMax);
					tour.setBikerPulseMin(pulseMin);
					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
						if (bikerEquip.length() == 0) {
							bikerEquip = setupEquip.getName();
						}
					} else {
						if (bikerEquip.length() == 0) {
							bikerEquip = defaultBikerEquip;
						}
						// An unknown equipment name falls back to the default equipment; if that
						// is unknown too, bike stays null and bike.getMass() or bike.getData()
						// throws.
						bike = settings.getEquipment(bikerEquip);
						if (bike == null) {
							bikerEquip = defaultBikerEquip;
							bike = settings.getEquipment(bikerEquip);
						}
					}
					tour.setEquip(bikerEquip);
					// A zero weight or bike mass, whether stored as 0 or unparsable, is replaced
					// by the configured body weight or the bike's own mass.
					if (bikerWeight == 0) {
						bikerWeight = bikerBodyWeight;
					}
					if (bikeMass == 0) {
						bikeMass = bike.getMass(); 
					}
					double bikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData() ,bikeMass, bikerWeight, bikerHeight);
						tour.setTrainArea(defaultTrainArea);
						int idxTa = tourDesc.indexOf("ta=");
						if (idxTa == -1) {
							tour.setTrainArea(defaultTrainArea);
						} else {
							// The training area is read from a "ta=...@" entry in the description;
							// if "ta=" is present without a following "@", substring throws.
							String tourTrainArea =  tourDesc.substring(idxTa + 3, 
								tourDesc.indexOf("@", idxTa + 3));
							tour.setTrainArea(tourTrainArea);
						}
				}
				tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
				if (traceLevel == 4) {
					System.out.println(form(2, "0", (seconds /60) / 60) + ":"
							+form(2, "0", (seconds /60) % 60) + ":" +
							form(2, "0", seconds % 60) + " "+ form(3,  " ", distance/1000) + ","
							+ form(3, "0", distance % 1000) + " "+
							form(4,  " ", altimeter));
				}
				else if (traceLevel == 5) {
				    System.out.println(form(5, " ", (i+1))+ "  Date "
					    		+ Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  Time "
				    			+ form(2, "0", (seconds /60) / 60) + ":"
						    	+ form(2, "0", (seconds /60) % 60) + ":"
						    	+ form(2, "0", seconds % 60) 
				    	+ "  Distance " + form(3, " ", distance/1000) + ","
				    		+ form(3, "0", distance % 1000)
				    	+ "  Altitude " +form(4, " ", altimeter)   
				    	+ "  Temp. " + form(4, " ", temp)   
				    	+ "  Pulse " + form(3, " ", puls)   
				    	+ "  Cadence " + form(4, " ", cadence)   
				    	+ "  Suffix " +check1 + " "+check2 + " "+check3);
				}
			} // end of for loop
			// set key or create it
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, 
						tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				// The key is read from a "key=...;" entry in the description and needs a following
				// ";".
				String tourKey =  tourDesc.substring(idxKey + 4, 
						tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}
			if (tourDesc.length() == 0) {
				// An empty description is replaced by one in the same "@key=...;ta=...@" form that
				// the two lookups above read, so a re-imported file keeps its key and area.
				tour.setDesc("@" + "key=" + tour.getKey() 
					+ ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			// Marker section
			int markerDist = 0, markerTemp = 0, markerAlti = 0, markerPulse = 0;
			// One byte between the track points and the marker section is read and discarded.
			getByte(in);
			String anz = assign("Number of marks", getText(in));
			Vector<TrackPoint> tourDataSet = new Vector<TrackPoint>();
			tourDataSet = tour.getDataSet();
			for (int m=0; m< Integer.parseInt(anz); m++) {
				int markerTime = Integer.parseInt(getText(in));
				String markerDesc = getText(in);
				// try to assign a distance to marker
				TrackPoint tourTp;
				int n = 0;
				// Each marker takes its distance, altitude, temperature and pulse from the first
				// track point whose time is not earlier than the marker time; if none is found,
				// the values of the previous marker, or zeros for the first, are kept.
				while (n < tourDataSet.size()) {
				     tourTp = tourDataSet.get(n);
				     int recTime = tourTp.getTime();
				     if (markerTime > recTime) {
				    	 n++;
				     } else {
				    	 markerDist = tourTp.getDist();
				    	 markerAlti = tourTp.getAlt();
				    	 markerTemp = tourTp.getTemp();
				    	 markerPulse = tourTp.getPulse();
				    	 System.out.println("marker tour"+markerTime);
				    	 break;
				     }
				}

				tour.setMarker(markerTime, markerDesc, markerDist, markerPulse, markerAlti, 
						markerTemp, 0x100000);
				assign("Marker", "Time: "+ Utils.getMarkerTime(markerTime)+ "  Sec: " + markerTime  
				    	+ "  Desc: " + markerDesc + "  Dist: " +markerDist
				    	+ "  Pulse: " + markerPulse + "  Alti: " +markerAlti+ "  Temp: "
				    	+ markerTemp + "  Type: " + 0x100000);
			}
			in.close();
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
	turFileLoaded = true;
	return 0; //OK
}

}
