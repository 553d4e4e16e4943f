package de.dalvatec.device;

import java.util.HashMap;

/**
 * CCDeviceManager.<br>
 * Simple CC device manager that holds a map of all device that can be
 * utilized by a handler.
 */
public class CCDeviceManager {

	/**
	 * One static map for all handlers, so every handler shares the same device objects.
	 */
	private static HashMap<String, CCDevice> ccDeviceList;

	/**
	 * Constructor
	 */
	public CCDeviceManager() {

	}

	/**
	 * Built once on first call and then shared; HAC4000 uses the HAC4Pro device class under its
	 * own name.
	 */
	static public HashMap<String, CCDevice> getCCDeviceList() {

	    if (ccDeviceList != null)
	    	return ccDeviceList;

	    ccDeviceList = new HashMap<String, CCDevice>();
	    ccDeviceList.put("HAC4", new CCDeviceHAC4("HAC4"));
	    ccDeviceList.put("CM4XXM", new CCDeviceCM4XXM("CM4XXM"));
	    ccDeviceList.put("HAC4Pro", new CCDeviceHAC4Pro("HAC4Pro"));
	    ccDeviceList.put("HAC4000", new CCDeviceHAC4Pro("HAC4000"));
	    ccDeviceList.put("HAC5", new CCDeviceHAC5("HAC5"));

	    return ccDeviceList;
	}
}
