/*
 * Shows a 4 by 6 grid of toggle buttons for tooth counts 11 to 34 and keeps the KBlattRitzel of
 * the given RitzelControls in step with them. Button i is stored at button[i], so a count is its
 * own index. Counts already present start white and the rest light gray; each click adds or
 * removes its count and calls NeuZeichnen.
 */
package de.dalvatec.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RzSelection extends JPanel implements ActionListener {

	private static final long serialVersionUID = -608444916596003858L;
	JTextField s, e;
	public JButton[] button = new JButton[60];
	RitzelControls mControls;

	public RzSelection(RitzelControls controls) {
		mControls = controls;
		GridLayout grid = new GridLayout(4,6);
		setLayout( grid );

		for ( int i = 11; i < 35; i++ )
		{
			final int ii = i;
			button[i] = new JButton( (new Integer(i)).toString() );
			button[i].setSize( 10, 10 );
			button[i].setBackground( Color.lightGray );
			button[i].setBorder( RitzelRechner.border );
			button[i].setOpaque( true);
			button[i].setBorderPainted(false);
			add( button[i] );
			button[i].addActionListener(this);

			button[i].addMouseListener(new MouseAdapter() {
				public void mouseEntered( MouseEvent e ) {
				  	if (button[ii].isEnabled()) button[ii].setBorderPainted(true);
				}
				public void mouseExited( MouseEvent e ) {
					button[ii].setBorderPainted(false);
				}
			});
		}
		// Every nZRitzel value must be between 11 and 34, since no other slot of button holds a
		// button.
		for (int nr=1; nr< mControls.KBRSet.nRitzel+1; nr++)
			button[mControls.KBRSet.nZRitzel[nr]].setBackground(Color.white);
	}


	public void actionPerformed(ActionEvent ev) {
		String label = ev.getActionCommand(); // == aktuelle Taste ==
		int i = (new Integer(label)).intValue();
		// Only light gray means absent: white (preset) and gray (added) both take the else branch
		// and are removed. Font style 1 is bold and 0 is plain.
		if (button[i].getBackground() == Color.lightGray) {
			button[i].setBackground(Color.gray);
			button[i].setForeground(Color.red);
			button[i].setFont(new Font(button[i].getFont().getName(), 1, button[i].getFont().getSize()));
			mControls.KBRSet.AddRitzel(i);
			mControls.NeuZeichnen();
		}
		else
		{
			button[i].setBackground(Color.lightGray);
			button[i].setForeground(Color.black);
			button[i].setFont(new Font(button[i].getFont().getName(), 0, button[i].getFont().getSize()));
			mControls.KBRSet.RemoveRitzel(i);
			mControls.NeuZeichnen();
		}
	}
}
