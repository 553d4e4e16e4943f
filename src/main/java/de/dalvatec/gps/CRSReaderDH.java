package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for CRS and TCX files that collects one Track per Course or Activity, with the track
 * points only (laps and course points are left to TCXReader). Use one instance per file.
 */
public class CRSReaderDH extends DefaultHandler implements ContentHandler {

	private String		actValue = "";
	private String		actLon, actLat, actEle, actDist;	// actual parsed values
	private String		actPulse, actCadence;			// actual parsed values
	private Calendar	actDateandtime;

	private Vector<Track>	tracks = new Vector<Track>();
	private Track		track;
	private boolean		dateAvail = false;
	private boolean		isTP = false;		// inside a Trackpoint
	private boolean		isCP = false;		// inside a CoursePoint
	private boolean		hfmode = false;		// inside the HeartRateBpm of a Trackpoint

	/**
	 * @param filename the file to be parsed; the handler tells CRS and TCX apart by their elements
	 */
	public CRSReaderDH(String filename) {
		// Points read before the first readable Time get the time at which this handler was
		// created.
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
		resetVariables();
	}

	public void startElement(String ns, String localname, String type, Attributes attrs) {
		// The text is cleared at every start tag, so endElement sees only the text since the last
		// opening tag.
		actValue = "";
		if (type.equals("Course") || type.equals("Activity")) {
			track = new Track();
			track.setMode(type.equals("Course") ? Track.TrackMode.CRS : Track.TrackMode.TCX);
			// Each Course or Activity adds one track, in document order; that order is the index
			// for getTrack.
			tracks.add(track);
			dateAvail = false;
		} else if (type.equals("Trackpoint")) {
			isTP = true;
			// A value missing from a point is 0, not the previous point's value.
			resetVariables();
		} else if (type.equals("CoursePoint")) {
			isCP = true;
		} else if (type.equals("HeartRateBpm")) {
			// A HeartRateBpm outside a Trackpoint does not set the pulse of a point.
			hfmode = isTP;
		}
	}

	public void endElement(String namespace, String localname, String type) {
		if (type.equals("Trackpoint")) {
			track.addTrackPt(actLat, actLon, actDist, actEle, actDateandtime, actPulse, actCadence);
			isTP = false;
		} else if (type.equals("CoursePoint")) {
			isCP = false;
		} else if (!isTP) {
			// Outside the points only the name of the course (or the Id of the activity) is read.
			if (type.equals("Name") && !isCP && track != null && track.getName().length() == 0) {
				track.setName(actValue);
			} else if (type.equals("Id") && track != null) {
				// Every Id replaces the name, with its colons turned into spaces.
				track.setName(actValue.replace(':', ' '));
			}
		} else if (type.equals("Time")) {
			try {
				actDateandtime = Utils.convertUTCtoLocalTime(actValue);
			} catch (Exception e) {
				// An unreadable Time leaves the point with the previous time and does not set the
				// track date.
				return;
			}
			// The first readable time of a track becomes its date.
			if (!dateAvail) {
				track.setDate(actDateandtime);
				dateAvail = true;
			}
		} else if (type.equals("LatitudeDegrees")) {
			actLat = actValue;
		} else if (type.equals("LongitudeDegrees")) {
			actLon = actValue;
		} else if (type.equals("AltitudeMeters")) {
			actEle = actValue;
		} else if (type.equals("DistanceMeters")) {
			actDist = actValue;
		} else if (type.equals("Cadence")) {
			actCadence = actValue;
		} else if (type.equals("HeartRateBpm")) {
			hfmode = false;
		} else if (type.equals("Value") && hfmode) {
			// A Value counts as the pulse only inside a Trackpoint's HeartRateBpm.
			actPulse = actValue;
		}
	}

	/**
	 * Text may arrive in several chunks, which are appended until the element ends.
	 */
	public void characters(char[] ch, int start, int len) {
		actValue += new String(ch, start, len).trim();
	}

	private void resetVariables() {
		actLon = "0.0";
		actLat = "0.0";
		actEle = "0.0";
		actDist = "0.0";
		actPulse = "0";
		actCadence = "0";
	}

	/**
	 * The track of the course or activity with the given index (0 is the first), once the parser
	 * has finished with this handler.
	 */
	public Track getTrack(int courseIndex) {
		return tracks.elementAt(courseIndex);
	}
}
