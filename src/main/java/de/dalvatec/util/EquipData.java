package de.dalvatec.util;

import java.util.Hashtable;

/**
 * One piece of equipment, stored in the ini section "Equipment.&lt;name&gt;". All values live in the
 * data table under the section's keys, so getData and setData read and write exactly what Settings
 * saves:
 * <pre>
 * weight        [kg] weight of the equipment
 * cwCoeff, cwaCoeff, crCoeff, cmCoeff, sinCoeff   power calculation coefficients
 * activity      activity of the equipment
 * wheeldiameter [mm] wheel diameter
 * chainwheels   chain wheels, comma separated
 * sprockets     sprockets, comma separated
 * default       "true" for the default equipment
 * date          first day of use, dd.mm.yyyy
 * initDst       [km] distance at the first day of use
 * assignment    device modes or track equipment names, comma separated, that select it on import
 * rejected      "true" for retired equipment
 * category      category given to tours with this equipment
 * </pre>
 */
public class EquipData implements Cloneable
{
	/** Start date used when the equipment has none */
	private static final String DEFAULT_DATE = "01.01.1900";
	/** Wheel diameter used when the equipment has none [mm] */
	private static final int DEFAULT_WHEELDIAMETER = 680;

	private String name;
	private Hashtable<String, String> data;

	/**
	 * Creates equipment with the default weight and power coefficients of a road bike.
	 *
	 * @param name name of the equipment
	 */
	public EquipData(String name)
	{
		this.name = name;
		this.data = new Hashtable<String, String>();
		// activity and category stay unset, because null is passed for both.
		setData(10d, 0.78d, 0.108d, 0.0075d, 1.03d, 0.89d, null, null);
	}

	/**
	 * @param name name, e.g. the ini section name "Equipment.Racer"
	 * @param data the entries of the section
	 */
	public EquipData(String name, Hashtable<String, String> data)
	{
		this.name = name;
		// setData copies the table; a null table throws NullPointerException.
		setData(data);
	}

	public Object clone()
	{
		try
		{
			EquipData equip = (EquipData) super.clone();
			// the copy gets its own table, so changes to it do not reach this one
			equip.data = new Hashtable<String, String>(data);
			return equip;
		}
		catch(CloneNotSupportedException e)
		{
			// Cannot happen, as the class implements Cloneable.
			return null;
		}
	}

	public String toString()
	{
		return this.name;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * @return the data table itself; changes to it change this equipment
	 */
	public Hashtable<String, String> getData()
	{
		return data;
	}

	/**
	 * @param data entries to take over; the table is copied
	 */
	public void setData(Hashtable<String, String> data)
	{
		this.data = new Hashtable<String, String>(data);
	}

	/**
	 * Sets the weight and the power coefficients, and activity and category where given.
	 *
	 * @param mass weight [kg]
	 * @param cw air resistance coefficient
	 * @param cwa air resistance * area coefficient
	 * @param cr rolling resistance coefficient
	 * @param cm mechanical losses
	 * @param sin altitude coefficient
	 * @param activity activity, not changed if null or empty
	 * @param category category, not changed if null or empty
	 */
	public void setData(double mass, double cw, double cwa, double cr, double cm, double sin, String activity, String category)
	{
		// Values are stored as text, e.g. 0.0075 becomes "0.0075"; getDouble parses them back.
		data.put("weight", String.valueOf(mass));
		data.put("cwCoeff", String.valueOf(cw));
		data.put("cwaCoeff", String.valueOf(cwa));
		data.put("crCoeff", String.valueOf(cr));
		data.put("cmCoeff", String.valueOf(cm));
		data.put("sinCoeff", String.valueOf(sin));
		if (activity != null && activity.length() > 0) data.put("activity", activity);
		if (category != null && category.length() > 0) data.put("category", category);
	}

	/**
	 * @return weight [kg], 0 if not set
	 */
	public double getMass()
	{
		return getDouble("weight");
	}

	/**
	 * @return the activity, null if not set
	 */
	public String getActivity()
	{
		return data.get("activity");
	}

	public void setActivity(String activity)
	{
		// Hashtable accepts no null values, so a null activity throws NullPointerException here,
		// while setData skips it.
		data.put("activity", activity);
	}

	/**
	 * @return the category, null if not set
	 */
	public String getCategory()
	{
		return data.get("category");
	}

	/**
	 * @return comma separated names that select this equipment on import, "" if none
	 */
	public String getAssignment()
	{
		return getString("assignment", "");
	}

	/**
	 * @return first day of use as dd.mm.yyyy, 01.01.1900 if not set
	 */
	public String getDate()
	{
		return getString("date", DEFAULT_DATE);
	}

	/**
	 * @return distance at the first day of use [km], 0 if not set
	 */
	public int getInitDst()
	{
		// The cast truncates, e.g. "12.7" gives 12.
		return (int) getDouble("initDst");
	}

	public boolean isRejected()
	{
		// Only the exact text "true" counts; "TRUE" or a missing entry gives false.
		return "true".equals(data.get("rejected"));
	}

	public boolean isDefaultEquip()
	{
		return "true".equals(data.get("default"));
	}

	public void setDefaultEquip(boolean defaultEquip)
	{
		data.put("default", (defaultEquip)?"true":"false");
	}

	/**
	 * @return wheel diameter [mm], 680 if not set
	 */
	public int getWheeldiameter()
	{
		String value = data.get("wheeldiameter");
		// A blank entry also gives 680. A fractional value is truncated, e.g. "622.5" gives 622,
		// and non-numeric text throws NumberFormatException.
		return (value == null || value.trim().length() == 0) ? DEFAULT_WHEELDIAMETER : (int) Double.parseDouble(value.trim());
	}

	public void setWheeldiameter(int diameter)
	{
		data.put("wheeldiameter", String.valueOf(diameter));
	}

	/**
	 * @return comma separated chain wheel teeth, "" if not set
	 */
	public String getChainwheels()
	{
		return getString("chainwheels", "");
	}

	public void setChainwheels(String chainwheels)
	{
		// A null value throws NullPointerException, since Hashtable accepts no nulls.
		data.put("chainwheels", chainwheels);
	}

	/**
	 * @return comma separated sprocket teeth, "" if not set
	 */
	public String getSprockets()
	{
		return getString("sprockets", "");
	}

	public void setSprockets(String sprockets)
	{
		data.put("sprockets", sprockets);
	}

	private String getString(String key, String def)
	{
		String value = data.get(key);
		// Only a missing key gives def; an empty string is returned as it is, unlike in getDouble.
		return (value == null) ? def : value;
	}

	// A missing or empty value counts as 0; a value that is no number throws NumberFormatException.
	private double getDouble(String key)
	{
		String value = data.get(key);
		return (value == null || value.trim().length() == 0) ? 0 : Double.parseDouble(value.trim());
	}
}
