/*
 * Checks the statistics Track computes on small synthetic tracks: climb, distance, time and heart
 * rate, and how set real values override them. It also checks that distances follow the current
 * points after a removal and how copyFrom merges the header and points of two tracks.
 */
package de.dalvatec.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalvatec.tour.TrackPoint;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class TrackTest {

	/**
	 * Points are 60 s apart at latitude 50, with longitude rising 0.01 degrees per point, so the
	 * tracks differ only in their altitudes.
	 */
	private static Track track(int... alts) {
		Track track = new Track();
		Calendar cal = Calendar.getInstance();
		cal.set(2020, Calendar.JUNE, 1, 10, 0, 0);
		for (int i = 0; i < alts.length; i++) {
			cal.add(Calendar.SECOND, 60);
			track.addTrackPt("50.0", String.valueOf(8.0 + i * 0.01), String.valueOf(alts[i]), cal);
		}
		return track;
	}

	@Test
	void climbCountsRisesAboveTheThresholdAndTheLastRise() {
		Track track = track(100, 103, 101, 120, 119, 125);
		// +3 ends below the threshold 5 and is dropped, +19 counts, the final +6 always counts
		assertEquals(25, track.getHm(5));
		// Without a threshold every rise counts: 3 + 19 + 6 = 28.
		assertEquals(28, track.getHm());
		track.setRealHm(500);
		// A set real climb replaces the computed one, whatever threshold is passed.
		assertEquals(500, track.getHm(5));
	}

	@Test
	void recordedValuesWinOverTheComputedOnes() {
		Track track = track(100, 100, 100);
		int[] pulses = { 0, 120, 140 };
		for (int i = 0; i < pulses.length; i++) {
			track.getTrackPt(i).setPulse(pulses[i]);
		}
		// 0.01 degrees of longitude at 50 N are about 0.71 km, two steps of them
		assertEquals(1.43, track.getDst(), 0.01);
		// Three points 60 s apart give 120 s.
		assertEquals(120, track.getTm());
		// The zero pulse of the first point is left out of both values: the mean of 120 and 140 is
		// 130, and the minimum is 120 rather than 0.
		assertEquals(130, track.getAVHeartRate());
		assertEquals(120, track.getMinHeartRate());

		track.setRealDst(42000);
		track.setRealTm(3600);
		track.setRealAvgPulse(111);
		// The real distance is set in metres and returned in kilometres, so 42000 becomes 42.0.
		assertEquals(42.0, track.getDst());
		assertEquals(3600, track.getTm());
		assertEquals(111, track.getAVHeartRate());
		track.resetRealValues();
		// After the reset the computed 120 s is returned again.
		assertEquals(120, track.getTm());
	}

	@Test
	void distanceToAPointFollowsRemovedPoints() {
		Track track = track(100, 100, 100);
		// One step of 0.01 degrees, from point 0 to point 1.
		double step = track.getDistanceTo(1);
		track.remove(1);
		// Point 4 of a five-point track lies at 8.04 degrees. The distance to it must be summed
		// over the current points, which is four steps from 8.00.
		track.addTrackPt(track(100, 100, 100, 100, 100).getTrackPt(4));
		// the points now lie at 8.00, 8.02 and 8.04 degrees east
		assertEquals(4 * step, track.getDistanceTo(2), 0.1);
	}

	@Test
	void copyFromAppendsAndKeepsTheHeaderOfALoadedTrack() {
		Track viewer = new Track();
		Track first = track(100, 110);
		first.setName("first");
		first.setMode(Track.TrackMode.CRS);
		first.addCoursePt(new TrackPoint("50.0", "8.0", "Summit"));
		Track second = track(120);
		second.setName("second");
		second.setMode(Track.TrackMode.GPX);

		// The first copy into an empty track takes the name, mode and course point of the first
		// track. The second copy only appends its single point, so the header stays that of the
		// first track.
		viewer.copyFrom(first);
		viewer.copyFrom(second);
		assertEquals(3, viewer.size());
		assertEquals(1, viewer.coursePointSize());
		assertEquals("first", viewer.getName());
		assertEquals(Track.TrackMode.CRS, viewer.getMode());
	}
}
