/*
 * TrackPoint holds one sample of a recorded tour: the time of day in seconds, distance, altitude,
 * gradient, pulse, speed, power, cadence, temperature, position and a Calendar date, plus smoothed
 * copies of distance, gradient, power and speed. Every constructor ends up in the nine-argument
 * one, which starts the smoothed copies equal to the raw values; the string and Calendar
 * constructors then parse their input on top of those defaults. The output methods turn the point
 * into a CSV line, a tab-separated line, HTML table cells or a 20-byte binary record.
 */
package de.dalvatec.tour;

import de.dalvatec.util.Utils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Cloning is shallow, so a clone shares the same date Calendar with its source, and
 * setDate(int...) on either one changes both.
 */
public class TrackPoint implements Cloneable {

	/**
	 * For example, 14:30:05 is stored as 14*3600 + 30*60 + 5 = 52205.
	 */
	private int time;		// time in sec since 00:00.00
	
	private int dist;		// dist in m
	/**
	 * The smoothed fields start equal to their raw fields and are replaced through setSmoothData
	 * or their own setters; toCSV reads the smoothed values, and toString also prints distSm.
	 */
	private int distSm;		// dist in m
	private int alt;		// alt in m
	/**
	 * Ratio, not percent: the output methods multiply by 100, so 0.045 prints as 4.5.
	 */
	private double grad;	// grad in rel. 1
	private double gradSm;	// grad in rel. 1
	private int pulse;		// pulse in bpm
	/**
	 * The output methods multiply by 3.6 to give km/h, so 5.0 m/s prints as 18.0.
	 */
	private double speed;	// speed in m/s
	private double speedSm;	// speed in m/s
	private int power;		// current power in Watts
	private int powerSm;		// current power in Watts
	private int cadence;	// cadence in rpm
	private int temp;		// current temperature in degree celsius
	private double lat;
	private double lon;
	private int type;
	private boolean newLap;

	/**
	 * The Calendar-based constructors derive time from this date, but the setters for time and
	 * date do not update each other afterwards.
	 */
	private Calendar date;
	private String name;
	
	private double width;
	private double length;
	private double meridian;

	/**
	 * The date starts at the current moment, and each smoothed field starts as a copy of its raw
	 * value.
	 */
	public TrackPoint(int time, int distance, int alti, double grad, int pulse,
			double speed, int power, int cadence, int temp) {
		newLap = false;
		date = Calendar.getInstance();
		this.time = time;
		dist = distance;
		distSm = dist;
		alt = alti;
		this.grad = grad;
		gradSm = grad;
		this.pulse = pulse;
		this.speed = speed;
		speedSm = speed;
		this.power = power;
		powerSm = power;
		this.cadence = cadence;
		this.temp = temp;
		this.lat = 0.0;
		lon = 0.0;
		width = 0.0;
		length = 0.0;
		meridian = 0.0;
		name = "";
		type = 0;
	}

	public TrackPoint() {
		this(0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	public TrackPoint(int time, int dist, int alt, int pulse, int cadence,
			int temp) {
		this(time, dist, alt, 0.0, pulse, 0.0, 0, cadence, temp);
	}

	/**
	 * Accepts three time forms. Six characters "HHMMSS" give a date on 1970-01-01 at that clock
	 * time. Nineteen characters containing a space are read as day, month and year plus a clock
	 * time and converted from UTC. Any other string longer than six characters goes straight to
	 * the UTC converter. Shorter strings leave time at 0 and the date at the current moment.
	 */
	public TrackPoint(String lat, String lon, String alt, String time) {
		this(0, 0, 0, 0.0, 0, 0.0, 0, 0, 0);
		setGeoData(lat, lon);
		setAlt(alt);
		int fh = 0, fm = 0, fs = 0;
		if (time != null) {
			if (time.length() == 6) {
				// Parsing through Float and truncating means "123456" gives 12 h, 34 min, 56 s, so
				// time = 45296.
				fh = (int) Float.parseFloat(time.substring(0, 2));
				fm = (int) Float.parseFloat(time.substring(2, 4));
				fs = (int) Float.parseFloat(time.substring(4));
				setDate(1970, 1, 1, fh, fm, fs);
				this.time = fh * 3600 + fm * 60 + fs;
			} else if (time.length() == 19 && time.indexOf(" ") > 0) {
				
				// convert GPX UTC time format to local time and create
				// a TrackPoint
				String[] datefield = time.split(" ");				
				// The day sits at characters 0-1, the month at 3-4 and the year at 6-9. The
				// separators between them are not checked; they are rebuilt into
				// "yyyy-mm-ddThh:mm:ssZ" for the converter.
				String dntStr = datefield[0].substring(6,10) + "-";
				dntStr += datefield[0].substring(3,5) + "-";
				dntStr += datefield[0].substring(0,2) + "T";
				dntStr +=	datefield[1] + "Z";
				try {
					this.date = Utils.convertUTCtoLocalTime(dntStr);
				} catch (Exception e) {
					// If the conversion fails, the constructor returns with time still 0 and the
					// date still at the current moment from the primary constructor.
					return;
				}
				// Only the local hour, minute and second go into time; the day part stays in date
				// alone.
				int fh2 = date.get(Calendar.HOUR_OF_DAY);
				int fm2 = date.get(Calendar.MINUTE);
				int fs2 = date.get(Calendar.SECOND);
				this.time = fh2 * 3600 + fm2 * 60 + fs2;
				
			} else if (time.length() > 6) {
				
				// convert GPX UTC time format to local time and create
				// a TrackPoint
				try {
					this.date = Utils.convertUTCtoLocalTime(time);
				} catch (Exception e) {
					return;
				}
				int fh2 = date.get(Calendar.HOUR_OF_DAY);
				int fm2 = date.get(Calendar.MINUTE);
				int fs2 = date.get(Calendar.SECOND);
				this.time = fh2 * 3600 + fm2 * 60 + fs2;
				
			}
		} else {
			// use default values (see above)
			setDate(1970, 1, 1, fh, fm, fs);
			this.time = 0;
		}
	}

	/**
	 * The Calendar is cloned, so later changes to the caller's object do not reach this point. The
	 * Monday and four-day settings affect only the week-of-year fields.
	 */
	public TrackPoint(String lat, String lon, String alt, Calendar time) {
		this(0, 0, 0, 0.0, 0, 0.0, 0, 0, 0);
		setGeoData(lat, lon);
		setAlt(alt);
		this.date = (Calendar) time.clone();
		date.setMinimalDaysInFirstWeek(4);
		date.setFirstDayOfWeek(Calendar.MONDAY);

		this.time = date.get(Calendar.HOUR_OF_DAY) * 3600
				+ date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND);

	}

	/**
	 * A point built only from a position and a name, stamped with the current moment and its clock
	 * time.
	 */
	public TrackPoint(String lat, String lon, String name) {
		this(0, 0, 0, 0.0, 0, 0.0, 0, 0, 0);
		setGeoData(lat, lon);
		setName(name);
		date = Calendar.getInstance();
		date.setMinimalDaysInFirstWeek(4);
		date.setFirstDayOfWeek(Calendar.MONDAY);

		this.time = date.get(Calendar.HOUR_OF_DAY) * 3600
				+ date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND);
	}

	/**
	 * Each value is parsed on its own. A malformed one prints a stack trace and keeps 0, so one
	 * bad field does not lose the others. Distance is rounded ("1234.6" gives 1235), while pulse
	 * and cadence are truncated ("142.9" gives 142).
	 */
	public TrackPoint(String lat, String lon, String dist, String alt, Calendar time, String pulse,
			String cadence) {
		this(lat, lon, alt, time);
		try {
			this.pulse = (int) Float.parseFloat(pulse);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			this.cadence = (int) Float.parseFloat(cadence);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			this.dist = Math.round(Float.parseFloat(dist));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
	}

	/**
	 * Same as above, plus power (rounded) and temperature (truncated); a null name leaves the
	 * empty default in place.
	 */
	public TrackPoint(String lat, String lon, String dist, String alt, Calendar time, String pulse, String cadence, String pow, String temp, String name) {
		this(lat, lon, alt, time);
		if (name != null) {
			this.name = name;
		}
		try {
			this.pulse = (int) Float.parseFloat(pulse);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			this.cadence = (int) Float.parseFloat(cadence);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			this.dist = Math.round(Float.parseFloat(dist));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			this.power = Math.round(Float.parseFloat(pow));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			this.temp = (int) Float.parseFloat(temp);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
	}

	/**
	 * The date is read only when it has exactly 8 characters "YYYYMMDD", and the time only when it
	 * has exactly 6 characters "HHMMSS". Otherwise the defaults 1970-01-01 and 00:00:00 are used,
	 * with time 0.
	 */
	public TrackPoint(String lat, String lon, String alt, String argDate, String argTime) {
		this(0, 0, 0, 0.0, 0, 0.0, 0, 0, 0);
		setGeoData(lat, lon);
		setAlt(alt);
		int dy = 1970, dm = 1, dd = 1;
		if (argDate != null && argDate.length() == 8) {
			dy = (int) Float.parseFloat(argDate.substring(0, 4));
			dm = (int) Float.parseFloat(argDate.substring(4, 6));
			dd = (int) Float.parseFloat(argDate.substring(6));
		}
		int fh = 0, fm = 0, fs = 0;
		if (argTime != null && argTime.length() == 6) {
			fh = (int) Float.parseFloat(argTime.substring(0, 2));
			fm = (int) Float.parseFloat(argTime.substring(2, 4));
			fs = (int) Float.parseFloat(argTime.substring(4));
			this.time = fh * 3600 + fm * 60 + fs;
		} else {
			// use default values
			this.time = 0;
		}
		setDate(dy, dm, dd, fh, fm, fs);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * The seconds-of-day value is treated as an offset from the epoch and printed in GMT, so 52205
	 * shows as 14:30:05 with no zone shift; the date is also printed in GMT.
	 */
	@Override
	public String toString() {
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM,
				new Locale("de"));
		tf.setTimeZone(TimeZone.getTimeZone("GMT"));
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, new Locale("de"));
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		String strTmp = "time: " + tf.format(new Date(time * 1000))
				+ " Date: " + df.format(date.getTime()) + "  " + " Lat: " + lat + "  "
				+ " Lon: " + lon + "  " + " Dist: " + dist + "  " + " Dist Sm: " + distSm + "  " + " Alti: " + alt + " Pulse: " + pulse + " Cad: " + cadence + " Temp: " + temp;
		return strTmp;
	}

	/**
	 * Both coordinates are reset together: if only lon fails to parse, lat already parsed is set
	 * back to 0.0 as well.
	 */
	public void setGeoData(String argLat, String argLon) {
		try {
			lat = Double.parseDouble(argLat);
			lon = Double.parseDouble(argLon);

		} catch (NumberFormatException ex) {
			// latitude and longitude is defined by default values 0.0
			// see i.e. the constructor
			lat = 0.0;
			lon = 0.0;
		}
	}

	public void setGeoData(double argLat, double argLon) {
		lat = argLat;
		lon = argLon;
	}

	/**
	 * Semicolon line built from the smoothed values, using the default locale's number format, so
	 * the decimal and grouping separators depend on the platform. Distance is shown in km with at
	 * least three decimals (12345 m gives 12.345 in a locale that uses a point), gradient in
	 * percent and speed in km/h.
	 */
	public String toCSV() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM,
				new Locale("de"));
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(3);

		String strTmp = df.format(new Date(time * 1000)) + ';'
				+ nf.format((float) distSm / 1000.0f) + ';'
				+ alt + ';'
				+ nf.format((float)(gradSm * 100.0)) + ';'
				+ pulse + ';'
				+ nf.format((float)(speedSm * 3.6)) + ';'
				+ Math.round(powerSm) + ';'
				+ cadence + ';'
				+ temp + ';';
		// Raising the minimum to 7 also raises the maximum, so the coordinates print with exactly
		// seven decimals.
		nf.setMinimumFractionDigits(7);
		strTmp = strTmp + nf.format(lat) + ';' + nf.format(lon);

		return strTmp;
	}

	/**
	 * Tab-separated line built from the raw values rather than the smoothed ones, with a US locale
	 * so the decimal separator is always a point.
	 */
	public String toCDM() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM,
				new Locale("de"));
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(3);

		String strTmp = df.format(new Date(time * 1000)) + '\t'
				+ nf.format((float) dist / 1000.0f) + '\t'
				+ alt + '\t'
				+ nf.format((float)(grad * 100.0)) + '\t'
				+ pulse + '\t'
				+ nf.format((float)(speed * 3.6)) + '\t'
				+ Math.round(power) + '\t'
				+ cadence + '\t'
				+ temp + '\t';
		nf.setMinimumFractionDigits(7);
		strTmp = strTmp + nf.format(lat) + '\t' + nf.format(lon);

		return strTmp;
	}

	/**
	 * Produces only the td cells of a row, without the tr element. Distance has exactly two
	 * decimals (12340 m gives 12.34), gradient and speed exactly one, and the coordinates exactly
	 * seven.
	 */
	public String toHTM() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM,
				new Locale("de"));
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		String strTmp = "<td>" + df.format(new Date(time * 1000)) + "</td>"
				+ "<td>" + nf.format((float) dist / 1000.0f) + "</td>";
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		strTmp = strTmp
				+ "<td>" + alt + "</td>"
				+ "<td>" + nf.format((float)(grad * 100.0)) + "</td>"
				+ "<td>" + pulse + "</td>"
				+ "<td>" + nf.format((float)(speed * 3.6)) + "</td>"
				+ "<td>" + Math.round(power) + "</td>"
				+ "<td>" + cadence + "</td>"
				+ "<td>" + temp + "</td>";
		nf.setMinimumFractionDigits(7);
		nf.setMaximumFractionDigits(7);
		strTmp = strTmp + "<td>" + nf.format(lat) + "</td><td>" + nf.format(lon)+"</td>";

		return strTmp;
	}

	/**
	 * Little-endian 20-byte record: bytes 0-3 hold the start plus time in seconds, 4-7 the time of
	 * day, 8-11 the distance in 10 m units, 12-13 the altitude, 14-16 pulse, cadence and
	 * temperature, and 17-19 zero.
	 */
	public byte[] toTUR(long startDateTimeInSec) {
		byte[] tpd = new byte[20];
		// The long sum is cut to int before it is split into bytes.
		int secSince01011970 = (int) (startDateTimeInSec + time);
		tpd[0] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[1] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[2] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[3] = (byte) (secSince01011970 % 256);
		int ti = time;
		tpd[4] = (byte) (ti % 256);
		ti /= 256;
		tpd[5] = (byte) (ti % 256);
		ti /= 256;
		tpd[6] = (byte) (ti % 256);
		ti /= 256;
		tpd[7] = (byte) (ti % 256);
		// For example, 12345 m becomes 1234 = 4*256 + 210, giving bytes 210, 4, 0, 0.
		int di = dist/10;
		tpd[8] = (byte) (di % 256);
		di /= 256;
		tpd[9] = (byte) (di % 256);
		di /= 256;
		tpd[10] = (byte) (di % 256);
		di /= 256;
		tpd[11] = (byte) (di % 256);
		int ai = alt;
		tpd[12] = (byte) (ai % 256);
		// For a negative altitude the remainder is negative, and forcing the high byte to 255
		// yields 16-bit two's complement. For example, -5 gives bytes 0xFB, 0xFF; this works down
		// to -256.
		if (ai >= 0) {
			ai /= 256;
			tpd[13] = (byte) (ai % 256);
		} else {
			tpd[13] = (byte) (255);
		}
		// Single bytes keep only the low 8 bits, so a temperature of -3 is stored as 0xFD.
		tpd[14] = (byte) (this.pulse);
		tpd[15] = (byte) (this.cadence);
		tpd[16] = (byte) (this.temp);
		tpd[17] = (byte) (0);
		tpd[18] = (byte) (0);
		tpd[19] = (byte) (0);

		return tpd;
	}
	
	/**
	 * Builds the same byte layout from arguments instead of fields; any change to the layout has
	 * to be made in both methods.
	 */
	public static byte[] toTUR(long startDateTimeInSec, int time, int dist, int alt, int pulse, int cadence, int temp) {
		byte[] tpd = new byte[20];
		int secSince01011970 = (int) (startDateTimeInSec + time);
		tpd[0] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[1] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[2] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[3] = (byte) (secSince01011970 % 256);
		int ti = time;
		tpd[4] = (byte) (ti % 256);
		ti /= 256;
		tpd[5] = (byte) (ti % 256);
		ti /= 256;
		tpd[6] = (byte) (ti % 256);
		ti /= 256;
		tpd[7] = (byte) (ti % 256);
		int di = dist/10;
		tpd[8] = (byte) (di % 256);
		di /= 256;
		tpd[9] = (byte) (di % 256);
		di /= 256;
		tpd[10] = (byte) (di % 256);
		di /= 256;
		tpd[11] = (byte) (di % 256);
		int ai = alt;
		tpd[12] = (byte) (ai % 256);
		if (ai >= 0) {
			ai /= 256;
			tpd[13] = (byte) (ai % 256);
		} else {
			tpd[13] = (byte) (255);
		}
		tpd[14] = (byte) (pulse);
		tpd[15] = (byte) (cadence);
		tpd[16] = (byte) (temp);
		tpd[17] = (byte) (0);
		tpd[18] = (byte) (0);
		tpd[19] = (byte) (0);

		return tpd;
	}


	/**
	 * Takes a 1-based month and converts it to Calendar's 0-based month. The milliseconds and time
	 * zone already in the Calendar are kept.
	 */
	public void setDate(int yyyy, int mm, int dd, int hour, int min, int sec) {
		date.set(yyyy, mm - 1, dd, hour, min, sec);
	}

	/**
	 * Milliseconds since the epoch divided by 1000, truncated.
	 */
	public long getDateTimeInSec() {
		return date.getTimeInMillis() / 1000;
	}

	/**
	 * Formatted in the formatter's default time zone, unlike toString, which uses GMT.
	 */
	public String getTpDate() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
				new Locale("de"));
		return df.format(date.getTime());
	}

	public String getTpTime() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM,
				new Locale("de"));
		return df.format(date.getTime());
	}

	public void setLat(double value) {
		lat = value;
	}

	public double getLat() {
		return lat;
	}

	public void setLon(double value) {
		lon = value;
	}

	public double getLon() {
		return lon;
	}

	public void setTime(int value) {
		time = value;
	}

	public int getTime() {
		return time;
	}

	public void setDist(int value) {
		dist = value;
	}

	public int getDist() {
		return dist;
	}

	public void setSpeed(double value) {
		speed = value;
	}

	public double getSpeed() {
		return speed;
	}

	public void setAlt(int value) {
		alt = value;
	}

	/**
	 * Rounds to whole metres ("-12.6" gives -13); both unparsable values and values outside
	 * -200..7999 become 0.
	 */
	public void setAlt(String value) {
		try {
			this.alt = Math.round(Float.parseFloat(value));
		} catch (NumberFormatException nfe) {
			this.alt = 0;
			nfe.printStackTrace();
		}
		if (alt < -200 || alt > 7999) this.alt = 0;
	}

	public int getAlt() {
		return alt;
	}

	public void setGrad(double value) {
		grad = value;
	}

	public double getGrad() {
		return grad;
	}

	public void setPulse(int value) {
		pulse = value;
	}

	public int getPulse() {
		return pulse;
	}

	public void setCadence(int value) {
		cadence = value;
	}

	public int getCadence() {
		return cadence;
	}

	public void setTemp(int value) {
		temp = value;
	}

	public int getTemp() {
		return temp;
	}

	public void setPower(int value) {
		power = value;
	}

	public int getPower() {
		return power;
	}
	
	/**
	 * Sets all four smoothed values in one call; the raw values stay untouched.
	 */
	public void setSmoothData(int distSm, double gradSm, int powerSm, double speedSm) {
		this.distSm = distSm;
		this.gradSm = gradSm;
		this.powerSm = powerSm;
		this.speedSm = speedSm;
	}

	public int getDistSm() {
		return distSm;
	}

	public void setDistSm(int distSm) {
		this.distSm = distSm;
	}

	public double getGradSm() {
		return gradSm;
	}

	public void setGradSm(double gradSm) {
		this.gradSm = gradSm;
	}

	public int getPowerSm() {
		return powerSm;
	}

	public void setPowerSm(int powerSm) {
		this.powerSm = powerSm;
	}

	public double getSpeedSm() {
		return speedSm;
	}

	public void setSpeedSm(double speedSm) {
		this.speedSm = speedSm;
	}

	/**
	 * Returns the live Calendar, so changes made through it alter this point.
	 */
	public Calendar getDate() {
		return date;
	}

	/**
	 * Stores a copy, so the caller's Calendar stays independent of this point.
	 */
	public void setDate(Calendar date) {
		this.date = (Calendar) date.clone();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getMeridian() {
		return meridian;
	}

	public void setMeridian(double meridian) {
		this.meridian = meridian;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isNewLap() {
		return newLap;
	}

	public void setNewLap(boolean newLap) {
		this.newLap = newLap;
	}

}
