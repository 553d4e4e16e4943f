package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.ComboBoxPanel;
import de.dalvatec.ui.DateFieldPanel;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.SimpleTimePanel;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Form for one tour of the log, used to enter a new tour, to edit one and to copy one. The caller
 * fills the fields through the setters; getUserInput shows the form and returns the tour.
 */
class TourEntryDialog {
	private static Localizer local;
	private TourEntry entry;
	private Settings settings;
	private String activity;
	private Vector<String> areas = new Vector<String>();
	private Vector<String> names = new Vector<String>();
	private String name = "", date, tm = "", dst = "", hm = "", maxhm = "", heartrate = "", avPower = "", cadence = "",
			maxSpeed = "", trainevent = "", equipment = "", comment = "";
	/** text of the field read last, shown when it is not a number */
	private String checked = "";

	/**
	 * The tour keeps the activity of the given entry; with all activities shown (or none set), a
	 * new tour takes the default activity, as a new unit of the training plan does.
	 */
	TourEntryDialog(TourEntry entry, Component parent, String[] areaVal, Settings settings) {
		// The Localizer is static, so it is set again by every new dialog.
		local = Settings.getLocal();
		this.entry = entry;
		this.settings = settings;
		activity = entry.activity;
		if (activity.length() == 0 || activity.equals(local.getBundleStr("reportAllActivities")))
			activity = settings.getDefaultActivity();
		for (String area : areaVal)
			areas.add(area);
		// The date defaults to today until the caller calls setDate.
		setDate(Calendar.getInstance());
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param date dd.mm.yyyy
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public void setDate(Calendar d) {
		// Day and month are not zero-padded: the 5th of March gives "5.3." followed by the year.
		date = d.get(Calendar.DAY_OF_MONTH) + "." + (d.get(Calendar.MONTH) + 1) + "." + d.get(Calendar.YEAR);
	}

	/**
	 * @param tm hh:mm:ss
	 */
	public void setTm(String tm) {
		this.tm = tm;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	public void setHm(String hm) {
		this.hm = hm;
	}

	public void setMaxhm(String maxhm) {
		this.maxhm = maxhm;
	}

	public void setHeartrate(String heartrate) {
		this.heartrate = heartrate;
	}

	public void setAVPower(String avPower) {
		this.avPower = avPower;
	}

	public void setCadence(String cadence) {
		this.cadence = cadence;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setTrainevent(String trainevent) {
		this.trainevent = trainevent;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Adds a name to the suggestions of the name field.
	 */
	public void addName(String name) {
		// Duplicates are dropped so that each name is suggested once.
		if (!names.contains(name))
			names.add(name);
	}

	/**
	 * Shows the form until it is cancelled or every number can be read. Never returns null: the
	 * tour has an empty name when the form was cancelled. Otherwise it is a copy of the given
	 * entry with the values of the form, time as hh:mm:ss, a training area and an equipment ("-"
	 * when the activity has none). A new tour gets the current category; the copy has no key
	 * yet, which changeEntry gives back to an edited tour.
	 */
	public TourEntry getUserInput(Component parent) {
		TourEntry result = new TourEntry(entry);
		result.persid = 0;
		result.activity = activity;
		// Only a new tour (persid 0) without a category gets the main category. An edited tour
		// keeps its categories even when they are empty.
		if (entry.persid == 0 && result.category.isEmpty() && TourEntry.maincategory.length() > 0)
			result.category.add(TourEntry.maincategory);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// The box is editable, so a name that is not among the suggestions can be typed.
		JComboBox<String> nameBox = new JComboBox<String>(names);
		nameBox.setEditable(true);
		nameBox.setSelectedItem(name);
		addRow(panel, local.getBundleStr("Tour"), nameBox);
		DateFieldPanel datePanel = new DateFieldPanel(local.getBundleStr("Date"), date, local);
		panel.add(datePanel);
		SimpleTimePanel timePanel = new SimpleTimePanel(SimpleTimePanel.HHMMSS, tm);
		addRow(panel, local.getBundleStr("diagramLabelTM"), timePanel);
		InputField dstTF = addField(panel, local.getBundleStr("diagramLabelDST") + " [km]", dst);
		InputField hmTF = addField(panel, local.getBundleStr("HM") + " [m]", hm);
		InputField maxhmTF = addField(panel, local.getBundleStr("tablemaxHM") + " [m]", maxhm);
		InputField heartrateTF = addField(panel, local.getBundleStr("AVHF"), heartrate);
		InputField avPowerTF = addField(panel, local.getBundleStr("AVPOW") + " [W]", avPower);
		InputField cadenceTF = addField(panel, local.getBundleStr("AVCAD"), cadence);
		InputField maxSpeedTF = addField(panel, local.getBundleStr("MAX") + " [km/h]", maxSpeed);
		ComboBoxPanel areaPanel = createComboPanel(local.getBundleStr("tableFilterArea"), areas, trainevent,
				settings.getDefaultTrainArea());
		panel.add(areaPanel);
		Vector<String> equips = new Vector<String>();
		for (EquipData equip : settings.getEquipments(activity)) {
			if (!equip.isRejected())
				equips.add(equip.getName());
		}
		// "-" is added only when the activity has no active equipment and the tour has none of its
		// own, so the box is never empty.
		if (equips.isEmpty() && equipment.length() == 0)
			equips.add("-");
		ComboBoxPanel equipPanel = createComboPanel(local.getBundleStr("Equip"), equips, equipment,
				settings.getDefaultEquipment());
		panel.add(equipPanel);
		InputField commentTF = addField(panel, local.getBundleStr("tourDialog37"), comment);

		// The same panel is shown again after an error, so the user sees the values as typed.
		while (true) {
			int ret = JOptionPane.showConfirmDialog(parent, panel, local.getBundleStr("Tour") + ": " + activity,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (ret != JOptionPane.OK_OPTION) {
				result.name = "";
				return result;
			}
			try {
				// Fields are read in this order, and the first that fails stops the reading.
				// checked then holds that field's text.
				result.dst = toFloat(dstTF);
				result.hm = toInt(hmTF);
				result.maxhm = toInt(maxhmTF);
				result.heartrate = toInt(heartrateTF);
				result.avPower = toFloat(avPowerTF);
				result.avcc = toInt(cadenceTF);
				result.maxSpeed = toFloat(maxSpeedTF);
				break;
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("illegalValue") + " " + checked, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		// The name is read from the editor rather than the selection, so text still being typed is
		// taken too.
		result.name = nameBox.getEditor().getItem().toString().trim();
		result.date = Utils.formatDate(datePanel.getText());
		result.tm = timePanel.getTime();
		result.trainevent = areaPanel.getSelectedValue();
		result.equipment = equipPanel.getSelectedValue();
		result.setComment(commentTF.getText());
		return result;
	}

	/**
	 * A row laid out like those of ComboBoxPanel and DateFieldPanel.
	 */
	private void addRow(JPanel panel, String label, Component field) {
		// The label column is at least 60dlu wide and wider for a long label.
		JPanel row = new JPanel(new FormLayout("right:max(60dlu;p), 3dlu, fill:default:grow", "pref"));
		CellConstraints cc = new CellConstraints();
		row.add(new JLabel(label), cc.xy(1, 1));
		row.add(field, cc.xy(3, 1));
		panel.add(row);
	}

	private InputField addField(JPanel panel, String label, String value) {
		InputField field = new InputField(value);
		addRow(panel, label, field);
		return field;
	}

	/**
	 * Selects the value; a value that is not in the list (such as retired equipment of an old
	 * tour) is added, so that it stays as it is. Without a value the preset is selected if it is
	 * in the list, else the first item.
	 */
	private ComboBoxPanel createComboPanel(String label, Vector<String> values, String value, String preset) {
		if (value.length() == 0)
			value = preset;
		else if (!values.contains(value))
			values.add(value);
		return new ComboBoxPanel(label, values, Math.max(values.indexOf(value), 0));
	}

	private float toFloat(InputField field) {
		// The text is stored before parsing so that the error message can show the text that
		// failed.
		checked = field.getText().trim();
		// A comma is accepted as the decimal separator: "12,5" gives 12.5. An empty field gives 0.
		return (checked.length() == 0 ? 0.0f : Float.parseFloat(checked.replace(',', '.')));
	}

	private int toInt(InputField field) {
		checked = field.getText().trim();
		// Only plain integers are accepted: "1.000" fails. An empty field gives 0.
		return (checked.length() == 0 ? 0 : Integer.parseInt(checked));
	}
}
