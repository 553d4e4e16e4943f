package de.dalvatec.event;

/**
 * The interface to be implemented by components which are listeners
 * on close event (application) events. 
 */
public interface AppClosing {
	/**
	 * appClosing will be called when application
	 * is about to close.
	 */
	public void appClosing();

	/**
	 * Add listener to be an AppClosingListener
	 * @param appListener The AppListener to be notified of AppClosing events.
	 */
	public void setListener(AppListener appListener);
	
	
}
