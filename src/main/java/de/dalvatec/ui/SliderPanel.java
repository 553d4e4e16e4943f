package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A label, a slider and the slider's current value in one row.
 */
public class SliderPanel extends JPanel {

	private static final long serialVersionUID = -5268319436407155893L;

	private JSlider jSlider;

	/**
	 * @param label text in front of the slider
	 * @param labelWidth minimum width of the label in dlu
	 * @param min smallest value
	 * @param max largest value
	 * @param value start value
	 */
	public SliderPanel(String label, int labelWidth, int min, int max, int value) {

		// The label column is at least labelWidth dlu and widens to the label's preferred size.
		this.setLayout(new FormLayout(
				"right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, fill:default:grow, 3dlu, right:25dlu",
				"pref"));

		CellConstraints cc = new CellConstraints();

		// value must lie between min and max; otherwise the slider's range model throws
		// IllegalArgumentException.
		jSlider = new JSlider(min, max, value);
		final JLabel valueLabel = new JLabel(String.valueOf(jSlider.getValue()));
		// The listener runs on every change, also while dragging, so the value label always shows
		// the current slider value.
		jSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				valueLabel.setText(String.valueOf(jSlider.getValue()));
			}
		});

		this.add(new JLabel(label), cc.xy(1, 1));
		this.add(jSlider, cc.xy(3, 1));
		// Column 5 is a fixed 25dlu wide, while column 3 grows and takes the remaining width.
		this.add(valueLabel, cc.xy(5, 1));
	}

	public int getSliderValue() {

		return jSlider.getValue();
	}
}
