/*
 * Checks that UserIO keeps its user list and language in a file. Each test changes one instance
 * and reads the result through a second instance on the same file, so every change must be written
 * at once, with no explicit save.
 */
package de.dalvatec.user.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.user.data.User;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserIOTest {

	@TempDir
	Path dir;

	private static User user(String name, String directory, boolean autoLogin) {
		User u = new User();
		u.setName(name);
		u.setDirectory(directory);
		u.setAutoLogin(autoLogin);
		return u;
	}

	@Test
	void userListIsWrittenAndReadBack() {
		String file = dir.resolve("users.cfg").toString();
		UserIO io = new UserIO(file);
		assertTrue(io.getUserList().isEmpty());
		assertNull(io.getAutoLoginAccount());

		io.addUser(user("Anna", "/data/anna", false));
		// The ';' in this name collides with the column separator, and the name is expected to
		// come back with ',' in its place.
		io.addUser(user("Bob;Jr", "/data/bob", true));
		io.setLang("en");

		UserIO back = new UserIO(file);
		assertEquals("en", back.getLang());
		assertEquals(2, back.getUserList().size());
		assertEquals("Anna", back.getUser(0).getName());
		assertEquals("/data/anna", back.getUser(0).getDirectory());
		assertFalse(back.getUser(0).isAutoLogin());
		// a ';' in a name must not shift the other columns
		assertEquals("Bob,Jr", back.getAutoLoginAccount().getName());
		assertEquals("/data/bob", back.getAutoLoginAccount().getDirectory());
	}

	@Test
	void userUpSwapsAndSaves() {
		String file = dir.resolve("users.cfg").toString();
		UserIO io = new UserIO(file);
		io.addUser(user("Anna", "a", false));
		io.addUser(user("Bob", "b", false));
		// The expected order Bob, Anna holds if moving index 0 up changes nothing and moving index
		// 1 up swaps it with index 0.
		io.userUp(0);
		io.userUp(1);

		UserIO back = new UserIO(file);
		assertEquals("Bob", back.getUser(0).getName());
		assertEquals("Anna", back.getUser(1).getName());
		assertTrue(new File(file).exists());
	}
}
