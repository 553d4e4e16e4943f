package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.LinkLabel;
import de.dalvatec.util.Utils;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 
 * The Browser Settings Tab (panel). this class used to set and edit the default
 * system or user defined browser.
 * 
 * @see de.dalvatec.resource.Localizer
 * 
 */
public class BrowserSettingsTab implements SettingsTab {

	/** instance of the Localizer Class for Localized Output */
	private static Localizer local;

	private static Settings settings;

	private JPanel mainPanel; // JPanel for BrowserSettingsTab

	private JRadioButton jRBuseBrowser;

	private JComboBox jCBBrowsers;

	/**
	 * Main Constructor
	 * 
	 * @param settings
	 */
	public BrowserSettingsTab(Settings settings) {
		//
		// get the settings and locale
		//
		BrowserSettingsTab.settings = settings;
		BrowserSettingsTab.local = Settings.getLocal();

	}

	/**
	 * Create the browser settings panel
	 * 
	 * @return the panel
	 */

	public JPanel createSettingsPanel() {
		//
		// fill the panel
		//
		mainPanel = new JPanel(new FormLayout("5dlu, 10dlu, pref, 3dlu, "
				+ "pref, fill:3dlu:grow, 3dlu", // columns
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref")); // Zeilen
		
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();

		// -- Label for select browser----------------------------------------------

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local
						.getBundleStr("settings.BrowserSettingsTab.browser"))),
				cc.xyw(1, 1, 7));

		// -- help text ---------------------------
		mainPanel.add(UIUtils.createHelpTextArea(local
				.getBundleStr("settings.BrowserSettingsTab.helpText")), cc.xyw(2, 3, 5));

		// -- test button ---------------------------
		LinkLabel testButton = new LinkLabel(local
				.getBundleStr("settings.BrowserSettingsTab.test"), local
				.getBundleStr("link2homeSite"), Color.BLUE);

		mainPanel.add(testButton, cc.xyw(2, 5, 5));		

		// -- Label for select the browser----------------------------------------------

		mainPanel.add(new JLabel(local
				.getBundleStr("settings.BrowserSettingsTab.select")), cc.xyw(2, 7, 5));

		// -- use Default button
		final JRadioButton useDefault = new JRadioButton(local
				.getBundleStr("settings.BrowserSettingsTab.auto"));
		// "Default" is the stored value for the system browser; saveSettings writes the same
		// literal.
		useDefault.setSelected(settings.getUserBrowser().equals("Default"));
		useDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateInputFields(); // if the Default button is pressed
				// call method updateInputFields()
			}
		});
		mainPanel.add(useDefault, cc.xyw(2, 9, 5));
		
		// -- user defined button ----------------------
		jRBuseBrowser = new JRadioButton(local
				.getBundleStr("settings.BrowserSettingsTab.manu"));
		jRBuseBrowser.setSelected(!(settings.getUserBrowser().equals("Default")));
		jRBuseBrowser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateInputFields();
			}
		});
		// -------------------------------------------------
		ButtonGroup group = new ButtonGroup(); // only one radio button of
												// the group can be selected
		// ----------------------------------------------------------
		group.add(useDefault);
		group.add(jRBuseBrowser);

		mainPanel.add(jRBuseBrowser, cc.xyw(2, 11, 5));

		// combo box include all installed browsers
		List browsers = null;

		try {
			BrowserLauncher browser = new BrowserLauncher();
			browsers = browser.getBrowserList();
		}

		catch (BrowserLaunchingInitializingException exc) {
			exc.printStackTrace();
			String msg = exc.getClass().getName()
					+ ": "
					+ exc.getMessage()
					+ "\n"
					+ "Error while initializing the browser. ";
			System.err.println(msg);
			
		} catch (UnsupportedOperatingSystemException exc) {
			exc.printStackTrace();
			String msg = exc.getClass().getName()
					+ ": "
					+ exc.getMessage()
					+ "\n"
					+ "OS Error while opening the browser. ";
			System.err.println(msg);
			
		}

		// If the browser list cannot be built, the combo box is empty, and saving with manual
		// selection then keeps the stored browser.
		jCBBrowsers = new JComboBox(browsers == null ? new Object[0] : browsers.toArray());

		// string of the Preferred Browser
		String prefBrowser = System.getProperty(
				"edu.stanford.ejalbert.preferred.browser", null);

		// the user-set browser; may be null indicating default
		// the Preferred Browser of the users selection in String
		if (prefBrowser != null) {
			jCBBrowsers.setSelectedItem(settings.getUserBrowser());
		}

		mainPanel.add(jCBBrowsers, cc.xy(3, 13));

		// call updateInput Method
		updateInputFields();

		return mainPanel;

	} // end createSettingsPanel()

	/**
	 * Update the inputs fields after selected action occure of the selected
	 * browser
	 */
	private void updateInputFields() {

		// The combo box is enabled only while manual selection is chosen; this is called once at
		// build time to match the saved state.
		jCBBrowsers.setEnabled(jRBuseBrowser.isSelected());
	}

	/**
	 * Saves all the data in the GUI into the profile.
	 */
	public void saveSettings() {

		String webbrowser;
		//
		// if this item is selectem, catch the user selected browser name
		//
		if (jRBuseBrowser.isSelected()) {
			// Without a selected browser in the combo box the stored one is kept.
			webbrowser = jCBBrowsers.getSelectedItem() != null ? jCBBrowsers.getSelectedItem().toString() : settings.getUserBrowser();
		} else {
			webbrowser = "Default";
		}

		settings.setUserBrowser(webbrowser); // send the new data for User
		// browser to the settings

		settings.saveSettings(); // write the modified data into the settings

		// Applies the new choice at runtime right after it is saved.
		Utils.updateBrowserSettings(settings);
	}

	public Icon getIcon() {

		return null;
	}

	public String getTitle() {
		return local.getBundleStr("settings.BrowserSettingsTab.title");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalvatec.setting.SettingsTab#getChangeLog()
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {

		// This tab records no renames, so it returns null instead of a change log.
		return null;
	}
}
