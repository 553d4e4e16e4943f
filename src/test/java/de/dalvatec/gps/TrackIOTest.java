/*
 * Round-trips tracks and waypoints through the file readers and writers of this package. A fixed
 * three-point ride is written as text and as TCX and then read back. A GPX waypoint list is
 * written and reread, and a hand-made TRK text is parsed. The static read and write calls find
 * their formats among the interfaces added in register(). assertSamePoints compares positions
 * within a tolerance and altitude, time, pulse and cadence exactly. The last two tests expect a
 * write to a .fit or .loc name to fail and leave the existing file at its old size.
 */
package de.dalvatec.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dalvatec.tour.TrackPoint;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackIOTest {

	@TempDir
	Path dir;

	/**
	 * Runs once before any test, because every static read and write call below looks up its
	 * format among the interfaces added here.
	 */
	@BeforeAll
	static void register() {
		TrackReader.addInterface(new TextReader());
		TrackReader.addInterface(new TCXReader());
		TrackReader.addInterface(new TRKReader());
		TrackWriter.addInterface(new TextWriter());
		TrackWriter.addInterface(new TCXWriter());
		WayPtReader.addInterface(new GPXWayPtReader());
		WayPtWriter.addInterface(new GPXWayPtWriter());
	}

	/** Three points a minute apart; the altitudes rise, as TCXReader needs no settings then. */
	private static Track ride() {
		Track track = new Track();
		track.setName("Evening ride");
		// The Calendar starts in local time, and a minute is added before each point, so the
		// points lie one, two and three minutes after the set time and span the 120 s that the TCX
		// test expects.
		Calendar cal = Calendar.getInstance();
		cal.set(2021, Calendar.MAY, 7, 18, 30, 0);
		// Calendar.getInstance keeps the current milliseconds, and zeroing them makes every point
		// time a whole second.
		cal.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 3; i++) {
			cal.add(Calendar.MINUTE, 1);
			// Appending i gives latitudes 49.870 to 49.872 and longitudes 8.650 to 8.652. The
			// value 120 + i gives 120, 121 and 122, whose mean of 121 is the average heart rate
			// the TCX test reads back.
			track.addTrackPt("49.87" + i, "8.65" + i, String.valueOf(i * 500), String.valueOf(140 + i * 10), cal,
					String.valueOf(120 + i), String.valueOf(80 + i), String.valueOf(200 + i), "0", "");
		}
		return track;
	}

	private static void assertSamePoints(Track expected, Track actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			TrackPoint e = expected.getTrackPt(i), a = actual.getTrackPt(i);
			// Coordinates pass through text, so they are compared within 1e-9, while the remaining
			// fields must match exactly.
			assertEquals(e.getLat(), a.getLat(), 1e-9);
			assertEquals(e.getLon(), a.getLon(), 1e-9);
			assertEquals(e.getAlt(), a.getAlt());
			assertEquals(e.getDateTimeInSec(), a.getDateTimeInSec());
			assertEquals(e.getPulse(), a.getPulse());
			assertEquals(e.getCadence(), a.getCadence());
		}
	}

	@Test
	void textWriterOutputReadsBackWithCadenceAndPulse() throws Exception {
		// The same column list is used to write and to read, so each column is parsed as the field
		// it was written from.
		String[] fields = { "lat", "lon", "alt", "date", "time", "cadence", "pulse" };
		String file = dir.resolve("ride.txt").toString();
		Track track = ride();
		TrackWriter.write(track, file, fields);
		Track read = TrackReader.read(file, fields);
		assertEquals("Evening ride", read.getName());
		assertSamePoints(track, read);
	}

	@Test
	void tcxActivityReadsBackWithPointsAndTotals() throws Exception {
		String file = dir.resolve("ride.tcx").toString();
		Track track = ride();
		TrackWriter.write(track, file, new String[] { "tcx" });
		Track read = TrackReader.read(file);
		assertEquals(Track.TrackMode.TCX, read.getMode());
		assertSamePoints(track, read);
		for (int i = 0; i < track.size(); i++) {
			assertEquals(track.getTrackPt(i).getDist(), read.getTrackPt(i).getDist());
			assertEquals(track.getTrackPt(i).getPower(), read.getTrackPt(i).getPower());
		}
		// 120 s is the span from the first point to the last, and the reread activity holds a
		// single lap.
		assertEquals(120, read.getRealTm());
		assertEquals(1, read.lapsSize());
		assertEquals(121, read.getAVHeartRate());
	}

	@Test
	void tcxCourseKeepsNameAndCoursePoints() throws Exception {
		String file = dir.resolve("course.tcx").toString();
		Track track = ride();
		track.setMode(Track.TrackMode.CRS);
		// The Calendar is cloned so that the course point gets its own instance instead of sharing
		// the one held by point 1.
		Calendar cal = (Calendar)track.getTrackPt(1).getDate().clone();
		track.addCoursePt("49.871", "8.651", "0", "Turn", cal, TCXDefinitions.CoursePointType.Left.getValue(), 0);
		// No field list is passed here, and the test expects the CRS mode set above to survive the
		// round trip.
		TrackWriter.write(track, file);
		Track read = TrackReader.read(file);
		assertEquals(Track.TrackMode.CRS, read.getMode());
		assertEquals("Evening ride", read.getName());
		assertSamePoints(track, read);
		assertEquals(1, read.coursePointSize());
		assertEquals("Turn", read.getCoursePt(0).getName());
		assertEquals(TCXDefinitions.CoursePointType.Left.getValue(), read.getCoursePt(0).getType());
		assertEquals(49.871, read.getCoursePt(0).getLat(), 1e-9);
	}

	@Test
	void gpxWaypointsReadBack() throws Exception {
		String file = dir.resolve("waypoints.gpx").toString();
		Track wpts = new Track();
		wpts.addTrackPt(new TrackPoint("49.1", "8.2", "Home"));
		wpts.addTrackPt(new TrackPoint("-33.5", "-70.25", "Cafe"));
		WayPtWriter.write(wpts, file);
		Track read = WayPtReader.read(file);
		// Both waypoints must come back in the order they were written, with their names.
		assertEquals(2, read.size());
		assertEquals("Cafe", read.getTrackPt(1).getName());
		// -70.25 is exactly representable as a double, so it is compared without a tolerance.
		assertEquals(-70.25, read.getTrackPt(1).getLon());
		assertEquals("Home", read.getTrackPt(0).getName());
	}

	@Test
	void trkPointsAreReadInDegreesAndUtc() throws Exception {
		Path file = dir.resolve("track.trk");
		Files.write(file, ("G  WGS 84\nU  1\nN  Hills\n"
				+ "T  A 49.8721660000\u00baN 8.6512490000\u00baW 21-JUL-07 08:14:45.000 s 152.0 0.0 0.0 0.0 0 -1000.0\n")
				.getBytes("ISO-8859-1"));
		Track read = TrackReader.read(file.toString());
		assertEquals("Hills", read.getName());
		assertEquals(1, read.size());
		assertEquals(49.872166, read.getTrackPt(0).getLat(), 1e-9);
		assertEquals(-8.651249, read.getTrackPt(0).getLon(), 1e-9);
		assertEquals(152, read.getTrackPt(0).getAlt());
		// The expected value is a fixed count of epoch seconds, so the time in the T line must be
		// read the same way under any default time zone.
		assertEquals(1185005685L, read.getTrackPt(0).getDateTimeInSec());
	}

	@Test
	void trackSaveToAnUnknownSuffixKeepsTheFile() throws Exception {
		Path file = dir.resolve("ride.fit");
		// These four bytes are only measured afterwards, and the failing write must neither
		// truncate nor replace them.
		Files.write(file, new byte[] { 14, 16, 1, 2 });
		IOException e = assertThrows(IOException.class, () -> TrackWriter.write(ride(), file.toString()));
		assertNotNull(e.getMessage());
		assertEquals(4, Files.size(file));
	}

	@Test
	void waypointSaveToAnUnknownSuffixKeepsTheFile() throws Exception {
		Path file = dir.resolve("caches.loc");
		// "<loc/>" is 6 bytes long, which is the size checked after the failed waypoint write of a
		// track.
		Files.write(file, "<loc/>".getBytes());
		IOException e = assertThrows(IOException.class, () -> WayPtWriter.write(ride(), file.toString()));
		assertNotNull(e.getMessage());
		assertEquals(6, Files.size(file));
	}
}
