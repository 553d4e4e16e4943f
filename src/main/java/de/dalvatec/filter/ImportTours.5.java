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
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Filter for Tours.
 *
 * Suunto SDF file format
 *
 *    The section HEADER holds the tour parameters,
 *    the section POINTS holds the records of the tour.
 *    * T6LOG is a data line, T6LAP is a lap line
 *
 */
public class ImportTours
{

    private Tour tour;
    private static Settings settings;
    private static Localizer local;
    private EquipData setupEquip; //selected bike

    private int traceLevel;
    private boolean turFileLoaded = false;
    private boolean appletMode = false; //run tool in applet or app mode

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
    private String ccDevice;  //cycle computer used to record the tour

    private static Logger logger = Logger.getLogger(ImportTours.class.getName());

    /**
     * reads the content of the .sdf file
     *
     * @param filename : Name of the .sdf file
     *
     * @return 0 if the file was read; 2 if the file can not be opened; 1 on any other faults
     */
    public int readSdf(String filename)
    {
        double weight = 0, height = 0;
        int lengthOfTrip = 0;
        int secondsPerInterval = 0;

        String tourStartDate = null;
        String tourStartTime = null;

        String tourName = "";
        String tourDesc = "";
        String tourMode = "";

        int tstYear = 1970;
        int tstMonth = 1;    // 1 = Jan. ... 12 = Dec.
        int tstDay = 1;
        int tstHour = 8;
        int tstMin = 0;
        int tstSec = 0;

        // The loaded flag is cleared first so that it is only true after the whole file has been
        // read.
        turFileLoaded = false;  //reset flag while read

        int pulseMax = 180;
        int pulseMin = 120;
        LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

        int tourStartOdoMeter = 0;
        int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;

        Hashtable<String, String> valuesHead = null;  //Header values used

        try
        {
            // trace misc parameters
            assign("\nImport Filter for Suunto data file", filename);
            logger.info("Import Filter for Suunto data file " + filename);

            //************open SDF file and read header section ***********************    
            IniFileHandler sdfFile = new IniFileHandler(filename);
            // A missing file raises NoIniFileException, which leads to the return value 2.
            valuesHead = sdfFile.loadSection("HEADER");

            {  //----- read section HEADERS ------------------------
                // A file without FILEVERSION is not treated as an SDF file.
                if ((!valuesHead.containsKey("FILEVERSION")))
                {
                    System.err.println("Error: SDF File seams not a valid file");
                    turFileLoaded = false;
                    return 1;
                }
                //check file version - must be at least 1
                int version = Integer.parseInt(assign("File version", valuesHead.get("FILEVERSION").toString()));
                if (version < 1)
                {
                    System.err.println("Error: SDF File Version not supported! Please use version >= 1");
                    turFileLoaded = false;
                    return 1;
                }//end check version
                 // get max. pulse
                if (valuesHead.containsKey("MAXHR"))
                {
                    try
                    {
                        pulseMax = Integer.parseInt(assign("Pulse max", valuesHead.get("MAXHR").toString()));
                    } catch (NumberFormatException e)
                    {
                        // An unreadable or missing pulse falls back to the biker's configured
                        // value rather than the local default.
                        pulseMax = bikerPulseMax;
                    }
                } else
                {
                    pulseMax = bikerPulseMax;
                }//end pulsMax set
                 // get min. pulse
                if (valuesHead.containsKey("MINHR"))
                {
                    try
                    {
                        pulseMin = Integer.parseInt(assign("Pulse min", valuesHead.get("MINHR").toString()));
                    } catch (NumberFormatException e)
                    {
                        pulseMin = bikerPulseMin;
                    }
                } else
                {
                    pulseMin = bikerPulseMin;
                }
                // get weight
                if (valuesHead.containsKey("PERSONAL_WEIGHT"))
                {
                    try
                    {
                        weight = Double.parseDouble(assign("Biker weight", valuesHead.get("PERSONAL_WEIGHT").toString()));
                    } catch (NumberFormatException e)
                    {
                        weight = bikerBodyWeight;
                    }
                } else
                {
                    weight = bikerBodyWeight;
                }//end weight  
                // get length
                if (valuesHead.containsKey("PERSONAL_LENGTH"))
                {
                    try
                    {
                        height = Double.parseDouble(assign("Biker height", valuesHead.get("PERSONAL_LENGTH").toString()));
                    } catch (NumberFormatException e)
                    {
                        height = bikerBodyHeight;
                    }
                } else
                {
                    height = bikerBodyHeight;
                }//end length   
                // get start date from parameter STARTTIME="15.03.2008 14:06:47"
                // (format is DD.MM.YYYY hh:mm:ss)
                if (valuesHead.containsKey("STARTTIME"))
                {
                    // STARTTIME must be "DD.MM.YYYY hh:mm:ss"; the fixed offsets read the fields,
                    // so a shorter value throws and the import returns 1.
                    tourStartDate = assign("StartDate", valuesHead.get("STARTTIME").toString().substring(0, 10));
                    tstYear = Integer.parseInt(tourStartDate.substring(6, 10));
                    tstMonth = Integer.parseInt(tourStartDate.substring(3, 5));
                    tstDay = Integer.parseInt(tourStartDate.substring(0, 2));
                    if (traceLevel > 3)
                    {
                        System.out.println("Year: " + tstYear + "  Month: " + tstMonth + "  Day: " + tstDay);
                    }
                    //
                    tourStartTime = assign("StartTime", valuesHead.get("STARTTIME").toString().substring(11));
                    tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
                    tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
                    tstSec = Integer.parseInt(tourStartTime.substring(6));
                    if (traceLevel > 3)
                    {
                        System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
                    }
                }//end set time

                {    // check samples interval 
                    if (!valuesHead.containsKey("INTERVAL"))
                    {
                        System.err.println("Error: Interval of the Suunto data file can not be read!");
                        turFileLoaded = false;
                        return 1;
                    }
                    try
                    {
                        // The interval is required because record times are built only from it; a
                        // missing or non-numeric value ends the import with 1.
                        secondsPerInterval = Integer.parseInt(assign("Interval", valuesHead.get("INTERVAL").toString()));
                    } catch (NumberFormatException e)
                    {
                        System.err.println("Error: Interval of the Suunto data file can not be read!");
                        turFileLoaded = false;
                        return 1;
                    }
                }//end interval
                {    // create ccDevice  - name - watch model
                    if (valuesHead.containsKey("TYPE"))
                    {
                        // An unlisted TYPE number leaves the device name from any earlier import
                        // unchanged.
                        int monitor = Integer.parseInt(assign("Type", valuesHead.get("TYPE").toString()));
                        switch (monitor)
                        {
                            case 4:
                                ccDevice = "Suunto M9 TrackLog";
                                break;
                            case 5:
                                ccDevice = "Suunto Route";
                                break;
                            case 28:
                                ccDevice = "Suunto X9 TrackLog";
                                break;
                            case 59:
                                ccDevice = "Suunto T6C TrackLog";
                                break;
                            case 78:
                                ccDevice = "Suunto S6 SkiChrono";
                                break;
                            case 79:
                                ccDevice = "Suunto S6 Skilog";
                                break;
                        }
                    } else
                    {
                        ccDevice = "Suunto ?";
                    }
                }//end ccDevice
                {    // create tour mode
                    if (valuesHead.containsKey("SOURCE"))
                    {
                        tourMode = assign("Source", valuesHead.get("SOURCE").toString());
                    }
                }//end tourMode
                {     // create tour name
                    if (valuesHead.containsKey("NAME"))
                    {
                        tourName = assign("Tour name", valuesHead.get("NAME").toString());
                    } else
                    {   // build name from start date and time
                        // Without a NAME the name is built from the start date and time, so
                        // "15.03.2008" and "14:06:47" give "03.2008.2008" plus "1406"; this needs
                        // STARTTIME, otherwise the date is null and the import returns 1.
                        tourName = tourStartDate.substring(2, 4) + tourStartDate.substring(4, 6) + tourStartDate.substring(6)
                                + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
                    }
                }//end tourName
                {     // create tour desc
                    if (valuesHead.containsKey("NOTES"))
                    {
                        tourDesc = assign("Tour desc", valuesHead.get("NOTES").toString());
                        if (valuesHead.containsKey("NOTES1"))
                        {
                            tourDesc = tourDesc.concat(" - " + assign("Tour desc1", valuesHead.get("NOTES1").toString()));
                        }
                    }
                }//end tour desc
                {     // create tour duration
                    // duration in seconds
                    lengthOfTrip = 0;
                    if (valuesHead.containsKey("DURATION"))
                    {
                        // The duration may hold a fraction and is truncated to whole seconds.
                        lengthOfTrip = (int) Float.parseFloat(assign("Duration", valuesHead.get("DURATION").toString()));
                    }
                }//end 
                 ///---- end read of header section
            }


            //get data points 
            // read the points section
            Vector<String> tourPoints = sdfFile.loadSectionAsVector("POINTS");
            //--- local data and variables
            int pulse = 0;          // pulse
            int recTime = 0;        // relative record time in sec.
            int lapTime = 0;        // relative time of lap in sec.
            int dist = 0;           // distance since begin of tour
            int alti = 0;           // altitude 
            int cad = 0;            // cadence
            // 18 is the temperature used when a record has no temperature field.
            int temp = 18;
            long startDateInSec = 0;
            int markNum = 0;    //serial number of mark/lap

            //used vector to store laps/marker
            Vector<Marker> tourLaps = new Vector<Marker>();

            assign("Number of Points and Laps", String.valueOf(tourPoints.size()));

            for (int i = 0; i < tourPoints.size(); i++)
            {
                StringTokenizer stPoint = new StringTokenizer(tourPoints.get(i).toString(), ",");

                //get first value: type of point 
                String type = stPoint.nextToken().replaceAll("\"", "");
                //T6LOG is data line, T6LAP is lap line

                boolean isDataRecord = type.equals("T6LOG");
                boolean isLapRecord = type.equals("T6LAP");
                if (!isDataRecord & !isLapRecord)
                {
                    assign("Type of SDF point record is unknown", tourPoints.get(i).toString());
                    // An unknown record type as the first point stops the whole import of points,
                    // because no tour could be built; later unknown records are only skipped.
                    if (i == 0)
                    {
                        break;
                    } else
                    {
                        continue;
                    }
                }

                if (isLapRecord)
                {
                    //--- read lap point -----
                    markNum++;  //real mark found

                    //TODO temp value not read
                    //create new mark
                    String lapDescZw;
                    stPoint.nextToken();
                    // Lap records are comma-separated with fixed positions; the elapsed lap time
                    // is the third field, parsed as float and truncated to whole seconds, so
                    // "125.7" becomes 125.
                    stPoint.nextToken();
                    lapTime = (int) Float.parseFloat(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    lapDescZw = "Lap" + String.valueOf(markNum);
                    // The lap description is the seventh field with its quotes removed, followed
                    // by a running lap number, so a field "Summit" on the second lap gives "Summit
                    // Lap2".
                    lapDescZw = (stPoint.nextToken().replaceAll("\"", "")) + " " + lapDescZw;
                    stPoint.nextToken();
                    alti = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    pulse = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    dist = Integer.parseInt(stPoint.nextToken());
                    // The loop index is always below the point count here, so every lap read from
                    // the file gets type 1.
                    int markType = i < tourPoints.size() ? 1 : 8192;

                    // The start second of the tour is only known after the first data record has
                    // been read; a lap that comes before any data record is dated from zero.
                    String lapDate = Utils.getDateTimeSinceStart(startDateInSec + lapTime);
                    Marker lap = new Marker(lapTime, lapDate, lapDescZw, dist, pulse, alti, temp, markType);
                    tourLaps.add(lap);

                    assign("Marker", "Time: " + Utils.getMarkerTime(lapTime) + "  Sec: " + lapTime + "  Desc: " + lapDescZw + "  Dist: " + dist + "  Pulse: " + pulse + "  Alti: " + alti + "  Temp: " + temp + "  Type: " + markType);
                }//if lap
                else
                {
                    //--- read a data record ---
                    stPoint.nextToken();
                    stPoint.nextToken();
                    //altitude
                    alti = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    pulse = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    // Distance may hold a fraction and is truncated to whole units.
                    dist = (int) Float.parseFloat(stPoint.nextToken());
                    stPoint.nextToken();
                    // cadence and temperature are optional
                    if (stPoint.hasMoreElements())
                        cad = Integer.parseInt(stPoint.nextToken());
                    else
                        cad = 0;
                    if (stPoint.hasMoreElements())
                        temp = Integer.parseInt(stPoint.nextToken());
                    else
                        temp = 18;

                    //tour not started or new tour is started
                    if (i == 0)
                    {
                        // The tour object is only created when the first record of the section is
                        // a data record; if the first record is a lap, or the section is empty,
                        // the tour stays unset and the later calls on it throw, so the method
                        // returns 1.
                        tour = new Tour(tourName, alti, pulse, tourStartOdoMeter, local.getLoc());
                        // Without settings the altitude threshold falls back to 3, but the
                        // distance threshold is read from the static Settings in any case.
                        int altThreshold = (settings == null)? 3: settings.getAltThreshold();
                        tour.setAltThreshold(altThreshold);
                        tour.setDistThreshold(Settings.getDistThreshold());

                        tour.setCCDevice(ccDevice);
                        tour.setStartDate(tstYear, tstMonth, tstDay, tstHour, tstMin, tstSec);
                        // The start of the tour in seconds must be computed before any lap or
                        // trace output is dated, because both add relative seconds to it.
                        startDateInSec = tour.getStartDateTimeInSec(); //calc. tourStart
                        //set other tour value
                        tour.setStartPoint(tourStartPoint);
                        tour.setEndPoint(tourEndPoint);
                        tour.setBikerFirstname(this.bikerFirstname);
                        tour.setBikerLastname(this.bikerLastname);
                        tour.setBikerBirthday(this.bikerBirthday);
                        tour.setBikerHomelocation(this.bikerLocation);
                        tour.setBikerOrg(this.bikerOrg);
                        tour.setCCSettings(ccSettings);

                        tour.setBikerPulseMax(pulseMax);
                        tour.setBikerPulseMin(pulseMin);

                        String bikerEquip;
                        EquipData bike;
                        if (!appletMode)
                        { //use first bike as bike for tour from setup
                            // In application mode the first configured bike is used, so the
                            // settings must hold at least one equipment entry; an empty list
                            // throws here and the import returns 1.
                            bikerEquip = settings.getEquipment().firstElement().toString();
                            bike = settings.getEquipment(bikerEquip);
                        } else
                        {  //use bike assigned by user
                            bike = setupEquip;
                            bikerEquip = setupEquip.getName();
                        }

                        //set tour values of biker and bike
                        tour.setEquip(bikerEquip);
                        // A header weight of 0, missing or unreadable, falls back to the biker's
                        // configured body weight.
                        if (weight == 0)
                            weight = this.bikerBodyWeight;
                        tour.setBikeAndBiker(bike.getData(), bike.getMass(), weight, this.bikerBodyHeight);
                        tour.setTrainArea(this.defaultTrainArea);
                    }
                    //add point data to tour
                    tour.addAbsRecord(dist, alti, pulse, cad, temp, recTime);

                    //trace if required
                    if (traceLevel == 4)
                    {
                        System.out.print(form(2, "0", recTime / 60 / 60) + ":" + form(2, "0", recTime / 60 % 60) + ":" + form(2, "0", recTime % 60) + " ");
                        System.out.print(form(3, " ", dist / 1000) + ",");
                        System.out.print(form(3, "0", dist % 1000) + " ");
                        System.out.println(form(4, " ", alti));
                    }
                    else if (traceLevel == 5)
                    {
                        System.out.print(form(5, " ", i + 1) + "  Date ");
                        System.out.print(Utils.getDateTimeSinceStart(startDateInSec + recTime) + "  Time ");
                        System.out.print(form(2, "0", recTime / 60 / 60) + ":" + form(2, "0", recTime / 60 % 60) + ":" + form(2, "0", recTime % 60) + "  ");
                        System.out.print("secTime " + recTime + "  ");
                        System.out.print("Distance " + form(3, " ", dist / 1000) + ",");
                        System.out.print(form(3, "0", dist % 1000) + "  ");
                        System.out.print("Altitude " + form(4, " ", alti) + "  ");
                        System.out.print("Temp. " + form(4, " ", temp) + "  ");
                        System.out.print("Pulse " + form(3, " ", pulse) + "  ");
                        System.out.println("Cadence " + form(4, " ", cad));
                    }
                    // Data records carry no time of their own; time advances by the header
                    // interval, so with INTERVAL=10 the fourth record gets 30 seconds.
                    recTime += secondsPerInterval;
                } //else (if Lap)

            }//end for each data block in all data

            // After the loop recTime is one interval past the last record, so it is stepped back
            // to the time of that record.
            recTime -= secondsPerInterval;   // last relative time read
            // When the header duration is longer than the recorded points, a closing point is
            // added at the duration, using the distance, altitude, pulse and temperature of the
            // last lap and the cadence of the last point.
            if ((lengthOfTrip - recTime) > 0)
            {
                // add a last point at the recorded duration with the values of the last lap
                Vector<TrackPoint> tourDataSet = tour.getDataSet();

                int numTourDataSet = tourDataSet.size();

                // A closing point needs a previous point for its cadence and a lap for its values;
                // with one point or no laps it is left out.
                if (numTourDataSet > 1 && !tourLaps.isEmpty())
                {          //tour points recorded ?
                    Marker lap = tourLaps.get(tourLaps.size() - 1);
                    TrackPoint lboTp = tourDataSet.get(numTourDataSet - 1);
                    tour.addAbsRecord(lap.getDist(), lap.getAlt(), lap.getPulse(), lboTp.getCadence(), lap.getTemp(), lengthOfTrip);

                    //trace
                    if (traceLevel == 4)
                    {
                        System.out.print(form(2, "0", lengthOfTrip / 60 / 60) + ":" + form(2, "0", lengthOfTrip / 60 % 60) + ":" + form(2, "0", lengthOfTrip % 60) + " ");
                        System.out.print(form(3, " ", lap.getDist() / 1000) + ",");
                        System.out.print(form(3, "0", lap.getDist() % 1000) + " ");
                        System.out.println(form(4, " ", lap.getAlt()));
                    }
                    else if (traceLevel == 5)
                    {
                        System.out.print(form(5, " ", tourPoints.size() + 1) + "  Date ");
                        System.out.print(Utils.getDateTimeSinceStart(startDateInSec + lengthOfTrip) + "  Time ");
                        System.out.print(form(2, "0", lengthOfTrip / 60 / 60) + ":" + form(2, "0", lengthOfTrip / 60 % 60) + ":" + form(2, "0", lengthOfTrip % 60) + "  ");
                        System.out.print("secTime " + lengthOfTrip + "  ");
                        System.out.print("deltaDist " + form(3, " ", lap.getDist() / 1000) + ",");
                        System.out.print(form(3, "0", lap.getDist() % 1000) + "  ");
                        System.out.print("Distance " + form(3, " ", dist / 1000) + ",");
                        System.out.print(form(3, "0", dist % 1000) + "  ");
                        System.out.print("Altitude " + form(4, " ", lap.getAlt()) + "  ");
                        System.out.print("Temp. " + form(4, " ", lap.getTemp()) + "  ");
                        System.out.print("Pulse " + form(3, " ", lap.getPulse()) + "  ");
                        System.out.println("Cadence " + form(4, " ", lboTp.getCadence()));
                    }
                }//end if numTourDataSet

            }//end marker at end after end of data reached
            //--store markers in tour
            int iStart = 0;
            for (int j = 0; j < tourLaps.size(); j++)
            {
                Marker nextMarker = tourLaps.get(j);
                TrackPoint tmpTp = null;
                //search the first point at or after the marker time
                for (int i = iStart; i < tour.getDataSet().size(); i++)
                {
                    tmpTp = (TrackPoint) tour.getDataSet().get(i);
                    int pointTime = tmpTp.getTime();
                    // The first point at or after the lap time gives the marker its temperature;
                    // if no point is that late, the last point checked is used.
                    if (pointTime >= nextMarker.getTime())
                    {  //marker is in point interval
                        //set point start index
                        iStart = i;
                        break;
                    }
                }//for get time
                //copy temperature of the point to the marker
                nextMarker.setTemp(tmpTp.getTemp());
                tour.setMarker(nextMarker);
            }//for laps and marker

            //--- set tour mode ------------------------------
            if(dist > 0)            
                tour.setMode ("Bike");
            else
                tour.setMode("Run");

            {  //set tour key and description
                // A key is taken from the description when it holds "key=...;", so "key=AB12;"
                // gives the key "AB12"; without a closing semicolon the substring throws and the
                // import returns 1.
                int idxKey = tourDesc.indexOf("key=");
                if (idxKey == -1)
                {   tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(),tour.getLengthOfTrip()));
                } else
                {    //read key from tour desc.
                    String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
                    tour.setKey(tourKey);
                }
                // An empty description is replaced by one that stores the key and training area
                // between "@" signs.
                if (tourDesc.length() == 0)
                    tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
                else
                    tour.setDesc(tourDesc);
            }

        } catch (NoIniFileException e)
        {
            // Return value 2 tells the caller the file could not be opened, as against 1 for
            // content that could not be read.
            turFileLoaded = false;
            return 2;
        } catch (Exception e)
        {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            turFileLoaded = false;
            return 1;
        }
        // The flag is only set on the single path that read the whole file.
        turFileLoaded = true;
        return 0;
    }//end readSdf



}
