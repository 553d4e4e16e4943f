package de.dalvatec.filter;
import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class ImportTours {

	private Tour tour;
	private static Settings settings;
	private static Localizer local;
	private EquipData setupEquip;

	private int traceLevel;
	private boolean turFileLoaded = false;
	private boolean appletMode = false;

	private int bikerPulseMin;
	private int bikerPulseMax;
	private double bikerBodyWeight;
	private double bikerBodyHeight;
	private String tourStartPoint;
	private String tourEndPoint;
	private String bikerFirstname;
	private String bikerLastname;
	private String bikerBirthday;
	private String bikerOrg;
	private String bikerLocation;
	private String defaultTrainArea;
	private String defaultBikerEquip;

	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	/**
	 * read (import) SRM txt Tour
	 * 
	 * @param filename
	 * @return 0=OK
	 */
	public int readSrmTxt(String filename) {

		turFileLoaded = false;
		BufferedReader in = null;
		
		int tourStartOdoMeter = 0;	
		int tourStartOdoSec = 0;  
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;

		int tsdYear = 1970;
		int tsdMonth = 1;
		int tsdDay = 1;
		int recInterval = 5;
		int numTP = 0;
		String tourName = "";
		String tourDesc = "";
		String ts;
		int wheelperimeter = 0;

		/* Create a CCsettings list and add defaults */
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", 
				new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));

		// Split seconds into h:mm:ss; e.g. 3725 s gives 1:02:05. Hours are not padded, so they may
		// exceed two digits.
		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", 
				new CCSetting("ccDevTotalTime", tourStartOdoSec, 
						tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,  2 , 10) + 
						":" + Utils.pad(tourStartOdoSecs,  2 , 10), "[hhh:mm:ss]"));

		ccSettings.put("ccDevTotalHeightGain", 
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));

		ccSettings.put("ccDevTotalHeightLoss", 
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			// Only an "http:" prefix is read over the network; anything else, including other URL
			// schemes, is opened as a local file.
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for SRM text file", filename);
			logger.info("Import Filter for SRM text file " + filename);
			long startDateInSec = 0;
			String line;
			StringTokenizer stLine;

			/* read first Line */
			if ((line = in.readLine()) == null) {
				System.err.println("Error: SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			/* analyse line contents */
			stLine = new StringTokenizer(line, " ");			
			// First header line: powermeter offset, slope, wheel perimeter in mm, then a tour
			// name; a missing token throws and ends the import with result 1.
			assign("offsetOfPowermeter", stLine.nextToken());
			assign("slopeOfPowermeter", stLine.nextToken());
			wheelperimeter=Integer.parseInt(assign("ccDevWheelperimeter", stLine.nextToken()));
			ccSettings.put("ccDevWheelperimeter", 
					new CCSetting("ccDevWheelperimeter", wheelperimeter, String.valueOf(wheelperimeter), "mm"));
			tourName = assign("srmTxtFileName", stLine.nextToken());

			/* read second Line */
			if ((line = in.readLine()) == null) {
				System.err.println("Error: SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			/* analyse line contents */
			stLine = new StringTokenizer(line, " ");			
			// Second header line: year, month, day, then initials.
			ts=assign("Tour date year", stLine.nextToken());
			tsdYear = Integer.parseInt(ts);
			ts=assign("Tour date month", stLine.nextToken());
			tsdMonth = Integer.parseInt(ts);
			ts=assign("Tour date day", stLine.nextToken());
			tsdDay = Integer.parseInt(ts);
			if (traceLevel>3) System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);
			assign("Initials", stLine.nextToken());

			/* read third Line */
			if ((line = in.readLine()) == null) {
				System.err.println("Error: SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			/* analyse line contents */
			stLine = new StringTokenizer(line, " ");
			// Third header line: number of track points, interval (fractional part dropped),
			// distance, then free description text.
			numTP=Integer.parseInt(assign("Number Trackpoints", stLine.nextToken()));
			double dd = Double.parseDouble(assign("Interval", stLine.nextToken()));
			// recInterval is seconds per sample and drives both the time and the distance step of
			// each point.
			recInterval = (int) dd;
			String dist = assign("Distance", stLine.nextToken());
			// The description is whatever follows the distance token on the third line; indexOf
			// finds the first occurrence, so a distance text that also appears earlier in the line
			// shifts the cut.
			int posDist = line.indexOf(dist);
			tourDesc =line.substring(posDist+dist.length()).trim();

			/* read Trackpoints from srmTxt file */
			int altimeter = 0;
			int pulse = 0;
			int temp = 0;
			int power = 0;
			int cadence = 0;
			int seconds = 0;
			int deltaDist = 0;
			int distance = 0;

			float speed=0;
			for (int i = 0; i < numTP; i++) {
				// we ignore all lines, which are comments
				line = in.readLine();
				// A blank line still counts toward numTP and re-adds a record with the previous
				// values, because parsing is skipped but the record below is still added.
				if (line.trim().length() > 0) {
					if (line.trim().charAt(0) == '#') {
						// A comment line is skipped but still consumes one of the numTP
						// iterations, so the file must hold numTP lines after the header, comments
						// included.
						continue;
					}
					stLine = new StringTokenizer(line, " ");
					power=Integer.parseInt(stLine.nextToken());
					pulse=Integer.parseInt(stLine.nextToken());
					cadence=Integer.parseInt(stLine.nextToken());
					speed=Float.parseFloat(stLine.nextToken());
					// Speed is in km/h and the interval in seconds, so metres per interval =
					// speed*interval/3.6, truncated to int; e.g. 36.0 km/h over 5 s gives 50 m.
					deltaDist = (int)(speed*recInterval/3.6f);
					// The fifth column is read but not used.
					stLine.nextToken();
				}
				/* Create tour, accepting the first point */
				if (i == 0) {
					// We use 09:00 as start time.
					int tstHour = 9;
					int tstMin = 0;
					int tstSec = 0;

					if (tourName.length() == 0) {
						// Fallback name yyMMddHHmm from the file date and the fixed 09:00 start,
						// e.g. 2019-05-24 gives 1905240900.
						tourName = Utils.pad(tsdYear % 100, 2) + Utils.pad(tsdMonth, 2) + Utils.pad(tsdDay, 2) + 
								Utils.pad(tstHour, 2) + Utils.pad(tstMin, 2);
					}
					tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());

					int altThreshold;
					// Without settings the altitude threshold falls back to 3; settings must be
					// set outside applet mode, since the equipment lookup below uses it unguarded.
					if (settings == null) {
						altThreshold = 3;
					} else {
						altThreshold = settings.getAltThreshold();
					}
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("SRM Text");
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);
					tour.setCalcBikePower(false);
					EquipData bike;
					// In applet mode the equipment comes from setupEquip instead of settings,
					// which may be null there.
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);
				} else {
					// First point was already added after tour creation
					distance =  distance + deltaDist;
					seconds = seconds + recInterval;
				}

				/* add record */
				tour.addAbsRecord(distance, altimeter, pulse, power, cadence, temp, seconds);
				if (traceLevel == 4) System.out.println(
						form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60)+ " "  +  
								form(4, " ",power) + " " +
								form(3, " ",pulse)+ " " +
								form(3, " ",cadence)+ " " +
								form(3, " ",distance/1000) + "," +
								form(3, "0",distance%1000)
				);
				else if (traceLevel == 5) System.out.println(
						form(5, " ",i+1)+ "  " +
								"Date "     + Utils.getDateTimeSinceStart(startDateInSec+seconds) + "  " +
								"RecTime "  + seconds + "  " +
								"RecTime "  + form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60) + "  " +  
								"Distance " + form(3, " ",distance/1000) + "," +
								form(3, "0",distance%1000)        + "  " +
								"Altitude " + form(4, " ",altimeter)+ "  " +
								"Temp. "    + form(4, " ",temp)+ "  " +
								"Pulse "    + form(3, " ",pulse)+ "  " +
								"Cadence "  + form(4, " ",cadence)
				);

			}
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				// The key runs from after "key=" up to the next ';'; without a ';' indexOf gives
				// -1 and substring throws, which ends the import with result 1.
				String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
				tour.setKey(tourKey);
			}

			// An empty description is replaced by a generated "@key=...;ta=...@" so the key and
			// train area can be read back later.
			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";" + "ta=" + tour.getTrainArea() + "@" );
			} else {
				tour.setDesc(tourDesc);
			}

			// A fixed sampling interval is stored for SRM tours, while Fugawi tours store -1
			// because their points are timestamped.
			tour.setInterval(recInterval);
			in.close();  

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " +  e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}


	/**
	 * read (import) Fugawi Tour
	 * 
	 * @param filename
	 * @return 0=OK
	 */
	public int readFugawi(String filename) {

		turFileLoaded = false;
		BufferedReader in = null;

		int tourStartOdoMeter = 0;	
		int tourStartOdoSec = 0;  
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;

		/* Create a CCsettings list and add defaults */ 
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", 
				new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));

		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", 
				new CCSetting("ccDevTotalTime", tourStartOdoSec, 
						tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,  2 , 10) + 
						":" + Utils.pad(tourStartOdoSecs,  2 , 10), "[hhh:mm:ss]"));

		ccSettings.put("ccDevTotalHeightGain", 
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));

		ccSettings.put("ccDevTotalHeightLoss", 
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for Fugawi TXT file", filename);
			logger.info("Import Filter for Fugawi TXT file " + filename);
			long startDateInSec = 0;
			ArrayList<TrackPoint>  tp = new ArrayList<TrackPoint>();
			String line;

			/* read all Trackpoints from Fugawi text file, no Header present */
			while ((line = in.readLine()) != null) {

				/* analyse line contents */
				if (line.trim().length() > 0 && line.trim().charAt(0) != '#' ) {
					StringTokenizer stLine = new StringTokenizer(line, ",");
					String tpLat = stLine.nextToken();
					String tpLon = stLine.nextToken();
					String tpAlt = stLine.nextToken();
					String tpDate = stLine.nextToken();
					String tpTime = stLine.nextToken();
					tp.add(new TrackPoint(tpLat, tpLon, tpAlt, tpDate, tpTime)) ;
				}
			}

			/* build the tour from the collected Trackpoints */
			String tourDesc = "";
			int altimeter;
			int puls;
			int temp;
			String comment;
			int cadence;
			int seconds = 0;
			double distance = 0.0;
			// Throws when no point was read, so an empty or comment-only file ends the import with
			// result 1 rather than 2.
			TrackPoint lastTrackPoint = tp.get(0);

			for (int i = 0; i < tp.size();i++) {
				TrackPoint trackPt = tp.get(i);
				altimeter = trackPt.getAlt();
				puls      = 0;
				temp      = 0;
				comment   = "";
				cadence   = 0;

				/* Create tour, accepting the first point */
				if (i == 0) {
					// tpDate  dd/mm/yyyy
					String tourStartDate = trackPt.getTpDate();
					// The date is expected as dd/mm/yyyy; year from index 6 on, month at 3..4, day
					// at 0..1.
					int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
					int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
					int tsdDay   = Integer.parseInt(tourStartDate.substring(0,2));
					// tpTime  hh:mm:ss
					String tourStartTime = trackPt.getTpTime();
					// The time is expected as hh:mm:ss with two-digit fields.
					int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
					int tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
					int tstSec   = Integer.parseInt(tourStartTime.substring(6));

					// Name is yyMMddHHmm; substring(8) takes the last two year digits only when
					// the year has four digits, e.g. 24/05/2019 09:30:00 gives 1905190930.
					String tourName = tourStartDate.substring(8)+tourStartDate.substring(3,5)+tourStartDate.substring(0,2)+
							tourStartTime.substring(0,2)+tourStartTime.substring(3,5);
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

					int altThreshold;
					if (settings == null) {
						altThreshold = 3;
					} else {
						altThreshold = settings.getAltThreshold();
					}
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("Fugawi");
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);
					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);

					// train area is taken from "ta=<area>@" in the description
					int idxTa = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						// The area runs from after "ta=" up to the next '@'; without a '@'
						// substring throws.
						String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));
						tour.setTrainArea(tourTrainArea);
					}

				} else {
					// First point was already added after tour creation
					distance =  distance + GeoUtils.getDist(trackPt, lastTrackPoint);
					// Time is absolute: seconds since the first point's timestamp, not a running
					// sum, so gaps in recording are kept.
					seconds = (int) (trackPt.getDateTimeInSec() - startDateInSec);
				}

				/* add record */
				tour.addAbsRecord(
						(int) Math.round(distance), 
						altimeter, 
						puls, 
						cadence, 
						temp, 
						seconds, 
						trackPt.getLat(), 
						trackPt.getLon()
				);

				/* add mnemonic to tour */
				if (comment.length() > 0) {
					// 1048576 is the marker type passed for every Fugawi marker.
					tour.setMarker(seconds, comment, (int)Math.round(distance), puls, altimeter, temp, 1048576);
					assign("Marker", "Time: " + 
							Utils.getMarkerTime(seconds) + "  Sec: " + 
							seconds + "  Desc: " + 
							comment + "  Dist: " + 
							distance + "  Pulse: " + 
							puls + "  Alti: " + 
							altimeter + "  Temp: " + 
							temp + "  Type: " + 
							1048576);
				}

				if (traceLevel == 4) System.out.println(
						form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60)+ " "  +  
								form(3, " ",(int) distance/1000) + "," +
								form(3, "0",(int) distance%1000) + " " +
								form(4, " ",altimeter)
				);
				else if (traceLevel == 5) System.out.println(
						form(5, " ",i+1)+ "  " +
								"WayPoint " + trackPt.toString() + "  " +
								"Date "     + Utils.getDateTimeSinceStart(startDateInSec+seconds) + "  " +
								"Time "     + trackPt.getDateTimeInSec() + "  " +
								"RecTime "  + seconds + "  " +
								"RecTime "  + form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60) + "  " +  
								"Distance " + form(3, " ",(int)distance/1000) + "," +
								form(3, "0",(int)distance%1000)        + "  " +
								"Altitude " + form(4, " ",altimeter)+ "  " +
								"Temp. "    + form(4, " ",temp)+ "  " +
								"Pulse "    + form(3, " ",puls)+ "  " +
								"Cadence "  + form(4, " ",cadence)+ "  " +
								"Comment "  + comment
				);
				// Kept so the next segment distance is measured from the point just stored.
				lastTrackPoint = trackPt;
			}
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";" + "ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}

			tour.setInterval(-1);
			in.close();  

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " +  e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}
}
