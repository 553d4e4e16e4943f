/*
 * Reads a FIT activity file into a Track. read() resets the per-file state and derives the track
 * name from the file name. It then lets the FIT SDK's MesgBroadcaster stream the file to three
 * inner listeners, in the order the messages appear in the file. The record listener turns each
 * RecordMesg into a TrackPoint and also sums timer START/STOP spans from event messages. The
 * session listener copies summary values onto the track, and the lap listener adds one lap per
 * LapMesg. All three write into the outer fields track and actDateandtime, so the lap listener
 * sees the time of the latest record processed before it.
 */
package de.dalvatec.gps;

import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MesgWithEvent;
import com.garmin.fit.MesgWithEventListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class FITReader extends TrackReader
{
    /**
     * Kept across calls to read(): a file name without a dot keeps the name of the previous file,
     * or this default on first use.
     */
    private String name = "track"; // Default
    /**
     * Shared scratch calendar: each timestamped record overwrites it, and copies of it go to track
     * points and to the track date.
     */
    private Calendar actDateandtime;
    /**
     * Set once the first timestamped record has fixed the track's start date; read() clears it
     * again.
     */
    private boolean dateAvail = false;
    private Track track = null;
    /**
     * FIT timestamps in seconds: startTm holds the open timer start (0 means none is open), and
     * realTm sums the closed START to STOP spans.
     */
    private double realTm = 0.0, startTm = 0.0, stopTm = 0.0;
    
    
    public FITReader()
    {
        super("fit");
        // Germany locale with Monday as first day and four minimal days in the first week, which
        // gives ISO 8601 week numbering for dates taken from this calendar.
        actDateandtime = Calendar.getInstance(Locale.GERMANY);
        actDateandtime.setMinimalDaysInFirstWeek(4);
        actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public Track read(BufferedReader br, String filename, String args[])
        throws Exception
    {
        // Resets all per-file state so one reader instance can parse several files in turn.
        track = new Track();
        dateAvail = false;
        realTm = 0.0;
        startTm = 0.0;
        stopTm = 0.0;
        
        // Takes the name between the last separator and the last dot, e.g. "/data/ride.fit" with
        // '/' as separator gives dirp 5, dotp 10 and the name "ride"; without a separator the name
        // runs from the start of the string.
        int dotp = filename.lastIndexOf(".");
        int dirp = filename.lastIndexOf(File.separator);
        if (dotp > 0)
        {
            if (dirp > 0)
                name = filename.substring(dirp+1, dotp);
            else
                name = filename.substring(0, dotp);
        }
        
        track.setName(name);
        
        // Create a FileInputStream for reading in the FITfile
        try
        {
            // Create a listener for FIT messages
            MesgBroadcaster mesgBroadcaster = new MesgBroadcaster();
            // Create a CSV writer for the all the messages in the FITfile
            RecordCSVWriter recordWriter = new RecordCSVWriter();
            // Create a CSV writer for the session messages only in the FITfile
            SessionCSVWriter sessionWriter = new SessionCSVWriter();
            // Create a FIT writer for lap messages only in the FITfile
            LapWriter lap = new LapWriter();
            // Register the listener for RecordMesgs
            mesgBroadcaster.addListener((RecordMesgListener)recordWriter);
            // Register the listener for MesgWithEvents
            mesgBroadcaster.addListener((MesgWithEventListener)recordWriter);
            // Register the listener for SessionMesgs
            mesgBroadcaster.addListener((SessionMesgListener)sessionWriter);
            // Register the listener for LapMesgs
            mesgBroadcaster.addListener((LapMesgListener)lap);
            // Run the mesgBroadcaster to parse the FIT file
            mesgBroadcaster.run(new FileInputStream(filename));
        } 
        catch (IOException e) {throw new RuntimeException(e);} 

        // By now run() has fed every message to the listeners, which filled track as a side
        // effect; I/O failures were rethrown above as an unchecked RuntimeException.
        return track;
    }

    /**
     * Handles record and event messages; it keeps no state of its own and writes only into the
     * outer reader's fields.
     */
    public class RecordCSVWriter implements MesgWithEventListener,  RecordMesgListener
    {
        public void onMesg(MesgWithEvent mesg)
        { 
            String type = "";
            // The event type stays empty when absent, so neither the START nor the STOP branch can
            // match.
            if (mesg.getEventType() != null)
            {
                type = mesg.getEventType().name();
            }
            if (mesg instanceof EventMesg)
            {
                EventMesg eventMesg = (EventMesg) mesg;
                if (eventMesg.getData() != null)
                {
                    // Only TIMER events are used; any other event, and any event without data, is
                    // ignored.
                    switch (eventMesg.getEvent())
                    {
                        case TIMER: // Rennbeginn erfassen
                        {
                            //aktuelle Uhrzeit
                            if (type.equals("START"))
                            {
                                startTm = (double)mesg.getTimestamp().getTimestamp();
                            }
                            else if (type.equals("STOP"))
                            {
                                // neue Zeit -alte Zeit addieren
                                stopTm = (double)mesg.getTimestamp().getTimestamp();
                                // A STOP without an open START is ignored; e.g. START at 1000 and
                                // STOP at 1600 adds 600 to realTm and closes the span, so a second
                                // STOP adds nothing.
                                if (startTm > 0)
                                {
                                    realTm += (stopTm-startTm);
                                    startTm =0;
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Builds one TrackPoint per record, copying only the fields present, and appends it to the
         * track in file order.
         */
        public void onMesg(RecordMesg mesg)
        {
            TrackPoint tp = new TrackPoint();
            
            // Abspeichern:
            if (mesg.getTimestamp() != null)
            {
                // Writes the FIT timestamp into the shared calendar first, so the lap listener
                // later sees this time too.
                actDateandtime.setTime(mesg.getTimestamp().getDate());
                // A clone is stored so that later records, which overwrite the shared calendar, do
                // not change this point's date.
                tp.setDate((Calendar)actDateandtime.clone());
                // Seconds since local midnight, e.g. 19:06:59 gives 19*3600 + 6*60 + 59 = 68819.
                tp.setTime(tp.getDate().get(Calendar.HOUR_OF_DAY)*3600
                        + tp.getDate().get(Calendar.MINUTE)*60
                        + tp.getDate().get(Calendar.SECOND));
                
                // Only the first timestamped record sets the track date.
                if (!dateAvail)
                {
                    track.setDate((Calendar)actDateandtime.clone());
                    dateAvail = true;
                }
            }
            if (mesg.getHeartRate() != null)
            {
                tp.setPulse((short)mesg.getHeartRate().shortValue());
            }
            if (mesg.getCadence() != null)
            {
                tp.setCadence((short)mesg.getCadence().shortValue());
            }
            if (mesg.getSpeed() != null)
            {
                // Converts meters per second to km/h, rounded to two decimals: 5.0 m/s gives 18.0,
                // which is formatted "18,00" under a comma locale and turned into "18.00" so that
                // Float.valueOf can parse it.
                float kmval = (mesg.getSpeed()*3600.0f)/1000;
                DecimalFormat f = new DecimalFormat("#00.00");
                String kmstr = f.format(kmval);
                kmstr = kmstr.replaceAll(",",".");
                tp.setSpeed(Float.valueOf(kmstr).floatValue());
            }
            if (mesg.getGrade() != null)
            {
                
            }
            if (mesg.getDistance() != null)
            {
                // intValue truncates the distance to whole units; altitude and temperature below
                // are truncated the same way.
                tp.setDist((int)mesg.getDistance().intValue());
            }
            if (mesg.getPower() != null)
            {
                tp.setPower((int)mesg.getPower());
            }
            if (mesg.getPositionLat() != null)
            {
                // Converts semicircles to degrees: 2^31 semicircles are 180 degrees, so a raw
                // value of 2^30 gives 90.0.
                double lat = ((mesg.getPositionLat()*(180.0/(Math.pow(2,31)))));
                tp.setLat(lat);
                
            }
            if (mesg.getPositionLong() != null)
            {
                double lon = ((mesg.getPositionLong()*(180.0/(Math.pow(2,31)))));
                tp.setLon(lon);
            }
            if (mesg.getAltitude() != null)
            {
                tp.setAlt((int)mesg.getAltitude().intValue());
            }
            if (mesg.getGrade() != null)
            {
                tp.setGrad((float)mesg.getGrade().floatValue());
            }
            if (mesg.getTemperature() != null)
            {
                tp.setTemp((int)mesg.getTemperature().intValue());
            }
            track.addTrackPt(tp);
        }
    }
 
 
     /**
      * Copies the session summary onto the track; each value is set only when present, so a
      * missing one keeps the track's earlier value.
      */
     public class SessionCSVWriter implements SessionMesgListener
     {
         public void onMesg(SessionMesg mesg)   
         {
             if (mesg.getSport() != null)
             {
                 track.setActivity(mesg.getSport().toString()); // fertig
                 // Sport and sub-sport are also echoed to standard output.
                 System.out.println("Sport: " + track.getActivity());
             }
             if (mesg.getSubSport() != null)
             {
                 track.setEquipment(mesg.getSubSport().toString()); // fertig
                 System.out.println("SubSport: " + mesg.getSubSport().toString());
             }
             if (mesg.getTotalTimerTime() != null)
             {
                 track.setRealTm((float)mesg.getTotalTimerTime().floatValue()); // fertig
             }
             if (mesg.getMaxSpeed() != null)
             {
                 // Uses the same m/s to km/h rounding as record speeds. This sets the track
                 // maximum outright, whereas laps only raise it, so when they disagree, whichever
                 // message comes last in the file decides the result.
                 float kmval = (mesg.getMaxSpeed()*3600.0f)/1000;
                 DecimalFormat f = new DecimalFormat("#0.00");
                 String kmstr = f.format(kmval);
                 kmstr = kmstr.replaceAll(",",".");
                 track.setMaxSPD(Float.valueOf(kmstr).floatValue()); // fertig
             }
             if (mesg.getAvgPower() != null)
             {
                 track.setRealAvgPow((int)mesg.getAvgPower().intValue()); // fertig
             }
             if (mesg.getTotalDistance() != null)
             {
                 // The float distance, ascent and maximum altitude are truncated to int by the
                 // casts.
                 track.setRealDst((int)mesg.getTotalDistance().floatValue()); // fertig
             }
             if (mesg.getTotalAscent() != null)
             {
                 track.setRealHm((int)mesg.getTotalAscent().floatValue()); // fertig
             }
             if (mesg.getAvgCadence() != null)
             {
                 track.setRealAvgCC((short)mesg.getAvgCadence()); // fertig
             }
             if (mesg.getMaxAltitude() != null)
             {
                 track.setRealMaxHm((int)mesg.getMaxAltitude().floatValue()); // fertig
             }
             if (mesg.getAvgHeartRate() != null)
             {
                 track.setRealAvgPulse((short)mesg.getAvgHeartRate()); // fertig
             }
             if (mesg.getMaxHeartRate() != null)
             {
                 track.setRealMaxPulse((short)mesg.getMaxHeartRate()); // fertig
             }
         }
     }
     
     /**
      * Adds one lap to the track per LapMesg, and uses the fixed fallback set up at the top of
      * onMesg for any missing value.
      */
     public class LapWriter implements LapMesgListener
     {
         public void onMesg(LapMesg mesg)   // Lap details
         {
             // Fallbacks for fields the lap lacks; distance and time fall back to zero.
             float dst = (float)0;
             float time = (float)0;
             String actLat = "49.9";
             String actLon = "8.8";
             String actEle = "0";
             int lapPulse = 144;
             int lapMaxPulse = 199;
             float lapSpeed = 14.0f;
             
             if (mesg.getTotalDistance() != null)
             {
                 dst = mesg.getTotalDistance();
             }
             if (mesg.getTotalElapsedTime() != null)
             {
                 time = mesg.getTotalElapsedTime();
             }
             if (mesg.getTotalAscent() != null)
             {
                 // The lap's total ascent, as text, is what goes into the elevation argument of
                 // addLap.
                 actEle = String.valueOf (mesg.getTotalAscent());
             }
             if (mesg.getMaxHeartRate() != null)
             {
                 lapMaxPulse = ((short)mesg.getMaxHeartRate());
             }
             if (mesg.getAvgHeartRate() != null)
             {
                 lapPulse = ((short)mesg.getAvgHeartRate());
             }
             if (mesg.getMaxSpeed() != null)
             {
                 float kmval = (mesg.getMaxSpeed()*3600.0f)/1000;
                 DecimalFormat f = new DecimalFormat("#0.00");
                 String kmstr = f.format(kmval);
                 kmstr = kmstr.replaceAll(",",".");
                 // Raises the track's maximum speed when this lap was faster; the lap speed itself
                 // takes the same two-decimal km/h value.
                 if (Float.valueOf(kmstr).floatValue() > track.getMaxSPD())
                 {
                     track.setMaxSPD(Float.valueOf(kmstr).floatValue());
                 }
                 lapSpeed = Float.valueOf(kmstr);
                 
             }
             if (mesg.getStartPositionLat() != null)
             {
                 // Converts the start position from semicircles to degrees as in the record
                 // listener, then passes it on as text.
                 double lat = ((mesg.getStartPositionLat()*(180.0/(Math.pow(2,31)))));
                 actLat = String.valueOf(lat);
             }
             if (mesg.getStartPositionLong() != null)
             {
                 double lon = ((mesg.getStartPositionLong()*(180.0/(Math.pow(2,31)))));
                 actLon = String.valueOf(lon);
             }
             // No lap time is read from the message. The shared calendar holds the timestamp of
             // the latest record processed before this lap, or whatever it held before that, such
             // as the time the reader was created.
             track.addLap(actDateandtime,actLat,actLon,actEle,dst,time,lapPulse,lapMaxPulse,lapSpeed);
         }
     }
}
