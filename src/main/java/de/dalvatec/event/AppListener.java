package de.dalvatec.event;

/**
 * The interface to be implemented by components which are
 * able to register for and send out appClosing events. 
 * 
 */
public interface AppListener {
	/**
	 * Register as an AppClosingListener
	 * @param ac The AppClosingListener to be notified
	 */
	public void addAppListener(AppClosing ac);
	
	/**
	 * Unregister as an AppClosingListener
	 * @param ac The AppClosingListener to be removed
	 */
	public void removeAppListener(AppClosing ac);
}
