package de.dalvatec.tour;

/**
 * One range of a tour's distribution of pulse, speed, gradient or power: the limit row it belongs
 * to and the seconds the tour spent in it.
 */
public class StatisticData {

	private String type;
	private String desc;
	private double limit;
	/**
	 * Sum of the time steps of the points in this range; can be 0.
	 */
	private int time;

	/**
	 * Package-private: built only in this package, e.g. by Tour.calcStatDistri.
	 */
	StatisticData(String type, String desc, double limit, int time) {
		this.type = type;
		this.desc = desc;
		this.limit = limit;
		this.time = time;
	}

	/** "Pulse", "Speed", "Grad" or "Power" */
	public String getType() {
		return type;
	}

	/** Description of the limit row. */
	public String getDesc() {
		return desc;
	}

	/** Upper limit of the range in bpm, km/h, % or W. */
	public double getLimit() {
		return limit;
	}

	/** Time in the range in s. */
	public int getTime() {
		return time;
	}
}
