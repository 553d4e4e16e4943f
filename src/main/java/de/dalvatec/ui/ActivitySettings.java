package de.dalvatec.ui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Activity;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.border.Border;

/**
 * Modal dialog that edits the selected activity of the activity list in place: name, speed as
 * km/h or pace as min/km, and the targets per year. OK takes the values over only if the name is
 * not empty and not used by another activity of the list. Cancel leaves the activity unchanged; a
 * new activity that the list got for this dialog is removed again.
 */
public class ActivitySettings extends JDialog {

	private static final long serialVersionUID = -1954433815462837317L;

	private static Localizer local;

	private JList activityList;
	private Activity activity;
	private boolean isNew;

	private InputField name;
	private JRadioButton kmh = new JRadioButton("km/h");
	private JRadioButton minkm = new JRadioButton("min/km");
	private InputField targetDist;
	private InputField targetAlti;
	private InputField targetUnit;
	private Border nameBorder;

	/**
	 * @param owner the settings dialog
	 * @param activityList list of the activities; its selected activity is edited
	 * @param isNew true if the selected activity was just added for this dialog
	 * @param settings the program settings
	 */
	public ActivitySettings(JDialog owner, JList activityList, boolean isNew, Settings settings) {
		super(owner, true);
		local = Settings.getLocal();
		this.activityList = activityList;
		this.activity = (Activity) activityList.getSelectedValue();
		this.isNew = isNew;
		setTitle(local.getBundleStr("settings.ActivityTab.title") + " - " + activity.getName());

		name = new InputField(activity.getName(), 15);
		nameBorder = name.getBorder();
		ButtonGroup group = new ButtonGroup();
		group.add(kmh);
		group.add(minkm);
		kmh.setSelected(activity.isAvsTypeKmh());
		minkm.setSelected(activity.isAvsTypeMinkm());
		// Integer validation lets only digits be typed, which toInt relies on.
		targetDist = new InputField(String.valueOf(activity.getTargetDistPerYear()), 8, 0, InputField.VALID_INTEGER);
		targetAlti = new InputField(String.valueOf(activity.getTargetAltiPerYear()), 8, 0, InputField.VALID_INTEGER);
		targetUnit = new InputField(String.valueOf(activity.getTargetUnitPerYear()), 8, 0, InputField.VALID_INTEGER);

		// Columns are label, gap, field, gap, unit or second radio button. Rows alternate content
		// and gaps, with a wider gap before the target block.
		JPanel form = new JPanel(new FormLayout("right:pref, 3dlu, pref, 3dlu, pref",
				"pref, 5dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref"));
		form.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		form.add(new JLabel(local.getBundleStr("Name") + ":"), cc.xy(1, 1));
		form.add(name, cc.xyw(3, 1, 3));
		form.add(new JLabel(local.getBundleStr("AVS") + ":"), cc.xy(1, 3));
		form.add(kmh, cc.xy(3, 3));
		form.add(minkm, cc.xy(5, 3));
		form.add(new JLabel(local.getBundleStr("infoTarget")), cc.xyw(1, 5, 5));
		form.add(new JLabel(local.getBundleStr("DST") + ":"), cc.xy(1, 7));
		form.add(targetDist, cc.xy(3, 7));
		form.add(new JLabel("km"), cc.xy(5, 7));
		form.add(new JLabel(local.getBundleStr("HM") + ":"), cc.xy(1, 9));
		form.add(targetAlti, cc.xy(3, 9));
		form.add(new JLabel("m"), cc.xy(5, 9));
		form.add(new JLabel(local.getBundleStr("reportUnits") + ":"), cc.xy(1, 11));
		form.add(targetUnit, cc.xy(3, 11));

		final JOptionPane optionPane = new JOptionPane(form, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Setting UNINITIALIZED_VALUE below fires this listener again; that event is
				// ignored here.
				if (!JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())
						|| e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
					return;
				}
				Object value = optionPane.getValue();
				// reset, so that the same button fires again after a refused OK
				optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				// Any value other than OK, such as Cancel, counts as cancel.
				if (Integer.valueOf(JOptionPane.OK_OPTION).equals(value)) {
					okPressed();
				} else {
					cancelPressed();
				}
			}
		});
		setContentPane(optionPane);
		// Closing the window goes through cancelPressed, so a new activity is removed there as
		// well.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancelPressed();
			}
		});
		pack();
	}

	private void okPressed() {
		// The trimmed name is both checked and stored.
		String newName = name.getText().trim();
		if (!isNameFree(newName)) {
			Toolkit.getDefaultToolkit().beep();
			// The dialog stays open; the red border marks the refused name until a later OK
			// accepts it.
			name.setBorder(BorderFactory.createLineBorder(Color.red));
			name.requestFocusInWindow();
			return;
		}
		// Gives back the normal border after an earlier refusal.
		name.setBorder(nameBorder);
		activity.setName(newName);
		// Only the km/h state is passed; false means min/km.
		activity.setAvsTypeToKmh(kmh.isSelected());
		activity.setTargetDistPerYear(toInt(targetDist.getText()));
		activity.setTargetAltiPerYear(toInt(targetAlti.getText()));
		activity.setTargetUnitPerYear(toInt(targetUnit.getText()));
		// The activity is changed in place and the list model is not told, so the list is only
		// repainted.
		activityList.repaint();
		dispose();
	}

	private void cancelPressed() {
		if (isNew) {
			// Keeps every entry except this activity, compared by identity. setListData then
			// replaces the list's model.
			Vector<Object> activities = new Vector<Object>();
			ListModel model = activityList.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				if (model.getElementAt(i) != activity) {
					activities.add(model.getElementAt(i));
				}
			}
			activityList.setListData(activities);
		}
		dispose();
	}

	/**
	 * @return true if the name is not empty and no other activity of the list has it
	 */
	private boolean isNameFree(String newName) {
		if (newName.length() == 0) {
			return false;
		}
		ListModel model = activityList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Activity act = (Activity) model.getElementAt(i);
			// The edited activity itself is skipped by identity. Names clash regardless of case,
			// so "Run" and "run" conflict.
			if (act != activity && act.getName().equalsIgnoreCase(newName)) {
				return false;
			}
		}
		return true;
	}

	// the fields take digits only; an empty field counts as 0
	private static int toInt(String text) {
		// A digit string above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
		return (text.length() == 0) ? 0 : Integer.parseInt(text);
	}
}
