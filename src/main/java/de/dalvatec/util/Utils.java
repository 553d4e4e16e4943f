package de.dalvatec.util;

import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Misc functions for platform detecting, file system helper, string helper and
 * creating misc components.
 */
public class Utils
{
	/** mark type: classic way point */
	public static final int MARK_NORMAL = 0x0000;
	/**
	 * Each mark type below is a distinct bit, and getListTypes must list every one of them with
	 * its description.
	 */
	public static final int MARK_INTERVAL = 0x0001;
	public static final int MARK_START_OF_EXERCISE = 0x0002;
	public static final int MARK_FINISHING_LINE = 0x0004;
	public static final int MARK_UPHILL = 0x0008;
	public static final int MARK_DOWNHILL = 0x0010;
	public static final int MARK_SERVICE = 0x0020;
	public static final int MARK_STOPPED = 0x0040;
	public static final int MARK_ORIENTEERING = 0x0080;
	public static final int MARK_U_TURN = 0x0100;
	public static final int MARK_SUMMIT = 0x0200;
	public static final int MARK_SPRINT = 0x0400;
	public static final int MARK_CRASH = 0x0800;
	public static final int MARK_TIMEOUT = 0x1000;
	public static final int MARK_END_OF_EXERCISE = 0x2000;
	public static final int MARK_OFF_ROAD = 0x4000;
	public static final int MARK_ROAD = 0x8000;
	public static final int MARK_HEAD_WIND = 0x10000;
	public static final int MARK_TAIL_WIND = 0x20000;
	public static final int MARK_SCORE = 0x40000;
	public static final int MARK_PENALTY = 0x80000;
	public static final int MARK_CICLO = 0x100000;
	public static final int MARK_TOURLINK = 0x200000;
	
	/**
	 * Separator of the "r,g,b" strings written by getColorStr and read by getColor.
	 */
	public static final String COLOR_SEP = ",";

	/** Logger */
	private static Logger logger = Logger.getLogger(Utils.class.getName());
	
	/**
	 * Get all available serial ports
	 * @return 	A vector containing the found serial port names or an short
	 * 			information in the case no rs232 port was available. The
	 * 			results are in the locale language.
	 */
	public static Vector<String> serialPorts()
		throws Exception
	{
		Localizer local = Settings.getLocal();
		String spInUse = local.getBundleStr("serialPortInUse");
		String spFree = local.getBundleStr("serialPortFree");		
		Vector<String> serialPortNames = new Vector<String>();
		
		if (commApiInstalled()) {
			CommPortIdentifier portId;
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			
			while (portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();
				String portName = portId.getName();
				// Only serial ports whose names contain "tty" or "com", and neither "bluetooth"
				// nor "nokia", are listed, in any letter case.
				if ((portId.getPortType() == CommPortIdentifier.PORT_SERIAL) 
						  && (portName.toLowerCase().indexOf("bluetooth") == -1)
						  && (portName.toLowerCase().indexOf("nokia") == -1)
						  && (portName.toLowerCase().indexOf("tty") >= 0 || portName.toLowerCase().indexOf("com") >= 0))
				{
					try {
						// Opening with a 100 ms timeout only probes whether the port is free, and
						// the port is closed again at once. The owner name is what other
						// applications see while the port is briefly held.
						SerialPort serialPort = (SerialPort) portId.open("de.dalvatec.device.ComControl", 100);
						serialPort.close();
						serialPortNames.add(portId.getName() + "  - " + spFree);
					}
					catch (PortInUseException pue) {
						// Entries are display strings made of the port name, two blanks, a dash
						// and the localized state, not bare port names.
						serialPortNames.add(portId.getName() + "  - " + spInUse);
					}
					catch (Exception e) {
						e.printStackTrace();
						String msg = e.getClass().getName() + ": " + e.getMessage() + "\nFailed to open port " + portId.getName();
						System.err.println(msg);
						logger.severe(msg);
					}
				}
			}
			// The vector is never empty. With no usable port, or without the native library, it
			// holds a single localized message instead.
			if(serialPortNames.size() == 0) {
				serialPortNames.add(local.getBundleStr("serialPortNotFound"));
			}
		} else {
			serialPortNames.add(local.getBundleStr("serialPortNoCommAPI"));
		}
		return serialPortNames;
	}

	/**
	 * Creates the key of a tour, 11 characters long.
	 * The param values must not be null
	 * @param firstName first name
	 * @param lastName last name
	 * @param tourStartDate start date as string e.g. "27.11.02"
	 * @param tourLengthOfTrip tour length as string e.g. "64:27:15"
	 * @return the key as string
	 */
	public static String createTourKey(String firstName, String lastName, String tourStartDate, String tourLengthOfTrip)
	{
		char[] keyChar = new char[11];
		char[] trans = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0',
				'1', '2', '3', '4', '5', '6', '7', '8', '9' };
		// Empty names fall back to fixed letters (A, A, B, Z), so the key keeps its 11-character
		// layout. A one-letter last name puts B at position 2 and repeats its letter at position
		// 3.
		keyChar[0] = (firstName.length() != 0) ? firstName.toUpperCase().charAt(0) : 'A';
		keyChar[1] = (lastName.length() != 0) ? lastName.toUpperCase().charAt(0) : 'A';
		keyChar[2] = (lastName.length() > 1) ? lastName.toUpperCase().charAt(1) : 'B';
		keyChar[3] = (lastName.length() != 0) ? lastName.toUpperCase().charAt(lastName.length() - 1) : 'Z';
		keyChar[4] = '-';
		try {
			// Fields are read by position as dd.mm. followed by the year from index 8 on. Day and
			// month index trans directly, so values up to 35 fit, while year, minutes and seconds
			// are taken modulo 36. Any parse failure, or an index past the 36-entry table such as
			// 36 or more hours, ends in the catch branch. Example: "27.11.2002" and "12:27:15"
			// give 1, L, C, M, 1, P, so names "a" and "bcd" yield "ABCD-1LCM1P".
			keyChar[5] = trans[Integer.parseInt(tourStartDate.substring(0, 2))];
			keyChar[6] = trans[Integer.parseInt(tourStartDate.substring(3, 5))];
			keyChar[7] = trans[Integer.parseInt(tourStartDate.substring(8)) % 36];
			keyChar[8] = trans[Integer.parseInt(tourLengthOfTrip.substring(0, 2))];
			keyChar[9] = trans[Integer.parseInt(tourLengthOfTrip.substring(3, 5)) % 36];
			keyChar[10] = trans[Integer.parseInt(tourLengthOfTrip.substring(6)) % 36];
		} catch (Exception ex)
		{
			// Any failure in the numeric part gives the suffix "ERROR!", so keys of such tours
			// collide whenever their name letters are equal.
			keyChar[5] = 'E';
			keyChar[6] = 'R';
			keyChar[7] = 'R';
			keyChar[8] = 'O';
			keyChar[9] = 'R';
			keyChar[10] = '!';
		}
		return new String(keyChar);
	}

	/**
	 * Copy ASCII file
	 */
	public static void copyFile(String nameFrom, String nameTo) throws Exception
	{
		BufferedReader in = null;
		BufferedWriter out = null;
		String str;
		FileOutputStream dest = new FileOutputStream(nameTo);

		out = new BufferedWriter(new OutputStreamWriter(dest));
		FileInputStream source = new FileInputStream(nameFrom);
		in = new BufferedReader(new InputStreamReader(source));

		// Copies line by line in the default charset. Every line, including a last one without a
		// terminator, is written with the platform line separator.
		while ((str = in.readLine()) != null) {
			out.write(str);
			out.newLine();
		}
		in.close();
		out.close();
	}

	/**
	 * Copy the file into a new file binary
	 * @param inFileString name of the file to copy
	 * @param outFileString name of the copy file
	 * @throws IOException 
	 */
	public static void copyFileBinary(String inFileString, String outFileString) throws IOException
	{
		DataInputStream in = null;
		DataOutputStream out = null;
		File inFile = null;
		File outFile = null;
		
		inFile = new File(inFileString);
		// The whole file is read into memory at once, and readFully throws EOFException if the
		// file shrinks after its length was taken.
		int filesize = (int) inFile.length();
		byte data[] = new byte[filesize];

		in = new DataInputStream(new FileInputStream(inFile));
		in.readFully(data);
		outFile = new File(outFileString);
		out = new DataOutputStream(new FileOutputStream(outFile));
		out.write(data, 0, filesize);
		in.close();
		out.close();
	}

	/**
	 * Fill a panel with JFormattedTextField which has a 2 colum text and field
	 * entry
	 * 
	 * @param label
	 * @param jtf
	 * @param editable
	 * @return
	 */
	public static JPanel createEntryFormattedTextField(String label, JFormattedTextField jtf, boolean editable)
	{
		jtf.setColumns(15);
		if (editable) {
			jtf.setEditable(true);
			// On focus loss, COMMIT_OR_REVERT keeps valid text as the new value and restores the
			// last value otherwise.
			jtf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		} else {
			jtf.setEditable(false);
		}
		jtf.setText("");
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());
		jtf.setMargin(new Insets(1, 10, 2, 4));
		jtf.setPreferredSize(new Dimension(80, 20));

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 1, 0));
		panel.add(Utils.createLabel(label + " ", Color.darkGray, Font.BOLD, 11));
		panel.add(jtf);

		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);
		// The trailing blank label keeps a small gap to the right of the field.
		superpanel.add(new JLabel(" "));

		return superpanel;
	}
	
	/**
	 * Fill a panel with JTextField which has a 2 colum text and field
	 * entry
	 * 
	 * @param label
	 * @param jtf
	 * @return
	 */
	public static JPanel createEntryTextField(String label, JTextField jtf)
	{
		jtf.setColumns(15);
		jtf.setEditable(false);
		jtf.setText("");
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 1, 0));
		panel.add(Utils.createLabel(label + " ", Color.darkGray, Font.BOLD, 11));
		panel.add(jtf);

		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);
		superpanel.add(new JLabel(" "));

		return superpanel;
	}

	/**
	 * Fill a panel with JTextField which has a 2 colum text and field entry
	 * 
	 * @param label
	 * @param fText
	 * @return
	 */
	public static JPanel createEntryTextField(String label, String fText)
	{
		JTextField jtf = new JTextField(fText);
		jtf.setColumns(15);
		jtf.setEditable(false);
		jtf.setFont(new Font(jtf.getFont().getName(), Font.PLAIN, 10));
		jtf.setPreferredSize(new Dimension(60, 20));
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 1, 0));
		panel.add(Utils.createLabel(label + " ", Color.black, Font.PLAIN, 12));
		panel.add(jtf);

		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);
		superpanel.add(new JLabel(" "));

		return superpanel;
	}

	/**
	 * Fill a panel with JTextField and Label
	 * 
	 * @param fText
	 * @param label
	 * @return
	 */
	public static JPanel createValueField(String fText, String label)
	{
		JTextField jtf = new JTextField(fText);
		jtf.setColumns(8);
		jtf.setEditable(false);
		jtf.setFont(new Font(jtf.getFont().getName(), Font.PLAIN, 10));
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2));
		panel.add(jtf);
		panel.add(new JLabel(label));

		return panel;
	}

	/**
	 * Fill a panel with a Combo Box which has a 2 colum text and entry
	 * 
	 * @param label
	 * @param jcb
	 * @param initValues
	 * @return
	 */
	public static JPanel createEntryComboBox(String label, JComboBox jcb, String[] initValues)
	{
		// Items are appended to any already present. initValues must not be empty, since
		// setSelectedIndex(0) on an empty box throws IllegalArgumentException.
		for (int e = 0; e < initValues.length; e++)
			jcb.addItem(initValues[e]);

		jcb.setEditable(true);
		jcb.setSelectedIndex(0);
		jcb.setBorder(BorderFactory.createLoweredBevelBorder());
		jcb.setPreferredSize(new Dimension(80, 20));

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 1, 0));
		panel.add(Utils.createLabel(label + " ", Color.darkGray, Font.BOLD, 11));
		panel.add(jcb);

		JPanel superpanel = new JPanel();
		superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
		superpanel.add(panel);
		superpanel.add(new JLabel(" "));

		return superpanel;
	}

	/**
	 * Create a label with a text and a font color
	 * 
	 * @param text
	 * @param col
	 * @return
	 */
	public static JLabel createLabel(String text, Color col)
	{
		JLabel label = new JLabel(text);
		label.setForeground(col);
		return label;
	}

	/**
	 * Create a label with a text and a font color
	 * 
	 * @param text
	 * @param col
	 * @return
	 */
	public static JLabel createLabel(String text, Color col, int style, int size)
	{
		JLabel label = new JLabel(text);
		label.setForeground(col);
		label.setFont(new Font(label.getFont().getName(), style, size));
		label.setVerticalAlignment(JLabel.TOP);
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}

	/**
	 * create a JRadioButton with rollover
	 */
	public static JRadioButton createRadioButton(String img, AbstractAction action)
	{
		final String tooltip = null;
		return createRadioButton(img, tooltip, action);
	}

	/**
	 * create a JRadioButton with rollover
	 * @param tooltip can be null
	 */
	public static JRadioButton createRadioButton(String img, String tooltip, AbstractAction action)
	{
		Localizer local = Settings.getLocal();
		ImageIcon icon = new ImageIcon(local.getURL(img));
		return createRadioButton(icon, tooltip, action);
	}

	/**
	 * create a JRadioButton with rollover
	 * @param tooltip can be null
	 * @param action can be null
	 */
	public static JRadioButton createRadioButton(ImageIcon ic, String tooltip, AbstractAction action)
	{
		Localizer local = Settings.getLocal();
		final JRadioButton button = new JRadioButton(ic);
		// tooltip is a resource bundle key, not the text shown.
		if (tooltip != null && tooltip.length() > 0)
			button.setToolTipText(local.getBundleStr(tooltip));
		button.setSelectedIcon(ic);
		button.setPressedIcon(ic);
		button.setRolloverIcon(ic);
		// The combination of
		// setRequestFocusEnabled(false)-setFocusPainted(false)-setBorderPainted(false)
		button.setRequestFocusEnabled(false);
		if(action != null) {
			button.addActionListener(action);
		}
		button.setBorderPainted(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		// The border is shown only while the mouse is over an enabled button, giving the rollover
		// effect, and the same icon is used for every state.
		button.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				if (button.isEnabled())
					button.setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e)
			{
				button.setBorderPainted(false);
			}
		});
		button.setFocusPainted(false);

		return button;
	}

	public static JLabel createLargeLabel(String text, Color col)
	{
		return createLabel(text, col, Font.BOLD, 18);
	}

	/**
	 * Get the list of mark types
	 * 
	 * @return list of types as LinkedHastMap<Integer,String>
	 */
	@SuppressWarnings("boxing")
	public static LinkedHashMap<Integer, String> getListTypes()
	{
		// Capacity 23 matches the 23 entries. Insertion order is kept, so lists built from this
		// map show the types in this order. The descriptions are also what getMarkType matches, so
		// changing one changes which string maps back to its type.
		LinkedHashMap<Integer, String> listTypes = new LinkedHashMap<Integer, String>(23);

		// MARK_NORMAL has an empty description, so getMarkType("") returns 0.
		listTypes.put(new Integer(MARK_NORMAL), "");
		listTypes.put(new Integer(MARK_INTERVAL), "interval");
		listTypes.put(new Integer(MARK_START_OF_EXERCISE), "start of exercise");
		listTypes.put(new Integer(MARK_FINISHING_LINE), "finishing line");
		listTypes.put(new Integer(MARK_UPHILL), "uphill");
		listTypes.put(new Integer(MARK_DOWNHILL), "downhill");
		listTypes.put(new Integer(MARK_SERVICE), "service");
		listTypes.put(new Integer(MARK_STOPPED), "stopped");
		listTypes.put(new Integer(MARK_ORIENTEERING), "orienteering point");
		listTypes.put(new Integer(MARK_U_TURN), "u-turn");
		listTypes.put(new Integer(MARK_SUMMIT), "summit / peak");
		listTypes.put(new Integer(MARK_SPRINT), "sprint");
		listTypes.put(new Integer(MARK_CRASH), "crash");
		listTypes.put(new Integer(MARK_TIMEOUT), "timeout");
		listTypes.put(new Integer(MARK_END_OF_EXERCISE), "end of exercise");
		listTypes.put(new Integer(MARK_OFF_ROAD), "off road");
		listTypes.put(new Integer(MARK_ROAD), "road");
		listTypes.put(new Integer(MARK_HEAD_WIND), "head wind");
		listTypes.put(new Integer(MARK_TAIL_WIND), "tail wind");
		listTypes.put(new Integer(MARK_SCORE), "Score / goal");
		listTypes.put(new Integer(MARK_PENALTY), "penalty");
		listTypes.put(new Integer(MARK_CICLO), "HACtronic marker");
		listTypes.put(new Integer(MARK_TOURLINK), "Tourlink marker");

		return listTypes;
	}

	/**
	 * Get the mark type from the description string
	 * @param value type description
	 * @return mark type or -1 if the description isn't available
	 * per default marker types and their descriptions are maintained in 
	 * method getListTypes()
	 */
	public static int getMarkType(String value)
	{
		LinkedHashMap<Integer, String> listTypes = getListTypes();
		int ret = -1;
		// Needs an exact, case-sensitive match on the description, and gives -1 when no type has
		// it.
		if(listTypes.containsValue(value))
		{
			for (Iterator<Integer> it = listTypes.keySet().iterator(); it.hasNext();) {
				ret = Integer.parseInt(it.next().toString());
				if(listTypes.get(new Integer(ret)).toString().equals(value)) {
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * Method to send an email using the platform specific email client.
	 * Prepares the URI objects and calls the desktop APIs mail method.
	 * @param subject	Subject of the email
	 * @param body		Body (text) of the email
	 * @param attachment	Attachment, currently not used
	 */
	public static void sendEmail(String subject, String body, String attachment) {
		try {
			// Escape blanks and other characters not allowed in a URI in subject and body;
			// escapes the callers already put in the body, such as "%0A", are kept
			subject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20");
			body = URLEncoder.encode(body, "UTF-8").replace("+", "%20").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
			// Open a URI in mail client with subject and body
			Desktop.getDesktop().mail(new URI("mailto:?subject=" + subject + "&body=" + body));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String getMarkTypeDesc(int type)
	{
		LinkedHashMap<Integer, String> listTypes = getListTypes();
		try {
			// HashMap.get returns null for a value that is not a single listed type, for example
			// two flags OR-ed together.
			return listTypes.get(new Integer(type));
		} catch (Exception ex)
		{
			return "?" + String.valueOf(type);
		}
	}

	/**
	 * Prints an info message on the stdout
	 * @param 	name 	name of the key
	 * @param 	value	value of the key or null if there is no value
	 * @param	unit 	unit of the key value
	 */
	public static void printInfo(String name, String value, String unit)
	{
		StringBuffer b = new StringBuffer(name);
		if (value != null)
		{
			// Names are padded to 22 characters so the colons of consecutive lines align. The unit
			// follows the value without a blank, and a null value prints the name alone.
			while (b.length() < 22)
				b.append(' ');
			b.append(": ");
			b.append(value);
			if(unit != null) {
				b.append(unit);
			}
		}
		System.out.println(b);
	}

	public static Color getColor(String argValue)
	{
		// Expects three decimal components such as "255,128,0". Fewer parts throw
		// ArrayIndexOutOfBoundsException, components outside 0 to 255 make Color throw
		// IllegalArgumentException, and extra parts are ignored.
		String colValue[] = argValue.split(COLOR_SEP);
		return new Color(Integer.parseInt(colValue[0]), Integer.parseInt(colValue[1]), Integer.parseInt(colValue[2]));
	}

	public static String getColorStr(Color argValue)
	{
		// Writes the format getColor reads, and alpha is dropped.
		return String.valueOf(argValue.getRed()) + COLOR_SEP + String.valueOf(argValue.getGreen()) + COLOR_SEP + String.valueOf(argValue.getBlue());
	}

	public static String pad(int value, int length)
	{
		// Uppercase hex, left padded with zeros, and a longer value is never cut: pad(255, 4)
		// gives "00FF" and pad(0x12345, 4) gives "12345".
		String h = Integer.toString(value, 16).toUpperCase();
		if (h.length() >= length)
			return h;

		StringBuffer r = new StringBuffer();

		length -= h.length();
		while (--length >= 0)
			r.append('0');
		r.append(h);

		return r.toString();
	}

	public static String pad(int value, int length, int radix)
	{
		// Same rules in the given radix: pad(5, 5, 2) gives "00101".
		String h = Integer.toString(value, radix).toUpperCase();
		if (h.length() >= length)
			return h;

		StringBuffer r = new StringBuffer();

		length -= h.length();
		while (--length >= 0)
			r.append('0');
		r.append(h);

		return r.toString();
	}

	public static int hexstr2int(int value)
	{
		// Reads the hex digits of value as a decimal number, e.g. 0x25 gives 25. A value with a
		// hex digit a to f makes parseInt throw NumberFormatException.
		String h = Integer.toString(value, 16);
		return Integer.parseInt(h);
	}

	/**
	 * Convert a signed java byte into its unsigned value 0-255.
	 */
	public static int unsign(byte b)
	{
		// Example: -1 becomes 1 and then 0x80 - 1 + 0x80 = 255, and -128 gives 128. Non-negative
		// values stay as they are.
		int val = (int) b;
		if (val < 0)
		{
			val = val * -1;
			val = 0x80 - val + 0x80;
		}
		return val;
	}

	/*
	 * Convert an unsigned value 0-255 into the signed java byte value
	 * -128 to +127.
	 */
	public static int sign(int b)
	{
		// The cast keeps the low 8 bits: 200 gives -56, 255 gives -1, and values above 255 lose
		// their high bits.
		int val = (byte) b;
		return val;
	}

	/*
	 * Format time in seconds to hh:mm:ss
	 */
	public static String formatTmSec(int secds)
	{
		// Example: 3725 seconds give "1:2:5", which formatTm pads to "01:02:05".
		int hrs = (secds / 3600);
		int min = (secds - hrs * 3600) / 60;
		int sec = (secds - hrs * 3600 - min * 60);

		if (hrs >= 24)
		{
			return formatTm(String.valueOf((hrs / 24)) + "T " + String.valueOf(hrs % 24) + ":" + String.valueOf(min) + ":" + String.valueOf(sec));
		}
		return formatTm(String.valueOf(hrs) + ":" + String.valueOf(min) + ":" + String.valueOf(sec));
	}

	/*
	 * Format float value
	 */
	public static String formatFloat(float val)
	{
		String tmpStr = String.valueOf(val);
		int pos = tmpStr.indexOf(".");
		if (pos != -1) // Float with decimals
		{
			// Cuts after one decimal without rounding, so 2.96f gives "2.9".
			if (pos + 2 < tmpStr.length()) // more then one decimal
			{
				tmpStr = tmpStr.substring(0, pos + 2); // cut off all after one
				// decimal
			}
		}
		return tmpStr;
	}

	/*
	 * Format double value
	 */
	public static String formatDouble(double val)
	{
		String tmpStr = String.valueOf(val);
		int pos = tmpStr.indexOf(".");
		if (pos != -1) // Double with decimals
		{
			// Cuts after one decimal without rounding, so 2.96 gives "2.9".
			if (pos + 2 < tmpStr.length()) // more then one decimal
			{
				tmpStr = tmpStr.substring(0, pos + 2); // cut off all after one
				// decimal
			}
		}
		return tmpStr;
	}

	/*
	 * Format time string to hh:mm:ss
	 */
	public static String formatTm(String t)
	{
		// Any 8-character string is returned unchanged. With one colon the parts are minutes and
		// seconds: "5:7" gives "00:05:07" and "1:2:3" gives "01:02:03". A string without a colon
		// throws.
		if (t.length() == 8)
			return t;
		int pos1 = t.indexOf(":");
		int pos2 = t.lastIndexOf(":");
		String h = "00";
		String m, s;
		if (pos1 == pos2)
		{
			m = t.substring(0, pos1);
			s = t.substring((pos1 + 1), t.length());
		} else
		{
			h = t.substring(0, pos1);
			m = t.substring((pos1 + 1), pos2);
			s = t.substring((pos2 + 1), t.length());
		}
		if (s.length() == 1)
			s = "0" + s;
		if (m.length() == 1)
			m = "0" + m;
		if (h.length() == 1)
			h = "0" + h;

		return h + ":" + m + ":" + s;
	}

	/*
	 * Format date string to DD.MM.YYYY
	 */
	public static String formatDate(String d)
	{
		// Any 10-character string is returned unchanged. Two-digit years below 40 become 20xx and
		// the rest 19xx: "1.2.05" gives "01.02.2005" and "3.4.75" gives "03.04.1975".
		if (d.length() == 10)
			return d;
		String day = d.substring(0, d.indexOf("."));
		String mon = d.substring((d.indexOf(".") + 1), d.lastIndexOf("."));
		String year = d.substring((d.lastIndexOf(".") + 1), d.length());

		// Fill up with leading 0 if needed
		if (day.length() == 1)
			day = "0" + day;
		if (mon.length() == 1)
			mon = "0" + mon;
		if (year.length() == 2)
		{ // Check if year is given only with two numbers
			// Values between 00 and 39 are later then 2000
			// Values between 40 and 99 are later then 1940
			if (Integer.parseInt(year) < 40)
			{
				year = "20" + year;
			} else
			{
				year = "19" + year;
			}
		}

		return day + "." + mon + "." + year;
	}

	/*
	 * Format time string to hh:mm
	 */
	public static String formatTime(String t)
	{
		// Any 5-character string is returned unchanged, and "9:5" gives "09:05".
		if (t.length() == 5)
			return t;
		String hrs = t.substring(0, t.indexOf(":"));
		String min = t.substring((t.indexOf(":") + 1), t.length());

		// Fill up with leading 0 if needed
		if (hrs.length() == 1)
			hrs = "0" + hrs;
		if (min.length() == 1)
			min = "0" + min;

		return hrs + ":" + min;
	}

	/*
	 * Format AVS time
	 */
	public static String formatAVS(double val)
	{
		String ssStr, tmpStr;
		double avs2mm, avs2ss;

		// val is minutes with a decimal fraction, and the fraction is turned into seconds.
		// Example: 4.5 gives "4:30".
		avs2mm = val;
		// Below 1 the divisor is 0 and the double remainder is NaN. NaN casts to 0, so 0.5 prints
		// as "0:00".
		avs2ss = avs2mm % (int) avs2mm;
		avs2ss *= 100;
		// Example: 4.05 leaves a fraction slightly under 0.05, so 100 times it is just under 5.
		// The offset lifts it to 5, and the result is "4:03" instead of "4:02".
		avs2ss += 0.001; // add a little bit to prevent wrong rounding problems
		avs2ss = (avs2ss * 60) / 100;
		ssStr = String.valueOf((int) avs2ss);

		tmpStr = String.valueOf((int) avs2mm) + ":";
		if (ssStr.length() == 1)
			tmpStr += "0";
		tmpStr += ssStr;
		return tmpStr;
	}

	/**
	 * Calculate and return age with a calendar
	 * @param	argDate	birthdate as String
	 * @return	actual age as String 
	 */
	@SuppressWarnings("unused")
	public static String getAge(String argDate)
	{
		String result = new String("35");
		
		Calendar bikerBirth = getCalendarFromString(argDate);

		Calendar actDate = Calendar.getInstance(Locale.GERMANY);
		actDate.setMinimalDaysInFirstWeek(4);
		actDate.setFirstDayOfWeek(Calendar.MONDAY);

		int years = actDate.get(Calendar.YEAR) - bikerBirth.get(Calendar.YEAR);
		// One year less while this year's birthday has not come yet, compared by month and then by
		// day of month.
		if (actDate.get(Calendar.MONTH) < bikerBirth.get(Calendar.MONTH)
				|| (actDate.get(Calendar.MONTH) == bikerBirth.get(Calendar.MONTH) && actDate.get(Calendar.DAY_OF_MONTH) < bikerBirth.get(Calendar.DAY_OF_MONTH)))
		{
			years--;
		}

		// Zero or negative ages return the default "35". This also happens when argDate cannot be
		// parsed and the calendar keeps today's date.
		if (years > 0)
			result = String.valueOf(years);

		return result;
	}

	public static String getLookAndFeelName(String lookAndFeelClassName)
	{
		// Takes the part between the last '.' and "Look", e.g.
		// "javax.swing.plaf.metal.MetalLookAndFeel" gives "Metal". A class name without "Look"
		// throws StringIndexOutOfBoundsException.
		return lookAndFeelClassName.substring(lookAndFeelClassName.lastIndexOf('.') + 1, lookAndFeelClassName.lastIndexOf("Look"));
	}

	/**
	 * A try and error approach to select a look and feel according to the 
	 * operating system.
	 * @param mode	0: default LF
	 * 				1: system LF
	 * 				2: skin LF (Aqua on Mac)
	 * 				3: motif LF
	 */
	public static void setupLookAndFeel(int mode)
	{
		try
		{
			// Modes other than 0 to 3 change nothing. Failures are only printed, so the current
			// look and feel stays in place.
			if(mode == 0)
			{
				if (getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal"))
				{
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} else
				{
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				}				
			}
			else if (mode == 1)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			else if (mode == 2)
			{
				if (getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Aqua"))
				{
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} else
				{
					UIManager.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
				}				
			}
			else if (mode == 3)
			{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
			}
		} catch (Exception exc)
		{
			exc.printStackTrace();
			String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n" + "Error loading L&F: !";
			System.err.println(msg);
		}
	}
	
	/**
	 * Check if CommAPI (rxtx) is installed on the current system,
	 * by looking for the native library in the java library path.
	 * @return true, if CommAPI files are installed.
	 */
	public static boolean commApiInstalled()
		throws Exception
	{
		boolean isInstalled = false; 
		String libWin32 = "rxtxSerial.dll";
		String libOSX = "librxtxSerial.jnilib";
		String libLinux = "librxtxSerial.so";
		String libSolaris = "librxtxSerial.so";
		String libDefault = "librxtxSerial.so";

		// Use lower case OS name
		String osName = System.getProperties().getProperty("os.name").toLowerCase();
		String rxtxLibName = "";
		if (osName != null) {
			// The path seperator depends on the OS
			String osPathSep = osName.startsWith("windows") ? ";" : ":";
			// java.library.path uses ';' on Windows and ':' elsewhere.
			String jlp[] = System.getProperty("java.library.path").split(osPathSep);
			
			// The result is true if any path entry holds the library for this OS, and every entry
			// is still checked.
			for(int e = 0; e < jlp.length; e++) {
				// check every element of the java library path
				if (osName.startsWith("windows")) {
					rxtxLibName = jlp[e] + File.separator + libWin32;
				} else if (osName.startsWith("mac")) {
					rxtxLibName = jlp[e] + File.separator + libOSX;
				} else if (osName.startsWith("linux")) {
					rxtxLibName = jlp[e] + File.separator + libLinux;
				} else if (osName.startsWith("sun")) {
					rxtxLibName = jlp[e] + File.separator + libSolaris;
				} else {
					// Other OS 
					rxtxLibName = jlp[e] + File.separator + libDefault;
				}
				try {
					File testFile = new File(rxtxLibName);
					if(testFile.exists()) {
						isInstalled = true;
					}
				} catch(SecurityException ex) {
					throw ex;
				}
			} // for
		}
		return isInstalled;
	}

	/**
	 * Look, if version file on server is newer than our actual version.
	 * @param serverURL name with full path.
	 * @return	version on the server or version 1.11 if the version file couldn't be loaded
	 */
	public static Version getVersionOnServer(String serverURL)
	{
		Properties verProp = new Properties();
		try
		{
			// Only URLs starting with lower-case "http:" are fetched. Any other value, a missing
			// "version" key or any failure yields 1.11.
			if(!serverURL.startsWith("http:")) {
				return new Version(1, 11);
			}
			URL url = (new URL(serverURL));
			URLConnection conn = url.openConnection();
			verProp.load(conn.getInputStream());
			if (verProp.containsKey("version"))
			{
				// Quotes and semicolons become blanks and are trimmed, so a line version="2.3";
				// yields 2.3.
				return new Version(verProp.getProperty("version").replace('\"', ' ').replace(';', ' ').trim());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
		}
		return new Version(1, 11);
	}
	
	/**
	 * Extract the http address from a string which may have a local path
	 * in front of it and fix the separators of the address.
	 */
	public static String extractHttpAdress(String inFileName)
	{
		if(inFileName == null) {
			return null;
		}
		// Everything before the first "http:" is dropped. A name without "http:" makes
		// substring(-1) throw StringIndexOutOfBoundsException, and a null name gives null.
		inFileName = inFileName.substring(inFileName.indexOf("http:"));
		if (OperatingSystem.isWindows())
		{
			inFileName = inFileName.replace('\\', '/');
		}
		inFileName = inFileName.replaceFirst("http:/", "http://");
		System.out.println(inFileName);
		return new String(inFileName);
	}
	
	public static String extractLocalAddress(String inFileName)
	{
		if(inFileName == null) {
			return null;
		}
		if (OperatingSystem.isWindows())
		{
			inFileName = inFileName.replace('/', '\\');
		} else {
			// Just in case we have a wrong file separator
			inFileName = inFileName.replace('\\', '/');
		}
		return new String(inFileName);
	}

	public static String extractUniversalAddress(String inFileName)
	{
		if(inFileName == null) {
			return null;
		}
		inFileName = inFileName.replace('\\', '/');
		return new String(inFileName);
	}

	/**
	 * update the java system property for the http or mailer to use the
	 * selected user agent so that the user web browser is used for these jobs
	 */
	public static void updateBrowserSettings(Settings settings)
	{
		System.setProperty("edu.stanford.ejalbert.preferred.browser", settings.getUserBrowser());
	}

	/**
	 * Update the java system properties for the http server so that proxy
	 * settings will be applied
	 */
	public static void updateProxySettings(Settings settings)
	{
		String httpHost = "";
		String httpPort = ""; 
		String httpUser = ""; 
		String httpPassword = "";
		
		if (settings.isHttpProxyUseProxy())
		{
			httpHost = settings.getHttpProxyHost();
			httpPort = settings.getHttpProxyPort();
			if (settings.isHttpProxyAuthentifyAtProxy())
			{
				httpUser = settings.getHttpProxyUser();
				httpPassword = settings.getHttpProxyPassword();
				// A null password becomes empty so toCharArray in the authenticator cannot fail
				// and setProperty gets no null value.
				if(httpPassword == null) {
					httpPassword = "";
				}
				// final copies for use in the anonymous authenticator
				final String user = httpUser;
				final String pw = httpPassword;
				// Authenticator.setDefault is JVM-wide, so this authenticator answers every later
				// credential request with the proxy user and password until another one is set.
				Authenticator.setDefault(new Authenticator()
				{
					public PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(user, pw.toCharArray());
					}
				});
			}
			System.setProperty("proxySet", "true");
		} else
		{
			System.setProperty("proxySet", "false");
		}
		// Without a proxy all four properties are set to empty strings, replacing earlier values.
		System.setProperty("http.proxyHost", httpHost);
		System.setProperty("http.proxyPort", httpPort);
		System.setProperty("http.proxyUser", httpUser);
		System.setProperty("http.proxyPassword", httpPassword);
	}
	
	/**
	 * Copy all existing tour log data into another directory. <br>
	 * The parameters maybe can as well be values normally used in
	 * System.getProperty("user.dir") and Settings.getDataDirectory()
	 * @param sourceDir directory where the files are located to be copied
	 * @param targetDir directory where the files are copied to
	 */
	public static void copyBxpTourData(String sourceDir, String targetDir) throws IOException
	{
		IOException exception = null;
		
		if(sourceDir == null || targetDir == null) {
			return;
		}
		File sourceFile = new File(sourceDir);
		
		if (sourceFile.exists() && sourceFile.isDirectory())
		{			
			File targetFile = new File(targetDir);
			if(!targetFile.exists()) {
				targetFile.mkdirs();
			}
			// The tour log files and maintanence file to copy
			String listTourFiles[] = 
			{
				"tours.dat", 
				"maintanence.dat", 
				"train.ini", 
				"waypoints.dat", 
				"collateral.dat"
			};
			
			ArrayList<String> fileNames = new ArrayList<String>();
			
			String filesToCopy[] = sourceFile.list();
			for (int i = 0, count = filesToCopy.length; i < count; i++)
			{
				String fileName = filesToCopy[i];
				File file = new File(sourceDir + File.separatorChar + fileName);
				// Top-level files are copied only if named in listTourFiles. Every directory is
				// copied unless it starts with "." or is one of the program directories listed
				// below.
				if (file.isFile())
				{
					if(arrayContainsValue(listTourFiles, fileName)) {
						fileNames.add(fileName);
					}						
				} else
				{
					// The non-short-circuit '|' evaluates every test but gives the same result as
					// '||'.
					if(! (   fileName.startsWith(".")
					       |	fileName.equals("bin")
					       |	fileName.equals("doc")
					       |	fileName.equals("deployment")
					       |	fileName.equals("runtime")
					       |	fileName.equals("lib")
					       |	fileName.equals("src")
					       |	fileName.equals("themepacks")
                           |    fileName.equals("DalvaTec.app")
					       |	fileName.equals("Uninstaller"))) {
						fileNames.add(fileName);						
					}					
				}
			}
			//	Copy all selected directories and files
			for (Iterator<String> it = fileNames.iterator(); it.hasNext();)
			{
				String fn = it.next().toString();
				File sourcefile = new File(sourceDir + File.separatorChar + fn);
				if (sourcefile.isFile())
				{
					try
					{
						IOFileHandler.copyFile(sourceDir + File.separatorChar + fn, targetDir);
					} catch (IOException ioe)
					{
						exception = ioe;
					}
				} else
				{
					try
					{
						// A directory is copied as a whole into a subdirectory of the same name
						// under targetDir, while a single file goes straight into targetDir.
						IOFileHandler.copyFiles(sourceDir + File.separatorChar + fn, targetDir + File.separatorChar + fn);
					} catch (IOException ioe)
					{
						exception = ioe;
					}
				}
			}
		}
		
		// Copying goes on after a failure, and only the last IOException caught is rethrown once
		// every entry has been tried.
		if(exception != null) {
			throw exception;
		}
	}
		
	/**
	 * Delete all existing tour log data from the directory. 
	 * The parameter is mostly the Settings.getDefaultDataDirectory().
	 * Tour log files are:
	 * <br>
	 * - tours.dat<br>
	 * - maintanence.dat<br> 
	 * - train.ini<br>
	 * - waypoints.dat<br>
	 * - collateral.dat<br>
	 * @param directory directory where the files are located to be deleted
	 */
	public static void deleteBxpTourData(String directory)
	{
		if(directory == null) {
			return;
		}
		
		File sourceFile = new File(directory);
		if (sourceFile.exists() && sourceFile.isDirectory())
		{
			// Delete the tour log files and maintanence file 
			String listTourFiles[] = 
			{
				"tours.dat", 
				"maintanence.dat", 
				"train.ini", 
				"waypoints.dat", 
				"collateral.dat"
			};
			
			ArrayList<String> fileNames = new ArrayList<String>();
			
			String filesToDelete[] = sourceFile.list();
			for (int i = 0, count = filesToDelete.length; i < count; i++)
			{
				String fileName = filesToDelete[i];
				File file = new File(directory + File.separatorChar + fileName);
				// Uses the same selection as copyBxpTourData: listed tour files at top level, and
				// every directory not hidden and not in the program list. Selected directories are
				// removed with all their content.
				if (file.isFile())
				{
					if(arrayContainsValue(listTourFiles, fileName)) {
						fileNames.add(fileName);
					}						
				} else
				{
					if(! (   fileName.startsWith(".")
					       |	fileName.equals("bin")
					       |	fileName.equals("doc")
					       |	fileName.equals("deployment")
					       |	fileName.equals("runtime")
					       |	fileName.equals("lib")
					       |	fileName.equals("src")
					       |	fileName.equals("themepacks")
                           |    fileName.equals("DalvaTec.app")
					       |	fileName.equals("Uninstaller"))) {
						fileNames.add(fileName);						
					}					
				}
			}
			//	Delete all selected directories,... and the files selected
			for (Iterator<String> it = fileNames.iterator(); it.hasNext();)
			{
				String fn = it.next().toString();
				File sourcefile = new File(directory + File.separatorChar + fn);
				if (sourcefile.isFile())
				{
					sourcefile.delete();
				} else
				{
					IOFileHandler.deleteDirectory(directory + File.separatorChar + fn);
				}
			}
		}
	}
	
	/**
	 * Sort and search if a pattern is in an array
	 */
	public static boolean arrayContainsValue(Object[] array, Object value)
	{
		// Sorts the caller's array in place because binarySearch only gives a defined result on a
		// sorted array, so the array passed in is reordered as a side effect. All elements and the
		// value must be mutually Comparable.
		Arrays.sort(array);
		return Arrays.binarySearch(array, value) >= 0;
	}
	
	/**
	 * Look for an existing settings file and copy it to the first backup file.
	 * An existing first backup file is renamed to the second backup file,
	 * an existing second backup file is deleted first.
	 * @param directory directory where to search for an existing settings file
	 */
	public static void backupSettingsFile(String directory)
	{
		File settingsFile = new File(directory, "dalvatec.ini");
		File firstSettingsBackupFile = new File(directory, "dalvatec.ini_backup1");
		File secondSettingsBackupFile = new File(directory, "dalvatec.ini_backup2");

		try {
			// The second backup is deleted before the rename so the target name is free, since
			// File.renameTo does not replace an existing file on every platform. The results of
			// delete and renameTo are not checked.
			if(firstSettingsBackupFile.isFile()) {
				secondSettingsBackupFile.delete();				
				firstSettingsBackupFile.renameTo(secondSettingsBackupFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "Error while rename the ini files!";
			System.err.println(msg);
		}

		try {
			if(settingsFile.isFile()) {
				// Copying runs after the rotation, so the newest copy always lands in the first
				// backup file and at most two older generations exist.
				IOFileHandler.copyFile(settingsFile.getPath(), firstSettingsBackupFile.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "Error while cpying the ini files to backup!";
			System.err.println(msg);
		}
	}

	/**
	 * This method creates backup files of the bxp files consisting of all
	 * tour log files and the ini file.
	 * @param comp		component for the location of the backup info window
	 */  
	public static void backupBxpFiles(Component comp, Settings settings, TourLogsData data)
	{
		Localizer local = Settings.getLocal();
		if(settings.isActivateBackup()) {
			settings.setStartsSinceLastBackup(settings.getStartsSinceLastBackup() + 1);
			// The counter rises on every call while backups are active, and a backup runs once it
			// exceeds the interval, after which it restarts at 1. Example: with an interval of 5,
			// counter 5 becomes 6, a backup starts and the counter is 1 again, so one backup runs
			// every 5 calls.
			if(settings.getStartsSinceLastBackup() > settings.getBackupInterval()) {
				settings.setStartsSinceLastBackup(1);
				// Execute thread to start processing
				new BackupThread(local, settings.getDataDirectory(), comp, data).execute();
			}			
		}
	}

	/**
	 * Execute the creation of a tour log backup file in an own thread.
	 * This can be important to get an 'on top' display of an information 
	 * windows.
	 */
	public static class BackupThread extends SwingWorker 
	{
		private Localizer local;
		private String directory;
		private Component comp;
		private TourLogsData data;
		JFrame pum;
		
		/**
		 * Creates the backup thread instance.
		 * @param argDirectory 	The directory of the files to back up
		 * @param argComponent 	The component for the location of the window
		 * 						of the pop up window of the backup progress.
		 */
		public BackupThread(Localizer argLocal, String argDirectory, Component argComponent, TourLogsData argData)
		{
			this.local = argLocal;
			this.directory = argDirectory;
			this.comp = argComponent;
			this.data = argData;
		}

		/**
		 * Shows the info window and creates the zip file in the background.
		 * @return none
		 */
		@Override
		protected Object doInBackground() 
		{
			// Runs createTourZipFile off the event dispatch thread while an always-on-top frame
			// shows that a backup is in progress.
			pum = new JFrame();
			pum.add(new JLabel(local.getBundleStr("backup.createFromTourFiles")));
			pum.setAlwaysOnTop(true);
			pum.setLocationRelativeTo(comp);
			pum.setTitle(local.getBundleStr("progname"));
			pum.pack();
			pum.setVisible(true);

			createTourZipFile(this.directory, data);
			return null;
		}
		
		@Override
		protected void done() 
		{
			// done runs on the event dispatch thread after doInBackground has ended, also when it
			// threw, so the info frame is closed in both cases.
			pum.setVisible(false);
			pum.dispose();
		}	
	}

	/**
	 * Pack the existing tour log files, the ini file and all collateral
	 * files of the tour data into one time stamped zip file in the directory.
	 * @return name of the zip file or null on error
	 */
	public static String createTourZipFile(String directory, TourLogsData data)
	{
		SimpleDateFormat sdf = new SimpleDateFormat ( "yyMMdd-HHmm" );
		// The name has minute resolution, so two backups in the same minute use the same file
		// name.
		String zipFileName = "bXp_Backup_" + sdf.format(new Date()) + ".zip";
		
		// the data files under the names of the bundle, by which the program writes them
		Localizer local = Settings.getLocal();
		String fileName[] = {
				local.getBundleStr("toursfile"),
				local.getBundleStr("maintenancefile"),
				"dalvatec.ini",
				local.getBundleStr("trainfile"),
				local.getBundleStr("overlayfile"),
				local.getBundleStr("exportFile"),
				local.getBundleStr("planningfile")
		};
		
		// The HashSet puts every file into the zip only once, and its iteration order, and so the
		// entry order, is not fixed.
		HashSet<String> fileNames = new HashSet<String>();

		for (int i = 0; i < fileName.length; i++) {
			File tmpFile = new File(directory + File.separator + fileName[i]);
			if(tmpFile.exists()) {
				fileNames.add(fileName[i]);			
			}
		}
		
		// Get all collaterial and workout files
		List<String> list1 = data.getExtensions();
		List<String> list2 = data.getTexts();
		
		for (String e : list1) {
			String colatName = extractLocalAddress(e);
			// Collateral paths are stored relative to directory. The leading "." and separator are
			// dropped so the zip entry name matches the file under directory. A name already
			// present, including the fixed files above, is kept once and only logged.
			if(colatName.startsWith("." + File.separator)) {
				colatName = colatName.substring(colatName.indexOf("." + File.separator) + 2);
			}
			boolean ret = fileNames.add(colatName);
			if(!ret) {
				String msg = "Duplicate Entry for ZIP File: " + colatName;
				System.out.println(msg);
				logger.info(msg);
			}
		}
		for (String s : list2) {
			String colatName = extractLocalAddress(s);
			if(colatName.startsWith("." + File.separator)) {
				colatName = colatName.substring(colatName.indexOf("." + File.separator) + 2);
			}
			boolean ret = fileNames.add(colatName);
			if(!ret) {
				String msg = "Duplicate Entry for ZIP File: " + colatName;
				System.out.println(msg);
				logger.info(msg);
			}
		}
		
		File zipFile = new File(directory + File.separator + zipFileName);
		try {
			IOFileHandler.zip(zipFile, fileNames, new File(directory));
			return zipFileName;
		} catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);			
		}
		return null;
	}

	/**
	 * XOR encode the input string with a given seed.
	 * Every character in text is encoded into four characters (hex)
	 */
	public static String xorEncode(String text, long seed)
	{
		Random rnd = new Random(seed);
		StringBuffer r = new StringBuffer();

		for (int i = 0; i < text.length(); i++)
		{
			// Both xorEncode and xorDecode draw nextInt(65535) from a Random with the same seed,
			// so the n-th key value matches on both sides. Changing the bound or the order of
			// draws in only one of them breaks decoding. The key is 0 to 65534 and a char is 0 to
			// 65535, so the XOR is never negative and never above 0xFFFF.
			int rndInt = rnd.nextInt(65535);
			int xorInt = text.charAt(i) ^ rndInt;
			// Every character always gives exactly four uppercase hex digits because the XOR fits
			// in 16 bits, and xorDecode relies on this fixed width. Example: 'A' (0x41) XOR a key
			// of 0x1234 gives 0x1275, written "1275".
			r.append(pad(xorInt, 4));
		}
		return new String(r);
	}

	/**
	 * XOR decode the input string with a given seed 
	 */
	public static String xorDecode(String text, long seed)
	{
		Random rnd = new Random(seed);
		StringBuffer r = new StringBuffer();

		// Input length must be a multiple of four and hold only hex digits. A short tail makes
		// substring throw, and anything else makes parseInt throw NumberFormatException. An empty
		// string decodes to an empty string.
		for (int i = 0; i < text.length(); i = i + 4)
		{
			int tmpInt = Integer.parseInt(text.substring(i, (i + 4)), 16);
			int rndInt = rnd.nextInt(65535);
			char xorInt = (char) (tmpInt ^ rndInt);
			r.append(String.valueOf(xorInt));
		}
		
		return new String(r);
	}

	/**
	 * Delete the preleading phrase "./" from the file name
	 * with maintain the correct File separator char
	 */
	public static String delRelativePathPrefix(String fn)
	{
		// Only "." followed by the platform separator is stripped, so on Windows "./x" stays as it
		// is.
		if (fn.startsWith("." + File.separator)) {
			fn = fn.substring(2);
		}
		return new String(fn);
	}
	
	/**
	 * Delete the phrase "./" from the file name, append the directory 
	 * if it is a relative path and return the absolute path.
	 * Maintain the correct File separator char
	 */
	public static String buildAbsolutePath(String dir, String fn)
	{
		// A name counts as absolute if it is an http URL, starts with the separator, or has ':' as
		// its second character, as in "C:\x". When the first two tests fail, the substring needs
		// at least three characters, so a shorter relative name throws
		// StringIndexOutOfBoundsException. Example: dir "/data" and fn "./a.gpx" give
		// "/data/a.gpx".
		if (
			   !(  fn.toLowerCase().startsWith("http://") 
			     || fn.startsWith(File.separator)
				 || fn.substring(1, 3).startsWith(":")
			   )
		   ) {
			if (fn.startsWith("." + File.separator)) {
				fn = fn.substring(2);
			}
			fn = dir + File.separator + fn;
		}
		return new String(fn);
	}

	public static Formatter createFormatter()
	{
		return new Formatter()
		{
			public synchronized String format(LogRecord record)
			{
				StringBuffer sb = new StringBuffer();
				// A new DateFormat is built per call because DateFormat instances are not
				// thread-safe. The timestamp is the time of formatting, not the record's own time.
				DateFormat mTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
				String message = formatMessage(record);

				sb.append(mTimeFormat.format(new Date(System.currentTimeMillis())));
				sb.append(" ");
				sb.append(record.getLevel().getLocalizedName());
				sb.append(": ");
				sb.append(message);

				if (record.getThrown() != null)
				{
					try
					{
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						record.getThrown().printStackTrace(pw);
						pw.close();
						sb.append(sw.toString());
					} catch (Exception ex)
					{}
				}
				return sb.toString();
			}
		};
	}

	/**
	 * Build the marker time string in format hh:mm:ss e.g. "21:15:00" when
	 * passing the number of seconds since start of exercise 
	 * @param seconds
	 * @return
	 */
	public static String getMarkerTime(int seconds)
	{
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The long literal keeps the product from overflowing; int arithmetic would wrap after
		// about 24.8 days. GMT avoids any zone offset, so 3661 gives "01:01:01", and a day or more
		// wraps: 90061 also gives "01:01:01".
		return df.format(new Date(seconds * 1000L));
	}

	/**
	 * Build the date time string in format dd.MM.yy HH:mm:ss e.g. 27.07.05 21:15:00 
	 * when passing the number of seconds since the epoch 
	 * @param seconds
	 * @return
	 */
	public static String getDateTimeSinceStart(long seconds)
	{
		// The pattern is spelled out: since Java 9 the German short format puts a comma after the date.
		DateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return df.format(new Date(seconds * 1000L));
	}


	/**
	 * Calculate calendar from date string and time string delimited by space (or parameter DAT_SEP)
	 * in format: DD.MM.YY hh:mm:ss 
	 * @param 	datestr	date and time as String
	 * @param 	DAT_SEP	separator between date and time
	 * @return	calendar with set date and time
	 */
    public static Calendar getCalendarFromString (String datestr, String DAT_SEP)
    {
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);
		
		// DAT_SEP is a regular expression for split. If it does not occur, reading dateandtime[1]
		// throws ArrayIndexOutOfBoundsException outside the try.
		String [] dateandtime = datestr.split(DAT_SEP);				
		int pos1 = dateandtime[0].indexOf(".");
		int pos2 = dateandtime[0].lastIndexOf(".");
		int pos3 = dateandtime[1].indexOf(":");
		int pos4 = dateandtime[1].lastIndexOf(":");

		// A failed parse is only printed, and the calendar then keeps the current date and time.
		// Milliseconds always keep their current value, and a two-digit year is used as is, so
		// "05" is year 5.
		if (pos1 > 0 && pos2 > 0 && pos3 > 0 && pos4 > 0) 
		{
			try
			{
				String dd = dateandtime[0].substring(0, pos1);
				String mm = dateandtime[0].substring(pos1 + 1, pos2);
				String yy = dateandtime[0].substring(pos2 + 1 , dateandtime[0].length());
				String hh = dateandtime[1].substring(0, pos3);
				String mi = dateandtime[1].substring(pos3 + 1, pos4);
				String ss = dateandtime[1].substring(pos4 + 1 , dateandtime[1].length());
	
				result.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, 
						Integer.parseInt(dd), Integer.parseInt(hh), Integer.parseInt(mi), Integer.parseInt(ss));

			} catch (Exception e)
			{
				System.out.println("Exception in getCalendarFromString: " + e);
			}
		}
		
		return result;
    }

    /**
	 * Generate calendar from a date string. Delimiters must be '.' 
	 * @param	datestr	date value
	 * @return	calendar with set date
	 */
    public static Calendar getCalendarFromString (String datestr)
    {
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);
		
		int pos1 = datestr.indexOf(".");
		int pos2 = datestr.lastIndexOf(".");				

		// Only day, month and year are set, so the time of day and milliseconds keep their current
		// values. A failed parse returns the current date.
		if (pos1 > 0 && pos2 > 0)
		{
			try
			{
				String dd = datestr.substring(0, pos1);
				String mm = datestr.substring(pos1 + 1, pos2);
				String yy = datestr.substring(pos2 + 1 , datestr.length());
	
				result.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, 
						Integer.parseInt(dd));

			} catch (Exception e)
			{
				System.out.println("Exception in getCalendarFromString: " + e);
			}
		}
		
		return result;
    }

    /**
     * Generates a calendar instance from UTC date and time string e.g. 2009-11-17T16:54:04Z. <br>
     * If no '.' is found the date and day format will be assumed as e.g. 2009-07-11T19:01:11Z<br>
     * If the last letter is not 'Z' and a preceding '+' is found then it will be interpreted 
     * as 2009-11-17T16:54:04+
     * @param utcDateTime date and time
     * @return local Calendar instance
     * @throws Exception if object could not be parsed or reset to the calendar
     */
	public static Calendar convertUTCtoLocalTime(String utcDateTime) 
		throws Exception
	{
        Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);

		int pos = utcDateTime.lastIndexOf(".");
        // Decide if date will be parsed without e.g. "2009-07-11T19:01:11Z" or
        // with ms e.g. 2009-07-11T19:01:11.725Z
        String dateTimePattern = (pos == -1) ? "yyyy-MM-dd'T'HH:mm:ss'Z'": "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; 
		String tmpStr = utcDateTime;
		// Append Z if not present at last character
		if (utcDateTime.lastIndexOf("Z") == -1 && (utcDateTime.lastIndexOf("+") > utcDateTime.lastIndexOf("T"))) {
			tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("+"));
			tmpStr = tmpStr + "Z";
		} else if (utcDateTime.lastIndexOf("Z") == -1 && (utcDateTime.lastIndexOf("-") > utcDateTime.lastIndexOf("T"))) {
			tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("-"));
			tmpStr = tmpStr + "Z";
		} else if (utcDateTime.lastIndexOf("Z") == -1) {
				tmpStr = tmpStr + "Z";
		} 
		SimpleDateFormat dateParser = new SimpleDateFormat(dateTimePattern);
        // The parser works in UTC, and the result holds that instant shown in the JVM's default
        // time zone.
        dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date localDate;
		try
		{
			localDate = dateParser.parse(tmpStr);
        } catch (ParseException e)
		{
			localDate = new Date(0);
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println("Exception in convertUTCtoLocalTime: " + msg);
			// Throw the exception to caller
			throw e;
		}
		result.setTime(localDate);
        
        return result;
	}

	/**
	 * Method to convert from local time to UTC time
	 * @param localTime
	 * @return UTC Calendar object
	 */
	public static Calendar convertLocalTimeToUTC(Calendar localTime)
	{
		// Zone and daylight offsets are in milliseconds, hence the division. Example: +01:00 plus
		// one hour of daylight saving time gives 7200 s, so 14:00 becomes 12:00. The clone keeps
		// its time zone, so the instant is shifted rather than the zone, and the lenient calendar
		// carries negative seconds into earlier minutes, hours or days.
		int offs = (localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET)) / 1000;
		Calendar utcTime = (Calendar)localTime.clone();
		utcTime.set(Calendar.SECOND, utcTime.get(Calendar.SECOND) - offs);
		return utcTime;
	}

	public static Calendar convertUTC(String utcDateTime) throws Exception
	{
        Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);

		int pos = utcDateTime.lastIndexOf(".");
		// Decide if date will be parsed without e.g. "2009-07-11T19:01:11Z" or
		// with ms e.g. 2009-07-11T19:01:11.725Z
    	String dateTimePattern = (pos == -1) ? "yyyy-MM-dd'T'HH:mm:ss'Z'": "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; 
		String tmpStr = utcDateTime;
		// Append Z if not present at last character
		if (utcDateTime.lastIndexOf("Z") == -1 && (utcDateTime.lastIndexOf("+") > utcDateTime.lastIndexOf("T"))) {
			tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("+"));
			tmpStr = tmpStr + "Z";
		} else if (utcDateTime.lastIndexOf("Z") == -1 && (utcDateTime.lastIndexOf("-") > utcDateTime.lastIndexOf("T"))) {
			tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("-"));
			tmpStr = tmpStr + "Z";
		} else if (utcDateTime.lastIndexOf("Z") == -1) {
				tmpStr = tmpStr + "Z";
		} 
		// No time zone is set here, so unlike convertUTCtoLocalTime the quoted 'Z' is only a
		// literal and the time is read in the JVM's default time zone.
		SimpleDateFormat dateParser = new SimpleDateFormat(dateTimePattern);
        
        Date localDate;
		try
		{
			localDate = dateParser.parse(tmpStr);
        } catch (ParseException e)
		{
			localDate = new Date(0);
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.out.println("Exception in convertUTC: " + msg);
			// Throw the exception to caller
			throw e;
		}
		result.setTime(localDate);
        
        return result;
	}

	/**
	 * Transform minutes of day into hh:mm format
	 */
	public static String transformHHMM(String value)
	{
		return transformHHMM(value, false);
	}

	/**
	 * Transform minutes of day into hh:mm format with leading days
	 * @showDay display days also if 0
	 */
	public static String transformHHMM(String value, boolean showDay)
	{
		String result = "";
		int valueI = Integer.parseInt(value);
		// Example: 1505 minutes give "1T 01:05", and 65 gives "01:05".
		int hrs = valueI / 60;
		int min = valueI % 60;

		// Check if leading days should be handled
		if (showDay)
		{
			// With showDay, day counts below 10 get a leading blank so columns line up, e.g. 65
			// gives " 0T 01:05".
			if ((hrs / 24) < 10) result = " ";
			result += String.valueOf((hrs / 24)) + "T ";
			hrs = hrs % 24;
		} else
		{
			// Only handle days if there is at least one full day
			if (hrs >= 24)
			{
				result = String.valueOf((hrs / 24)) + "T ";
				hrs = hrs % 24;
			}
		}
		if (hrs < 10) result += "0";
		result += String.valueOf(hrs) + ":";
		if (min < 10) result += "0";
		result += String.valueOf(min);

		return result;
	}

	/**
	 * Returns a platform dependent full path for the logfiles.
	 * The full path is not complete because the file name is missing.
	 */
	public static String getLogDir()
	{
		if (OperatingSystem.isMacOs())
		{
			// Returned paths never end with a separator, so the file name needs its own.
			return new StringBuffer(File.separator + "Library" + File.separator + "Logs").toString();
		}
		if (OperatingSystem.isWindows())
		{
			return new StringBuffer(System.getProperty("user.home")).toString();
		}
		return new StringBuffer(System.getProperty("user.home")).append(File.separator).append("logs").toString();
	}
	
	/**
	 * Returns the minimum value in an array of doubles
	 * 
	 * @param values		An array of double values (must not be null or empty).
	 * 
	 * @return The minimum value in <code>values</code>.
	 * 
	 * @throws IllegalArgumentException 		Thrown if <code>values</code> is null or has zero values.
	 */
	public static double getMinimum(double values[])
	{
		if ((values != null) && (values.length >= 1)) {
			// Starts at the largest double, so any element replaces it. NaN never compares
			// smaller, so NaN elements are skipped, and an all-NaN array returns Double.MAX_VALUE.
			double min = Double.MAX_VALUE;
			for (int i = 0; i < values.length; i++) {
				if (values[i] < min) min = values[i]; 
			}
			return min;
		}
		else {
			throw new IllegalArgumentException("Null or zero length 'values' argument.");
		}
	}
	
	/**
	 * Returns the maximum value from an array of doubles
	 * 
	 * @param values			An array of double values (must not be null or empty).
	 * 
	 * @return The maximum value in <code>values</code>.
	 * 
	 * @throws IllegalArgumentException 		Thrown if <code>values</code> is null or has zero values.
	 */
	public static double getMaximum(double values[])
	{
		if ((values != null) && (values.length >= 1)) {
			// Starts at -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive
			// double. An all-NaN array returns -Double.MAX_VALUE.
			double max = -Double.MAX_VALUE;
			for (int i = 0; i < values.length; i++) {
				if (values[i] > max) max = values[i]; 
			}
			return max;
		}
		else {
			throw new IllegalArgumentException("Null or zero length 'values' argument.");
		}
	}

	/**
	 * Format seconds to HH:MM:SS format. <br>
	 * Use the integer portion of the time argument. 
	 */
	public static String formatTimeHHMMSS(double value)
	{
		double hh, mm, ss, ss60;
		String hhStr = "", mmStr = "", ssStr = "";
			// Example: 3725.9 gives "01:02:05". Hours never roll into days and take three digits
			// from 100 hours on.
			hh = (int) (value / 3600);
			if (hh < 10)
				hhStr += "0";
			hhStr += String.valueOf((int) hh);
			mm = (int) (value % 3600) / 60.0;
			if (mm < 10)
				mmStr += "0";
			mmStr += String.valueOf((int) mm);
			ss = (int) (value % 3600) % 60;
			// Multiplying by 60/0.6, that is by 100, makes the seconds the leading digits of a
			// longer string. With the "0" added below 10, the first two characters are always the
			// two-digit seconds. Example: 5 gives "0" + "500.0", cut to "05", and 0 gives "00.0",
			// cut to "00".
			ss60 = (ss * 60) / 0.6;
			if (ss < 10)
				ssStr += "0";
			ssStr += String.valueOf(ss60);
			return hhStr + ":" + mmStr + ":" + ssStr.substring(0, 2);
	}
	
	/**
	 * Format seconds to a MM:SS format.<br> 
	 * Use the integer portion of the time argument.
	 */
	public static String formatTimeMMSS(double value)
	{
		double ss, ss60;
		String ssStr = "";
			// The fraction of value stays in ss and in the seconds string, but only its first two
			// characters are used. Example: 125.7 gives "2:05". Minutes are not zero padded.
			ss = value % 60;
			ss60 = (ss * 60) / 0.6;
			if (ss < 10) {
				ssStr += "0";
			}
			ssStr += String.valueOf(ss60);
			return String.valueOf((int) (value / 60)) + ":" + ssStr.substring(0, 2);
	}
	
}
