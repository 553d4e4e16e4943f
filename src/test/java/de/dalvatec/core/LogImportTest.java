/*
 * Drives the log's import paths end to end through a hub that LogHub starts in a temporary data
 * folder. The paths are the table's import button, the menu's open item, the attachment buttons
 * and a direct call to importTracks. Dialogs are answered by the answering helper, which clicks
 * the control and feeds scripted replies such as chosen files or options. Each test then checks
 * the model's entries, the notice counting new and updated tours, and in places the file written
 * on exit. Every test keeps its hub in h so that the shared teardown closes it.
 */
package de.dalvatec.core;

import static de.dalvatec.core.LogHub.YEAR;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.button;
import static de.dalvatec.core.LogHub.choose;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.option;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsData;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import of tours into the log (own, import and track formats, device dumps, Palm databases) and the attachments of entries. */
class LogImportTest {

	@TempDir
	Path dir;

	/**
	 * Hub of the running test; it stays null until a test starts one, and close skips it then.
	 */
	private LogHub h;

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			h.close();
		}
	}

	/**
	 * Linear search over the model's entries by exact name that returns the first match, or null
	 * so that tests can check a tour is absent.
	 */
	private TourEntry entry(String name) {
		for (TourEntry e : LogHub.entries(h.model())) {
			if (e.name.equals(name)) {
				return e;
			}
		}
		return null;
	}

	@Test
	void importFromTheTableTakesOwnImportAndTrackFiles() throws Exception {
		// The sample log's tours plus the three new ones imported below give the total of nine
		// checked later.
		h = LogHub.start(dir, LogHub.sample());
		Path in = Files.createDirectory(dir.resolve("in"));
		File own = in.resolve("old.bak").toFile();
		Files.write(own.toPath(), List.of("2",
				"20.06." + YEAR + ";Evening;01:30:00;45.0;300;600;50.0;131;Racer;GA2;300;90;22;150; ;18:00;Bike;Training;77.0;58;180.0;90;'updated';5;'';'';''",
				"21.06." + YEAR + ";Gravel;02:00:00;55.0;700;900;48.0;128;MTB;GA1;300;85;21;150; ;09:00;Bike; ;77.0;58;0.0;0;'';1;'';'';''"));
		File txt = in.resolve("spring.txt").toFile();
		// Tab-separated line with an unpadded day and month and a comma decimal, which the checks
		// below expect normalised to 03.03., 25.5 km and 01:05:00.
		Files.write(txt.toPath(), List.of("3.3." + YEAR + "\tSpring\t25,5\t1:05:00\tx\t120\tGA1\tRacer\t40\t150"));
		File track = LogHub.ride(in, "Ride out", 3, 9, 8);

		// Evening's key is kept before the import so that the test can prove the replacing copy
		// keeps it.
		int evening = entry("Evening").persid;

		// One file of each kind in a single choice: Evening with change id 5 replaces the stored
		// copy, while Gravel, Spring and the track's tour are new, so the notice starts with 3 new
		// and 1 updated.
		answering(() -> button(h.hub.bxpTable, "tableImport").doClick(), choose(own, txt, track));

		String notice = LogHub.notices();
		assertTrue(notice.startsWith("3 " + text("noticeNew1") + " (1 " + text("noticeNew3") + ", 0 "), notice);
		assertEquals(9, h.model().getTotalNumTours());
		assertEquals("updated", entry("Evening").getComment(), "a copy with a higher change id replaces the entry");
		assertEquals(5, entry("Evening").changeid);
		assertEquals(evening, entry("Evening").persid, "the table finds the replaced entry by its key");
		assertEquals(55.0f, entry("Gravel").dst);
		TourEntry spring = entry("Spring");
		assertEquals("03.03." + YEAR, spring.date);
		assertEquals(25.5f, spring.dst);
		assertEquals("01:05:00", spring.tm);
		assertEquals("Racer", spring.equipment);
		assertEquals("Bike", spring.activity);
		// The track's tour is found by its date; if several match, the loop keeps the last.
		TourEntry ride = null;
		for (TourEntry e : LogHub.entries(h.model())) {
			if (e.date.equals("09.08." + YEAR)) {
				ride = e;
			}
		}
		assertTrue(ride.starttime.startsWith("18:31"), ride.starttime);
		assertEquals("in/Ride_out.tcx", ride.gpstrack, "the track is linked relative to the data folder");

		// Importing the same file again adds nothing, because both lines now match stored entries:
		// the notice reports 0 new, 0 updated and 2 in the next count, and the total stays 9.
		answering(() -> button(h.hub.bxpTable, "tableImport").doClick(), choose(own));
		assertTrue(LogHub.notices().contains("0 " + text("noticeNew1") + " (0 " + text("noticeNew3") + ", 2 "));
		assertEquals(9, h.model().getTotalNumTours());
	}

	@Test
	void rawDeviceDumpIsReadThroughTheCycleComputerReader() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		// Text tour for the stub device writer: a header, then one tab-separated track point every
		// 10 seconds.
		StringBuilder cdm = new StringBuilder("[Tour]\nStartDate=15.08." + YEAR + "\nStartTime=10:00:00\nMode=Bike1\n"
				+ "StartOdometer=0\nRecordingInterval=10\n[TrackPoints]\n");
		// s runs from 0 to 600 in steps of 10, giving 61 points, and the distance column s * 0.01
		// ends at 6.00, which the 6.0 ± 0.05 check expects. Locale.ROOT keeps the decimal point
		// independent of the machine's locale.
		for (int s = 0; s <= 600; s += 10) {
			cdm.append(String.format(java.util.Locale.ROOT, "00:%02d:%02d\t%.2f\t%d\t0\t%d\t0\t0\t80\t20\t0\t0\n", s / 60, s % 60, s * 0.01, 200 + s / 10,
					120 + s / 60));
		}
		Path tour = Files.writeString(dir.resolve("tour.cdm"), cdm.toString());
		File dump = dir.resolve("device.dat").toFile();
		// Runs the stub as a single-file Java program that turns the text tour into a device dump;
		// a non-zero exit code fails the test before any import.
		Process p = new ProcessBuilder("java", "stubs/CycleComputer.java", tour.toString(), "HAC4Pro", dump.getPath())
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		// Selects the same device name that the stub was given.
		h.settings().setCcDevName("HAC4Pro");

		answering(() -> button(h.hub.bxpTable, "tableImport").doClick(), choose(dump));
		TourEntry found = null;
		// The entry may appear after the click returns, so the model is polled on the event thread
		// up to 100 times at 100 ms, about ten seconds.
		for (int i = 0; i < 100 && found == null; i++) {
			Thread.sleep(100);
			found = onEdt(() -> {
				for (TourEntry e : LogHub.entries(h.model())) {
					if (e.date.equals("15.08." + YEAR)) {
						return e;
					}
				}
				return null;
			});
		}
		assertNotNull(found, "the dump is no log in own format but the memory of the device");
		assertEquals(6.0f, found.dst, 0.05f);
		assertEquals(7, h.model().getTotalNumTours());
	}

	@Test
	void missingAttachmentIsSearchedOrUnlinked() throws Exception {
		// The third sample line, given profile and track file names that do not exist in the data
		// folder.
		String line = LogHub.sample()[2].replace("'';'';''", "'gone.tur';'gone.tcx';''");
		h = LogHub.start(dir, line);
		// The replacement track lies in the year folder, so its link is expected to be
		// YEAR/Found.tcx relative to the data folder.
		File track = LogHub.ride(Files.createDirectories(dir.resolve(String.valueOf(YEAR))), "Found", 3, 20, 6);
		onEdt(() -> h.hub.setSelectedYear(String.valueOf(YEAR)));
		JTable table = first(h.hub.bxpTable, JTable.class);
		// The attach buttons act on the table's selection, so the first row is selected here and
		// again before the second button.
		onEdt(() -> table.changeSelection(0, 1, false, false));

		// Chooses the search option and then the found file; the profile link changes and the
		// change id becomes 2.
		answering(() -> button(h.hub.bxpTable, "tableAttach1").doClick(), option(text("colFileSearch")), choose(track));
		assertEquals(YEAR + "/Found.tcx", entry("Evening").profile);
		assertEquals(2, entry("Evening").changeid);

		onEdt(() -> table.changeSelection(0, 1, false, false));
		// Deleting the relation clears only the track link, and the profile set above stays.
		answering(() -> button(h.hub.bxpTable, "tableAttach2").doClick(), option(text("colRelDelete")));
		assertEquals("", entry("Evening").gpstrack);
		assertEquals(YEAR + "/Found.tcx", entry("Evening").profile);

		// On exit the tours file is written, and its last three fields must hold the profile, an
		// empty track and an empty third field.
		h.hub.exitAction();
		assertTrue(Files.readString(h.file("toursfile").toPath()).contains(";'" + YEAR + "/Found.tcx';'';''"));
	}

	@Test
	void syncedTrackIsAttachedToTheTourOfItsDay() throws Exception {
		// Two tours on the same day, of 45 km and 1 km, so the track can match only one of them.
		h = LogHub.start(dir, LogHub.sample()[2], LogHub.sample()[2].replace("Evening;01:30:00;45.0", "Short spin;00:03:00;1.0"));
		Path in = Files.createDirectory(dir.resolve("in"));
		Vector<String> files = new Vector<String>();
		files.add(LogHub.ride(in, "Evening track", 3, 20, 6).getPath());
		files.add(LogHub.ride(in, "Other day", 3, 21, 6).getPath());
		TourLogsData model = h.model();
		// The target format decides the copied track's extension, which the .tcx link below relies
		// on.
		h.settings().setGpstargetformat("tcx");

		// importTracks runs on the event thread and returns counts: one tour updated with the
		// track of its day, and one new tour from the other day's track.
		TourLogsData.ImportResult result = onEdt(() -> model.importTracks(files));
		assertEquals(1, result.numUpd);
		assertEquals(1, result.numImp);
		assertEquals("", entry("Evening").gpstrack, "45 km are too far from the track's half km");
		TourEntry spin = entry("Short spin");
		assertEquals(YEAR + "/Evening_track.tcx", spin.gpstrack, "copied into the year folder of the data");
		assertEquals(spin.gpstrack, spin.profile);
		assertTrue(new File(dir.toFile(), spin.gpstrack).exists());
		assertTrue(spin.starttime.startsWith("18:31"), spin.starttime);
		assertEquals(2, spin.changeid);

		// The same two files a second time give no import and no update, and the date list shows
		// that no duplicate tour was added.
		result = onEdt(() -> model.importTracks(files));
		assertEquals(0, result.numImp + result.numUpd, "a track imported before is ignored");
		List<String> dates = new ArrayList<String>();
		for (TourEntry e : LogHub.entries(model)) {
			dates.add(e.date);
		}
		assertEquals(List.of("20.06." + YEAR, "20.06." + YEAR, "21.06." + YEAR), dates, "the other day's track is a new tour");
	}

	/** A text in a zero-filled slot at a position of the buffer. */
	private static void put(ByteBuffer b, int at, String text) {
		// An absolute bulk put writes at index at without moving the buffer's position, and the
		// rest of the slot keeps the zeros from allocation.
		b.put(at, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * A PalmOS database as CyclistsLog reads it: header, record index, AppInfo block with the
	 * category, equipment, activity and event names, then the records.
	 */
	private static byte[] pdb(String dbName, byte[]... records) {
		// With n records the AppInfo block starts at 78 + 8n + 2, which is 104 for three records;
		// the records follow 1416 bytes later, each in an 80-byte slot.
		int appInfo = 78 + 8 * records.length + 2;
		int at = appInfo + 1416;
		// ByteBuffer.allocate zero-fills the buffer and writes multi-byte values big-endian by
		// default, so every int and short below is big-endian.
		ByteBuffer b = ByteBuffer.allocate(at + records.length * 80);
		put(b, 0, dbName);
		b.putInt(52, appInfo);
		b.putShort(76, (short) records.length);
		for (int i = 0; i < records.length; i++) {
			// Each index entry takes 8 bytes: the record slot's 4-byte offset, then the attribute
			// byte at +4.
			b.putInt(78 + 8 * i, at + i * 80);
			b.put(78 + 8 * i + 4, (byte) 1);                // category 1 in the attribute byte
			b.put(at + i * 80, records[i]);
		}
		// Only these four names are set and all other name slots stay zero, so event 15 in the
		// Palm test has no name.
		put(b, appInfo + 2 + 16, "Cyc Two");
		put(b, appInfo + 276 + 16, "Racer");               // equipment 2
		put(b, appInfo + 818, "Cycling");                  // activity 1
		put(b, appInfo + 1234, "GA1");                     // event 1
		return b.array();
	}

	/** A record: date, distance in hundredths of a km, time, name, heart rate, equipment 2, event, comment. */
	private static byte[] record(int d, int m, int y, int dst, int h, int min, String name, int hr, int event, String comment) {
		ByteBuffer b = ByteBuffer.allocate(80);
		// The year is stored as an offset from 1904, so 2004 becomes 100; distance is a short in
		// hundredths, so 4250 reads as 42.50 km and nothing above 32767 fits.
		b.put(1, (byte) m).put(2, (byte) d).put(3, (byte) (y - 1904)).putShort(4, (short) dst);
		b.put(6, (byte) h).put(7, (byte) min);
		put(b, 9, name);
		b.put(31, (byte) comment.length()).put(32, (byte) 0x40).put(33, (byte) hr).put(34, (byte) 95);
		// Equipment is fixed at 2, which the AppInfo block names Racer, and the event index
		// follows at byte 38.
		b.putShort(36, (short) 2).putShort(38, (short) event);
		put(b, 46, comment);
		return b.array();
	}

	@Test
	void openReadsTheToursOfAPalmLogDatabase() throws Exception {
		h = LogHub.start(dir);
		File pdb = dir.resolve("log.pdb").toFile();
		// In Lake the comment's second tab column, 650, becomes the climb. Spin with event 0 and
		// Hill with event 15 fall back to the default training area.
		Files.write(pdb.toPath(), pdb("CyclistsLogDB", record(3, 5, 2004, 4250, 1, 30, "Lake", 141, 1, "48.5\t650"),
				record(4, 5, 2004, 1200, 0, 40, "Spin", 120, 0, ""), record(5, 5, 2004, 900, 0, 30, "Hill", 130, 15, "")));
		File other = dir.resolve("other.pdb").toFile();
		// Same layout under another database name, which open must skip, so only three tours are
		// counted.
		Files.write(other.toPath(), pdb("MemoDB", record(5, 5, 2004, 1000, 0, 30, "Memo", 100, 0, "")));

		answering(() -> h.hub.getMenubar().getItemByName("open").doClick(), choose(pdb, other));

		assertTrue(LogHub.notices().startsWith("3 " + text("noticeNew1")), LogHub.notices());
		TourEntry lake = entry("Lake");
		assertEquals("03.05.2004", lake.date);
		assertEquals(42.5f, lake.dst);
		assertEquals("01:30:00", lake.tm);
		assertEquals(141, lake.heartrate);
		assertEquals("Racer", lake.equipment);
		assertEquals("GA1", lake.trainevent);
		assertEquals(650, lake.hm, "from the comment's columns");
		TourEntry spin = entry("Spin");
		assertEquals("04.05.2004", spin.date);
		assertEquals(12.0f, spin.dst);
		assertEquals("00:40:00", spin.tm);
		assertEquals(h.settings().getDefaultTrainArea(), spin.trainevent);
		assertEquals(h.settings().getDefaultTrainArea(), entry("Hill").trainevent, "event 15 has no name and stops no read");
		assertEquals(null, entry("Memo"), "a database of another name is no log");
		// The check returns a hub that replaces h, so the teardown closes that one.
		h = h.assertListedAndReadBack();
	}
}
