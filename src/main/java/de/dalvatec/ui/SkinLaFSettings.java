package de.dalvatec.ui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that chooses the theme pack of the skin look and feel among the zip files in the
 * themepacks directory of the settings. OK stores the path of the chosen theme pack in the
 * settings; it takes effect at the next start.
 */
public class SkinLaFSettings extends JDialog {

	private static final long serialVersionUID = 5032986013623592707L;

	/**
	 * @param owner the settings dialog
	 * @param settings the program settings
	 * @param local localizer for the texts
	 */
	public SkinLaFSettings(JDialog owner, final Settings settings, Localizer local) {
		super(owner, local.getBundleStr("settings.L&FTab.config"), true);

		final File dir = new File(settings.getThemepacksDir());
		// The extension test ignores case, so ".ZIP" is taken as well.
		String[] packs = dir.list(new FilenameFilter() {
			public boolean accept(File d, String fileName) {
				return fileName.toLowerCase().endsWith(".zip");
			}
		});
		// list returns null when the directory is missing or cannot be read; the combo box is then
		// empty.
		if (packs == null) {
			packs = new String[0];
		}
		// Sorted in String order, so upper-case names come before lower-case ones.
		Arrays.sort(packs);
		final JComboBox packBox = new JComboBox(packs);
		// Only the file name of the stored path is compared. A stored pack is preselected if a
		// file of that name lies in this directory; otherwise the first entry stays selected.
		String current = new File(settings.getSkinLFThemepack()).getName();
		if (Arrays.asList(packs).contains(current)) {
			packBox.setSelectedItem(current);
		}

		JPanel form = new JPanel(new FormLayout("right:pref, 3dlu, fill:120dlu:grow", "pref, 3dlu, pref"));
		form.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		form.add(new JLabel(local.getBundleStr("settings.L&FTab.label.theme") + ":"), cc.xy(1, 1));
		form.add(packBox, cc.xy(3, 1));
		form.add(new JLabel(dir.getPath()), cc.xy(3, 3));

		final JOptionPane optionPane = new JOptionPane(form, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (!JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())
						|| e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
					return;
				}
				// with no theme pack in the directory OK changes nothing
				if (Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())
						&& packBox.getSelectedItem() != null) {
					// The stored path is always this directory plus the chosen file name.
					settings.setSkinLFThemepack(new File(dir, (String) packBox.getSelectedItem()).getPath());
				}
				// The value is not reset, so any button or closing of the pane disposes the
				// dialog.
				dispose();
			}
		});
		setContentPane(optionPane);
		// Closing the window disposes the dialog and stores nothing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
	}
}
