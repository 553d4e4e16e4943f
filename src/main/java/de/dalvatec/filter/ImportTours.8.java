package de.dalvatec.filter;
import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.CRSReaderDH;
import de.dalvatec.gps.GPXReaderDH;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.XML;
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
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
* Converting HRM plus files, simple CRS or GPX files to TUR files
*
*/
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
     * Imports a tour from a GPX file
     * @return The readGpx method returns a status value as follows:
     *          0 - File successfully read
     *          1 - Incomplete or invalid file
     *          2 - File not found or not readable
     */
    public int readGpx(String infil){
		turFileLoaded = false;
        BufferedReader in = null;
        int tourStartOdoMeter = 0, tourStartOdoSec = 0,
            tourStartOdoUp = 0,    tourStartOdoDown = 0;
        // Starting odometer values for the cycle computer settings. All four are zero for GPX
        // import, so the tour starts with a zeroed device total. The LinkedHashMap keeps the
        // insertion order of the four settings.
        LinkedHashMap <String, CCSetting> ccSettings = new LinkedHashMap <String, CCSetting>(4); // Map to hold cycl. comp. settings
        ccSettings.put("ccDevTotalDist", new CCSetting(
            "ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
        // Splits the seconds into h:mm:ss. For example, 3725 s gives 1 h, 2 min and 5 s, shown as
        // "1:02:05". With the current value 0 it gives "0:00:00". Hours are not padded, which fits
        // the "hhh" unit.
        int     tourStartOdoHours = tourStartOdoSec / 3600;
        int     tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
        int     tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
        ccSettings.put("ccDevTotalTime", new CCSetting(
            "ccDevTotalTime", tourStartOdoSec, 
            tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
        ccSettings.put("ccDevTotalHeightGain", new CCSetting(
            "ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
        ccSettings.put("ccDevTotalHeightLoss", new CCSetting(
            "ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
        try {                                       // Outer try block for reading and converting GPX input
            if (infil.startsWith("http:")) {        // File name starts with URL prefix?
                URL url = new URL(infil);           // Yes: Create a URL object
                URLConnection conn = url.openConnection();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream())); // Open reader stream
            } else {
                in = new BufferedReader(new FileReader(infil));     // Open reader stream
            }
            assign("\nImport Filter for GPX file", infil);
            logger.info("Import Filter for GPX file " + infil);

            long    startDateInSec = 0;

            GPXReaderDH gpxReader = new GPXReaderDH();                  // create SAXResult GPX reader
            XMLReader reader = XML.makeXMLReader();
            reader.setContentHandler(gpxReader);                        // set content handler for reader
            reader.parse(new InputSource(in));
            Track track = gpxReader.getTrack();                         // get track out of GPXReaderDH
            // No description comes with the import; tour key and train area get defaults below
            
            String tourDesc = "";
            int seconds = 0;
            double distance = 0.0;
            int i, deltaSec;
            String tourName, tourStartDate, tourStartTime, tourKey;
            int altThreshold;       // Required altitude device resolution in meter
            int tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec;
            int idxKey, idxTa;
            String tourTrainArea;
            EquipData bike;

            // Seeds the previous point with point 0, so the first distance step in the loop
            // measures from the start. An empty track fails here and ends up in the generic catch,
            // which returns 1.
            TrackPoint lastTrackPoint = track.getTrackPt(0);

            for ( i=0; i < track.size(); i++) {
                TrackPoint trackPt = track.getTrackPt(i);
                int altimeter   = trackPt.getAlt();
                int puls        = trackPt.getPulse();
                int temp        = 0;  
                int cadence     = trackPt.getCadence();

                // The tour object is only created on point 0. Every later iteration relies on this
                // having run first.
                if (i == 0) {                           // First point: create the tour
                    tourStartDate = trackPt.getTpDate();  // start date
                    // The point date is taken as dd.mm.yyyy and the time as hh:mm:ss, sliced by
                    // fixed character positions. Any other layout throws and returns 1.
                    tsdYear = Integer.parseInt(tourStartDate.substring(6));  // 6789   yyyy
                    tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));// 3,45   mm
                    tsdDay = Integer.parseInt(tourStartDate.substring(0,2)); // 01    dd

                    tourStartTime = trackPt.getTpTime();    // start time hh:mm:ss
                    tstHour = Integer.parseInt(tourStartTime.substring(0,2)); // 01    hh
                    tstMin = Integer.parseInt(tourStartTime.substring(3,5)); // 3,45   mm
                    tstSec = Integer.parseInt(tourStartTime.substring(6));   // 6789   ss

                    if (track.getName().length() == 0) {          // Name child in tour top area?
                        // Builds a default name as yymmddhhmm from the start date and time. For
                        // example, dd.mm.yyyy 14:37 becomes yy+mm+dd+"1437".
                        tourName = tourStartDate.substring(8) +       // No: Create years yy + Mon + day +
                        tourStartDate.substring(3,5) + tourStartDate.substring(0,2) +
                            tourStartTime.substring(0,2) +            // start hour +
                            tourStartTime.substring(3,5);             // minute as tour name
                    } else {
                        tourName = track.getName();         // Use tour name (name=...) from GPX file
                    }
                    tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());   // Create (next) tour with tour name,
                    // Falls back to a 3 m altitude resolution when no settings object is present.
                    altThreshold = (settings == null) ? 3 :
                      (settings.getAltThreshold());         // Altitude device resolution in m
                    tour.setAltThreshold(altThreshold);
                    tour.setDistThreshold(Settings.getDistThreshold());

                    tour.setMode("Bike");
                    tour.setCCDevice("GPX");

                    tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
                    startDateInSec = tour.getStartDateTimeInSec();
                    assign("startDateInSec", Long.toString(startDateInSec));
                    tour.setStartPoint(tourStartPoint);
                    tour.setEndPoint(  tourEndPoint);
                    tour.setBikerFirstname(bikerFirstname);
                    tour.setBikerLastname( bikerLastname);
                    tour.setBikerBirthday( bikerBirthday);
                    tour.setBikerHomelocation(bikerLocation);
                    tour.setBikerOrg(bikerOrg);
                    tour.setCCSettings(ccSettings);
                    tour.setBikerPulseMax(bikerPulseMax);
                    tour.setBikerPulseMin(bikerPulseMin);

                    if (appletMode) {                                   // Translate bike name to actual setting
                        bike = setupEquip;                              //   get incoming EquipData
                    } else {                                            // Standalone mode
                        // In standalone mode the bike comes from the settings by its default
                        // equipment name, so the settings must be present here.
                        bike = settings.getEquipment(defaultBikerEquip);
                    }
                    tour.setEquip(bike.getName());                      // Set bike name in tour
                    tour.setBikeAndBiker(bike.getData(), bike.getMass(),// Set bike data and bike mass
                        bikerBodyWeight, bikerBodyHeight);              //   Set mass(=biker body weight)

                    tour.setTrainArea(defaultTrainArea);                // Build tour with defaults

                    //  Note: the following block looks for the key ta (train area) in the
                    //        description and takes its value if present

                    // Extract ta =<train area>
                    idxTa = tourDesc.indexOf("ta=");              // Take train area if present
                    if (idxTa == -1) {                              // ta not present in tourDesc?
                        tour.setTrainArea(defaultTrainArea);        // Keyword not present: take default
                    } else {
                        // The train area value runs from after "ta=" up to the next "@". A missing
                        // "@" makes indexOf return -1, and substring then throws.
                        tourTrainArea = tourDesc.substring(idxTa + 3,                       // Extract its value
                            tourDesc.indexOf("@", idxTa + 3)) ;     // upto next qualifier
                        tour.setTrainArea(tourTrainArea);           // Use train area from description
                    }                                               // ta is now set in tour
                } else {                                // Pos. > 0
                    // GPX points carry no distance, so the distance is summed from the geodesic
                    // step between consecutive points, in metres.
                    distance = distance + GeoUtils.getDist(trackPt, lastTrackPoint);
                    // Record time is counted from the tour start and not from the previous point.
                    deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
                    // A point stamped with the same time as the start would otherwise repeat
                    // second 0. Adding 10 s keeps the record times increasing.
                    if (deltaSec == 0) {                        // 2 points have identical time stamp?
                        seconds = seconds + 10;                 // Yes: work around
                    } else {
                        seconds = deltaSec;
                    }
                }
				// Distance is rounded to whole metres only when stored. The running sum keeps its
				// fractional part so rounding errors do not build up.
				tour.addAbsRecord((int) Math.round(distance), altimeter, puls, cadence, temp, seconds,
				trackPt.getLat(), trackPt.getLon());

				// Trace level 4 prints a short hh:mm:ss, km,m and altitude line. Level 5 prints
				// the full record.
				if (traceLevel == 4) {
					System.out.println(
						form(2, "0", seconds / 60 / 60) + ":" +
						form(2, "0", (seconds / 60) % 60) + ":" +
						form(2, "0", seconds % 60) + " " +
						form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) + " " +
						form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(
						form(5, " ", i + 1) + "  " + "WayPoint " + trackPt.toString() + 
						"  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
						"  Time "   + trackPt.getDateTimeInSec() + 
						"  RecTime " + seconds + 
						"  RecTime " + // Write seconds as h:mm:ss instead
							form(2, "0", seconds / 60 / 60) + ":" +
							form(2, "0", (seconds / 60) % 60) + ":" +
							form(2, "0", seconds % 60) + 
						"  Distance " + form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) +
						"  Altitude " + form(4, " ", altimeter) + "  Temp. " +
						form(4, " ", temp) + "  Pulse " + form(3, " ", puls) +
						"  Cadence " + form(4, " ", cadence));
				}
				// Must stay last in the loop body, because the next step's distance uses this
				// point.
				lastTrackPoint = trackPt;				// Save last track point for next iteration
            }                                           // End 1..time.size
            
            // Extract key =<tour key>
            idxKey = tourDesc.indexOf("key=");           // Take key if present
            if (idxKey == -1) {                         // Key not present?
                // A generated key needs the start date and the trip length. It can only be built
                // after the loop, once all records have been added.
                tour.setKey(Utils.createTourKey(
                    bikerFirstname, bikerLastname,      // Tour key not yet present: Create one
                    tour.getStartDate(), tour.getLengthOfTrip()));
            } else {
	            // The key value runs from after "key=" up to the next ";". It is terminated by
	            // ";", while the train area is terminated by "@", matching the "@key=...;ta=...@"
	            // layout written below.
	            tourKey = tourDesc.substring(idxKey + 4,                // Extract tour key
    	            tourDesc.indexOf(";", idxKey + 4)) ;
        	    tour.setKey(tourKey);                       // Use current tour key if supplied
            }
            if (tourDesc.length() == 0) {
                // Writes the description in the same "@key=...;ta=...@" form that the parsing
                // above reads back.
                tour.setDesc("@key=" + tour.getKey() +      // Write tour description with
                    ";ta=" + tour.getTrainArea() + "@");    //   only key and ta if not present
            }
            else {
                tour.setDesc(tourDesc);
            }
            // Interval -1 marks records with their own timestamps rather than a fixed sampling
            // interval.
            tour.setInterval(-1);
			in.close();
        } catch (FileNotFoundException fne) {           // File not found exception block
			// Opening or reading failures return 2. The stream is not closed on these paths.
			turFileLoaded = false; return 2;            // Return code saying 'GPX file cant be opened'
        } catch (IOException ioe) {       		         // Catch any I/O exceptions
			turFileLoaded = false; return 2;            // Return code saying 'GPX file cant be opened'
        } catch (Exception e) {                         // Catch and report any exceptions
			// Any other failure, such as a parse error, a bad date or an empty track, is reported
			// and returns 1.
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);					// report on the std error stream
			turFileLoaded = false;                       // Incomplete or invalid GPX file
			return 1;
        }
		// Reached only when the whole conversion succeeded.
		turFileLoaded = true;
		return 0;
    } //End ReadGpx 

	/**
	 * Imports a tour from a CRS or TCX file
	 * @return The readCrs method returns a status value as follows:
	 *          0 - File successfully read
	 *          1 - Incomplete or invalid file
	 *          2 - File not found or not readable
	 */
	public int readCrs(String infil) {
		turFileLoaded = false;
		BufferedReader in = null;
        int tourStartOdoMeter = 0, tourStartOdoSec = 0,
            tourStartOdoUp = 0,    tourStartOdoDown = 0;
        LinkedHashMap <String, CCSetting> ccSettings = new LinkedHashMap <String, CCSetting>(4); // Map to hold CC settings
        ccSettings.put("ccDevTotalDist", new CCSetting(
            "ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
        int     tourStartOdoHours = tourStartOdoSec / 3600;
        int     tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
        int     tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
        ccSettings.put("ccDevTotalTime", new CCSetting(
            "ccDevTotalTime", tourStartOdoSec, 
            tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
        ccSettings.put("ccDevTotalHeightGain", new CCSetting(
            "ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
        ccSettings.put("ccDevTotalHeightLoss", new CCSetting(
            "ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
            try {                                       // Outer try block for reading and converting CRS input
            if (infil.startsWith("http:")) {        // File name starts with URL prefix?
                URL url = new URL(infil);           // Yes: Create a URL object
                URLConnection conn = url.openConnection();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream())); // Open reader stream
            } else {
                in = new BufferedReader(new FileReader(infil));     // Open reader stream
            }
            assign("\nImport Filter for CRS/TCX file", infil);
            logger.info("Import Filter for CRS/TCX file " + infil);

            // The device name is chosen by file extension. Anything not ending in "crs" is treated
            // as TCX.
            boolean crsFormat = infil.toLowerCase().endsWith("crs");  // CRS or TCX format?
            long    startDateInSec = 0;

            CRSReaderDH crsReader = new CRSReaderDH(infil);                 // create SAXResult CRS reader
            XMLReader reader = XML.makeXMLReader();
            reader.setContentHandler(crsReader);                        // set content handler for reader
            reader.parse(new InputSource(in));
            Track track = crsReader.getTrack(0);                        // get track out of CRSReader
            // No description comes with the import; tour key and train area get defaults below
            
			String tourDesc = "";
			int seconds = 0;
			double distance = 0.0;
			int deltaSec;
			String tourName, tourStartDate, tourStartTime, tourKey;
            int altThreshold;                    // Required altitude device resolution in meter

            int tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec;
            int idxKey, idxTa;
            String tourTrainArea;

            EquipData bike;

            // Seeds the previous point with point 0. An empty track throws and returns 1.
            TrackPoint lastTrackPoint = track.getTrackPt(0);

            for (int i=0; i < track.size(); i++) {
                TrackPoint trackPt = track.getTrackPt(i);
                // Altitude is rounded to whole metres for the tour record.
                int altimeter   = Math.round( trackPt.getAlt());
                int pulse       = trackPt.getPulse();
                int temp        = 0;  
                int cadence     = trackPt.getCadence();

                if (i == 0) {                                           // First point: create the tour
                    tourStartDate = trackPt.getTpDate();                // start date
                    // The same fixed dd.mm.yyyy and hh:mm:ss slicing as in the GPX import. Any
                    // other layout returns 1.
                    tsdYear = Integer.parseInt(tourStartDate.substring(6));    // 6789   yyyy
                    tsdMonth = Integer.parseInt(tourStartDate.substring(3,5)); // 3,45   mm
                    tsdDay = Integer.parseInt(tourStartDate.substring(0,2));   // 01    dd

                    tourStartTime = trackPt.getTpTime();                // start time hh:mm:ss
                    tstHour = Integer.parseInt(tourStartTime.substring(0,2));  // 01    hh
                    tstMin = Integer.parseInt(tourStartTime.substring(3,5));   // 3,45   mm
                    tstSec = Integer.parseInt(tourStartTime.substring(6));     // 6789   ss

                    if (track.getName().length() == 0) {        // Name child in tour top area?
                        // Default name yymmddhhmm, built the same way as for GPX.
                        tourName = tourStartDate.substring(8) +         // No: Create years yy + Mon + day +
                        tourStartDate.substring(3,5) + tourStartDate.substring(0,2) +
                            tourStartTime.substring(0,2) +              // start hour +
                            tourStartTime.substring(3,5);               // minute
                    } else {
                        tourName = track.getName();
                    }
                    // The tour is created only on point 0. Later points depend on it.
                    tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());   // Create (next) tour with tour name and locale, altitude, first hrpulse and odometer reading
                    // A 3 m altitude resolution is used when no settings object is present.
                    altThreshold = (settings == null) ? 3 :
                      (settings.getAltThreshold());          // Altitude device resolution in m
                    tour.setAltThreshold(altThreshold);
                    tour.setDistThreshold(Settings.getDistThreshold());

                    tour.setMode("Bike");                   // Set standard mode for CRS import
                    if (crsFormat) {
                        tour.setCCDevice("CRS");
                    } else {
                        tour.setCCDevice("TCX");
                    }

                    tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
                    startDateInSec = tour.getStartDateTimeInSec();
                    assign("startDateInSec", Long.toString(startDateInSec));
                    tour.setStartPoint(tourStartPoint);
                    tour.setEndPoint(  tourEndPoint);
                    tour.setBikerFirstname(bikerFirstname);
                    tour.setBikerLastname( bikerLastname);
                    tour.setBikerBirthday( bikerBirthday);
                    tour.setBikerHomelocation(bikerLocation);
                    tour.setBikerOrg(bikerOrg);
                    tour.setCCSettings(ccSettings);
                    tour.setBikerPulseMax(bikerPulseMax);
                    tour.setBikerPulseMin(bikerPulseMin);

                    if (appletMode) {                           // Translate bike name to actual setting
                        bike = setupEquip;                    //   get incoming EquipData
                    } else {                                    // Standalone mode
                        // Standalone mode needs the settings to look up the default bike.
                        bike = settings.getEquipment(defaultBikerEquip);
                    }
                    tour.setEquip(bike.getName());              // Set bike name in tour
                    tour.setBikeAndBiker(bike.getData(), bike.getMass(), // Set bike data and bike mass
                        bikerBodyWeight, bikerBodyHeight);     //   Set mass(=biker body weight)

                    tour.setTrainArea(defaultTrainArea);       // Set default train area name from settings

                //  Note: the following block looks for the key ta (train area) in the
                //        description and takes its value if present

                    // Extract ta =<train area>
                    idxTa = tourDesc.indexOf("ta=");       // Take train area if present
                    if (idxTa == -1) {                     // ta not present in tourDesc?
                        tour.setTrainArea(defaultTrainArea); // Keyword not present: take default
                    } else {
                        // The value runs up to the next "@". Without one, substring throws.
                        tourTrainArea = tourDesc.substring(idxTa + 3,                  // Extract its value
                            tourDesc.indexOf("@", idxTa + 3)) ;// upto next qualifier
                        tour.setTrainArea(tourTrainArea);         // Use train area from description
                    }                           // ta is now set in tour

				} else {                                          // Pos. > 0
					// CRS and TCX points carry their own cumulative distance, so it is taken
					// directly instead of being summed.
					distance = trackPt.getDist();
					// Seconds are counted from the tour start. A stamp equal to the start gets 10
					// s added so record times keep increasing.
					deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					if (deltaSec == 0) {
						seconds = seconds + 10;
					} else {
						seconds = deltaSec;
					}
				}
				// Distance is rounded to whole metres when the record is stored.
				tour.addAbsRecord((int) Math.round(distance), altimeter, pulse, cadence, temp, seconds,
				trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(
						form(5, " ", i + 1) + "  " + "WayPoint " + trackPt.toString() + " " + 
						form(2, "0", seconds / 60 / 60) + ":" +
							form(2, "0", (seconds / 60) % 60) + ":" +
							form(2, "0", seconds % 60) + 
						" " + form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(
						form(5, " ", i + 1) + "  " + "WayPoint " + trackPt.toString() + 
						"  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
						"  Time "   + trackPt.getDateTimeInSec() + "  RecTime " + seconds + 
						"  RecTime " +                                  // Write seconds as h:mm:ss instead
							form(2, "0", seconds / 60 / 60) + ":" +
							form(2, "0", (seconds / 60) % 60) + ":" +
							form(2, "0", seconds % 60) + 
						"  Distance " + form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) +
						"  Altitude " + form(4, " ", altimeter) + "  Temp. " +
						form(4, " ", temp) + "  Pulse " + form(3, " ", pulse) +
						"  Cadence " + form(4, " ", cadence));
				}
				lastTrackPoint = trackPt;
            }

            // Extract key =<tour key>
			idxKey = tourDesc.indexOf("key=");           // Take key if present
			if (idxKey == -1) {                         // Key not present?
				// The generated key uses the trip length, so it can only be built after all
				// records are added.
				tour.setKey(Utils.createTourKey(
					bikerFirstname, bikerLastname,      // Tour key not yet present: Create one
					tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				// The key runs up to the next ";". Without one, substring throws.
				tourKey = tourDesc.substring(idxKey + 4,// Extract tour key
					tourDesc.indexOf(";", idxKey + 4)) ;
				tour.setKey(tourKey);                    // Use current tour key if supplied
			}
			if (tourDesc.length() == 0) {
				// Writes the description in the "@key=...;ta=...@" form that the parsing above
				// reads.
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}

            tour.setInterval(-1);
			in.close();
        } catch (FileNotFoundException fne) {
			// Opening or reading failures return 2, leaving the stream open.
			turFileLoaded = false; return 2;            // Return code saying 'CRS file cant be opened'
		} catch (IOException ioe) {
			turFileLoaded = false; return 2;            // Return code saying 'CRS file cant be opened'
		} catch (Exception e) {                         // Catch and report any exceptions
			// Parse or format errors, such as a bad date or an empty track, are reported and
			// return 1.
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);					// report on the std error stream
			turFileLoaded = false;                         // Incomplete or invalid CRS file
			return 1;
        }
		// Reached only when the whole conversion succeeded.
		turFileLoaded = true;
		return 0;
	} //End ReadCrs

    /** Checks, whether the SLF file has the format of English
     *    or German (i.e. "LogEntries" or "LogEintraege" as header entry).
     * @return 2=English ("LogEntries" or "Entries" found)
     *          1=German, no header found or file not readable
     */
    public int checkSlf(String infil){
        BufferedReader in = null;
        try {
            if (infil.startsWith("http:")) {    // File name starts with URL prefix?
                URL url = new URL(infil);       // Yes: Create a URL object
                URLConnection conn = url.openConnection();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream())); // Open reader stream
            } else {                            // Input from local file
                in = new BufferedReader(new FileReader(infil)); // Open reader stream
            }
            String string;
            while ((string = in.readLine()) != null) {
                // "Entries" also matches "LogEntries", so any line containing "Entries" counts as
                // English. The English test runs before the German one on each line, and the first
                // matching line decides the result.
                if ((string.indexOf("LogEntries") >= 0) ||
                    (string.indexOf(    "Entries") >= 0)) {
                    in.close();
                    return 2;                   // English header
                } else if (string.indexOf("LogEintraege") >= 0) {
                    in.close();
                    return 1;                   // German header
                }
            }
            in.close();
            // With no header found anywhere, the result defaults to German, just as an unreadable
            // file does.
            return 1;
            
        } catch (Exception e) {
            // Every failure, including a URL or open error, is reported as German (1) rather than
            // as an error.
            return 1;                           // File could not be read
        }
    }

}
