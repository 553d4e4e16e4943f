/*
 * Holds the waypoint reader registry in one static Vector shared by all instances and the static
 * getters. Entries keep registration order, which is the order WayPtReader.read tries them.
 */
package de.dalvatec.gps;

import java.util.Vector;

public class WayPtReaderAdapter {

	private static final long serialVersionUID = 6155987622471545265L;
	private static Vector<WayPtReaderInterface> interfaces = new Vector<WayPtReaderInterface>();	
	
	public void addInterface(WayPtReaderInterface argInterface) {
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
	
	public static WayPtReaderInterface getInterface(int idx) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
		return interfaces.elementAt(idx);
	}
	
	public void showInterfaces() {
		for (int i = 0; i < interfaces.size(); i++) {
			System.out.println("Interface: " + 
					interfaces.elementAt(i).getExtension());
		}
	}
}
