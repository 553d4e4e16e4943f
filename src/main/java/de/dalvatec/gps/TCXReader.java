/*
 * Parses TCX and CRS XML with a SAX parser, acting as its own content handler, and builds a Track
 * of track points, course points and laps. startElement sets flags for the element opened;
 * endElement stores the element's text according to those flags and adds a point when a Trackpoint
 * or CoursePoint closes. Lap summary values read outside points are held in fields and attached as
 * a lap at the lap's first track point, while altitude rises between points add up to the lap's
 * ascent.
 */
package de.dalvatec.gps;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TCXReader extends TrackReader implements ContentHandler {
	/**
	 * Sentinel for lastHM meaning no altitude has been seen yet in the lap.
	 */
	private final int NO_VALUE = -9999;
	private String actValue = "";
	private String actLon = "0.0";
	private String actLat = "0.0";
	private String actDist = "0.0";
	private String actEle = "0.0";
	private String actPulse = "0";
	private String actCad = "0";
	private String actPow = "0";
	private String actTemp = "0";
	private String actName = "";
	private String actType = "0";
	private Calendar actDateandtime;
	private Track track = null;
	private boolean dateAvail;
	/**
	 * hfmode, hfavmode and hfmaxmode tell which heart-rate element encloses the next Value, so it
	 * goes to the point, the average or the maximum.
	 */
	private boolean hfmode;
	private boolean hfavmode = false;
    private boolean hfmaxmode = false;
	/**
	 * Element whose start clears dateAvail: Lap for .tcx files, Course after a Courses element.
	 */
	private String courseTok = "Course";
	/**
	 * True inside Trackpoint or CoursePoint; separates point values from lap summary values that
	 * share element names.
	 */
	private boolean isTP = false;
	private boolean newLap = false;
	/**
	 * Lap summary values, read while isTP is false and handed to addLap at the lap's first track
	 * point.
	 */
	private double lapSpeed;
	private double lapDst;
	private double lapPulse;
    private double lapMaxPulse;
	private double lapSeconds;
    /**
     * lapHM is the lap's banked ascent, lapSumHM the climb since the last drop, lastHM the
     * previous altitude; lapNo counts laps added.
     */
    private int lapHM;
    private int lapSumHM;
    private int lastHM;
    private int lapNo;

	public TCXReader() {
		// Registers the crs and tcx extensions; the calendar set up here is replaced by each
		// parsed point time.
		super("crs,tcx");
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		this.track = new Track();
		resetVariables();
		dateAvail = false;
		hfmode = false;
		this.lapNo = 0;
        this.lapHM = 0;
        this.lapSumHM = 0;
        this.lastHM = NO_VALUE;
		// indexOf > 0 needs text before .tcx; for other names courseTok keeps its current value.
		if (filename != null && filename.toLowerCase().indexOf(".tcx") > 0) {
			// .tcx files use Lap, .crs files use Course
			this.courseTok = "Lap";
		}
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// external entities are not resolved
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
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
		actValue = "";
        // Lap is checked outside the chain below, since courseTok may also be Lap and that branch
        // must run as well.
        if (type.equals("Lap")) {
            this.newLap = true;            
        }
		// A Courses element switches to course mode whatever the filename said.
		if (type.equals("Courses")) {
			this.courseTok = "Course";
			track.setMode(Track.TrackMode.CRS);
		} else if (type.equals(this.courseTok)) {
			dateAvail = false;
		} else if (type.equals("HeartRateBpm")) {
			hfmode = true;
		} else if (type.equals("AverageHeartRateBpm")) {
			hfavmode = true;
        } else if (type.equals("MaximumHeartRateBpm")) {
            hfmaxmode = true;
		} else if (type.equals("Trackpoint") || type.equals("CoursePoint")) {
			isTP = true;
		} else if (type.equals("Activity")) {
			track.setMode(Track.TrackMode.TCX);
		}
		
		// A Sport attribute on any element sets the activity.
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.getQName(i).equals("Sport")) {
				track.setActivity(attrs.getValue(i));
				System.out.println("Sport: "+track.getActivity());
				break;
			}			
		}
	}

	@Override
	public void endElement(String namespace, String localname, String type) {
		if (type.equals("Trackpoint") || type.equals("CoursePoint")) {
			isTP = false;
            // A CoursePoint gets its type code by matching PointType text against the names; no
            // match gives 0.
            if (!type.equals("Trackpoint")) {
				int pointType = 0;
				for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
					if (t.getName().equals(actType)) {
						pointType = t.getValue();
						break;
					}
				}
				// Distance and altitude come from the first track point later than the course
				// point: distance at that point, altitude from the one before, or from it when it
				// is first. With no later point both stay 0, so track points must precede course
				// points.
				double dst = 0;
				int ele = 0;
				for (int i=0; i < track.size(); i++) {
					if (track.getTrackPt(i).getDate().after(actDateandtime)) {
						dst = track.getDistanceTo(i);
						if (i!=0) {
							ele = track.getTrackPt(i-1).getAlt();
						} else {
							ele = track.getTrackPt(i).getAlt();
						}
						break;
					}
				}
				track.addCoursePt(actLat, actLon, String.valueOf(ele), actName, actDateandtime, pointType, dst);
			} else {
				TrackPoint tp = new TrackPoint(actLat, actLon, actDist, actEle,
						actDateandtime, actPulse, actCad, actPow, actTemp, actName);
                // The first Trackpoint after a Lap start creates the lap from the summary fields
                // read so far and marks the point; ascent tracking restarts for the new lap.
                if (newLap) {
                    track.addLap(actDateandtime, actLat, actLon, actEle, lapDst, lapSeconds, (int)lapPulse, (int)lapMaxPulse, lapSpeed);
                    tp.setNewLap(newLap);
                    newLap = false;
                    this.lapHM = 0;
                    this.lapSumHM = 0;
                    this.lapNo++;
                    this.lastHM = NO_VALUE;
                }
                track.addTrackPt(tp);
			}
            // Clears point values so the next point does not inherit them.
            resetVariables();
		} else if (type.equals("Time")) {
			// Only times inside a point are read; an unparsable time is skipped and the previous
			// time kept.
			if (!isTP) {
				return;
			}
			try {
				actDateandtime = Utils.convertUTCtoLocalTime(actValue);
			} catch (Exception e) {
				return;
			}
			// The first valid point time after each courseTok start becomes the track date.
			if (dateAvail == false) {
				track.setDate(actDateandtime);
				dateAvail = true;
			}
		} else if (type.equals("LongitudeDegrees")) {
			actLon = actValue;
		} else if (type.equals("LatitudeDegrees")) {
			actLat = actValue;
		} else if (type.equals("AltitudeMeters")) {
			actEle = actValue;
            // Rises add to lapSumHM; a drop banks the pending climb into lapHM only if it exceeds
            // the settings threshold, else discards it. E.g. 100, 110, 125, 120 with threshold 20:
            // the climb of 25 is banked at 120; with threshold 30 it is dropped.
            int actHM = (int)Double.parseDouble(actValue);
            if (this.lastHM != NO_VALUE && actHM > this.lastHM) {
                this.lapSumHM += actHM - this.lastHM;
            }
            if (actHM < this.lastHM) {
                if (this.lapSumHM > DalvaTec.getSettings().getAltThreshold()) {
                    this.lapHM += this.lapSumHM;
                }
                this.lapSumHM = 0;
            }
            this.lastHM = actHM;
		} else if (type.equals("DistanceMeters")) {
			actDist = actValue;
			// Outside a point, DistanceMeters is the lap total.
			if (!isTP) {
				this.lapDst = Double.parseDouble(actValue);
			}
		} else if (type.equals("Lap")) {
			// Sets the altitude on the lap opened last; a lap without track points has no lap of
			// its own (newLap is still set) and is passed over.
			if (track.getMode() != Track.TrackMode.CRS && !this.newLap)
				track.getLap(this.lapNo-1).setAlt(this.lapHM+this.lapSumHM);
			this.newLap = false;
		} else if (type.equals("MaximumSpeed")) {
			// Times 3600/1000 turns metres per second into km/h, e.g. 8.5 gives 30.60 after
			// formatting; replacing a comma lets Float.valueOf read a locale decimal comma. The
			// track keeps the highest value.
			float kmval = ((Float.parseFloat(actValue) * 3600) / 1000);
			DecimalFormat f = new DecimalFormat("#0.00");
			String kmstr = f.format(kmval);
			kmstr = kmstr.replaceAll(",", ".");
			if (Float.valueOf(kmstr).floatValue() > track.getMaxSPD()) {
				track.setMaxSPD(Float.valueOf(kmstr).floatValue());
			}
			if (!isTP) {
				this.lapSpeed = Float.valueOf(kmstr).floatValue();
			}
		} else if (type.equals("Name") && actValue != null) {
			// Inside a point the name labels the point; otherwise only the first non-empty name is
			// set on the track.
			if (isTP) {
				actName = actValue;
			} else {
				if (track.getName() == null || track.getName().length() == 0) {
					track.setName(actValue);			
				}
			}
		} else if (type.equals("HeartRateBpm")) {
			// Leaving HeartRateBpm stops later Value elements from being taken as the point's
			// pulse.
			hfmode = false;
			if (actPulse.equals("0.0")) {
				actPulse = actValue;
			}
		} else if (type.equals("AverageHeartRateBpm")) {
            hfavmode = false;
		} else if (type.equals("MaximumHeartRateBpm")) {
            hfmaxmode = false;
		} else if (type.equals("Equipment")) {
			track.setEquipment(actValue);
			System.out.println("Equipment: "+track.getEquipment());
		} else if (type.equals("Value")) {
			if (hfmode) {
				actPulse = actValue;
			} else if (hfavmode) {
				// Average and maximum heart rate overwrite the track's values each time, so the
				// last one read wins; outside a point they are also the lap's values.
				track.setRealAvgPulse(Double.parseDouble(actValue));
				if (!isTP) {
					this.lapPulse = Double.parseDouble(actValue);
				}
            } else if (hfmaxmode) {
                track.setRealMaxPulse(Double.parseDouble(actValue));
                if (!isTP) {
                    this.lapMaxPulse = Double.parseDouble(actValue);
                }
			}
		} else if (type.equals("Cadence")) {
			actCad = actValue;
		} else if (type.equals("Watts")) {
			actPow = actValue;
		} else if (type.equals("Temperature")) {
			actTemp = actValue;
		} else if (type.equals("TotalTimeSeconds")) {
			// TotalTimeSeconds values add up, so the track's real time is the sum over laps; an
			// unparsable value is skipped here.
			double lastTm = track.getRealTm();
			try {
				track.setRealTm(lastTm+Double.parseDouble(actValue));	
			} catch (NumberFormatException nfe) {
			}			
			if (!isTP) {
				this.lapSeconds = Double.parseDouble(actValue);
			}
		} else if (type.equals("PointType")) {
			actType = actValue;
		} else if (type.equals("Id") && actValue != null) {
			// Id overwrites the track name unconditionally, with colons turned to spaces, e.g. a:b
			// becomes a b.
			track.setName(actValue.replace(':', ' '));					
		}
	}

	/**
	 * Chunks of one text node are appended, each trimmed, so whitespace at chunk edges is lost.
	 */
	public void characters(char[] ch, int start, int len) {
		String text = new String(ch, start, len);
		actValue += text.trim();
	}

	/**
	 * Restores per-point defaults, with positions at 0.0, and the type text that CoursePoint
	 * matching reads.
	 */
	private void resetVariables() {
		actLon = "0.0";
		actLat = "0.0";
		actDist = "0.0";
		actEle = "0.0";
		actPulse = "0";
		actCad = "0";
		actPow = "0";
		actTemp = "0";
		actName = "";
		actType = "0";
	}
}
