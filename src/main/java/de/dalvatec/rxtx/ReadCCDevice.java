package de.dalvatec.rxtx;

import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.device.NoCCDeviceException;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.util.Trace;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * This is a created Thread-Object for read data from cycle computer device.
 * 
 * @see de.dalvatec.resource.Localizer
 * 
 */
public class ReadCCDevice extends Thread {

	private int rawDataSize;

	private Component comp;

	private boolean cont = true;

	private byte byteData[];

	private String ccDevName;

	/** get the list of the CycleComputer devices */
	private HashMap<String, CCDevice> ccDeviceList = CCDeviceManager
			.getCCDeviceList();

	/** new object of Localizer */
	private static Localizer local;

	private CCDevice ccDevice;

	private String fileName;

	private Locale loc;

	/**
	 * creates the reader thread and allocates the fields with data
	 * 
	 * @param comp
	 *            the GUI Component
	 * @param loc
	 *            the Locale
	 * @throws Exception
	 */
	public ReadCCDevice(Component comp, String ccDevName, String fileName,
			byte[] byteData, Locale loc) throws Exception {
		// Gives the thread a fixed name so it can be told apart in thread dumps; every reader
		// created here shares the same name.
		super("ReadCCDevice");

		// The device lookup must come before rawDataSize is read below, because an unknown
		// ccDevName yields null here and the constructor then fails on getRawDataSize().
		this.ccDevice = ccDeviceList.get(ccDevName);
		//
		// set the bundle to the localizer
		//
		local = new Localizer(loc);
		this.byteData = byteData;
		this.rawDataSize = ccDevice.getRawDataSize();
		this.comp = comp;
		this.ccDevName = ccDevName;
		this.fileName = fileName;
		this.loc = loc;
	}

	/**
	 * this method reads the data form the CycleComputer device
	 * 
	 * @throws Exception
	 */
	public void readCCDevice() throws Exception {
		//
		// the serial Port prefix according to the OS
		String osName = System.getProperties().getProperty("os.name")
				.toLowerCase();
		String serialPortPrefix;
		if (osName.startsWith("windows")) {
			serialPortPrefix = "COM"; // windows
		} else if (osName.startsWith("solaris") | osName.startsWith("sunos")) {
			serialPortPrefix = "/dev/term/"; // solaris and sunos
		} else if (osName.startsWith("mac")) {
			serialPortPrefix = "/dev/"; // mac
		} else {
			serialPortPrefix = "/dev/tty"; // Linux and other
		}

		// Only names starting with HAC or CM4 are handled; any other device ends in
		// NoCCDeviceException after the message is printed and a DEVICEERROR event is fired.
		if (ccDevName.startsWith("HAC") | ccDevName.startsWith("CM4")) {
			int bXpCdmEventType = 1004;
			String bXpCdmEventCmd = "OK";

			try {
				// The target counts as a serial port only when the file name starts with the
				// OS-specific prefix, for example "COM3" on Windows or "/dev/ttyS0" on Linux;
				// anything else is read as a dump file.
				if (fileName.startsWith(serialPortPrefix)) { // connect to serial
																// port
					bXpCdmEventType = 1003;
					readCicloDeviceFromSerialPort();
				} else {
					bXpCdmEventType = 1004;
					readCicloDeviceFromFile();
				}
			} catch (Exception e) {
				// catch a serial port Exception; one without a message is named by its class
				String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				if (msg.startsWith("SERIALERROR")) {
					bXpCdmEventCmd = "SERIALERROR";
				} else if (msg.startsWith("SERIALREADERROR")) {
					bXpCdmEventCmd = "SERIALREADERROR";
				} else if (msg.startsWith("USERCANCEL")) {
					bXpCdmEventCmd = "USERCANCEL";
				} else {
					bXpCdmEventCmd = msg;
				}
				// create the error for each exception
				CreateMessages
						.createErrorMessage(
								comp,
								local.getBundleStr("serialPortError"),
								msg);

			}

			// The event is fired after both success and failure, so listeners always learn the
			// outcome through bXpCdmEventCmd ("OK" on success).
			BxpCdmEvent event = new BxpCdmEvent(comp, bXpCdmEventType, this,
					bXpCdmEventCmd);
			BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
		} else {

			String msg = "DEVICEERROR: Unknow CycleComputer device.\n";
			System.err.println(msg);
			// The listeners enable their open/sync items again on any event.
			BxpCdmEventService.getEventService().fireBxpCdmEvent(new BxpCdmEvent(comp,
					fileName.startsWith(serialPortPrefix) ? 1003 : 1004, this, "DEVICEERROR"));

			throw new NoCCDeviceException(
					"DEVICEERROR: Unknown CycleComputer Device.");
		}
	}

	/**
	 * this method reads data from serial port
	 * 
	 * @throws NoCCDeviceException
	 */
	private void readCicloDeviceFromSerialPort() throws Exception {

		int pos = 0;
		String done, doneOld = null;
		final int traceEntry;

		NumberFormat nf = NumberFormat.getPercentInstance(loc);
		//
		// create the PortReader
		//
		final ComControl portReader = new ComControl(
				ccDevice.getPortParams(fileName), byteData, rawDataSize);
		//
		// start the PortReader
		//
		portReader.start();

		long startPortOpen = System.currentTimeMillis();
		//
		// loop to check if the serial port has been opened
		while (true) { // loop will be break if port is ready or some
					// error happend in portReader thread
			
			/* if the serial port is open and ready */
			
			if (portReader.isOpen()) {

				traceEntry = Trace.entry(1,
						"ReadCCDevice.readCicloDeviceFromSerialPort()","");
				
				Trace.out(2, traceEntry,
						"Port open & before create ShowProgressMonitor");

				final ShowProgressMonitor spProgMon = new ShowProgressMonitor(
						comp, local.getBundleStr("spMonMsg1") + " "
								+ fileName, local
								.getBundleStr("spMonMsg2"), 0,
								rawDataSize);

				Trace.out(2, traceEntry, "after create ShowProgressMonitor");
					
				final Thread monitorThread = new Thread(spProgMon);
				monitorThread.start();
				
				Trace.out(2, traceEntry, "after start ShowProgressMonitor thread");
				//
				// loop to check if the threads are finished or the Byte
				// Array is ready
				//
				while ((pos = portReader.getPos()) < rawDataSize) {
					//
					// check if user press the cancel button
					//
					if (spProgMon.isCanceled()) {

						spProgMon.setProgress(rawDataSize);
						monitorThread.interrupt();
						portReader.interrupt();
						Trace.exit(traceEntry);
						throw new NoCCDeviceException(
								"USERCANCEL: Reading form serial port is canceld by the user.");
					}
					// a read error has ended the PortReader and closed the port
					if (portReader.getReadError() != null) {
						spProgMon.setProgress(rawDataSize);
						monitorThread.interrupt();
						Trace.exit(traceEntry);
						throw portReader.getReadError();
					}

					// The percent string is recomputed on every poll, but the monitor is updated
					// only when the string changes, for example 512 of 1024 bytes giving "50%".
					done = nf.format((float) pos / rawDataSize);

					// Non-short-circuit & means isDataReceived() is called on every pass, not only
					// when the percentage changed.
					if (!done.equals(doneOld) & portReader.isDataReceived()) {
						/* only if the protocol & data are ready */
						System.out.println(done);
						spProgMon.setProgress(pos);
						spProgMon.setNote(String.format(
								"               %1$,5d Bytes  ", pos) + done);
						doneOld = done;
					}
				}
				//
				// if Array with data is ready, interrupt the portReader
				//
				spProgMon.setProgress(rawDataSize);
				monitorThread.interrupt();
				portReader.interrupt();
				Trace.exit(traceEntry);
				try {
					// clean up -- never miss this
					monitorThread.join();
					portReader.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": "
							+ e.getMessage();
					System.err.println(msg);

				}
				break;
				//
				// if 5s is past and the serial port is not ready, interrupt
				// thread und throw an NoCCDeviceException
				//
			} else if ((System.currentTimeMillis() - startPortOpen) > 5000) {
				portReader.interrupt();
				//
				// clean up -- never miss this
				//
				try {
					portReader.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": "
							+ e.getMessage();
					System.err.println(msg);

				}
				throw new NoCCDeviceException(
						"SERIALERROR: Timeout open serial port.");
			}
		}
	}

	/**
	 * this method reads data from a dump file
	 */
	private void readCicloDeviceFromFile() throws Exception {

		try {
			//
			// inputStream to read form a file
			//
			BufferedInputStream buffInStream = new BufferedInputStream(
					new FileInputStream(new File(fileName)), rawDataSize);
			//
			// read the data and write it to the Byte Array
			//
			for (int i = 0; i < rawDataSize; i++) {

				// read() returns -1 at end of file, so a file shorter than rawDataSize fills the
				// tail with (byte) -1 instead of failing.
				byteData[i] = (byte) buffInStream.read();
			}
			//
			// close the File Streams
			//
			buffInStream.close();
		} catch (IOException ioe) {
			throw ioe;
		} catch (NullPointerException e) {
			throw e;
		}
	}

	/** runs the thread */
	public void run() {
		try {
			// Exceptions are swallowed here, so a failure reaches the caller only through the
			// error dialog or the fired event.
			readCCDevice();
		} catch (Exception e) {

		}
	}

}
