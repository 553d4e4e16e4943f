/*
 * Writes and reads the logbook files through a started hub, as the main view does. start() opens a
 * hub on a temporary folder; exitAction saves; restart() opens the same folder again, so the
 * entries come back from disk. The tests cover every column of a log line, the files a new user
 * gets, taking over an older log together with its attachment file, and the best week across a
 * turn of the year.
 */
package de.dalvatec.datamodel;

import static de.dalvatec.core.LogHub.YEAR;
import static de.dalvatec.core.LogHub.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.LogHub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The files of the logbook in the user's data folder, written and read as the main view does. */
class TourLogStorageTest {

	@TempDir
	Path dir;

	private LogHub h;

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			h.close();
		}
	}

	/**
	 * Every column is set, and the name, area and comment contain ';', the column separator.
	 */
	private static TourEntry full() {
		TourEntry e = new TourEntry();
		e.date = "03.05." + YEAR;
		e.name = "Lake; loop";
		e.tm = "01:02:03";
		e.dst = 42.5f;
		e.hm = 610;
		e.maxhm = 720;
		e.maxSpeed = 55.5f;
		e.heartrate = 141;
		e.equipment = "Racer";
		e.trainevent = "GA;2";
		e.starthm = 110;
		e.avcc = 88;
		e.temp = -3;
		e.maxheartrate = 171;
		e.starttime = "07:45";
		e.activity = "Bike";
		e.category.add("Training");
		e.category.add("Race");
		e.weight = 77.5f;
		e.minheartrate = 61;
		e.avPower = 201.5f;
		e.recoveryPulse = 99;
		e.setComment(";windy; cold");
		e.profile = YEAR + "/lake.tur";
		e.gpstrack = YEAR + "/lake.gpx";
		e.text = "notes/lake.html";
		return e;
	}

	@Test
	void everyColumnOfTheLogIsReadBackAlsoWhenEmpty() throws Exception {
		h = LogHub.start(dir);
		TourEntry full = full();
		TourEntry empty = new TourEntry();
		empty.date = "04.05." + YEAR;
		empty.tm = "00:30:00";
		empty.activity = "";
		empty.dst = 9.5f;
		// The entries are added and saved on the event thread; update runs before exitAction
		// writes the file.
		onEdt(() -> {
			h.model().newEntry(full);
			h.model().newEntry(empty);
			h.model().update();
			h.hub.exitAction();
		});
		List<String> lines = Files.readAllLines(h.file("toursfile").toPath());
		// The first line holds the number of tours, here 2.
		assertEquals("2", lines.get(0), "the count line");
		// The last three columns, profile, track and text, are written in single quotes.
		assertTrue(lines.get(1).endsWith(";'" + YEAR + "/lake.tur';'" + YEAR + "/lake.gpx';'notes/lake.html'"), lines.get(1));

		h = h.restart();
		List<TourEntry> back = LogHub.entries(h.model());
		assertEquals(2, back.size());
		TourEntry a = back.get(0);
		// Each ';' inside a text is stored as ','; the area "GA;2" and the comment come back the
		// same way.
		assertEquals("Lake, loop", a.name, "a ';' in the name would split the line");
		assertEquals(List.of(full.date, full.tm, full.dst, full.hm, full.maxhm, full.maxSpeed, full.heartrate, full.equipment,
				"GA,2", full.starthm, full.avcc, full.temp, full.maxheartrate, full.starttime, full.activity, full.category,
				full.weight, full.minheartrate, full.avPower, full.recoveryPulse, ",windy, cold", full.profile, full.gpstrack, full.text),
				List.of(a.date, a.tm, a.dst, a.hm, a.maxhm, a.maxSpeed, a.heartrate, a.equipment, a.trainevent, a.starthm, a.avcc,
						a.temp, a.maxheartrate, a.starttime, a.activity, a.category, a.weight, a.minheartrate, a.avPower,
						a.recoveryPulse, a.getComment(), a.profile, a.gpstrack, a.text));

		TourEntry b = back.get(1);
		// The empty entry comes back with "08:00", 18 and change id 1 in fields it never set.
		assertEquals(List.of("", "", "", "", List.of(), "", 9.5f, "08:00", 18, 1),
				List.of(b.name, b.equipment, b.trainevent, b.activity, b.category, b.getComment(), b.dst, b.starttime, b.temp,
						b.changeid),
				"empty columns keep the later ones in place");
	}

	@Test
	void aNewUserGetsEmptyFilesOfTheirOwn() throws Exception {
		h = LogHub.start(dir);
		// A new log holds only the count line "0"; the training plan gets a header line, and the
		// maintenance and planning files are empty.
		assertEquals(List.of("0"), Files.readAllLines(h.file("toursfile").toPath()));
		assertEquals(List.of("# Train Plan"), Files.readAllLines(h.file("trainfile").toPath()));
		assertEquals(List.of(), Files.readAllLines(h.file("maintenancefile").toPath()));
		assertEquals(List.of(), Files.readAllLines(h.file("planningfile").toPath()));
		assertEquals(0, h.model().getTotalNumTours());
		assertTrue(h.model().getYears().contains(h.model().getTodayYear()), "the current year is always there");
	}

	@Test
	void oldLogIsMigratedWithTheAttachmentsOfItsCollateralFile() throws Exception {
		// The replace puts the key K17 into the column that is otherwise a blank.
		String oldLine = LogHub.line("20.06." + YEAR, "Evening", "01:30:00", 45.0f, 300, "Racer", "GA2", "Bike")
				.replace(";0;18;0; ;08:00;", ";0;18;0;K17;08:00;");
		Files.write(dir.resolve(LogHub.fileName("toursdatfile")), List.of("2", oldLine,
				LogHub.line("21.06." + YEAR, "Plain", "01:00:00", 20.0f, 100, "Racer", "GA2", "Bike")));
		// The [K17] section of the collateral file gives the attachments of the line with key K17;
		// the plain line has no key and gets no attachments.
		Files.write(dir.resolve(LogHub.fileName("collateralfile")), List.of("[Directories]", "profile=x", "", "[K17]",
				"profile=" + YEAR + "/evening.tur", "gpstrack=" + YEAR + "/evening.gpx", "text=evening.html", ""));

		h = LogHub.start(dir);
		List<TourEntry> back = LogHub.entries(h.model());
		assertEquals(2, back.size());
		assertEquals(YEAR + "/evening.tur", back.get(0).profile);
		assertEquals(YEAR + "/evening.gpx", back.get(0).gpstrack);
		assertEquals("evening.html", back.get(0).text);
		assertEquals("", back.get(1).profile);
		String log = Files.readString(h.file("toursfile").toPath());
		assertTrue(log.startsWith("2"), log);
		// The taken-over attachments are written into the new log's quoted columns.
		assertTrue(log.contains(";'" + YEAR + "/evening.tur';'" + YEAR + "/evening.gpx';'evening.html'"), log);

		// The old file is replaced with a single "Stale" tour; after a restart, the count is still
		// 2.
		Files.write(dir.resolve(LogHub.fileName("toursdatfile")), List.of("1",
				LogHub.line("22.06." + YEAR, "Stale", "01:00:00", 20.0f, 100, "Racer", "GA2", "Bike")));
		h = h.restart();
		assertEquals(2, h.model().getTotalNumTours(), "an old log does not replace an existing one");
	}

	@Test
	void bestWeekSpansTheTurnOfTheYear() throws Exception {
		// 31.12.2020 and 01.01.2021 lie in the same ISO week 53.
		h = LogHub.start(dir, LogHub.line("24.12.2020", "Before", "01:00:00", 50.0f, 100, "Racer", "GA1", "Bike"),
				LogHub.line("31.12.2020", "Old year", "01:00:00", 30.0f, 100, "Racer", "GA1", "Bike"),
				LogHub.line("01.01.2021", "New year", "01:00:00", 40.0f, 100, "Racer", "GA1", "Bike"),
				LogHub.line("05.01.2021", "Next week", "01:00:00", 45.0f, 100, "Racer", "GA1", "Bike"));
		onEdt(() -> h.model().createStatistic());
		// Old year (30 km) plus New year (40 km) gives 70 km, more than the 50 km and 45 km of the
		// other weeks.
		assertEquals("70", h.model().getBestperf().getMaxKmWeek());
		// The best week is reported by the date of its last tour, 01.01.2021.
		assertEquals("01.01.2021", h.model().getKmValues()[TourLogsData.BestValue.Week.value()]);
		// 50 km, from 24.12.2020, is the longest single tour.
		assertEquals("50", h.model().getBestperf().getKmMax());
		assertEquals("24.12.2020", h.model().getKmValues()[TourLogsData.BestValue.Unit.value()]);
		assertFalse(h.model().getYears().isEmpty());
	}
}
