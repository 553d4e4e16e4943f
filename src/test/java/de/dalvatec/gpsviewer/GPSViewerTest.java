/*
 * Tests the viewer's file handling end to end: reaching the viewer from the main menu, opening,
 * reopening from recent files and adding tracks. It also exports to every format and reads each
 * export back, saves changes in place or as a TCX course, and opens formats the viewer can read
 * but not write. The fit, pwx and slf helpers at the end each place the positions of line(3)
 * twenty seconds apart. GpsRig.answer prepares the reply for the chooser or dialog that the next
 * run opens, and saw checks the messages the viewer showed.
 */
package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GpsRig.answer;
import static de.dalvatec.gpsviewer.GpsRig.run;
import static de.dalvatec.gpsviewer.GpsRig.saw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.RecordMesg;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gps.TrackWriter;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** How the viewer is reached, and opening, adding, saving and exporting tracks in each format. */
@Timeout(120)
class GPSViewerTest extends GpsViewerTestBase {

	@Test
	void theMainViewOpensAnEmptyViewer() throws Exception {
		// Taking a snapshot of the windows open before the click lets newViewer pick out the
		// viewer the menu opens.
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		GpsRig.edt(() -> {
			hub.getMenubar().getItemByName("gpsViewer").doClick();
		});
		viewer = GpsRig.newViewer(before);
		assertEquals(0, viewer.getTrack().size());
		// Save stays hidden while no file is loaded.
		assertFalse(GpsRig.menuItem(viewer, GPSViewer.saveAction).isVisible());
		// sign-off belongs to the stand-alone viewer only
		assertFalse(GpsRig.commands(viewer).containsKey(GPSViewer.signOffAction));
	}

	@Test
	void openReadsATrackInPlaceAndRecentFilesReopenIt() throws Exception {
		Path file = GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(5));
		viewer = GpsRig.open("", "");
		Track track = viewer.getTrack();
		answer(file.toFile());
		run(viewer, GPSViewer.openAction);
		// Open fills the same Track object instead of replacing it.
		assertSame(track, viewer.getTrack());
		assertEquals(5, track.size());
		assertEquals(5, viewer.getTrTable().getRowSize());
		// The import notice ends with the number of points read.
		assertTrue(saw(hub.local.getBundleStr("noticeImport") + ": 5"));
		assertTrue(GpsRig.menuItem(viewer, GPSViewer.saveAction).isVisible());
		assertTrue(viewer.getTitle().endsWith(file.toString()));
		// A freshly opened file counts as unchanged.
		assertFalse(viewer.isChanges());

		// The recent-files submenu of the first menu is found by its localized label, and its
		// first entry names the file just opened.
		JMenu file0 = viewer.getMenubar().getMenu(0), recent = null;
		for (int i = 0; i < file0.getItemCount(); i++) {
			if (file0.getItem(i) != null && hub.local.getBundleStr("gps.lastFilesMenuLabel").equals(file0.getItem(i).getText())) {
				recent = (JMenu) file0.getItem(i);
			}
		}
		assertTrue(recent.getItem(0).getText().endsWith(file.toString()));
		JMenu recentMenu = recent;
		GpsRig.edt(() -> {
			recentMenu.getItem(0).doClick();
		});
		// opened again, not added
		assertEquals(5, viewer.getTrack().size());
	}

	@Test
	void addAppendsToTheLoadedTrack() throws Exception {
		Path first = GpsRig.gpx(dir.resolve("first.gpx"), "First", GpsRig.line(3));
		Path second = GpsRig.gpx(dir.resolve("second.gpx"), "Second", GpsRig.line(2));
		viewer = GpsRig.open(first.toString(), "");
		answer(second.toFile());
		// Add appends the two points of the second file to the three already loaded and marks the
		// track as changed.
		run(viewer, GPSViewer.addAction);
		assertEquals(5, viewer.getTrack().size());
		assertTrue(viewer.isChanges());
		// the first file stays the one that is saved
		assertTrue(viewer.getTitle().endsWith(first.toString()));
	}

	@Test
	void everyExportOpensAgainWithItsPoints() throws Exception {
		// Four points with the given altitudes. Point 1 gets pulse 133 so that the extended GPX
		// export can be checked for it.
		Path file = GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(4, 100, 110, 120, 115));
		viewer = GpsRig.open(file.toString(), "");
		viewer.getTrack().getTrackPt(1).setPulse(133);
		// A second, empty viewer reads each export back, so the first viewer keeps its track for
		// the next export.
		GPSViewer reader = GpsRig.open("", "");
		try {
			// Each pair holds an export action and the file it writes. f.tcx, g.gpx and h.gpx are
			// checked below for their course, route and extended modes.
			String[][] exports = { { GPSViewer.export1Action, "a.txt" }, { GPSViewer.export2Action, "b.ovl" },
					{ GPSViewer.export3Action, "c.gpx" }, { GPSViewer.export6Action, "d.kml" },
					{ GPSViewer.export7Action, "e.tcx" }, { GPSViewer.export8Action, "f.tcx" },
					{ GPSViewer.export9Action, "g.gpx" }, { GPSViewer.export10Action, "h.gpx" } };
			for (String[] export : exports) {
				File out = dir.resolve(export[1]).toFile();
				// One reply goes to the save chooser of the export, the other to the open chooser
				// of the reader.
				answer(out);
				run(viewer, export[0]);
				assertTrue(saw(hub.local.getBundleStr("noticeExport") + " " + out), export[0]);
				answer(out);
				run(reader, GPSViewer.openAction);
				Track read = reader.getTrack();
				assertEquals(4, read.size(), export[1]);
				// Coordinates are compared within 1e-5, whatever precision each format stores.
				assertEquals(8.653, read.getTrackPt(3).getLon(), 1e-5, export[1]);
				assertEquals(49.87, read.getTrackPt(3).getLat(), 1e-5, export[1]);
			}
			assertEquals(Track.TrackMode.CRS, TrackReader.read(dir.resolve("f.tcx").toString()).getMode());
			assertEquals(Track.TrackMode.GPXRTE, TrackReader.read(dir.resolve("g.gpx").toString()).getMode());
			Track ext = TrackReader.read(dir.resolve("h.gpx").toString());
			assertEquals(Track.TrackMode.GPXEXT, ext.getMode());
			assertEquals(133, ext.getTrackPt(1).getPulse());
			// the last export is the file that is saved
			assertTrue(viewer.getTitle().endsWith("h.gpx"));
		} finally {
			// Closed in finally so that a failing export does not leave the second viewer open.
			GpsRig.close(reader);
		}
	}

	@Test
	void htmlAndXmlExportsWriteThePageAndTheTrackData() throws Exception {
		Path file = GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(3));
		viewer = GpsRig.open(file.toString(), "");
		answer(dir.resolve("points.xml").toFile());
		// Export 5 writes the points as XML, and the longitude 8.652 of point 2 must appear in it.
		run(viewer, GPSViewer.export5Action);
		String xml = new String(Files.readAllBytes(dir.resolve("points.xml")), "UTF-8");
		assertTrue(xml.contains("8.652"), xml);

		// The chooser gets the name map without a suffix, and the dialog that follows gets option
		// 0. The export adds .html and writes two XML files beside it, named by localized texts.
		answer(dir.resolve("map").toFile(), 0);
		run(viewer, GPSViewer.export4Action);
		assertTrue(Files.size(dir.resolve("map.html")) > 0);
		String tracks = new String(Files.readAllBytes(dir.resolve(hub.local.getBundleStr("googleMapsTracks") + ".xml")), "UTF-8");
		assertTrue(tracks.contains("8.652"), tracks);
		assertTrue(Files.exists(dir.resolve(hub.local.getBundleStr("googleMapsPics") + ".xml")));
		assertTrue(saw(hub.local.getBundleStr("noticeExportHTML")));
	}

	@Test
	void saveWritesTheChangedTrackBackToItsFile() throws Exception {
		Path file = GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(3, 100, 120, 110));
		viewer = GpsRig.open(file.toString(), "");
		// The typed start elevation of 500 shifts every altitude by the same amount, so 100, 120
		// and 110 become 500, 520 and 510.
		answer(GpsRig.type("500", 0));
		run(viewer, GPSViewer.startElevationAction);
		assertTrue(viewer.isChanges());
		run(viewer, GPSViewer.saveAction);
		// Saving clears the change flag.
		assertFalse(viewer.isChanges());
		assertTrue(saw(hub.local.getBundleStr("noticeSave") + file));
		Track saved = TrackReader.read(file.toString());
		assertEquals(500, saved.getTrackPt(0).getAlt());
		assertEquals(520, saved.getTrackPt(1).getAlt());
		assertEquals(510, saved.getTrackPt(2).getAlt());
	}

	@Test
	void savingAFormatWithoutWriterKeepsTheSourceFile() throws Exception {
		// A PWX file has no writer, so its size is kept to prove that saving left it untouched.
		Path file = pwx(dir.resolve("ride.pwx"));
		long size = Files.size(file);
		viewer = GpsRig.open(file.toString(), "");
		answer(GpsRig.type("300", 0));
		run(viewer, GPSViewer.startElevationAction);
		run(viewer, GPSViewer.saveAction);
		// The save error names the file, the change flag stays set and the file keeps its size.
		assertTrue(saw(hub.local.getBundleStr("gps.saveerror") + ": " + file));
		assertTrue(viewer.isChanges());
		assertEquals(size, Files.size(file));
	}

	@Test
	void savingCoursePointsTurnsTheFileIntoATcxCourse() throws Exception {
		Path file = GpsRig.gpx(dir.resolve("peak.gpx"), "Peak", peak());
		viewer = GpsRig.open(file.toString(), "");
		// The profile rises to 262 m at points 9 and 10 and falls on both sides, and the action
		// must create exactly one course point from it.
		run(viewer, GPSViewer.createCPeleAction);
		assertEquals(1, viewer.getTrack().coursePointSize());
		// Option 0 answers the dialog that saving course points brings up, and the course is then
		// read from the file name with .tcx added.
		answer(0);
		run(viewer, GPSViewer.saveAction);
		Track course = TrackReader.read(file + ".tcx");
		assertEquals(Track.TrackMode.CRS, course.getMode());
		assertEquals(1, course.coursePointSize());
		assertEquals(hub.local.getBundleStr("gps.peak"), course.getCoursePt(0).getName());
		// The title then follows the new .tcx file.
		assertTrue(viewer.getTitle().endsWith("peak.gpx.tcx"));
	}

	@Test
	void aFileThatCannotBeReadIsNotARecentFile() throws Exception {
		// Opening a missing file shows the coordinates error, and the file must stay out of the
		// recent files.
		viewer = GpsRig.open(dir.resolve("missing.gpx").toString(), "");
		assertTrue(saw(hub.local.getBundleStr("errorKoord")));
		assertFalse(DalvaTec.getSettings().getLastFiles().contains(dir.resolve("missing.gpx").toString()));
	}

	@Test
	void aCourseOpensWithoutBecomingTheSaveTarget() throws Exception {
		Path gpx = GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(3));
		viewer = GpsRig.open(gpx.toString(), "");
		answer(dir.resolve("ride").toFile());
		// Export 8 writes a TCX course, and the name given without a suffix gets .tcx added.
		run(viewer, GPSViewer.export8Action);
		// The file is renamed so that the course is opened under the .crs suffix.
		Files.move(dir.resolve("ride.tcx"), dir.resolve("ride.crs"));
		GpsRig.close(viewer);
		viewer = GpsRig.open(dir.resolve("ride.crs").toString(), "");
		assertEquals(3, viewer.getTrack().size());
		// A course opens but keeps Save hidden, and it still counts as a recent file.
		assertFalse(GpsRig.menuItem(viewer, GPSViewer.saveAction).isVisible());
		assertTrue(DalvaTec.getSettings().getLastFiles().contains(dir.resolve("ride.crs").toString()));
	}

	@Test
	void formatsWithoutWriterOpen() throws Exception {
		viewer = GpsRig.open("", "");
		Path[] files = { fit(dir.resolve("ride.fit")), pwx(dir.resolve("ride.pwx")), slf(dir.resolve("ride.slf")) };
		for (Path file : files) {
			// Messages are cleared for each file, so saw only matches the current import.
			GpsRig.reset();
			answer(file.toFile());
			run(viewer, GPSViewer.openAction);
			// a sample without a position is no track point
			assertTrue(saw(hub.local.getBundleStr("noticeImport") + ": 3"), file.toString());
			Track track = viewer.getTrack();
			assertEquals(3, track.size(), file.toString());
			assertEquals(49.87, track.getTrackPt(2).getLat(), 1e-5, file.toString());
			assertEquals(8.652, track.getTrackPt(2).getLon(), 1e-5, file.toString());
			// In each format the first and third points lie 2 x 20 = 40 s apart.
			assertEquals(40, track.getTrackPt(2).getDateTimeInSec() - track.getTrackPt(0).getDateTimeInSec(), file.toString());
		}
	}

	@Test
	void aTcxLapWithoutPointsIsPassedOver() throws Exception {
		Path tcx = dir.resolve("ride.tcx");
		TrackWriter.write(TrackReader.read(GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(3)).toString()), tcx.toString(), new String[] { "tcx" });
		String xml = new String(Files.readAllBytes(tcx), "UTF-8");
		// An empty lap with zero time is put in front of the first real lap. Reading must skip it
		// and keep one lap with three points.
		Files.write(tcx, xml.replaceFirst("<Lap", "<Lap><TotalTimeSeconds>0</TotalTimeSeconds></Lap><Lap").getBytes("UTF-8"));
		viewer = GpsRig.open(tcx.toString(), "");
		assertEquals(3, viewer.getTrack().size());
		assertEquals(1, viewer.getTrack().lapsSize());
	}

	@Test
	void aCsvFileIsReadInTheColumnsTheUserChooses() throws Exception {
		Path file = dir.resolve("ride.csv");
		// The header names longitude first, so the columns must be assigned in that order.
		Files.write(file, "# lon,lat\n8.650,49.870\n8.651,49.871\n".getBytes());
		viewer = GpsRig.open("", "");
		answer(file.toFile(), (Consumer<Dialog>) d -> {
			// The list of field names, together with the first icon button that is not an arrow
			// button, which is taken as the one that moves the selected field across.
			JList<?> in = GpsRig.find(d, JList.class);
			JButton right = null;
			for (AbstractButton b : GpsRig.findAll(d, AbstractButton.class)) {
				if (b instanceof JButton && !(b instanceof BasicArrowButton) && b.getIcon() != null && right == null) {
					right = (JButton) b;
				}
			}
			// Longitude and then Latitude are moved in the order of the file's columns, and option
			// 0 confirms the choice.
			for (String field : new String[] { "Longitude", "Latitude" }) {
				in.setSelectedValue(field, false);
				right.doClick();
			}
			GpsRig.choose(GpsRig.find(d, JOptionPane.class), 0);
		});
		run(viewer, GPSViewer.openAction);
		assertEquals(2, viewer.getTrack().size());
		assertEquals(49.871, viewer.getTrack().getTrackPt(1).getLat(), 1e-9);
		assertEquals(8.651, viewer.getTrack().getTrackPt(1).getLon(), 1e-9);
	}

	/** a peak of 160 m over 20 points */
	static double[][] peak() {
		double[] alts = new double[20];
		for (int i = 0; i < 20; i++) {
			// Altitudes climb 18 m per point from 100 up to 262 at point 9, then fall 18 m per
			// point from 262 at point 10 back to 100 at point 19.
			alts[i] = i < 10 ? 100 + i * 18 : 262 - (i - 10) * 18;
		}
		return GpsRig.line(20, alts);
	}

	/** three points of line(3) in a FIT activity */
	static Path fit(Path file) throws Exception {
		FileEncoder encoder = new FileEncoder(file.toFile(), Fit.ProtocolVersion.V2_0);
		double[][] pts = GpsRig.line(3);
		for (int i = 0; i < pts.length; i++) {
			RecordMesg record = new RecordMesg();
			// Timestamps are 20000 ms apart, which gives the 40 s span checked between the first
			// and third points.
			record.setTimestamp(new DateTime(new Date(GpsRig.START + i * 20000L)));
			// FIT stores positions as semicircles: degrees times 2^31 / 180, rounded to an int.
			record.setPositionLat((int) Math.round(pts[i][0] * Math.pow(2, 31) / 180));
			record.setPositionLong((int) Math.round(pts[i][1] * Math.pow(2, 31) / 180));
			record.setAltitude((float) pts[i][2]);
			encoder.write(record);
		}
		// Closing the encoder finishes the file, so it must happen before the file is read.
		encoder.close();
		return file;
	}

	/** three samples of line(3) in a PWX workout, and one sample without a position */
	static Path pwx(Path file) throws Exception {
		double[][] pts = GpsRig.line(3);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<pwx><workout><time>2021-05-07T08:00:00Z</time>\n");
		for (int i = 0; i < pts.length; i++) {
			// Offsets of 0, 20 and 40 s with a position. The fourth sample, at 80 s, has none and
			// must not become a point.
			sb.append("<sample><timeoffset>" + (i * 20) + "</timeoffset><hr>120</hr><alt>100</alt><lat>" + pts[i][0]
					+ "</lat><lon>" + pts[i][1] + "</lon></sample>\n");
		}
		sb.append("<sample><timeoffset>80</timeoffset><hr>121</hr></sample>\n</workout></pwx>\n");
		Files.write(file, sb.toString().getBytes("UTF-8"));
		return file;
	}

	/** three entries of line(3), 20 s apart, in a Sigma log of revision 400 */
	static Path slf(Path file) throws Exception {
		double[][] pts = GpsRig.line(3);
		// A sampling rate of 20 must place the entries 20 s apart, as the 40 s check in
		// formatsWithoutWriterOpen expects.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<Activity revision=\"400\"><GeneralInformation>"
				+ "<name>Sigma</name><samplingRate>20</samplingRate></GeneralInformation><Entries>\n");
		for (int i = 0; i < pts.length; i++) {
			sb.append("<Entry altitude=\"100000\" latitude=\"" + pts[i][0] + "\" longitude=\"" + pts[i][1] + "\" heartrate=\"120\"/>\n");
		}
		sb.append("</Entries></Activity>\n");
		Files.write(file, sb.toString().getBytes("UTF-8"));
		return file;
	}
}
