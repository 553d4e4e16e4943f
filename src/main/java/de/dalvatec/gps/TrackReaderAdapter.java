/*
 * Keeps the reader registry in one static Vector, so every TrackReaderAdapter instance and the
 * static getters share the same list. Index order is registration order, and isInitialized turns
 * true once any reader is added.
 */
package de.dalvatec.gps;

import java.util.Vector;

public class TrackReaderAdapter {

	private static final long serialVersionUID = 6155511222471545265L;
	private static Vector<TrackReaderInterface> interfaces = new Vector<TrackReaderInterface>();	
	
	public void addInterface(TrackReaderInterface argInterface) {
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
	
	public static TrackReaderInterface getInterface(int idx) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException outside 0 to size-1.
		return interfaces.elementAt(idx);
	}
	
	public void showInterfaces() {
		for (int i = 0; i < interfaces.size(); i++) {
			System.out.println("Interface: " + 
					interfaces.elementAt(i).getExtension());
		}
	}
}
