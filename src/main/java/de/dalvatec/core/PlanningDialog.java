/*
 * Manages a Swing form for adding and editing dated planning entries held in a shared Planning
 * object's entries vector, with a JList that mirrors that vector as text. The constructor stores
 * the localizer, planning data and parent in static fields, so every instance uses whatever the
 * most recent constructor set. The newEntry variants and editEntry(String, Calendar) all lead to
 * editEntry(PlanningData, int), which shows the form and validates the date. When the user
 * accepts, it removes the selected old entry in edit mode, inserts the new one before the first
 * later-dated entry, and rebuilds the list. setDate fills the read-only date fields and records
 * dialogDate, which the date picker in ButtonAction opens on.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;

class PlanningDialog {
	InputField dayTF = new InputField();
	InputField monthTF = new InputField();
	InputField yearTF = new InputField();
	InputField commentTF, nameTF, trackTF;
	/**
	 * Holds one display string per element of planning.entries in the same order, so a selected
	 * index here is also the index of that entry in the vector.
	 */
	JList entries = null;
	final String initDate = "01.01.1900";
	/**
	 * Shared starting date for the date picker, replaced on every setDate call.
	 */
	static private Calendar dialogDate = Calendar.getInstance();
	static private Localizer local;
	static private Planning planning = null;
	static private Component parent;
	private boolean touchOptimized = false;
	PlanningDialog(Localizer localizer, Planning planningData, Component owner, boolean touchOptimized) {
		local = localizer;
		planning = planningData;
		parent = owner;
		this.touchOptimized = touchOptimized;
		entries = new JList();
		updateListData(planning.entries);
		entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public void errorMessage() {
		JOptionPane.showMessageDialog(parent, local.getBundleStr("planningError2"), "Error",JOptionPane.ERROR_MESSAGE);
	}
	
	public String newEntry() {
		// Mode 1 means a new entry: the form starts at today's date with empty text fields.
		return editEntry(new PlanningData(),1);
	}
	
	public String newEntry(Calendar date) {
		PlanningData pladata = new PlanningData();
		// Calendar months are zero-based, so DATE 5 with MONTH 2 becomes "5.3.<year>" before
		// Utils.formatDate is applied.
		String datestr = Utils.formatDate(""+date.get(Calendar.DATE)+"."+(date.get(Calendar.MONTH)+1) +"."+date.get(Calendar.YEAR));
		pladata.setDate(datestr);
		return editEntry(pladata, 2); 
	}
	
	public String editEntry(String name, Calendar date) {
		// Linear scan for the first entry whose day, month, year and name all match; if none
		// matches, null is returned and no dialog opens.
		for (int i=0; i < planning.entries.size(); i++) {
			PlanningData entry = planning.entries.elementAt(i);
			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek(Calendar.MONDAY);
			d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
			if (d1.get(Calendar.DATE)==date.get(Calendar.DATE) &&
					d1.get(Calendar.MONTH)==date.get(Calendar.MONTH) &&
					d1.get(Calendar.YEAR)==date.get(Calendar.YEAR) &&
					entry.getName().equals(name)) {
				// Selecting the match is what lets editEntry remove this entry when the edited
				// version is stored.
				entries.setSelectedIndex(i);
				return editEntry(entry, 2);
			}
		}
		return null;
	}
	public String editEntry(PlanningData changeData, int no) {
		Object[] message = new Object[1];
		JPanel valuepanel = new JPanel();
		valuepanel.setLayout(new GridLayout(4,2));
		valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("planningEntry")));
		
		if (no == 1) {
			Calendar actDate = Calendar.getInstance();
			setDate(actDate);
		}
		else {
			// Expects a "day.month.year" string; the text between the first and last dot becomes
			// the month.
			setDate(changeData.getDate());
		}
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel,BoxLayout.X_AXIS));
		datePanel.add(dayTF);
		datePanel.add(new JLabel("."));
		datePanel.add(monthTF);
		datePanel.add(new JLabel("."));
		datePanel.add(yearTF);
		// The date can only be changed through the picker button, never by typing.
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);
		JRadioButton but0 = Utils.createRadioButton(local.getImageString("calendar-small"),new ButtonAction(0));
		datePanel.add(but0);
        valuepanel.add(new JLabel(local.getBundleStr("Date")+":"));
        valuepanel.add(datePanel);
		
        valuepanel.add(new JLabel(local.getBundleStr("planningName")+":"));
        nameTF = new InputField();
        valuepanel.add(nameTF);
        valuepanel.add(new JLabel(local.getBundleStr("planningComment")+":"));
        commentTF = new InputField();
        valuepanel.add(commentTF);
        valuepanel.add(new JLabel(local.getBundleStr("planningTrack")+":"));
        // The track path is also read-only and is set only through the file chooser button.
        trackTF = new InputField(12);
        trackTF.setEditable(false);
		JPanel trackPanel = new JPanel();
		trackPanel.setLayout(new BoxLayout(trackPanel,BoxLayout.X_AXIS));
		trackPanel.add(trackTF);
 		JRadioButton but1 = Utils.createRadioButton(local.getImageString("open-file-small"),new ButtonAction(1));
 		trackPanel.add(but1);
		valuepanel.add(trackPanel);
        
        if (no != 1) {
        	commentTF.setText(changeData.getComment());
        	trackTF.setText(changeData.getGpstrack());
            nameTF.setText(changeData.getName());
        }
        
        message[0]=valuepanel;

		String title;
        if (no == 1)
        	title = local.getBundleStr("planningInput");
        else
        	title = local.getBundleStr("planningModify");

        // Blocks until the modal dialog closes; every result except OK returns null and leaves
        // planning untouched.
        int ret =  JOptionPane.showConfirmDialog(parent,message,title,JOptionPane.OK_CANCEL_OPTION);
		if (ret == JOptionPane.OK_OPTION) {
			PlanningData plaData = new PlanningData();
			// Provisional unformatted date, replaced below once the numbers pass validation.
			plaData.setDate(dayTF.getText()+"."+monthTF.getText()+"."+yearTF.getText());
			// format turns null into an empty string and replaces each semicolon with a comma.
			plaData.setName(format(nameTF.getText()));
			plaData.setGpstrack(format(trackTF.getText()));
			plaData.setComment(format(commentTF.getText()));
			boolean isError = true;
			int mm = 1, dd = 0, yy = 0;
			if (dayTF.getText().length()  > 0 &&
					monthTF.getText().length() > 0 &&
					yearTF.getText().length() > 0)  {
				mm = Integer.parseInt(monthTF.getText());
	            dd = Integer.parseInt(dayTF.getText());
	            yy = Integer.parseInt(yearTF.getText());
				// Accepts years 1970 to 2200 and checks the day against the month length; February
				// has 29 days when the year is divisible by 4 but not by 100, or is divisible by
				// 400, so 2000 allows 29 and 2100 allows 28.
				if (mm >= 1 && mm <=12 &&
					dd >= 1 &&
					yy >= 1970 && yy <= 2200 &&
					((mm == 1 && dd <= 31) ||
					 (mm == 2 && dd <= ((yy % 4 == 0 && (yy % 100 != 0 || yy % 400 == 0)) ? 29 : 28)) ||
					 (mm == 3 && dd <= 31) ||
					 (mm == 4 && dd <= 30) ||
					 (mm == 5 && dd <= 31) ||
					 (mm == 6 && dd <= 30) ||
					 (mm == 7 && dd <= 31) ||
					 (mm == 8 && dd <= 31) ||
					 (mm == 9 && dd <= 30) ||
					 (mm == 10 && dd <= 31) ||
					 (mm == 11 && dd <= 30) ||
					 (mm == 12 && dd <= 31))) {
					plaData.setDate(plaData.formatDate(dayTF.getText()+"."+monthTF.getText()+"."+yearTF.getText()));
					isError = false;
				}
			}
			if (isError) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("tourDialog14"), "Error",JOptionPane.ERROR_MESSAGE);
				// On an invalid date the error is shown and the old entry stays in place, because
				// removal only happens after this point.
				return null;
			}
			// Removing before inserting keeps the selected index valid; in mode 1 nothing is
			// removed.
			if (no != 1 && entries.getSelectedIndex()>=0) {
				// Remove old entry
				planning.entries.removeElementAt(entries.getSelectedIndex());
			}
			// Uses the numbers validated above; like d1 below, it keeps the current time of day,
			// so the comparisons depend in practice on the date.
			Calendar d2 = Calendar.getInstance();
			d2.setFirstDayOfWeek(Calendar.MONDAY);
			d2.set(yy,mm-1,dd);
			PlanningData entry = new PlanningData();
			boolean inserted = false;
			for (int i=0; i < planning.entries.size(); i++) {
				entry = planning.entries.elementAt(i);
				Calendar d1 = Calendar.getInstance();
				d1.setFirstDayOfWeek(Calendar.MONDAY);
				d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
				// Inserting before the first later entry keeps an already date-ordered vector in
				// order; if no entry is later, the new one is appended.
				if (d1.after(d2)) {
					planning.entries.insertElementAt(plaData,i);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				planning.entries.addElement(plaData);
			}
			// Rebuilds the list so its indices match the changed vector again.
			updateListData(planning.entries);
			return plaData.getName();
		}
		else
			return null;
	}

	/**
	 * Returns an empty string for null or empty input, otherwise the text with every ';' replaced
	 * by ','.
	 */
	private String format(String text) {
    	if (text == null || text.length() == 0) {
    		text = "";
    	}
    	else {
			if (text.indexOf(";") >= 0)
				text = text.replace(';',',');
    	}
    	return text;
	}
	
	/**
	 * Class implements an action listener for interaction within the property window. 
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -5848654569161085911L;
		/**
		 * 0 opens the date picker and 1 opens the track file chooser; any other value does
		 * nothing.
		 */
		private int no;
		ButtonAction(int argNo) {
			super("Button");
			no = argNo;
		}
		public void actionPerformed(ActionEvent e) {
			switch (no) {
				case 0:
					// Datepicker
					JDateChooser cc = new JDateChooser(dialogDate, local );
					cc.setWindowTitle(local.getBundleStr("planningDate"));
					JDateChooser.showDialog(cc);
					// setDate also stores the picked date in dialogDate, so the next time the
					// picker opens it starts there.
					setDate(cc.getSelection());
					// The radio button is cleared again so that it behaves like a push button.
					JRadioButton but = (JRadioButton) e.getSource();
					if (but != null)
						but.setSelected(false);
					break;
				case 1:
					// GPS Open
					BxpFileChooser chooser = new BxpFileChooser(planning.getPlanning());
					BxpPanel.createExtChooser(chooser,2);
					but = (JRadioButton) e.getSource();
					if (but != null)
						but.setSelected(false);
					try {
						if (chooser.showOpenDialog(parent,touchOptimized) == JFileChooser.APPROVE_OPTION) { 
							// getCanonicalPath can throw IOException, which is reported with the
							// selected file's name.
							String result = chooser.getSelectedFile().getCanonicalPath();
							if (result != null && result.length() > 0) {
								trackTF.setText(result);
								trackTF.updateUI();
							}
						}
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNotFound")+chooser.getSelectedFile().getName(), "Error",JOptionPane.ERROR_MESSAGE);
					}
					break;
			}
		}
	}

	/**
	 * Set the date for the property window. 
	 * @param date contains a calendar date
	 */
	public void setDate(Calendar date) {
		// Writes unpadded numbers; for example, MONTH 0 is shown as "1".
		dayTF.setText(""+date.get(Calendar.DATE));
		monthTF.setText(""+(date.get(Calendar.MONTH)+1));
		yearTF.setText(""+date.get(Calendar.YEAR));
		// The clone means later changes to the caller's Calendar do not move the picker's start
		// date.
		dialogDate = (Calendar)date.clone();
	}
	/**
	 * Set the date for the property window. 
	 * @param argTok contains a date representation as string
	 */
	public void setDate(String argTok) {
		// A string without any dot makes fp equal to -1, and substring then throws.
		int fp = argTok.indexOf(".");
		int lp = argTok.lastIndexOf(".");
		dayTF.setText(argTok.substring(0,fp));
		monthTF.setText(argTok.substring(fp+1,lp));
		yearTF.setText(argTok.substring(lp+1,argTok.length()));
		// Built from the current instant, so only year, month and day come from the string.
		dialogDate = Calendar.getInstance();
		dialogDate.set(Calendar.YEAR,Integer.parseInt(yearTF.getText()));
		dialogDate.set(Calendar.MONTH,Integer.parseInt(monthTF.getText())-1);
		dialogDate.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dayTF.getText()));
	}

	/**
	 * Updates the list with planning data.
	 * @param plaVec contains a vector of planning entries
	 */
	private void updateListData(Vector<PlanningData> plaVec) {
		int traceEntry = Trace.entry(3,"PlanningDialog.updateListData()","");
		Vector<String> tmp = new Vector<String>();
		Enumeration<PlanningData> e = plaVec.elements();
		while (e.hasMoreElements()) {
			PlanningData p = e.nextElement();
			String elemStr = p.getDate() + " " + p.getName();
			if (p.getComment() != null && p.getComment().length() > 0) {
				elemStr += " (";elemStr += p.getComment();elemStr += ")";
			}
			if (p.getGpstrack() != null && p.getGpstrack().length() > 0) {
				elemStr += " ";
				// Only the file name after the last '/' or '\' is shown, so "/a/b/t.gpx" becomes
				// "t.gpx"; a separator only at index 0 leaves the full path.
				int pos1=p.getGpstrack().lastIndexOf("/");
				int pos2=p.getGpstrack().lastIndexOf("\\");
				if (pos1 > 0 && pos1 >= pos2)
					elemStr += p.getGpstrack().substring(pos1+1);
				else
					if (pos2 > 0 && pos2>= pos1)
						elemStr += p.getGpstrack().substring(pos2+1);
					else
						elemStr += p.getGpstrack();
			}
			Trace.out(3, traceEntry, elemStr);
			tmp.addElement(elemStr);
		}
		// Replaces the whole list model, so any previous selection is cleared.
		entries.setListData(tmp);
		entries.updateUI();
		Trace.exit(traceEntry);

	}
}
