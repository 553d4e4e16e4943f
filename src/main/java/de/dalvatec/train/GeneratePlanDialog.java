/*
 * Builds a single Swing panel for an option-pane dialog that collects training-plan settings
 * (preferred weekdays, weekly hour limit, compensation or permanent mode, activity, start date and
 * week count) and turns them into milestones and daily entries on a TrainPlanModel. getUserInput
 * shows the panel until the values pass validation or the user leaves, and must run before
 * generatePlan: it clears traindays and traindaysnum, which generatePlan then fills from the
 * checkboxes. generatePlan moves the start to a Monday, brackets the plan with start and end
 * milestones, and passes a week cursor to either the compensation or the permanent generator.
 * Those generators compute per-area minutes for each week, round them to 30-minute steps, and let
 * createTrainEntries or createPermEntries assign them to the selected days. The dialogDate field
 * is shared by the date fields, the chooser button and the generators.
 */
package de.dalvatec.train;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Holds the functionality to create and manipulate a Plan Dialog
 * object.
 */
public class GeneratePlanDialog {

	/**
	 * Holds the one panel built by the constructor; the same panel is passed to every
	 * showConfirmDialog call, so field values persist between openings.
	 */
	private Object[] message = new Object[1];

	// the DayOfWeek settings
	final String[] weekdays = new String[7];

	/**
	 * Index 0 is the first label (Monday per the constructor comment) through index 6;
	 * generatePlan maps these to traindays, which uses Calendar day numbering.
	 */
	private JCheckBox[] dayboxes = new JCheckBox[weekdays.length];

	/**
	 * Weekly hour limit; multiplied by MIN_TOUR to give minutes. getUserInput accepts 1..168, or
	 * 5..168 in compensation mode.
	 */
	private InputField maxhour = new InputField(2);

	private InputField dayTF = new InputField(); // day for plan start

	private InputField yearTF = new InputField(); // year for plan start

	private InputField monthTF = new InputField(); // month for planstart

	/**
	 * Plan length in weeks; getUserInput accepts 2..52, or 4..52 in compensation mode.
	 */
	private InputField numOfweeks = new InputField();

	private JComboBox activity = new JComboBox(); // activity to train

	/**
	 * Start date of the plan, replaced by setDate and read by generatePlan and the date chooser.
	 */
	private Calendar dialogDate; // the main date object for plan start and
											// end

	private int trainareaP1[] = { 30, 45, 0, 25, 0, 0, 0 };

	/**
	 * Percent shares per area for period 2; index 0..6 matches trainvalue, which
	 * createTrainEntries maps to K0, GA1, GA2, WSA, KA, SK, ST. Each of these tables sums to 100.
	 */
	private int trainareaP2[] = { 0, 40, 15, 25, 10, 5, 5 };

	private int trainareaP3[] = { 0, 40, 15, 25, 10, 5, 5 };

	/**
	 * Percent of the week's target minutes used in periods 1, 2 and 3, so intensity climbs over
	 * each three-week cycle.
	 */
	private int trainperiod[] = { 60, 80, 100 };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is 0 and Monday is 1.
	 */
	private boolean traindays[] = new boolean[7];

	/**
	 * Number of selected days, counted in generatePlan; createTrainEntries uses it to find the
	 * earliest training day of a week.
	 */
	int traindaysnum = 0;

	final int NUM_PER = 3;

	/**
	 * Used as minutes per hour when converting maxhour to minutes.
	 */
	final int MIN_TOUR = 60;

	/**
	 * Weekly minutes the compensation plan grows from; equals the 5-hour minimum that compensation
	 * mode enforces, so the weekly increment is never negative.
	 */
	final double MIN_MINUTES = 300d;

	final JCheckBox checkBox1 = new JCheckBox();

	final JCheckBox checkBox2 = new JCheckBox();

	/**
	 * Copied from checkBox1 when the user confirms; selects the generator in generatePlan.
	 */
	boolean compensation = true;

	private JPanel parent;
	
	/**
	 * Static, so each new dialog replaces the localizer seen by all instances, including
	 * ButtonAction.
	 */
	private static Localizer local;

	/**
	 * Creates GeneratePlan Dialog object. The parentPanel is passed as a
	 * container for the new dialog behind it.
	 */
	public GeneratePlanDialog(JPanel parentPanel, Vector activities,
			String actActivity, Calendar today, Localizer argLocal) {
		parent = parentPanel;
		local = argLocal;
		// This local array shadows the weekdays field and supplies the checkbox labels.
		String[] weekdays = { local.getBundleStr("day1"), // Monday
				local.getBundleStr("day2"),
				local.getBundleStr("day3"),
				local.getBundleStr("day4"),
				local.getBundleStr("day5"),
				local.getBundleStr("day6"),
				local.getBundleStr("day7") };

		checkBox1.setText(local.getBundleStr("trainCompensation"));
		checkBox2.setText(local.getBundleStr("trainPermanent"));
		// Cloned so the week settings below and later date changes do not touch the caller's
		// calendar.
		dialogDate = (Calendar) today.clone();
		// Monday-first weeks with at least four days in week 1; getStartOfWeek relies on these
		// rules when it compares WEEK_OF_YEAR values.
		dialogDate.setMinimalDaysInFirstWeek(4); // week no 1 needs at least
																// four days of
																// January
		dialogDate.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		setDate(dialogDate);
		
		maxhour.setText("14");
		numOfweeks.setText("12");

		// build gui component and put them into one message object
		JPanel panel = new JPanel();
		BoxLayout verticalLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(verticalLayout);
		// group 1
		JPanel weekpanel = new JPanel();
		weekpanel.setLayout(new BoxLayout(weekpanel, BoxLayout.X_AXIS));
		for (int w = 0; w < weekdays.length; w++) {
			dayboxes[w] = new JCheckBox(weekdays[w]);
			// Defaults to four days (indices 1, 3, 5, 6), above the three-day minimum required in
			// compensation mode.
			if (w == 1 || w == 3 || w == 5 || w == 6) {
				dayboxes[w].setSelected(true);
			} // set default values
			weekpanel.add(dayboxes[w]);
			weekpanel.add(new JLabel(" "));
		}

		JPanel hourpanel = new JPanel();
		hourpanel.setLayout(new BoxLayout(hourpanel, BoxLayout.X_AXIS));
		hourpanel.add(new JLabel(local.getBundleStr("trainMaxTrain")));
		hourpanel.add(maxhour);

		checkBox1.setSelected(true);
		checkBox2.setSelected(false);
		// Clicking either box sets the other to the opposite state, so the two behave as a pair
		// where one mode is chosen.
		checkBox1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (checkBox1.isSelected())
					checkBox2.setSelected(false);
				else
					checkBox2.setSelected(true);
			}
		});
		checkBox2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (checkBox2.isSelected())
					checkBox1.setSelected(false);
				else
					checkBox1.setSelected(true);
			}
		});
		
		JPanel modepanel = new JPanel();
		modepanel.setLayout(new BoxLayout(modepanel, BoxLayout.X_AXIS));
		modepanel.add(checkBox1);
		modepanel.add(new JLabel("   "));
		modepanel.add(checkBox2);

		JPanel intensitypanel = new JPanel();
		// Six rows for the six components added below.
		intensitypanel.setLayout(new GridLayout(6, 1));
		intensitypanel.setBorder(UIUtils
				.createTitledEtchedBorder(local.getBundleStr("trainIntensity")));
		intensitypanel.add(new JLabel(local.getBundleStr("trainPrefDays")));
		intensitypanel.add(weekpanel);
		intensitypanel.add(new JLabel(" "));
		intensitypanel.add(hourpanel);
		intensitypanel.add(new JLabel(" "));
		intensitypanel.add(modepanel);

		for (int a = 0; a < activities.size(); a++) {
			Activity act = (Activity) activities.elementAt(a);
			activity.addItem(act.getName());
		}
		// Preselects the caller's current activity by name; getUserInput repeats this because the
		// list may change between openings.
		activity.setSelectedItem(actActivity);
		
		JPanel activitypanel = new JPanel();
		activitypanel.setLayout(new BoxLayout(activitypanel, BoxLayout.X_AXIS));
		activitypanel.setBorder(UIUtils
				.createTitledEtchedBorder(local.getBundleStr("trainDialogActivity")));
		activitypanel.add(activity);
	
		// group 2
		JPanel planstartpanel = new JPanel();
		planstartpanel.setLayout(new BoxLayout(planstartpanel, BoxLayout.X_AXIS));
		planstartpanel.setBorder(UIUtils
				.createTitledEtchedBorder(local.getBundleStr("trainPlanActivation")));
		planstartpanel.add(new JLabel(local.getBundleStr("trainPlanDate")));
		planstartpanel.add(dayTF);
		planstartpanel.add(new JLabel("."));
		planstartpanel.add(monthTF);
		planstartpanel.add(new JLabel("."));
		planstartpanel.add(yearTF);
		// The radio button only triggers ButtonAction, which clears its selection again after
		// picking a date.
		planstartpanel.add(Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction()));
		planstartpanel.add(new JLabel(" " + local.getBundleStr("trainNoWeeks")));
		planstartpanel.add(numOfweeks);

		// The date fields are display-only; the date changes through the chooser and setDate.
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);
		
		panel.add(intensitypanel);
		panel.add(activitypanel);
		panel.add(planstartpanel);

		message[0] = panel;
	}

	/**
	 * Use one calendar object for the training plan chooser
	 */
	public void setDate(Calendar d) {
		// Calendar.MONTH is zero-based, hence the +1 for display.
		dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
		monthTF.setText(String.valueOf(d.get(Calendar.MONTH) + 1));
		yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
		// Stores a copy, so later changes to the passed calendar do not move the plan start.
		dialogDate = (Calendar) d.clone();
	}

	/**
	 * Opens the plan dialog, gets and checks the user input.
	 * @return JOptionPane.OK_OPTION if user input valid, the dialog result otherwise
	 */
	public int getUserInput(Vector activities, String actActivity) {
		boolean noError = false;
		// Reset here because generatePlan adds to traindaysnum and sets traindays entries without
		// clearing them.
		traindaysnum = 0;
		for (int i = 0; i < weekdays.length; i++) {
			traindays[i] = false;
		}
		activity.removeAllItems();
		for (int a = 0; a < activities.size(); a++) {
			Activity act = (Activity) activities.elementAt(a);
			activity.addItem(act.getName());
		}
		activity.setSelectedItem(actActivity);

		// Repeats the dialog until validation passes; any result other than OK, such as cancel or
		// closing the window, is returned at once.
		do {
			int ret = JOptionPane.showConfirmDialog(parent, message,
					local.getBundleStr("tourDialog31"),
					JOptionPane.OK_CANCEL_OPTION);
			if (ret == JOptionPane.OK_OPTION) {
				compensation = checkBox1.isSelected();
				int selcnt = 0;
				for (int i = 0; i < weekdays.length; i++) {
					if (dayboxes[i].isSelected())
						selcnt++;
				}
				// Compensation mode needs at least three days. Each checkInt below shows its own
				// error and returns true when invalid; the empty statements just end the chain so
				// noError stays false and the dialog reopens.
				if (selcnt < 3 && compensation)
					JOptionPane
							.showMessageDialog(
									null,
									local.getBundleStr("trainError3"),
							"Error", JOptionPane.ERROR_MESSAGE);
				else if (checkInt(maxhour, 0, 168, local.getBundleStr("trainError4")));
				else if (compensation && checkInt(maxhour, 4, 168,
						local.getBundleStr("trainError5")));
				else if (checkInt(numOfweeks, 1, 52, local.getBundleStr("trainError6")));
				else if (compensation && checkInt(numOfweeks, 3, 52,
						local.getBundleStr("trainError7")));
				else
					noError = true;
			} else
				return ret;
		} while (noError == false);
		return JOptionPane.OK_OPTION;
	} // getUserInput

	/**
	 * Generate a training plan
	 */
	public void generatePlan(TrainPlanModel model) {
		// from keeps the exact chosen date; actDate is the first Monday on or after it and serves
		// as the week cursor the generators advance.
		Calendar from = (Calendar) dialogDate.clone();
		from.setMinimalDaysInFirstWeek(4);
		from.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		Calendar actDate = getStartOfWeek(from);
		actDate.setMinimalDaysInFirstWeek(4);
		actDate.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		// Safe to parse here only after getUserInput has accepted the field.
		int weeks = Integer.parseInt(numOfweeks.getText());
		// Ends on the Sunday of the last week: e.g. a Monday start with 12 weeks gives the Sunday
		// 83 days later.
		Calendar to = (Calendar) actDate.clone();
		to.setMinimalDaysInFirstWeek(4);
		to.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		to.add(Calendar.WEEK_OF_YEAR, weeks);
		to.add(Calendar.DAY_OF_YEAR, -1);

		// Translates checkbox order to Calendar numbering: box 6 goes to index 0 (Sunday), box i
		// otherwise to i + 1.
		for (int i = 0; i < weekdays.length; i++) {
			if (dayboxes[i].isSelected()) {
				traindaysnum++;
				if (i == 6)
					traindays[0] = true;
				else
					traindays[i + 1] = true;
			}
		}
		// Places the start milestone on the Sunday before the week that contains from: if from is
		// a Monday, one day back from actDate; otherwise actDate is the next Monday, so it first
		// steps back a week.
		Calendar fromStone = (Calendar) actDate.clone();
		fromStone.setMinimalDaysInFirstWeek(4);
		fromStone.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		if (actDate.get(Calendar.DAY_OF_WEEK) != from.get(Calendar.DAY_OF_WEEK))
			fromStone.add(Calendar.WEEK_OF_YEAR, -1);
		fromStone.add(Calendar.DAY_OF_YEAR, -1);
		model.createMilestone(fromStone, activity.getSelectedItem().toString()
				+ " " + local.getBundleStr("trainMilestoneStart"));

		// Both generators advance actDate, so the end milestone uses to, which was computed
		// before.
		if (compensation)
			generateCompensationEvents(model, from, to, actDate, weeks);
		else
			generatePermanentEvents(model, from, to, actDate, weeks);
		model.createMilestone(to, activity.getSelectedItem().toString() + " "
				+ local.getBundleStr("trainMilestoneEnd"));
	} // generatePlan

	/**
	 * Generate compensation training plan
	 */
	public void generateCompensationEvents(TrainPlanModel model,
			Calendar from, Calendar to, Calendar actDate, int weeks) {
		double tmpVal;
		double minTrainMinutes = MIN_MINUTES;
		// Weekly target rises linearly from 300 minutes to 60 * maxhour, reached in the last week:
		// 14 hours over 12 weeks gives 45 more per week, 345 in week 1 and 840 in week 12.
		double maxTrainMinutes = MIN_TOUR * Integer.parseInt(maxhour.getText());
		// dummyWeeks works out to weeks mod 3; the added .1 leaves the whole part unchanged
		// because weeks / 3 only has fractions 0, 1/3 or 2/3.
		double periods = (double) ((double) weeks / NUM_PER);
		periods += .1;
		int dummyWeeks = weeks - (int) periods * NUM_PER;
		double deltaTrainMinutes = (double) ((double) (maxTrainMinutes - minTrainMinutes) / weeks);
		double actTrainMinutes;
		double stepMinutes;
		int roundedVal;
		int[] trainvalue = new int[7];
		int period = 1;
		// Fills the days between the chosen date and the first Monday with fixed 60-minute
		// entries.
		createTrainHead(from, actDate, 60, model);
		// Shifts the starting period so the last week always lands in period 3: 13 weeks start in
		// period 3, 14 weeks in period 2.
		if (dummyWeeks > 0)
			period += NUM_PER - dummyWeeks;

		for (int w = 1; w <= weeks; w++) {
			actTrainMinutes = (double) (w * deltaTrainMinutes + minTrainMinutes);
			// Scales the week's target by the current period's percent, e.g. 60% of 345 = 207
			// minutes in a period-1 first week.
			stepMinutes = (double) (actTrainMinutes * (trainperiod[period - 1] / 100.0));
			for (int t = 0; t < trainvalue.length; t++) {
				if (period == 1)
					tmpVal = (double) (stepMinutes * trainareaP1[t]
							/ (double) 100d);
				else if (period == 2)
					tmpVal = (double) (stepMinutes * trainareaP2[t]
							/ (double) 100d);
				else
					tmpVal = (double) (stepMinutes * trainareaP3[t]
							/ (double) 100d);
				// Rounds down to a multiple of 30 and rounds up only when more than 20 minutes
				// remain: 336 becomes 330, 51 becomes 60. A zero result, including areas with 0%,
				// becomes 15.
				roundedVal = (int) (tmpVal / 30.0);
				roundedVal *= 30;
				if (tmpVal % 30.0 > 20) 
					roundedVal += 30;
				if (roundedVal == 0)
					roundedVal = 15;
				trainvalue[t] = roundedVal;
			}
			createTrainEntries(actDate, trainvalue, period, model);
			actDate.add(Calendar.WEEK_OF_YEAR, 1);
			period++;
			if (period > NUM_PER)
				period = 1;
		}
	} // generateCompensationEvents

	/**
	 * Generate permanent training plan.
	 */
	public void generatePermanentEvents(TrainPlanModel model, Calendar from,
			Calendar to, Calendar actDate, int weeks) {
		int numDays = 0;
		// Counted from traindays rather than traindaysnum; permanent mode allows no days at all,
		// in which case nothing is generated and only the milestones remain.
		for (int d = 0; d < 7; d++) {
			if (traindays[d])
				numDays++;
		}
		if (numDays <= 0)
			return;
		int roundedVal;
		double tmpVal;
		int[] trainvalue = new int[7];
		// Minutes, not hours: the weekly limit in minutes is split evenly over the training days,
		// e.g. 840 over 4 days gives 210 each.
		double permanentHours = MIN_TOUR * Integer.parseInt(maxhour.getText());
		tmpVal = permanentHours / numDays;
		
		for (int w = 1; w <= weeks; w++) {
			// Every trainvalue entry gets the same rounded daily share; createPermEntries only
			// reads index 2.
			for (int t = 0; t < trainvalue.length; t++) {
				roundedVal = (int) (tmpVal / 30.0);
				roundedVal *= 30;
				if (tmpVal % 30.0 > 20) 
					roundedVal += 30;
				if (roundedVal == 0)
					roundedVal = 15;
				trainvalue[t] = roundedVal;
			}
			createPermEntries(actDate, trainvalue, model);
			actDate.add(Calendar.WEEK_OF_YEAR, 1);
		}
	} // generatePermanentEvents

	/**
	 * Create training heading.
	 */
	void createTrainHead(Calendar from, Calendar actDate, int minutes,
			TrainPlanModel model) {
		// Walks day by day from the chosen date up to, but not including, actDate; when the start
		// is already a Monday the loop does not run.
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		while (!(tmpDate.get(Calendar.YEAR) == actDate.get(Calendar.YEAR)
				&& tmpDate.get(Calendar.MONTH) == actDate.get(Calendar.MONTH) && tmpDate
				.get(Calendar.DAY_OF_YEAR) == actDate.get(Calendar.DAY_OF_YEAR))) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK) - 1]) {
				Hashtable sectionData = new Hashtable<String,String>();
				sectionData.put("GA2",
						String.valueOf(minutes));
				model.createTrainEntry(tmpDate, sectionData, getActivity());
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, 1);
		}
	} // createTrainHead

	/**
	 * Create training entries
	 */
	void createTrainEntries(Calendar from, int[] trainvalue, int period,
			TrainPlanModel model) {
		// Starts at the week's Sunday (Monday + 6) and walks back to Monday, so no counts selected
		// days from the end of the week.
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		tmpDate.add(Calendar.DAY_OF_YEAR, 6);
		int no = 0;
		for (int d = 0; d < 7; d++) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK) - 1]) {
				no++;
				// The latest selected day gets GA1, the next-latest WSA; the rest fall to the
				// default branch. With Tue, Thu, Sat, Sun selected in period 2: Sun GA1, Sat WSA,
				// Thu KA and SK, Tue GA2 and ST.
				switch (no) {
				case 1:
					Hashtable sectionData = new Hashtable<String,String>();
					sectionData.put("GA1",
							String.valueOf(trainvalue[1]));
					model.createTrainEntry(tmpDate, sectionData,
							getActivity());
					break;
				case 2:
					sectionData = new Hashtable<String,String>();
					sectionData.put("WSA", String.valueOf(trainvalue[3]));
					model.createTrainEntry(tmpDate, sectionData,
							getActivity());
					break;
				default:
					sectionData = new Hashtable<String,String>();
					// Only the earliest selected day of the week (no equals the day count) gets
					// the base value: K0 in period 1, GA2 in periods 2 and 3.
					if (traindaysnum == no) {
						if (period == 1)
							sectionData.put("K0",
									String.valueOf(trainvalue[0]));
						else
							sectionData.put("GA2",
									String.valueOf(trainvalue[2]));
					}
					// Extra areas are added only in periods 2 and 3 and with at least four days; a
					// default day matching no rule still gets an entry with an empty map.
					if (traindaysnum == 4 && period > 1) {
						if (no == 3) {	// third day
							sectionData.put("KA",
									String.valueOf(trainvalue[4]));
							sectionData.put("SK",
									String.valueOf(trainvalue[5]));
						} else
							sectionData.put("ST",
									String.valueOf(trainvalue[6]));
					}
					else if (traindaysnum == 5 && period > 1) {
						if (no == 3) {
							sectionData.put("KA",
									String.valueOf(trainvalue[4]));
							sectionData.put("SK",
									String.valueOf(trainvalue[5]));
						}
						else if (no == 4) {
							sectionData.put("ST",
									String.valueOf(trainvalue[6]));
						}
					}
					else if (traindaysnum >= 6 && period > 1) {
						if (no == 3) {
							sectionData.put("KA",
									String.valueOf(trainvalue[4]));
						}
						else if (no == 4) {
							sectionData.put("SK",
									String.valueOf(trainvalue[5]));
						}
						else if (no == 5) {
							sectionData.put("ST",
									String.valueOf(trainvalue[6]));
						}
					}
					model.createTrainEntry(tmpDate, sectionData,
						getActivity());
				}
			}
			// Steps back one day each pass, so seven passes cover Sunday down to Monday.
			tmpDate.add(Calendar.DAY_OF_YEAR, -1);
		}
	} // createTrainEntries

	/**
	 * Create training entries for permanent training plan.
	 */
	void createPermEntries(Calendar from, int[] trainvalue,
			TrainPlanModel model) {
		// Same Sunday-to-Monday walk as createTrainEntries, giving every selected day the same GA2
		// value.
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		tmpDate.add(Calendar.DAY_OF_YEAR, 6);
		for (int d = 0; d < 7; d++) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK) - 1]) {
				Hashtable sectionData = new Hashtable<String,String>();
				sectionData.put("GA2",
						String.valueOf(trainvalue[2]));
				model.createTrainEntry(tmpDate, sectionData, getActivity());
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, -1);
		}
	} // createPermEntries

	/**
	 * Calculate begin of training week.
	 */
	Calendar getStartOfWeek(Calendar date) {
		// Returns date itself when it is a Monday and otherwise the next Monday: the previous
		// day's week number is taken, and days are added while the week number stays the same. A
		// Wednesday start gives the following Monday.
		Calendar result = (Calendar) date.clone();
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		result.add(Calendar.DAY_OF_YEAR, -1);
		int weekNo = result.get(Calendar.WEEK_OF_YEAR);
		result.add(Calendar.DAY_OF_YEAR, 1);
		while (result.get(Calendar.WEEK_OF_YEAR) == weekNo)
			result.add(Calendar.DAY_OF_YEAR, 1);
		return result;
	}

	/**
	 * Shows errtext and returns true unless tf.getText() is an integer number
	 * greater than "from" and not greater than "to"
	 */
	private boolean checkInt(InputField tf, int from, int to, String errtext) {
		// Returns true (after showing errtext) for null, blank, non-numeric, at most from, or
		// above to; text with spaces around a number also fails to parse and lands in the catch.
		try {
			if (tf.getText() == null || tf.getText().trim().length() == 0
					|| Integer.parseInt(tf.getText()) <= from
					|| Integer.parseInt(tf.getText()) > to) {
				JOptionPane.showMessageDialog(null, errtext, "Error",
						JOptionPane.ERROR_MESSAGE);
				return true;
			}
			return false;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, errtext, "Error",
					JOptionPane.ERROR_MESSAGE);
			return true;
		}
	}

	/**
	 * Returns the activity name
	 */
	public String getActivity() {
		// Returns null when the combo box holds no items.
		return (String) activity.getSelectedItem();
	}

	/**
	 * Returns the start date
	 */
	public Date getStartDate() {
		return dialogDate.getTime();
	}

	/**
	 * Returns the maximum hour
	 */
	public int getMaxHour() {
		// Throws NumberFormatException for non-numeric text; the value is only validated inside
		// getUserInput.
		return Integer.parseInt(maxhour.getText());
	}

	/**
	 * Returns the number of weeks
	 */
	public int getNumOfweeks() {
		return Integer.parseInt(numOfweeks.getText());
	}

	/**
	 * Inner class to open date chooser dialog
	 */
	public class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = 9057699938619949728L;

		ButtonAction() {
			super("Button");
		}

		public void actionPerformed(ActionEvent e) {
			// Opens the chooser on the current plan start and passes its selection to setDate,
			// which refreshes the day, month and year fields.
			JDateChooser cc = new JDateChooser(dialogDate, local);
			cc.setWindowTitle(local.getBundleStr("trainNewDate"));
			// Display it and take over the selected date
			JDateChooser.showDialog(cc);
			setDate(cc.getSelection());

			// Clears the radio button so it can be clicked again like a push button.
			JRadioButton but = (JRadioButton) e.getSource();
			if (but != null)
				but.setSelected(false);
		}
	}
}
