package de.dalvatec.train;

import java.util.Hashtable;

/**
 * Training time of one week per training area, summed over the tours or plan units of that week.
 * Values are added in minutes and read in hours, the unit of the training chart.
 */
public class TrainData {

    /** Sum of all areas in minutes. */
    public float total = 0.0f;
    /** Position in the tour list where the scan for the next week resumes. */
    public int index = 0;
    /**
     * Hashtable takes no null key, so area must not be null.
     */
    private Hashtable<String, Float> minutes = new Hashtable<String, Float>();

    /**
     * Adds the minutes to the area and to the total.
     */
    public void set(String area, float value) {
	// An unknown area starts from 0, and repeated calls add up. For example, 30 and then 45
	// minutes give get(area) = 1.25.
	minutes.put(area, minutes.getOrDefault(area, 0.0f) + value);
	// total stays in minutes; only get converts to hours.
	total += value;
    }

    /**
     * Hours of the area, 0 when nothing was added to it.
     */
    public double get(String area) {
	return minutes.getOrDefault(area, 0.0f) / 60.0;
    }
}
