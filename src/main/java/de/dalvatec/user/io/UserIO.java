/*
 * Loads a user list and a language code from a text file, keeps both in memory and rewrites the
 * whole file on request. The file starts with "lang=" plus the code, followed by one User.toString
 * line per account. On reading, a line that starts with that prefix sets the language and every
 * other line becomes a User. userUp and setLang save at once, while addUser, removeUser and
 * modifyUser change only the in-memory list until writeUser is called. Callers index users by
 * their position in this list.
 */
package de.dalvatec.user.io;

import de.dalvatec.user.data.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class UserIO {
	private List<User> userList;
	private String lang = "de";
	private String filename;
	private final static String LangTok = "lang=";

	@SuppressWarnings("unused")
	private UserIO() {
	}

	public UserIO(final String filename) {
		this.filename = filename;
		// Reading in the constructor means the list exists before any other call, and is empty
		// when the file cannot be read, since that case only prints an error.
		readUser();
	}

	public void writeUser() {
		try {
			OutputStream out = new FileOutputStream(filename);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));
			bw.write(LangTok + lang);
			bw.newLine();
			for (User u : userList) {
				bw.write(u.toString());
				bw.newLine();
			}
			bw.close();
		} catch (IOException e) {
			System.err.println("Error writing file: " + filename);
		}
	}

	private void readUser() {
		userList = new ArrayList<User>();

		try {
			InputStream in = new FileInputStream(filename);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				// The prefix counts only at position 0, and if several such lines occur, the last
				// one wins.
				if (line.indexOf(LangTok) == 0) {
					lang = line.substring(LangTok.length());
				} else {
					userList.add(new User(line));
				}
			}
			in.close();
		} catch (IOException e) {
			System.err.println("Error config file not available: " + filename);

		}
	}

	public void userUp(int pos) {
		if (pos > 0) {
			User tmpUser1 = userList.get(pos);
			User tmpUser2 = userList.get(pos - 1);

			userList.set(pos, tmpUser2);
			userList.set(pos - 1, tmpUser1);
			writeUser();
		}
	}

	public boolean isUserAvailable(String name) {
		for (User u : userList) {
			// Matching is by suffix, so looking up "Bob" also finds a stored "Big Bob".
			if (u.getName().endsWith(name)) {
				return true;
			}
		}
		return false;
	}

	public void addUser(User user) {
		userList.add(user);
	}

	public void removeUser(int id) {
		userList.remove(id);
	}

	public User getUser(int id) {
		return userList.get(id);
	}

	public void modifyUser(int id, User user) {
		userList.set(id, user);
	}

	public User getAutoLoginAccount() {
		for (User u : userList) {
			if (u.isAutoLogin()) {
				return u;
			}
		}
		return null;
	}

	public List<User> getUserList() {
		return userList;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
		writeUser();
	}
}
