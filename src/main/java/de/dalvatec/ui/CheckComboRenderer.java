package de.dalvatec.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the {@link CheckComboStore} entries of a combo box as check boxes. The one check box is
 * shared by all cells; after a state change the caller sets it too, so the closed combo box shows
 * the new state at once.
 */
public class CheckComboRenderer implements ListCellRenderer {

	/**
	 * One check box draws every cell, so each call must set all of its state.
	 */
	private JCheckBox checkBox = new JCheckBox();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Other values, such as null in the closed combo box without selection, show as plain
		// unchecked text.
		if (value instanceof CheckComboStore) {
			CheckComboStore store = (CheckComboStore) value;
			checkBox.setText(store.getId());
			checkBox.setSelected(store.getState());
		} else {
			checkBox.setText(value == null ? "" : value.toString());
			checkBox.setSelected(false);
		}
		// The colours come from the list on each call; otherwise the shared box would keep the
		// last cell's colours.
		checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		checkBox.setFont(list.getFont());
		return checkBox;
	}

	/**
	 * @return the check box that draws the cells
	 */
	public JCheckBox getCheckBox() {
		return checkBox;
	}
}
