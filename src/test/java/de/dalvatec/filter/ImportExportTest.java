/*
 * Reads tour files in several formats and writes some of them back. read() lets ImportTours pick
 * the reader by the file's suffix, on the event thread, with the hub as dialog owner. roundTrip()
 * exports through ExportTours and reads the result again. Sample rides come from CdmRig, and the
 * other formats are written line by line in the tests. One hub and folder serve all tests.
 */
package de.dalvatec.filter;

import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.cdm.CdmRig;
import de.dalvatec.core.LogHub;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tour file formats as the other views read them (ImportTours.getTourFromImportFilter by the
 * file's suffix) and as the data manager and the tour editor write them (ExportTours).
 */
class ImportExportTest {

	@TempDir
	static Path dir;

	private static LogHub h;

	@BeforeAll
	static void start() throws Exception {
		h = LogHub.start(dir);
	}

	@AfterAll
	static void close() throws Exception {
		h.close();
	}

	private static Tour read(Path file) throws Exception {
		// A reader that fails shows a dialog owned by the hub, which is why the wrong-format test
		// counts dialogs.
		return onEdt(() -> new ImportTours().getTourFromImportFilter(h.hub, file.toString()));
	}

	private static Path write(Path file, String... lines) throws Exception {
		Files.write(file, List.of(lines));
		return file;
	}

	/** Exports the tour in a format and reads the file back. */
	private static Tour roundTrip(Tour tour, String ext) throws Exception {
		ExportTours export = new ExportTours(h.settings());
		// createExportFile gives the target file for the suffix, and the save method for that
		// suffix then fills it.
		File file = export.createExportFile(tour, ext);
		if (ext.equals("cdm")) {
			export.saveTourAsCdm(tour, file);
		} else {
			export.saveTourAsTur(tour, file);
		}
		return read(file.toPath());
	}

	/**
	 * Only the distance gets a tolerance; the date, time, point count, recording time, top
	 * altitude and top pulse must match exactly.
	 */
	private static void assertSameRide(Tour expected, Tour actual, int distTolerance) {
		assertEquals(expected.getStartDate(), actual.getStartDate());
		assertEquals(expected.getStartTime(), actual.getStartTime());
		assertEquals(expected.getDataSet().size(), actual.getDataSet().size());
		assertEquals(expected.getDistMeter(), actual.getDistMeter(), distTolerance);
		assertEquals(expected.getRecTimeInSec(), actual.getRecTimeInSec());
		assertEquals(expected.getAltMax(), actual.getAltMax());
		assertEquals(expected.getPulseMax(), actual.getPulseMax());
	}

	/**
	 * Each mark is written as time and description, for example "120 Bridge".
	 */
	private static List<String> marks(Tour t) {
		List<String> list = new ArrayList<String>();
		for (Marker m : t.getMarker()) {
			list.add(m.getTime() + " " + m.getDesc());
		}
		return list;
	}

	@Test
	void cdmRoundTripKeepsTheRideItsKeyAndItsMarks() throws Exception {
		Tour t = read(CdmRig.ride(dir, "Alpha"));
		assertEquals("Alpha", t.getName());
		assertEquals("K-Alpha", t.getKey());
		// 31 points with a 10 s spacing cover 300 s and 1000 m.
		assertEquals(31, t.getDataSet().size());
		assertEquals(1000, t.getDistMeter());
		assertEquals(List.of("120 Bridge"), marks(t));
		Tour back = roundTrip(t, "cdm");
		assertSameRide(t, back, 0);
		assertEquals("K-Alpha", back.getKey());
		assertEquals("Racer", back.getEquip());
		assertEquals(t.getDesc(), back.getDesc());
		assertEquals(marks(t), marks(back));
	}

	@Test
	void cdmWithoutKeyTakesTheKeyOfItsNote() throws Exception {
		Path file = CdmRig.ride(dir, "Noted", "-Key");
		// The ride's note text is replaced with one that carries a key entry, and the key is taken
		// from that note.
		Files.writeString(file, Files.readString(file).replace("Evening ride", "@key=K-Note;ta=GA1@"));
		assertEquals("K-Note", read(file).getKey());
	}

	@Test
	void turRoundTripKeepsTheRide() throws Exception {
		Tour t = read(CdmRig.ride(dir, "Beta"));
		Tour back = roundTrip(t, "tur");
		assertEquals("Beta", back.getName());
		assertEquals("Bike", back.getMode());
		assertSameRide(t, back, 0);
		assertEquals(1, back.getMarker().size());
		assertEquals(120, back.getMarker().get(0).getTime());
		assertTrue(back.getMarker().get(0).getDesc().startsWith("Bridge, "), "TUR keeps the marker as text with its type");
	}

	@Test
	void csvExportWritesOneLinePerPoint() throws Exception {
		Tour t = read(CdmRig.ride(dir, "Gamma"));
		ExportTours export = new ExportTours(h.settings());
		File file = export.createExportFile(t, "csv");
		export.saveTourAsCsv(t, file);
		List<String> lines = Files.readAllLines(file.toPath());
		// One line per point and no header line: 31 points give 31 lines.
		assertEquals(31, lines.size());
		String[] last = lines.get(30).split(";");
		// The last point is at 30 × 10 s = 5 minutes.
		assertEquals("00:05:00", last[0]);
		assertEquals("120", last[2]);
		assertEquals("160", last[4]);
	}

	@Test
	void hrmIsRead() throws Exception {
		List<String> l = new ArrayList<String>(List.of("[Params]", "Version=106", "Monitor=12", "SMode=111000100",
				"Interval=5", "Date=20230621", "StartTime=14:30:00.0", "", "[IntTimes]", "", "[HRData]"));
		for (int i = 0; i < 12; i++) {
			// Speed is given in tenths of km/h, so 180 means 18.0 km/h.
			l.add((120 + i) + "\t180\t80\t" + (100 + i));          // pulse, 18.0 km/h, cadence, altitude
		}
		Tour t = read(write(dir.resolve("polar.hrm"), l.toArray(new String[0])));
		// The name is built from the start as yyMMddHHmm: 21.06.2023 at 14:30 gives "2306211430".
		assertEquals("2306211430", t.getName());
		assertEquals("21.06.2023", t.getStartDate());
		assertEquals("Bike", t.getMode());
		assertEquals(12, t.getDataSet().size());
		// 12 samples of 5 s at 18 km/h (5 m/s) give 12 × 25 m = 300 m.
		assertEquals(300, t.getDistMeter(), 1);
		// Pulse rises to 120 + 11 = 131, and altitude to 100 + 11 = 111.
		assertEquals(131, t.getPulseMax());
		assertEquals(111, t.getAltMax());
	}

	@Test
	void sdfWithoutNameIsNamedByItsStart() throws Exception {
		List<String> l = new ArrayList<String>(List.of("[HEADER]", "FILEVERSION=1", "INTERVAL=10",
				"STARTTIME=21.06.2023 14:30:00", "", "[POINTS]"));
		for (int i = 0; i < 6; i++) {
			// Pulse, altitude and distance take the changing columns; the distance column is i ×
			// 50 m.
			l.add("\"T6LOG\",0,0," + (100 + i) + ",0,0," + (120 + i) + ",0,0,0,0,0,0,0," + (i * 50) + ",0,80,20");
		}
		Tour t = read(write(dir.resolve("suunto.sdf"), l.toArray(new String[0])));
		assertEquals("2306211430", t.getName());
		assertEquals("21.06.2023", t.getStartDate());
		assertEquals(6, t.getDataSet().size());
		// The last point's distance is 5 × 50 = 250 m.
		assertEquals(250, t.getDistMeter());
		assertEquals(125, t.getPulseMax());
	}

	@Test
	void crpTextIsRead() throws Exception {
		// Three samples, a "***" separator, and after it a header line with date, time and the
		// name "Evening".
		Tour t = read(write(dir.resolve("ciclo.crp"), "HRMProfilDatas", "1",
				"120\t0\t0\t100\t0\t0\t20", "125\t0\t5\t102\t0\t0\t20\t0\tBridge", "130\t0\t10\t104\t0\t0\t21", "***", "-",
				"21.06.2023 14:30 00:00:20 0 0\tEvening", "-", "-", "10 2", "", "", "-", "-", "A short ride"));
		assertEquals("Evening", t.getName().trim());
		assertEquals("21.06.2023", t.getStartDate());
		assertEquals("Bike", t.getMode());
		assertEquals(3, t.getDataSet().size());
		assertEquals(100, t.getDistMeter());
		// Only the second sample carries a marker text, "Bridge".
		assertEquals(List.of("10 Bridge"), marks(t));
	}

	@Test
	void srmTextIsRead() throws Exception {
		// A header line with the name "Hill", a date line, a parameter line and four sample lines.
		Tour t = read(write(dir.resolve("ride.srmtxt"), "400 20 2100 Hill", "2023 6 21 TR", "4 5 0.2 Hill climb",
				"200 130 85 36.0 0", "210 135 86 36.0 0", "220 140 87 36.0 0", "230 145 88 36.0 0"));
		assertEquals("Hill", t.getName());
		assertEquals("21.06.2023", t.getStartDate());
		assertEquals(4, t.getDataSet().size());
		assertEquals(145, t.getPulseMax());
		// The highest power, 230, is the first column of the last sample line.
		assertEquals(230, t.getPowerMax());
	}

	@Test
	void fugawiTrackIsRead() throws Exception {
		// as the GPS viewer exports it, with the track name line
		Tour t = read(write(dir.resolve("track.txt"), "name=Evening", "48.1000000,11.5000000,520,20230621,143000",
				"48.1010000,11.5000000,525,20230621,143030", "48.1020000,11.5000000,530,20230621,143100"));
		assertEquals("2306211430", t.getName());
		assertEquals(3, t.getDataSet().size());
		// The points are 0.001° of latitude apart, about 111 m each, so the track is about 222 m.
		assertEquals(222, t.getDistMeter(), 3);
		assertEquals(530, t.getAltMax());
	}

	@Test
	void aFileOfTheWrongFormatIsRefused() throws Exception {
		Path bad = write(dir.resolve("bad.cdm"), "not a tour");
		Tour[] t = new Tour[1];
		// The user is told through one error dialog, and the reader returns null.
		int dialogs = answering(() -> t[0] = new ImportTours().getTourFromImportFilter(h.hub, bad.toString()));
		assertNull(t[0]);
		assertEquals(1, dialogs, "the user is told");

		// a tour file that ends inside a text field
		Path cut = Files.write(dir.resolve("cut.tur"), "HACtronic - Tour\n3\n1".getBytes());
		// The read runs on its own thread and fails after 20 s, so a reader that never returns
		// cannot block the run; null means no owner window for dialogs.
		assertNull(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new ImportTours().getTourFromImportFilter(null, cut.toString())));
	}
}
