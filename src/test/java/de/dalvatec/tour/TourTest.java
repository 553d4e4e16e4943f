/*
 * Tests Tour's statistics, recalculation, distribution table and deep copy against a small ride
 * built by hand. createTour gives seven absolute records ten seconds apart with one standstill, so
 * every expected time, speed, altitude, rise and pulse figure can be worked out on paper. The
 * other tests use incremental records, changed thresholds or a reused track point instead.
 */
package de.dalvatec.tour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import de.dalvatec.device.CCSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TourTest {

	/**
	 * 600 m in 60 s with a pause from 30 to 40 s; climbs of 2 and 9 m and descents of 1 and 10 m.
	 */
	private Tour createTour() {
		Tour tour = new Tour("Test", 100, 100, 0, Locale.GERMAN);
		// A 3 m altitude threshold makes the 2 m climb and the 1 m descent too small to count. A
		// distance threshold of 0 lets every moving step count as riding.
		tour.setAltThreshold(3);
		tour.setDistThreshold(0);
		tour.setStartDate(2024, 6, 21, 14, 30, 5);
		tour.addAbsRecord(0, 100, 100, 80, 20, 0);
		tour.addAbsRecord(100, 102, 110, 80, 20, 10);
		tour.addAbsRecord(200, 101, 120, 80, 20, 20);
		tour.addAbsRecord(300, 110, 150, 80, 20, 30);
		tour.addAbsRecord(300, 110, 140, 0, 20, 40);
		tour.addAbsRecord(500, 108, 130, 90, 21, 50);
		tour.addAbsRecord(600, 100, 120, 90, 21, 60);
		return tour;
	}

	@Test
	void statisticsFollowTheRecords() {
		Tour tour = createTour();
		assertEquals("21.06.2024", tour.getStartDate());
		assertEquals("14:30:05", tour.getStartTime());
		assertEquals(600, tour.getDistMeter());
		assertEquals(0.6f, tour.getDist(), 1e-6);
		assertEquals("00:01:00", tour.getRecTime());
		assertEquals("00:00:50", tour.getLengthOfTrip(), "the pause is no riding time");
		// The fastest step is 300 to 500 m in 10 s, which is 20 m/s or 72 km/h. The average is 600
		// m over the 50 s of riding, which is 12 m/s or 43.2 km/h.
		assertEquals(72.0f, tour.getSpeedMax(), 1e-3);
		assertEquals(43.2f, tour.getSpeedAvg(), 1e-3);
		assertEquals(9, tour.getAltUp(), "a climb below the threshold does not count");
		assertEquals(10, tour.getAltDown(), "the last descent counts at the end of the tour");
		assertEquals(110, tour.getAltMax());
		assertEquals(100, tour.getAltMin());
		// Rise is per 100 m. The 9 m climb over the 200 to 300 m step gives 9, and the 8 m drop
		// over the last 100 m gives -8.
		assertEquals(9.0f, tour.getRiseMax(), 1e-4);
		assertEquals(5.5f, tour.getRiseAvg(), 1e-4);
		assertEquals(-8.0f, tour.getFallMax(), 1e-4);
		assertEquals(150, tour.getPulseMax());
		// The six cadences other than 0 add up to 500, and 500 / 6 = 83.3, which is kept as 83.
		assertEquals(83, tour.getCadenceAvg(), "a cadence of 0 is not averaged");
	}

	@Test
	void incrementalRecordsCountTheirFirstInterval() {
		// as a cycle computer hands them on: each record after the last, the first after the start
		Tour tour = new Tour("Device", 100, 100, 0, Locale.GERMAN);
		for (int i = 0; i < 3; i++) {
			// Each call adds 80 m in 10 s. An average of 28.8 km/h (8 m/s) over 30 s that equals
			// the maximum means the first record's own interval also counts as riding.
			tour.addIncRecord(80, 0, 0, 0, 20, 10);
		}
		assertEquals(30, tour.getLengthOfTripInSec());
		assertEquals(28.8f, tour.getSpeedAvg(), 0.01f);
		assertEquals(tour.getSpeedMax(), tour.getSpeedAvg(), 0.01f);
	}

	@Test
	void recalcStartsAfreshWithTheThresholds() {
		Tour tour = createTour();
		tour.getDataSet().remove(6);
		tour.setDistThreshold(150);
		// recalcStatistics must drop the figures from createTour and rebuild them from the
		// shortened data set, using both thresholds.
		tour.recalcStatistics();
		assertEquals(500, tour.getDistMeter());
		assertEquals(0, tour.getAltDown(), "descents of 1 and 2 m stay below the threshold");
		assertEquals(9, tour.getAltUp());
		assertEquals(10, tour.getLengthOfTripInSec(), "only the 200 m step is riding");
	}

	@Test
	void statDistriGivesTheLastRowEverythingAbove() {
		Tour tour = createTour();
		Vector<String> rows = new Vector<String>();
		rows.add("low;110;0,0,255");
		rows.add("mid;130;0,255,0");
		rows.add("high;999;255,0,0");
		// The pulses of records 1 to 6 are 110, 120, 150, 140, 130 and 120. At 10 s each, that
		// gives 10 s up to 110, 30 s up to 130 and 20 s above, which matches the assertions. The
		// first record's 100 is not counted.
		ArrayList<StatisticData> stat = tour.calcStatDistri("Pulse", rows);
		assertEquals(3, stat.size());
		assertEquals(10, stat.get(0).getTime());
		assertEquals(30, stat.get(1).getTime(), "a value equal to the limit stays in the row");
		assertEquals(20, stat.get(2).getTime());
		assertEquals("mid", stat.get(1).getDesc());
		assertEquals(130.0, stat.get(1).getLimit());
	}

	@Test
	void cloneIsDeep() {
		Tour tour = createTour();
		tour.setMarker(30, "top", 300, 150, 110, 20, 0);
		LinkedHashMap<String, CCSetting> cc = new LinkedHashMap<String, CCSetting>();
		cc.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", 1000, "1000", "m"));
		tour.setCCSettings(cc);
		long firstDate = tour.getDataSet().get(1).getDateTimeInSec();

		Tour copy = tour.clone();
		copy.getDataSet().get(1).setAlt(500);
		copy.getDataSet().get(1).getDate().add(java.util.Calendar.HOUR, 1);
		copy.getDataSet().remove(6);
		copy.getMarker().get(0).setDesc("changed");
		copy.getCCSettings().get("ccDevTotalDist").valueInt = 5;
		copy.setStartDate(2000, 1, 1, 0, 0, 0);

		assertEquals(102, tour.getDataSet().get(1).getAlt());
		assertEquals(firstDate, tour.getDataSet().get(1).getDateTimeInSec());
		assertEquals(7, tour.getDataSet().size());
		assertEquals("top", tour.getMarker().get(0).getDesc());
		assertEquals(1000, tour.getCCSettings().get("ccDevTotalDist").valueInt);
		assertEquals("21.06.2024", tour.getStartDate());
	}

	@Test
	void addAbsRecordStoresACopy() {
		Tour tour = new Tour("Test", 0, 0, 0, Locale.GERMAN);
		TrackPoint tp = new TrackPoint(0, 0, 200, 0, 0, 0);
		tour.addAbsRecord(tp);
		// The same TrackPoint is changed and added again. The stored records keep 0 and 10 s, and
		// different dates, only if addAbsRecord stores a copy.
		tp.setTime(10);
		tp.setDist(100);
		tour.addAbsRecord(tp);
		tp.setTime(20);

		assertNotSame(tp, tour.getDataSet().get(1));
		assertNotEquals(tour.getDataSet().get(0).getDate(), tour.getDataSet().get(1).getDate());
		assertEquals(0, tour.getDataSet().get(0).getTime());
		assertEquals(10, tour.getDataSet().get(1).getTime());
		assertEquals(10, tour.getRecTimeInSec());
		assertEquals(36.0f, tour.getSpeedMax(), 1e-3);
	}
}
