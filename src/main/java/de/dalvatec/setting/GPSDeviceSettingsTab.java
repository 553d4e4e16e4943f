/*
 * Builds a settings panel for choosing one of two GPS devices, a backup directory, a PC drive and
 * a target format, and writes those choices back to the shared Settings. createSettingsPanel must
 * run before saveSettings, because it creates the components that saveSettings reads. ButtonAction
 * links the two check boxes so that exactly one of them stays selected.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GPSDeviceSettingsTab implements SettingsTab {
	/**
	 * Static, so every instance shares the localizer and settings last passed to any constructor.
	 */
	private static Localizer local;
	private static Settings settings;
	JLabel backupDirLabel;
	JLabel pcDriveLabel;
	JLabel formatLabel;
	InputField backupDir;
	InputField pcDrive;
	JComboBox formatCombo;
	JCheckBox device1;
	JCheckBox device2;

	private JPanel mainPanel;

	public GPSDeviceSettingsTab(Settings settings) {
		GPSDeviceSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {
		// Column 2 holds the labels and column 4 the growing fields. Content sits on odd rows 1,
		// 3, 5 … with spacer rows between them, which is why components below are placed only on
		// odd rows.
		FormLayout layout = new FormLayout("5dlu, pref, 24dlu, fill:default:grow, 3dlu, pref, 100dlu", "pref, " + "5dlu, pref, 5dlu, pref, "
		        + "5dlu, pref, 5dlu, pref, 5dlu, pref, " + "5dlu, pref, 15dlu, pref, 5dlu, pref, " + "15dlu, pref, 5dlu, pref, 5dlu, pref");
		CellConstraints cc = new CellConstraints();
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		device1 = new JCheckBox(local.getBundleStr("settings.GPSDevice.device1"));
		device2 = new JCheckBox(local.getBundleStr("settings.GPSDevice.device2"));
		device1.addActionListener(new ButtonAction(1));
		device2.addActionListener(new ButtonAction(2));
		// A stored device of 0 maps to the first box and any other value maps to the second.
		// saveSettings maps back only to 0 or 1, so a stored 5 becomes 1 after a save.
		if (settings.getGpsdevice() == 0) {
			device1.setSelected(true);
			device2.setSelected(false);
		} else {
			device1.setSelected(false);
			device2.setSelected(true);
		}

		backupDirLabel = new JLabel(local.getBundleStr("settings.GPSDevice.backupdir"));
		backupDir = new InputField(settings.getGpsbackupdir());
		pcDriveLabel = new JLabel(local.getBundleStr("settings.GPSDevice.pcdrive"));
		pcDrive = new InputField(settings.getGpspcdrive());
		formatLabel = new JLabel(local.getBundleStr("settings.GPSDevice.targetformat"));
		formatCombo = new JComboBox();
		// The format choices come from one comma-separated resource string, so "A,B" yields two
		// items.
		String[] choice = local.getBundleStr("settings.GPSDevice.targetchoice").split(",");
		for (int i = 0; i < choice.length; i++) {
			formatCombo.addItem(choice[i]);
		}
		// The combo is not editable, so a stored format that is not among the choices leaves the
		// first added item selected.
		formatCombo.setSelectedItem(settings.getGpstargetformat());

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
		        UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSDevice.title"))), cc.xyw(1, 1, 7));

		mainPanel.add(device1, cc.xy(2, 3));
		mainPanel.add(device2, cc.xy(2, 5));
		mainPanel.add(backupDirLabel, cc.xy(2, 7));
		mainPanel.add(backupDir, cc.xy(4, 7));
		mainPanel.add(pcDriveLabel, cc.xy(2, 9));
		mainPanel.add(pcDrive, cc.xy(4, 9));
		mainPanel.add(formatLabel, cc.xy(2, 11));
		mainPanel.add(formatCombo, cc.xy(4, 11));
		return mainPanel;
	}

	/**
	 * Save values
	 */
	@Override
	public void saveSettings() {
		if (device1.isSelected()) {
			settings.setGpsdevice(0);
		} else {
			settings.setGpsdevice(1);
		}
		settings.setGpstargetformat((String) formatCombo.getSelectedItem());
		// Trimming drops any blanks typed around the drive and directory values.
		settings.setGpspcdrive(pcDrive.getText().trim());
		settings.setGpsbackupdir(backupDir.getText().trim());

		settings.saveGPSViewer();
	}

	/**
	 * Get title and icon
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.GPSDevice.title");
	}

	/**
	 * No change log for this tab
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

	/**
	 * Implements actions with the button
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 2883183250916592640L;
		private int no;

		ButtonAction(int argNo) {
			super("Button");
			no = argNo;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (no == 1) {
				device1.setSelected(true);
				device2.setSelected(false);
			} else if (no == 2) {
				device1.setSelected(false);
				device2.setSelected(true);
			}
		}
	}

}
