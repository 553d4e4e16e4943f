package de.dalvatec.rxtx;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Progress monitor for a read from the serial port. The reading thread starts it in a thread of
 * its own, reports progress and asks whether the user cancelled; interrupting the monitor thread
 * closes the monitor.
 */
public class ShowProgressMonitor implements Runnable {

	/** Poll interval of the monitor thread in ms */
	private static final int POLL = 100;

	private final ProgressMonitor monitor;

	/**
	 * @param parent component the monitor is shown over
	 * @param message fixed message
	 * @param note changing note below the message
	 * @param min start value of the progress
	 * @param max end value of the progress
	 */
	public ShowProgressMonitor(Component parent, String message, String note, int min, int max) {
		monitor = new ProgressMonitor(parent, message, note, min, max);
		// show at once: reading from the device takes long, but the first bytes come late
		monitor.setMillisToDecideToPopup(0);
		monitor.setMillisToPopup(0);
	}

	/**
	 * Keeps the monitor open until the thread is interrupted or the user cancels.
	 */
	@Override
	public void run() {
		// ProgressMonitor decides to pop up only inside setProgress, so this first call is what
		// shows it, at once with both delays set to 0.
		monitor.setProgress(monitor.getMinimum());
		try {
			// ProgressMonitor has no cancel event, so it is polled; a cancel ends the loop within
			// POLL ms.
			while (!monitor.isCanceled()) {
				Thread.sleep(POLL);
			}
		} catch (InterruptedException e) {
			// the reading is done or stopped
		}
		// Reached after a cancel and after an interrupt alike, so the dialog never stays open once
		// this thread ends.
		monitor.close();
	}

	/** @return true after the user pressed Cancel */
	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	/** @param progress bytes read so far; the maximum closes the monitor */
	public void setProgress(int progress) {
		monitor.setProgress(progress);
	}

	/** @param note new note text */
	public void setNote(String note) {
		monitor.setNote(note);
	}
}
