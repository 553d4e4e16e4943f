package de.dalvatec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFileChooser;

/**
 * File chooser of the program. For touch screens it shows large fonts and a large window, so
 * entries can be hit with a finger.
 */
public class BxpFileChooser extends JFileChooser {

	private static final long serialVersionUID = 3316622185829183431L;

	/** Font size on touch screens */
	private static final float TOUCH_FONT_SIZE = 20f;

	/** Window size on touch screens */
	private static final Dimension TOUCH_SIZE = new Dimension(900, 650);

	/**
	 * Starts in the user's home directory.
	 */
	public BxpFileChooser() {
		super();
	}

	/**
	 * @param startDir directory shown first; null for the user's home directory
	 */
	public BxpFileChooser(String startDir) {
		super(startDir);
	}

	/**
	 * @param parent component the dialog is shown over
	 * @param touch true for the touch screen layout
	 * @return JFileChooser.APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION
	 */
	public int showOpenDialog(Component parent, boolean touch) {
		if (touch) {
			// The touch layout is never undone, so later calls with touch false still show it.
			setTouchLayout();
		}
		return showOpenDialog(parent);
	}

	/**
	 * @param parent component the dialog is shown over
	 * @param touch true for the touch screen layout
	 * @return JFileChooser.APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION
	 */
	public int showSaveDialog(Component parent, boolean touch) {
		if (touch) {
			setTouchLayout();
		}
		return showSaveDialog(parent);
	}

	private void setTouchLayout() {
		setPreferredSize(TOUCH_SIZE);
		// Works through the component tree so inner lists, fields and buttons grow too. Only
		// components present now are changed.
		enlargeFont(this);
	}

	private static void enlargeFont(Component comp) {
		Font font = comp.getFont();
		if (font != null) {
			// deriveFont(float) sets only the size; family and style stay. Repeated calls
			// therefore stay at 20.
			comp.setFont(font.deriveFont(TOUCH_FONT_SIZE));
		}
		if (comp instanceof Container) {
			Component[] children = ((Container) comp).getComponents();
			for (int i = 0; i < children.length; i++) {
				enlargeFont(children[i]);
			}
		}
	}
}
