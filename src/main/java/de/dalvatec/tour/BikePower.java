package de.dalvatec.tour;

import java.util.Hashtable;

/**
 * Computes the power a rider delivers from distance, time and climb, with the coefficients of the
 * equipment: rolling resistance (crCoeff), the rider's drag coefficient (cwCoeff) over a frontal
 * area derived from height and mass, the drag area of the equipment (cwaCoeff), the share of the
 * climb (sinCoeff) and the mechanical losses (cmCoeff). A missing coefficient takes the default of
 * the CDM import.
 */
public class BikePower {

	private static final double G_CONST = 9.80665;

	private double mass;		// rider and equipment in kg
	private double area;		// frontal area of the rider in m^2
	private double cw, cwa, cr, cm, sin;

	private double climbPower;
	private double rollResPower;
	private double airResPower;

	/**
	 * @param bikeData equipment data with the coefficient keys and "weight" in kg
	 * @param totalMassKg mass of rider and equipment in kg
	 * @param bikerHeightM height of the rider in m
	 */
	public BikePower(Hashtable<?, ?> bikeData, double totalMassKg, double bikerHeightM) {
		mass = totalMassKg;
		cw  = get(bikeData, "cwCoeff", 0.78);
		cwa = get(bikeData, "cwaCoeff", 0.108);
		cr  = get(bikeData, "crCoeff", 0.0075);
		cm  = get(bikeData, "cmCoeff", 1.03);
		sin = get(bikeData, "sinCoeff", 0.89);
		// Frontal area of a cyclist from height and body mass, e.g. 1.80 m and 80 kg give 0.35 m^2.
		double riderMass = Math.max(0, totalMassKg - get(bikeData, "weight", 12));
		// The rider's mass for the area is the total less the "weight" entry (12 kg if absent). It
		// is floored at 0 because a negative base to the power 0.425 gives NaN.
		area = 0.0293 * Math.pow(bikerHeightM, 0.725) * Math.pow(riderMass, 0.425) + 0.0604;
	}

	private static double get(Hashtable<?, ?> data, String key, double def) {
		Object value = data == null ? null : data.get(key);
		// A null table or a missing key gives the default; a value that is no number throws
		// NumberFormatException.
		return value == null ? def : Double.parseDouble(value.toString());
	}

	/**
	 * Average power over a stretch. Without pedalling (cadence 0 or less) or time the result is 0,
	 * and downhill the rider never gives a negative power.
	 * @param alt altitude in m, for the air density
	 * @param temp temperature in degree celsius, for the air density
	 * @param cadence cadence in rpm
	 * @param sec duration in s
	 * @param distMeters distance in m
	 * @param hm altitude climbed in m (negative downhill)
	 * @return power in W
	 */
	public double calcPower(int alt, int temp, int cadence, double sec, double distMeters, double hm) {
		// Reset before the early return, so after a skipped stretch the getters read 0, not the
		// previous values.
		climbPower = 0;
		rollResPower = 0;
		airResPower = 0;
		// A duration of 0 would also divide by zero in the speed and the climbing share.
		if (sec <= 0 || cadence <= 0)
			return 0;
		double speed = distMeters / sec;
		// Barometric pressure at the altitude and the ideal gas law give the air density, about
		// 1.2 kg/m^3 at sea level and 20 degrees.
		double pressure = 101325 * Math.pow(1 - 2.25577e-5 * alt, 5.25588);
		double density = pressure / (287.058 * (temp + 273.15));
		// Negative downhill; e.g. 80 kg climbing 10 m in 60 s gives 1.03 * 0.89 * 80 * 9.80665 *
		// 10 / 60, about 120 W.
		climbPower = cm * sin * mass * G_CONST * hm / sec;
		rollResPower = cm * cr * mass * G_CONST * speed;
		// Grows with the cube of the speed; at 1.2 kg/m^3, 0.35 m^2 and 8.33 m/s (30 km/h) the
		// defaults give about 136 W.
		airResPower = cm * 0.5 * density * (cw * area + cwa) * speed * speed * speed;
		// Only the total is clamped, so getClimbPower can stay negative.
		return Math.max(0, climbPower + rollResPower + airResPower);
	}

	/** Climbing share of the last calcPower in W. */
	public double getClimbPower() {
		return climbPower;
	}

	/** Rolling resistance share of the last calcPower in W. */
	public double getRollResPower() {
		return rollResPower;
	}

	/** Air resistance share of the last calcPower in W. */
	public double getAirResPower() {
		return airResPower;
	}
}
