/*
 * Converts between GPS tracks and tours, and saves waypoints or tracks to files while reporting
 * failures in a Swing dialog. The save methods return 0 on success and 1 on any exception, showing
 * a localized error and logging it. createTourFromTrack builds a Tour with zeroed odometer
 * settings, biker data from Settings, markers from course points, and one record per kept track
 * point. Distance and time are rebuilt along the way. createTrackFromTour goes the other way,
 * copying the tour's name and data-set points into a new Track.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.gps.WayPtWriter;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** Utilities for GPS operations */
public class GPSUtils 
{
	/**
	 * Messages are logged under the GPSViewer class name rather than this class.
	 */
	private static Logger logger = Logger.getLogger(GPSViewer.class.getName());
	
	/** Save all waypoints to a GPX file. */
	public static int saveGPXWaypoints(JFrame parent, String filename, Track waypoints, Localizer local)
    {
        // The message is built before the try so both catch blocks can show it; only an
        // IOException whose text contains "Syntax" after its first character gets that text
        // appended on a new line.
        String message = local.getBundleStr("gps.saveerror")+": "+filename;
		try
        {
            WayPtWriter.write(waypoints, filename);
            return 0;
        }
        catch (IOException ioe)
        {
           	if(ioe.getMessage().indexOf("Syntax") > 0)
            {
           		message+="\n";
           		message+=ioe.getMessage();
           	}
            JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
         	logger.severe(local.getBundleStr("gps.saveerror")+": "+filename);
            return 1;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
         	logger.severe(local.getBundleStr("gps.saveerror")+": "+filename);
            return 1;
        }
    }

	/** Save a track to a file. */
	public static int saveTrack(JFrame parent, Track track, String argFilename, Localizer local)
    {
        // Same pattern as the waypoint save, except the IOException detail is appended directly,
        // with no line break.
        String message = local.getBundleStr("gps.saveerror")+": "+argFilename;
		try
        {
			TrackWriter.write(track, argFilename);
            return 0;
        }
        catch (IOException ioe)
        {
           	if(ioe.getMessage().indexOf("Syntax") > 0)
            {
           		message+=ioe.getMessage();
           	}
            JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
         	logger.severe(local.getBundleStr("gps.saveerror")+": "+argFilename);
            return 1;
        }
        catch (Exception e)
        {
        	// Only the generic case prints a stack trace before the dialog.
        	e.printStackTrace();
            JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
         	logger.severe(local.getBundleStr("gps.saveerror")+": "+argFilename);
            return 1;
        }
    }

	
    /** create new tour */
	public static Tour createTourFromTrack(Track track, Locale locale, Settings settings)
   	{
		// Stays true until a kept track point carries recorded power, after which the tour is told
		// not to calculate bike power.
		boolean calcBikePower = true;
		
		LinkedHashMap<String,CCSetting> ccSettings = new LinkedHashMap<String,CCSetting>(4);

		int tourStartOdoMeter=0;
		int tourStartOdoSec=0;
		int tourStartOdoUp=0;
		int tourStartOdoDown=0;

		// All four odometer values start at zero and are stored in insertion order under fixed
		// keys with their units.
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		// Splits seconds into h:mm:ss; for example 3725 s gives 1 hour, (3725-3600)/60 = 2 minutes
		// and 3725-3600-120 = 5 seconds, shown as "1:02:05".
		int tourStartOdoHours=tourStartOdoSec/3600;
		int tourStartOdoMinutes=(tourStartOdoSec-tourStartOdoHours*3600)/60;
		int tourStartOdoSecs=tourStartOdoSec-tourStartOdoHours*3600-tourStartOdoMinutes*60;
		ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours+":"+Utils.pad(tourStartOdoMinutes, 2, 10)+":"+Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		int alt = 0;
		int pulse = 0;
		// Start altitude and pulse come from the first track point; an empty track leaves both at
		// 0.
		if(track.size() > 0)
		{
			alt = track.getTrackPt(0).getAlt();
			pulse = track.getTrackPt(0).getPulse();
		}
		String name = "GPS Track Import";
		if(track.getName() != null && track.getName().length() > 0)
			name = track.getName();
		Tour tour = new Tour(name, alt, pulse, tourStartOdoMeter, locale);
		tour.setCCSettings(ccSettings);
		tour.setCCDevice("TRK");
		// Falls back to an altitude threshold of 3 when no settings are given.
		int altThreshold = settings == null ? 3 : settings.getAltThreshold(); 
		tour.setAltThreshold(altThreshold);
		tour.setDistThreshold(Settings.getDistThreshold());
		// Body height is stored in centimetres and converted to metres, for example 180 becomes
		// 1.8.
		double bikerBodyHeight = settings.getBikerHeight()/(double)100.0;
		double bikerBodyWeight = (double)settings.getBikerWeight();
		tour.setStartPoint(settings.getBikerHomelocation());
		tour.setEndPoint(settings.getBikerHomelocation());
		tour.setStartAlt(alt);
		tour.setTemp((int)track.getAVTemp());
		// Uses the track's date for now; replaced further down by the first point's date when the
		// track has timestamps.
		tour.setStartDate((Calendar)track.getDate().clone());
		tour.setMode("Bike"); // TODO calc mode from gps data
		tour.setBikerFirstname(settings.getBikerFirstname());
		tour.setBikerLastname(settings.getBikerLastname());
		tour.setBikerBirthday(settings.getBikerBirthday());
		tour.setBikerHomelocation(settings.getBikerHomelocation());
		tour.setBikerOrg(settings.getBikerOrg());
		tour.setBikerPulseMax(settings.getBikerPulseMax());
		tour.setBikerPulseMin(settings.getBikerPulseMin());
		// An equipment name recorded in the track wins; otherwise the default equipment from
		// settings is used, and only in that case are bike and biker mass data applied.
		if(track.getEquipment() != null && track.getEquipment().length() > 0)
		{
			tour.setEquip(track.getEquipment());
		}
		else
		{
			String defaultBikerEquip = settings.getDefaultEquipment();
			EquipData bike = settings.getEquipment(defaultBikerEquip);
			if(bike != null) 
			{
				tour.setEquip(bike.getName());
				tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
			}
		}
		String defaultTrainArea = settings.getDefaultTrainArea();
		tour.setTrainArea(defaultTrainArea);
		
		// The description starts empty, so the "ta=" lookup finds nothing and the default train
		// area stays; the parser would read text from after "ta=" up to the next "@".
		String tourDesc = "";
		int idxTa = tourDesc.indexOf("ta=");
		if(idxTa == -1)
			tour.setTrainArea(defaultTrainArea);
		else
		{
			String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));
			tour.setTrainArea(tourTrainArea);
		}

		// coursepoints from gps tracks, except "Left", "Right", "Straight", become markers
		double dst = 0.0; // for distance correction
		int time = 0; // for time correction
		TrackPoint last = null;
		for(int i=0;i<track.coursePointSize();i++)
		{
			TrackPoint actCP = track.getCoursePt(i);
			// Every course point becomes a marker except turn instructions of type Left, Right or
			// Straight.
			if(	actCP.getType() != TCXDefinitions.CoursePointType.Left.getValue() && 
				actCP.getType() != TCXDefinitions.CoursePointType.Right.getValue() &&
				actCP.getType() != TCXDefinitions.CoursePointType.Straight.getValue())
			{
				tour.setMarker(new Marker(actCP.getTime(), actCP.getTpDate() + ";" + actCP.getTpTime(), actCP.getName(), actCP.getDist(), actCP.getPulse(), actCP.getAlt(), actCP.getTemp(), 0));
				// TODO show waypoints in tour panel
			}
		}
	
		long lastDateInSec = 0l;
		long lastTime = 0l;
		boolean withoutTime = true; // calc time if no time available
		// Timestamps count as present only if the last track point has a positive date-time in
		// seconds.
		if(track.size() > 0 && track.getTrackPt(track.size()-1).getDateTimeInSec() > 0.0)
		{
			withoutTime = false; // get time from TP
			tour.setStartDate((Calendar)track.getTrackPt(0).getDate().clone());
		}
			
		// check if value are set
		boolean tpAvail = false;
		// Detects whether any point has a nonzero latitude or longitude; only then are points
		// without position filtered out below.
		for(int i=0;i<track.size();i++)
		{
			TrackPoint actTP = track.getTrackPt(i);
			if(actTP.getLat() !=0.0 || actTP.getLon() != 0.0)
			{
				tpAvail = true;
				break;
			}
		}
		
		int actNum = 0;
		for(int i=0;i<track.size();i++)
		{
			TrackPoint actTP = track.getTrackPt(i);
			// When positions exist, a point is dropped if it has no recorded distance and either
			// coordinate is zero.
			if(tpAvail && (
					   actTP.getDist() == 0.0
					&& ( actTP.getLat() ==0.0 ||  actTP.getLon() == 0.0)))
				continue; // only if dist, lat and lon are unknown or track points available

			if(last != null)
			{
				// adjust distance and time
				if(actTP.getDist() == 0.0) dst += GeoUtils.getDist(last, actTP);
				else dst = actTP.getDist();
				// Without timestamps each kept point advances 10 s; otherwise by the timestamp
				// difference, e.g. points at 100 s, 100 s and 105 s give times 0, 0 (skipped as
				// duplicate) and 5.
				if(withoutTime)
					time +=  10;    
				else 
					time += actTP.getDateTimeInSec()-lastDateInSec;    
				if(time == lastTime) 
					continue; // skip this track point, time stamp is the same
			}
			
			// Only kept points update the reference point, its timestamp and the last time used
			// for duplicate checks.
			last = actTP;
			lastDateInSec = actTP.getDateTimeInSec();
			lastTime = time;

			// power recorded in the track: no calculated bike power
			if(calcBikePower && track.getTrackPt(i).getPower() > 0)
			{
				calcBikePower = false;
				tour.setCalcBikePower(calcBikePower);
			}

			tour.addAbsRecord((int)dst, track.getTrackPt(i).getAlt(), track.getTrackPt(i).getPulse(), track.getTrackPt(i).getPower(), track.getTrackPt(i).getCadence(), track.getTrackPt(i).getTemp(), time, track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());
			// Assumes each addAbsRecord appends one entry, so actNum indexes the new record;
			// recorded speed in km/h is converted to m/s, e.g. 36 km/h becomes 10 m/s.
			if(track.getTrackPt(i).getSpeed() > 0.0) // speed calculated by cc
				((TrackPoint)tour.getDataSet().get(actNum)).setSpeed((float)track.getTrackPt(i).getSpeed() / 3.6f); // km/h -> m/s
			actNum++;
		}

		// With no "key=" in the description a key is built from biker name, start date and trip
		// length; otherwise the text up to the next ";" is used.
		int idxKey = tourDesc.indexOf("key=");
		if(idxKey == -1)
			tour.setKey(Utils.createTourKey(settings.getBikerFirstname(), settings.getBikerLastname(), tour.getStartDate(), tour.getLengthOfTrip())); // build a new key
		else
		{
			String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
			tour.setKey(tourKey);
		}
		
		// An empty description is replaced by the form "@key=<key>;ta=<area>@", which the "key="
		// and "ta=" parsing above can read back.
		if(tourDesc.length() == 0)
			tour.setDesc("@key="+tour.getKey()+";ta="+tour.getTrainArea()+"@");
		else
			tour.setDesc(tourDesc);
		
		tour.recalcStatistics(true);
		// Maximum speed and trip length are taken from the track after the statistics
		// recalculation.
		tour.setSpeedMax(track.getMaxSpeed()/3.6); // km/h -> m/s
		tour.setLengthOfTrip((int)track.getTm());
		
		return tour;
    }	
	
	/** create new track */
	public static Track createTrackFromTour(Tour tour)
	{
		// Copies only the name and the data-set points, in order.
		Track track = new Track();
		track.setName(tour.getName());
		Vector<TrackPoint> tps = tour.getDataSet();
		for(int i=0;i<tps.size();i++)
			track.addTrackPt(tps.elementAt(i));
		return track;
	}	
}
