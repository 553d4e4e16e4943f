/*
 * Writes a track as comma-separated text. The output starts with "#" comment lines describing the
 * chosen fields, then an optional name=... line, then one row per point with the fields in args
 * order. TrackWriter.write picks this writer for .txt or .dat names, opens the file, and closes it
 * after this method returns.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;
import java.util.Calendar;

public class TextWriter extends TrackWriter {

	final String Separator = ",";
	final String Comment = "#";
	public static final String FieldLat = "lat";
	public static final String FieldLon = "lon";
	public static final String FieldAlt = "alt";
	public static final String FieldDate = "date";
	public static final String FieldTime = "time";
	public static final String FieldName = "name";
	public static final String FieldCadence = "cadence";
	public static final String FieldPulse = "pulse";
	

	public TextWriter() {
		super("txt,dat");
	}
	
	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		
		// Use default output options if none are set.
		if (args == null) {
			// With no args, each row holds lat, lon, alt, date and time, in that order.
			args = new String[5];
			args[0] = FieldLat;
			args[1] = FieldLon;
			args[2] = FieldAlt;
			args[3] = FieldDate;
			args[4] = FieldTime;
		}
	
		try {
			bw.write(Comment + " " + "Each record includes the following fields");
			bw.newLine();

			bw.write(Comment);
			bw.newLine();

			// Header lines follow the args order. Any field without a fixed description, including
			// name, cadence and pulse, is echoed as "# " plus the field name itself.
			for (int i = 0; i < args.length; i++)
				if (args[i].equals(FieldLat)) {
					bw.write(Comment + " " +
							"Latitude in decimal degrees (negative is south)");
					bw.newLine();
				} else if (args[i].equals(FieldLon)) {
					bw.write(Comment + " " +
							"Longitude in decimal degrees (negative is west)");
					bw.newLine();
				} else if (args[i].equals(FieldAlt)) {
					bw.write(Comment + " " + "Altitude in meters");
					bw.newLine();
				} else if (args[i].equals(FieldDate)) {
					bw.write(Comment + " " + "Date in YYYYMMDD");
					bw.newLine();
				} else if (args[i].equals(FieldTime)) {
					bw.write(Comment + " " + "Time in hhmmss");
					bw.newLine();
				} else {
					bw.write(Comment + " " + args[i]);
					bw.newLine();
				}

			// Track name is written as one single line name=xxxxx.
			if (track.getName() != null && track.getName().length() > 0 &&
					!track.getName().toLowerCase().equals("track")) {
				// Reached only when the name is non-null, non-empty and not "track" in any letter
				// case.
				bw.write(FieldName + "=" + track.getName());
				bw.newLine();
			}			
			
			// A point whose latitude or longitude is exactly 0 produces no row.
			for (int i = 0; i < track.size(); i++) {
				// Don't write points with no latitude or longitude
				if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0) {
					// An unrecognised field name writes no value but still gets its separator, so
					// the columns stay aligned with the header.
					for (int j = 0; j < args.length; j++) {
						if (args[j].equals(FieldLat)) {
							bw.write(String.valueOf(track.getTrackPt(i).getLat()));
						} else if (args[j].equals(FieldLon)) {
							bw.write(String.valueOf(track.getTrackPt(i).getLon()));
						} else if (args[j].equals(FieldAlt)) {
							bw.write(String.valueOf(track.getTrackPt(i).getAlt()));
						} else if (args[j].equals(FieldDate)) {
							bw.write(formatFugawiDate(track.getTrackPt(i).getDate()));
						} else if (args[j].equals(FieldTime)) {
							bw.write(formatFugawiTime(track.getTrackPt(i).getDate()));
						} else if (args[j].equals(FieldName)) {
							bw.write(track.getTrackPt(i).getName());
						} else if (args[j].equals(FieldCadence)) {
							bw.write(String.valueOf(track.getTrackPt(i).getCadence()));
						} else if (args[j].equals(FieldPulse)) {
							bw.write(String.valueOf(track.getTrackPt(i).getPulse()));
						}
						// The separator goes only between fields, so three fields give two commas
						// and no trailing one.
						if (j < args.length - 1) {
							bw.write(Separator);
						}
					}
	
					bw.newLine();
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private String formatFugawiDate(Calendar date) {
		// Calendar.MONTH counts from 0, hence the +1; month index 0 is written as "01".
		return formatStr(date.get(Calendar.YEAR)) + 
				formatStr(date.get(Calendar.MONTH) + 1) + 
				formatStr(date.get(Calendar.DAY_OF_MONTH));
	}
	
	private String formatFugawiTime(Calendar date) {
		// HOUR_OF_DAY runs from 0 to 23, so 9 h 5 min 30 s becomes "090530".
		return formatStr(date.get(Calendar.HOUR_OF_DAY)) +
				formatStr(date.get(Calendar.MINUTE)) +
				formatStr(date.get(Calendar.SECOND));
	}
	
	private String formatStr(int val) {
		// Only values below 10 get one leading zero: 7 becomes "07", while 42 stays "42".
		if (val < 10) {
			return "0" + String.valueOf(val);
		}
		
		return String.valueOf(val);	
	}
}
