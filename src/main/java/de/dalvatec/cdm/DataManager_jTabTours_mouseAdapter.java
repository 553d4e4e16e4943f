package de.dalvatec.cdm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks on the tour table to the Data Manager.
 */
class DataManager_jTabTours_mouseAdapter extends MouseAdapter {
	/**
	 * The Data Manager that receives every click; it is set once by the constructor.
	 */
	private DataManager adaptee;

	DataManager_jTabTours_mouseAdapter(DataManager adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * Only clicks are forwarded; presses and releases keep the adapter's empty handlers.
	 */
	public void mouseClicked(MouseEvent e) {
		adaptee.jTabTours_mouseClicked(e);
	}
}
