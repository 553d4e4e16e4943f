package de.dalvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A short notice, e.g. "3 tours imported": a small window without frame over the middle of the
 * parent frame that closes itself after the display time or on a mouse click. It does not block,
 * the program goes on while it is shown.
 */
public class InfoBox {

	/** Display time used by the constructor without argument, in ms */
	private static final int DEFAULT_DISPLAY_TIME = 2500;

	private int displayTime;
	private JFrame parent;

	public InfoBox() {
		this(DEFAULT_DISPLAY_TIME);
	}

	/**
	 * @param displayTime how long the notice is shown, in ms
	 */
	public InfoBox(int displayTime) {
		this.displayTime = displayTime;
	}

	/**
	 * @param parent frame the notice is centred over; without a parent it is centred on the screen
	 */
	public void setParent(JFrame parent) {
		this.parent = parent;
	}

	/**
	 * Shows the notice.
	 *
	 * @param icon icon left of the text
	 * @param text the notice
	 */
	public void showInfoBox(ImageIcon icon, String text) {
		// Each call builds a new window, so several notices can be shown at once. With a null
		// parent it is centred on the screen.
		final JWindow window = new JWindow(parent);
		JLabel label = new JLabel(text, icon, JLabel.LEFT);
		label.setIconTextGap(10);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(10, 15, 10, 15)));
		panel.add(label, BorderLayout.CENTER);
		window.getContentPane().add(panel);
		window.pack();
		window.setLocationRelativeTo(parent);

		final Timer timer = new Timer(displayTime, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.dispose();
			}
		});
		// Fires once; the window is disposed only one time by the timer.
		timer.setRepeats(false);
		// The panel fills the window, so a click anywhere on the notice closes it.
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Stopped so the timer does not fire for a window that is already gone.
				timer.stop();
				window.dispose();
			}
		});
		window.setVisible(true);
		// Started after setVisible, so the display time counts from when the notice appears.
		timer.start();
	}
}
