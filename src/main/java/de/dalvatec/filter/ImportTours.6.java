package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.NoIniFileException;
import de.dalvatec.util.Utils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class ImportTours
{
  // **** member data *****

  private Tour tour;

  private static Settings settings;
  private static Localizer local;

  private EquipData setupEquip;  // preset if calling progam is an applet

  private int traceLevel;
  private boolean turFileLoaded = false;

  private boolean appletMode = false;

  private int bikerPulseMin;                 // BPM lower limit
  private int bikerPulseMax;                 // BPM upper limit
  private double bikerBodyWeight;            // kg
  private double bikerBodyHeight;           // m
  private String tourStartPoint;             // start point of the tour
  private String tourEndPoint;               // end point (or indoor training)
  private String bikerFirstname;
  private String bikerLastname;
  private String bikerBirthday;
  private String bikerOrg;
  private String bikerLocation;
  private String defaultBikeType = "";
  private String ccDevice;
  private String defaultBikerEquip;

  private static Logger logger = Logger.getLogger(ImportTours.class.getName());

  /**
   *  Read a CDM tour file
   *
   *  @param  filename  Filename of the CDM tour file
   *  @return      0 : tour file readed
   *  @return      1 : tour file can not readed
   *  @return      2 : file not found
   */
  public int readCdm (String filename)
  {
    turFileLoaded = false;

    // Variables for the Sections
    int cdmBikerPulseMax = 180;
    int cdmBikerPulseMin = 120;
    LinkedHashMap<String, CCSetting> cdmCCSettings = new LinkedHashMap<String, CCSetting>(20);

    // Tour section
    int tourStartOdoMeter = 0;
    int tourStartOdoSec   = 0;          // BIKE MACHINE - Time since start
    int tourStartOdoUp    = 0;          // BIKE MACHINE - Altitude + since start
    int tourStartOdoDown  = 0;          // BIKE MACHINE - Altitude - since start
    int tourStartAltimeter = 0;
    int tourStartPulse = 0;

    // Static for all Bikes need to read from settings
    double cdmBikeMass = 10d;
    double cdmBikeSinCoeff= 0.89d;         // Sinus coeff.
    double cdmBikeCrCoeff = 0.0075;        // Roll resistance coeff.
    double cdmBikeCwaCoeff = 0.108d;       // Area coeff.
    double cdmBikeCmCoeff = 1.03d;         // Drivetrain coeff.
    double cdmBikeCwCoeff = 0.78d;         // Air resistance coeff.
    boolean cdmBikeCoeffLoaded = true;

    String tourStartTime = null;
    String tourStartDate = null;
    int tsdYear = 1970;
    int tsdMonth = 1;
    int tsdDay = 1;
    int tstHour = 8;
    int tstMin = 0;
    int tstSec = 0;
    String tourDesc = "";
    String tourMode = null;
    String tourName = "";
    String tourTrainArea = null;
    String tourKey = null;
    boolean tourCalcPower = true;

    try
    {
      assign ("\nImport Filter for CyclingDataManager CDM file", filename);
      ImportTours.logger.info("Import Filter for CyclingDataManager CDM file " + filename);
      IniFileHandler cdmFile = new IniFileHandler(filename);

      // First setction
      Hashtable<String, String> htCdmParams = cdmFile.loadSection("CDMParams");
      if (! htCdmParams.containsKey("Version"))
        {
          System.err.println("Error: CDM File seams not a valid file");
          turFileLoaded = false;
          return 1;
        }

      // The version is stored as ten times the release number, so 10 means 1.0. A non-numeric
      // Version throws NumberFormatException, which the outer catch turns into return 1.
      int version = Integer.parseInt(assign("Version", (htCdmParams.get("Version")).toString()));

      if (version < 10)
        {
          System.err.println("Error: CDM File Version not supported! Please use version >= 1.0");
          turFileLoaded = false;
          return 1;
        }


      // Read Biker data
      String cdmBikerLastname;
      String cdmBikerFirstname;
      String cdmBikerBirthday;
      String cdmBikerLocation;
      String cdmBikerOrg;
      double cdmBikerWeight;
      double cdmBikerHeight;

      Hashtable<String, String> htBiker = cdmFile.loadSection("Biker");
      if (htBiker.containsKey("Lastname"))
               cdmBikerLastname = assign("Lastname", (htBiker.get("Lastname")).toString());
           else
             cdmBikerLastname = bikerLastname; // From Session interface

      if (htBiker.containsKey("Firstname"))
          cdmBikerFirstname = assign("Firstname", (htBiker.get("Firstname")).toString());
        else
          cdmBikerFirstname = bikerFirstname; // From session interface

      if (htBiker.containsKey("Birthday"))
          cdmBikerBirthday = assign("BikerBirthday", (htBiker.get("Birthday")).toString());
        else
          cdmBikerBirthday = bikerBirthday; // From session interface

      if (htBiker.containsKey("Location"))
          cdmBikerLocation = assign("BikerLocation", (htBiker.get("Location")).toString());
        else
          cdmBikerLocation = bikerLocation; // From session interface

      if (htBiker.containsKey("Org"))
          cdmBikerOrg = (htBiker.get("Org")).toString();
        else
          cdmBikerOrg = bikerOrg; // From session interface

      // If the key is missing or its value is not a number, the limit falls back to the session
      // value. In that case the local default of 180 (or 120 below) never reaches the tour.
      if (htBiker.containsKey("PulseUpper1"))
          try { cdmBikerPulseMax = Integer.parseInt (assign("BikerPulse max", (htBiker.get("PulseUpper1")).toString())); }
          catch (NumberFormatException ex3) { cdmBikerPulseMax = bikerPulseMax; } // From session interface
        else
          cdmBikerPulseMax = bikerPulseMax; // From session interface

      if (htBiker.containsKey("PulseLower1"))
          try { cdmBikerPulseMin = Integer.parseInt (assign("BikerPulse min", (htBiker.get("PulseLower1")).toString())); }
          catch (NumberFormatException ex3) { cdmBikerPulseMin = bikerPulseMin; } // From session interface
        else
          cdmBikerPulseMin = bikerPulseMin; // From session interface

      if (htBiker.containsKey("Weight"))
        {
          try { cdmBikerWeight = Double.parseDouble (assign("BikerWeight", (htBiker.get("Weight")).toString())); }
          catch (NumberFormatException ex3) { cdmBikerWeight = bikerBodyWeight; } // From session interface
        }
       else
         cdmBikerWeight = bikerBodyWeight; // From session interface

      if (htBiker.containsKey("Height"))
        {
          try
          {
            // The file holds height in centimetres and the tour uses metres, so 180 becomes 1.80.
            // If parsing fails, the session value is used as it is, without dividing by 100.
            cdmBikerHeight = Double.parseDouble (assign("BikerHeight", (htBiker.get("Height")).toString()))/100;
          }
          catch (NumberFormatException ex3)
          {
            cdmBikerHeight = bikerBodyHeight;
          } // From session interface
        }
       else
         cdmBikerHeight = bikerBodyHeight; // From session interface


      // Read Bike data
       String cdmBikeName;
      String cdmBikeActivity;
      Hashtable<String, String> htBike = cdmFile.loadSection("Bike");
      if (htBike.containsKey("Type"))
          cdmBikeName = assign("BikeType", (htBike.get("Type")).toString());
        else
          cdmBikeName = defaultBikeType; // From Settings

      // When activity is missing, this branch writes the derived value back into the Bike section
      // and raises Version to 11. So merely importing a file can modify it on disk. A file that is
      // read a second time then takes the first branch.
      if (htBike.containsKey("activity"))
            cdmBikeActivity = assign("activity", (htBike.get("activity")).toString());
        else
            {
              // No key in bike data, find equip in settings or set from activity in settings
              // This activity is used in setting if the key is not there for the bike.
              if (settings.getEquipment (cdmBikeName) != null)
                  cdmBikeActivity = (settings.getEquipment (cdmBikeName)).getActivity();
                else
                  cdmBikeActivity = settings.getActActivity();

              // Write activity to the file
              htBike.put ("activity", cdmBikeActivity);
              cdmFile.saveSection ("Bike", htBike);

               // Raise CDM version to reflect the change
              htCdmParams.put("Version", "11");
              cdmFile.saveSection ("CDMParams", htCdmParams);
            }

      // All six bike keys (sinCoeff, crCoeff, cwaCoeff, cmCoeff, cwCoeff, weight) must be present
      // and numeric before the file's own values are used. One missing or bad key clears
      // cdmBikeCoeffLoaded. The other keys still overwrite their defaults, so a generated fallback
      // bike can mix file values with defaults.
      if (htBike.containsKey("sinCoeff"))
          try { cdmBikeSinCoeff = Double.parseDouble (assign("sinCoeff", (htBike.get("sinCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
          cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("crCoeff"))
          try { cdmBikeCrCoeff = Double.parseDouble (assign("crCoeff", (htBike.get("crCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
          cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("cwaCoeff"))
          try { cdmBikeCwaCoeff = Double.parseDouble (assign("cwaCoeff", (htBike.get("cwaCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("cmCoeff"))
          try { cdmBikeCmCoeff = Double.parseDouble (assign("cmCoeff", (htBike.get("cmCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("cwCoeff"))
          try { cdmBikeCwCoeff = Double.parseDouble (assign("cwCoeff", (htBike.get("cwCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("weight"))
          try { cdmBikeMass = Double.parseDouble (assign("weight", (htBike.get("weight")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;


      EquipData bike;
      // The lookup order is: a complete set of coefficients from the file, then the equipment
      // named in settings, then the default equipment, and finally a new EquipData built from the
      // current values. In applet mode the preset setupEquip is used instead, and it must be
      // non-null.
      if (cdmBikeCoeffLoaded)
        {
          // Wenn alle Daten in den Settings stehen, übergeben, sonst Bike aus der Liste versuchen
          bike = new EquipData (cdmBikeName);
          bike.setData (cdmBikeMass, cdmBikeCwCoeff, cdmBikeCwaCoeff, cdmBikeCrCoeff, cdmBikeCmCoeff, cdmBikeSinCoeff, cdmBikeActivity, "");
        }
       else
        {
          if (appletMode == false)
            {
              bike = settings.getEquipment (cdmBikeName);

              // Wenn in den Settings kein bike mit diesem Namen existiert wird das Default zugeordnet
              if (bike == null)
              {
                cdmBikeName = defaultBikerEquip;
                bike = settings.getEquipment (cdmBikeName);

                // Wenn in den Settings kein default ist, generieren
                if (bike == null)
                {
                  bike = new EquipData (cdmBikeName);
                  bike.setData (cdmBikeMass, cdmBikeCwCoeff, cdmBikeCwaCoeff, cdmBikeCrCoeff, cdmBikeCmCoeff, cdmBikeSinCoeff, cdmBikeActivity, "");
                }
              }
            }
         else
            {
              bike = setupEquip;
              cdmBikeName = setupEquip.getName();
            }
        }


      // Read Carrmputer Settings
      Hashtable<String, String> htCCSettings = cdmFile.loadSection("CCSettings");
      Iterator<String> sIt = htCCSettings.keySet().iterator();
      while (sIt.hasNext())
        {
          String key = (sIt.next()).toString();
          String value = (htCCSettings.get(key)).toString();
          assign (key, value);

          if (key.equals ("ccDevice"))
              ccDevice = value;
           else
             if (value.indexOf (';') > -1)
               cdmCCSettings.put(key,  new CCSetting (key, Integer.parseInt(value.split(";")[0]), value.split(";")[0], value.split(";")[1]));
            else
               cdmCCSettings.put(key,  new CCSetting (key, Integer.parseInt(value), value, ""));
        }
      // ccDevice is a field and is only set here if the section has a ccDevice key. Otherwise it
      // keeps whatever value it already had, and it must be non-null for this check.
      if (ccDevice.length() == 0)
          ccDevice = "CDMFile";  // To identify CDM Import

      // Read Tour data and set them into a Tour Structure
      Hashtable<String, String> htTour = cdmFile.loadSection("Tour");
      if (htTour.containsKey("Key"))
          tourKey = assign("TourKey", (htTour.get("Key")).toString());

      if (htTour.containsKey("Mode"))
          tourMode = assign("TourMode", (htTour.get("Mode")).toString());

      if (htTour.containsKey("Name"))
          tourName = assign("TourName", (htTour.get("Name")).toString());

      if (htTour.containsKey("TrainArea"))
          tourTrainArea = assign("TrainArea", (htTour.get("TrainArea")).toString());

      // Start date and time of the tour
      if (htTour.containsKey("StartDate"))
        {
          tourStartDate = assign ("StartDate", (htTour.get("StartDate")).toString());
          // StartDate is expected as DD.MM.YYYY. The year is taken from index 6 to the end, the
          // month from indices 3 to 5, and the day from indices 0 to 2. For example, "24.06.2008"
          // gives year 2008, month 6 and day 24.
          tsdYear  = Integer.parseInt (tourStartDate.substring (6));
          tsdMonth = Integer.parseInt (tourStartDate.substring (3, 5));
          tsdDay   = Integer.parseInt (tourStartDate.substring (0, 2));

          if (traceLevel > 3)
            System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
        }

      if (htTour.containsKey("StartTime"))
        {
          tourStartTime = assign ("StartTime", (htTour.get("StartTime")).toString());
          // StartTime is expected as HH:MM:SS. For example, "08:15:30" gives hour 8, minute 15 and
          // second 30.
          tstHour = Integer.parseInt (tourStartTime.substring (0, 2));
          tstMin  = Integer.parseInt (tourStartTime.substring (3, 5));
          tstSec  = Integer.parseInt (tourStartTime.substring (6, 8));

          if (traceLevel > 3)
            System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
        }

      // if Name is not in the CDM file, create Tour Name in the form of CDM
      if (tourName.length() == 0)
        {
          // The generated name is two-digit year, then month, day, hour and minute. For example,
          // "24.06.2008" and "08:15:30" give "0806240815". This needs a four-digit year, because
          // substring(8) is used for the year part.
          if ((tourStartDate != null) && (tourStartTime != null)
              && (tourStartDate.length() > 0) && (tourStartTime.length() > 0))
              tourName =  tourStartDate.substring(8) +
                          tourStartDate.substring (3, 5) + // Month
                          tourStartDate.substring (0, 2) +
                          tourStartTime.substring (0, 2) + // Hour
                          tourStartTime.substring (3, 5); // Min
          else
            tourName = "New Tour";
        }

      // Start point of the tour (Biker Home?)
      String cdmTourStartPoint;
      if (htTour.containsKey("StartPoint"))
          cdmTourStartPoint = assign("StartPoint", (htTour.get("StartPoint")).toString());
        else
          cdmTourStartPoint = tourStartPoint; // From SetUp

      // End point of the tour (Biker Home?) or "indoor" training
      String cdmTourEndPoint;
      if (htTour.containsKey("EndPoint"))
          cdmTourEndPoint = assign("EndPoint", (htTour.get("EndPoint")).toString());
        else
          cdmTourEndPoint = tourEndPoint; // From SetUp

      if (htTour.containsKey("StartOdometer"))
         try { tourStartOdoMeter = Integer.parseInt (assign("StartOdometer", (htTour.get("StartOdometer")).toString())); }
          catch (NumberFormatException ex3) {}

      if (htTour.containsKey("StartAltimeter"))
         try { tourStartAltimeter = Integer.parseInt (assign("StartAltimeter", (htTour.get("StartAltimeter")).toString())); }
          catch (NumberFormatException ex3) {}

      if (htTour.containsKey("StartPulse"))
         try { tourStartPulse = Integer.parseInt (assign("StartPulse", (htTour.get("StartPulse")).toString())); }
          catch (NumberFormatException ex3) {}

      // calculated Power true or false
      if (htTour.containsKey("CalculatedPower"))
        if ((assign("CalculatedPower",
             (htTour.get("CalculatedPower")).toString().toLowerCase())).equals("false"))
          tourCalcPower = false;
         else
           tourCalcPower = true;

      // Read Notes if there
      Vector<String> tourNote = cdmFile.loadSectionAsVector("Note");
      if (! tourNote.isEmpty())
        {
          // Note lines are joined with newlines, and no newline follows the last one. So ["a","b"]
          // becomes "a\nb". An empty Notes section leaves tourDesc as "".
          for (int i = 0; i < tourNote.size()-1; i++)
               tourDesc += tourNote.get(i) + "\n";

          tourDesc += tourNote.lastElement();  // Last Not with no CR
        }

      assign("TourDesc", tourDesc);

      // **********
      // *** Set Trackpoints from the Tour file to the Tour object
      // **********

      Vector<String> tourTrackPoints = cdmFile.loadSectionAsVector("TrackPoints");

      int pulse = 0;
      int seconds = 0;
      String secStr = null;
      String tmpStr = null;
      int distance = 0;
      int altimeter = 0;
      int power = 0;
      int cadence = 0;
      int temp = 18;
      long startDateInSec = 0l;
      double lat = 0.0;
      double lon = 0.0;


      // Read Trackpoints and transfer to the Tour object

      assign("Number of trackpoints", String.valueOf (tourTrackPoints.size()));

      for (int i = 0; i < tourTrackPoints.size(); i++)
        {
          StringTokenizer stTP = new StringTokenizer ((tourTrackPoints.get (i)).toString(), "\t");

          secStr = stTP.nextToken();
          // The elapsed time HH:MM:SS is converted to seconds. Index 6 to the end is used for
          // seconds, so the hour field must be exactly two digits. For example, "01:02:03" gives
          // 3723.
          seconds = (Integer.parseInt (secStr.substring (0, 2)) * 3600) +
                    (Integer.parseInt (secStr.substring (3, 5)) * 60) +
                    Integer.parseInt (secStr.substring (6));
          // The file gives distance in km. It is stored in metres, with the fraction truncated:
          // 12.3456 becomes 12345.
          distance = (int)(Double.parseDouble (stTP.nextToken()) * 1000);
          altimeter = Integer.parseInt (stTP.nextToken());
          // Every trackpoint line must contain all eleven tab-separated fields in this order. A
          // missing field throws NoSuchElementException and aborts the import.
          tmpStr = stTP.nextToken(); // Speed skiped;
          pulse = Integer.parseInt (stTP.nextToken());
          tmpStr = stTP.nextToken(); // Time skiped
          power = Integer.parseInt (stTP.nextToken());
          cadence = Integer.parseInt (stTP.nextToken());     // Cadence
          temp = Integer.parseInt (stTP.nextToken());        // Temperatur
          lat = Double.parseDouble (stTP.nextToken());       // GPS latitude
          lon = Double.parseDouble (stTP.nextToken());       // GPS longitude

          // If first Record, create create new track object and write session params and annotations to the tour object
          if (i == 0)
            {
              // Setzen der Tourparameter - Tour erzeugen
              tour = new Tour (tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());
              // When settings is null, an altitude threshold of 3 is used. Note that the equipment
              // lookups above already dereference settings when the file lacks activity or
              // complete coefficients.
              int altThreshold = settings == null ? 3 : settings.getAltThreshold();
			  tour.setAltThreshold (altThreshold);
              tour.setDistThreshold (Settings.getDistThreshold());
              tour.setMode (tourMode);
              tour.setCCDevice (ccDevice); // Temporary from CDM Import!
              tour.setStartDate (tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
              tour.setStartPoint (cdmTourStartPoint);
              tour.setEndPoint (cdmTourEndPoint);
              tour.setBikerFirstname (cdmBikerFirstname);
              tour.setBikerLastname (cdmBikerLastname);
              tour.setBikerBirthday (cdmBikerBirthday);
              tour.setBikerOrg (cdmBikerOrg);
              tour.setBikerHomelocation (cdmBikerLocation);
              tour.setCCSettings(cdmCCSettings);
              tour.setBikerPulseMax (cdmBikerPulseMax);
              tour.setBikerPulseMin (cdmBikerPulseMin);
              tour.setCalcBikePower (tourCalcPower);

              tour.setEquip (cdmBikeName);   // Bike

              // A biker weight or height of zero, whether read from the file or the default, is
              // replaced by the session value.
              if (cdmBikerWeight == 0)
                  cdmBikerWeight = bikerBodyWeight;  // From Session

              // Whenever a bike was found, its own mass overrides the weight key read from the
              // Bike section.
              if (bike != null)
                  cdmBikeMass = bike.getMass();

              else
                cdmBikeMass = 12.0d;

              if (cdmBikerHeight == 0d)
                {
                  cdmBikerHeight = bikerBodyHeight;  // From Session
                }

              // This line needs bike to be non-null. That is only at risk in applet mode, where
              // setupEquip is used.
              tour.setBikeAndBiker (bike.getData(), cdmBikeMass, cdmBikerWeight, cdmBikerHeight);

              tour.setTrainArea (tourTrainArea);

            }

          tour.addAbsRecord (distance, altimeter, pulse, power, cadence, temp, seconds, lat, lon);

          // Optionale Ausgabe auf Konsole
          if (traceLevel == 4)
            {
              // At trace level 4 the line prints elapsed time and distance as km,metres. For
              // example, 3723 seconds and 12345 m print as "01:02:03  12,345".
              System.out.println(form (2, "0", (seconds/60/60)) + ":" +
                      form (2, "0", ((seconds/60)%60)) + ":" +
                      form (2, "0", seconds%60) + " " +
                      form (3, " ", (distance/1000)) + "," +
                      form (3, "0", (distance%1000)) + " " +
                      form (4, " ", (altimeter)));
            }
          else if (traceLevel == 5)
            {
              System.out.println(form (5, " ", (i+1)) + "  " +
                      "Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  " +
                      "Time " + form (2, "0", (seconds/60/60)) + ":" +
                      form (2, "0", ((seconds/60)%60)) + ":" +
                      form (2, "0", seconds%60) + "  " +
                      "secTime " + seconds + "  " +
                      "Distance " + form (3, " ", (distance/1000)) + "," +
                      form (3, "0", (distance%1000)) + "  " +
                      "Altitude " + form (4, " ", (altimeter)) + "  " +
                      "Temp. " + form (4, " ", temp) + "  " +
                      "Pulse " + form (3, " ", pulse) + "  " +
                      "Cadence " + form (4, " ", cadence));
            }
        }

      // ***** Set Marker to the Tour Track Data *****
      Vector<String> tourMarks = cdmFile.loadSectionAsVector("Marks");

      assign("Number of marks", String.valueOf (tourMarks.size()));

      for (int m = 0; m < tourMarks.size(); m++)
      {

        // Marker lines are split on spaces and tabs. The second and third tokens are read and then
        // ignored.
        StringTokenizer stMarker = new StringTokenizer ((tourMarks.get(m)).toString(), " \t");

        int markTime = Integer.parseInt ((stMarker.nextToken()).toString()); // Seconds
      	String strTmp = ((stMarker.nextToken()).toString());  // Stunden (1)
      	strTmp = ((stMarker.nextToken()).toString()); // 30:55:13	Date - Time
        int markDist = Integer.parseInt (stMarker.nextToken().toString());     // km * 1000
        int markPulse = Integer.parseInt (stMarker.nextToken().toString());
        int markAlti =  Integer.parseInt (stMarker.nextToken().toString());
        int markTemp =  Integer.parseInt (stMarker.nextToken().toString());

        int markType = Integer.parseInt (stMarker.nextToken().toString());
        String markDesc;  // Topic can be empty
        try
          { markDesc = (stMarker.nextToken ("\t")).toString(); }
          catch (Exception e)
          { markDesc = ""; }
        //  set Marker without cdm check for distance and pulse;
        tour.setMarker (markTime, markDesc, markDist, markPulse, markAlti, markTemp, markType);

        assign("Marker", "Sec: " + markTime + "  Desc: " +
                            markDesc + "  Dist: " +
                            markDist + "  Pulse: " +
                            markPulse + "  Alti: " +
                            markAlti + "  Temp: " +
                            markTemp + "  Type: " +
                            markType);
      }

      // Calculate Key if not there and Description if it is not there again
      if ((tourKey == null) || (tourKey.length() == 0))
        {
          // Check if key is in the Descriprion
          int idxKey = tourDesc.indexOf("key=");

          if (idxKey == -1)
              // Calculate key from tour date
              tour.setKey (Utils.createTourKey (cdmBikerFirstname, cdmBikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
        }
       else
        tour.setKey (tourKey);

      // Create os-bike key
      if (tourDesc.length() == 0)
        tour.setDesc ("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");

      else
        // set from tour file
        tour.setDesc (tourDesc);

    }
    catch (NoIniFileException e)
    {
      turFileLoaded = false;
      return 2;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      final String msg = "" + e.getClass ().getName () + ": " + e.getMessage ();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }

    turFileLoaded = true;
    return 0;
  }

}
