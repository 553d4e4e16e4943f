package de.dalvatec.rxtx;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Reads up to recordLength bytes from a serial port into byteData on its own thread, polling the
 * device until it answers.
 */
public class ComControl extends Thread implements SerialPortEventListener {

	private CommPortIdentifier portId;

	private int BUFFERSIZE = 1024; // default
	private int recordLength;

	private InputStream inputStream;
	
	private OutputStream outputStream;

	/**
	 * Bytes of one read pass beyond the space left in byteData are dropped before the copy.
	 */
	private byte[] inputBuffer = new byte[BUFFERSIZE];
	
	private byte[] byteData;

	// posIndex, open, isDataReceived and readError are polled by the ReadCCDevice thread, so they
	// are volatile: a busy loop could otherwise keep reading a stale value.
	private volatile int posIndex = 0;
	
	private SerialPort serialPort;
	
	private SerialParameters portParams;
	
	private volatile boolean open;
	
	private boolean cont = true;
	
	private volatile boolean isDataReceived = false;

	/** Read error that ended the thread, null while none occurred */
	private volatile SerialConnectionException readError;

	public ComControl(SerialParameters portParams, byte[] byteData, int recordLength) {
		this.portParams = portParams;
		this.recordLength = recordLength;
		this.byteData = byteData;
		open = false;
	}

	/**
	 * Opens the serial port defined with portParams when creating.
	 * If successfully opened, the connection parameters and the input and output
	 * streams are set, data available events are enabled
	 * and a receive timeout is set on the line.
	 * If the line can't be initialised for any reason, the port is closed
	 * and a SerialConnectionException is thrown.
	 * @throws SerialConnectionException
	 */
	public void openConnection() throws SerialConnectionException {
		
		this.open = false;
		// Get a CommPortIdentifier representing the COM port for this line.
		try {
		  portId = CommPortIdentifier.getPortIdentifier(portParams.getPortName());
		} catch (NoSuchPortException e ) { 
		    throw new SerialConnectionException( e.getMessage() );
		}

		// Open a SerialPort representing this CommPortIdentifier.
		try {
		  // Waits up to 5000 ms for another owner to release the port before PortInUseException.
		  serialPort = (SerialPort) portId.open("de.dalvatec.device.ComControl", 5000);  // 5000 = 5 Sekunden
		} catch ( PortInUseException e ) { 
			throw new SerialConnectionException("SERIALERROR: Port in use");
		}

		// Set the parameters of the connection.
		try {
			setConnectionParameters();
		} catch (SerialConnectionException e) {
			// Each failure after open closes the port, so a thrown SerialConnectionException never
			// leaves it held.
			serialPort.close();
			throw new SerialConnectionException( e.getMessage() );
		}

		// Open the input and output streams for the connection. If they won't
		// open, close the port before throwing an exception.
		try {
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		} catch (IOException e) {
		  serialPort.close();
		  throw new SerialConnectionException("SERIALERROR: Opening i/o streams");
		}

	    // Add an event listener. If it won't open, close the port before throwing an exception.
	    try {
			serialPort.addEventListener(this);
		} catch (TooManyListenersException e) {
		  serialPort.close();
		  throw new SerialConnectionException("SERIALERROR: "+e.getMessage());
		}
	    // Notify on data available.
		serialPort.notifyOnDataAvailable(true);
	  
		try {
			// A 10 ms receive timeout makes read return 0 when the line is idle, which ends the
			// inner read loop in run.
			serialPort.enableReceiveTimeout(10);
		} catch (UnsupportedCommOperationException e) {
		  serialPort.close();
		  throw new SerialConnectionException("SERIALERROR: Setting receive timeout");
		}
		// Set only after every step succeeded; closeConnection does nothing while this is false.
		this.open = true; 
	} // openConnection()

	/**
	 * closes the serial line <var>serialPort</var>
	 */
	public void closeConnection() {
		if (!open){
			return;
		}
		// Check to make sure serialPort isn't null
		if (serialPort != null) {
			serialPort.notifyOnDataAvailable( false );
			serialPort.removeEventListener();	   
			// Close the input and output  streams.
			try {
			  inputStream.close();
			  outputStream.close();
			} catch (IOException e) {
			  System.err.println(e);
			}
			serialPort.close();
		}
		// set serialPort cleanly to null
		serialPort = null;
		open = false; 
	}
	
	/**
	 * sets the connection parameters to the setting in the parameters object.
	 * if set fails the parameters object is reverted to the current port settings
	 * SerialConnectionException may be caught
	 * @throws SerialConnectionException
	 */
	public void setConnectionParameters() throws SerialConnectionException {
		// Save state of parameters before trying a set.
		int oldBaudRate = serialPort.getBaudRate();
		int oldDatabits = serialPort.getDataBits();
		int oldStopbits = serialPort.getStopBits();
		int oldParity   = serialPort.getParity();
		// Set connection parameters, if set fails return parameters object
		// to original state.
		try {
		  serialPort.setSerialPortParams( portParams.getBaudRate(), 
		    		                        portParams.getDatabits(), 
		    		                        portParams.getStopbits(), 
		    		                        portParams.getParity());
		} catch (UnsupportedCommOperationException e) {
		  // On failure portParams is reset to the port's current values so it reflects the real
		  // line settings.
		  portParams.setBaudRate(oldBaudRate);
		  portParams.setDatabits(oldDatabits);
		  portParams.setStopbits(oldStopbits);
		  portParams.setParity(oldParity);
		  throw new SerialConnectionException("SERIALERROR: Port - unsupported serial parameter");
		}
		try {
			// Input and output flow-control flags are combined by bitwise OR into one mode.
			serialPort.setFlowControlMode( portParams.getFlowControlIn() |portParams.getFlowControlOut() );
		} catch (UnsupportedCommOperationException e) {
			  throw new SerialConnectionException("SERIALERROR: Port - unsupported flow control");
		}
	  
	} // setConnectionParameters()

	/**
	 * returns if serial port is open.
	 * the Connection must be initialised with openConnection before
	 * otherwise returns always false
	 * @return boolean
	 */
	public boolean isOpen() {
		return this.open;
	} // isOpen()

	/**
	 * returns stored Bytes of the transmission
	 * @return byte[]
	 */
	public byte[] getData(){
		return this.byteData;
	}
		
	public int getPos(){
		return this.posIndex;
	}

	/**
	 * sets BUFFERSIZE to nBytes and creates a new input buffer of that size
	 * @param nBytes
	 */
	public void setBufferSize(int nBytes){
		this.BUFFERSIZE = nBytes;
		// Discards any buffered bytes; call before the thread starts.
		inputBuffer = new byte[BUFFERSIZE];
	}
	

	/**
	 * Serial connection reading and Buffering runs in separate thread!
	 */
	public void run(){
		this.posIndex = 0;
		int bufOffset = 0;
		int n = 0;
		try {
			openConnection();
			// Non-short-circuit &, both sides are always evaluated; reading stops once
			// recordLength bytes arrived or cont is cleared.
			while (posIndex<recordLength & cont) {			
	    	    try {
	    	    	n = 0;
    	    	    bufOffset = 0;
    	    	    // send 0xD8 until the device answers
    	    	    if (!isDataReceived)
    	    	    	sendData(0xD8);

    	    	    // Drains until a read returns 0 or less or the buffer is full; bytes beyond
    	    	    // byteData's length are dropped before the copy.
    	    	    while ((n = (inputStream.read(inputBuffer, bufOffset,(inputBuffer.length-bufOffset)))) > 0){
    	    	    	bufOffset += n;
    	    	    }
    	    	    bufOffset = Math.min(bufOffset, byteData.length - posIndex);
					for (int i=0; i<bufOffset; i++){
						byteData[posIndex+i] = inputBuffer[i];
					}
					posIndex += bufOffset;
					// The 25 ms pause between passes, plus the 10 ms receive timeout, paces
					// polling of the device.
					sleep(25);
				} catch (IOException e) {
				    cont = false;   
		    	  	e.printStackTrace();
					String msg = e.getClass().getName()+": "+e.getMessage();
					System.err.println(msg);
					// The exception leaves the loop; the handler below closes the port and keeps
					// it for getReadError.
					throw new SerialConnectionException("SERIALREADERROR: I/O exception while reading from serial port");
				}
			}
			closeConnection();
		} catch (InterruptedException e) {        			
			closeConnection();        			
			e.printStackTrace();	
		} catch (SerialConnectionException x){
        	x.printStackTrace();
        	String msg = x.getClass().getName()+": "+x.getMessage();
        	System.err.println(msg);        					
			readError = x;
			if (open) {
				closeConnection();
			}
		} 
	}

	/**
	 * returns the read error that ended the transfer, or null
	 * @return SerialConnectionException
	 */
	public SerialConnectionException getReadError() {
		return readError;
	}
	
	/**
	 * Serial port handling.
	 * Sets isDataReceived to indicate that data is received!
	 */
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.BI: // Break interrupt
			break;
		case SerialPortEvent.OE: //	Overrun error
			break;
		case SerialPortEvent.FE: //	Framing error
			break;
		case SerialPortEvent.PE: //	Parity error
			break;
		case SerialPortEvent.CD: //	Carrier detect
			break;
		case SerialPortEvent.CTS: //	Clear to send
			break;
		case SerialPortEvent.DSR: //	Data set ready
			break;
		case SerialPortEvent.RI: // Ring indicator
			break;
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY: // Output buffer is empty
			break;
		case SerialPortEvent.DATA_AVAILABLE: // Data available at the serial port
			// Only this event type changes state; once true it stays true for the object's life.
			if (!isDataReceived)
				isDataReceived = true;
		break;
		}

	} // serialEvent()

	/**
	 * Writes only the low 8 bits of data; returns false before the port is open or on a write
	 * error.
	 */
	public boolean sendData(int data){
		try {
			if (outputStream != null){
				outputStream.write(data);					
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	public boolean isDataReceived(){
		return isDataReceived;
	}
	
} // ComControl
