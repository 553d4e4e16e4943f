package de.dalvatec.view;

import de.dalvatec.user.ui.Button;
import de.dalvatec.user.ui.Panel;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BxpView extends JPanel {
	private static final long serialVersionUID = 3290959123740739512L;
	private JFrame frame; // current main frame
	private AppNotify parent;

	/**
	 * Constructor of object
	 * 
	 * @param parent JFrame to notify if sign off is selected
	 */
	public BxpView(AppNotify parent, String userName, String userPath) {
		// The parent must be a JFrame, or this cast fails with ClassCastException.
		this.frame = (JFrame) parent;
		this.parent = parent;
		// This listener is added on each construction, so the frame can end up with several
		// listeners that all exit the process.
		WindowListener winlistener = new WindowAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		};
		frame.addWindowListener(winlistener);
		this.setLayout(new BorderLayout());
		this.add(new JLabel("     -> Hello " + userName + ", welcome to BXP V5"), BorderLayout.CENTER);
		this.add(Panel.createLinePanel(
				Button.createButton(this.getClass(), "Change", "../resource/system-users.png", "Change User", new ButtonAction()),
				Button.createButton(this.getClass(), "Exit", "../resource/system-log-out.png", "Beenden", new ButtonAction())),
				BorderLayout.NORTH);
		frame.setSize(800,600);
		// The frame is centred after its size is set, because the position uses the frame's width
		// and height.
		frame.setLocation((int) ((Toolkit.getDefaultToolkit().getScreenSize().width / 2)) - frame.getWidth() / 2,
				(int) ((Toolkit.getDefaultToolkit().getScreenSize().height / 2)) - frame.getHeight() / 2);
	}

	/**
	 * Button action class to handle all pushed buttons
	 *
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 4804740089159701447L;

		/**
		 * Constructor for BxpView.ButtonAction
		 */
		ButtonAction() {
			// nothing to do
		}

		/**
		 * Handle button-click
		 *
		 * @param e The associated ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// A source that is not a JButton throws ClassCastException here before the null check.
			JButton clickedButton = (JButton) e.getSource();
			if (clickedButton == null) {
				return; // No JButton-Objekt!
			}

			// Buttons without a name are ignored.
			clickedButton.setSelected(false);

			// Falls kein Button-Name angegeben ist Event ignorieren.
			if (clickedButton.getName() == null || clickedButton.getName().trim().length() <= 0) {
				return;
			}

			// Any named button other than "Exit" signs off, so "Change" needs no explicit check.
			if (clickedButton.getName().equals("Exit")) {
				System.exit(0);
			} else {
				parent.signOff();
			}

		}
	}



}
