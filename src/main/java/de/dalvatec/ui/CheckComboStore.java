package de.dalvatec.ui;

/**
 * Entry of a combo box whose entries are check boxes: a text and whether it is checked. Rendered by
 * {@link CheckComboRenderer}; the combo box's action listener flips the state.
 */
public class CheckComboStore {

	private String id;
	private boolean state;

	/**
	 * @param id text of the entry
	 * @param state true if checked
	 */
	public CheckComboStore(String id, boolean state) {
		this.id = id;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Returns the text, so the combo box shows it wherever it uses toString.
		return id;
	}
}
