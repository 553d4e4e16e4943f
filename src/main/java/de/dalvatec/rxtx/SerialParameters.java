package de.dalvatec.rxtx;

/**
 * SerialParameters.<br>
 * Line settings of one serial port. The values are those of the RXTX SerialPort constants
 * (e.g. databits 8, stopbits 1, parity 0 = none, flow control 0 = none) and are handed to the
 * port unchanged by ComControl.
 */
public class SerialParameters {

	/**
	 * Port name and flow control are fixed at construction; baud rate, data bits, stop bits and
	 * parity can be changed later by the setters.
	 */
	private String portName;
	/**
	 * Baud rate in bits per second, e.g. 9600.
	 */
	private int baudRate;
	private int flowControlIn;
	private int flowControlOut;
	private int databits;
	private int stopbits;
	private int parity;

	/**
	 * Constructor
	 * @param portName name of the port, e.g. "/dev/ttyS0" or "COM1"
	 * @param baudRate baud rate
	 * @param flowControlIn flow control for input
	 * @param flowControlOut flow control for output
	 * @param databits number of data bits
	 * @param stopbits number of stop bits
	 * @param parity parity
	 */
	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut,
			int databits, int stopbits, int parity) {

		// The values are stored unchecked; whether the port accepts them shows only when the port
		// is set up.
		this.portName = portName;
		this.baudRate = baudRate;
		this.flowControlIn = flowControlIn;
		this.flowControlOut = flowControlOut;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
	}

	public String getPortName() {
		return portName;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getFlowControlIn() {
		return flowControlIn;
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}
}
