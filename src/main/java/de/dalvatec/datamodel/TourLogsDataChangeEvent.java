package de.dalvatec.datamodel;

import java.util.EventObject;

/**
 * Sent to TourLogsDataChangeListener when the tour log data changes. The source is the object that
 * fired it.
 */
public class TourLogsDataChangeEvent extends EventObject { // Top level class
	
	private static final long serialVersionUID = -2913040078061022335L;

	public TourLogsDataChangeEvent ( 
		Object source  // Single argument constructor
	) { 
		super ( source ); 
	}

	@Override
	public Object getSource() { return source; } 	// Return the object which 
													// triggered the event
		
}
