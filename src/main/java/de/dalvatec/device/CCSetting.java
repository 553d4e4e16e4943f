package de.dalvatec.device;

/**
 * CCSetting.<br>
 * Simple class for the CC settings
 */
public class CCSetting implements Cloneable {

	/**
	 * Fields are public and are read directly by the handler, for example valueInt.
	 */
	public String key;
	public int valueInt;
	public String valueStr;
	public String unit;


	/**
	 * Constructor
	 * @param key Settings key
	 * @param valueInt Settings valueInt
	 * @param valueStr Settings valueStr
	 * @param unit Settings unit
	 */
	public CCSetting(String key, int valueInt, String valueStr, String unit) {

		this.key = key;
		this.valueInt = valueInt;
		this.valueStr = valueStr;
		this.unit = unit;
	}

	/**
	 * Cloning settings
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {

		try {
			// A shallow copy: the copy shares the String fields, which cannot change, and the int
			// is copied.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * @return String with the settings content String
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		String strTmp;
		strTmp = "key: " + key + " valueInt: " + valueInt + "  " + " valueStr: "
		+ valueStr + " unit: " + unit;
		return strTmp;
	}
}
