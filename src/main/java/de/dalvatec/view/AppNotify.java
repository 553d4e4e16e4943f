package de.dalvatec.view;

/**
 * Notifications from the views to the start frame: a user was chosen (sign in), or the user
 * leaves the program view and the user choice shall be shown again (sign off). Implementers are
 * JFrames, the views cast them to get their frame.
 */
public interface AppNotify {

	/**
	 * Starts the program for the selected user.
	 *
	 * @param user name of the selected user
	 * @param path directory with the data of the user
	 * @param mode 0 = normal, 1 = GPS viewer only, 2 = touch
	 */
	void signIn(String user, String path, int mode);

	/**
	 * Closes the program view and shows the user choice again.
	 */
	void signOff();
}
