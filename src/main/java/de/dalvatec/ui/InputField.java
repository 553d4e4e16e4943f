package de.dalvatec.ui;

import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * Text field that can restrict what is typed into it. With a validation other than
 * {@link #VALID_NONE} an input that would make the text no (partly typed) number of that kind is
 * refused with a beep.
 */
public class InputField extends JTextField {

	private static final long serialVersionUID = 2741468920236394857L;

	/** any text */
	public static final int VALID_NONE = 0;
	/** digits only, e.g. km, hours, minutes */
	public static final int VALID_INTEGER = 1;
	/** digits with one decimal point, e.g. a speed "27.5" */
	public static final int VALID_DECIMAL = 2;
	/** digits with a leading minus sign allowed, e.g. an elevation "-12" */
	public static final int VALID_SIGNED_INTEGER = 5;

	private int validation = VALID_NONE;

	public InputField() {
		this("", 0, 0, VALID_NONE);
	}

	public InputField(String text) {
		this(text, 0, 0, VALID_NONE);
	}

	public InputField(int columns) {
		this("", columns, 0, VALID_NONE);
	}

	public InputField(String text, int columns) {
		this(text, columns, 0, VALID_NONE);
	}

	/**
	 * @param text start text
	 * @param columns width in columns, 0 for the width of the text
	 * @param fontOffset points added to the default font size, e.g. -2 for a smaller font
	 * @param validation one of the VALID_ codes
	 */
	public InputField(String text, int columns, int fontOffset, int validation) {
		super(text, columns);
		if (fontOffset != 0) {
			Font font = getFont();
			// The offset is added to the current size; for example, 12 with -2 gives 10.
			setFont(font.deriveFont((float) (font.getSize() + fontOffset)));
		}
		// The filter is added after super has set the start text, so the start text is never
		// checked.
		setValidation(validation);
		((PlainDocument) getDocument()).setDocumentFilter(new ValidationFilter());
	}

	/**
	 * Sets what may be typed; the current text is not checked.
	 *
	 * @param validation one of the VALID_ codes; unknown codes allow any text
	 */
	public void setValidation(int validation) {
		this.validation = validation;
	}

	/**
	 * @param text the whole text after an edit
	 * @return true if the text is allowed with the current validation
	 */
	private boolean accepts(String text) {
		switch (validation) {
		case VALID_INTEGER:
			// The patterns accept empty and partly typed text, such as "-" or "27.", so a field
			// can be cleared and a number typed digit by digit.
			return text.matches("\\d*");
		case VALID_DECIMAL:
			return text.matches("\\d*(\\.\\d*)?");
		case VALID_SIGNED_INTEGER:
			return text.matches("-?\\d*");
		default:
			return true;
		}
	}

	/**
	 * Applies an edit only if the resulting text is valid.
	 */
	private class ValidationFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			// Inserts and removes go through replace, so every edit is checked against the same
			// rule.
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			replace(fb, offset, length, "", null);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			String old = fb.getDocument().getText(0, fb.getDocument().getLength());
			// Builds the text as it would be after the edit; a null text means a pure deletion.
			String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
			if (accepts(result)) {
				fb.replace(offset, length, text, attrs);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
