package de.dalvatec.rxtx;

/**
 * SerialConnectionException.<br>
 * Thrown when the serial line cannot be opened, set up or read. The message starts with
 * "SERIALERROR" or "SERIALREADERROR", which ReadCCDevice turns into the event command.
 */
@SuppressWarnings("serial")
public class SerialConnectionException extends Exception {

	/**
	 * Constructor
	 * @param message Exception message
	 */
	public SerialConnectionException(String message) {

		// The message is kept as given, since its prefix is what the event command is made from.
		super(message);
	}
}
