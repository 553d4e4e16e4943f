/*
 * Lets focus leave a text field only when its text parses as a double. On invalid input it beeps
 * and shows a localized two-option dialog, one of whose choices restores the value given at
 * construction.
 */
package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DoubleInputVerifier extends InputVerifier 
{
	/**
	 * Static and reassigned by every constructor, so all instances share one localizer.
	 */
	private static Localizer local;

	/**
	 * Set on each verify call. userSaysRevert reads it, so it must only run after verify.
	 */
	JTextField textField;
	String initValue;

	public DoubleInputVerifier(double initValue) 
	{
          DoubleInputVerifier.local = Settings.getLocal();
		// For example, 10 is stored as "10.0" and 2.5 as "2.5".
		this.initValue = String.valueOf(initValue);
	}

	public boolean verify(JComponent comp) 
	{
		boolean returnValue = false;
		textField = (JTextField) comp;
		try
		{
			// Double.parseDouble trims whitespace and accepts forms like "1e3" or "NaN". Empty
			// text throws and is rejected.
			Double.parseDouble(textField.getText());
			returnValue = true;
		} 
		catch (NumberFormatException e) 
		{
			Toolkit.getDefaultToolkit().beep();
			// The verifier is detached while the dialog takes focus so that verify is not
			// triggered again. It is reattached afterwards.
			comp.setInputVerifier(null);
			userSaysRevert();
			comp.setInputVerifier(this);
			// The result is false even after a revert, so focus stays in the field until a valid
			// value is entered.
			returnValue = false;
		}
		return returnValue;
	}

	protected boolean userSaysRevert() 
	{
		textField.selectAll();
		// The bundle entry must yield at least two options, because options[1] is the default
		// choice.
		Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");
		int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(textField),
				local.getBundleStr("errorInvalidInputEasyMsg"),
				local.getBundleStr("Title")+" "+Settings.getBxpVersion().toString()+" - "+local.getBundleStr("errorInvalidInputTitle"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				options,
				options[1]);
		// Answer 1 is the second option. Closing the dialog returns -1 and leaves the text
		// unchanged.
		if (answer == 1) 
		{ // user says don't do it
			textField.setText(initValue); // revert back to initial value
			return true; // so we'll know the value was bogus
		}//end if 
		return false;
	}//end userSaysRevert
}
