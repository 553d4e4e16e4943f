/*
 * Parses an SLF XML log with a SAX parser, acting as its own content handler, and builds a Track
 * from it. read resets the per-file state and starts parsing. startElement reads the revision
 * attribute and, from revision 400, turns each Entry element's attributes into a track point.
 * endElement stores element text into the current point values, adds a point at each LogEntry end
 * for older revisions, and writes summary values when the entry list closes. The revision read
 * first decides units, time steps and which distance a point gets.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SLFReader extends TrackReader implements ContentHandler {
	/**
	 * Text of the element being parsed; cleared at each start tag and filled by characters, so
	 * endElement sees the text of the element just closed.
	 */
	private String actValue = "";
	private String actLon = "49"; // default value for invalid gps data
	private String actLat = "8"; // default value for invalid gps data
	/**
	 * Point values stay strings and are handed to Track.addTrackPt as they are; resetVariables
	 * restores these defaults at each LogEntry start.
	 */
	private String actDist = "0.0";
	private String actEle = "0.0";
	private String actPulse = "0";
	private String actCad = "0";
	private String actPow = "0";
	private String actTemp = "0";
	private String actName = "";
	/**
	 * Ride and pause durations of the current entry; below revision 310 their sum is the time step
	 * between points, and from 400 their difference becomes the track's real time.
	 */
	private double rideTime = 0.0;
	private double pauseTime = 0.0;
	/**
	 * Summary values of the LogValues block; its start tag zeroes them and they are written to the
	 * track when the entry list or the block closes.
	 */
	private double rideTimeTot = 0.0;
	private double maxSPD = 0.0;
	private double avPow = 0.0;
	private double avCC = 0.0;
	private double avHF = 0.0;
    private double maxHF = 0.0;
	private Calendar actDateandtime;
	private Track track = null;
	/**
	 * distance sums wheel rotations times wheel size, absdistance sums Distance elements inside a
	 * LogEntry; the revision picks which one becomes a point's distance.
	 */
	private double distance = 0.0;
	private double absdistance = 0.0;
	/**
	 * Interval between samples; multiplied by 1000 and added as milliseconds, so it counts as
	 * seconds, e.g. 1 gives 1000 ms per point.
	 */
	private double samplingRate = 0.0;
	private int wheelSize = 0;
	/**
	 * Set once any latitude is read; decides whether placeholder positions are zeroed and whether
	 * the track gets geo info.
	 */
	private boolean geoloc = false;
	/**
	 * True between a LogEntry's start and end, so only Distance values inside an entry add to
	 * absdistance.
	 */
	private boolean logEntry = false;
	/**
	 * Month abbreviation to month number 1 to 12, used for StartDate; it is static, so every
	 * instance fills the same map with the same entries.
	 */
	private static Map<String, Integer> calendarMap = new HashMap<String, Integer>();
	private static final int REV_210 = 210;
	private static final int REV_310 = 310;
	private static final int REV_330 = 330;
	private static final int REV_400 = 400;
	/**
	 * Taken from the revision attribute; stays 210 if missing or not a number. Checks use >=, so
	 * e.g. 320 behaves as 310 and 350 as 330.
	 */
	private int revision = REV_210;


	/**
	 * Registers the slf extension with TrackReader and fills the month table; building more
	 * readers just overwrites the same keys.
	 */
	public SLFReader() {
		super("slf");
		calendarMap.put("Jan", 1);
		calendarMap.put("Feb", 2);
		calendarMap.put("Mar", 3);
		calendarMap.put("Apr", 4);
		calendarMap.put("May", 5);
		calendarMap.put("Jun", 6);
		calendarMap.put("Jul", 7);
		calendarMap.put("Aug", 8);
		calendarMap.put("Sep", 9);
		calendarMap.put("Oct", 10);
		calendarMap.put("Nov", 11);
		calendarMap.put("Dec", 12);
	}

	/**
	 * Each call starts a new Track and resets all per-file state, so one reader can parse several
	 * files in turn; parsing runs to the end before the filled track is returned.
	 */
	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		this.track = new Track();
		this.distance = 0.0;
		this.absdistance = 0.0;
		this.samplingRate = 0.0;
		this.geoloc = false;
		this.revision = REV_210;
		this.wheelSize = 0;
		this.rideTimeTot = 0.0;
		this.maxSPD = 0.0;
		this.avPow = 0.0;
		this.avCC = 0.0;
		this.avHF = 0.0;
		this.maxHF = 0.0;
		this.logEntry = false;
		// A fresh calendar per file, holding the current time until StartDate sets it, with Monday
		// as first weekday and four minimal days in the first week.
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
		resetVariables();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// external entities are not resolved
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			// This object receives the SAX callbacks, so parsing fills its fields and the track.
			reader.setContentHandler(this);
			reader.parse(new InputSource(br));
		} catch (Exception e) {
			throw e;
		}
		return track;
	}

	@Override
	public void startElement(String ns, String localname, String type,
			Attributes attrs) {
		// Clears the text buffer so endElement reads only the text of the element it closes.
		actValue = "";
		
		// Log and Activity carry the revision, which later branches depend on; an unparsable value
		// keeps the previous revision.
		if (type.equals("Log") || type.equals("Activity")) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("revision")) {
					try {
						revision =  Integer.valueOf(attrs.getValue(i));
					} catch (NumberFormatException nfe) {
						System.err.println("SLFReader: Error while reading revision");
					}
					break;
				}
			}
			return;
		} else if (type.equals("GeneralInformation")) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("logType")) {
					track.setActivity(attrs.getValue(i));
					break;
				}
			}
			return;
		} else if (type.equals("LogEntry")) {
			// Starts a new point: values of the previous entry are discarded and ride and pause
			// times return to zero.
			this.logEntry = true;
			resetVariables();
		} else if (type.equals("LogValues")) {
			// Zeroes the summary values before the LogValues block fills them.
			this.rideTimeTot = 0.0;
			this.maxSPD = 0.0;
			this.avPow = 0.0;
			this.avCC = 0.0;
			this.avHF = 0.0;
            this.maxHF = 0.0;
		} else if (type.equals("Entry") && revision >= REV_400) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("altitude")) {
					double dval;
		            try {
		                dval = Double.parseDouble(attrs.getValue(i));
		            } catch (NumberFormatException nfe) {
		                dval = 0.0;
		            }		            
					// The altitude attribute is divided by 1000 and truncated, e.g. 123456 gives
					// 123; an unparsable value gives 0.
					actEle = String.valueOf((int)(dval/1000));
				} else if (attrs.getQName(i).equals("latitude")) {
					actLat = attrs.getValue(i);
					// Any latitude marks the file as having geo data.
					geoloc = true;
				} else if (attrs.getQName(i).equals("longitude")) {
					actLon = attrs.getValue(i);
				} else if (attrs.getQName(i).equals("cadence")) {
					actCad = attrs.getValue(i);
				} else if (attrs.getQName(i).equals("heartrate")) {
					actPulse = attrs.getValue(i);
				} else if (attrs.getQName(i).equals("temperature")) {
					actTemp = attrs.getValue(i);
				} else if (attrs.getQName(i).equals("speed")) {
					// speed is not evaluated
				} else if (attrs.getQName(i).equals("power")) {
					actPow = attrs.getValue(i);
				} else if (attrs.getQName(i).equals("distanceAbsolute")) {
					// The absolute distance is used directly, not summed as in older revisions.
					actDist = attrs.getValue(i);
				}
			}
			
			// add trackpoint to track
			double secsPerTrkpt = this.samplingRate * 1000;
			// The time is advanced before the point is added, so the first point lies one sampling
			// interval after the start date; the cast drops fractional milliseconds.
			actDateandtime.add(Calendar.MILLISECOND, (int) secsPerTrkpt);
			track.addTrackPt(actLat, actLon, actDist, actEle,
					actDateandtime, actPulse, actCad, actPow, actTemp, actName);			
		}
	}

	@Override
	public void endElement(String namespace, String localname, String type) {
		// Closing the entry list, LogEntries in older files and Entries from revision 400, writes
		// the summary values.
		if (type.equals("LogEntries") || type.equals("Entries")) {
			// write values at the end to the Track
			track.setMaxSPD(this.maxSPD*3.6);
			track.setRealAvgPow(this.avPow);
			track.setRealAvgCC(this.avCC);
			track.setRealAvgPulse(this.avHF);
            track.setRealMaxPulse(this.maxHF);
            
			if (revision >= REV_400) {
				// From revision 400 the real time is ride time minus pause time, using the last
				// values read.
				track.setRealTm(this.rideTime-this.pauseTime);				
			}
			
			if (geoloc) {
				// Points still holding the 49/8 placeholder had no position of their own; they are
				// set to 0/0 only when the file has real coordinates, otherwise all keep the
				// placeholder and the track is marked without geo info.
				int num = track.size();
				for (int i = 0; i < num; i++) {
					TrackPoint tp = track.getTrackPt(i);
					if (tp.getLon() == 49.0 && tp.getLat() == 8.0) {
						// remove fake geo positions because of missing gps
						// signal
						tp.setLon(0.0);
						tp.setLat(0.0);
						track.setTrackPt(i, tp);
					}
				}
				track.setGeoInfo(true);
			} else {
				track.setGeoInfo(false);
			}
			
		} else if (type.equals("LogValues")) {
			// rideTimeTot comes from Time below revision 310 and from TrainingTime from 310 on.
			track.setRealTm(rideTimeTot);
		} else if (type.equals("Name") || type.equals("name")) {
			// Only the first non-empty name is kept.
			if (track.getName() == null || track.getName().length() == 0) {
				track.setName(actValue);	
			}
		} else if (type.equals("bike")) {
			track.setActivity(actValue);
		} else if (type.equals("Time")) {
			// Below revision 310 the Time element holds the total ride time; from 310 TrainingTime
			// supplies it.
			if (revision < REV_310) {
				rideTimeTot = toDouble();
			}
			// else nothing to do
		} else if (type.equals("TrainingTime") || (type.equals("trainingTime") && revision >= REV_400)) {
			// By revision: below 310 only rideTime is set; from 310 rideTimeTot too; from 400
			// rideTime is divided by 100, e.g. 360000 gives 3600.
			rideTime = toDouble();
			if (revision >= REV_310) {
				rideTimeTot = toDouble();				
			}
			if (revision >= REV_400) {
				rideTime = toDouble()/100;
			}
		} else if (type.equals("LogEntry")) {
			// Older revisions add a point at each LogEntry end. From 310 the time step is the
			// sampling rate; below 310 it is ride plus pause time, e.g. 4.5 and 0.5 give 5000 ms.
			double totalTime = 0.0;
			if (revision >= REV_310) {
				totalTime = this.samplingRate * 1000;
			} else {
				totalTime = (rideTime + pauseTime) * 1000;				
			}
			actDateandtime.add(Calendar.MILLISECOND, (int) totalTime);
            if (revision >= REV_400) {
            	totalTime = (rideTime + pauseTime) * 1000;
            } else if (revision >= REV_330) {
                // From 330 the point distance is the running sum of Distance elements; below 330
                // it is the wheel-rotation distance.
                actDist = String.valueOf(this.absdistance);
            } else {
                actDist = String.valueOf(this.distance);
            }
			
			// add trackpoint to track
			track.addTrackPt(actLat, actLon, actDist, actEle,
					actDateandtime, actPulse, actCad, actPow, actTemp, actName);
			// Ends the entry so Distance values between entries are not summed.
			this.logEntry = false;
            
		} else if (type.equals("StartDate") || (type.equals("startDate") && revision >= REV_400)) {
			// StartDate must split into exactly six space-separated tokens: month abbreviation
			// second, day third, hh:mm:ss fourth, year sixth; other shapes leave the calendar
			// unchanged. An unknown month falls back to January, and month-1 matches Calendar's
			// zero-based months.
			String [] toks = actValue.split(" ");
			if (toks.length == 6) {
				String [] timetoks = toks[3].split(":");
				if (timetoks.length == 3) {
					int month = 1;
					if (calendarMap.containsKey(toks[1])) {
						month = calendarMap.get(toks[1]);
					}
					actDateandtime.set(Integer.parseInt(toks[5]), month-1, Integer.parseInt(toks[2]), Integer.parseInt(timetoks[0]), Integer.parseInt(timetoks[1]), Integer.parseInt(timetoks[2]));
				}
			}
		} else if (type.equals("WheelSize")) {
			// The wheel size must be read before RelativeRotations values, which are multiplied by
			// it.
			wheelSize = toInt();
		} else if (type.equals("SamplingRate") || type.equals("samplingRate")) {
			samplingRate = toDouble();
		} else if (type.equals("Bike")) {
			track.setActivity(actValue);
		} else if (type.equals("RelativeRotations")) {
			// Each value adds rotations times wheel size over 1000, e.g. 500 rotations with size
			// 2100 add 1050.0.
			this.distance += (double) toInt() * wheelSize / 1000.0;
		} else if (type.equals("Distance")) {
            if (this.logEntry) {
                this.absdistance += toDouble();
            }
		} else if (type.equals("RideTime")) {
			rideTime = toDouble();
		} else if (type.equals("PauseTime") || (type.equals("pauseTime") && revision >= REV_400)) {
			pauseTime = toDouble();
		} else if (type.equals("Altitude")) {
			// From revision 310, values longer than three characters are divided by 1000 and
			// truncated, e.g. 12345 gives 12; shorter values and older revisions are taken as they
			// are.
			if (revision >= REV_310 && actValue.length() > 3) {
				double dval;
	            try {
	                dval = Double.parseDouble(actValue);
	            } catch (NumberFormatException nfe) {
	                dval = 0.0;
	            }		            
				actEle = String.valueOf((int)(dval/1000));
			} else {
				actEle = actValue;
			}
		} else if (type.equals("Heartrate")) {
			actPulse = actValue;
		} else if (type.equals("Temperature")) {
			actTemp = actValue;
		} else if (type.equals("Cadence")) {
			actCad = actValue;
		} else if (type.equals("Power")) {
			actPow = actValue;
		} else if (type.equals("MaximumSpeed") || (type.equals("maximumSpeed") && revision >= REV_400)) {
			maxSPD = toDouble();
		} else if (type.equals("AveragePower") || (type.equals("averangePower") && revision >= REV_400)) {
			avPow = toDouble();
		} else if (type.equals("AverageCadence") || (type.equals("averangeCadence") && revision >= REV_400)) {
			avCC = toDouble();
		} else if (type.equals("AverageHeartrate") || (type.equals("averangeHeartrate") && revision >= REV_400)) {
			avHF = toDouble();
        } else if (type.equals("MaximumHeartrate") || (type.equals("maximumHeartrate") && revision >= REV_400)) {
            maxHF = toDouble();
		} else if (type.equals("Latitude")) {
			actLat = actValue;
			geoloc = true;
		} else if (type.equals("Longitude")) {
			actLon = actValue;
		}
	}

	/**
	 * SAX may split one text node into several calls, so the chunks are appended; each is trimmed,
	 * so whitespace at chunk edges is lost.
	 */
	public void characters(char[] ch, int start, int len) {
		String text = new String(ch, start, len);
		actValue += text.trim();
	}

	/**
	 * Restores per-point defaults, including the 49/8 placeholder position, and clears ride and
	 * pause time.
	 */
	private void resetVariables() {
		actDist = "0.0";
		actLon = "49";
		actLat = "8";
		actEle = "0.0";
		actPulse = "0";
		actCad = "0";
		actPow = "0";
		actTemp = "0";
		actName = "";
		this.rideTime = 0.0;
		this.pauseTime = 0.0;
	}

	/**
	 * Parses the current element text; empty or non-numeric text yields 0.0 instead of an
	 * exception.
	 */
	private double toDouble() {
		double result = 0.0;
		try {
			result = Double.valueOf(actValue).doubleValue();
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * The same for integers; decimal text such as 2.5 is not an int and gives 0.
	 */
	private int toInt() {
		int result = 0;
		try {
			result = Integer.valueOf(actValue).intValue();
		} catch (NumberFormatException e) {
		}
		return result;
	}
}
