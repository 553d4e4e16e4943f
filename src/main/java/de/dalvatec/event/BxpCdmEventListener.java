package de.dalvatec.event;

import java.util.EventListener;

/**
 * Interface for listeners to BxpCdmEvents
 * 
 */

public interface BxpCdmEventListener extends EventListener {
	
	/**
	 * Called synchronously on the thread that fires the event.
	 */
	public void bXpCdmEventOccurred(BxpCdmEvent evt);
}
