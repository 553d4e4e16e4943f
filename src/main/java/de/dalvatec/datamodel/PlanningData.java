/*
 * Holds one planned tour as strings, with the date in day.month.year form, which the getters split
 * on dots and can turn into cached integers.
 */
package de.dalvatec.datamodel;

public class PlanningData
{
    private String date;
    private String name;
    private String gpstrack;
    private String comment;
    
    /**
     * Zero marks a part not yet parsed; the int getters fill these on first use.
     */
    private int year  = 0;
    private int month = 0;
    private int day   = 0;

    public PlanningData()
    {
    	this.date     = "";
        this.name     = "";
        this.gpstrack = "";
        this.comment  = "";
    }

    /**
     * Copies only the four strings; the cached date parts start at zero and are parsed again on
     * demand.
     */
    public PlanningData(PlanningData cpy)
    {
    	this.date     = cpy.date;
        this.name     = cpy.name;
        this.gpstrack = cpy.gpstrack;
        this.comment  = cpy.comment;
    }

    public String getYear()
    {
        // Takes the text after the last dot, so 12.03.2007 gives 2007.
        return date.substring(date.lastIndexOf(".") + 1, date.length());
    }
    
    public int getYearInt()
    {
    	// A parsed value of zero is reparsed on every call; non-numeric text makes Integer.valueOf
    	// throw NumberFormatException.
    	if(this.year == 0)
    	{
    		Integer i = Integer.valueOf(getYear());
    		this.year = i.intValue();
    	}
    	return this.year;
    }

    public String getMonth()
    {
        // Text between the first and last dot; with a single dot the begin index passes the end
        // and substring throws.
        return date.substring(date.indexOf(".") + 1, date.lastIndexOf("."));
    }

    public int getMonthInt()
    {
    	if(this.month == 0)
    	{
    		Integer i = Integer.valueOf(getMonth());
    		this.month = i.intValue();
    	}
    	return this.month;
    }

    public String getDay()
    {
        return date.substring(0, date.indexOf("."));
    }
    
    public int getDayInt()
    {
    	if(this.day == 0)
    	{
    		Integer i = Integer.valueOf(getDay());
    		this.day = i.intValue();
    	}
    	return this.day;
    }

    /**
     * Works on the argument, not on this entry's date; a ten-character string is taken as already
     * padded.
     */
    public String formatDate(String d)
    {
        if(d.length() == 10)
            return d;
        String day = d.substring(0, d.indexOf("."));
        String mon = d.substring(d.indexOf(".") + 1, d.lastIndexOf("."));
        String year = d.substring(d.lastIndexOf(".") + 1, d.length());

        if (day.length() == 1)
            day = "0" + day;
        if (mon.length() == 1)
            mon = "0" + mon;
        // Two-digit years pivot at 40: 5.3.07 becomes 05.03.2007 and 1.12.85 becomes 01.12.1985.
        if (year.length() == 2)
        {
            if (Integer.parseInt(year) < 40)
                year = "20" + year;
            else
                year = "19" + year;
        }
        return day + "." + mon + "." + year;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGpstrack()
    {
        return gpstrack;
    }

    public void setGpstrack(String gpstrack)
    {
        this.gpstrack = gpstrack;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
}
