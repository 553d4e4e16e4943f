package de.dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of the tour table's popup menu to the Data Manager.
 */
class DataManager_popupMenuActionAdapter implements ActionListener {
	private DataManager adaptee;

	DataManager_popupMenuActionAdapter(DataManager adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * All items of the popup menu share this one listener, so the event is passed on unchanged.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.popupMenuActionPerformed(actionEvent);
	}
}
