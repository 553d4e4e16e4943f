/*
 * Shows a date as day.month.year text in a read-only field next to a label, with a calendar button
 * that opens a JDateChooser and writes the picked date back. The two setDate overloads keep the
 * field text and the Calendar dialogDate in step, and the button starts the chooser from
 * dialogDate. The Localizer is held in a static field, so every panel's button uses the one given
 * to the panel constructed last.
 */
package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DateFieldPanel extends JPanel {

	private static final long serialVersionUID = -4123111902795815804L;

	private JTextField jTFDate;
	private JLabel jLabel;
	private static Localizer local;
    
    private Calendar dialogDate = Calendar.getInstance();

	public DateFieldPanel(String label, String initDate, Localizer loc) {

		this(label, 60, initDate, loc);
	}

	public DateFieldPanel(String label, int labelWidth, String initDate, Localizer loc) {

		local = loc;
		this.setLayout(new FormLayout(
				"right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, fill:default:grow, 1dlu, 16dlu",
				"pref"));

		CellConstraints cc = new CellConstraints();
		
		jLabel = new JLabel(label);
		this.add(jLabel,        cc.xy(1, 1));
		
		jTFDate = new JTextField(initDate);
		this.add(jTFDate,        cc.xy(3, 1));
		// The field is read-only, so its text changes only through setDate, either from the
		// calendar button or from callers.
		jTFDate.setEditable(false);
		
		add(Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction()),  cc.xy(5, 1));
		
		// Parses initDate so that dialogDate matches the shown text. initDate must follow the
		// day.month.year form that setDate(String) expects.
		setDate(jTFDate.getText());
	}
	
    public class ButtonAction extends AbstractAction {
		
		private static final long serialVersionUID = 4736725561663767703L;

		ButtonAction() {
            super("Button");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The chooser opens on dialogDate, which holds the date last shown, and its selection
            // goes back through setDate, updating both the text and dialogDate.
            JDateChooser cc = new JDateChooser(dialogDate, local);
            JDateChooser.showDialog(cc);
	        setDate(cc.getSelection());        
        }
    }
	
	@Override
	public void setEnabled(boolean enabled) {
		
		super.setEnabled(enabled);
		jTFDate.setEnabled(enabled);
		jLabel.setEnabled(enabled);
	}
	
	public String getText() {
		
		return jTFDate.getText();
	}
	
	public void setDate(Calendar d) {
		
		// Calendar months are 0-based, so 1 is added. Parts are not zero-padded, so day 5 of the
		// first month shows as "5.1.year".
		jTFDate.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(d.get(Calendar.MONTH)+1) + "." + String.valueOf(d.get(Calendar.YEAR)));
		// A clone is kept so that later changes to the caller's Calendar do not alter dialogDate.
		dialogDate = (Calendar) d.clone();
	}
	
	public void setDate(String argTok) {
		
		// fp is the first dot and lp the last. The input needs at least two dots: with none,
		// substring(0, -1) throws, and with one, fp equals lp, so the month substring's start is
		// past its end and it throws.
		int fp = argTok.indexOf(".");
		int lp = argTok.lastIndexOf(".");
		String tfday   = argTok.substring(0, fp);
		String tfmonth = argTok.substring(fp+1, lp);
		String tfyear  = argTok.substring(lp+1,argTok.length());

		jTFDate.setText(tfday + "." + tfmonth + "." + tfyear);
		
		// A fresh Calendar keeps the current time of day, and only year, month (minus 1 for the
		// 0-based field) and day are set. Non-numeric parts make parseInt throw
		// NumberFormatException after the text has already been updated.
		dialogDate = Calendar.getInstance();
        dialogDate.set(Calendar.YEAR, Integer.parseInt(tfyear));
        dialogDate.set(Calendar.MONTH, Integer.parseInt(tfmonth)-1);
        dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tfday));
	}
}
