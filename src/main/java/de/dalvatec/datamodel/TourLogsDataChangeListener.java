package de.dalvatec.datamodel;

import java.util.EventListener;

/**
 * Implementations are notified through valueChanged after being registered with addChangeListener.
 */
public interface TourLogsDataChangeListener extends EventListener { // Abstract top level interface
	public void valueChanged(
			TourLogsDataChangeEvent arg 	// Single argument
	);
	
}
