package de.dalvatec.util;

/**
 * A tour category, stored in the ini section "Category" as name=true for the default category and
 * name=false for the others; toIniString writes the value the constructor reads.
 */
public class Category implements Cloneable
{
	private String name;
	private boolean defaultCategory;

	public Category(String name, String value)
	{
		this.name = name;
		// Only the exact text "true" marks the default category.
		this.defaultCategory = "true".equals(value);
	}

	/**
	 * A shallow copy suffices, as the fields are a String and a boolean. The catch cannot be
	 * reached, because the class implements Cloneable.
	 */
	public Object clone()
	{
		try
		{
			return (Category) super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			return null;
		}
	}

	public String toString()
	{
		return this.name;
	}

	public String toIniString()
	{
		// Writes the exact text the constructor reads, so a save and load round trip keeps the
		// flag.
		return (this.defaultCategory)?"true":"false";
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public boolean isDefaultCategory()
	{
		return defaultCategory;
	}

	public void setDefaultCategory(boolean defaultCategory)
	{
		this.defaultCategory = defaultCategory;
	}
}
