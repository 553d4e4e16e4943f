/*
 * Fills one TourEntry from one of four sources: a tab-separated text line, a CyclLogRecord with
 * its tab-separated comment, a GPS Track, or a Tour (full import or refresh of an existing entry).
 * Each import method writes straight into the held entry's public fields, so calling several on
 * one instance overwrites earlier values and keeps adding to its category collection. The track
 * and Tour paths end with updateTrainEvent, which replaces any train event set earlier with one
 * derived from climb, distance and average speed. They then call updateCategory, which adds the
 * category of the matching equipment.
 */
package de.dalvatec.datamodel;

import de.dalvatec.gps.Track;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.util.StringTokenizer;
import java.util.Vector;

public class TourEntryImport {

	/**
	 * Target of every import; the no-argument constructor starts from a fresh TourEntry, while the
	 * other constructor and setEntry let callers fill an existing entry in place.
	 */
	private TourEntry entry;

	public TourEntryImport() {
		entry = new TourEntry();
	}

	public TourEntryImport(TourEntry argEntry) {
		entry = argEntry;
	}

	/**
	 * Columns are matched by position only. StringTokenizer merges consecutive tabs, so an empty
	 * column shifts every later value left by one. Tokens past the nineteenth are reported on
	 * stderr and dropped.
	 */
	public void importTour(String argLine) {
		StringTokenizer strTok = new StringTokenizer(argLine, "\t");
		String tok;
		int num = 0;
		while (strTok.hasMoreTokens()) {
			tok = strTok.nextToken();
			tok = tok.trim();
			switch (num++) {
			case 0:
				entry.date = Utils.formatDate(tok);
				break;
			case 1:
				tok = tok.replace(';', ',');
				entry.name = tok;
				break;
			case 2:
				entry.dst = getFloat(tok);
				break;
			case 3:
				entry.tm = Utils.formatTm(tok);
				break;
			case 4:
				// column is skipped
				break;
			case 5:
				// Integer fields are truncated, not rounded, e.g. "142,7" parses to 142.7f and is
				// stored as 142.
				entry.heartrate = (int) getFloat(tok);
				break;
			case 6:
				entry.trainevent = tok;
				break;
			case 7:
				entry.equipment = tok;
				break;
			case 8:
				entry.maxSpeed = getFloat(tok);
				break;
			case 9:
				entry.hm = (int) getFloat(tok);
				break;
			case 10:
				entry.maxhm = (int) getFloat(tok);
				break;
			case 11:
				entry.starthm = (int) getFloat(tok);
				break;
			case 12:
				entry.avcc = (int) getFloat(tok);
				break;
			case 13:
				entry.temp = (int) getFloat(tok);
				break;
			case 14:
				entry.maxheartrate = (int) getFloat(tok);
				break;
			case 15:
				entry.weight = (int) getFloat(tok);
				break;
			case 16:
				entry.minheartrate = (int) getFloat(tok);
				break;
			case 17:
				entry.avPower = getFloat(tok);
				break;
			case 18:
				entry.recoveryPulse = (int) getFloat(tok);
				break;
			default:
				System.err.println("read error: " + tok);
			}
		}
	}

	/**
	 * The record's distance is in hundredths, e.g. 4537 becomes 45.37f. equStr, actStr and comment
	 * must be non-null, since methods are called on them directly. Only the activity "Laufen" is
	 * kept, anything else becomes defAct, and equipment "Stevens612" gets the "Bike2Work" category
	 * instead of the main one.
	 */
	public void importPDB(CyclLogRecord argRec, String defAct, String defTrainArea, float argWeight) {
		entry.date = Utils.formatDate(argRec.dd + "." + argRec.mm + "." + argRec.yy);
		entry.name = argRec.name;
		entry.dst = (float) argRec.distance / 100.0f;
		entry.tm = Utils.formatTm(argRec.tmh + ":" + argRec.tmm + ":" + argRec.tms);
		entry.heartrate = argRec.heartrate;
		entry.trainevent = argRec.evtStr;
		if (entry.trainevent == null || entry.trainevent.length() == 0)
			entry.trainevent = defTrainArea;
		entry.equipment = argRec.equStr;
		if (entry.equipment.equals("Stevens612")) {
			entry.category.add("Bike2Work");
		} else {
			entry.category.add(TourEntry.maincategory);
		}

		if (argRec.actStr.equals("Laufen"))
			entry.activity = argRec.actStr;
		else
			entry.activity = defAct;
		entry.weight = argWeight;
		// The record comment carries up to six extras in fixed order: max speed, climb, max
		// altitude, max heart rate, cadence, min heart rate; further tokens are ignored.
		StringTokenizer strTok = new StringTokenizer(argRec.comment, "\t");
		String tok;
		int num = 0;
		while (strTok.hasMoreTokens()) {
			tok = strTok.nextToken();
			tok = tok.trim();
			switch (num++) {
			case 0:
				entry.maxSpeed = getFloat(tok);
				break;
			case 1:
				entry.hm = (int) getFloat(tok);
				break;
			case 2:
				entry.maxhm = (int) getFloat(tok);
				break;
			case 3:
				entry.maxheartrate = (int) getFloat(tok);
				break;
			case 4:
				entry.avcc = (int) getFloat(tok);
				break;
			case 5:
				entry.minheartrate = (int) getFloat(tok);
				break;
			default:
			}
		}
	}

	/**
	 * The date and starttime arguments win over the first track point; an empty track falls back
	 * to fixed defaults. track is dereferenced here before the null check below, so it must not be
	 * null.
	 */
	public void importTrack(Track track, Tour tour, String path, String date, String starttime, Vector<EquipData> equips,
							String defEquip, String defTrainArea, float argWeight, int altThreshold) {
		int traceEntry = Trace.entry(2, "TourEntry.importTrack()", path);

		if (track.getName() != null && track.getName().length() > 0) {
			entry.name = track.getName();
			entry.name = entry.name.replace(';', ',');
		}
		if (date != null)
			entry.date = date;
		else
			if (track.size() > 0)
				entry.date = Utils.formatDate(track.getTrackPt(0).getTpDate());
			else
				entry.date = "01.01.1970";
		if (starttime != null)
			entry.starttime = starttime;
		else
			if (track.size() > 0)
				entry.starttime = Utils.formatTime(track.getTrackPt(0).getTpTime());
			else
				entry.starttime = "08:15";
		// Without a name, one is built from date and time, e.g. "dd.mm.yyyy" and "hh:mm" give
		// "yyyymmddhhmm", with seconds appended when the time has three parts.
		if (entry.name == null || entry.name.length() == 0) {
			entry.name = "GPS Track Import";
			try {
				String dtok[] = entry.date.split("\\.");
				String ttok[] = entry.starttime.split(":");
				
				if (dtok.length == 3 && ttok.length >= 2) {
					entry.name = dtok[2] + dtok[1] + dtok[0] + ttok[0] + ttok[1];
					if (ttok.length == 3)
						entry.name += ttok[2];
				}
			} catch (Exception e) {
				entry.name = "GPS Track Import";
				e.printStackTrace();
			}
		}
		entry.profile = path;
		if (track != null) {
			if (track.isGeoInfo()) {
				// Non-.cdm files with geo info always become the GPS track; a .cdm file does so
				// only when its first point has a non-zero latitude.
				if (path.lastIndexOf(".cdm") < 0) {			// it is not a cdm format
					entry.gpstrack = path;
				} else if (track.getTrackPt(0) != null ) {
					if (track.getTrackPt(0).getLat() != 0.0) entry.gpstrack = path;		// check if we have geo info
				}
			}
		}
		// Divides by 1000 and keeps two decimals, e.g. 45374 gives rint(4537.4) = 4537, then
		// 45.37. A zero result falls back to the absolute distance.
		entry.dst = (float) Math.rint(track.getRealDst() / 10.0) / 100;
		if (entry.dst == 0) {
			entry.dst = (float) track.getDstAbs();
		}
		entry.setTmSecValue((float) track.getTm());
		entry.heartrate = (int) track.getAVHeartRate();
		entry.trainevent = defTrainArea;
		entry.category.add(TourEntry.maincategory);
		boolean isAvail = false;
		// The track's equipment string is compared case-insensitively with each comma-separated
		// assignment of every known equipment; the first hit sets both equipment and activity and
		// ends both loops.
		if (track.getEquipment() != null && track.getEquipment().length() > 0) {
			String TmpEquip = track.getEquipment().toUpperCase();
			for (int i = 0; i < equips.size(); i++) {
				EquipData actEQ = equips.elementAt(i);
				String[] assignment = actEQ.getAssignment().split(",");
				for (int j = 0; j < assignment.length; j++) {
					if (assignment[j].toUpperCase().equals(TmpEquip)) {
						entry.equipment = actEQ.getName();
						entry.activity = actEQ.getActivity();
						isAvail = true;
						break;
					}
				}
				if (isAvail)
					break;
			}
		}
		// Without a hit, the track's own equipment text (or defEquip when it has none) is kept,
		// paired with the main activity.
		if (!isAvail) {
			if (track.getEquipment() != null && track.getEquipment().length() > 0) {
				entry.equipment = track.getEquipment();
			} else
				entry.equipment = defEquip;
			entry.activity = TourEntry.mainactivity;
		}

		System.out.println("Equipment: " + track.getEquipment());
		entry.weight = argWeight;

		entry.maxSpeed = (float) track.getMaxSpeed();
		entry.hm = (int) track.getHm(altThreshold);
		entry.maxhm = (int) track.getMaxHm();
		entry.maxheartrate = (int) track.getMaxHeartRate();
		entry.avcc = (int) track.getAVCadence();
		entry.minheartrate = (int) track.getMinHeartRate();
		// Rounded to a whole number even though the field holds a float.
		entry.avPower = (int) Math.round(track.getAVPower());
		entry.starthm = (int) track.getStartHm();
		entry.temp = (int) Math.round(track.getAVTemp());
		
		// Only when the track yields no power is the Tour's average used; tour may be null.
		if (entry.avPower == 0.0f) {			// power not available from track: use power from tour if found
			if (tour != null) entry.avPower = tour.getPowerAvg();
		}

		// Replaces the defTrainArea set above.
		updateTrainEvent();
		updateCategory(equips);

		Trace.exit(traceEntry);
	}

	/**
	 * Discards the status code of importHACDat.
	 */
	public void importHACTur(Tour tr, String defEquip, String areaDef, Vector<EquipData> equips, String[] areas) {

		importHACDat(tr, defEquip, areaDef, equips, areas);
	}

	/**
	 * Returns 2 without filling anything beyond the date when the start date formats to
	 * "01.01.1970", otherwise 0. Trip length is used as time only when a distance exists, else the
	 * recorded time.
	 */
	public int importHACDat(Tour tr, String defEquip, String defArea, Vector<EquipData> equips, String[] areas) {
		entry.date = Utils.formatDate(tr.getStartDate());
		if (entry.date.equals("01.01.1970"))
			return 2;
		if (tr.getName() == null || tr.getName().length() == 0) {
			entry.name = "HAC4 Dat Import";
		} else {
			entry.name = tr.getName();
		}
		entry.name = entry.name.replace(';', ',');
		entry.dst = tr.getDist();
		if (tr.getDist() > 0)
			entry.tm = tr.getLengthOfTrip();
		else
			entry.tm = tr.getRecTime();
		entry.heartrate = tr.getPulseAvg();
		entry.trainevent = defArea;
		entry.equipment = defEquip;
		entry.weight = tr.getBikerWeight();
		String impEquip = tr.getEquip();
		String impArea = tr.getTrainArea();
		boolean isimpEQavail = false;
		boolean foundOne = false;

		// A mode match against any assignment wins and stops the loop with the flag cleared. The
		// tour's own equipment name is used only when it names a known equipment and no assignment
		// matches the mode; otherwise defEquip stays.
		if (impEquip == null)
			impEquip = "Unknown";
		for (int i = 0; i < equips.size(); i++) {
			EquipData actEQ = equips.elementAt(i);
			if (impEquip.equals(actEQ.getName())) {
				isimpEQavail = true;
			}
			String[] assignment = actEQ.getAssignment().split(",");
			for (int j = 0; j < assignment.length; j++) {
				if (assignment[j].equals(tr.getMode())) {
					isimpEQavail = false;
					entry.equipment = actEQ.getName();
					entry.activity = actEQ.getActivity();
					foundOne = true;
					break;
				}
			}
			if (foundOne)
				break;
		}
		if (isimpEQavail) {
			entry.equipment = impEquip;
			entry.activity = TourEntry.mainactivity;
		}
		// The tour's area is accepted only if it appears in areas; updateTrainEvent below still
		// replaces it.
		if (impArea != null && impArea.length() > 0) {
			for (int i = 0; i < areas.length; i++) {
				if (impArea.equals(areas[i])) {
					entry.trainevent = impArea;
					break;
				}
			}
		}
		entry.category.add(TourEntry.maincategory);
		entry.maxSpeed = tr.getSpeedMax();
		entry.hm = tr.getAltUp();
		entry.maxhm = tr.getAltMax();
		entry.temp = tr.getTempAvg();
		entry.avcc = tr.getCadenceAvg();
		entry.avPower = tr.getPowerAvg();
		entry.starthm = tr.getStartAlt();
		entry.maxheartrate = tr.getPulseMax();
		entry.profile = Utils.extractUniversalAddress(tr.getExportFileName());
		if (entry.profile == null)
			entry.profile = "";
		entry.gpstrack = "";
		entry.text = "";
		updateTrainEvent();
		updateCategory(equips);
		// Cuts seconds off, e.g. "08:15:30" gives pos1 2 and pos2 5, hence "08:15". With one colon
		// or none, pos1 equals pos2 and the whole string is kept.
		int pos1 = tr.getStartTime().indexOf(":");
		int pos2 = tr.getStartTime().lastIndexOf(":");
		if (pos1 == pos2)
			pos2 = tr.getStartTime().length();
		entry.starttime = tr.getStartTime().substring(0, pos2);
		return 0;
	}

	/**
	 * Refreshes an entry already filled by an import, so entry.name must be non-null. Area and
	 * equipment are taken from the tour without lookup, and power, profile and start time are left
	 * as they were.
	 */
	public void updateHACTur(Tour tr, Vector<EquipData> equips) {
		if (tr.getName() != null && tr.getName().length() > 0) {
			entry.name = tr.getName();
		}
		entry.name = entry.name.replace(';', ',');
		entry.dst = tr.getDist();
		if (tr.getDist() > 0)
			entry.tm = tr.getLengthOfTrip();
		else
			entry.tm = tr.getRecTime();
		entry.heartrate = tr.getPulseAvg();
		entry.trainevent = tr.getTrainArea();
		entry.equipment = tr.getEquip();
		entry.maxSpeed = tr.getSpeedMax();
		entry.weight = tr.getBikerWeight();
		entry.hm = tr.getAltUp();
		entry.maxhm = tr.getAltMax();
		entry.temp = tr.getTempAvg();
		entry.avcc = tr.getCadenceAvg();
		entry.starthm = tr.getStartAlt();
		entry.maxheartrate = tr.getPulseMax();
		updateTrainEvent();
		updateCategory(equips);
	}

	/**
	 * Accepts a comma as decimal separator, e.g. "3,5" gives 3.5f; empty or unparseable text
	 * yields 0.
	 */
	private float getFloat(String tok) {
		tok = tok.replace(',', '.');
		try {
			float val = Float.parseFloat(tok);
			return val;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Checked in order, so climb wins: climb 500 with distance 150 gives "WSA", not "GA1".
	 */
	private void updateTrainEvent() {
		if (entry.hm > 380) {
			entry.trainevent = "WSA";
		} else if (entry.dst > 100) {
			entry.trainevent = "GA1";
		} else if (entry.getAVS() > 26) {
			entry.trainevent = "SK";
		} else {
			entry.trainevent = "GA2";
		}
	}

	/**
	 * Adds the category of the first equipment whose name equals the entry's and whose category is
	 * non-empty; nothing is added when equipment is null or unmatched.
	 */
	private void updateCategory(Vector<EquipData> equips) {
		if (entry.equipment == null)
			return;
		for (EquipData actEQ : equips) { // check all users equipments
			if (actEQ.getName().equals(entry.equipment) && actEQ.getCategory() != null
					&& actEQ.getCategory().length() > 0) {
				entry.category.add(actEQ.getCategory());
				return;
			}
		}
	}

	public TourEntry getEntry() {
		return entry;
	}

	public void setEntry(TourEntry entry) {
		this.entry = entry;
	}

}
