/*
 * Checks that the maintenance list reads and writes its file in the given folder. A new
 * Maintenance creates the file if it is missing and loads its lines into entries. saveMaintenance
 * and updateEquip write that file, and a fresh Maintenance reads it back.
 */
package de.dalvatec.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.resource.Localizer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaintenanceTest {

	@TempDir
	Path dir;

	private final Localizer local = new Localizer(Locale.ENGLISH);

	@Test
	void maintenanceFileIsCreatedWrittenAndReadBack() {
		// Building the object alone creates the file, named by the localized "maintenancefile"
		// key.
		Maintenance mtn = new Maintenance(local, dir.toString());
		File file = new File(dir.toFile(), local.getBundleStr("maintenancefile"));
		assertTrue(file.exists(), "a missing file is created empty");
		assertTrue(mtn.entries.isEmpty());

		MaintenanceData chain = new MaintenanceData();
		chain.date = "03.04.2024";
		chain.equip = "Racer";
		// The reason is left empty on purpose, so the read-back shows that the columns after it
		// still line up.
		chain.reason = "";
		chain.comment = "new chain";
		MaintenanceData alarm = new MaintenanceData();
		alarm.date = "01.05.2024";
		alarm.equip = "Racer";
		alarm.reason = "tyres";
		alarm.comment = "";
		// An alarm entry carries type, active flag and distance on top of the plain fields.
		alarm.setType(MaintenanceData.ALARM);
		alarm.setActive(false);
		alarm.setDistance(3000);
		mtn.entries.add(chain);
		mtn.entries.add(alarm);
		mtn.saveMaintenance();

		// A second instance rereads the file, so the check covers what was written, not the first
		// instance's memory.
		List<MaintenanceData> back = new Maintenance(local, dir.toString()).entries;
		assertEquals(2, back.size());
		assertTrue(back.get(0).isEqual(chain), "empty reason keeps the columns in place");
		assertEquals(MaintenanceData.ALARM, back.get(1).getType());
		assertFalse(back.get(1).isActive());
		assertEquals(3000, back.get(1).getDistance());
		assertEquals("tyres", back.get(1).getReason());
		assertEquals("", back.get(1).getComment());
	}

	@Test
	void updateEquipRenamesByBaseNameAndSaves() throws Exception {
		Maintenance mtn = new Maintenance(local, dir.toString());
		MaintenanceData d = new MaintenanceData();
		d.date = "1.1.2024";
		d.equip = "Racer";
		mtn.entries.add(d);
		// Only "Racer", the part before the slash, is matched and replaced by "Tourer". The file
		// is rewritten without calling saveMaintenance.
		mtn.updateEquip("Racer/Front", "Tourer/Front");

		File file = new File(dir.toFile(), local.getBundleStr("maintenancefile"));
		assertTrue(Files.readString(file.toPath()).startsWith("1.1.2024;Tourer;"));
	}

	@Test
	void invalidLineIsSkipped() throws Exception {
		File file = new File(dir.toFile(), local.getBundleStr("maintenancefile"));
		// The first line has "notanumber" where a number belongs; it is dropped, and the second
		// line is still read.
		Files.writeString(file.toPath(), "1.1.2024;Racer;x;y;notanumber\n2.1.2024;Racer;x;y;0;true;0\n");
		List<MaintenanceData> back = new Maintenance(local, dir.toString()).entries;
		assertEquals(1, back.size());
		assertEquals("2.1.2024", back.get(0).getDate());
	}
}
