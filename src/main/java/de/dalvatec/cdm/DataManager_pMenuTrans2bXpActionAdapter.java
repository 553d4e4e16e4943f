package de.dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the actions of the transfer submenu to the Data Manager.
 */
class DataManager_pMenuTrans2bXpActionAdapter implements ActionListener {
	private DataManager adaptee;

	DataManager_pMenuTrans2bXpActionAdapter(DataManager adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * Every item of the transfer submenu shares this one listener, so the event is passed on
	 * unchanged.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		adaptee.pMenuTrans2bXpActionPerformed(actionEvent);
	}
}
