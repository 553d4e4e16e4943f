/*
 * Keeps the writer registry in one static, untyped Vector shared by all instances and the static
 * getters. Only addInterface adds entries, so every element is a TrackWriterInterface and the
 * getters cast each one back.
 */
package de.dalvatec.gps;

import java.util.Vector;

public class TrackWriterAdapter {

	private static final long serialVersionUID = 6158275344561545265L;
	private static Vector interfaces = new Vector();	
	
	public void addInterface(TrackWriterInterface argInterface) {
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
	
	public static TrackWriterInterface getInterface(int idx) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
		return (TrackWriterInterface)interfaces.elementAt(idx);
	}
	
	public void showInterfaces() {
		for (int i = 0; i < interfaces.size(); i++) {
			System.out.println("Interface: " +
					((TrackWriterInterface)interfaces.elementAt(i)).getExtension());
		}
	}
}
