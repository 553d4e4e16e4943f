/*
 * Contract for a window that supplies its root pane and a close operation.
 */
package de.dalvatec.ui;

import javax.swing.JRootPane;

public interface WindowClosingOnEsc
{
	JRootPane getRootPane();

	void close();
}
