/*
 * Checks that the ReadCCDevice reader thread still reports an error when the exception carries no
 * message. It runs the reader on a file of ten zero bytes with the VM's helpful
 * NullPointerException messages turned off. A listener keeps only events whose source is the
 * test's panel, and the error dialog is closed before the event is awaited. The finally block
 * restores the VM option and removes the listener, since both outlive this test.
 */
package de.dalvatec.rxtx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventListener;
import de.dalvatec.event.BxpCdmEventService;

import java.awt.Window;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.HotSpotDiagnosticMXBean;

/** The reader thread of a device or dump: whatever ends the read, its caller is told by an event. */
class ReadCCDeviceTest {

	@TempDir
	Path dir;

	@Test
	void aReadErrorWithoutAMessageIsStillReported() throws Exception {
		Path dat = Files.write(dir.resolve("HAC5.dat"), new byte[10]);
		// JVMs without helpful NullPointerException messages give a NullPointerException no message
		HotSpotDiagnosticMXBean vm = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
		// The previous value is saved so the finally block can restore it for the rest of the
		// JVM's tests.
		String helpful = vm.getVMOption("ShowCodeDetailsInExceptionMessages").getValue();
		vm.setVMOption("ShowCodeDetailsInExceptionMessages", "false");
		JPanel comp = new JPanel();
		BlockingQueue<BxpCdmEvent> events = new ArrayBlockingQueue<BxpCdmEvent>(5);
		BxpCdmEventListener listener = e -> {
			if (e.getSource() == comp) {
				events.add(e);
			}
		};
		BxpCdmEventService.getEventService().addBxpCdmEventListener(listener);
		try {
			new ReadCCDevice(comp, "HAC5", dat.toString(), null, Locale.ENGLISH).start();
			// The reader shows its error dialog before firing the event, so the dialog is closed
			// first.
			closeErrorDialog();
			BxpCdmEvent e = events.poll(10, TimeUnit.SECONDS);
			assertEquals(1004, e.getID());
			// With no message to report, the test expects the exception's class name as the event
			// command.
			assertEquals("java.lang.NullPointerException", e.getEventCommand());
		} finally {
			vm.setVMOption("ShowCodeDetailsInExceptionMessages", helpful);
			BxpCdmEventService.getEventService().removeBxpCdmEventListener(listener);
		}
	}

	/** The reader shows the error before it fires the event. */
	private static void closeErrorDialog() throws Exception {
		// Checks for a dialog on the event thread up to 100 times, 100 ms apart, which is about 10
		// seconds. If none appears, it returns without failing, and the event poll decides the
		// outcome.
		for (int i = 0; i < 100; i++) {
			JDialog[] found = new JDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// When several dialogs are showing, the last one in the window list is the one
					// kept.
					if (w instanceof JDialog && w.isShowing()) {
						found[0] = (JDialog) w;
					}
				}
			});
			if (found[0] != null) {
				SwingUtilities.invokeAndWait(found[0]::dispose);
				return;
			}
			Thread.sleep(100);
		}
	}
}
