/*
 * Shows a 4x10 grid of toggle buttons for tooth counts 20 to 59 and keeps it in step with the
 * chainring list in the shared RitzelControls. Buttons start light gray, or white if their count
 * is already in KBRSet. A click on a light gray button adds that count and marks the button; a
 * click on any other button removes the count. Each change ends with a call to NeuZeichnen.
 */
package de.dalvatec.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is panel with buttons for the selection of the "Kettenblaetter".
 * 
 */
class KBSelection extends JPanel implements ActionListener {
	private static final long serialVersionUID = -7178136683255164420L;

	JTextField s, e;

	RitzelControls mControls;

	/**
	 * Indexed by tooth count, so only slots 20 to 59 hold buttons and the lower slots stay null.
	 */
	JButton button[] = new JButton[60];

	protected void addTextfeld(String name, GridBagLayout gridbag,
			GridBagConstraints c) {
		JLabel text = new JLabel(name);
		gridbag.setConstraints(text, c);
		add(text);
	}

	public KBSelection(RitzelControls controls) {
		mControls = controls;
		GridLayout grid = new GridLayout(4, 10);
		setLayout(grid);

		int i;
		// Buttons
		for (i = 20; i < 60; i++) {
			button[i] = new JButton(new Integer(i).toString());
			button[i].setBackground(Color.lightGray);
			button[i].setBorder(RitzelRechner.border);
			button[i].setOpaque(true);
			button[i].setBorderPainted(false);
			add(button[i]);
			button[i].addActionListener(this);

			// MouseListener fuer Buttons
			final int ii = i;
			// The border shows only while the pointer is over an enabled button, which gives a
			// hover frame without changing the background.
			button[i].addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					if(button[ii].isEnabled())
						button[ii].setBorderPainted(true);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					button[ii].setBorderPainted(false);
				}
			});
		}

		int nr;
		// Hintergrund von den gesetzten Buttons erzeugen!
		for (nr = 1; nr < mControls.KBRSet.nKBlatt + 1; nr++) {
			button[mControls.KBRSet.nZKBlatt[nr]].setBackground(Color.white);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String label = ev.getActionCommand();
		int i;

		// The action command is the button text, so the parsed number is both the tooth count and
		// the array index.
		i = new Integer(label).intValue();
		if (button[i].getBackground() == Color.lightGray) {
			button[i].setBackground(Color.gray);
			button[i].setForeground(Color.red);
			button[i].setFont(new Font(button[i].getFont().getName(), Font.BOLD,
					button[i].getFont().getSize()));
			mControls.KBRSet.AddKBlatt(i);
			mControls.NeuZeichnen();
		} else {
			button[i].setBackground(Color.lightGray);
			button[i].setForeground(Color.black);
			button[i].setFont(new Font(button[i].getFont().getName(),
					Font.PLAIN, button[i].getFont().getSize()));
			mControls.KBRSet.RemoveKBlatt(i);
			mControls.NeuZeichnen();
		}
	}
}
