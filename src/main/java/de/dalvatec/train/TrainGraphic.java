/*
 * Draws a bar chart of sixteen consecutive weeks, comparing planned hours from the training plan
 * tree with actual hours from the tour-log model, split by training area. startDate is the first
 * day of the first shown week. prev, next and gotoMilestone move it, setActivity and setArea
 * change the filters, and each then calls update, which rebuilds planData, userData and a new
 * BarChart. Empty filter strings mean no filtering.
 */
package de.dalvatec.train;

import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.BarChart;
import de.dalvatec.graphic.ChartPanel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class TrainGraphic extends ChartPanel {
    private static final long serialVersionUID = -7201036391820504809L;
    int mode = 0;
    int maxKWtTrain = 20;
    private int YmaxUser = 0;
    Calendar actDate;
    Calendar startDate;
    Calendar today = Calendar.getInstance();

    private String activityFilter = "";
    private String areaFilter = "";
    private final int NUM_KW_SHOW = 16;
    private final int NUM_KW_NEXT = 8;

    private TrainData[] planData;
    private TrainData[] userData;

    private Color[] trainCol = { Color.white, Color.pink, Color.green, Color.cyan, Color.gray, Color.magenta, Color.yellow };
    private TourLogsDataModel model = null;
    private Vector<String> milestones;

    private static Localizer local;
    private static Settings settings;

    public TrainGraphic(TourLogsDataModel argModel, Localizer argLocal, Settings argSettings) {
	local = argLocal;
	settings = argSettings;
	this.model = argModel;
	this.setPreferredSize(new Dimension(800, 400));

	if (model.getBestperf().getMaxKWt() > maxKWtTrain) {
	    YmaxUser = model.getBestperf().getMaxKWt();
	} else {
	    YmaxUser = maxKWtTrain;
	}

	// Monday as first day with at least four days in the first week gives ISO 8601 week numbers.
	actDate = Calendar.getInstance(Locale.GERMANY);
	actDate.setMinimalDaysInFirstWeek(4);
	actDate.setFirstDayOfWeek(Calendar.MONDAY);
	// The window opens NUM_KW_NEXT weeks back, so the current week sits ninth of sixteen. The loop
	// then rewinds to the first day of that week.
	startDate = (Calendar) actDate.clone();
	startDate.add(Calendar.WEEK_OF_YEAR, -NUM_KW_NEXT);
	int kw = startDate.get(Calendar.WEEK_OF_YEAR);
	do {
	    startDate.add(Calendar.DAY_OF_MONTH, -1);
	} while (startDate.get(Calendar.WEEK_OF_YEAR) == kw);
	startDate.add(Calendar.DAY_OF_MONTH, 1);

	milestones = ((TrainNode) model.getTrainModel().getRoot()).getMilestones();

	// Each area color comes from the third semicolon-separated field of the matching pulse-limit
	// setting. Indexes without a setting keep the default.
	for (int i = 0; i < this.trainCol.length; i++) {
	    if (settings.getLimitsPulseTrain().size() > i) {
		String tmp = settings.getLimitsPulseTrain().elementAt(i).toString();
		String pulseData[] = tmp.split(";");
		trainCol[i] = Utils.getColor(pulseData[2]);
	    }
	}
	this.update();
    }

    void update() {
	this.planData = new TrainData[NUM_KW_SHOW];
	this.userData = new TrainData[NUM_KW_SHOW];
	String kwnames = "";
	Calendar kwDate = (Calendar) startDate.clone();
	// Labels are the comma-joined week numbers; a window starting at week 10 gives "10,11,...,25".
	for (int kwi = 0; kwi < NUM_KW_SHOW; kwi++) {
	    int kw = kwDate.get(Calendar.WEEK_OF_YEAR);
	    kwnames += String.valueOf(kw);
	    kwDate.add(Calendar.WEEK_OF_YEAR, 1);
	    if (kwi != NUM_KW_SHOW - 1)
		kwnames += ",";
	}
	Color colors[] = { settings.getChartColorDST(), settings.getChartColorHM() };
	String[] titles = { local.getBundleStr("trainSoll") + " [h]", local.getBundleStr("trainIst") + " [h]" };
	BarChart chart = new BarChart(this, kwnames, model.getAreaValSize(), colors, titles);

	float maxY = 0;
	int lastIdx = 0;
	Calendar tmpDate = (Calendar) startDate.clone();
	for (int i = 0; i < NUM_KW_SHOW; i++) {
	    TrainNode kwnode = model.getTrainModel().getWeekByDate(tmpDate);
	    this.planData[i] = new TrainData();
	    this.userData[i] = new TrainData();

	    // Highlights the current week when the week number matches and either the year matches or
	    // the current date is in January with a week number above 50 and the shown week falls in
	    // the year after today's.
	    if (actDate.get(Calendar.WEEK_OF_YEAR) == tmpDate.get(Calendar.WEEK_OF_YEAR) && (actDate.get(Calendar.YEAR) == tmpDate.get(Calendar.YEAR)
		    || (actDate.get(Calendar.WEEK_OF_YEAR) > 50 && actDate.get(Calendar.MONTH) < 1 && today.get(Calendar.YEAR) + 1 == tmpDate.get(Calendar.YEAR)))) {
		chart.setHighlightTitle(String.valueOf(tmpDate.get(Calendar.WEEK_OF_YEAR)));
	    }
	    if (tmpDate.get(Calendar.WEEK_OF_YEAR) == 2) {
		chart.addMilestone(i, -10, local.getBundleStr("Year") + " " + tmpDate.get(Calendar.YEAR), Color.white);
	    }

	    drawMilestones(chart, tmpDate);

	    if (kwnode != null) {
		for (int childIndex = 0; childIndex < kwnode.getChildCount(); childIndex++) {
		    TrainEntry te = kwnode.getChild(childIndex).getEntry();
		    if (activityFilter.length() == 0 || activityFilter.equals(te.getActivity())) {
			getAllValues(te, planData[i]);
		    }
		}
	    }
	    if (planData[i].total > maxY) {
		maxY = planData[i].total;
	    }

	    // lastIdx hands the index returned by the previous week's lookup to the next one.
	    userData[i] = model.getTrainData(activityFilter, areaFilter, lastIdx, tmpDate);
	    lastIdx = userData[i].index;

	    if (userData[i].total > maxY) {
		maxY = userData[i].total;
	    }
	    tmpDate.add(Calendar.WEEK_OF_YEAR, 1);
	}
	// The scale is the larger of 20 and the top weekly total divided by 60 plus 4. A top total of
	// 900 gives 19, which is raised to 20, while 1500 gives 29.
	YmaxUser = (int) (maxY / 60 + 4.0F);
	if (YmaxUser < maxKWtTrain)
	    YmaxUser = maxKWtTrain;
	chart.setMaxY(YmaxUser);
	chart.setBgColor(settings.getDiagramBgColor());
	chart.showColorGradient(settings.getDiagramColorGradient());

	// Plan values for all areas are added first, then the actual values in the same area order and
	// colors.
	for (int areaIndex = 0; areaIndex < model.getAreaValSize(); areaIndex++) {
	    double values[] = new double[NUM_KW_SHOW];
	    for (int weekIndex = 0; weekIndex < NUM_KW_SHOW; weekIndex++) {
		values[weekIndex] = this.planData[weekIndex].get(model.getAreaVal()[areaIndex]);
	    }
	    chart.addValues(model.getAreaVal()[areaIndex], "h", trainCol[areaIndex], values);
	}

	for (int areaIndex = 0; areaIndex < model.getAreaValSize(); areaIndex++) {
	    double values[] = new double[NUM_KW_SHOW];
	    for (int weekIndex = 0; weekIndex < NUM_KW_SHOW; weekIndex++) {
		values[weekIndex] = this.userData[weekIndex].get(model.getAreaVal()[areaIndex]);
	    }
	    chart.addValues(model.getAreaVal()[areaIndex], "h", trainCol[areaIndex], values);
	}
	paint(chart);
    }

    /**
     * Labels each milestone dated strictly between startDate and tmpDate at column 1 plus the
     * whole weeks since startDate, after 0.1 is added. Labels within 3 weeks of the previous one
     * are stacked, so weeks 2.1, 3.1 and 4.1 get offsets 0, 10 and 20, and a larger gap resets the
     * offset to 0.
     */
    private void drawMilestones(BarChart chart, Calendar tmpDate) {
	double beforeWeeks = -1;
	double lastWeeks = -1;
	int yoffs = 0;
	for (int i = 0; i < milestones.size(); i++) {
	    String name = (String) milestones.elementAt(i);
	    Calendar date = Calendar.getInstance();
	    setMilestoneDate(name, date);
	    if (date.after(startDate) && date.before(tmpDate)) {
		double diff = (double) (date.getTimeInMillis() - startDate.getTimeInMillis()) / 1000;
		double weeks = (double) diff / 60 / 60 / 24 / 7 + 0.1;

		if (lastWeeks >= 0) {
		    if (weeks - lastWeeks <= 3) {
			if (beforeWeeks >= 0) {
			    if (weeks - beforeWeeks > 3 && yoffs > 0) {
				yoffs = 0;
			    } else {
				yoffs += 10;
			    }
			} else {
			    yoffs = 10;
			}
		    } else {
			yoffs = 0;
		    }
		}

		chart.addMilestone(1 + (int) weeks, yoffs, name, Color.black);
		beforeWeeks = lastWeeks;
		lastWeeks = weeks;
	    }
	}
    }

    /**
     * Shifts by half the window, so eight of the sixteen weeks stay visible.
     */
    public void prev() {
	startDate.add(Calendar.WEEK_OF_YEAR, -NUM_KW_NEXT);
	this.update();
    }

    public void next() {
	startDate.add(Calendar.WEEK_OF_YEAR, NUM_KW_NEXT);
	this.update();
    }

    public void setActivity(String value) {
	this.activityFilter = value;
	this.update();
    }

    public void setArea(String value) {
	this.areaFilter = value;
	this.update();
    }

    /**
     * Accepts "d.m.y" or "d.m.y-text". Text from the first hyphen on is dropped, the parts are
     * split at the first and last dot, and the month is made zero-based. A string with no hyphen
     * or dot past its first character leaves date untouched, and the time of day is never changed.
     */
    public static void setMilestoneDate(String value, Calendar date) {
	String dateStr;
	if (value.indexOf("-") > 0) {
	    dateStr = value.substring(0, value.indexOf("-"));
	} else if (value.indexOf(".") > 0) {
	    dateStr = value;
	} else {
	    return;
	}
	int pos1 = dateStr.indexOf(".");
	int pos2 = dateStr.lastIndexOf(".");
	String dd = dateStr.substring(0, pos1);
	String mm = dateStr.substring(pos1 + 1, pos2);
	String yy = dateStr.substring(pos2 + 1, dateStr.length());
	date.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, Integer.parseInt(dd));
    }

    public void gotoMilestone(String value) {
	// An empty value changes nothing here, and since startDate already begins a week, the rewind
	// returns to the same day.
	TrainGraphic.setMilestoneDate(value, startDate);

	int kw = startDate.get(Calendar.WEEK_OF_YEAR);
	do {
	    startDate.add(Calendar.DAY_OF_MONTH, -1);
	} while (startDate.get(Calendar.WEEK_OF_YEAR) == kw);
	startDate.add(Calendar.DAY_OF_MONTH, 1);
	this.update();
    }

    private void getAllValues(TrainEntry te, TrainData trainData) {
	for (int i = 0; i < model.getAreaValSize(); i++) {
	    String actArea = model.getAreaVal()[i];
	    // For each area passing the area filter, this entry's value goes to trainData.set. update
	    // calls this for every child of the week that passes the activity filter.
	    if (areaFilter.length() == 0 || areaFilter.equals(actArea)) {
		int tmpVal = te.getTrainArea(actArea);
		trainData.set(actArea, tmpVal);
	    }

	}
    }

}
