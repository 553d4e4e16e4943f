package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.util.Calendar;
import java.util.Vector;

/**
 * A GPS track: its track (or route) points, course points and laps, a name, a start date and the
 * mode, i.e. the file flavour it came from or is to be written as. Readers fill it, writers read
 * it and the GPS viewer edits it in place.
 * The values a device recorded (the "real" values) are kept apart; each statistic returns the
 * recorded value when there is one (greater than 0) and otherwise computes it from the points.
 */
public class Track {

	/**
	 * File flavours of a track; readers set GPX, GPXRTE, GPXEXT, TCX and CRS, the others select an
	 * export format.
	 */
	public enum TrackMode { TXT, FUG, OVL, GPX, GPXRTE, GPXEXT, HTM, XML, KML, TCX, CRS }

	private Vector<TrackPoint> trackPts = new Vector<TrackPoint>();
	private Vector<TrackPoint> coursePts = new Vector<TrackPoint>();
	private Vector<Lap> laps = new Vector<Lap>();
	private String name = "";
	/**
	 * Defaults to the time the track was created.
	 */
	private Calendar date = Calendar.getInstance();
	/**
	 * Null until a reader or the viewer sets it. TCXWriter then writes an activity.
	 */
	private TrackMode mode;
	private String activity = "";
	private String equipment = "";
	private boolean geoInfo = true;

	// values recorded by the device, 0 if none: speed in km/h, distances and heights in m, time in s
	private double maxSPD;
	private double realAvgPulse;
	private double realMaxPulse;
	private double realAvgCC;
	private double realAvgPow;
	private double realDst;
	private double realHm;
	private double realMaxHm;
	private double realTm;

	// getDistanceTo is asked for one point after the other (LapTimes), so its last answer is kept
	// and the next one costs a single step; replacing or removing points drops it.
	private int lastDistIdx = -1;
	/**
	 * Only valid while lastDistIdx >= 0; -1 means no cached distance.
	 */
	private double lastDist;

	public int size() {
		return trackPts.size();
	}

	/**
	 * Returns the point itself, not a copy, so callers may change it in place.
	 */
	public TrackPoint getTrackPt(int idx) {
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return trackPts.elementAt(idx);
	}

	public void setTrackPt(int idx, TrackPoint tp) {
		// Replacing a point changes the distances to all later points, so the cache is dropped.
		lastDistIdx = -1;
		trackPts.set(idx, tp);
	}

	/**
	 * Appending does not drop the cache: distances to earlier points stay valid.
	 */
	public void addTrackPt(TrackPoint tp) {
		trackPts.add(tp);
	}

	/**
	 * @param time "HHMMSS", "DD.MM.YYYY HH:MM:SS" or an ISO UTC time
	 */
	public void addTrackPt(String lat, String lon, String alt, String time) {
		trackPts.add(new TrackPoint(lat, lon, alt, time));
	}

	public void addTrackPt(String lat, String lon, String alt, Calendar time) {
		trackPts.add(new TrackPoint(lat, lon, alt, time));
	}

	public void addTrackPt(String lat, String lon, String dist, String alt, Calendar time, String pulse,
			String cadence) {
		trackPts.add(new TrackPoint(lat, lon, dist, alt, time, pulse, cadence));
	}

	public void addTrackPt(String lat, String lon, String dist, String alt, Calendar time, String pulse,
			String cadence, String pow, String temp, String name) {
		trackPts.add(new TrackPoint(lat, lon, dist, alt, time, pulse, cadence, pow, temp, name));
	}

	public void remove(int idx) {
		// The points after idx move down one place, so the cached index no longer matches.
		lastDistIdx = -1;
		trackPts.remove(idx);
	}

	/**
	 * Clears the track points only; course points and laps stay.
	 */
	public void removeAllTrackPts() {
		lastDistIdx = -1;
		trackPts.clear();
	}

	public int coursePointSize() {
		return coursePts.size();
	}

	public TrackPoint getCoursePt(int idx) {
		return coursePts.elementAt(idx);
	}

	public void setCoursePt(int idx, TrackPoint tp) {
		// Course points do not affect the distance cache.
		coursePts.set(idx, tp);
	}

	public void addCoursePt(TrackPoint tp) {
		coursePts.add(tp);
	}

	/**
	 * @param type a {@link TCXDefinitions.CoursePointType} value
	 * @param dist distance from the start in m
	 */
	public void addCoursePt(String lat, String lon, String alt, String name, Calendar date, int type,
			double dist) {
		TrackPoint tp = new TrackPoint(lat, lon, alt, date);
		tp.setName(name);
		tp.setType(type);
		// Truncated to whole metres: 1234.9 gives 1234.
		tp.setDist((int)dist);
		coursePts.add(tp);
	}

	public void removeCoursePt(int idx) {
		coursePts.remove(idx);
	}

	public void removeAllCoursePts() {
		coursePts.clear();
	}

	/**
	 * Adds a lap; alt is the climb of the lap in m, maxSpeed in km/h. The start time is copied,
	 * because readers go on changing their Calendar.
	 */
	public void addLap(Calendar start, String lat, String lon, String alt, double dist, double seconds,
			int avgPulse, int maxPulse, double maxSpeed) {
		// Seconds, distance and climb are truncated to int, e.g. alt "12.7" gives 12. Non-numeric
		// lat, lon or alt throws NumberFormatException.
		laps.add(new Lap((Calendar)start.clone(), (int)seconds, (int)dist, (int)Double.parseDouble(alt),
				avgPulse, maxPulse, maxSpeed, Double.parseDouble(lat), Double.parseDouble(lon)));
	}

	public Lap getLap(int idx) {
		return laps.elementAt(idx);
	}

	public int lapsSize() {
		return laps.size();
	}

	/**
	 * Appends the points, course points and laps of src; name, date, mode, activity, equipment
	 * and the recorded values are taken over only when this track held no points yet, so adding
	 * a track to a loaded one keeps the header of the first.
	 */
	public void copyFrom(Track src) {
		// Only track points count here: a track holding only course points or laps still takes
		// over the header of src.
		if (size() == 0) {
			name = src.name;
			// The Calendar is shared with src, not copied.
			date = src.date;
			mode = src.mode;
			activity = src.activity;
			equipment = src.equipment;
			geoInfo = src.geoInfo;
			maxSPD = src.maxSPD;
			realAvgPulse = src.realAvgPulse;
			realMaxPulse = src.realMaxPulse;
			realAvgCC = src.realAvgCC;
			realAvgPow = src.realAvgPow;
			realDst = src.realDst;
			realHm = src.realHm;
			realMaxHm = src.realMaxHm;
			realTm = src.realTm;
		}
		// Vector.addAll copies the references, so both tracks share the same point and lap
		// objects; changing one point changes it in both.
		trackPts.addAll(src.trackPts);
		coursePts.addAll(src.coursePts);
		laps.addAll(src.laps);
	}

	/**
	 * Drops the recorded values, so that the statistics are computed from the (edited) points.
	 */
	public void resetRealValues() {
		maxSPD = 0;
		realAvgPulse = 0;
		realMaxPulse = 0;
		realAvgCC = 0;
		realAvgPow = 0;
		realDst = 0;
		realHm = 0;
		realMaxHm = 0;
		realTm = 0;
	}

	/**
	 * Sets the distance of each point to its distance along the track from the first point, e.g.
	 * after the track was inverted.
	 */
	public void resetDistance() {
		// The sum is kept as a double and truncated only per point, so rounding does not add up.
		// With two steps of 10.6 m the points get 0, 10 and 21.
		double dst = 0;
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				dst += GeoUtils.getDist(getTrackPt(i - 1), getTrackPt(i));
			}
			getTrackPt(i).setDist((int)dst);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public TrackMode getMode() {
		return mode;
	}

	public void setMode(TrackMode mode) {
		this.mode = mode;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	/**
	 * False when the points carry no real positions (e.g. an SLF log without GPS).
	 */
	public boolean isGeoInfo() {
		return geoInfo;
	}

	public void setGeoInfo(boolean geoInfo) {
		this.geoInfo = geoInfo;
	}

	/**
	 * Recorded maximum speed in km/h.
	 */
	public double getMaxSPD() {
		return maxSPD;
	}

	public void setMaxSPD(double maxSPD) {
		this.maxSPD = maxSPD;
	}

	public void setRealAvgPulse(double realAvgPulse) {
		this.realAvgPulse = realAvgPulse;
	}

	public void setRealMaxPulse(double realMaxPulse) {
		this.realMaxPulse = realMaxPulse;
	}

	public void setRealAvgCC(double realAvgCC) {
		this.realAvgCC = realAvgCC;
	}

	public void setRealAvgPow(double realAvgPow) {
		this.realAvgPow = realAvgPow;
	}

	/**
	 * Recorded distance in m.
	 */
	public double getRealDst() {
		return realDst;
	}

	public void setRealDst(double realDst) {
		this.realDst = realDst;
	}

	public void setRealHm(double realHm) {
		this.realHm = realHm;
	}

	public void setRealMaxHm(double realMaxHm) {
		this.realMaxHm = realMaxHm;
	}

	/**
	 * Recorded moving time in s.
	 */
	public double getRealTm() {
		return realTm;
	}

	public void setRealTm(double realTm) {
		this.realTm = realTm;
	}

	/**
	 * Distance in m along the track from the first point to point idx.
	 */
	public double getDistanceTo(int idx) {
		int from = 0;
		double dst = 0;
		// The cache is used only when idx is at or after the cached index; an earlier idx is
		// summed again from point 0.
		if (lastDistIdx >= 0 && lastDistIdx <= idx) {
			from = lastDistIdx;
			dst = lastDist;
		}
		// idx 0 gives 0. On an empty track idx -1 also gives 0, and the cached index becomes -1,
		// i.e. no cache.
		for (int i = from + 1; i <= idx; i++) {
			dst += GeoUtils.getDist(getTrackPt(i - 1), getTrackPt(i));
		}
		lastDistIdx = idx;
		lastDist = dst;
		return dst;
	}

	/**
	 * Distance in km: the recorded one, else measured along the points.
	 */
	public double getDst() {
		if (realDst > 0) {
			return realDst / 1000.0;
		}
		// An empty track gives size() - 1 = -1 and thus 0 km.
		return getDistanceTo(size() - 1) / 1000.0;
	}

	/**
	 * Distance in km as the points record it (the distance of the last point), else
	 * {@link #getDst()}.
	 */
	public double getDstAbs() {
		// The last point's own distance field, which readers fill from the file, in m.
		if (size() > 0 && getTrackPt(size() - 1).getDist() > 0) {
			return getTrackPt(size() - 1).getDist() / 1000.0;
		}
		return getDst();
	}

	/**
	 * Time in s: the recorded one, else the time between the first and the last point.
	 */
	public double getTm() {
		if (realTm > 0) {
			return realTm;
		}
		// With fewer than two points there is no time span.
		if (size() < 2) {
			return 0;
		}
		return getTrackPt(size() - 1).getDateTimeInSec() - getTrackPt(0).getDateTimeInSec();
	}

	public double getHm() {
		return getHm(0);
	}

	/**
	 * Climb in m: the recorded one, else the sum of the rises between the points. A rise that a
	 * descent ends counts only when it is higher than altThreshold; the rise at the end always
	 * counts (the rule TCXReader applies to the laps).
	 */
	public double getHm(int altThreshold) {
		if (realHm > 0) {
			return realHm;
		}
		// Example with altitudes 100, 105, 103, 120: threshold 3 gives 5 + 17 = 22; threshold 10
		// drops the first rise of 5 and gives 17.
		int hm = 0;
		int sumHm = 0;
		for (int i = 1; i < size(); i++) {
			int diff = getTrackPt(i).getAlt() - getTrackPt(i - 1).getAlt();
			if (diff > 0) {
				sumHm += diff;
			} else if (diff < 0) {
				if (sumHm > altThreshold) {
					hm += sumHm;
				}
				sumHm = 0;
			}
		}
		return hm + sumHm;
	}

	/**
	 * Highest altitude in m: the recorded one, else the highest point.
	 */
	public double getMaxHm() {
		if (realMaxHm > 0) {
			return realMaxHm;
		}
		if (size() == 0) {
			return 0;
		}
		// Altitudes are whole metres, so the result is too.
		int max = getTrackPt(0).getAlt();
		for (int i = 1; i < size(); i++) {
			max = Math.max(max, getTrackPt(i).getAlt());
		}
		return max;
	}

	public double getStartHm() {
		return size() > 0 ? getTrackPt(0).getAlt() : 0;
	}

	/**
	 * Maximum speed in km/h: the recorded one, else the fastest step between two points.
	 */
	public double getMaxSpeed() {
		if (maxSPD > 0) {
			return maxSPD;
		}
		double max = 0;
		for (int i = 1; i < size(); i++) {
			// Steps with 0 or negative seconds are skipped, which also avoids dividing by zero. 50
			// m in 10 s gives 5 m/s * 3.6 = 18 km/h.
			long sec = getTrackPt(i).getDateTimeInSec() - getTrackPt(i - 1).getDateTimeInSec();
			if (sec > 0) {
				max = Math.max(max, GeoUtils.getDist(getTrackPt(i - 1), getTrackPt(i)) / sec * 3.6);
			}
		}
		return max;
	}

	/**
	 * Average pulse: the recorded one, else the average over the points with a pulse.
	 */
	public double getAVHeartRate() {
		if (realAvgPulse > 0) {
			return realAvgPulse;
		}
		int sum = 0, num = 0;
		// Points with a pulse of 0 or less are left out of the sum and the count.
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getPulse() > 0) {
				sum += getTrackPt(i).getPulse();
				num++;
			}
		}
		return num > 0 ? (double)sum / num : 0;
	}

	public double getMaxHeartRate() {
		if (realMaxPulse > 0) {
			return realMaxPulse;
		}
		// 0 when there are no points or none has a pulse.
		int max = 0;
		for (int i = 0; i < size(); i++) {
			max = Math.max(max, getTrackPt(i).getPulse());
		}
		return max;
	}

	/**
	 * Lowest pulse above 0, or 0 if no point has a pulse.
	 */
	public double getMinHeartRate() {
		// 0 stands for "none found yet", which only works because pulses must be above 0 to count.
		int min = 0;
		for (int i = 0; i < size(); i++) {
			int pulse = getTrackPt(i).getPulse();
			if (pulse > 0 && (min == 0 || pulse < min)) {
				min = pulse;
			}
		}
		return min;
	}

	/**
	 * Average cadence: the recorded one, else the average over the points with a cadence, so that
	 * coasting and points without a sensor do not count.
	 */
	public double getAVCadence() {
		if (realAvgCC > 0) {
			return realAvgCC;
		}
		int sum = 0, num = 0;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getCadence() > 0) {
				sum += getTrackPt(i).getCadence();
				num++;
			}
		}
		return num > 0 ? (double)sum / num : 0;
	}

	/**
	 * Average power in W: the recorded one, else the average over all points.
	 */
	public double getAVPower() {
		if (realAvgPow > 0) {
			return realAvgPow;
		}
		// Unlike pulse and cadence, points with 0 W count here: 200 W and 0 W average to 100 W.
		double sum = 0;
		for (int i = 0; i < size(); i++) {
			sum += getTrackPt(i).getPower();
		}
		return size() > 0 ? sum / size() : 0;
	}

	/**
	 * Average temperature over all points; 0 when no point has one.
	 */
	public double getAVTemp() {
		// Points without a temperature count as 0 and pull the average towards 0.
		double sum = 0;
		for (int i = 0; i < size(); i++) {
			sum += getTrackPt(i).getTemp();
		}
		return size() > 0 ? sum / size() : 0;
	}
}
