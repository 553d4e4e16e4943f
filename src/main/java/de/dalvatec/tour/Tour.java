package de.dalvatec.tour;

import de.dalvatec.device.CCSetting;
import de.dalvatec.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * One recorded tour of a cycle computer or a GPS file: header, biker and bike data, device
 * settings, the track points with times in s since the start and distances in m, the markers, and
 * the statistics computed from the points. Every added record updates the statistics; after
 * changing the data set in place a recalc method must be called.
 */
public class Tour implements Cloneable {

	/** Number of preceding points the smoothed gradient, speed and power span. */
	private static final int SMOOTH_POINTS = 5;
	/** Cadence assumed for the power of a tour that has no cadence recorded. */
	private static final int NOMINAL_CADENCE = 90;

	private String name = "";
	private String key = "";
	private String desc = "";
	private String mode = "";
	private String trainArea = "";
	private String equip = "";
	private String startPoint = "";
	private String endPoint = "";
	private String ccDevice = "";
	private String exportFileName = null;
	private String exportDiagImgFileName = "";
	private String exportStatImgFileName = "";

	private String bikerFirstname = "";
	private String bikerLastname = "";
	private String bikerBirthday = "";
	private String bikerHomelocation = "";
	private String bikerOrg = "";
	private int bikerPulseMax;
	private int bikerPulseMin;
	private double bikerWeight;		// kg
	private double bikerHeight;		// m
	private double bikeMass;		// kg
	private Hashtable<String, String> bikeData = new Hashtable<String, String>();
	private BikePower bikePower;	// built from the bike and biker data when first needed

	private LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>();
	private int interval = -1;		// recording interval in s, -1 without a fixed interval
	private boolean freememEqualStartdOfTour;
	private boolean calcBikePower = true;
	/**
	 * With 0, the default, every climb and descent counts.
	 */
	private int altThreshold;		// m a climb or descent must reach to count
	/**
	 * With 0, the default, any forward step counts as riding.
	 */
	private int distThreshold;		// m a point must move for its time to count as riding

	private Locale loc;
	private Calendar startDate;
	private int startAlt;
	private int startPulse;
	private int odo;				// start odometer in m
	private int temp;				// temperature of a tour whose points carry none

	private Vector<TrackPoint> dataSet = new Vector<TrackPoint>();
	private ArrayList<Marker> marker = new ArrayList<Marker>();

	// statistics, updated point by point
	private boolean hasCadence;
	private int lengthOfTrip;		// s
	private double speedMax;		// m/s
	/**
	 * upRun and downRun hold the run in progress, not yet in altUp or altDown.
	 */
	private int altUp, altDown, upRun, downRun, altMax, altMin;
	private int riseAlt, riseDist, fallAlt, fallDist;
	private float riseMax, fallMax;
	private int pulseSum, pulseCount, pulseMax, pulseMin;
	private int cadenceSum, cadenceCount, cadenceMax, cadenceMin;
	private long powerSum;
	private int powerCount, powerMax;
	private int tempSum, tempMax, tempMin;
	/**
	 * Stays false while every point has temperature 0; the getters then report the value of
	 * setTemp.
	 */
	private boolean tempSeen;

	public Tour() {
		this("", 0, 0, 0, Locale.getDefault());
	}

	/**
	 * @param name tour name
	 * @param startAlt start altitude in m
	 * @param startPulse start pulse in bpm
	 * @param startOdoMeter start odometer in m
	 * @param loc locale of the text output
	 */
	public Tour(String name, int startAlt, int startPulse, int startOdoMeter, Locale loc) {
		this.name = name;
		this.startAlt = startAlt;
		this.startPulse = startPulse;
		this.odo = startOdoMeter;
		this.loc = loc;
		startDate = Calendar.getInstance();
		// setStartDate clones startDate, so startDate must exist first. Month 1 is January, so the
		// start defaults to 1 January 1970, 00:00:00 in the default time zone.
		setStartDate(1970, 1, 1, 0, 0, 0);
	}

	/**
	 * Deep copy: the data set, the markers, the start date, the bike data and the device settings
	 * are copied, so that changes to the copy leave this tour as it is.
	 */
	@Override
	public Tour clone() {
		try {
			Tour copy = (Tour) super.clone();
			copy.startDate = (Calendar) startDate.clone();
			// Keys and values are Strings, so a new table with the same entries is enough.
			copy.bikeData = new Hashtable<String, String>(bikeData);
			// The copy builds its own BikePower when needed, rather than sharing the one holding
			// this tour's last shares.
			copy.bikePower = null;
			copy.ccSettings = new LinkedHashMap<String, CCSetting>();
			for (Map.Entry<String, CCSetting> e : ccSettings.entrySet())
				copy.ccSettings.put(e.getKey(), (CCSetting) e.getValue().clone());
			copy.dataSet = new Vector<TrackPoint>(dataSet.size());
			for (TrackPoint tp : dataSet)
				copy.dataSet.add(copyOf(tp));
			copy.marker = new ArrayList<Marker>(marker.size());
			for (Marker m : marker)
				copy.marker.add((Marker) m.clone());
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, as Tour implements Cloneable.
			throw new InternalError(e);
		}
	}

	/**
	 * addRecord and setStartDate set each point's date in place, so points from elsewhere are
	 * copied first.
	 */
	private static TrackPoint copyOf(TrackPoint tp) {
		TrackPoint copy = (TrackPoint) tp.clone();
		// TrackPoint.clone shares the Calendar; setDate gives the copy its own.
		copy.setDate(tp.getDate());
		return copy;
	}

	@Override
	public String toString() {
		return name + " " + getStartDate(loc) + " " + getStartTime(loc) + ", " + getDist() + " km, "
				+ getRecTime() + ", " + dataSet.size() + " points, " + marker.size() + " marks";
	}

	// ---------------------------------------------------------------- records and markers

	/**
	 * Appends a copy of the point; its time and distance are already those of this tour.
	 */
	public void addAbsRecord(TrackPoint tp) {
		addRecord(copyOf(tp));
	}

	/**
	 * @param dist distance in m
	 * @param sec time in s since the start
	 */
	public void addAbsRecord(int dist, int alt, int pulse, int cadence, int temp, int sec) {
		addRecord(new TrackPoint(sec, dist, alt, 0.0, pulse, 0.0, 0, cadence, temp));
	}

	public void addAbsRecord(int dist, int alt, int pulse, int cadence, int temp, int sec, double lat, double lon) {
		TrackPoint tp = new TrackPoint(sec, dist, alt, 0.0, pulse, 0.0, 0, cadence, temp);
		tp.setGeoData(lat, lon);
		addRecord(tp);
	}

	/**
	 * With a recorded power, which is kept unless the tour computes its power.
	 */
	public void addAbsRecord(int dist, int alt, int pulse, int power, int cadence, int temp, int sec) {
		// The power is overwritten only if calcBikePower is set and bikeData is not empty.
		addRecord(new TrackPoint(sec, dist, alt, 0.0, pulse, 0.0, power, cadence, temp));
	}

	public void addAbsRecord(int dist, int alt, int pulse, int power, int cadence, int temp, int sec, double lat, double lon) {
		TrackPoint tp = new TrackPoint(sec, dist, alt, 0.0, pulse, 0.0, power, cadence, temp);
		tp.setGeoData(lat, lon);
		addRecord(tp);
	}

	/**
	 * Appends a record of a cycle computer that stores the changes of distance (m), altitude (m)
	 * and pulse (bpm) per interval. They add up from the start values of the constructor.
	 */
	public void addIncRecord(int incDist, int incAlt, int incPulse, int cadence, int temp, int recLengthSec) {
		int time = 0, dist = 0, alt = startAlt, pulse = startPulse;
		// Each increment adds to the last point, so records must come in order. E.g. startAlt 300
		// and increments +5 and -2 give 305 and 303; the first record counts from time 0 and
		// distance 0.
		if (!dataSet.isEmpty()) {
			TrackPoint last = dataSet.lastElement();
			time = last.getTime();
			dist = last.getDist();
			alt = last.getAlt();
			pulse = last.getPulse();
		}
		addRecord(new TrackPoint(time + recLengthSec, dist + incDist, alt + incAlt, 0.0, pulse + incPulse, 0.0, 0,
				cadence, temp));
	}

	private void addRecord(TrackPoint tp) {
		// The long factor keeps the milliseconds from overflowing an int beyond 2147483 s, about
		// 24.8 days.
		tp.getDate().setTimeInMillis(startDate.getTimeInMillis() + tp.getTime() * 1000L);
		dataSet.add(tp);
		// Set before this point's power, but earlier points keep their power from NOMINAL_CADENCE
		// until a recalc.
		if (tp.getCadence() > 0)
			hasCadence = true;
		account(dataSet.size() - 1, true);
	}

	public void setMarker(Marker mark) {
		marker.add(mark);
	}

	/**
	 * Adds a marker; its date is the start of the tour plus the time.
	 */
	public void setMarker(int time, String desc, int dist, int pulse, int alt, int temp, int type) {
		// Uses the default time zone; setStartDate does not re-date markers.
		marker.add(new Marker(time, getDateTimeSinceStart(getStartDateTimeInSec() + time), desc, dist, pulse, alt,
				temp, type));
	}

	/**
	 * Adds a marker of the cycle computer, offsetSec after the last record.
	 */
	public void setMarker(int offsetSec) {
		if (dataSet.isEmpty()) {
			// Without points the marker sits offsetSec after the start, with the start values and
			// the tour temperature.
			setMarker(offsetSec, "", 0, startPulse, startAlt, temp, Utils.MARK_CICLO);
		} else {
			TrackPoint last = dataSet.lastElement();
			setMarker(last.getTime() + offsetSec, "", last.getDist(), last.getPulse(), last.getAlt(), last.getTemp(),
					Utils.MARK_CICLO);
		}
	}

	/**
	 * Gives every marker the altitude of the first point at or after its time.
	 */
	public void updateAltMarker() {
		if (dataSet.isEmpty())
			return;
		for (Marker mark : marker) {
			// Fallback for a marker after the last point.
			TrackPoint at = dataSet.lastElement();
			// Points are taken in time order; the first one at or after the marker wins.
			for (TrackPoint tp : dataSet) {
				if (tp.getTime() >= mark.getTime()) {
					at = tp;
					break;
				}
			}
			mark.setAlt(at.getAlt());
		}
	}

	/**
	 * Date and time of the given second since the epoch as "dd.MM.yy;HH:mm:ss", the date form of
	 * the markers.
	 */
	public String getDateTimeSinceStart(long seconds) {
		return new SimpleDateFormat("dd.MM.yy;HH:mm:ss").format(new Date(seconds * 1000L));
	}

	// ---------------------------------------------------------------- statistics

	public void recalcStatistics() {
		// Derives every speed anew, replacing speeds recorded by a device.
		recalcStatistics(false);
	}

	/**
	 * Computes gradient, power, smoothed values and every statistic again from the data set.
	 * @param keepSpeed true keeps the speed each point carries (e.g. recorded by the device),
	 * false derives it from distance and time
	 */
	public void recalcStatistics(boolean keepSpeed) {
		// Decided over all points first, so every point's power follows the same cadence rule,
		// unlike while adding.
		hasCadence = false;
		for (TrackPoint tp : dataSet)
			if (tp.getCadence() > 0)
				hasCadence = true;
		// Values given by setLengthOfTrip and setSpeedMax are lost here.
		lengthOfTrip = 0;
		speedMax = 0;
		altUp = altDown = upRun = downRun = altMax = altMin = 0;
		riseAlt = riseDist = fallAlt = fallDist = 0;
		riseMax = fallMax = 0;
		pulseSum = pulseCount = pulseMax = pulseMin = 0;
		cadenceSum = cadenceCount = cadenceMax = cadenceMin = 0;
		powerSum = 0;
		powerCount = powerMax = 0;
		tempSum = tempMax = tempMin = 0;
		tempSeen = false;
		// getBikeData hands out the live table; this rebuild is what brings in-place changes of it
		// into the power.
		bikePower = null;
		// Forward order matters: point i reads point i-1 and the new powers of the four points
		// before it.
		for (int i = 0; i < dataSet.size(); i++)
			account(i, !keepSpeed);
	}

	/** After altitude changes. */
	public void recalcAltGradPower() {
		recalcStatistics(true);
	}

	/** After bike or biker changes. */
	public void recalcPower() {
		recalcStatistics(true);
	}

	/** After cadence changes, which also change the power. */
	public void recalcCadence() {
		recalcStatistics(true);
	}

	/** After temperature changes, which also change the power. */
	public void recalcTemperature() {
		recalcStatistics(true);
	}

	/**
	 * Derives the values of point i from its predecessor and adds them to the statistics.
	 */
	private void account(int i, boolean deriveSpeed) {
		TrackPoint tp = dataSet.get(i);
		// The first point compares with itself: its deltas are 0, so its speed, gradient and
		// computed power are 0.
		TrackPoint prev = i > 0 ? dataSet.get(i - 1) : tp;
		int dDist = tp.getDist() - prev.getDist();
		int dTime = tp.getTime() - prev.getTime();
		int dAlt = tp.getAlt() - prev.getAlt();

		if (deriveSpeed)
			tp.setSpeed(dTime > 0 ? (double) dDist / dTime : 0.0);
		// A fraction, 0.05 for 5 %; a point without a forward step gets 0.
		tp.setGrad(dDist > 0 ? (double) dAlt / dDist : 0.0);
		// Without bike data every point keeps the power it was recorded with.
		if (calcBikePower && !bikeData.isEmpty()) {
			if (bikePower == null)
				bikePower = new BikePower(bikeData, bikeMass + bikerWeight, bikerHeight);
			// With cadence recorded, a point at cadence 0 gets 0 W; without, 90 rpm stands in so
			// that calcPower does not return 0.
			int cadence = hasCadence ? tp.getCadence() : NOMINAL_CADENCE;
			// The air density uses this point's temperature; the value of setTemp never enters the
			// power.
			tp.setPower((int) Math.round(bikePower.calcPower(tp.getAlt(), tp.getTemp(), cadence, dTime, dDist, dAlt)));
		}
		// E.g. at i = 7 gradient and speed span points 2 to 7, and power is the truncated mean of
		// points 3 to 7. The first points average over fewer.
		TrackPoint ref = dataSet.get(Math.max(0, i - SMOOTH_POINTS));
		int smDist = tp.getDist() - ref.getDist();
		int smTime = tp.getTime() - ref.getTime();
		int smPower = 0;
		for (int j = Math.max(0, i - SMOOTH_POINTS + 1); j <= i; j++)
			smPower += dataSet.get(j).getPower();
		tp.setSmoothData(tp.getDist(), smDist > 0 ? (double) (tp.getAlt() - ref.getAlt()) / smDist : 0.0,
				smPower / Math.min(i + 1, SMOOTH_POINTS), smTime > 0 ? (double) smDist / smTime : 0.0);

		if (i == 0) {
			altMax = altMin = tp.getAlt();
			tempMax = tempMin = tp.getTemp();
		}
		altMax = Math.max(altMax, tp.getAlt());
		altMin = Math.min(altMin, tp.getAlt());
		// A climb or descent counts once it has reached the threshold; a turn ends it, a flat
		// stretch does not.
		if (dAlt > 0) {
			// E.g. with threshold 10, +6 +6 then -2 adds 12 to altUp, while +4 +4 then -1 drops
			// the 8; even a 1 m dip ends a run.
			if (downRun >= altThreshold)
				altDown += downRun;
			downRun = 0;
			upRun += dAlt;
		} else if (dAlt < 0) {
			if (upRun >= altThreshold)
				altUp += upRun;
			upRun = 0;
			downRun -= dAlt;
		}
		// These sums ignore the thresholds; fallAlt is negative, so the downhill figures are too.
		if (dDist > 0 && dAlt > 0) {
			riseAlt += dAlt;
			riseDist += dDist;
			riseMax = Math.max(riseMax, (float) (tp.getGrad() * 100));
		} else if (dDist > 0 && dAlt < 0) {
			fallAlt += dAlt;
			fallDist += dDist;
			fallMax = Math.min(fallMax, (float) (tp.getGrad() * 100));
		}
		// Only time in which the point moved more than the distance threshold is riding time; the
		// first point's distance and time count from the start.
		if (i > 0 ? dDist > distThreshold : tp.getDist() > distThreshold) {
			// Only riding points enter the mean power; powerMax below takes every point.
			lengthOfTrip += i > 0 ? dTime : tp.getTime();
			powerSum += tp.getPower();
			powerCount++;
		}
		speedMax = Math.max(speedMax, tp.getSpeed());
		powerMax = Math.max(powerMax, tp.getPower());
		if (tp.getPulse() > 0) {
			pulseSum += tp.getPulse();
			pulseCount++;
			pulseMax = Math.max(pulseMax, tp.getPulse());
			// Pulse 0 is no reading; the first reading sets the minimum.
			pulseMin = pulseMin == 0 ? tp.getPulse() : Math.min(pulseMin, tp.getPulse());
		}
		if (tp.getCadence() > 0) {
			cadenceSum += tp.getCadence();
			cadenceCount++;
			cadenceMax = Math.max(cadenceMax, tp.getCadence());
			cadenceMin = cadenceMin == 0 ? tp.getCadence() : Math.min(cadenceMin, tp.getCadence());
		}
		// Every point counts, 0 included, and getTempAvg divides by the number of points.
		tempSum += tp.getTemp();
		tempMax = Math.max(tempMax, tp.getTemp());
		tempMin = Math.min(tempMin, tp.getTemp());
		tempSeen |= tp.getTemp() != 0;
	}

	/**
	 * Time spent in each range of the limit rows ("desc;limit;color"): one entry per row, in row
	 * order. A value goes to the first row whose limit it does not exceed; the last row takes
	 * every value above the limit of the row before it. Each point counts with the time since the
	 * point before, so the times add up to the recorded time.
	 * @param type "Pulse" (bpm), "Speed" (km/h), "Grad" (%) or "Power" (W)
	 */
	public ArrayList<StatisticData> calcStatDistri(String type, Vector<String> limitRows) {
		ArrayList<StatisticData> result = new ArrayList<StatisticData>(limitRows.size());
		// Otherwise there is one entry per row, even with time 0.
		if (limitRows.isEmpty())
			return result;
		String[][] rows = new String[limitRows.size()][];
		int[] times = new int[rows.length];
		for (int r = 0; r < rows.length; r++)
			rows[r] = limitRows.get(r).split(";");
		int lastTime = 0;
		for (TrackPoint tp : dataSet) {
			double value;
			// Any other type counts as Power.
			if (type.equals("Pulse"))
				value = tp.getPulse();
			else if (type.equals("Speed"))
				value = tp.getSpeed() * 3.6;
			else if (type.equals("Grad"))
				value = tp.getGrad() * 100;
			else
				value = tp.getPower();
			int r = 0;
			// The last row's limit is never compared. E.g. limits 120, 140 and 160 put 130 in the
			// second row, and both 150 and 170 in the third.
			while (r < rows.length - 1 && value > Double.parseDouble(rows[r][1]))
				r++;
			// The first point counts its time since the start.
			times[r] += tp.getTime() - lastTime;
			lastTime = tp.getTime();
		}
		for (int r = 0; r < rows.length; r++)
			result.add(new StatisticData(type, rows[r][0], Double.parseDouble(rows[r][1]), times[r]));
		return result;
	}

	/**
	 * Pulse the given number of minutes after the highest pulse of the tour, 0 if the tour ends
	 * before or has no pulse.
	 */
	public int getRecoveryPulse(int minutes) {
		int maxIdx = -1;
		for (int i = 0; i < dataSet.size(); i++)
			if (dataSet.get(i).getPulse() > 0 && (maxIdx < 0 || dataSet.get(i).getPulse() > dataSet.get(maxIdx).getPulse()))
				maxIdx = i;
		if (maxIdx < 0)
			return 0;
		// E.g. a maximum at 1200 s and 2 minutes give the first point at or after 1320 s; its
		// pulse may be 0.
		int time = dataSet.get(maxIdx).getTime() + minutes * 60;
		for (int i = maxIdx; i < dataSet.size(); i++)
			if (dataSet.get(i).getTime() >= time)
				return dataSet.get(i).getPulse();
		return 0;
	}

	/** Distance in km. */
	public float getDist() {
		return getDistMeter() / 1000.0f;
	}

	/** Distance in m. */
	public int getDistMeter() {
		return dataSet.isEmpty() ? 0 : dataSet.lastElement().getDist();
	}

	/** Recorded time in s. */
	public int getRecTimeInSec() {
		return dataSet.isEmpty() ? 0 : dataSet.lastElement().getTime();
	}

	/** Recorded time as hh:mm:ss. */
	public String getRecTime() {
		return formatSec(getRecTimeInSec(), Locale.ROOT);
	}

	public String getRecTime(Locale loc) {
		return formatSec(getRecTimeInSec(), loc);
	}

	/** Riding time in s. */
	public int getLengthOfTripInSec() {
		return lengthOfTrip;
	}

	/** Riding time as hh:mm:ss. */
	public String getLengthOfTrip() {
		return formatSec(lengthOfTrip, Locale.ROOT);
	}

	public String getLengthOfTrip(Locale loc) {
		return formatSec(lengthOfTrip, loc);
	}

	/** Sets the riding time in s, e.g. as recorded by a device. */
	public void setLengthOfTrip(int sec) {
		lengthOfTrip = sec;
	}

	private static String formatSec(int sec, Locale loc) {
		// Hours do not wrap: 90000 s gives "25:00:00".
		return String.format(loc, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	/** Highest speed in km/h. */
	public float getSpeedMax() {
		return (float) (speedMax * 3.6);
	}

	/** Sets the highest speed in m/s, e.g. as recorded by a device. */
	public void setSpeedMax(double mPerSec) {
		speedMax = mPerSec;
	}

	/** Distance over riding time in km/h. */
	public float getSpeedAvg() {
		// Uses the riding time: 36000 m in 3600 s gives 36 km/h.
		return lengthOfTrip > 0 ? (float) (getDistMeter() * 3.6 / lengthOfTrip) : 0.0f;
	}

	/** Climb in m. */
	public int getAltUp() {
		// account adds a run only at a turn, so the run in progress is added here; e.g. a final 15
		// m climb counts with threshold 10.
		return altUp + (upRun >= altThreshold ? upRun : 0);
	}

	/** Descent in m. */
	public int getAltDown() {
		return altDown + (downRun >= altThreshold ? downRun : 0);
	}

	public int getAltMax() {
		return altMax;
	}

	public int getAltMin() {
		return altMin;
	}

	/** Steepest gradient uphill in %. */
	public float getRiseMax() {
		return riseMax;
	}

	/** Mean gradient of the stretches uphill in %. */
	public float getRiseAvg() {
		// E.g. 50 m gained over 1000 m gives 5 %.
		return riseDist > 0 ? 100.0f * riseAlt / riseDist : 0.0f;
	}

	/** Steepest gradient downhill in % (negative). */
	public float getFallMax() {
		return fallMax;
	}

	/** Mean gradient of the stretches downhill in % (negative). */
	public float getFallAvg() {
		return fallDist > 0 ? 100.0f * fallAlt / fallDist : 0.0f;
	}

	public int getPulseAvg() {
		return pulseCount > 0 ? Math.round((float) pulseSum / pulseCount) : 0;
	}

	public int getPulseMax() {
		return pulseMax;
	}

	public int getPulseMin() {
		return pulseMin;
	}

	public int getCadenceAvg() {
		return cadenceCount > 0 ? Math.round((float) cadenceSum / cadenceCount) : 0;
	}

	public int getCadenceMax() {
		return cadenceMax;
	}

	public int getCadenceMin() {
		return cadenceMin;
	}

	/** Mean power of the riding time in W. */
	public int getPowerAvg() {
		return powerCount > 0 ? Math.round((float) powerSum / powerCount) : 0;
	}

	public int getPowerMax() {
		return powerMax;
	}

	/** Mean temperature; the one given by setTemp when no point carries a temperature. */
	public int getTempAvg() {
		return tempSeen ? Math.round((float) tempSum / dataSet.size()) : temp;
	}

	public int getTempMax() {
		return tempSeen ? tempMax : temp;
	}

	public int getTempMin() {
		return tempSeen ? tempMin : temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public void setAltThreshold(int altThreshold) {
		// Applies from the next added point; existing statistics change only after a recalc,
		// though getAltUp judges the run in progress at once.
		this.altThreshold = altThreshold;
	}

	public void setDistThreshold(int distThreshold) {
		this.distThreshold = distThreshold;
	}

	// ---------------------------------------------------------------- start date

	public void setStartDate(int year, int month, int day, int hour, int min) {
		setStartDate(year, month, day, hour, min, 0);
	}

	/** Month 1-based. */
	public void setStartDate(int year, int month, int day, int hour, int min, int sec) {
		// The clone keeps the time zone, clear drops the milliseconds, and Calendar months count
		// from 0.
		Calendar cal = (Calendar) startDate.clone();
		cal.clear();
		cal.set(year, month - 1, day, hour, min, sec);
		setStartDate(cal);
	}

	/** Also dates the points anew, from the start plus their time. */
	public void setStartDate(Calendar date) {
		// Copied so that later changes to the caller's Calendar do not move the start.
		startDate = (Calendar) date.clone();
		for (TrackPoint tp : dataSet)
			tp.getDate().setTimeInMillis(startDate.getTimeInMillis() + tp.getTime() * 1000L);
	}

	/** Start date as dd.MM.yyyy. */
	public String getStartDate() {
		return new SimpleDateFormat("dd.MM.yyyy").format(startDate.getTime());
	}

	public String getStartDate(Locale loc) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, loc).format(startDate.getTime());
	}

	/** Start time as HH:mm:ss. */
	public String getStartTime() {
		return new SimpleDateFormat("HH:mm:ss").format(startDate.getTime());
	}

	public String getStartTime(Locale loc) {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM, loc).format(startDate.getTime());
	}

	public String getStartDateYear() {
		return String.valueOf(startDate.get(Calendar.YEAR));
	}

	/** Start in s since the epoch. */
	public long getStartDateTimeInSec() {
		return startDate.getTimeInMillis() / 1000;
	}

	// ---------------------------------------------------------------- bike and biker

	/**
	 * Sets the inputs of the computed power.
	 * @param bikeData coefficients of the equipment (see BikePower)
	 * @param bikeMass kg
	 * @param bikerWeight kg
	 * @param bikerHeight m
	 */
	public void setBikeAndBiker(Hashtable<String, String> bikeData, double bikeMass, double bikerWeight, double bikerHeight) {
		// Stored, not copied. Neither this nor the weight and height setters recompute existing
		// points' power until a recalc.
		this.bikeData = bikeData;
		this.bikeMass = bikeMass;
		this.bikerWeight = bikerWeight;
		this.bikerHeight = bikerHeight;
		bikePower = null;
	}

	public Hashtable<String, String> getBikeData() {
		return bikeData;
	}

	public double getBikeMass() {
		return bikeMass;
	}

	/** kg */
	public float getBikerWeight() {
		return (float) bikerWeight;
	}

	public void setBikerWeight(double bikerWeight) {
		this.bikerWeight = bikerWeight;
		bikePower = null;
	}

	/** m */
	public double getBikerHeight() {
		return bikerHeight;
	}

	public void setBikerHeight(double bikerHeight) {
		this.bikerHeight = bikerHeight;
		bikePower = null;
	}

	public String getBikerFirstname() {
		return bikerFirstname;
	}

	public void setBikerFirstname(String bikerFirstname) {
		this.bikerFirstname = bikerFirstname;
	}

	public String getBikerLastname() {
		return bikerLastname;
	}

	public void setBikerLastname(String bikerLastname) {
		this.bikerLastname = bikerLastname;
	}

	public String getBikerBirthday() {
		return bikerBirthday;
	}

	public void setBikerBirthday(String bikerBirthday) {
		this.bikerBirthday = bikerBirthday;
	}

	public String getBikerHomelocation() {
		return bikerHomelocation;
	}

	public void setBikerHomelocation(String bikerHomelocation) {
		this.bikerHomelocation = bikerHomelocation;
	}

	public String getBikerOrg() {
		return bikerOrg;
	}

	public void setBikerOrg(String bikerOrg) {
		this.bikerOrg = bikerOrg;
	}

	public int getBikerPulseMax() {
		return bikerPulseMax;
	}

	public void setBikerPulseMax(int bikerPulseMax) {
		this.bikerPulseMax = bikerPulseMax;
	}

	public int getBikerPulseMin() {
		return bikerPulseMin;
	}

	public void setBikerPulseMin(int bikerPulseMin) {
		this.bikerPulseMin = bikerPulseMin;
	}

	/** true: power computed with BikePower, false: power recorded */
	public boolean isCalcBikePower() {
		return calcBikePower;
	}

	public void setCalcBikePower(boolean calcBikePower) {
		// Applies to points added later; existing points need a recalc.
		this.calcBikePower = calcBikePower;
	}

	// ---------------------------------------------------------------- header

	public Vector<TrackPoint> getDataSet() {
		return dataSet;
	}

	public ArrayList<Marker> getMarker() {
		return marker;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTrainArea() {
		return trainArea;
	}

	public void setTrainArea(String trainArea) {
		this.trainArea = trainArea;
	}

	public String getEquip() {
		return equip;
	}

	public void setEquip(String equip) {
		this.equip = equip;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getCCDevice() {
		return ccDevice;
	}

	public void setCCDevice(String ccDevice) {
		this.ccDevice = ccDevice;
	}

	public LinkedHashMap<String, CCSetting> getCCSettings() {
		return ccSettings;
	}

	public void setCCSettings(LinkedHashMap<String, CCSetting> ccSettings) {
		this.ccSettings = ccSettings;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setFreememEqualStartdOfTour(boolean freememEqualStartdOfTour) {
		this.freememEqualStartdOfTour = freememEqualStartdOfTour;
	}

	public String getExportFileName() {
		return exportFileName;
	}

	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}

	public String getExportDiagImgFileName() {
		return exportDiagImgFileName;
	}

	public void setExportDiagImgFileName(String exportDiagImgFileName) {
		this.exportDiagImgFileName = exportDiagImgFileName;
	}

	public String getExportStatImgFileName() {
		return exportStatImgFileName;
	}

	public void setExportStatImgFileName(String exportStatImgFileName) {
		this.exportStatImgFileName = exportStatImgFileName;
	}

	public int getStartAlt() {
		return startAlt;
	}

	public void setStartAlt(int startAlt) {
		// Only the first addIncRecord and a marker on an empty tour use it; existing points stay.
		this.startAlt = startAlt;
	}

	public int getStartPulse() {
		return startPulse;
	}

	public void setStartPulse(int startPulse) {
		this.startPulse = startPulse;
	}

	/** Start odometer in m. */
	public int getOdo() {
		return odo;
	}

	public void setOdo(int odo) {
		this.odo = odo;
	}
}
