package de.dalvatec.device;

/**
 * Handles the CicloSport CM4xx models. They write the text image of the HAC4 with the unit id
 * 0xB723 in cell 129 and the date of the last tour in cells 136 (year) and 135 (month, day).
 */
public class CCDeviceCM4XXM extends CCDeviceHAC4 {

	public CCDeviceCM4XXM() {
		// Only the id differs from the HAC4, so validateRawData accepts only images whose cell 129
		// holds 0xB723.
		ccDeviceId		= 0xB723;
		ccDeviceName	= "CM4XXM";
	}

	/**
	 * Constructor
	 * @param deviceName name under which the device is registered
	 */
	public CCDeviceCM4XXM(String deviceName) {
		this();
		// this() runs first, so the given name replaces "CM4XXM".
		this.ccDeviceName = deviceName;
	}
}
