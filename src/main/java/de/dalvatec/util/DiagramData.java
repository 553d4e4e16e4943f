/*
 * Holds the display options of one named diagram: a unit, three show flags for categories,
 * equipment and area, and three integer codes for value, type and mode. The two-argument
 * constructor parses the semicolon-separated order that toIniString writes, so a saved string
 * restores the same options. toString prefixes the name for display.
 */
package de.dalvatec.util;

import java.util.StringTokenizer;

public class DiagramData implements Cloneable
{
	private String name;
	private int unit = 0;
	private boolean showCat = false;
	private boolean showEquip = false;
	private boolean showArea = false;
	private int     diaValue = 0;
	private int     diaType = 0;
	/**
	 * Mode starts at 1, unlike every other numeric option, which starts at 0.
	 */
	private int     diaMode = 1;

	public DiagramData(String name)
	{
		this.name = name;
	}

	public DiagramData(String name, String value)
	{
		this.name = name;
		// Tokens are read strictly by position and empty tokens are skipped, so a blank entry
		// shifts every later value one slot left. Absent trailing tokens keep the defaults, and a
		// non-integer in a numeric slot throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(value, ";" );
		if(st.hasMoreTokens()) unit = Integer.parseInt(st.nextToken());
		// Only the exact text "true" sets a flag. Anything else, including "TRUE", leaves it
		// false.
		if(st.hasMoreTokens()) showCat = st.nextToken().equals("true");
		if(st.hasMoreTokens()) showEquip = st.nextToken().equals("true");
		if(st.hasMoreTokens()) showArea = st.nextToken().equals("true");
		if(st.hasMoreTokens()) diaValue = Integer.parseInt(st.nextToken());
		if(st.hasMoreTokens()) diaType = Integer.parseInt(st.nextToken());
		if(st.hasMoreTokens()) diaMode = Integer.parseInt(st.nextToken());
	}

	/**
	 * The copy is shallow, which fully duplicates the options since all fields are primitives or a
	 * String.
	 */
	public Object clone()
	{
		try 
		{
			return (DiagramData) super.clone();
		}
		catch(CloneNotSupportedException e) 
		{
			return null;
		}
	}//end clone

	public String toString()
	{
		String cat = (this.showCat)?"true":"false";
		String equip = (this.showEquip)?"true":"false";
		String area = (this.showArea)?"true":"false";

		// This form uses "; " separators and starts with the name, so it is for display and not
		// for the parsing constructor.
		return this.name + "; "+ this.unit + "; "+cat+"; "+equip+"; "+area+"; "+this.diaValue+"; "+this.diaType+"; "+this.diaMode;
	}//end to string

	public String toIniString()
	{
		String cat = (this.showCat)?"true":"false";
		String equip = (this.showEquip)?"true":"false";
		String area = (this.showArea)?"true":"false";

		// The order here must stay aligned with the constructor's parse order. Moving a field in
		// one place without the other shifts the values on the next load.
		return this.unit+ ";"+cat+";"+equip+";"+area+";"+this.diaValue+ ";"+this.diaType+ ";"+this.diaMode;
	}//end to string for ini

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public int getUnit() 
	{
		return this.unit;
	}

	public void setUnit(int unit) 
	{
		this.unit = unit;
	}

	public boolean isShowCat()
	{
		return this.showCat;
	}

	public void setShowCat(boolean showCat)
	{
		this.showCat = showCat;
	}

	public boolean isShowEquip() 
	{
		return this.showEquip;
	}

	public void setShowEquip(boolean showEquip) 
	{
		this.showEquip = showEquip;
	}

	public boolean isShowArea() 
	{
		return this.showArea;
	}

	public void setShowArea(boolean showArea) 
	{
		this.showArea = showArea;
	}

	public int getDiaValue() 
	{
		return this.diaValue;
	}

	public void setDiaValue(int diaValue) 
	{
		this.diaValue = diaValue;
	}

	public int getDiaType() 
	{
		return this.diaType;
	}

	public void setDiaType(int diaType) 
	{
		this.diaType = diaType;
	}

	public int getDiaMode()
	{
		return this.diaMode;
	}

	public void setDiaMode(int diaMode)
	{
		this.diaMode = diaMode;
	}

}
