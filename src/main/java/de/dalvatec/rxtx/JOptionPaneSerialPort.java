package de.dalvatec.rxtx;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * a collection of methods to select a Serial Port
 */
public class JOptionPaneSerialPort extends JOptionPane{ 
	
	private static final long serialVersionUID = 7512867429831449026L;

	/**
	 * Static, like local, so the last constructed instance's Localizer is used by the static
	 * dialogs.
	 */
	private static int messageType = JOptionPane.QUESTION_MESSAGE;

	private static Localizer local;

	public JOptionPaneSerialPort(Localizer argLocal) {
		super();
		local = argLocal;
	}

	public JOptionPaneSerialPort(Object message, Localizer argLocal) {
		super(message);
		local = argLocal;
	}

	
	/**
	 * Shows an input Dialog with a list of all serial ports in the system
	 * The last port is preselected.
	 * @param parentComponent
	 * @param title
	 * @return selected port
	 * @throws HeadlessException
	 */
	public static String showInputDialog(Component parentComponent, String title) throws HeadlessException {		
		try{
			// lastElement throws on an empty port list, which is caught below and turns into a
			// null return.
			Vector<String> serialPortNames = Utils.serialPorts();
			String selectedPortName =  
				(String) JOptionPane.showInputDialog(
						parentComponent, 
						local.getBundleStr("serialPortSelect"), 
						title, 
						messageType, null, 
						serialPortNames.toArray(),
						serialPortNames.lastElement()
				);
			// Entries are expected as a port name, a space, then a description; only the name is
			// returned. An entry without a space makes substring throw, giving null.
			return (selectedPortName == null ? null : selectedPortName.substring(0, selectedPortName.indexOf(" ")));
		} catch ( Exception x ){
    		x.printStackTrace(); 
    		String msg = x.getClass().getName()+": "+x.getMessage();
    		System.err.println(msg);       		
			return null;    		
    	}
	}
	
	
	/**
	 * adds a preselected port
	 * selects the Port if preselection is not null 
	 * and preselects <var>initialSerialPort</var>
	 * @param parentComponent  Null
	 * @param title
	 * @param initialSerialPort if not null this string must be in selection list 
	 * @return selected port
	 * @throws HeadlessException
	 */
	public static String showInputDialog(Component parentComponent, String title, String initialSerialPort) throws HeadlessException {
		try{
			Vector<String> serialPortNames = Utils.serialPorts();
			String preselectSerialPort = serialPortNames.lastElement().toString();
			if (initialSerialPort != null){
				Iterator<String> spIt = serialPortNames.iterator();
				while (spIt.hasNext()){
					String serialPortName = spIt.next().toString();
					// Prefix match, the last matching entry wins, so "COM1" would also pick "COM10
					// ..." if listed later.
					if (serialPortName.startsWith(initialSerialPort)){
						preselectSerialPort = serialPortName;
					}
				}			
			}
			// Requires local to have been set by a constructor first; otherwise the
			// NullPointerException is caught and null is returned.
			String selectedPortName = (String) JOptionPane.showInputDialog(
						parentComponent, 
						local.getBundleStr("serialPortSelect"), 
						title, 
						messageType, 
						null, 
						serialPortNames.toArray(),
						preselectSerialPort
				);
			return (selectedPortName == null ? null : selectedPortName.substring(0, selectedPortName.indexOf(" ")));
		} catch ( Exception x ){
    		x.printStackTrace(); 
    		String msg = x.getClass().getName()+": "+x.getMessage();
    		System.err.println(msg);       		
			return null;    		
    	}		
	}
}
