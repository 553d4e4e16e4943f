package de.dalvatec.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Control part of the gear calculator: holds the set of chainrings and sprockets, the graphic
 * that shows it, the two selection grids and the unit, cadence and wheel fields.
 */
class RitzelControls extends JPanel {
	private static final long serialVersionUID = -2395470187730442591L;

	/** Width of the graphic. */
	private static final int BREITE = 640;

	KBlattRitzel KBRSet = new KBlattRitzel();

	private Ritzelgrafik grafik = new Ritzelgrafik();
	private KBSelection kbSelection;
	private RzSelection rzSelection;
	/**
	 * Starts at 680 mm, the same value as RitzelRechner's default diameter; the spinner offers 300
	 * to 800 mm.
	 */
	private JSpinner diameter = new JSpinner(new SpinnerNumberModel(680, 300, 800, 1));

	/**
	 * RitzelRechner.local and RitzelRechner.ritzrech must already be set, because the constructor
	 * reads the bundle and ends with NeuZeichnen().
	 */
	RitzelControls() {
		grafik.Controls = this;
		grafik.SetKBlattRitzel(KBRSet);
		grafik.breite = BREITE;
		// The graphic paints only its scales, so its parent has to clear the background.
		grafik.setOpaque(false);

		kbSelection = new KBSelection(this);
		rzSelection = new RzSelection(this);
		kbSelection.setBorder(BorderFactory.createTitledBorder(RitzelRechner.local.getBundleStr("ritzel.chainwheels")));
		rzSelection.setBorder(BorderFactory.createTitledBorder(RitzelRechner.local.getBundleStr("ritzel.sprockets")));

		final JComboBox unit = new JComboBox(new String[] { "km/h", "mph", RitzelRechner.local.getBundleStr("development") });
		// einheit is the index into this list, so the order of the three entries defines 0, 1 and
		// 2.
		unit.setSelectedIndex(RitzelRechner.einheit);
		unit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RitzelRechner.einheit = unit.getSelectedIndex();
				NeuZeichnen();
			}
		});
		// The cadence is truncated to whole rpm. SpinnerNumberModel rejects a start value outside
		// 30 to 200 with an IllegalArgumentException.
		final JSpinner cadence = new JSpinner(new SpinnerNumberModel((int) RitzelRechner.trittfreq, 30, 200, 5));
		cadence.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				RitzelRechner.trittfreq = ((Integer) cadence.getValue()).intValue();
				NeuZeichnen();
			}
		});
		diameter.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				((RitzelRechner) RitzelRechner.ritzrech).wheeldiameterChanged(((Integer) diameter.getValue()).intValue());
				NeuZeichnen();
			}
		});

		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(unit);
		options.add(new JLabel("  " + RitzelRechner.local.getBundleStr("cadence") + " [rpm]:"));
		options.add(cadence);
		options.add(new JLabel("  \u00d8 [mm]:"));
		options.add(diameter);

		JPanel selections = new JPanel(new GridLayout(1, 2, 5, 0));
		selections.add(kbSelection);
		selections.add(rzSelection);

		setLayout(new java.awt.BorderLayout());
		add(options, java.awt.BorderLayout.NORTH);
		add(selections, java.awt.BorderLayout.CENTER);
		NeuZeichnen();
	}

	Ritzelgrafik getGrafik() {
		return grafik;
	}

	void setWheeldiameter(int mm) {
		diameter.setValue(Integer.valueOf(mm));
	}

	/**
	 * Redraws the graphic after a change of the set; its height follows the number of chainrings.
	 */
	void NeuZeichnen() {
		// One row spacing per chainring plus one more row, plus 40 px below. Two chainrings give
		// randy + 3 * abst + 40.
		grafik.hoehe = Ritzelgrafik.randy + (KBRSet.nKBlatt + 1) * Ritzelgrafik.abst + 40;
		// 20 px wider than the drawing width.
		grafik.setPreferredSize(new Dimension(grafik.breite + 20, grafik.hoehe));
		grafik.revalidate();
		// Repaints the whole calculator, which holds both the graphic and these controls.
		RitzelRechner.ritzrech.repaint();
	}

	/**
	 * Shows the chainrings and sprockets of the set in the selection grids, after the graphic has
	 * changed the set.
	 */
	void SetListBoxes() {
		// Chainring buttons are indexed by tooth count. Only 20 to 59 are checked, so a chainring
		// outside that range is never marked.
		for (int i = 20; i < 60; i++) {
			boolean set = false;
			// The chainring teeth are kept from index 1 to nKBlatt.
			for (int k = 1; k <= KBRSet.nKBlatt; k++) {
				set |= KBRSet.nZKBlatt[k] == i;
			}
			markButton(kbSelection.button[i], set);
		}
		for (int i = RitzelRechner.RZMIN; i <= RitzelRechner.RZMAX; i++) {
			// Sprocket buttons are likewise indexed by tooth count, from RZMIN to RZMAX.
			markButton(rzSelection.button[i], KBRSet.ExistRitzel(i));
		}
	}

	/**
	 * A selected button is anything but Color.lightGray, which the selections test by reference.
	 */
	private void markButton(JButton button, boolean selected) {
		// Returns early when the button already shows the wanted state, so repeated calls leave
		// colours and font untouched.
		if (selected == (button.getBackground() != Color.lightGray)) {
			return;
		}
		button.setBackground(selected ? Color.gray : Color.lightGray);
		button.setForeground(selected ? Color.red : Color.black);
		button.setFont(new Font(button.getFont().getName(), selected ? Font.BOLD : Font.PLAIN, button.getFont().getSize()));
	}
}
