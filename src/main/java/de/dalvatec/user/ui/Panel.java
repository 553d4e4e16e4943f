/*
 * Puts components in a left-aligned flow-layout panel, so every form row lines up at the left
 * edge.
 */
package de.dalvatec.user.ui;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Panel {

	public static JPanel createLinePanel(final JComponent... components) {
		JPanel line = new JPanel();
		line.setLayout(new FlowLayout(FlowLayout.LEFT));
		for (JComponent c : components) {
			line.add(c);
		}
		return line;
	}

}
