package de.dalvatec.cdm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards keys typed in the tour table to the Data Manager. KEY_TYPED comes after the table's own
 * Enter binding has moved the selection, which keyActionPerformed expects.
 */
class DataManager_keyAdapter extends KeyAdapter {
	private DataManager adaptee;

	DataManager_keyAdapter(DataManager adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * Only KEY_TYPED is forwarded, so pressed and released keys go no further than the table.
	 */
	public void keyTyped(KeyEvent e) {
		adaptee.keyActionPerformed(e);
	}
}
