/*
 * Holds the waypoint writer registry in one static, untyped Vector shared by all instances. Only
 * addInterface adds to it, so every element is a WayPtWriterInterface and the getters cast each
 * one back.
 */
package de.dalvatec.gps;

import java.util.Vector;

public class WayPtWriterAdapter {

	private static final long serialVersionUID = 6158275129861545265L;
	private static Vector interfaces = new Vector();	
	
	public void addInterface(WayPtWriterInterface argInterface) {
		interfaces.add(argInterface);
	}
	
	public boolean isInitialized() {
		if (interfaces.size() == 0) {
			return false;
		}
		return true;
	}
	
	public static int getInterfaceNum() {
		return interfaces.size();
	}
	
	public static WayPtWriterInterface getInterface(int idx) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
		return (WayPtWriterInterface)interfaces.elementAt(idx);
	}
	
	public void showInterfaces() {
		for (int i = 0; i < interfaces.size(); i++) {
			System.out.println("Interface: " +
					((WayPtWriterInterface)interfaces.elementAt(i)).getExtension());
		}
	}
}
