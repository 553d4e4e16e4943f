package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.rxtx.JOptionPaneSerialPort;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings tab for the cycle computer: its model, one of the devices of the
 * {@link CCDeviceManager}, and the serial port it is read from.
 */
public class DeviceSettingsTab implements SettingsTab {

	/**
	 * Static and set by every constructor, so the last tab created decides them for all instances;
	 * the button listener reads local from here.
	 */
	private static Localizer local;
	private static Settings settings;
	private JComboBox deviceCombo;
	private InputField serialPort;
	private JPanel mainPanel;

	public DeviceSettingsTab(Settings settings) {
		DeviceSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {
		// Six columns: indent, label, gap, growing field, gap, button. The separator spans all
		// six, the label of the port line columns 2 to 6.
		FormLayout layout = new FormLayout("5dlu, pref, 3dlu, fill:default:grow, 3dlu, pref", "pref, 5dlu, pref, 10dlu, pref, 3dlu, pref");
		CellConstraints cc = new CellConstraints();
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		// Sorted so the list is alphabetical whatever order the manager's map keeps.
		Vector<String> names = new Vector<String>(CCDeviceManager.getCCDeviceList().keySet());
		Collections.sort(names);
		// A stored name that the manager does not know stays selectable, so opening and
		// confirming the dialog does not change it.
		if (!names.contains(settings.getCcDevName())) {
			names.add(settings.getCcDevName());
		}
		deviceCombo = new JComboBox(names);
		deviceCombo.setSelectedItem(settings.getCcDevName());

		// "null" is what the settings file holds for a port that was never chosen.
		String port = settings.getCcDevSerialPort();
		serialPort = new InputField(port.equals("null") ? "" : port);
		JButton choose = new JButton(local.getBundleStr("settings.DirSettingsTab.change"));
		choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The instance is dropped; the static showInputDialog below is what opens the
				// dialog.
				new JOptionPaneSerialPort(local);
				// The trimmed current text is offered as the start value; a null result leaves the
				// field as it was.
				String chosen = JOptionPaneSerialPort.showInputDialog(mainPanel, getTitle(), serialPort.getText().trim());
				if (chosen != null) {
					serialPort.setText(chosen);
				}
			}
		});

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
		        UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.title"))), cc.xyw(1, 1, 6));
		mainPanel.add(new JLabel(local.getBundleStr("Type") + ":"), cc.xy(2, 3));
		mainPanel.add(deviceCombo, cc.xy(4, 3));
		mainPanel.add(new JLabel(local.getBundleStr("serialPortSelect")), cc.xyw(2, 5, 5));
		mainPanel.add(serialPort, cc.xyw(2, 7, 3));
		mainPanel.add(choose, cc.xy(6, 7));
		return mainPanel;
	}

	/**
	 * Sets the model (which also looks up its device) and the port, and writes the settings file.
	 * An empty port is stored as "null", the value the data manager takes for "not set".
	 */
	@Override
	public void saveSettings() {
		// The stored name was added to the list above, so an unchanged selection writes the same
		// name back.
		settings.setCcDevName((String) deviceCombo.getSelectedItem());
		String port = serialPort.getText().trim();
		settings.setCcDevSerialPort(port.length() == 0 ? "null" : port);
		settings.saveSettings();
	}

	@Override
	public Icon getIcon() {
		return local.getImageIcon("cycle-computer-small");
	}

	/**
	 * The item name by which the data manager opens this tab.
	 */
	@Override
	public String getTitle() {
		return local.getBundleStr("settings.Item.DeviceSettingsTab");
	}

	/**
	 * No change log for this tab
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}
}
