/*
 * Builds a list of TrackPoints and Markers from an SLF XML document, fed to it element by element
 * by a SAX parser. characters() collects the text of the current element. endElement() stores
 * header values and computes the start time and a default name at the end of "Information". At
 * each "Eintrag" it advances the times, accumulates distance, appends track points and an optional
 * marker, then resets the per-entry values. A "LogCounter" start tag stops all further processing,
 * and callers read the results through the getters after parsing.
 */
package de.dalvatec.filter;

import de.dalvatec.tour.Marker;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler reading SLF files.
 * 
 */
public class SLFReader extends DefaultHandler implements ContentHandler {

	/**
	 * Text of the current element, emptied at every start tag and read at the matching end tag.
	 */
	private String  actValue = "";
	private double	actSpeed = 0;
	private double  actDist = 0;
	private double  actAlt  = 0;
	/**
	 * Wheel rotations of the current entry. Each entry adds rotations * wheelPeri / 1000 to
	 * actDist; for example 3 rotations with wheelPeri 2100 add 6.3.
	 */
	private double  actWheelRot = 0; 	
	private int     recTime = 0;
	private int     drvTime = 0;
	private int     actTemp = 0;
	private int     actPulse = 0;
	private int     interval = 0;
	private int	    wheelPeri = 0;
	private int     cal = 0;   
	private int     lowPulse1 = 0;
	private int     lowPulse2 = 0;
	private int     lowPulse3 = 0;
	private int     highPulse3 = 0;
	private String  startTime = "";
	private String  startDate = "";
	private String	startAdd = "0";
	private String  stopAdd = "0";
	/**
	 * Taken from the "zeit" attribute of Pause and Rest and cleared after every entry, so they
	 * apply to one entry only.
	 */
	private int     pauseTime = 0;
	private int     restTime = 0; 
	private String  name = "";
	private String  desc = "";
	private String  wpTitle = "";
	private String  wpDesc = "";
	private Calendar dateLog;
	private Vector<TrackPoint> dataSet = new Vector<TrackPoint>();
	private Vector<Marker> markers = new Vector<Marker>();
	
	private boolean endOfLogdata = false;
	private boolean startOfLogdata = false;
	
	private int deltaTime = 0;
	/**
	 * i counts the track points added so far. j drives the alternating step for a 5 second
	 * interval.
	 */
	private int i = 0;
	private int	j = 1;
	
	private DecimalFormat fd = new DecimalFormat("#0.000");

	public SLFReader(String name) {
		dateLog = Calendar.getInstance(Locale.GERMANY);
		// Monday as first day and at least 4 days in the first week follow ISO 8601 week
		// numbering.
		dateLog.setMinimalDaysInFirstWeek(4);
		dateLog.setFirstDayOfWeek(Calendar.MONDAY);
	}

	/** @inheritDoc */
    @Override
    public void startElement(String ns, String localname, String type, Attributes attrs) {
		actValue = "";
		if (type.equals("Pause")) {
			String attrZeit = attrs.getValue("zeit");
			// An empty attribute keeps the previous value, which is 0 after the last entry reset.
			if (attrZeit.length() > 0)
				pauseTime = Integer.parseInt(attrZeit);
		}

		if (type.equals("Rest")) {
			String attrZeit = attrs.getValue("zeit");
			if (attrZeit.length() > 0)
				restTime = Integer.parseInt(attrZeit);
		}
		
		if (type.equals("LogCounter")) {
			// From here on endElement ignores every element, including the end of LogCounter
			// itself.
			endOfLogdata = true;
		}
    }

	/** @inheritDoc */
    @Override
    public void endElement(String namespace, String localname, String type) {
		if (endOfLogdata)
			return;
		
		if (type.equals("Eintrag")) { 
			// i counts points, not entries, so this branch runs only while no point has been added
			// yet.
			if (i == 0) { // first log-entry delivers only time stamp (!) therefore time advance is set to 5 s
				deltaTime = 5;
				recTime = 0;
				drvTime = 0;
			} else { // following entries advance activity time and time running incl. pause
				if (pauseTime == 0) {
					// With interval 5 the step alternates: j=1 gives 4, j=2 gives 5, j=3 gives 4,
					// averaging 4.5. Any other interval is used as is.
					deltaTime = ((interval == 5) ? (interval-j%2) : interval);
					recTime += deltaTime; // advances by the sampling interval
					drvTime += deltaTime; // advances by the sampling interval
					j++; // counter for 5 seconds logging intervall
				} else {
					// Example: pause 60 and rest 30 add 90 to recTime but only 30 to drvTime.
					recTime += pauseTime + restTime; // adds pause and rest time
					drvTime += restTime; // adds rest time only
				}
			}
			actDist += (actWheelRot * wheelPeri) / 1000;
			// one nonrecording data point before and one after a stop
			if (restTime == 0) {
				dataSet.add(new TrackPoint(recTime, (int) Math.round(actDist), (int) Math.round(actAlt), actPulse, 0, actTemp));
				i++;
			} else {
				if (actWheelRot == 0) { // for wheel stop without rollback
					// With no wheel rotation, both points get the rounded distance plus 1.
					dataSet.add(new TrackPoint(recTime-pauseTime, (int) Math.round(actDist)+1, (int) Math.round(actAlt), actPulse, 0, actTemp));
					dataSet.add(new TrackPoint(recTime, (int) Math.round(actDist)+1, (int) Math.round(actAlt), actPulse, 0, actTemp));
				} else { // for wheel stop after rollback
					dataSet.add(new TrackPoint(recTime-pauseTime, (int) Math.round(actDist), (int) Math.round(actAlt), actPulse, 0, actTemp));
					dataSet.add(new TrackPoint(recTime, (int) Math.round(actDist), (int) Math.round(actAlt), actPulse, 0, actTemp));
				}
				i+=2; // for one data point for start and one for end time of stop
			}
			// A marker needs a non-empty WPTitel; its text is "title - note", or only the title
			// when there is no note.
			if (wpTitle.length() > 0) { // process only waypoints (no breaks)
				String wpText = wpTitle;
				if (wpDesc.length() > 0)
					wpText += " - " + wpDesc;
				markers.add(new Marker(recTime, Utils.getDateTimeSinceStart(0), wpText, (int) Math.round(actDist), actPulse, (int) Math.round(actAlt), actTemp, 0));
			}
			// Missing elements in the next entry read as 0 or empty. actDist and the times are
			// cumulative and kept.
			actWheelRot = 0;
			actSpeed = 0;
			actTemp = 0;
			actAlt = 0;
			actPulse = 0;
			pauseTime = 0;
			restTime = 0;
			wpTitle = "";
			wpDesc = "";
			if (startOfLogdata)
				startOfLogdata = false;
		} else if (type.equals("Information")) { // processing change to log-data (after information section)
			// StartDatum and StartZeit must already have been read, because the date is cut by
			// fixed positions.
			dateLog = getDateAndTime(startDate, startTime);
			if (name.length() == 0) {
				// Ten characters: year modulo 100, month (Calendar months start at 0, hence +1),
				// day, hour and minute, each passed to Utils.pad with width 2.
				name = Utils.pad(dateLog.get(Calendar.YEAR)%100, 2, 10) +
						Utils.pad(dateLog.get(Calendar.MONTH)+1, 2, 10) + Utils.pad(dateLog.get(Calendar.DATE), 2, 10) +
						Utils.pad(dateLog.get(Calendar.HOUR_OF_DAY), 2, 10) + Utils.pad(dateLog.get(Calendar.MINUTE), 2, 10);
			}
			startOfLogdata = true;
		} else if (type.equals("StartZeit")) {
			startTime = actValue;
		} else if (type.equals("StartDatum")) {
			startDate = actValue;
		} else if (type.equals("SamplingRate")) {
			interval = Integer.parseInt(actValue);
		} else if (type.equals("RPLAbs")) {
			actWheelRot = Double.parseDouble(actValue);
		} else if (type.equals("Speed")) {
			// Double.parseDouble would accept "NaN" and yield NaN, so that text is mapped to 0
			// instead.
			actSpeed = (actValue.equals("NaN")) ? 0 : Double.parseDouble(actValue);
		} else if (type.equals("Puls")) {
			actPulse = Integer.parseInt(actValue);
		} else if (type.equals("Hoehe")) {
			actAlt = Double.parseDouble(actValue);
		} else if (type.equals("Temp")) {
			actTemp = Integer.parseInt(actValue);
		} else if (type.equals("RadGroesse")) {
			wheelPeri = Integer.parseInt(actValue);
		} else if (type.equals("StartAddresse")) {
			startAdd = actValue;
		} else if (type.equals("StopAddresse")) {
			stopAdd = actValue;
		} else if (type.equals("Kalorien")) {
			cal = Integer.parseInt(actValue);
		} else if (type.equals("Name")) {
			name = actValue;
		} else if (type.equals("Notiz")) {
			desc = actValue;
		} else if (type.equals("WPTitel")) {
			wpTitle = actValue;
		} else if (type.equals("WPNotiz")) {
			wpDesc = actValue;
		} else if (type.equals("StartZone1")) {
			lowPulse1 = Integer.parseInt(actValue);
		} else if (type.equals("StartZone2")) {
			lowPulse2 = Integer.parseInt(actValue);
		} else if (type.equals("StartZone3")) {
			lowPulse3 = Integer.parseInt(actValue);
		} else if (type.equals("EndZone3")) {
			highPulse3 = Integer.parseInt(actValue);
		}
    }
    
	/** @inheritDoc */
    @Override
    public void characters(char[] ch, int start, int len) {
    	String text = new String(ch, start, len);
    	// SAX may deliver one text in several chunks, so chunks are appended; trimming each chunk
    	// also drops whitespace at chunk boundaries.
    	actValue += text.trim();
    }

	private Calendar getDateAndTime(String startDate, String startTime) {
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);
		String df[] = new String[3];
		// Day sits at positions 0-1, month at 3-4 and the year from position 6 onward.
		df[0] = startDate.substring(0, 2);
		df[1] = startDate.substring(3, 5);
		df[2] = startDate.substring(6);
		// A two-digit year gets 2000 added; a longer year is used as written.
		int year = (df[2].length() > 2) ? Integer.parseInt(df[2]) : Integer.parseInt(df[2]) + 2000;		
		String tf[] = startTime.split(":");
		// A bad time, or one with fewer than three ":"-separated parts, is only logged, and the
		// calendar keeps the current time from getInstance.
		try {
			result.set(year, Integer.parseInt(df[1])-1, Integer.parseInt(df[0]), Integer.parseInt(tf[0]), Integer.parseInt(tf[1]), Integer.parseInt(tf[2]));
		} catch (Exception e) {
			System.err.println("Exception in SLFReader.getDateAndTime(): " + e);
		}
		return result;
	}
	
	/**
	 * Valid indexes run from 0 to getNoOfTrackPoints()-1.
	 */
	public TrackPoint getTp(int i) {
		TrackPoint tp = dataSet.get(i);
		return tp;
	}

	public int getNoOfTrackPoints() {
		return dataSet.size();
	}

	/**
	 * Left-pads value with sep up to num characters; form(3, "0", 7) gives "007", and a longer
	 * value is returned unpadded.
	 */
	private String form(int num, String sep, int value) {
		String ret = "";
		String val = Integer.toString(value);
		for (int i = 0; i < num-val.length(); i++) {
			ret += sep;
		}
		ret += val;
		return ret;
	}
	
	public double getActDist() {
		return actDist;
	}
	
	public int getRecTime() {
		return recTime;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getWheelPeri() {
		return wheelPeri;
	}
	
	public int getCal() {
		return cal;
	}
	
	public String getStartAdd() {
		return startAdd;
	}
	
	public String getStopAdd() {
		return stopAdd;
	}
	
	public String getName() {
		return name;
	}

	public Calendar getDateLog() {
		return dateLog;
	}

	/**
	 * Returns the reader's own vector, so changes by the caller affect later getTp calls.
	 */
	public Vector<TrackPoint> getDataSet() {
		return dataSet;
	}
	
	public String getDesc() {
		return desc;
	}

	public int getLowPulse1() {
		return lowPulse1;
	}

	public int getLowPulse2() {
		return lowPulse2;
	}

	public int getLowPulse3() {
		return lowPulse3;
	}

	public int getHighPulse3() {
		return highPulse3;
	}
	
	public Vector<Marker> getMarkers() {
		return markers;
	}

}
