/*
 * Builds modal Swing dialogs whose texts all come from the shared Localizer. Several of them split
 * a semicolon-separated bundle string into radio buttons, check boxes or button captions. Each
 * static method builds its message array, shows it with JOptionPane and maps the raw result to an
 * int code that the caller switches on. Titles are always the application title, the version and a
 * per-dialog title key. The Settings argument is read only by createTargetAltDialog, for its input
 * verifier. Closing the window gives the same result as the cancel or "no" choice.
 */
package de.dalvatec.ui;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.IntegerInputVerifier;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CreateMessages {

	// Dialog, um abhängige Einträge zu ändern
	// Ausgabe: 0 bei Cancel, sonst Nummer der gewählten Option (ab 1)
	public static int createChangeDepEntryDialog(Component comp, Settings setting) throws Exception {

		// 0 stays the result unless OK is pressed.
		int  retVal = 0;
		
		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[2];

		message[0] = Utils.createLabel(local.getBundleStr("chgDepEntryMsg") + "   ", Color.black, 0, 11);
		// Each ';'-separated part becomes one radio button; "A;B;C" gives three. Index 0 is used
		// below, so the string must yield at least one entry.
		String listChgOptions[] = local.getBundleStr("chgDepEntryOptions").split(";");

		JRadioButton rbChgOptions[] = new JRadioButton[listChgOptions.length];
		// The ButtonGroup makes the radio buttons mutually exclusive. Because index 0 is
		// preselected, exactly one is selected when OK is pressed.
		ButtonGroup  groupChgOptions = new ButtonGroup();
		Box          boxChgOptions = Box.createVerticalBox();

		boxChgOptions.add(Box.createVerticalGlue());
		for (int e = 0; e < listChgOptions.length; e++) {

			rbChgOptions[e] = new JRadioButton(listChgOptions[e]);
			groupChgOptions.add(rbChgOptions[e]);
			boxChgOptions.add(rbChgOptions[e]);
		}
		rbChgOptions[0].setSelected(true);

		JPanel panel = new JPanel();

		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("chgDepEntryPaneTitel"), 1, Color.black));
        panel.setLayout(new GridLayout(1,1));
        panel.add(boxChgOptions);

		message[1] = panel;
		
		// showConfirmDialog returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION (-1). Only OK reads
		// a choice; everything else ends in 0.
		int ret = JOptionPane.showConfirmDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("chgDepEntryTitle"),
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE
				);
		
		if (ret == JOptionPane.OK_OPTION) {

		    // The result is a 1-based position, so picking the second button returns 2. This keeps
		    // it distinct from 0, which means cancel.
		    for (int e = 0; e < listChgOptions.length; e++) {

		        if(rbChgOptions[e].isSelected()) {

		            retVal = (e + 1);
		        }
		    }
		}
		else {

		    retVal = 0;
		}

		return(retVal);
	}
	
	// Dialog für Gpx-File-Reparieren
	// Ausgabe: 0..2 wie in JOptionPane (Schliessen ergibt 2),
	//          bei Option 1: 10 + Index der gewählten Reparatur-Art
	public static int createRepAppTourDialog(Component comp, Settings setting) {

		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[2];

		message[0] = Utils.createLabel(local.getBundleStr("repAppTourMessage"), Color.black, 0, 11);

		String listOptions[] = local.getBundleStr("repAppTourMode").split(";");
		JRadioButton rbOptions[] = new JRadioButton[listOptions.length];
		ButtonGroup  groupOptions = new ButtonGroup();
		// Glue on both sides of the horizontal box centres the radio buttons within the panel.
		Box          boxOptions = Box.createHorizontalBox();

		boxOptions.add(Box.createHorizontalGlue());
		for (int e = 0; e < listOptions.length; e++) {

			rbOptions[e] = new JRadioButton(listOptions[e]);
			groupOptions.add(rbOptions[e]);
			boxOptions.add(rbOptions[e]);
		}
		boxOptions.add(Box.createHorizontalGlue());
		rbOptions[0].setSelected(true);

		JPanel panel = new JPanel();

		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("repAppTourModeTitle"), 1, Color.black));
        panel.setLayout(new GridLayout(1,1));
        panel.add(boxOptions);

		message[1] = panel;
		
		// Because a custom options array is passed, showOptionDialog returns the index of the
		// pressed caption rather than YES/NO/CANCEL constants. The option type then matters only
		// when no options are given.
		String[] options = local.getBundleStr("repAppTourOptions").split(";");

		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("repAppTourTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// Closing the window (-1) is treated like the third button.
		if (ret == -1) {

			ret = 2;
		}

		// The repair mode is read only for the second button. Since one radio is always selected,
		// 1 itself is never returned: the second radio gives 11, for example. Callers therefore
		// see 0, 2 or a value of 10 or more.
		if (ret == 1) {

			for (int e = 0; e < listOptions.length; e++) {

				if (rbOptions[e].isSelected()) {

					ret = (e + 10);
				}
			}
		}

		return(ret);
	}

	// Dialog für Gpx-Datensätze kombinieren
	// Ausgabe:  1:  Abbruch wegen Schliessen oder Abbruch-Button
	//          sonst 10 + Bitmaske der gewählten Datensätze (Bit e gesetzt = Datensatz e kombinieren)
	public static int createMergeTourDialog(Component comp, Settings setting) {

		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[2];

		message[0] = Utils.createLabel(local.getBundleStr("mergeTourMessage"), Color.black, 0, 11);

		String listOptions[] = local.getBundleStr("mergeTourDatasets").split(";");
		// Check boxes have no ButtonGroup, so any combination can be chosen, including none.
		JCheckBox cbOptions[] = new JCheckBox[listOptions.length];
		Box          boxOptions = Box.createVerticalBox();

		boxOptions.add(Box.createVerticalGlue());
		for (int e = 0; e < listOptions.length; e++) {

			cbOptions[e] = new JCheckBox(listOptions[e]);
			boxOptions.add(cbOptions[e]);
		}
		boxOptions.add(Box.createVerticalGlue());

		JPanel panel = new JPanel();

		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("mergeTourDatasetsTitle"), 1, Color.black));
        panel.setLayout(new GridLayout(1,1));
        panel.add(boxOptions);

		message[1] = panel;
		
		String[] options = local.getBundleStr("mergeTourOptions").split(";");

		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("mergeTourTitle"),
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// Closing the window maps to 1, the code of the second (cancel) button.
		if (ret == -1) {

			ret = 1;
		}

		// With the first button, the result is 10 plus one bit per checked box. Checking boxes 0
		// and 2 gives 10 + 1 + 4 = 15, and checking none gives 10. Because the result is then at
		// least 10, it never collides with the cancel code 1.
		if( ret == 0 ) {
			ret = 10;

			for (int e = 0; e < listOptions.length; e++) {

				if (cbOptions[e].isSelected()) {

					ret += (1<<e);
				}
			}
		}

		return(ret);
	}
	
	public static void createMessage(Component comp, String title, String msg) {
		
		// Shows msg as a single label in an information dialog. It differs from createErrorMessage
		// only in the message type and so the icon.
		Object[] message = new Object[1];
		
		message[0] = Utils.createLabel(msg + "   ", Color.black, 0, 11);
		
		JOptionPane.showMessageDialog(comp, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void createErrorMessage(Component comp, String title, String msg) {
		
		// Same layout as createMessage, but shown with the error message type.
		Object[] message = new Object[1];
		
		message[0] = Utils.createLabel(msg + "   ", Color.black, 0, 11);
		
		JOptionPane.showMessageDialog(comp, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	
	// Dialog, um Ziel-Höhe zu erfragen
	public static int createTargetAltDialog(Component comp, Settings setting, int startAlt, int endAlt) {

		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[3];
		
		// replaceFirst reads its first argument as a regex and its second as a replacement string.
		// The placeholders and decimal integers contain no special characters, so no quoting is
		// needed here, unlike the file name in createReplaceConfirmDialog.
		String tmpStr = local.getBundleStr("inputTargetAltMsg").replaceFirst("@start", String.valueOf(startAlt));
		tmpStr = tmpStr.replaceFirst("@end", String.valueOf(endAlt));

		message[0] = Utils.createLabel(tmpStr + "   ", Color.black, 0, 11);
		
		// The field starts with startAlt, so pressing OK without editing returns startAlt.
		JTextField jtf = new JTextField(String.valueOf(startAlt));
		
		jtf.setColumns(15);
		jtf.setEditable(true);
		jtf.setBackground(UIColors.ColorEdit);
		jtf.setForeground(Color.black);
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());
		jtf.setInputVerifier(new IntegerInputVerifier(setting, startAlt));
		
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Utils.createLabel(local.getBundleStr("inputTargetAltLabel"), Color.darkGray, 1, 11));
		panel.add(new JLabel(" "));
		panel.add(jtf);
		panel.add(new JLabel("                  "));

		message[1] = panel;

		// The blank label adds an empty row below the input panel.
		message[2] = new JLabel(" ");
		
		String[] options = local.getBundleStr("inputTargetAltOptions").split(";");

		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("inputTargetAltTitle"),
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// Closing the window is mapped to 1, the code of the cancel button, so it takes the
		// fallback path below.
		if (ret == -1) {

			ret = 1;
		}
		
		// Every outcome except the first button returns endAlt. For example, with startAlt 200 and
		// endAlt 350, cancelling returns 350.
		int retAlt = endAlt;
		
		if( ret == 0 ) {
			
			try {
				
				// Text that does not parse also falls back to endAlt; "12a" or " 300" with a
				// leading space both return endAlt.
				retAlt = Integer.parseInt(jtf.getText());
				
			} catch (NumberFormatException ex) {

				retAlt = endAlt;
			}
		}
		
		return(retAlt);
	}

	// Dialog, um Eintrag-Datei zu aktualisieren bzw. neu zu generieren
	// Ausgabe: gewählte Option, 2 bei Schliessen des Dialogs
	public static int createDatOrProfilDialog(Component comp, Settings setting) {

		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[1];
		
		message[0] = Utils.createLabel(local.getBundleStr("confDatOrProfilMessage") + "   ", Color.black, 0, 11);
		
		String[] options = local.getBundleStr("confDatOrProfilOptions").split(";");
		
		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("confDatOrProfilTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// The close result -1 becomes 2, the index of the third caption, so callers handle closing
		// like that button.
		if (ret == -1) {

			ret = 2;
		}
		
		return(ret);
	}

	// Dialog, um Tourdaten zu speichern
	public static int createSaveConfirmDialog(Component comp, Settings setting) {

		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[1];
		
		message[0] = Utils.createLabel(local.getBundleStr("confSaveTourMessage") + "   ", Color.black, 0, 11);
		
		String[] options = local.getBundleStr("confSaveTourOptions").split(";");
		
		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("confSaveTourTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// As in createDatOrProfilDialog, closing yields 2, the third caption's index.
		if (ret == -1) {

			ret = 2;
		}
		
		return(ret);
	}
	
	// Dialog, um Zieldatei zu ersetzen
	public static int createReplaceConfirmDialog(Component comp, Settings setting, String fileName) {

		Localizer local = Settings.getLocal();
		
		// Sonderzeichen maskieren, da replaceFirst den Ersetzungstext auswertet
		// quoteReplacement escapes every '\' and '$' in the name, so replaceFirst below
		// inserts the name literally on all systems.
		fileName = Matcher.quoteReplacement(fileName);
		
		Object[] message = new Object[1];
		
		// Only the first "@file" in the bundle text is replaced. The name was quoted above so that
		// replaceFirst copies it unchanged.
		message[0] = Utils.createLabel(local.getBundleStr("confReplaceFileMessage").replaceFirst("@file", fileName) + "   ", Color.black, 0, 11);
		
		String[] options = local.getBundleStr("confReplaceFileOptions").split(";");
		
		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("confReplaceFileTitle"),
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// Closing maps to 1, the second button, so only an explicit press of the first button
		// returns 0.
		if (ret == -1) {

			ret = 1;
		}
		
		return(ret);
	}

	// Dialog zum Kombinieren von Punkt- bzw. Höhen-Datensätzen mit Diskrepanzen 
	public static int createMergeConfirmDialog(Component comp, Settings setting, int ratio) {

		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[1];
		
		// The integer ratio is put in place of the first "@ratio"; digits and a minus sign need no
		// quoting in a replacement string.
		message[0] = Utils.createLabel(local.getBundleStr("confMergeFileMessage").replaceFirst("@ratio", String.valueOf(ratio))+ "   ", Color.black, 0, 11);
		
		String[] options = local.getBundleStr("confMergeFileOptions").split(";");
		
		int ret = JOptionPane.showOptionDialog(
				comp,
				message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("confMergeFileTitle"),
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options,
				options[0]
				);

		// Closing counts as the second button, so only the first button returns 0.
		if (ret == -1) {

			ret = 1;
		}
		
		return(ret);
	}

	public static void createTrainAreaMessage(Component comp, Settings setting) {
		
		Localizer local = Settings.getLocal();
		
		Object[] message = new Object[3];
		
		JPanel panel = new JPanel();

		String title = local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("trainPlan");
		
		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainLegend"), 1, Color.black));
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	    
	    // Each ';'-separated area id builds two more bundle keys. An id "A1" reads "trainA1" for
	    // the name and "trainA1desc" for its description.
	    String areaVal[] = local.getBundleStr("trainAreas").split(";");
	    for(int i = 0; i < areaVal.length; i++) {
	    	
			JPanel ipanel = new JPanel();
			
			// GridLayout(1,2) gives the name and the description two columns of equal width in
			// each row.
			ipanel.setLayout(new GridLayout(1,2));
			ipanel.add(Utils.createLabel(local.getBundleStr("train" + areaVal[i]), Color.black));
			ipanel.add(Utils.createLabel(local.getBundleStr("train" + areaVal[i] + "desc"), Color.black));
	        
	        panel.add(ipanel);
	    }
		
		message[0] = panel;

		JPanel panel2 = new JPanel();

		panel2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainSW"), 1, Color.black));
	    panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc1"), Color.black));
		panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc2"), Color.black));
		
		JPanel panel3 = new JPanel();

		panel3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainMethod"), 1, Color.black));
	    panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod1"), Color.black));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod2"), Color.black));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod3"), Color.black));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod4"), Color.black));
		
		// The order of the message array sets the vertical order in the dialog: legend, then the
		// second panel, then the method panel.
		message[1] = panel2;
		message[2] = panel3;

		JOptionPane.showMessageDialog(comp, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
