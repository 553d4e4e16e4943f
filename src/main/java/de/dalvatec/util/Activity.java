/*
 * Holds the settings of one named activity: a default flag, whether average speed is shown as km/h
 * or min/km, and yearly targets for distance, altitude and units. The two-argument constructor
 * parses the semicolon-separated field order that toIniString writes, so an ini value reads back
 * to the same settings. The name is never part of that string and is passed separately. toString
 * adds the name and unit labels for display only.
 */
package de.dalvatec.util;

import java.util.StringTokenizer;

public class Activity implements Cloneable 
{
	private String name;
	private boolean defaultActivity = true; 
	/**
	 * True selects km/h; false selects min/km.
	 */
	private boolean avsTypeIsKmh = true;
	private int targetDistPerYear = 0;
	private int targetAltiPerYear = 0;
	private int targetUnitPerYear = 0;

	public Activity(String name)
	{
		this.name = name;
	}

	public Activity(String name, String value)
	{
		this.name = name;
		// StringTokenizer skips empty tokens, so "true;;500" puts "500" into the speed slot, which
		// reads as min/km. Missing trailing tokens keep the field defaults, and a non-numeric
		// target throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(value, ";" );
		if(st.hasMoreTokens()) defaultActivity = st.nextToken().equals("true");
		// Any token other than exactly "km/h" selects min/km.
		if(st.hasMoreTokens()) avsTypeIsKmh = st.nextToken().equals("km/h");
		if(st.hasMoreTokens()) targetDistPerYear = Integer.parseInt(st.nextToken());
		if(st.hasMoreTokens()) targetAltiPerYear = Integer.parseInt(st.nextToken());
		if(st.hasMoreTokens()) targetUnitPerYear = Integer.parseInt(st.nextToken());
	}

	/**
	 * The copy is shallow, which is enough here because every field is a primitive or a String.
	 */
	public Object clone()
	{
		try 
		{
			return (Activity) super.clone();
		}
		catch(CloneNotSupportedException e) 
		{
			return null;
		}
	}//end clone

	public String toString()
	{
		String def = (this.defaultActivity)?"true":"false";
		String avs = (this.avsTypeIsKmh)?"km/h":"min/km";

		// The "; " separators and unit suffixes such as "500 [km]" mean this form cannot be fed
		// back into the parsing constructor.
		return this.name + "; "+def + "; "+avs+"; "+this.targetDistPerYear+" [km]; "+this.targetAltiPerYear+" [hm]; "+this.targetUnitPerYear+" [units]";
	}//end to string

	public String toIniString()
	{
		String def = (this.defaultActivity)?"true":"false";
		String avs = (this.avsTypeIsKmh)?"km/h":"min/km";

		return def + ";" + avs + ";" + this.targetDistPerYear+ ";"+this.targetAltiPerYear+ ";"+this.targetUnitPerYear;
	}//end to string for ini

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public boolean isDefaultActivity() 
	{
		return defaultActivity;
	}

	public void setDefaultActivity(boolean defaultActivity) 
	{
		this.defaultActivity = defaultActivity;
	}

	public boolean isAvsTypeMinkm()
	{
		return !this.avsTypeIsKmh;
	}

	public boolean isAvsTypeKmh()
	{
		return this.avsTypeIsKmh;
	}

	public void setAvsTypeToKmh(boolean avsTypeIsKmh)
	{
		this.avsTypeIsKmh = avsTypeIsKmh;
	}

	public int getTargetDistPerYear() 
	{
		return targetDistPerYear;
	}

	public void setTargetDistPerYear(int targetDistPerYear) 
	{
		this.targetDistPerYear = targetDistPerYear;
	}

	public int getTargetAltiPerYear() 
	{
		return targetAltiPerYear;
	}

	public void setTargetAltiPerYear(int targetAltiPerYear) 
	{
		this.targetAltiPerYear = targetAltiPerYear;
	}

	public int getTargetUnitPerYear() 
	{
		return targetUnitPerYear;
	}

	public void setTargetUnitPerYear(int targetUnitPerYear) 
	{
		this.targetUnitPerYear = targetUnitPerYear;
	}

}
