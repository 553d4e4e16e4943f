package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a TCX (Training Center Database v2) DOM and serializes it, with the elements TCXReader
 * reads. args[0] "crs" writes a course (Courses/Course with its course points), "tcx" an activity
 * (Activities/Activity); without args the track mode decides (CRS gives a course).
 * All points go into one lap holding the totals of the track.
 */
public class TCXWriter extends TrackWriter {

	public TCXWriter() {
		super("tcx");
	}

	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		// args[0] takes precedence over the track mode. Any args[0] other than "crs", such as
		// "tcx", gives an activity. A null mode gives an activity too.
		boolean course = (args != null && args.length > 0) ? args[0].equals("crs")
				: track.getMode() == Track.TrackMode.CRS;

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element tcx = doc.createElement("TrainingCenterDatabase");
		doc.appendChild(tcx);
		tcx.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
		tcx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		tcx.setAttribute("xsi:schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 "
				+ "http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");

		// The lap gets its parent inside the branch. In a course, Track is a sibling of Lap under
		// Course; in an activity, Track sits inside the Lap.
		Element lap = doc.createElement("Lap");
		Element trk;
		if (course) {
			// <Courses><Course><Name/><Lap/><Track/><CoursePoint/>...
			Element crs = addElement(doc, addElement(doc, tcx, "Courses", null), "Course", null);
			addElement(doc, crs, "Name", track.getName());
			crs.appendChild(lap);
			// getTm is in seconds: the recorded time, or the time from the first to the last
			// point.
			addElement(doc, lap, "TotalTimeSeconds", String.valueOf(track.getTm()));
			// getDst is in km, but TCX wants metres, so 12.5 km is written as 12500.0.
			addElement(doc, lap, "DistanceMeters", String.valueOf(track.getDst() * 1000.0));
			addElement(doc, lap, "Intensity", "Active");
			trk = addElement(doc, crs, "Track", null);
			for (int i = 0; i < track.coursePointSize(); i++) {
				TrackPoint cp = track.getCoursePt(i);
				Element cpt = addElement(doc, crs, "CoursePoint", null);
				addElement(doc, cpt, "Name", cp.getName());
				addElement(doc, cpt, "Time", formatTime(cp.getDate()));
				addPosition(doc, cpt, cp);
				// Generic is used when no type value matches. If several matched, the last would
				// win.
				String type = TCXDefinitions.CoursePointType.Generic.getName();
				for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
					if (t.getValue() == cp.getType()) {
						type = t.getName();
					}
				}
				addElement(doc, cpt, "PointType", type);
			}
		} else {
			// <Activities><Activity Sport=..><Id/><Lap><totals/><Track/></Lap>
			Element act = addElement(doc, addElement(doc, tcx, "Activities", null), "Activity", null);
			act.setAttribute("Sport", track.getActivity() != null && track.getActivity().length() > 0
					? track.getActivity() : "Biking");
			// The Id of an activity is its start time; TCXReader makes the track name of it.
			String start = formatTime(track.size() > 0 ? track.getTrackPt(0).getDate() : track.getDate());
			// With no points, the start is the track's own date instead of the first point's time.
			addElement(doc, act, "Id", start);
			act.appendChild(lap);
			lap.setAttribute("StartTime", start);
			// The Lap children follow the schema sequence: TotalTimeSeconds, DistanceMeters,
			// MaximumSpeed, Calories, heart rates, Intensity, TriggerMethod, Track.
			addElement(doc, lap, "TotalTimeSeconds", String.valueOf(track.getTm()));
			addElement(doc, lap, "DistanceMeters", String.valueOf(track.getDst() * 1000.0));
			// Converts km/h to the m/s TCX expects: 36 km/h is written as 10.0.
			addElement(doc, lap, "MaximumSpeed", String.valueOf(track.getMaxSpeed() / 3.6));
			// Calories are always written as 0.
			addElement(doc, lap, "Calories", "0");
			// Both heart rate elements are written only when there is an average pulse. The values
			// are rounded, e.g. 142.6 gives 143.
			if (track.getAVHeartRate() > 0) {
				addElement(doc, addElement(doc, lap, "AverageHeartRateBpm", null), "Value",
						String.valueOf(Math.round(track.getAVHeartRate())));
				addElement(doc, addElement(doc, lap, "MaximumHeartRateBpm", null), "Value",
						String.valueOf(Math.round(track.getMaxHeartRate())));
			}
			addElement(doc, lap, "Intensity", "Active");
			addElement(doc, lap, "TriggerMethod", "Manual");
			trk = addElement(doc, lap, "Track", null);
		}

		for (int i = 0; i < track.size(); i++) {
			TrackPoint tp = track.getTrackPt(i);
			Element tpt = addElement(doc, trk, "Trackpoint", null);
			// Trackpoint children keep the schema order: Time, Position, AltitudeMeters,
			// DistanceMeters, HeartRateBpm, Cadence, Extensions. A point whose lat or lon is
			// exactly 0 also gets no Position.
			addElement(doc, tpt, "Time", formatTime(tp.getDate()));
			// Points without a position (e.g. logs without GPS) are written without Position.
			if (tp.getLat() != 0 && tp.getLon() != 0) {
				addPosition(doc, tpt, tp);
			}
			// Altitude and distance are written for every point, including 0.
			addElement(doc, tpt, "AltitudeMeters", String.valueOf(tp.getAlt()));
			addElement(doc, tpt, "DistanceMeters", String.valueOf(tp.getDist()));
			if (tp.getPulse() > 0) {
				addElement(doc, addElement(doc, tpt, "HeartRateBpm", null), "Value", String.valueOf(tp.getPulse()));
			}
			if (tp.getCadence() > 0) {
				addElement(doc, tpt, "Cadence", String.valueOf(tp.getCadence()));
			}
			// Extensions are written only when there is power or temperature. The test is != 0, so
			// a negative temperature counts.
			if (tp.getPower() > 0 || tp.getTemp() != 0) {
				Element tpx = addElement(doc, addElement(doc, tpt, "Extensions", null), "TPX", null);
				// Set as a plain attribute on TPX, this puts TPX and its children in the extension
				// namespace in the output.
				tpx.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
				if (tp.getPower() > 0) {
					addElement(doc, tpx, "Watts", String.valueOf(tp.getPower()));
				}
				// Temperature is no element of the schema, but TCXReader reads it.
				if (tp.getTemp() != 0) {
					addElement(doc, tpx, "Temperature", String.valueOf(tp.getTemp()));
				}
			}
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(bw));
	}

	/**
	 * Appends a child element, with the text if it is not null, and returns the child.
	 */
	private Element addElement(Document doc, Element parent, String name, String text) {
		Element elem = doc.createElement(name);
		if (text != null) {
			elem.appendChild(doc.createTextNode(text));
		}
		parent.appendChild(elem);
		return elem;
	}

	private void addPosition(Document doc, Element parent, TrackPoint tp) {
		Element pos = addElement(doc, parent, "Position", null);
		addElement(doc, pos, "LatitudeDegrees", String.valueOf(tp.getLat()));
		addElement(doc, pos, "LongitudeDegrees", String.valueOf(tp.getLon()));
	}

	/**
	 * UTC time with a trailing Z at whole seconds, e.g. 2009-07-11T19:01:11Z.
	 */
	private String formatTime(Calendar date) {
		// A new formatter on each call, so no SimpleDateFormat state is shared between calls.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// The 'Z' in the pattern is literal text. Without the UTC zone, local time would be
		// labelled as UTC.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Milliseconds are dropped. A null date throws NullPointerException.
		return df.format(date.getTime());
	}
}
