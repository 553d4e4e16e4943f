package de.dalvatec.event;

import javax.swing.event.EventListenerList;

/**
 * Synchronously provides BxPCdm Events within the system.
 * See BxpCdmEvent and BxpCdmEventListener.
 * Singleton solely for the use of this CDM.
 * 
 */

public class BxpCdmEventService {

	private EventListenerList listenerList = null;
	private static BxpCdmEventService service = null;
	
	/**
	 * Private constructor for singleton.
	 */
	private BxpCdmEventService() {};
	
	/**
	 * Singleton Accessor
	 * @return instance of implicitly created singleton BxpCdmEventService
	 */
	public static BxpCdmEventService getEventService() {
		// Lazy creation is unsynchronized, so two threads calling this concurrently may each
		// create an instance.
		if (service == null)
			service = new BxpCdmEventService();
		
		return service;
	} 
	
	/**
	 * Add an BxpCdmEventListener to notify listeners on
	 * an occured event.
	 * @param listener The BxpCdmEventListener to be notified
	 */
	public synchronized void addBxpCdmEventListener(BxpCdmEventListener listener) {
		//the listenerList may only be created if necessary
		if (listenerList == null)
			listenerList = new EventListenerList();
		
		listenerList.add(BxpCdmEventListener.class, listener);
	}
	
	/**
	 * Remove an BxpCdmEventListener.
	 * @param listener The BxpCdmEventListener to be removed
	 */
	public synchronized void removeBxpCdmEventListener(BxpCdmEventListener listener) {
		if (listenerList == null)
			return;
		
		listenerList.remove(BxpCdmEventListener.class, listener);
	}
	
	/**
	 * Notify all registered BxpCdmEventListeners of the given event.
	 * 
	 */
	public void fireBxpCdmEvent(BxpCdmEvent event) {
		if (listenerList == null)
            return;
		
		Object[] listeners = listenerList.getListeners(BxpCdmEventListener.class);
		
		// Listeners run in registration order; an exception from one stops delivery to the rest.
		for (int i = 0; i < listeners.length; i++) {
			((BxpCdmEventListener)listeners[i]).bXpCdmEventOccurred(event);
		}
	}

	
}
