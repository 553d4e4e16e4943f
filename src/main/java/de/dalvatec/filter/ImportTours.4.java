package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.NoIniFileException;
import de.dalvatec.util.Utils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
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
	
	private String ccDevice;

	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	/**
	 * Reads a Polar HRM file and builds the tour with its records and markers.
	 *
	 * @return 0 on success, 1 on a load error, 2 if the file is no ini file
	 */
	public int readHrm(String filename) {

		turFileLoaded = false;

		int pulseMax = 180;
		int pulseMin = 120;
		IniFileHandler hrmFile;
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		String tourStartTime = null;
		String tourStartDate = null;
		int tsdYear = 1970;
		int tsdMonth = 1;
		int tsdDay = 1;
		int tstHour = 8;
		int tstMin = 0;
		int tstSec = 0;
		String tourDesc = "";
		String tourMode = "";

		try {
			assign("\nImport Filter for Polar HRM file", filename);
			logger.info("Import Filter for Polar HRM file " + filename);

			hrmFile = new IniFileHandler(filename);

			//Params = Parameter
			int version;
			Hashtable<String, String> hrmParams = hrmFile.loadSection("Params");
			if (!hrmParams.containsKey("Version")) {
				System.err.println("Error: HRM File seams not a valid file");
				turFileLoaded = false;
				return 1;
			}
			version = Integer.parseInt(assign("Version", hrmParams.get("Version").toString(), true));
			// The file version is an integer scaled by 100, so 106 stands for 1.06.
			if (version < 106) {
				System.err.println("Error: HRM File Version not supported! Please use version >= 1.06");
				turFileLoaded = false;
				return 1;
			}
			// A missing or unparsable value falls back to the configured biker value. The same
			// rule applies to the lower limit and the weight.
			if (hrmParams.containsKey("Upper1")) {
				try {
					pulseMax = Integer.parseInt(assign("Pulse max", hrmParams.get("Upper1").toString(), true));
				}
				catch (NumberFormatException ex3) {
					pulseMax = bikerPulseMax;
				}
			}
			else {
				pulseMax = bikerPulseMax;
			}
			if (hrmParams.containsKey("Lower1")) {
				try {
					pulseMin = Integer.parseInt(assign("Pulse min", hrmParams.get("Lower1").toString(), true));
				}
				catch (NumberFormatException ex3) {
					pulseMin = bikerPulseMin;
				}
			}
			else {
				pulseMin = bikerPulseMin;
			}
			double bikerWeight;
			if (hrmParams.containsKey("Weight")) {
				try {
					bikerWeight = Double.parseDouble(assign("Weight", hrmParams.get("Weight").toString(), true));
				}
				catch (NumberFormatException ex3) {
					bikerWeight = bikerBodyWeight;
				}
			}
			else {
				bikerWeight = bikerBodyWeight;
			}
			if (hrmParams.containsKey("Date")) {
				tourStartDate = assign("StartDate", hrmParams.get("Date").toString(), true);
				tsdYear = Integer.parseInt(tourStartDate.substring(0,4));
				tsdMonth = Integer.parseInt(tourStartDate.substring(4,6));
				tsdDay = Integer.parseInt(tourStartDate.substring(6));
				if (traceLevel > 3) {
					System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
				}
			}
			if (hrmParams.containsKey("StartTime")) {
				tourStartTime = assign("StartTime", hrmParams.get("StartTime").toString(), true);
				String value[] = tourStartTime.trim().split(":");
				if (value.length == 3) {
					tstHour = Integer.parseInt(value[0]);
					tstMin = Integer.parseInt(value[1]);
					tstSec = (int)Float.parseFloat(value[2]);
				}
				if (traceLevel > 3) {
					System.out.println("Hour: " + tstHour + "  Min: " + tstMin  + "  Sec: " + tstSec);
				}
			}
			// This assumes Date is in yyyymmdd form and StartTime begins with hh:mm. Example:
			// 20070615 and 08:30:00.0 give the name 0706150830. If either key is missing, the null
			// value throws and the method returns 1.
			String tourName = tourStartDate.substring(2,4) + tourStartDate.substring(4,6) + tourStartDate.substring(6) +
					tourStartTime.substring(0,2) + tourStartTime.substring(3,5);
			int interval = 0;
			if (!hrmParams.containsKey("Interval")) {
				System.err.println("Error: Interval of the HRM File can not be read!");
				turFileLoaded = false;
				return 1;
			}
			try {
				interval = Integer.parseInt(assign("Interval", hrmParams.get("Interval").toString(), true));
			}
			catch (NumberFormatException ex3) {
				System.err.println("Error: Interval of the HRM File can not be read!");
				turFileLoaded = false;
				return 1;
			}
			if (hrmParams.containsKey("Monitor")) {
				int monitor = Integer.parseInt(assign("Monitor", hrmParams.get("Monitor").toString(), true));
				switch(monitor) {
					case 1:
						ccDevice = "Polar Sport Tester";
						break;
					case 2:
						ccDevice = "Polar Vantage NV";
						break;
					case 3:
						ccDevice = "Polar Accurex Plus";
						break;
					case 4:
						ccDevice = "Polar Xtrainer Tester";
						break;
					case 7:
						ccDevice = "Polar Coach";
						break;
					case 8:
						ccDevice = "Polar S210";
						break;
					case 9:
						ccDevice = "Polar S410";
						break;
					case 10:
						ccDevice = "Polar S510 / S520";
						break;
					case 11:
						ccDevice = "Polar S610 / S610i";
						break;
					case 12:
						ccDevice = "Polar S710 / S710i / S720i";
						break;
					case 13:
						ccDevice = "Polar S810 / S810i";
						break;
					case 15:
						ccDevice = "Polar E600";
						break;
					case 20:
						ccDevice = "Polar AXN500";
						break;
					case 21:
						ccDevice = "Polar AXN700";
						break;
					case 22:
						ccDevice = "Polar S625X";
						break;
					case 23:
						ccDevice = "Polar S725";
						break;
					case 38:
						ccDevice = "Polar RS800";
						break;
				}
			}
			else {
				// A monitor number without a case here leaves ccDevice unchanged from any earlier
				// import.
				ccDevice = "Polar ?";
			}
			if (hrmParams.containsKey("SMode")) {
				tourMode = assign("SMode", hrmParams.get("SMode").toString(), true);
			}
			Vector<String> tourNote = hrmFile.loadSectionAsVector("Note");
			if (!tourNote.isEmpty()) {
				tourDesc = assign("Note", tourNote.firstElement().toString());
			}
			int tourRecTime = 0;
			Vector<String> tourTrip = hrmFile.loadSectionAsVector("Trip");
			if (!tourTrip.isEmpty()) {
				assign("CC Odo km at the end", tourTrip.get(7).toString(), true);
				double ccOdo = Double.parseDouble(tourTrip.get(7).toString()) * 1000.0;
				// The Trip line 7 value is multiplied by 1000 to get meters, and the line 0 value,
				// with a comma read as a decimal point, is multiplied by 100 before it is
				// subtracted. The result is the odometer at the start of the tour.
				tourStartOdoMeter = (int)(ccOdo - Double.parseDouble(tourTrip.get(0).toString().replaceAll(",", ".")) * 100.0);
				// Apostrophes are removed before the trip time is parsed as seconds.
				String tmpStr = assign("CC Trip time in sec", tourTrip.get(2).toString().replaceAll("'", ""), true);
				tourRecTime = (int)Double.parseDouble(tmpStr);
				assign("CC Trip altitude up", tourTrip.get(1).toString(), true);
			}
			ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
					String.valueOf(tourStartOdoMeter), "m"));
			// tourStartOdoSec is never read from the file, so the total time entry is always
			// 0:00:00.
			int tourStartOdoHours = tourStartOdoSec / 3600;
			int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
			int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
			ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec,
					tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" +
					Utils.pad(tourStartOdoSecs,2,10), "[hhh:mm:ss]"));
			ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,
					String.valueOf(tourStartOdoUp), "m"));
			ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown,
					String.valueOf(tourStartOdoDown), "m"));
			Vector<String> tourIntNotes = null;
			// Only a NullPointerException is treated as a missing IntNotes section. The note loop
			// below still reads tourIntNotes, so if it stays null that loop throws.
			try {
				tourIntNotes = hrmFile.loadSectionAsVector("IntNotes");
			}
			catch (NullPointerException ex2) { // IntNotes might not exist
			}
			Vector<String> tourIntTimes = hrmFile.loadSectionAsVector("IntTimes");
			ArrayList<Marker> intMarker = new ArrayList<Marker>();
			// every interval takes five lines in the IntTimes section
			int anzInt = tourIntTimes.size() / 5;
			int intDist = 0;
			assign("Number of marks", String.valueOf(anzInt));
			for (int m=0; m<anzInt; m++) {
				StringTokenizer stIntTimes = new StringTokenizer(tourIntTimes.get(m * 5).toString());
				String intTime = stIntTimes.nextToken();
				// Interval times are expected to contain a fraction part after a dot. Values
				// longer than 7 characters are read as h:mm:ss.f, shorter ones as mm:ss.f.
				String intTimeArray[] = intTime.substring(0,intTime.indexOf(".")).split(":");
				int time;
				if (intTime.length() > 7) {
					time = Integer.parseInt(intTimeArray[0]) * 3600 +
							Integer.parseInt(intTimeArray[1]) * 60 +
							Integer.parseInt(intTimeArray[2]);
				}
				else {
					time = Integer.parseInt(intTimeArray[0]) * 60 +
							Integer.parseInt(intTimeArray[1]);
				}
				int intPulse = Integer.parseInt(stIntTimes.nextToken("\t "));
				// desc is optional!
				String desc = "";
				for (int n=0; n<tourIntNotes.size(); n++) {
					StringTokenizer stIntNotes = new StringTokenizer(tourIntNotes.get(n).toString());
					// The notes are matched to intervals by their 1-based number, and the last
					// matching note wins.
					int intNum = Integer.parseInt(stIntNotes.nextToken("\t "));
					if (intNum == (m + 1) && stIntNotes.hasMoreTokens()) {
						desc = stIntNotes.nextToken("\n").trim();
					}
				}
			
				// the sixth value of the second line is the altitude
				StringTokenizer stIntFlags = new StringTokenizer(tourIntTimes.get(m * 5 + 1).toString());
				// Only the sixth token is kept. The earlier calls just skip tokens, but each one
				// still has to parse as an integer.
				int intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());

				StringTokenizer stIntTypes = new StringTokenizer(tourIntTimes.get(m * 5 + 3).toString());
				int intType = Integer.parseInt(stIntTypes.nextToken().toString());
				// The interval distances add up, so each marker holds the cumulative distance.
				intDist += Integer.parseInt(stIntTypes.nextToken().toString());
				int intTemp = Integer.parseInt(stIntTypes.nextToken().toString());
				// The second token is skipped and the fourth is divided by 10 to give the
				// temperature. Example: 215 gives 21.
				intTemp = Integer.parseInt(stIntTypes.nextToken().toString()) / 10;
				
				intMarker.add(new Marker(time, Utils.getDateTimeSinceStart(0L), desc, intDist, intPulse, intAlti, intTemp, intType));
				assign("Marker", "Time: " + Utils.getMarkerTime(time) + "  Sec: " + time + "  Desc: " + desc +
						"  Dist: " + intDist + "  Pulse: " + intPulse + "  Alti: " + intAlti + "  Temp: " + intTemp +
						"  Type: " + intType);
			}
	
			Vector<String> tourHRData = hrmFile.loadSectionAsVector("HRData");
			int puls = 0;		// Puls
			int seconds = 0;	// Zeit in sec
			float deltaDist = 0f;		// Distance
			float distance = 0f;		// Distance
			int altimeter = 0;	// Altimeter at the end of the delta section
			int cadence = 0;	// Cadence
			int temp = 18;		// Temperatur
			if (intMarker.size() > 0) {
				Marker firstMarker = intMarker.get(0);
				temp = firstMarker.getTemp();
			}
			long startDateInSec = 0L;

			for (int i=0; i<tourHRData.size(); i++) {
				// The last HRData row sits at "seconds" but the trip lasted tourRecTime, so the
				// last two records are extrapolated linearly. Example: interval 5, seconds 100,
				// tourRecTime 103 gives frac = 3/5 + 1 = 1.6, weighting the last record by 1.6 and
				// the one before it by -0.6.
				StringTokenizer stHRData = new StringTokenizer(tourHRData.get(i).toString());

				puls = Integer.parseInt(stHRData.nextToken());
				// if speed info should be saved
				if (tourMode.substring(0,1).equals("1")) {
					// The speed column is multiplied by the interval in seconds and divided by 36,
					// giving meters per row. Example: a value of 250 with interval 5 gives 250 * 5
					// / 36 = 34.7 m.
					deltaDist = (Float.parseFloat(stHRData.nextToken()) * interval) / 36f;
					distance += deltaDist;
				}
				// if cadence info should be saved
				if (tourMode.substring(1,2).equals("1")) {
					cadence = Integer.parseInt(stHRData.nextToken());
				}
				// if altimeter info should be saved
				if (tourMode.substring(2,3).equals("1")) {
					altimeter = Integer.parseInt(stHRData.nextToken());
				}

				// The tour is created from the first HRData row, because its constructor needs the
				// starting altitude and pulse. With no HRData rows, tour stays null and the later
				// steps throw.
				if (i == 0) {
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());
					
					int altThreshold = settings == null? 3 : settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode(decodeHrmMode(tourMode));
					tour.setCCDevice(ccDevice);
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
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

					String bikerEquip;
					EquipData bike;
					// Outside applet mode, the first equipment entry in settings is used, so
					// settings must not be null there.
					if (!appletMode ) {
						bikerEquip = ((String) settings.getEquipment().firstElement()).toString();
						bike = settings.getEquipment(bikerEquip);
					}
					else {
						bike = setupEquip;
						bikerEquip = setupEquip.getName();
					}
					tour.setEquip(bikerEquip);
					// A weight of 0 in the file is replaced by the configured body weight.
					if (bikerWeight == 0.0) {
						bikerWeight = bikerBodyWeight;
					}
					double bikeMass = bike.getMass();
					double bikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData(), bikeMass, bikerWeight, bikerHeight);
					tour.setTrainArea(defaultTrainArea);
				}

				// The temperature comes from the marker interval that contains the current second.
				// Outside every interval, temp keeps its last value, which starts as the first
				// marker's temperature.
				for (int j=1; j<intMarker.size(); j++) {
					Marker prevMarker = intMarker.get(j - 1);
					Marker nextMarker = intMarker.get(j);
					if ((prevMarker.getTime() <= seconds) & (seconds < nextMarker.getTime())) {
						temp = prevMarker.getTemp();
						break;
					}
				}
				tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, seconds);
				if (traceLevel == 4) {
					System.out.println(form(2, "0", seconds / 60 / 60) + ":" +
									form(2, "0", seconds / 60 % 60) + ":" +
									form(2, "0", seconds % 60) + " " +
									form(3, " ", Math.round(distance / 1000f)) + "," +
									form(3, "0", Math.round(distance % 1000f)) + " " +
									form(4, " ", altimeter));
				}
				else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1) +
							"  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
							"  Time " + form(2, "0", seconds / 60 / 60) + ":" +
									form(2, "0", seconds / 60 % 60) + ":" +
									form(2, "0", seconds % 60) + "  secTime " + seconds +
							"  deltaDist " + form(3, " ", Math.round(deltaDist / 1000f)) + "," +
									form(3, "0", Math.round(deltaDist % 1000f)) +
							"  Distance " + form(3, " ", Math.round(distance / 1000f)) + "," +
									form(3, "0", Math.round(distance % 1000f)) +
							"  Altitude " + form(4, " ", altimeter) +
							"  Temp. " + form(4, " ", temp) +
							"  Pulse " + form(3, " ", puls) +
							"  Cadence " + form(4, " ", cadence));
				}
				seconds += interval;
			}
			// The loop adds interval once more after the last row, so this step brings seconds
			// back to the time of the last stored record before comparing it with tourRecTime.
			seconds -= interval;
			if ((tourRecTime - seconds) > 0) {
				Vector<TrackPoint> tourDataSet = tour.getDataSet();
				int numTourDataSet = tourDataSet.size();
	            // At least two records are needed, because the record before the last one is the
	            // second point of the extrapolation.
	            if (numTourDataSet > 1) {
					TrackPoint lboTp = tourDataSet.get(numTourDataSet - 2);
					// extrapolate the last record up to the recorded trip time
					float frac = ((float)(tourRecTime - seconds) / (float)interval) + 1.0f;
					float lastDist = distance;
					distance = (1f - frac) * lboTp.getDist() + frac * distance;
					altimeter = Math.round((1f - frac) * lboTp.getAlt() + frac * altimeter);
					puls = Math.round((1f - frac) * lboTp.getPulse() + frac * puls);
					cadence = Math.round((1f - frac) * lboTp.getCadence() + frac * cadence);
					temp = Math.round((1f - frac) * lboTp.getTemp() + frac * temp);
					tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, tourRecTime);
					if (traceLevel == 4) {
						System.out.println(form(2, "0", tourRecTime / 60 / 60) + ":" +
										form(2, "0", tourRecTime / 60 % 60) + ":" +
										form(2, "0", tourRecTime % 60) + " " +
										form(3, " ", Math.round(distance / 1000f)) + "," +
										form(3, "0", Math.round(distance % 1000f)) + " " +
										form(4, " ", altimeter));
					}
					else if (traceLevel == 5) {
						System.out.println(form(5, " ", tourHRData.size() + 1) +
								"  Date " + Utils.getDateTimeSinceStart(startDateInSec + tourRecTime) +
								"  Time " + form(2, "0", tourRecTime / 60 / 60) + ":" +
										form(2, "0", tourRecTime / 60 % 60) + ":" +
										form(2, "0", tourRecTime % 60) + "  secTime " + tourRecTime +
								"  deltaDist " + form(3, " ", Math.round((distance - lastDist) / 1000f)) + "," +
										form(3, "0", Math.round((distance - lastDist) % 1000f)) +
								"  Distance " + form(3, " ", Math.round(distance / 1000f)) + "," +
										form(3, "0", Math.round(distance % 1000f)) +
								"  Altitude " + form(4, " ", altimeter) +
								"  Temp. " + form(4, " ", temp) +
								"  Pulse " + form(3, " ", puls) +
								"  Cadence " + form(4, " ", cadence));
					}
	            }
			}
			// iStart only moves forward, so the markers are expected in ascending time order. When
			// no record reaches a marker's time, tmpTp keeps the last record scanned and the
			// marker gets that record's distance and altitude. With an empty data set tmpTp stays
			// null and the call below throws.
			int iStart = 0;
			for (int j=0; j<intMarker.size(); j++) {
				Marker nextMarker = intMarker.get(j);
				int recTime;
				TrackPoint tmpTp = null;
				for (int i=iStart; i<tour.getDataSet().size(); i++) {
					tmpTp = (TrackPoint) tour.getDataSet().get(i);
					recTime = tmpTp.getTime();
					if (recTime >= nextMarker.getTime()) {
						// marker is hit
						iStart = i;
						break;
					}
				}
				nextMarker.setDate(Utils.getDateTimeSinceStart(startDateInSec + nextMarker.getTime()));
				nextMarker.setDist(tmpTp.getDist());
				nextMarker.setAlt(tmpTp.getAlt());
				tour.setMarker(nextMarker);
			}
			
			// A key embedded as "key=...;" in the note is reused. Without the closing semicolon,
			// indexOf returns -1, substring throws, and the method returns 1.
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				// Create tour key;
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			}
			else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}
			// An empty note is replaced by a generated one that carries the key and the training
			// area, so a later import can read the key back.
			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			}
			else {
				tour.setDesc(tourDesc);
			}
		} //try
		catch (NoIniFileException ex) {
			turFileLoaded = false;
			return 2;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			String msg = ex.getClass().getName() + ": " + ex.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}

		// The flag is set only after every step has succeeded.
		turFileLoaded = true;


		return 0;
	}

}
