package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GpsRig.answer;
import static de.dalvatec.gpsviewer.GpsRig.run;
import static de.dalvatec.gpsviewer.GpsRig.saw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gps.TCXDefinitions.CoursePointType;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.tour.TrackPoint;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's editing jobs: course points, routing, track operations, laps, simulation, way points, overlays. */
@Timeout(120)
class GPSViewerEditTest {

	@TempDir
	static Path home;
	@TempDir
	Path dir;

	static DalvaTec hub;
	GPSViewer viewer;

	@BeforeAll
	static void signIn() throws Exception {
		hub = GpsRig.signIn(home);
	}

	@BeforeEach
	void clean() {
		GpsRig.reset();
	}

	@AfterEach
	void closeViewer() throws Exception {
		GpsRig.close(viewer);
	}

	private GPSViewer load(String name, double[]... pts) throws Exception {
		return viewer = GpsRig.open(GpsRig.gpx(dir.resolve(name + ".gpx"), name, pts).toString(), "");
	}

	private String str(String key) {
		return hub.local.getBundleStr(key);
	}

	/** a mouse event on the viewer's glass pane at a point of the map */
	private void mouse(int id, Point p, int clicks, int button) throws Exception {
		JComponent glass = (JComponent) GpsRig.field(viewer, "glass");
		GpsRig.onEdt(() -> {
			glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), button, p.x, p.y, clicks, false));
			return null;
		});
	}

	private Point pixel(TrackPoint tp) {
		return viewer.getMap().getUserPt(tp.getLat(), tp.getLon());
	}

	@Test
	void peaksAndTurnsBecomeCoursePointsThatAClickEdits() throws Exception {
		load("peak", GPSViewerTest.peak());
		run(viewer, GPSViewer.createCPeleAction);
		Track track = viewer.getTrack();
		assertEquals(1, track.coursePointSize());
		assertEquals(262, track.getCoursePt(0).getAlt());
		assertEquals(str("gps.peak"), track.getCoursePt(0).getName());

		// a double click on the flag opens the course point dialog: rename it
		answer(GpsRig.type("Summit", 0));
		mouse(MouseEvent.MOUSE_CLICKED, pixel(track.getCoursePt(0)), 2, InputEvent.BUTTON1_MASK);
		assertEquals("Summit", track.getCoursePt(0).getName());
		// and delete it
		answer(1);
		mouse(MouseEvent.MOUSE_CLICKED, pixel(track.getCoursePt(0)), 2, InputEvent.BUTTON1_MASK);
		assertEquals(0, track.coursePointSize());

		// a right-angle turn to the south after 5 points east gives one turn to the right
		double[][] corner = new double[10][];
		for (int i = 0; i < 10; i++) {
			corner[i] = i < 5 ? new double[] { 49.87, 8.65 + i * 0.001, 100 } : new double[] { 49.87 - (i - 4) * 0.001, 8.654, 100 };
		}
		GpsRig.close(viewer);
		load("corner", corner);
		run(viewer, GPSViewer.createCPdirAction);
		track = viewer.getTrack();
		assertEquals(1, track.coursePointSize());
		assertEquals(CoursePointType.Right.getValue(), track.getCoursePt(0).getType());
		assertEquals(8.654, track.getCoursePt(0).getLon(), 1e-9);
		assertEquals(49.87, track.getCoursePt(0).getLat(), 1e-9);

		// the course point table keeps them
		answer(0);
		run(viewer, GPSViewer.editCoursePtsAction);
		assertEquals(1, track.coursePointSize());
		// removing the course points keeps the track
		answer(0);
		run(viewer, GPSViewer.removeCoursePoints);
		assertEquals(0, track.coursePointSize());
		assertEquals(10, track.size());
	}

	@Test
	void removeTrackEmptiesTheViewerWithoutUnsavedChanges() throws Exception {
		load("ride", GpsRig.line(5));
		answer(1);
		run(viewer, GPSViewer.removeTrack);
		assertEquals(5, viewer.getTrack().size());
		answer(0);
		run(viewer, GPSViewer.removeTrack);
		assertEquals(0, viewer.getTrack().size());
		assertEquals(0, viewer.getTrTable().getRowSize());
		assertFalse(viewer.isChanges());
	}

	@Test
	void invertTurnsTheTrackAndItsTable() throws Exception {
		load("ride", GpsRig.line(5));
		run(viewer, GPSViewer.invertAction);
		assertEquals(8.654, viewer.getTrack().getTrackPt(0).getLon(), 1e-9);
		assertEquals(8.650, viewer.getTrack().getTrackPt(4).getLon(), 1e-9);
		assertEquals(8.654, viewer.getTrTable().getRowAt(0).getLon(), 1e-9);
		assertEquals(0, viewer.getTrack().getTrackPt(4).getDist());
	}

	@Test
	void smoothDropsThePointsOfAStraightLine() throws Exception {
		load("ride", GpsRig.line(10));
		answer(0);
		run(viewer, GPSViewer.smoothAction);
		assertEquals(2, viewer.getTrack().size());
		assertEquals(8.659, viewer.getTrack().getTrackPt(1).getLon(), 1e-9);
	}

	@Test
	void averageSpeedGivesTheTimes() throws Exception {
		load("ride", GpsRig.line(3));
		double step = viewer.getTrack().getDistanceTo(1);
		answer(GpsRig.type("36", 0), 0);
		run(viewer, GPSViewer.timeavgAction);
		assertTrue(saw(str("reportRaceTM")));
		Track track = viewer.getTrack();
		// 36 km/h are 10 m/s
		assertEquals((int) (step / 10), track.getTrackPt(1).getDateTimeInSec() - track.getTrackPt(0).getDateTimeInSec());
		assertEquals((int) (2 * step / 10), track.getTrackPt(2).getDateTimeInSec() - track.getTrackPt(0).getDateTimeInSec());
	}

	@Test
	void deleteInTheTrackTableRemovesThePoint() throws Exception {
		load("ride", GpsRig.line(4));
		GpsRig.onEdt(() -> {
			viewer.getTrTable().selectRow(1);
			viewer.getTrTable().tableView.getActionMap().get("removeRow").actionPerformed(null);
			return null;
		});
		assertEquals(3, viewer.getTrack().size());
		assertEquals(8.652, viewer.getTrack().getTrackPt(1).getLon(), 1e-9);
		assertTrue(viewer.isChanges());
	}

	@Test
	void routingAddsMovesInsertsAndDeletesPoints() throws Exception {
		viewer = GpsRig.open("", "");
		GpsRig.onEdt(() -> {
			GpsRig.button(viewer.getContentPane(), str("gps.routeAddLabel")).doClick();
			return null;
		});
		Point[] clicks = { new Point(100, 100), new Point(200, 100), new Point(300, 150) };
		for (Point p : clicks) {
			mouse(MouseEvent.MOUSE_CLICKED, p, 1, InputEvent.BUTTON1_MASK);
		}
		Track track = viewer.getTrack();
		assertEquals(3, track.size());
		double[] third = viewer.getMap().getTrackPt(300, 150);
		assertEquals(third[0], track.getTrackPt(2).getLat(), 1e-9);
		assertEquals(third[1], track.getTrackPt(2).getLon(), 1e-9);

		// right click on the second point: delete it
		popup(new Point(200, 100), str("gps.routeDelete"));
		assertEquals(2, track.size());
		// right click on the first point: insert a point before it
		popup(new Point(100, 100), str("gps.routeInsertBefore"));
		assertEquals(3, track.size());
		assertEquals(viewer.getMap().getTrackPt(100, 100)[1], track.getTrackPt(0).getLon(), 1e-9);

		// change mode: drag the last point to another place
		GpsRig.onEdt(() -> {
			GpsRig.button(viewer.getContentPane(), str("gps.routeChangeLabel")).doClick();
			return null;
		});
		mouse(MouseEvent.MOUSE_PRESSED, new Point(300, 150), 1, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, new Point(250, 250), 1, InputEvent.BUTTON1_MASK);
		double[] moved = viewer.getMap().getTrackPt(250, 250);
		assertEquals(moved[0], track.getTrackPt(2).getLat(), 1e-9);
		assertEquals(moved[1], track.getTrackPt(2).getLon(), 1e-9);
		assertTrue(viewer.isChanges());
	}

	/** right-clicks the map and picks an item of the menu that opens */
	private void popup(Point p, String item) throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, p, 1, InputEvent.BUTTON3_MASK);
		GpsRig.onEdt(() -> {
			JPopupMenu menu = null;
			for (Window w : Window.getWindows()) {
				JPopupMenu m = w.isShowing() ? GpsRig.find(w, JPopupMenu.class) : null;
				if (m != null && m.isShowing()) {
					menu = m;
				}
			}
			((JMenuItem) GpsRig.button(menu, item)).doClick();
			menu.setVisible(false);
			return null;
		});
	}

	@Test
	void lapTimesSplitTheTrackInKilometres() throws Exception {
		load("ride", GpsRig.line(50));
		int[] rows = { -1 };
		answer((Consumer<Dialog>) d -> {
			rows[0] = GpsRig.find(d, JTable.class).getRowCount();
			GpsRig.choose(GpsRig.find(d, JOptionPane.class), -1);
		});
		run(viewer, GPSViewer.lapsAction);
		// 49 steps of about 72 m are 3.5 km: three whole laps of 1 km
		assertEquals(3, rows[0]);
	}

	@Test
	void simulationRunsAlongTheTrackInOneWindow() throws Exception {
		load("ride", GpsRig.line(40));
		run(viewer, GPSViewer.simulateAction);
		GpsRig.waitFor("the simulation to move on", () -> viewer.getTrTable().getSelectedRowIndex() > 2);
		run(viewer, GPSViewer.simulateAction);
		assertEquals(1, simulationWindows());
		GpsRig.close(viewer);
		viewer = null;
		assertEquals(0, simulationWindows());
	}

	private int simulationWindows() {
		int n = 0;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame && str("gps.simulateLabel").equals(((JFrame) w).getTitle())) {
				n++;
			}
		}
		return n;
	}

	@Test
	void theProfileIsShownHiddenAndOpenedInItsOwnWindow() throws Exception {
		load("ride", GpsRig.line(5));
		boolean shown = DalvaTec.getSettings().getShowProfile();
		run(viewer, GPSViewer.showProfilAction);
		assertEquals(!shown, DalvaTec.getSettings().getShowProfile());
		run(viewer, GPSViewer.showProfilAction);
		assertEquals(shown, DalvaTec.getSettings().getShowProfile());
		int windows = Window.getWindows().length;
		run(viewer, GPSViewer.profilAction);
		assertTrue(Window.getWindows().length > windows);
	}

	@Test
	void waypointsAreImportedStoredEditedAndToggled() throws Exception {
		Path store = Path.of(DalvaTec.getSettings().getDataDirectory(), str("exportFile"));
		Files.deleteIfExists(store);
		Path fugawi = dir.resolve("wpts.txt");
		Files.write(fugawi, "# Fugawi\n49.1,8.2,Home\n49.2,8.3,Cafe\n".getBytes());
		viewer = GpsRig.open("", "");
		answer(fugawi.toFile());
		run(viewer, GPSViewer.impWayPtAction);
		assertTrue(saw("2 " + str("noticeImport")));
		assertEquals(2, TrackReader.read(store.toString(), new String[] { "lat", "lon", "name" }).size());

		run(viewer, GPSViewer.editWayPtAction);
		WayPtTable table = viewer.getWptTable();
		assertEquals(2, table.getRowSize());
		assertEquals("Cafe", table.getRowAt(1).getName());
		GpsRig.onEdt(() -> {
			GpsRig.button(table, str("wayPtInsert")).doClick();
			GpsRig.button(table, str("gps.saveLabel")).doClick();
			return null;
		});
		assertTrue(saw(str("gps.savesuccess")));
		assertEquals(3, viewer.getWaypoints().size());
		GpsRig.onEdt(() -> {
			GpsRig.button(table, str("gps.close")).doClick();
			return null;
		});
		assertNull(viewer.wptWindow);

		boolean shown = DalvaTec.getSettings().getShowWaypoints();
		run(viewer, GPSViewer.showWayPtAction);
		assertEquals(!shown, viewer.getMap().getShowWaypoints());
		assertEquals(!shown, DalvaTec.getSettings().getShowWaypoints());
	}

	@Test
	void geocachesAreImportedFromALocFile() throws Exception {
		Path loc = dir.resolve("caches.loc");
		Files.write(loc, ("<?xml version=\"1.0\"?><loc version=\"1.0\"><waypoint><name id=\"GC1\">Old mill</name>"
				+ "<coord lat=\"49.5\" lon=\"8.5\"/></waypoint></loc>").getBytes());
		viewer = GpsRig.open("", "");
		answer(loc.toFile());
		run(viewer, GPSViewer.importGeoCaches);
		assertTrue(saw("1 " + str("noticeImport")));
	}

	@Test
	void overlaysAreLoadedKeptAndDropped() throws Exception {
		Path ovl = GpsRig.gpx(dir.resolve("loop.gpx"), "Loop", GpsRig.line(4));
		viewer = GpsRig.open("", "");
		answer(ovl.toFile());
		run(viewer, GPSViewer.loadOverlayAction);
		assertEquals(4, viewer.getOverlays().get("loop.gpx").size());
		GpsRig.close(viewer);

		// the overlay list is kept for the next viewer, whose manager shows it
		viewer = GpsRig.open("", "");
		run(viewer, GPSViewer.overlayAction);
		assertEquals(4, viewer.getOverlays().get("loop.gpx").size());
		assertNotNull(GpsRig.window(JFrame.class, str("gps.overlayLabel")));

		// a tour row dragged from the logbook becomes an overlay named after the tour
		Path tour = GpsRig.gpx(dir.resolve("tour.gpx"), "Tour", GpsRig.line(2));
		String[] row = new String[19];
		java.util.Arrays.fill(row, "x");
		row[1] = "Sunday tour";
		row[18] = tour.toString();
		assertTrue(drop(String.join("\t", row)));
		assertEquals(2, viewer.getOverlays().get("Sunday tour").size());
		// an overlay name dragged from the manager opens its file as the track
		assertTrue(drop("loop.gpx"));
		assertEquals(4, viewer.getTrack().size());
		GpsRig.onEdt(() -> {
			viewer.ovlManager.closeWindow();
			return null;
		});
	}

	private boolean drop(String data) throws Exception {
		return GpsRig.onEdt(() -> viewer.getTransferHandler().importData(new TransferHandler.TransferSupport(viewer.getContentPane(), new StringSelection(data))));
	}
}
