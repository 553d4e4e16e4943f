/*
 * A Swing InputVerifier that accepts a JTextField only if Integer.parseInt parses its text. On
 * failure it beeps and shows a localized two-option dialog that either restores the initial value
 * or leaves the text for editing.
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

/**
 * 
 * Eine Klasse um die Eingabe von Integer-Werte zu prüfen. 
 *
 */
public class IntegerInputVerifier extends InputVerifier {


    /**
     * Static, so the most recently constructed instance sets these for all instances.
     */
    private static Settings settings;
    private static Localizer local;
    /**
     * Set on each verify call and read by userSaysRevert.
     */
    JTextField textField;
    String initValue; //TODO neue klasse JNumberField anlegen mit getIntValue setIntValue
    
    public IntegerInputVerifier(Settings aSettings, int aInitValue) {
		IntegerInputVerifier.settings = aSettings;
        IntegerInputVerifier.local = Settings.getLocal();
        initValue = String.valueOf(aInitValue);
	}

    @Override
    public boolean verify(JComponent comp) {
    	textField = (JTextField)comp;
        boolean returnValue;
        try {
            // Accepts an optional sign within int range; "", " 12" and "2147483648" fail.
            Integer.parseInt(textField.getText());
            returnValue = true;
        } catch (NumberFormatException e) {
			Toolkit.getDefaultToolkit().beep();
            // The verifier is removed while the modal dialog runs so focus changes it causes do
            // not call verify again, then put back.
            comp.setInputVerifier(null);
            userSaysRevert();
            comp.setInputVerifier(this);
            // false even after a revert has put the valid initial value back.
            returnValue = false;
        }
        return returnValue;
    }

    protected boolean userSaysRevert() {
        textField.selectAll();
        // The option labels come from one bundle string split on ';'. It needs at least two parts
        // because options[1] is the default.
        Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");
        int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(textField),
    										local.getBundleStr("errorInvalidInputEasyMsg"),
					    					local.getBundleStr("Title")
					    							+ " " + Settings.getBxpVersion().toString() + " - "
					    							+ local.getBundleStr("errorInvalidInputTitle"),
     										JOptionPane.YES_NO_OPTION, 
					                        JOptionPane.ERROR_MESSAGE,
					                        null, 
					                        options,
					                        options[1]);
        // answer is the chosen option's index; closing the dialog returns -1 and keeps the user's
        // text.
        if (answer == 1) { //Wert wird zurueckgesetzt
        	textField.setText(initValue);
            return true;
        } else { //Benutzer will seine Eingabe bearbeiten
            return false;
        }
    }
}
