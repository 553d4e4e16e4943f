/*
 * Holds one node of the training plan tree: name, activity, date, week number, a table of per-area
 * values stored as strings, and an intensity kept equal to the sum of those values. The four
 * constructors build the root, milestone, section and week kinds, and only the week kind sets the
 * week flag. The area methods change the table and the intensity together, and TrainNode uses them
 * to roll child values into a parent. The localizer is static, so all entries share the one a
 * constructor last stored.
 */
package de.dalvatec.train;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

class TrainEntry {
    private String name = "";
    private String activity = "";
    private Calendar date;
    private int kw = 0;
    private int intensity = 0;
    private Hashtable trainData;
    private boolean week = true;

    public static String SEC_SEP = " ";
    public static String DAT_SEP = "-";
    public static String MS_TOK = "Milestone";

    /**
     * Shared by every entry. The week constructor does not assign it, so it relies on one having
     * been stored by an earlier construction.
     */
    private static Localizer local;

    /**
     * Used for plan training root entry
     * 
     * @param argLocal
     */
    public TrainEntry(Localizer argLocal) {
	local = argLocal;
	this.name = local.getBundleStr("trainPlan");
	this.date = Calendar.getInstance(Locale.GERMANY);
	this.date.setFirstDayOfWeek(Calendar.MONDAY);
	this.kw = this.date.get(Calendar.WEEK_OF_YEAR);
	this.trainData = new Hashtable();
	week = false;
    }

    /**
     * Used to create a milestone entry in train graph
     * 
     * @param otherDate
     * @param trainData
     */
    public TrainEntry(Calendar otherDate, Hashtable trainData) {
	this.week = false;
	this.local = TrainPlanModel.local;
	this.name = local.getBundleStr("trainStone");
	this.kw = otherDate.get(Calendar.WEEK_OF_YEAR);
	this.intensity = 0;
	// The date is cloned, but trainData stays the very table the caller passed.
	this.date = (Calendar) otherDate.clone();
	this.trainData = trainData;
    }

    /**
     * Used to create a new train entry (training section)
     * 
     * @param name
     * @param date
     * @param activity
     * @param trainData
     */
    public TrainEntry(String name, Calendar date, String activity, Hashtable trainData) {
	this.week = false;
	this.local = TrainPlanModel.local;
	this.name = name;
	this.activity = activity;
	this.date = (Calendar) date.clone();
	this.kw = this.date.get(Calendar.WEEK_OF_YEAR);
	this.trainData = trainData;

	// The intensity starts as the sum of every configured area found in trainData. Areas missing
	// from the table count as 0.
	for (int i = 0; i < TrainPlanModel.getAreaVal().length; i++) {
	    this.intensity += this.getTrainArea(TrainPlanModel.getAreaVal()[i]);
	}
    }

    /**
     * Used to create a week entry in the train plan tree
     * 
     * @param name
     * @param date
     * @param trainData
     */
    public TrainEntry(String name, Calendar date, Hashtable trainData) {
	this.week = true;
	this.name = name;
	this.kw = date.get(Calendar.WEEK_OF_YEAR);
	this.intensity = 0;
	this.date = getFirstDayOfWeek(date, this.kw);
	this.trainData = trainData;
    }

    public boolean isWeek() {
	return week;
    }

    public boolean isMilestone() {
	// An entry is a milestone exactly when its name equals the localized trainStone text, which
	// the milestone constructor assigns.
	return this.name.equals(this.local.getBundleStr("trainStone"));
    }

    public int getKW() {
	return this.kw;
    }

    /**
     * Steps the given calendar back one day at a time until its week number differs from kw, then
     * one day forward, which lands on the week's first day. It works on otherDate itself and
     * returns a clone. With Monday as first day, a Wednesday goes back to Sunday and then forward
     * to Monday.
     */
    private Calendar getFirstDayOfWeek(Calendar otherDate, int kw) {
	Calendar date = otherDate;
	do {
	    date.add(Calendar.DAY_OF_MONTH, -1);
	} while (date.get(Calendar.WEEK_OF_YEAR) == kw);
	date.add(Calendar.DAY_OF_MONTH, 1);
	return (Calendar) date.clone();
    }

    public String getName() {
	return this.name;
    }

    public String getSectionName() {
	String sectionName;
	String datestr = String.valueOf(date.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(date.get(Calendar.MONTH) + 1) + "." + String.valueOf(date.get(Calendar.YEAR));
	String timestr = String.valueOf(date.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(date.get(Calendar.MINUTE)) + ":" + String.valueOf(date.get(Calendar.SECOND));
	// Milestones give MS_TOK, SEC_SEP, date, DAT_SEP, time. Other sections give date, DAT_SEP,
	// time, SEC_SEP, activity. TrainNode.getMilestones cuts the milestone form between its first
	// space and first hyphen.
	if (this.name.equals(this.local.getBundleStr("trainStone"))) {

	    sectionName = MS_TOK;
	    sectionName += SEC_SEP;
	    sectionName += Utils.formatDate(datestr);
	    sectionName += DAT_SEP;
	    sectionName += Utils.formatTm(timestr);
	} else {
	    sectionName = Utils.formatDate(datestr);
	    sectionName += DAT_SEP;
	    sectionName += Utils.formatTm(timestr);
	    sectionName += SEC_SEP;
	    sectionName += this.activity;
	}
	return sectionName;
    }

    public String getActivity() {
	return this.activity;
    }

    public void setActivity(String value) {
	this.activity = value;
    }

    public int getIntensity() {
	return intensity;
    }

    public void addIntensity(int i) {
	this.intensity += i;
    }

    public Date getDate() {
	return this.date.getTime();
    }

    public Calendar getCalendar() {
	return this.date;
    }

    public void setCalendar(Calendar otherDate) {
	date = otherDate;
    }

    public void setDate(Date otherDate) {
	this.date.setTime(otherDate);
    }

    public void setTrainArea(String key, int value) {
	// Swaps the old value for the new one in both the table and the intensity. For example, an
	// area at 30 in an entry with intensity 50, set to 45, leaves intensity 65.
	int oldValue = getTrainArea(key);
	this.intensity -= oldValue;
	this.trainData.put(key, String.valueOf(value));
	this.intensity += value;
    }

    public void update(Hashtable sectionData) {
	for (int i = 0; i < TrainPlanModel.getAreaVal().length; i++) {
	    String key = TrainPlanModel.getAreaVal()[i];
	    // Keys outside the configured areas are ignored. Adding to a present key and setting an
	    // absent one give the same sum, since getTrainArea counts absent keys as 0. A non-numeric
	    // value throws NumberFormatException.
	    if (sectionData.containsKey(key)) {
		String value = (String) sectionData.get(key);
		if (this.trainData.containsKey(key)) {
		    addTrainArea(key, Integer.parseInt(value));
		} else {
		    setTrainArea(key, Integer.parseInt(value));
		}
	    }
	}
    }

    public void addTrainArea(String key, int value) {
	this.trainData.put(key, String.valueOf(value + getTrainArea(key)));
	this.intensity += value;
    }

    public void subTrainArea(String key, int value) {
	int oldValue = getTrainArea(key);
	oldValue -= value;
	this.trainData.put(key, String.valueOf(oldValue));
	this.intensity -= value;
    }

    public int getTrainArea(String key) {
	int value = 0;
	// Values are decimal strings. A missing key yields 0.
	if (this.trainData.containsKey(key)) {
	    value = Integer.parseInt((String) this.trainData.get(key));
	}
	return value;
    }

    public void setComment(String comment) {
	// The comment lives in the area table under the key "comment". Hashtable rejects null, so a
	// null comment throws NullPointerException.
	this.trainData.put("comment", comment);
    }

    public String getComment() {
	String result = null;
	if (this.trainData.containsKey("comment"))
	    result = (String) this.trainData.get("comment");
	if (result == null)
	    result = new String();
	return result;
    }

    public Hashtable getTrainData() {
	return this.trainData;
    }

    public static Calendar getCalendarFromString(String datestr) {
	return Utils.getCalendarFromString(datestr, DAT_SEP);
    }

}
