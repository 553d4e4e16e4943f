/*
 * Pairs a right-aligned label with a combo box in a one-row FormLayout grid, so callers read and
 * change the selection by index or as text through this panel. Both inner components are created
 * in the constructor, so every other method can rely on them being set.
 */
package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComboBoxPanel extends JPanel {

	private static final long serialVersionUID = 7903396393810866024L;

	private JLabel jLabel;
	private JComboBox jComboBox;
	
	public ComboBoxPanel(String label, Vector<?> values, int preselect) {

		this(label, 60, values, preselect);
	}
	
	public ComboBoxPanel(String label, int labelWidth, Vector<?> values, int preselect) {

		// The label column is the larger of labelWidth dialog units and the label's preferred
		// width; for example, 60 gives "max(60dlu;p)". A 3dlu gap follows, and then the combo
		// column, which grows to fill the rest.
		this.setLayout(new FormLayout(
				"right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, fill:default:grow",
				"pref"));

		CellConstraints cc = new CellConstraints();
		
		jLabel = new JLabel(label);
		this.add(jLabel,        cc.xy(1, 1));
		
		jComboBox = new JComboBox(values);
		// The preselect value must be -1 (no selection) or a valid index into values, or JComboBox
		// throws IllegalArgumentException.
		jComboBox.setSelectedIndex(preselect);
		this.add(jComboBox,     cc.xy(3, 1));
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		
		super.setEnabled(enabled);
		jLabel.setEnabled(enabled);
		jComboBox.setEnabled(enabled);
	}
	
	public int getSelectedIndex() {
		
		return jComboBox.getSelectedIndex();
	}
	
	public void setSelectedIndex(int preselect) {
		
		jComboBox.setSelectedIndex(preselect);
	}
	
	public void setEditable(boolean b) {
		
		jComboBox.setEditable(b);
	}
	
	public String getSelectedValue() {
		
		return jComboBox.getSelectedItem().toString();
	}
}
