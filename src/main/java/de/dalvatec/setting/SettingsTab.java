package de.dalvatec.setting;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * One item of the {@link SettingsDialog}: a panel that shows a part of the {@link Settings} and
 * writes it back when the dialog is confirmed.
 */
public interface SettingsTab {

	/**
	 * Builds the panel from the current settings. The dialog calls it once, before any other
	 * method but the title and icon getters.
	 */
	JPanel createSettingsPanel();

	/**
	 * Writes the values of the panel into the settings; called when the dialog is confirmed.
	 */
	void saveSettings();

	/**
	 * @return the icon of the item in the dialog's tree, null for the default icon
	 */
	Icon getIcon();

	/**
	 * @return the localised name of the item, by which callers choose it
	 */
	String getTitle();

	/**
	 * @return the renamed (old name to new name) or deleted (old name to "@DEL") entries the
	 *         data must follow, null if the tab has none
	 */
	Hashtable<String, String> getChangeLog();
}
