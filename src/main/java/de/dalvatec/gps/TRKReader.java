package de.dalvatec.gps;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads CompeGPS track files (.trk, e.g. written by gpsbabel -o compegps) with positions in
 * degrees. Of the records, whose type is the first character of the line, only these are used:
 * <pre>
 * N  track name
 * T  A 49.8721660000ºN 8.6512490000ºE 21-JUL-07 08:14:45.000 s 152.0 ...
 * </pre>
 * i.e. latitude, longitude, date and time (UTC), a flag and the altitude in metres.
 */
public class TRKReader extends TrackReader {

	public TRKReader() {
		super("trk");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		Track track = new Track();
		// Locale.ENGLISH so that month names like "JUL" parse under any default locale. Two-digit
		// years are resolved by SimpleDateFormat's century rule.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String line;
		while ((line = br.readLine()) != null) {
			if (line.startsWith("N ")) {
				// substring(1) drops the record type "N".
				track.setName(line.substring(1).trim());
			} else if (line.startsWith("T ")) {
				// For the example line, tok is [T, A, lat, lon, date, time, s, altitude]. A
				// shorter T line throws ArrayIndexOutOfBoundsException.
				String[] tok = line.trim().split("\\s+");
				Calendar cal = Calendar.getInstance();
				// The time token "08:14:45.000" is parsed only as far as the pattern goes, so the
				// milliseconds are dropped.
				cal.setTime(df.parse(tok[4] + " " + tok[5]));
				track.addTrackPt(degrees(tok[2]), degrees(tok[3]), tok[7], cal);
			}
		}
		return track;
	}

	/**
	 * "49.87ºN" gives "49.87", "8.65ºW" gives "-8.65"; the degree sign may come in any encoding.
	 */
	private String degrees(String coord) {
		// Removes everything but digits and points: the degree sign in any encoding, the
		// hemisphere letter and any minus sign.
		String val = coord.replaceAll("[^0-9.]", "");
		// The sign comes only from the last character, the hemisphere letter.
		char hemisphere = coord.charAt(coord.length() - 1);
		return (hemisphere == 'S' || hemisphere == 'W') ? "-" + val : val;
	}
}
