package de.dalvatec.ui;

import javax.swing.UIManager;

/**
 * An installed look and feel as entry of a combo box: it shows the name and gives the class name.
 */
public class LookAndFeelObject {

	private UIManager.LookAndFeelInfo info;

	public LookAndFeelObject(UIManager.LookAndFeelInfo info) {
		this.info = info;
	}

	/**
	 * @return class name of the look and feel, as stored in the settings
	 */
	public String getLFClassName() {
		// Gives the class name of the look and feel, not the shown name.
		return info.getClassName();
	}

	@Override
	public String toString() {
		// The combo box shows the shown name of the look and feel.
		return info.getName();
	}
}
