package de.dalvatec.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Window that shows what the program writes to System.out and System.err. The output still goes
 * to the original streams as well. The window starts hidden; closing it unchecks the menu item
 * that shows it.
 */
public class RedirectSystemOutput extends JFrame {

	private static final long serialVersionUID = -4468201475384735573L;

	private JTextArea textArea = new JTextArea();

	/**
	 * @param title window title
	 * @param showLogItem menu item that shows the window while checked
	 */
	public RedirectSystemOutput(String title, final JCheckBoxMenuItem showLogItem) {
		super(title);
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		setSize(new Dimension(600, 400));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// HIDE_ON_CLOSE keeps the window and its text, so only the menu item has to follow
				// the closed state.
				showLogItem.setState(false);
			}
		});
		// The wrappers take the current streams, so output still reaches the console. Autoflush
		// makes each println show at once.
		System.setOut(new PrintStream(new TextAreaStream(System.out), true));
		System.setErr(new PrintStream(new TextAreaStream(System.err), true));
	}

	/**
	 * Passes the bytes on to the original stream and appends them to the text area.
	 */
	private class TextAreaStream extends OutputStream {
		private final PrintStream original;

		TextAreaStream(PrintStream original) {
			this.original = original;
		}

		@Override
		public void write(int b) {
			// Single bytes take the array path, so both targets receive them the same way.
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			original.write(b, off, len);
			final String text = new String(b, off, len);
			// Writes may come from any thread, but the text area may only be changed on the event
			// dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textArea.append(text);
					// Keeps the view scrolled to the newest output.
					textArea.setCaretPosition(textArea.getDocument().getLength());
				}
			});
		}
	}
}
