/*
 * Exercises GPSViewer's editing jobs from the user's side. Tests load a generated GPX track into a
 * fresh viewer, queue dialog replies with answer, fire an action by name with run, and then
 * inspect the track, tables, settings or windows. Map work goes through synthetic MouseEvents on
 * the viewer's private glass pane, at pixels computed by the map's own conversion between
 * coordinates and screen points, so a click lands on a given point whatever the zoom. Right-click
 * menus are found among the showing windows and their items clicked directly. The viewer, dir and
 * hub fields are inherited from GpsViewerTestBase.
 */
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The viewer's editing jobs: course points, routing, track operations, laps, simulation, way points, overlays. */
@Timeout(120)
class GPSViewerEditTest extends GpsViewerTestBase {

	private GPSViewer load(String name, double[]... pts) throws Exception {
		// Stores the opened viewer in the inherited field that the helpers below read.
		return viewer = GpsRig.open(GpsRig.gpx(dir.resolve(name + ".gpx"), name, pts).toString(), "");
	}

	private String str(String key) {
		return hub.local.getBundleStr(key);
	}

	/** a mouse event on the viewer's glass pane at a point of the map */
	private void mouse(int id, Point p, int clicks, int button) throws Exception {
		// The glass pane is private and is fetched by reflection; the event is dispatched on the
		// event thread, where Swing expects it.
		JComponent glass = (JComponent) GpsRig.field(viewer, "glass");
		GpsRig.edt(() -> {
			// The button mask goes in as the modifiers and popupTrigger is false, so a right click
			// is recognised by its mask alone.
			glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), button, p.x, p.y, clicks, false));
		});
	}

	private Point pixel(TrackPoint tp) {
		// Converts a point's latitude and longitude into a pixel of the current map view.
		return viewer.getMap().getUserPt(tp.getLat(), tp.getLon());
	}

	@Test
	void peaksAndTurnsBecomeCoursePointsThatAClickEdits() throws Exception {
		load("peak", GPSViewerTest.peak());
		// the map's statistics: distance in km and climb in m
		assertEquals(1.40, (double) GpsRig.field(viewer.getMap(), "dst"), 0.01);
		assertEquals(162, (double) GpsRig.field(viewer.getMap(), "hm"), 0.5);
		// Finds the highest point of the peak track and puts one course point there, at 262 m,
		// named with the gps.peak text.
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
			// Points 0 to 4 run east along 49.87 from 8.650 to 8.654; from point 5 the track runs
			// south along 8.654. The corner is point 4 at (49.87, 8.654), which is where the turn
			// point is expected.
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
		// Confirming the course point table with option 0 leaves the one point in place.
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
		// Option 1 declines the removal and the 5 points stay; option 0 then confirms it.
		answer(1);
		run(viewer, GPSViewer.removeTrack);
		assertEquals(5, viewer.getTrack().size());
		answer(0);
		run(viewer, GPSViewer.removeTrack);
		assertEquals(0, viewer.getTrack().size());
		assertEquals(0, viewer.getTrTable().getRowSize());
		// An emptied viewer reports no unsaved changes.
		assertFalse(viewer.isChanges());
	}

	@Test
	void invertTurnsTheTrackAndItsTable() throws Exception {
		load("ride", GpsRig.line(5));
		run(viewer, GPSViewer.invertAction);
		// line(5) runs from 8.650 to 8.654; after inversion the first and last swap.
		assertEquals(8.654, viewer.getTrack().getTrackPt(0).getLon(), 1e-9);
		assertEquals(8.650, viewer.getTrack().getTrackPt(4).getLon(), 1e-9);
		assertEquals(8.654, viewer.getTrTable().getRowAt(0).getLon(), 1e-9);
		// distances count from the new start
		assertEquals(0, viewer.getTrack().getTrackPt(0).getDist());
		// Four steps of about 71.7 m (0.001 degrees of longitude at 49.87 degrees) add up to about
		// 286.8 m, which is 286 as a whole number.
		assertEquals(286, viewer.getTrack().getTrackPt(4).getDist());
	}

	@Test
	void smoothDropsThePointsOfAStraightLine() throws Exception {
		load("ride", GpsRig.line(10));
		answer(0);
		run(viewer, GPSViewer.smoothAction);
		// Ten points on one straight line shrink to the two ends, 8.650 and 8.659.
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
		GpsRig.edt(() -> {
			viewer.getTrTable().selectRow(1);
			// Triggers the table's removeRow action from its action map, the same action a key
			// binding would fire.
			viewer.getTrTable().tableView.getActionMap().get("removeRow").actionPerformed(null);
		});
		assertEquals(3, viewer.getTrack().size());
		// After point 1 (8.651) is removed, its successor 8.652 moves up to index 1.
		assertEquals(8.652, viewer.getTrack().getTrackPt(1).getLon(), 1e-9);
		assertTrue(viewer.isChanges());
		// the track table dialog gives the points back as they are; a pulse that is no whole
		// number is set back to 0 when it shows, and a click on its row finds the point
		Consumer<Dialog> edit = d -> GpsRig.find(d, TrackTable.class).tableView.setValueAt("7.5", 1, 5);
		Consumer<Dialog> click = d -> {
			JTable t = GpsRig.find(d, TrackTable.class).tableView;
			t.setRowSelectionInterval(1, 1);
			java.awt.Rectangle r = t.getCellRect(1, 1, true);
			// Clicks 2 pixels inside cell (1, 1) after selecting that row, the way a user picks a
			// point in the dialog.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
					r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		};
		// The queued replies are used in order: the edit, then the click, then option 0.
		answer(edit, click, 0);
		run(viewer, GPSViewer.editTrackAction);
		assertEquals(3, viewer.getTrack().size());
		assertEquals(8.652, viewer.getTrack().getTrackPt(1).getLon(), 1e-9);
		assertEquals(0, viewer.getTrack().getTrackPt(1).getPulse());
	}

	@Test
	void routingAddsMovesInsertsAndDeletesPoints() throws Exception {
		load("start", GpsRig.line(2));
		GpsRig.edt(() -> {
			GpsRig.button(viewer.getContentPane(), str("gps.routeAddLabel")).doClick();
		});
		// without a selection the clicked points follow the last point
		Point[] clicks = { new Point(60, 100), new Point(120, 100), new Point(180, 150) };
		for (Point p : clicks) {
			mouse(MouseEvent.MOUSE_CLICKED, p, 1, InputEvent.BUTTON1_MASK);
		}
		Track track = viewer.getTrack();
		assertEquals(5, track.size());
		assertEquals(8.651, track.getTrackPt(1).getLon(), 1e-9);
		assertPoint(180, 150, track.getTrackPt(4));

		// right click on the second clicked point: delete it
		popup(new Point(120, 100), str("gps.routeDelete"));
		assertEquals(4, track.size());
		assertPoint(180, 150, track.getTrackPt(3));
		// right click on the first clicked point: insert a point before it
		popup(new Point(60, 100), str("gps.routeInsertBefore"));
		assertEquals(5, track.size());
		assertPoint(60, 100, track.getTrackPt(2));
		assertPoint(60, 100, track.getTrackPt(3));

		// change mode: drag the last point to another place
		GpsRig.edt(() -> {
			GpsRig.button(viewer.getContentPane(), str("gps.routeChangeLabel")).doClick();
		});
		// In change mode, a press on the last point and a release elsewhere drag that point to the
		// release position.
		mouse(MouseEvent.MOUSE_PRESSED, new Point(180, 150), 1, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, new Point(150, 250), 1, InputEvent.BUTTON1_MASK);
		assertPoint(150, 250, track.getTrackPt(4));
		assertTrue(viewer.isChanges());
	}

	private void assertPoint(int x, int y, TrackPoint tp) {
		// getTrackPt is the reverse conversion, from pixel back to latitude and longitude.
		double[] pos = viewer.getMap().getTrackPt(x, y);
		assertEquals(pos[0], tp.getLat(), 1e-9);
		assertEquals(pos[1], tp.getLon(), 1e-9);
	}

	/** right-clicks the map and picks an item of the menu that opens */
	private void popup(Point p, String item) throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, p, 1, InputEvent.BUTTON3_MASK);
		GpsRig.edt(() -> {
			// Takes the popup menu that is showing in any window; the right click has just opened
			// it.
			JPopupMenu menu = null;
			for (Window w : Window.getWindows()) {
				for (JPopupMenu m : GpsRig.findAll(w, JPopupMenu.class)) {
					if (m.isShowing()) {
						menu = m;
					}
				}
			}
			((JMenuItem) GpsRig.button(menu, item)).doClick();
			// doClick on the item does not hide the menu, so it is closed by hand.
			menu.setVisible(false);
		});
	}

	@Test
	void lapTimesSplitTheTrackInKilometres() throws Exception {
		load("ride", GpsRig.line(50));
		// A one-element array, because the lambda cannot assign to a local variable.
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
		// The selected row moving past 2 shows that the simulation is running. The second run of
		// the same action must not open another window, and closing the viewer must close the one
		// window.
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
		// Two toggles of the profile setting must bring it back to its first value.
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
	void browseVersionManualAndLegendOpen() throws Exception {
		viewer = GpsRig.open("", "");
		// Each entry holds an action and the title of the frame it opens; null skips the title
		// check.
		String[][] windows = { { GPSViewer.browseAction, str("gps.browseLabel") }, { GPSViewer.versionAction, null }, { GPSViewer.manualAction, null } };
		for (String[] w : windows) {
			// Snapshots the open windows so that the frame this action opens can be told apart
			// from the others.
			java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
			run(viewer, w[0]);
			JFrame[] opened = { null };
			GpsRig.waitFor(w[0], () -> {
				for (Window win : Window.getWindows()) {
					if (win.isShowing() && win instanceof JFrame && !before.contains(win)) {
						opened[0] = (JFrame) win;
					}
				}
				return opened[0] != null;
			});
			JFrame frame = opened[0];
			if (w[1] != null) {
				assertEquals(w[1], frame.getTitle());
			}
			GpsRig.edt(() -> {
				frame.dispose();
			});
		}
		run(viewer, GPSViewer.legendAction);
		assertTrue(saw(str("gps.osminfo")));
	}

	@Test
	void theOsmPageIsWrittenForTheBrowser() throws Exception {
		load("ride", GpsRig.line(3));
		String tmp = System.getProperty("java.io.tmpdir");
		// Redirects the temp folder so the page, its script and its GPX are written into dir; the
		// files stay there after the property is restored.
		System.setProperty("java.io.tmpdir", dir.toString());
		try {
			run(viewer, GPSViewer.osmAction);
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		assertTrue(Files.size(dir.resolve(str("osmFile"))) > 0);
		assertEquals(3, TrackReader.read(dir.resolve(str("googleMapsTracks") + ".gpx").toString()).size());
		String js = new String(Files.readAllBytes(dir.resolve(str("osmFile").replace(".html", ".js"))));
		// The script must centre on the start of line(3) at zoom 13; passing js as the message
		// shows the script if the check fails.
		assertTrue(js.contains("zoom=13;") && js.contains("lat=49.87;") && js.contains("lon=8.65;"), js);
	}

	@Test
	void waypointsAreImportedStoredEditedAndToggled() throws Exception {
		Path store = Path.of(DalvaTec.getSettings().getDataDirectory(), str("exportFile"));
		// Removing the store first means the count below sees only the two imported waypoints.
		Files.deleteIfExists(store);
		Path fugawi = dir.resolve("wpts.txt");
		// Fugawi text: a header line starting with #, then one lat,lon,name line per waypoint.
		Files.write(fugawi, "# Fugawi\n49.1,8.2,Home\n49.2,8.3,Cafe\n".getBytes());
		viewer = GpsRig.open("", "");
		answer(fugawi.toFile());
		run(viewer, GPSViewer.impWayPtAction);
		assertTrue(saw("2 " + str("noticeImport")));
		// The store has no header row, so its columns are named explicitly.
		assertEquals(2, TrackReader.read(store.toString(), new String[] { "lat", "lon", "name" }).size());

		run(viewer, GPSViewer.editWayPtAction);
		WayPtTable table = viewer.getWptTable();
		assertEquals(2, table.getRowSize());
		assertEquals("Cafe", table.getRowAt(1).getName());
		GpsRig.edt(() -> {
			GpsRig.button(table, str("wayPtInsert")).doClick();
			GpsRig.button(table, str("gps.saveLabel")).doClick();
		});
		assertTrue(saw(str("gps.savesuccess")));
		// Insert adds a third row and Save writes it to the viewer's waypoints.
		assertEquals(3, viewer.getWaypoints().size());
		GpsRig.edt(() -> {
			GpsRig.button(table, str("gps.close")).doClick();
		});
		// Closing the table through its own button clears the viewer's reference to its window.
		assertNull(viewer.wptWindow);

		boolean shown = DalvaTec.getSettings().getShowWaypoints();
		run(viewer, GPSViewer.showWayPtAction);
		// The toggle changes both what the map shows and the saved setting.
		assertEquals(!shown, viewer.getMap().getShowWaypoints());
		assertEquals(!shown, DalvaTec.getSettings().getShowWaypoints());
	}

	@Test
	void geocachesAreImportedFromALocFile() throws Exception {
		Path loc = dir.resolve("caches.loc");
		// A .loc file with a single waypoint, so the import reports 1.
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
		// Overlays are kept by file path.
		assertEquals(4, viewer.getOverlays().get(ovl.toString()).size());
		GpsRig.close(viewer);

		// the overlay list is kept for the next viewer, whose manager shows it
		viewer = GpsRig.open("", "");
		run(viewer, GPSViewer.overlayAction);
		assertNotNull(GpsRig.window(JFrame.class, str("gps.overlayLabel")));
		assertEquals(ovl.toString(), viewer.ovlManager.getFilenameByNode("loop.gpx"));

		// a tour row dragged from the logbook becomes an overlay named after the tour
		Path tour = GpsRig.gpx(dir.resolve("tour.gpx"), "Tour", GpsRig.line(2));
		// A logbook row has 19 tab-separated fields: field 1 is the tour name and field 18 the
		// file path; the other fields only fill the row.
		String[] row = new String[19];
		java.util.Arrays.fill(row, "x");
		row[1] = "Sunday tour";
		row[18] = tour.toString();
		assertTrue(drop(String.join("\t", row)));
		assertEquals(2, viewer.getOverlays().get(tour.toString()).size());
		// an overlay name dragged from the manager opens its file as the track
		assertTrue(drop("loop.gpx"));
		assertEquals(4, viewer.getTrack().size());
		GpsRig.edt(() -> {
			viewer.ovlManager.closeWindow();
		});
	}

	private boolean drop(String data) throws Exception {
		// Runs importData on the event thread, with the string as the transfer data on the content
		// pane.
		return GpsRig.onEdt(() -> viewer.getTransferHandler().importData(new TransferHandler.TransferSupport(viewer.getContentPane(), new StringSelection(data))));
	}
}
