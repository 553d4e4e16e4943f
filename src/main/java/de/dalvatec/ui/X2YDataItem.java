package de.dalvatec.ui;

import java.io.Serializable;

import org.jfree.util.ObjectUtilities;

/**
 * Data item with two x-values and one y-value; it sorts and hashes on x1, and equality checks all
 * three.
 */
public class X2YDataItem implements Cloneable, Comparable<Object>, Serializable
{

	private static final long serialVersionUID = 8617246810531154520L;

	/** The first x-value. */
	private Number x1;

	/** The second x-value. */
	private Number x2;

	/** The y-value (<code>null</code> permitted). */
	private Number y;

	/**
	 * Constructs a new data item that pairs the specified (x1, x2, y) values.
	 * 
	 * @param x1
	 *            the first x-value (<code>null</code> not permitted).
	 * @param x2
	 *            the second x-value (<code>null</code> not permitted).
	 * @param y
	 *            the y-value (<code>null</code> permitted).
	 */
	public X2YDataItem(Number x1, Number x2, Number y)
	{
		if (x1 == null || x2 == null)
		{
			throw new IllegalArgumentException("Null 'x' argument.");
		}
		this.x1 = x1;
		this.x2 = x2;
		this.y = y;
	}

	/**
	 * Constructs a new data item that pairs the specified (x1, x2, y) values.
	 * 
	 * @param x1
	 *            the first x-value.
	 * @param x2
	 *            the second x-value.
	 * @param y
	 *            the y-value.
	 */
	public X2YDataItem(double x1, double x2, double y)
	{
		// Boxes the primitives so the null check in the main constructor always passes.
		this(new Double(x1), new Double(x2), new Double(y));
	}

	/**
	 * Returns the first x-value.
	 * 
	 * @return The <code>Number</code> object (<code>null</code> not possible).
	 * 
	 * @see #getX1Value()
	 */
	public Number getX1()
	{
		return this.x1;
	}

	/**
	 * Returns the second x-value.
	 * 
	 * @return The <code>Number</code> object (<code>null</code> not possible).
	 * 
	 * @see #getX2Value()
	 */
	public Number getX2()
	{
		return this.x2;
	}

	/**
	 * Returns the first x-value as a double primitive.
	 * 
	 * @return The value.
	 * 
	 * @see #getX1()
	 */
	public double getX1Value()
	{
		double result = this.x1.doubleValue();
		return result;
	}

	/**
	 * Returns the x2-value as a double primitive.
	 * 
	 * @return The value.
	 * 
	 * @see #getX2()
	 */
	public double getX2Value()
	{
		double result = this.x2.doubleValue();
		return result;
	}

	/**
	 * Returns the y-value.
	 * 
	 * @return The <code>Number</code> object (<code>null</code> possible).
	 * 
	 * @see #getYValue()
	 */
	public Number getY()
	{
		return this.y;
	}

	/**
	 * Returns the y-value as a double primitive.
	 * 
	 * @return The value (or {@link Double#NaN} if the y-value is
	 *         <code>null</code>).
	 * 
	 * @see #getY()
	 */
	public double getYValue()
	{
		double result = Double.NaN;
		if (this.y != null)
		{
			result = this.y.doubleValue();
		}
		return result;
	}

	/**
	 * Sets the y-value for the data item.
	 * 
	 * @param y
	 *            the new y-value.
	 */
	public void setY(double y)
	{
		setY(new Double(y));
	}

	/**
	 * Sets the y-value for the data item.
	 * 
	 * @param y
	 *            the new y-value (<code>null</code> permitted).
	 */
	public void setY(Number y)
	{
		this.y = y;
	}

	/**
	 * Compares this <code>X2YDataItem</code> with another object.
	 * <P>
	 * This method is provided to enable sorting of data items by the first
	 * x-value.
	 * 
	 * @param o1
	 *            the object to compare.
	 * 
	 * @return A negative integer, zero, or a positive integer as this object
	 *         is less than, equal to, or greater than the specified object.
	 */
	public int compareTo(Object o1)
	{

		int result;

		if (o1 instanceof X2YDataItem)
		{
			X2YDataItem dataItem = (X2YDataItem) o1;
			// The sign of the difference decides the order; NaN makes both tests false, so NaN
			// compares equal to any x1.
			double compare = this.x1.doubleValue() - dataItem.getX1().doubleValue();
			if (compare > 0.0)
			{
				result = 1;
			} else
			{
				if (compare < 0.0)
				{
					result = -1;
				} else
				{
					result = 0;
				}
			}
		} else
		{
			// Any non-X2YDataItem, including null, is ranked below this item, so the order is not
			// symmetric for mixed types.
			result = 1;
		}

		return result;
	}

	/**
	 * Returns a shallow clone of this data item.
	 * 
	 * @return The cloned object.
	 * 
	 * @throws CloneNotSupportedException
	 *             if the object cannot be cloned.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Shallow: the clone shares the same immutable Number instances.
		Object clone = super.clone();
		return clone;
	}

	/**
	 * Tests this <code>X2YDataItem</code> instance for equality with an arbitrary
	 * object. This method returns <code>true</code> if and only if:
	 * <ul>
	 * <li><code>obj</code> is not <code>null</code>;
	 * <li><code>obj</code> is an instance of the <code>X2YDataItem</code> class; and
	 * <li>both data items represent the same (x1, x2, y) values.
	 * </ul>
	 * 
	 * @param obj
	 *            the object (<code>null</code> permitted).
	 * 
	 * @return A boolean.
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof X2YDataItem))
		{
			return false;
		}
		X2YDataItem that = (X2YDataItem) obj;
		// Number.equals also checks the type, so Double 1.0 and Integer 1 are not equal here even
		// though compareTo returns 0.
		if (!this.x1.equals(that.x1))
		{
			return false;
		}
		if (!this.x2.equals(that.x2))
		{
			return false;
		}
		if (!ObjectUtilities.equal(this.y, that.y))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns a hash code for this instance.
	 * 
	 * @return A hash code.
	 */
	public int hashCode()
	{
		int result;
		// Leaves out x2, which stays consistent with equals because equal items also share x1 and
		// y.
		result = this.x1.hashCode();
		result = 29 * result + ((this.y != null) ? this.y.hashCode() : 0);
		return result;
	}

	/**
	 * Returns a string representing this data item.
	 * 
	 * @return A string.
	 */
	public String toString()
	{
		return "[" + getX1Value() + ", " + getX2Value() + ", " + getYValue() + "]";
	}
}
