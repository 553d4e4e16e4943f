package de.dalvatec.device;

/**
 * NoCCDeviceException.<br>
 * CC exception
 */
@SuppressWarnings("serial")
public class NoCCDeviceException extends Exception {

	/**
	 * Constructor
	 */
	public NoCCDeviceException() {
	}

	/**
	 * Constructor
	 * @param message Exception message
	 */
	public NoCCDeviceException(String message) {

		// The message is shown as the reason the CC data could not be used.
		super(message);
	}

	/**
	 * Constructor
	 * @param cause Exception cause
	 */
	public NoCCDeviceException(Throwable cause) {

		super(cause);
	}

	/**
	 * Constructor
	 * @param message Exception message
	 * @param cause Exception cause
	 */
	public NoCCDeviceException(String message, Throwable cause) {

		super(message, cause);
	}
}
