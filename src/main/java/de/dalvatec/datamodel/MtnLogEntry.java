package de.dalvatec.datamodel;

import java.util.Calendar;

/**
 * One period of the maintenance log: from a maintenance (or the start of the equipment) up to the
 * next maintenance of the same kind, with the distance, climb and time of the tours in it.
 */
public class MtnLogEntry {

	private Calendar from;
	private Calendar to;
	private String date;
	private String comment;
	private boolean initEntry = true;
	private float dst;
	private int hm = 0;
	private int tm = 0;		// seconds
	private int days = 0;

	/**
	 * The period starts at the beginning of the maintenance day and stays open up to the end of
	 * today until setEndDate closes it. The distance starts with that of the data, which is the
	 * equipment's initial distance for the start entry and 0 for a maintenance.
	 */
	public MtnLogEntry(MaintenanceData data) {
		date = data.getDate();
		comment = data.getComment();
		dst = data.getDistance();
		from = Calendar.getInstance();
		from.setFirstDayOfWeek(Calendar.MONDAY);
		// clear() drops the current time of day, so the period starts at 00:00 of the maintenance
		// day.
		from.clear();
		// Calendar months count from 0.
		from.set(data.getYearInt(), data.getMonthInt() - 1, data.getDayInt());
		to = Calendar.getInstance();
		to.setFirstDayOfWeek(Calendar.MONDAY);
		// to keeps today's date; only its time moves to the last millisecond of the day.
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		to.set(Calendar.SECOND, 59);
		to.set(Calendar.MILLISECOND, 999);
		calcDays();
	}

	public Calendar getFrom() {
		return from;
	}

	public void setFrom(Calendar from) {
		this.from = from;
	}

	public Calendar getTo() {
		return to;
	}

	/**
	 * Closes the period, usually at the start of the next maintenance.
	 */
	public void setEndDate(Calendar end) {
		// A copy is kept, so later changes to the caller's calendar do not move the end.
		to = (Calendar) end.clone();
		calcDays();
	}

	public boolean isInitEntry() {
		return initEntry;
	}

	public void setInitEntry(boolean initEntry) {
		this.initEntry = initEntry;
	}

	/**
	 * Adds one tour: distance in km, climb in m and time in seconds.
	 */
	public void addValues(float argDst, int argHm, int argTm) {
		dst += argDst;
		hm += argHm;
		tm += argTm;
	}

	public float getDst() {
		return dst;
	}

	public int getHm() {
		return hm;
	}

	public int getTm() {
		return tm;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public int getDays() {
		return days;
	}

	/**
	 * Counts the calendar days from the start to the end of the period, whatever the time of day
	 * and summer time.
	 */
	public void calcDays() {
		days = (int) (dayNumber(to) - dayNumber(from));
	}

	private static long dayNumber(Calendar c) {
		// Adding the zone and summer time offsets gives local days since 1970, and floorDiv keeps
		// days before 1970 right. For example, 00:00 on day 1 to 23:59:59.999 on day 3 gives 2.
		return Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), 86400000L);
	}
}
