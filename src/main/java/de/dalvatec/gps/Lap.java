package de.dalvatec.gps;

import java.util.Calendar;

/**
 *
 * Lap instances store the lap information
 * 
 */
public class Lap implements Cloneable {
    /**
     * The start time is stored by reference, so changes made to the passed Calendar show through
     * this lap.
     */
    private Calendar startTime;

    // lap values
    private int time;

    private int dst;

    private int alt;

    private int pulse;

    private int maxPulse;

    private double maxSpeed;

    private double lat;

    private double lon;

    /**
    * The constructor creates a new Lap object
    * @param argStartTime start time of the lap 
    * @param argTime time of the lap
    * @param argDst distance of the lap
    * @param argAlt altitude of the lap
    * @param argPulse pulse of the lap
    * @param argMaxPulse max pulse of the lap
    * @param argMaxSpeed max speed of the lap
    * @param argLat latitude of the lap
    * @param argLon longitude of the lap 
    */
    public Lap(Calendar argStartTime, int argTime, int argDst, int argAlt, int argPulse, int argMaxPulse,
            double argMaxSpeed, double argLat, double argLon) {
        // Every value is stored exactly as given, with no range or unit checks.
        this.startTime = argStartTime;
        this.time = argTime;
        this.dst = argDst;
        this.alt = argAlt;
        this.pulse = argPulse;
        this.maxPulse = argMaxPulse;
        this.maxSpeed = argMaxSpeed;
        this.lat = argLat;
        this.lon = argLon;
    }

    /**
    * The constructor creates a new Lap object
    */
    public Lap() {
        // A default lap starts at the current time, and all of its values and its position are
        // zero.
        this(Calendar.getInstance(), 0, 0, 0, 0, 0, 0.0D, 0.0D, 0.0D);
    }

    /**
    * returns the time of the lap
    * @return time of the lap
    */
    public int getTime() {
        return this.time;
    }

    /**
    * sets the time of this lap
    * @param time time of the lap 
    */
    public void setTime(int time) {
        this.time = time;
    }

    /**
    * returns the distance of the lap
    * @return distance of the lap
    */
    public int getDst() {
        return this.dst;
    }

    /**
    * sets the distance of the lap
    * @param dst distance of the lap 
    */
    public void setDst(int dst) {
        this.dst = dst;
    }

    /**
    * returns the altitude of the lap
    * @return altitude of the lap
    */
    public int getAlt() {
        return this.alt;
    }

    /**
    * sets the altitude of the lap
    * @param alt altitude of the lap 
    */
    public void setAlt(int alt) {
        this.alt = alt;
    }

    /**
    * returns the pulse of the lap
    * @return pulse of the lap
    */
    public int getPulse() {
        return this.pulse;
    }

    /**
    * sets the pulse of the lap
    * @param pulse pulse of the lap 
    */
    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    /**
    * returns the max pulse of the lap
    * @return max pulse of the lap
    */
    public int getMaxPulse() {
        return this.maxPulse;
    }

    /**
    * sets the max pulse of the lap
    * @param maxPulse max pulse of the lap 
    */
    public void setMaxPulse(int maxPulse) {
        this.maxPulse = maxPulse;
    }

    /**
    * returns the maxSpeed of the lap
    * @return maxSpeed of the lap
    */
    public double getMaxSpeed() {
        return this.maxSpeed;
    }

    /**
    * sets the maxSpeed of the lap
    * @param maxSpeed maxSpeed of the lap
    */
    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
    * returns the lat of the lap
    * @return lat of the lap
    */
    public double getLat() {
        return this.lat;
    }

    /**
    * sets the latitude of the lap
    * @param lat latitude of the lap
    */
    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
    * returns the longitude of the lap
    * @return longitude of the lap
    */
    public double getLon() {
        return this.lon;
    }

    /**
    * sets the longitude of the lap
    * @param lon longitude of the lap
    */
    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * return the start time of the lap
    * @return start time of the lap
    */
    public Calendar getStartTime() {
        return this.startTime;
    }

    /**
     * sets the start time of the lap
    */
    public void setStartTime(Calendar argStartTime) {
        // Null is accepted and later returned as it is.
        this.startTime = argStartTime;
    }
}
