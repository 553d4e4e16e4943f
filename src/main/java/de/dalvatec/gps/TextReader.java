package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;

/**
 * Reads what TextWriter writes: "#" comment lines, an optional line name=xxxxx with the track name
 * and one comma-separated line per point, its fields in the order given by args (names as in
 * TextWriter). Without args the fields are lat,lon,alt,date,time, the Fugawi track format.
 */
public class TextReader extends TrackReader {

	/**
	 * Used as the pattern of String.split; a comma has no special meaning there.
	 */
	final String Separator = ",";
	final String Comment = "#";

	public TextReader() {
		super("txt,dat");
	}

	protected TextReader(String argExt) {
		super(argExt);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {

		// Without args, each line is read as lat,lon,alt,date,time.
		if (args == null || args.length == 0) {
			args = new String[] { TextWriter.FieldLat, TextWriter.FieldLon, TextWriter.FieldAlt,
					TextWriter.FieldDate, TextWriter.FieldTime };
		}

		Track track = new Track();
		String line;
		while ((line = br.readLine()) != null) {
			// Only lines that start with "#" in the first column are comments; an indented "#"
			// line is parsed as data.
			if (line.trim().length() == 0 || line.startsWith(Comment)) {
				continue;
			}
			if (line.startsWith(TextWriter.FieldName + "=")) {
				// The name is taken untrimmed, everything after "name=".
				track.setName(line.substring(TextWriter.FieldName.length() + 1));
				continue;
			}
			// Defaults for fields that are missing from args or from the end of the line: position
			// 0,0, altitude 0, no date or time.
			String lat = "0.0", lon = "0.0", alt = "0", date = null, time = null, name = "";
			String cadence = "0", pulse = "0";
			// split drops trailing empty fields, so "1,2,," gives two tokens. Empty fields in the
			// middle stay as "".
			String[] tok = line.split(Separator);
			// Fields with a name this reader does not know (e.g. unused CSV columns) are skipped.
			for (int j = 0; j < args.length && j < tok.length; j++) {
				// Tokens beyond args are ignored, and so are args beyond the tokens.
				String val = tok[j].trim();
				if (args[j].equals(TextWriter.FieldLat)) {
					lat = val;
				} else if (args[j].equals(TextWriter.FieldLon)) {
					lon = val;
				} else if (args[j].equals(TextWriter.FieldAlt)) {
					alt = val;
				} else if (args[j].equals(TextWriter.FieldDate)) {
					date = val;
				} else if (args[j].equals(TextWriter.FieldTime)) {
					time = val;
				} else if (args[j].equals(TextWriter.FieldName)) {
					name = val;
				} else if (args[j].equals(TextWriter.FieldCadence)) {
					cadence = val;
				} else if (args[j].equals(TextWriter.FieldPulse)) {
					pulse = val;
				}
			}
			TrackPoint tp = new TrackPoint(lat, lon, alt, date, time);
			tp.setName(name);
			// Parsed as float and truncated, so "85.7" gives 85; an empty field gives 0.
			tp.setCadence(cadence.length() == 0 ? 0 : (int)Float.parseFloat(cadence));
			tp.setPulse(pulse.length() == 0 ? 0 : (int)Float.parseFloat(pulse));
			track.addTrackPt(tp);
		}
		return track;
	}
}
