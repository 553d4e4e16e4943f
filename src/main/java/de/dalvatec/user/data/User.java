/*
 * Holds one account record (name, data directory, auto-login and GPS flags) and converts it to and
 * from a semicolon-separated line, one line per account in the user file.
 */
package de.dalvatec.user.data;

public class User {
	private String name = "";
	private String directory = "";
	private boolean autoLogin = false;
	private boolean runGPS = false;

	public User() {
	}

	public User(final String line) {
		fromString(line);
	}

	/**
	 * Trailing fields that are missing keep their current values, and a flag is true only for the
	 * exact text "true": "Ann;/data" sets the name and directory and leaves both flags false.
	 */
	public void fromString(final String line) {
		String[] tokens = line.split(";");
		if (tokens.length >= 1) {
			name = tokens[0];
		}
		if (tokens.length >= 2) {
			directory = tokens[1];
		}
		if (tokens.length >= 3) {
			autoLogin = tokens[2].equals("true");
		}
		if (tokens.length >= 4) {
			runGPS = tokens[3].equals("true");
		}
	}

	@Override
	public String toString() {
		// Semicolons in the name become commas so that the name cannot split into extra fields
		// when the line is read back.
		return (name.replaceAll(";", ",") + ";" + directory + ";" + autoLogin + ";" + runGPS);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(final boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isRunGPS() {
		return runGPS;
	}

	public void setRunGPS(final boolean runGPS) {
		this.runGPS = runGPS;
	}
}
