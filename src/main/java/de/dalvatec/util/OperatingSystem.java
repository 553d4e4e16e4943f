package de.dalvatec.util;

import java.util.Locale;

/**
 * Tells on which operating system the program runs, read from the system property "os.name".
 */
public class OperatingSystem {

	/**
	 * The empty default makes every check return false when the property is unset. The English
	 * locale keeps lowercasing independent of the user's locale.
	 */
	private static final String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	/**
	 * No instances; the class offers only static checks.
	 */
	private OperatingSystem() {
	}

	/** @return true on every Windows version */
	public static boolean isWindows() {
		return osName.startsWith("windows");
	}

	/** @return true on Mac OS X and macOS */
	public static boolean isMacOs() {
		return osName.startsWith("mac");
	}

	/** @return true on Linux */
	public static boolean isLinux() {
		return osName.startsWith("linux");
	}

	/** @return true on Solaris and SunOS */
	public static boolean isSolaris() {
		return osName.startsWith("solaris") || osName.startsWith("sunos");
	}
}
