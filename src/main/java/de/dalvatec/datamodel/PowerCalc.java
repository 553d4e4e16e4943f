/*
 * Gathers a tour's distance, climb, time, cadence, temperature, altitude and rider weight, either
 * from a TourEntry or from a keyed table. calc then hands these, with the equipment data, to
 * BikePower and derives energy, power per kilogram and an average gradient. Missing equipment is
 * replaced by a default EquipData.
 */
package de.dalvatec.datamodel;

import de.dalvatec.setting.Settings;
import de.dalvatec.tour.BikePower;
import de.dalvatec.util.EquipData;

import java.util.Hashtable;

public class PowerCalc
{
	public double km;
	public double hm;
	public double sec;
	public double avsStg;
	public double avs;
	public double Kcal;
	public double KJ;
	public double powerStg;
	public double powerGes;
	public double powerKg;
	public double powerAir;
	public double powerRoll;
	public double gewBiker;
	public int    alt;
	public int    cadence; // Trittfrequenz
	public int    temp;
	
	private Hashtable data;
	private final int CADENCE = 90;
	private Settings settings;
	
	/**
	 * Leaves data unset; only the two other constructors fill it from equipment, and calc reads
	 * it.
	 */
	public PowerCalc(Settings argSettings)
	{
		this.km    = 0;
		this.hm    = 0;
		this.sec   = 0;
		this.cadence = 0;
		this.temp    = 0;
		this.alt     = 0;
		this.KJ      = 0;
		this.Kcal    = 0;

		this.avs     = 0;
		this.avsStg  = 0;
	    this.gewBiker  = 0;
	    this.powerRoll   = 0;
	    this.powerAir   = 0;
	    this.powerKg   = 0;
	    this.powerGes   = 0;
	    this.powerStg   = 0;
		this.settings = argSettings;
	}
	
	public PowerCalc(TourEntry entry, EquipData equip, Settings settings)
	{
		if(equip == null)
		{
			System.err.println("PowerCalc: no Equipment found!");
			equip = new EquipData("Default");
		}
		data = equip.getData();
		this.settings = settings;
		
		km = entry.dst;
		hm = entry.hm;
		sec = entry.getTmSecValue();
		cadence = entry.avcc;
		// A cadence of zero or less falls back to 90.
		if(cadence <= 0)
			cadence = CADENCE;
		
		temp = entry.temp;
		alt  = entry.starthm;
		// Without a start altitude, the maximum altitude is used.
		if(alt <= 0)
			alt  = entry.maxhm;
		gewBiker = entry.weight;
	}
	
	public PowerCalc(Hashtable<String, Object> table, EquipData equip, Settings settings)
	{
		if(equip == null)
		{
			System.err.println("PowerCalc: no Equipment found!");
			equip = new EquipData("Default");
		}
		data = equip.getData();
		this.settings = settings;
		
		// Each key must be present with this boxed type, Float for dst, time and weight and
		// Integer for the rest; otherwise the cast or unboxing throws.
		km = ((Float)table.get("dst")).floatValue();
		hm = ((Integer)table.get("hm")).intValue();
		sec = ((Float)table.get("time")).floatValue();
		cadence = ((Integer)table.get("avcc")).intValue();
		if(cadence <= 0)
			cadence = CADENCE;
		
		temp  = ((Integer)table.get("temp")).intValue();
		alt  = ((Integer)table.get("starthm")).intValue();
		if(alt <= 0)
			alt  = ((Integer)table.get("maxhm")).intValue();
		gewBiker = ((Float)table.get("weight")).floatValue();
	}

	public void calc()
	{
		// Equipment weighs 12 unless its data has a weight entry; this is added to the rider
		// weight, and the height is divided by 100 before being passed on.
		double gewEquip = 12;
		if(data.containsKey("weight"))
			gewEquip = Double.parseDouble(data.get("weight").toString());
		BikePower actPow = new BikePower(data, gewBiker + gewEquip, settings.getBikerHeight() / 100.0d);

		// Distance is passed on in metres.
		powerGes = actPow.calcPower(alt, temp, cadence, sec, km*1000, hm);
		powerStg = actPow.getClimbPower();
		powerRoll = actPow.getRollResPower();
		powerAir = actPow.getAirResPower();
		
		// Divides by 4186.8 J per kcal and then by 0.23: 200 W for 3600 s gives 720000 J, about
		// 172, then about 748 kcal, so KJ is about 3130.
		Kcal     = powerGes * sec / 4186.8f / 0.23f;
		KJ       = Kcal * 4.1868f;
		// Only the rider's weight is used; a zero weight yields infinity or NaN.
		powerKg  = powerGes / gewBiker;
		// Percent gradient over half the distance: a 1000 m climb over 100 km gives
		// 100*1000/50/1000 = 2.
		avsStg   = 100.0 * hm / (km/2) / 1000.0;
	}
}
