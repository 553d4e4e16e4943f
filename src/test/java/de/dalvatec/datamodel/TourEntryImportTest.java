/*
 * Checks how TourEntryImport builds a log entry from a GPS track. The track's device name is
 * matched against each equipment's assignment list, and the match decides equipment, activity and
 * extra category. Each import uses a two-point, 30-minute track of 3 May 2024 and the main
 * activity and category set on TourEntry.
 */
package de.dalvatec.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalvatec.gps.Track;
import de.dalvatec.util.EquipData;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A track's device name picks the equipment (and so the activity) of the new log entry. */
class TourEntryImportTest {

	/**
	 * The category is the activity plus "s", for example "Bike" gives "Bikes", so the test can see
	 * which equipment supplied it.
	 */
	private static EquipData equip(String name, String activity, String assignment) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("activity", activity);
		data.put("assignment", assignment);
		data.put("category", activity + "s");
		return new EquipData(name, data);
	}

	private static TourEntry importTrack(String deviceName, Vector<EquipData> equips) {
		Track track = new Track();
		track.setEquipment(deviceName);
		Calendar cal = Calendar.getInstance();
		// 3 May 2024 at 09:00; the second point comes 30 minutes later.
		cal.set(2024, Calendar.MAY, 3, 9, 0, 0);
		track.addTrackPt("49.87", "8.65", "100", (Calendar) cal.clone());
		cal.add(Calendar.MINUTE, 30);
		track.addTrackPt("49.97", "8.75", "110", cal);
		// These are static fields, so they are set again before each import.
		TourEntry.mainactivity = "Bike";
		TourEntry.maincategory = "Training";
		TourEntryImport imp = new TourEntryImport();
		// "Default bike" is the equipment used when the device name is empty, as the last test
		// shows.
		imp.importTrack(track, null, "2024/ride.gpx", null, null, equips, "Default bike", "GA1", 75f, 5);
		return imp.getEntry();
	}

	@Test
	void firstEquipmentWithTheDeviceInItsAssignmentWins() {
		Vector<EquipData> equips = new Vector<EquipData>();
		equips.add(equip("Racer", "Bike", "Edge 500"));
		// The assignment holds several device names separated by commas; "forerunner" matches
		// "Forerunner".
		equips.add(equip("Shoes", "Run", "forerunner,EDGE 500"));
		equips.add(equip("MTB", "Bike", "edge 500"));

		TourEntry e = importTrack("EDGE 500", equips);
		// "Racer" and "MTB" both match "EDGE 500"; Racer comes first.
		assertEquals("Racer", e.equipment, "the match ignores the case, the first one counts");
		assertEquals("Bike", e.activity);
		// The main category "Training" stays first, and the matched equipment's "Bikes" is added
		// after it.
		assertEquals(List.of("Training", "Bikes"), e.category, "and it brings its category");

		e = importTrack("Forerunner", equips);
		assertEquals("Shoes", e.equipment);
		assertEquals("Run", e.activity);
		assertEquals("03.05.2024", e.date);
		assertEquals("2024/ride.gpx", e.gpstrack);
	}

	@Test
	void unknownDeviceKeepsItsNameAndTheMainActivity() {
		Vector<EquipData> equips = new Vector<EquipData>();
		equips.add(equip("Racer", "Run", "Edge 500"));
		// Racer's assignment does not name "Oregon", so the device name becomes the equipment and
		// the main activity "Bike" is kept.
		TourEntry e = importTrack("Oregon", equips);
		assertEquals("Oregon", e.equipment);
		assertEquals("Bike", e.activity);

		e = importTrack("", equips);
		assertEquals("Default bike", e.equipment);
	}
}
