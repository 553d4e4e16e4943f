package de.dalvatec.util;

/**
 * Class to store a BXP version. Uses Major and Minor, where the minor part holds
 * the minor version multiplied by 10 plus the sub version, i. e. 1.2.1 is stored
 * as major 1 and minor 21
 */
public final class Version implements Comparable {
	private int major; // major version of Version
	private int minor; // minor version of Version
	private boolean isStable; // true = Stable, False = not Stable
	private String name; // internal name, transfer during creation from Version named with null
	private String buildDate; // Date of compilation, transfer during creation -> no check possible

	/**
	 * Constructor.
	 *
	 * @param major integer representation of the major version part
	 * @param minor integer representation of the minor version part
	 */
	public Version(int major, int minor) {
		this(major, minor, true, null, null);
	}

	/**
	 * Constructor to create unstable representation
	 *
	 * @param major   integer representation of the major version part
	 * @param minor   integer representation of the minor version part
	 * @param isStable type of version -> stable release or not
	 */
	public Version(int major, int minor, boolean isStable) {
		this(major, minor, isStable, null, null);
	}

	/**
	 * Constructor to create a representation from string representation
	 * Expected format: (Major) . (Minor) . (Sub), optionally followed by "beta" or "rc"
	 * for a version which is not stable
	 * Example: 1.2.5
	 * Version : 1 major and 25 minor
	 * If a number can't be parsed it will set Version to 1.11 and will print an
	 * error message to error output.
	 * ONLY single digits for Sub allowed. 0-9
	 *
	 * @param verStr a valid string representation else class will be set to
	 *                default 1.11
	 */
	public Version(String verStr) {
		// A "beta" marker counts only after position 0, so a string starting with "beta" stays
		// stable; only the first occurrence is removed before the numbers are parsed.
		boolean isStable = (verStr.indexOf("beta") > 0) ? false : true;
		if (!isStable) {
			verStr = verStr.replaceFirst("beta", "");
		}
		if (verStr.indexOf("rc") > 0) {
			isStable = false;
			verStr = verStr.replaceFirst("rc", "");
		}
		int firstPoint = verStr.indexOf('.');
		int secondPoint = verStr.lastIndexOf('.');
		int major = 1;
		int minor = 11;
		try {
			major = Integer.parseInt(verStr.substring(0, firstPoint));
			// Example: "1.2.5" gives firstPoint 1 and secondPoint 3, so minor is 10 * 2 + 5 = 25.
			// With only one dot both indexes are equal and the substring bounds are invalid, which
			// throws StringIndexOutOfBoundsException.
			minor = 10 * Integer.parseInt(verStr.substring(firstPoint + 1, secondPoint));
			// A sub part of two digits is added unscaled, so "1.2.15" gives minor 35, the same as
			// "1.3.5".
			minor += Integer.parseInt(verStr.substring(secondPoint + 1).trim());
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			major = 1;
			minor = 11;
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
		}
		this.major = major;
		this.minor = minor;
		this.isStable = isStable;
		// The name keeps the text without the marker but with any surrounding spaces, so toString
		// returns it as given rather than rebuilding it from the numbers.
		this.name = verStr;
		this.buildDate = null;
	}

	/**
	 * Constructor to fill all attributes.
	 *
	 * @param major     integer representation of the major version part
	 * @param minor     integer representation of the minor version part
	 * @param isStable  type of version -> stable release or not
	 * @param name      internal name, transfer during creation from Version named with null
	 * @param buildDate Date of compilation, transfer during creation -> no check possible
	 */
	public Version(int major, int minor, boolean isStable, String name, String buildDate) {
		this.major = major;
		this.minor = minor;
		this.isStable = isStable;
		this.name = name;
		this.buildDate = buildDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Without a name the text is rebuilt from minor, e.g. minor 25 prints as "2.5"; minor 35
		// from "1.2.15" prints as "3.5".
		if (null == name) {
			return String.valueOf(major) + "." + String.valueOf(minor / 10) + "." + String.valueOf(minor % 10) +
					((isStable) ? "" : " beta");
		} else {
			return name;
		}
	}

	/**
	 * Method to check whether or not this version is stable (release) or beta.
	 *
	 * @return true version is stable else not
	 */
	public boolean isStable() {
		return isStable;
	}

	/**
	 * Getter for majorVersion
	 *
	 * @return unchanged major version
	 */
	public int getMajor() {
		return this.major;
	}

	/**
	 * Getter for minorVersion
	 *
	 * @return unchanged minor version
	 */
	public int getMinor() {
		return this.minor;
	}

	/**
	 * Method to compare versions
	 * Note: method does not check if type is right. This directly can cause an exception.
	 *       (v1.compareTo(null) or v1.compareTo(new Object()))
	 *
	 * @param obj Object to compare
	 * @return 1 if this is > obj
	 *         -1 if this is < obj
	 *          0 if this == obj
	 * @throws ClassCastException if object is not of type Version
	 */
	@Override
	public int compareTo(Object obj) throws ClassCastException {
		// A null argument fails on the first field access with NullPointerException, not
		// ClassCastException.
		Version v = (Version) obj;
		if (this.major > v.major) {
			return 1;
		}
		if (this.major < v.major) {
			return -1;
		}
		if (this.minor > v.minor) {
			return 1;
		}
		if (this.minor < v.minor) {
			return -1;
		}
		// With equal numbers a stable version ranks above an unstable one, so 1.25 beta sorts
		// before 1.25.
		if (this.isStable && !v.isStable) {
			return 1;
		}
		if (!this.isStable && v.isStable) {
			return -1;
		}
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Version) {
			Version ver = (Version) obj;
			// Name and build date are ignored, matching compareTo returning 0. hashCode is not
			// overridden, so equal versions may hash differently.
			if (this.major == ver.major && this.minor == ver.minor && this.isStable == ver.isStable) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Method to get internal Build Date.
	 *
	 * @return build date if set via constructor, else null
	 */
	public String getBuildDate() {
		return buildDate;
	}
}
