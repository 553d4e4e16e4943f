package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Table cell editor for whole numbers within a range. An entry that is no integer or lies outside
 * the range keeps the editor open, and the user is asked whether to edit it again or to go back to
 * the old value, as IntegerInputVerifier does for text fields.
 */
public class IntegerCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -6392711934318318620L;

	private static Localizer local;
	private final int min;
	private final int max;
	private final Border normalBorder;

	/**
	 * @param settings the program settings
	 * @param min smallest allowed value
	 * @param max largest allowed value
	 */
	public IntegerCellEditor(Settings settings, int min, int max) {
		super(new JTextField());
		// local is static and is set again by every new editor.
		IntegerCellEditor.local = Settings.getLocal();
		this.min = min;
		this.max = max;
		JTextField field = (JTextField) getComponent();
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		// The original border is kept, so the red error border can be removed when the next edit
		// starts.
		normalBorder = field.getBorder();
		// a single click starts editing, as in the other cells of the track point table
		setClickCountToStart(1);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Removes a red border left over from a rejected entry.
		field.setBorder(normalBorder);
		return field;
	}

	/**
	 * @return the entry as Integer; only valid after stopCellEditing returned true
	 */
	@Override
	public Object getCellEditorValue() {
		return Integer.valueOf(((JTextField) getComponent()).getText().trim());
	}

	@Override
	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		try {
			// Surrounding blanks are ignored, e.g. " 42 " reads as 42.
			int value = Integer.parseInt(field.getText().trim());
			// Both bounds are inclusive.
			if (value >= min && value <= max) {
				return super.stopCellEditing();
			}
		} catch (NumberFormatException e) {
			// handled below like a value out of range
		}
		Toolkit.getDefaultToolkit().beep();
		field.setBorder(BorderFactory.createLineBorder(Color.red));
		if (userSaysRevert(field)) {
			cancelCellEditing();
			// cancelCellEditing restores the old value; true tells the table that editing has
			// ended.
			return true;
		}
		// false keeps the editor open, so the user can correct the entry.
		return false;
	}

	/**
	 * Options come from a ';'-separated resource string with at least two entries; the second one
	 * goes back to the old value.
	 */
	private boolean userSaysRevert(JTextField field) {
		field.selectAll();
		Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");
		// options[1] is preselected, so Enter reverts. Closing the dialog returns -1 and keeps
		// editing.
		int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(field),
				local.getBundleStr("errorInvalidInputEasyMsg") + " (" + min + " .. " + max + ")",
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
						+ local.getBundleStr("errorInvalidInputTitle"),
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
		return answer == 1;
	}
}
