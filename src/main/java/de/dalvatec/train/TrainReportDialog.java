/*
 * Builds a Swing panel that compares planned training hours with hours actually logged, over a
 * selectable date span and activity. The constructor lays out three titled sub-panels: the
 * timespan and activity combos, the totals with a progress bar, and a per-area table. It fills the
 * combos from the root node's milestones and the settings' activities, then calls update once.
 * Each combo carries a ComboAction, so any selection change stores the activity filter when
 * relevant and re-runs update. update recomputes planned hours from the train tree's entries and
 * actual hours from the data model, and writes both into read-only fields.
 */
package de.dalvatec.train;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This building brick dialog class represents the training summary.
 */
public class TrainReportDialog extends BxpPanel
{
	private static final long serialVersionUID = 8652243660879307127L;

	/**
	 * ComboAction compares the source combo's name with COMBO_ACTI to tell the activity combo
	 * apart from the two date combos.
	 */
	private final String COMBO_ACTI = "Activity";

	private final String COMBO_FROM = "From";

	private final String COMBO_TO = "To";

	/**
	 * One read-only field per training area, indexed like model.getAreaVal(): areaS shows planned
	 * hours, areaI actual hours and areaP the actual/planned percentage.
	 */
	private InputField[] areaS;

	private InputField[] areaI;

	private InputField[] areaP;

	private InputField hrsTotF;

	private InputField hrsActF;

	private JProgressBar hrsProgBar;

	private JComboBox from;

	private JComboBox to;

	private TourLogsDataModel model;

	/**
	 * Current activity filter; an empty string means no filter, so checkActivityFilter accepts
	 * every entry.
	 */
	private String activity = "";

	final int Height = 20;

	final int Width = 60;

	/**
	 * Besides its name, TextOffs is used as the font point size of the output fields and the
	 * progress bar.
	 */
	final int TextOffs = 10;

/**
 * Constructor a new TrainReportDialog object.
 *
 * @param dataModel The train model and its representation
 * @param argSettings          The global program settings
 */
	public TrainReportDialog(TourLogsDataModel dataModel, Settings argSettings)
	{
		super("TrainReportDialog", argSettings);

		model = dataModel;
		// The arrays are sized once here, and update indexes them by getAreaValSize() again, so
		// the number of areas must not change after construction.
		areaS = new InputField[model.getAreaValSize()];
		areaI = new InputField[model.getAreaValSize()];
		areaP = new InputField[model.getAreaValSize()];

		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout("left:default:grow", "pref, 3dlu, pref, 5dlu, pref, 3dlu"));
		from = new JComboBox();
		// Index 0 of each date combo is a fixed label standing for the first or last plan entry;
		// milestones follow from index 1, and update treats any index above 0 as a milestone name.
		from.addItem(local.getBundleStr("trainStart"));
		from.setName(COMBO_FROM);
		from.setSelectedIndex(0);
		from.addActionListener(new ComboAction());
		to = new JComboBox();
		to.addItem(local.getBundleStr("trainEnd"));
		to.setName(COMBO_TO);
		to.setSelectedIndex(0);
		to.addActionListener(new ComboAction());
		from.setPreferredSize(new Dimension(Width, Height));
		to.setPreferredSize(new Dimension(Width, Height));

		//fill comboboxes with data
		Vector<String> msVector = ((TrainNode) model.getTrainModel().getRoot()).getMilestones();
		for (int i = 0; i < msVector.size(); i++)
		{
			from.addItem((String) msVector.elementAt(i));
			to.addItem((String) msVector.elementAt(i));
		}

		//timespan
		FormLayout layout1 = new FormLayout("right:160px, 3dlu, fill:180px",
											"pref, 1dlu, pref, 20dlu, pref");
		layout1.setRowGroups(new int[][] { { 1, 3, 5 } });
		JPanel selectionpanel = new JPanel(layout1);
		selectionpanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainTimespan")));
		selectionpanel.add(new JLabel(local.getBundleStr("trainFrom")), cc.xy(1, 1));
		selectionpanel.add(from, cc.xy(3, 1));
		selectionpanel.add(new JLabel(local.getBundleStr("trainTo")), cc.xy(1, 3));
		selectionpanel.add(to, cc.xy(3, 3));

		JComboBox activityCombo = new JComboBox();
		activityCombo.setName(COMBO_ACTI);
		activityCombo.addItem(local.getBundleStr("trainFilterActi"));
		activityCombo.setPreferredSize(new Dimension(Width, Height));
		Iterator<Activity> it = settings.getActivities().iterator();
		while (it.hasNext())
		{
			Activity act = (Activity) it.next();
			activityCombo.addItem(act.getName());
		}
		// When the model reports the "all activities" label, the settings' current activity is
		// preselected instead. The listener is only added afterwards, so this preselection does
		// not trigger update, and activity is set directly.
		if (model.getActActivity().equals(local.getBundleStr("reportAllActivities")))
		{
			activityCombo.setSelectedItem(settings.getActActivity());
			activity = settings.getActActivity();
		}
		else
		{
			activityCombo.setSelectedItem(model.getActActivity());
			activity = model.getActActivity();
		}
		activityCombo.addActionListener(new ComboAction());
		selectionpanel.add(new JLabel(local.getBundleStr("trainActivity")), cc.xy(1, 5));
		selectionpanel.add(activityCombo, cc.xy(3, 5));

		//overview
		FormLayout layout2 = new FormLayout("right:160px, 3dlu, fill:120px, 60px",
											"pref, 1dlu, pref, 20dlu, pref");
		layout2.setRowGroups(new int[][] { { 1, 3, 5 } });
		JPanel r1 = new JPanel(layout2);
		r1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainOverview")));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsTot"), Color.black), cc.xy(1, 1));
		hrsTotF = createText("          ", TextOffs, Color.black);
		r1.add(hrsTotF, cc.xy(3, 1));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsAct"), Color.black), cc.xy(1, 3));
		hrsActF = createText("          ", TextOffs, Color.black);
		r1.add(hrsActF, cc.xy(3, 3));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsProz"), Color.black), cc.xy(1, 5));
		hrsProgBar = createProgressBar();
		r1.add(hrsProgBar, cc.xy(3, 5));

		//areas
		FormLayout layout3 = new FormLayout("right:80px, 3dlu, fill:80px, fill:80px, fill:80px, 20px",
											"pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref");
		JPanel r2 = new JPanel(layout3);
		r2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainHrsArea")));
		r2.add(Utils.createLabel(" ", Color.black), cc.xy(1, 1));
		r2.add(Utils.createLabel(local.getBundleStr("trainSoll") + " [h]", Color.black), cc.xy(3, 1));
		r2.add(Utils.createLabel(local.getBundleStr("trainIst") + " [h]", Color.black), cc.xy(4, 1));
		r2.add(Utils.createLabel("%", Color.black), cc.xy(5, 1));
		Color trainCol = Color.black;
		int row = 1;

		// Rows start at 3 and step by 2 to skip the 1dlu gap rows of layout3: area 0 goes in row
		// 3, area 1 in row 5. Rows 3 to 15 give room for seven areas below the header row.
		for (int i = 0; i < model.getAreaValSize(); i++)
		{
			row = row + 2;
			r2.add(Utils.createLabel(model.getAreaVal()[i], trainCol), cc.xy(1, row));
			areaS[i] = createText("     ", 5, Color.black);
			r2.add(areaS[i], cc.xy(3, row));
			areaI[i] = createText("     ", 5, Color.black);
			r2.add(areaI[i], cc.xy(4, row));
			areaP[i] = createText("     ", 5, Color.black);
			r2.add(areaP[i], cc.xy(5, row));

		}

		//construct panel
		add(selectionpanel, cc.xy(1, 1));
		add(r1, cc.xy(1, 3));
		add(r2, cc.xy(1, 5));
		// The first fill needs from, to and every area field to exist already, which is why it
		// comes last.
		update();
	}

/**
 * Method update.
 */
	private void update()
	{
		TrainNode root = (TrainNode) model.getTrainModel().getRoot();
		// Without children there is no first or last node, so the fields keep their blank
		// placeholder text.
		if (root.getChildCount() == 0)
		{
			return;
		}

		TrainNode firstNode = root.getChild(0);
		TrainNode lastNode = root.getChild(root.getChildCount() - 1);

		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();

		// A chosen milestone writes its date into startDate. Otherwise the calendar of the first
		// root child's entry is used, and the end date is chosen the same way from the last child.
		if (from.getSelectedIndex() > 0 )
		{
			TrainGraphic.setMilestoneDate((String) from.getSelectedItem(), startDate);
		}
		else if (firstNode != null)
		{
			startDate = firstNode.getEntry().getCalendar();
		}

		if (to.getSelectedIndex() > 0 )
		{
			TrainGraphic.setMilestoneDate((String) to.getSelectedItem(), endDate);
		}
		else if (lastNode != null)
		{
			endDate = lastNode.getEntry().getCalendar();
		}

		// hrsTot sums minutes over all areas and is converted to hours once afterwards; hrsS is
		// converted per entry and area. Example: an entry with 90 and 30 minutes in two areas adds
		// 1.5 and 0.5 to hrsS and 120 to hrsTot, giving 2 hours.
		float hrsTot = 0.0f;
		float hrsAct = 0.0f;
		float[] hrsS = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };

		for (int i = 0; i < root.getChildCount(); i++)
		{
			TrainNode kwnode = root.getChild(i);
			// Milestone children of the root are skipped; only the children of non-milestone nodes
			// are summed as plan entries.
			if (!kwnode.getEntry().isMilestone())
			{
				for (int c = 0; c < kwnode.getChildCount(); c++)
				{
					TrainEntry te = kwnode.getChild(c).getEntry();
					// after and before are strict, so an entry dated exactly at the start or end
					// is not counted.
					if (te.getCalendar().after(startDate) && te.getCalendar().before(endDate))
					{
						if (checkActivityFilter(te.getActivity()))
						{
							for (int x = 0; x < model.getAreaValSize(); x++)
							{
								hrsS[x] += te.getTrainArea(model.getAreaVal()[x]) / 60.0f;
								hrsTot += te.getTrainArea(model.getAreaVal()[x]);
							}
						}
					}
				}
			}
		}
		hrsTot = hrsTot / 60.0f;
		// Actual hours come from the model's summary for the same span and activity, one value per
		// area; their sum is the actual total.
		float[] hrsI = model.getTrainAreaSummary(activity, startDate, endDate);
		for (int i = 0; i < hrsI.length; i++)
		{
			hrsAct = hrsAct + hrsI[i];
		}

		// The bar uses truncated hours: 12.7 planned and 9.9 actual show as 9 of 12.
		hrsProgBar.setMaximum((int)hrsTot);
		hrsProgBar.setValue((int)hrsAct);
		hrsTotF.setText(String.valueOf((int) hrsTot));
		hrsActF.setText(String.valueOf((int) hrsAct));
		for (int i = 0; i < model.getAreaValSize(); i++)
		{
			areaS[i].setText(String.valueOf((int) hrsS[i]));
			areaI[i].setText(String.valueOf((int) hrsI[i]));

			// The percentage is computed from truncated hours and is 100 when planned hours
			// truncate to 0. Example: planned 4.8 becomes 4 and actual 3.2 becomes 3, giving 75.
			// The 0.1 tolerance turns the field green from 99.9 upward.
			double proz = 100.0;
			if ((int) hrsS[i] > 0)
			{
				proz = ((int) hrsI[i] * 100.0) / ((int) hrsS[i]);
			}
			Color prozCol = Color.black;
			if (proz + 0.1 >= 100.0)
			{
				prozCol = Color.green;
			}
			areaP[i].setText(String.valueOf((int) proz));
			areaP[i].setForeground(prozCol);
		}
	}

/**
 * Method createText.
 * @param text
 * @param cols
 * @param col
 * @return InputField
 */
	private InputField createText(String text, int cols, Color col)
	{
		// Produces a white, non-editable output field with a Width by Height preferred size, font
		// size TextOffs and the given column count.
		InputField textfield = new InputField(text);
		textfield.setPreferredSize(new Dimension(Width, Height));
		textfield.setFont(new Font(textfield.getFont().getName(), textfield.getFont().getStyle(), TextOffs));
		textfield.setForeground(col);
		textfield.setBackground(Color.white);
		textfield.setEditable(false);
		textfield.setColumns(cols);
		return textfield;
	}

/**
 * Method createProgressBar.
 * @return JProgressBar
 */
	private JProgressBar createProgressBar()
	{
		JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(Width, Height - 2));
		progressBar.setFont(new Font(progressBar.getFont().getName(), progressBar.getFont().getStyle(), TextOffs));
		progressBar.setStringPainted(true);
		// Starts at 0 of 0 until update sets real values.
		progressBar.setValue(0);
		progressBar.setMaximum(0);
		return progressBar;
	}

/**
 * Method setActivity.
 * @param value
 */
	private void setActivity(String value)
	{
		activity = value;
	}

/**
 * Method checkActivityFilter.
 * @param value
 * @return boolean
 */
	private boolean checkActivityFilter(String value)
	{
		// An empty filter passes everything; otherwise only an exact match with the entry's
		// activity passes.
		if (activity.length() == 0)
		{
			return true;
		}

		if (activity.equals(value))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * This abstract action class implements the actionPerfomed() method.
	 */
	class ComboAction extends AbstractAction
	{
		private static final long serialVersionUID = 169617673828179654L;

		ComboAction()
		{
			super("Combo");
		}

		/**
		 * Index 0 of any combo leaves item empty, which resets the activity filter to none. For
		 * the date combos item is unused, because update reads their selection itself. Every
		 * change ends in a full recompute.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String item = "";
			JComboBox jComboBox = (JComboBox) e.getSource();
			if (jComboBox.getSelectedIndex() > 0)
			{
				item = (String) jComboBox.getSelectedItem();
			}
			if (jComboBox.getName().equals(COMBO_ACTI))
			{
				if (jComboBox.getSelectedIndex() == 0)
				{
					setActivity("");
				}
				else
				{
					setActivity(item);
				}
			}
			update();
		}
	}
}
