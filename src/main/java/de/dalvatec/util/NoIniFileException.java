package de.dalvatec.util;

/**
 * Thrown by IniFileHandler when the ini file does not exist or cannot be accessed.
 */
public class NoIniFileException extends Exception {

	private static final long serialVersionUID = -3815506627153401297L;

	/**
	 * @param message text telling which file is missing
	 */
	public NoIniFileException(String message) {
		// Only the message is kept; no underlying cause is chained.
		super(message);
	}
}
