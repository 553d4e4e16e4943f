/*
 * Creates the view's buttons. It loads the icon by an absolute classpath path through the given
 * class, then sets the tooltip and action, and sets the component name that UserView's
 * ButtonAction uses to tell the clicks apart.
 */
package de.dalvatec.user.ui;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class Button {
	public static final String IconPath = "/de/dalvatec/user/resource/icons/";

	public static JButton createButton(final Class parent, final String name, final String iconname,
			final String tooltip, final Action action) {
		return createButton(parent, name, new ImageIcon(parent.getResource(IconPath + iconname)), tooltip, action);
	}

	public static JButton createButton(final Class parent, final String name, final ImageIcon icon,
			final String tooltip, final Action action) {
		JButton button = new JButton(icon);
		button.setToolTipText(tooltip);
		button.addActionListener(action);
		button.setName(name);
		return button;
	}
}
