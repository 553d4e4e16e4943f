/*
 * Backs the maintenance log screen: it keeps a JList that mirrors the shared maintenance entry
 * list, shows a form to add, change or set an alarm on an entry, and warns about due distance
 * alarms. Every form goes through editEntry, which fills the date fields, the equipment and type
 * combos, and the comment and distance fields, then validates the result. On OK it removes the
 * edited row at the list's selected index and reinserts the new entry in date order, so list rows
 * and maintenance.entries must stay index-aligned. The calendar button and setDate share
 * dialogDate and the three date fields.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.MtnLogEntry;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Registered as focus listener on the editable type combo's text field, which is how focusGained
 * and focusLost get called.
 */
class MaintenanceDialog implements FocusListener {

	/**
	 * Fallback equipment date for checkAlarms when an entry has no equipment ("-") or the
	 * equipment is unknown to the settings.
	 */
	private final String InitDate = "01.01.1900";
		      
	/**
	 * The date fields are reused by every form and made read-only there, so they change only
	 * through setDate, including after a calendar pick.
	 */
	private InputField dayTF = new InputField();
	private InputField monthTF = new InputField();
	private InputField yearTF = new InputField();
	private Component parent;
	private JComboBox equipCB;
	private JComboBox typeCB;
	private InputField	commentTF, distanceTF;
	/**
	 * Row i shows maintenance.entries element i; editEntry relies on this when it removes the
	 * selected row's entry.
	 */
	private JList<String> entries = null;
	/**
	 * Static, like local, maintenance and settings: each new instance overwrites the value every
	 * instance sees.
	 */
	private static Calendar dialogDate = Calendar.getInstance();
	private static Localizer local;
	
	private final int VisibleRows = 20;
	/**
	 * If fewer distinct reasons than this exist, fillTypeCB adds the localized default types.
	 */
	private final int MIN_TYPES = 10;
	
	private static Maintenance maintenance = null;
	private static Settings settings = null;
	private TourLogsDataModel model = null;

	private boolean touchOptimized = false;
	private ImageIcon toolIcon, alarmIcon;

	/**
	 * Action codes for editEntry; the change-entry callers pass 2 directly, and any code other
	 * than these two takes the "modify" branches.
	 */
	private final int ActionNew = 1;
	private final int ActionAlarm = 5;
		
	// ***************************************************************

	MaintenanceDialog(Localizer l, Component p, Maintenance m, Settings s, TourLogsDataModel dm) {
		local = l;
		maintenance = m;
		settings = s;
		model = dm;
		parent = p;
		
		String version = System.getProperty("os.name") + " " + 
		System.getProperty("os.version") + " " + 
		System.getProperty("os.arch");

		// The OS name/version/arch string must contain the marker after position 0; only then do
		// focus changes switch an on-screen keyboard via an external script.
		if (version.toLowerCase().indexOf("wetab") > 0) {
			touchOptimized = true;
		}
		
		entries = new JList<String>();
		toolIcon = new ImageIcon(local.getImageURL("tool-small"));
		alarmIcon = new ImageIcon(local.getImageURL("warning-small"));
		entries.setCellRenderer(new LogoCellRenderer());
		entries.setVisibleRowCount(VisibleRows);
		updateListData(maintenance.entries);
		entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Hides the touch keyboard; exec failures are ignored, so a missing script has no visible
	 * effect.
	 */
	public void focusLost(FocusEvent focusEvent) {
		if (touchOptimized) {
			try {
				Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh off");
			} catch (Exception e) {
			}
		}
	}
	
	public void focusGained(FocusEvent focusEvent) {
		// Compares the simple class name exactly, so only plain JTextField sources get their text
		// selected, not subclasses.
		String className = focusEvent.getSource().getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		if (className.equals("JTextField")) {
			JTextField jComp = (JTextField)focusEvent.getSource();
			jComp.selectAll();
		}

		if (touchOptimized) {
			try {
				Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh on");
			} catch (Exception e) {
			}
		}
	}	
	
	// ***************************************************************	
	public void errorMessage() {
		JOptionPane.showMessageDialog(parent, local.getBundleStr("maintenanceError2"), "Error", JOptionPane.ERROR_MESSAGE);

	}
	// ***************************************************************
	public String newEntry() {
		// New form: date is today, the first equipment and first type are preselected, comment and
		// distance stay at defaults.
		return editEntry(new MaintenanceData(), ActionNew);
	}
	// ***************************************************************
	public String newEntry(Calendar date) {
		MaintenanceData mtndate = new MaintenanceData();
		// Calendar.MONTH is zero-based, hence +1: day 5 with MONTH 2 gives "5.3." plus the year
		// before formatting.
		String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DAY_OF_MONTH)) + "." + 
				String.valueOf(date.get(Calendar.MONTH) + 1) + "." +
				String.valueOf(date.get(Calendar.YEAR)));
		
		mtndate.date = datestr;		
		// Code 2 takes the modify branch, so the form starts at mtndate.date instead of today.
		return editEntry(mtndate, 2);
	}
	// ***************************************************************
	public String editEntry(String name, Calendar date) {
		// Finds the first entry with the same day, month, year and reason; returns null without
		// showing a form when none matches.
		for (int i=0; i < maintenance.entries.size(); i++) {
			MaintenanceData entry = maintenance.entries.get(i);
			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek(Calendar.MONDAY);
			d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());

			if ((d1.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) &&	
				(d1.get(Calendar.MONTH) == date.get(Calendar.MONTH)) &&	
				(d1.get(Calendar.YEAR) == date.get(Calendar.YEAR)) &&	
					entry.reason.equals(name)) {
				// Must happen before editEntry, whose OK path removes the entry at the selected
				// index before reinserting the edited one.
				entries.setSelectedIndex(i);								
				return editEntry(entry, 2);				
			}
		}
		
		return null;
	}
	// ***************************************************************
	public String editEntry(MaintenanceData changeData, int no) {
		
		MaintenanceData mtnData;
		JRadioButton   but0;
		int num;
		
		Object[] message = new Object[1];
		JPanel valuepanel = new JPanel();
		// Alarm forms (type 1 or ActionAlarm) need a fifth grid row for the distance field.
		if ((changeData.getType() == 1) || (no == ActionAlarm)) {
			valuepanel.setLayout(new GridLayout(5, 2));
			valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceAlarmTitle")));
		} else {
			valuepanel.setLayout(new GridLayout(4, 2));
			valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceEntry")));
		}
		
		if ((no == ActionNew) || (no == ActionAlarm)) {
			setDate(model.getTodayDate());
		} else {
			setDate(changeData.date);
		}

		JPanel datePanel = new JPanel();

		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(dayTF);
		datePanel.add(new JLabel("."));
		datePanel.add(monthTF);
		datePanel.add(new JLabel("."));
		datePanel.add(yearTF);
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);

		but0 = Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction());
		datePanel.add(but0);
				
		valuepanel.add(new JLabel(local.getBundleStr("Date") + ":"));
		valuepanel.add(datePanel);
			

		equipCB = new JComboBox();
		// The return value counts real equipment names, not the trailing "-", so 0 aborts with an
		// error before any form is shown.
		num = fillEquipCB(equipCB, no, changeData, true);		
		if (num == 0) {
			JOptionPane.showMessageDialog(parent, local.getBundleStr("maintenanceError3"), "Error", JOptionPane.ERROR_MESSAGE);
			return(null);
		}
		valuepanel.add(new JLabel(local.getBundleStr("Equip") + ":"));
		valuepanel.add(equipCB);
				
		typeCB = new JComboBox();
		
		fillTypeCB(typeCB, no, changeData);

		// Editable so a new reason can be typed; the editor's text field gets this listener for
		// select-all and the touch keyboard.
		typeCB.setEditable(true);
		Component[] components = typeCB.getComponents();
		for (int i=0; i<components.length; i++) {
			if (components[i] instanceof JTextField) {
				JTextField tf = (JTextField)components[i]; 
				tf.addFocusListener(this);
			}	
		}
				
		valuepanel.add(new JLabel(local.getBundleStr("maintenanceType") + ":"));
		valuepanel.add(typeCB);
				
		valuepanel.add(new JLabel(local.getBundleStr("maintenanceComment") + ":"));
		commentTF = new InputField();
		valuepanel.add(commentTF);
		if (no != ActionNew) {
			commentTF.setText(changeData.comment);
		}
		
		if ((no == ActionAlarm) || (changeData.getType() == 1)) {
			valuepanel.add(new JLabel(local.getBundleStr("maintenanceDistance") + " [km]:"));
			// A new alarm starts at 2000 km; editing an existing alarm shows its stored distance
			// instead.
			distanceTF  = new InputField("2000");
			distanceTF.setValidation(1);
			
			valuepanel.add(distanceTF);
			if (no != ActionAlarm) {
				distanceTF.setText(String.valueOf(changeData.getDistance()));
			}
		}
				
		message[0] = valuepanel;
		
		String title;
		if (no == ActionNew) {
			title = local.getBundleStr("maintenanceInput");
		} else
		if (no == ActionAlarm) {
			title = local.getBundleStr("maintenanceAlarm");
		} else {
			title = local.getBundleStr("maintenanceModify");
		}
		
		// Modal; blocks until OK or Cancel, and anything but OK returns null with no change.
		int ret = JOptionPane.showConfirmDialog(parent, message,
				title,
				JOptionPane.OK_CANCEL_OPTION);
				
		if (ret == JOptionPane.OK_OPTION) {

			mtnData = new MaintenanceData();
			mtnData.date = dayTF.getText() + "." + 
			               monthTF.getText() + "." +
			               yearTF.getText();
			mtnData.equip = (String) equipCB.getSelectedItem();
			mtnData.reason = (String) typeCB.getSelectedItem();
			mtnData.comment = commentTF.getText();
								
			if ((no == ActionAlarm) || (changeData.getType() == 1)) {
				mtnData.setType(1);
				
				try {
					// Non-numeric distance text is stored as 0 rather than failing the save.
					mtnData.setDistance(Integer.parseInt(distanceTF.getText()));
				} catch(NumberFormatException nfe) {
					mtnData.setDistance(0);
				}
			}						
			
			// Empty or null comment and reason become "", and any ';' is replaced by ',', so
			// neither saved field contains a semicolon.
			if ((mtnData.comment == null) || (mtnData.comment.length() <= 0)) {
				mtnData.comment = "";
			} else
			if (mtnData.comment.indexOf(";") >= 0) {
				mtnData.comment = mtnData.comment.replace(';',',');
			}

			if ((mtnData.reason == null) || (mtnData.reason.length() <= 0)) {
				mtnData.reason = "";
			} else
			if (mtnData.reason.indexOf(";") >= 0) {
				mtnData.reason = mtnData.reason.replace(';',',');
			}
			
			// Plausi				
			boolean isError = true;
			// Valid only if all three fields are non-empty, month is 1–12, year 1970–2200 and day
			// fits the month, with February capped at 28; e.g. 31.4 fails because April allows 30.
			int mm = 1, dd = 0, yy = 0;
			if ((dayTF.getText().length() > 0) && 
				(monthTF.getText().length() > 0) &&
				(yearTF.getText().length() > 0)) {

				mm = Integer.parseInt(monthTF.getText());
				dd = Integer.parseInt(dayTF.getText());
				yy = Integer.parseInt(yearTF.getText());

				if (((mm >= 1) && (mm <= 12)) &&
					((dd >= 1)) && ((yy >= 1970) && (yy <= 2200)) &&
					(((mm == 1) && (dd <= 31)) ||
					 ((mm == 2) && (dd <= 28)) ||
					 ((mm == 3) && (dd <= 31)) ||
					 ((mm == 4) && (dd <= 30)) ||
					 ((mm == 5) && (dd <= 31)) ||
					 ((mm == 6) && (dd <= 30)) ||
					 ((mm == 7) && (dd <= 31)) ||
					 ((mm == 8) && (dd <= 31)) ||
					 ((mm == 9) && (dd <= 30)) ||
					 ((mm ==10) && (dd <= 31)) ||
					 ((mm ==11) && (dd <= 30)) ||
					 ((mm ==12) && (dd <= 31)))
					 ) {
					 mtnData.date = mtnData.formatDate(dayTF.getText() + "." + 
							 monthTF.getText() + "." +
							 yearTF.getText());
					 isError = false;
				}
			}
				
			if (isError) {
				// show message error & return
				JOptionPane.showMessageDialog(parent, local.getBundleStr("tourDialog14"), 
						"Error", JOptionPane.ERROR_MESSAGE);
				return(null);
			}

			// Only edits replace an entry; new and alarm entries are added without removing
			// anything.
			if ((no != ActionNew) && (no != ActionAlarm)) {				 
				if (entries.getSelectedIndex() >= 0) {
					maintenance.entries.remove(entries.getSelectedIndex());
				}
			}

			Calendar d2 = Calendar.getInstance();
			d2.setFirstDayOfWeek(Calendar.MONDAY);
			d2.set(yy, mm - 1, dd);

			MaintenanceData entry = new MaintenanceData();
			boolean inserted = false;
			// Inserts before the first entry whose date is after the new one, keeping entries in
			// ascending date order; e.g. dates 1.3, 5.3, 9.3 with new 7.3 put it at index 2.
			for (int i=0; i < maintenance.entries.size(); i++) {
				entry = maintenance.entries.get(i);
				Calendar d1 = Calendar.getInstance();
				d1.setFirstDayOfWeek(Calendar.MONDAY);
				d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());
				if (d1.after(d2)) {
					maintenance.entries.add(i, mtnData);
					inserted = true;
					break;
				}
			}
			
			if (!inserted) {
				maintenance.entries.add(mtnData);
			}					
			
			// Rebuilds the list so rows match the reordered entries; the saved reason is returned
			// to the caller.
			updateListData(maintenance.entries);
			return(mtnData.reason);
		}				
						
		return(null);
	}
	
	/**
	 * Shows the calendar in the fields (MONTH + 1) and clones it, so later calendar picks never
	 * change the caller's instance.
	 */
	public void setDate(Calendar d) {
		dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
		monthTF.setText(String.valueOf(d.get(Calendar.MONTH)+1));
		yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
		dialogDate = (Calendar)d.clone();
	}
	
	/**
	 * Expects day, month and year split by the first and last dot; dialogDate keeps the current
	 * time of day and takes only the parsed date.
	 */
	public void setDate(String argTok) {
		int fp = argTok.indexOf(".");
		int lp = argTok.lastIndexOf(".");
		dayTF.setText(argTok.substring(0, fp));
		monthTF.setText(argTok.substring(fp + 1, lp));
		yearTF.setText(argTok.substring(lp + 1, argTok.length()));
		dialogDate = Calendar.getInstance();
		dialogDate.set(Calendar.YEAR, Integer.parseInt(yearTF.getText()));
		dialogDate.set(Calendar.MONTH, Integer.parseInt(monthTF.getText()) - 1);
		dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayTF.getText()));
	}
			                
	// ***************************************************************
	public boolean checkAlarms() {
		return(checkAlarms(maintenance.entries));
	}
	// ***************************************************************
	public boolean checkAlarms(List<MaintenanceData> mtnVec) {
		// Checks only type 1 entries dated today or earlier; for each, the model sums distance
		// since the last maintenance from the equipment's date and initial distance, and an alarm
		// shows when the stored distance is at or below that sum. Returns true if at least one
		// alarm was shown.
		int traceEntry = Trace.entry(3, "MaintenanceDialog.checkAlarms()", "");
		boolean result = false;
		Calendar todayDate = Calendar.getInstance(Locale.GERMANY);
		todayDate.setFirstDayOfWeek(Calendar.MONDAY);
		
		for (MaintenanceData m : mtnVec) {
			if (m.getType() != 1) {
				continue;
			}
			
			Trace.entry(3, "checkAlarms", "check for " + m.equip);
			
			int initDst = 0;
			String eqDate = InitDate;
				
			// "-" means no equipment, so InitDate and 0 km stay as the baseline; unknown names
			// keep them too.
			if (!m.equip.equals("-")) {						
				EquipData equip = settings.getEquipment(m.equip);
				if (equip != null) {
					eqDate = equip.getDate();
					initDst = equip.getInitDst();
				}
			}
			
			// Year, then month, then day: with today at 15.6, an entry dated 15.6 of the same year
			// is due, 16.6 is not.
			if ((m.getYearInt() < todayDate.get(Calendar.YEAR)) ||
				((m.getYearInt() == todayDate.get(Calendar.YEAR)) &&
				 (m.getMonthInt() < todayDate.get(Calendar.MONTH) + 1)) ||
				((m.getYearInt() == todayDate.get(Calendar.YEAR)) &&
				 (m.getMonthInt() == todayDate.get(Calendar.MONTH) + 1) &&
				 (m.getDayInt() <= todayDate.get(Calendar.DAY_OF_MONTH)))) {

				MtnLogEntry res = model.summaryLastMaintenanceEntry(maintenance, m, eqDate, initDst, "-");

				if (m.getDistance() <= res.getDst()) {

					// Button labels come from one comma-separated bundle string; the first is the
					// default.
					Object[] options = local.getBundleStr("maintenanceAlarmSelect").split(",");
					Object[] message = new Object[1];					
					String htmlMessage = "<html><body>" + 				
							"<img src='" + local.getImageURL("warning-small") + "'>&nbsp;" + 
							"<b>" + local.getBundleStr("maintenanceAlarmMessage") + "</b><br><br>" + 
							"<b>" + local.getBundleStr("maintenanceType") + ":</b>&nbsp;" + m.reason + "&nbsp;<br>" +
							"<b>" + local.getBundleStr("Equip") + ":</b>&nbsp;" + m.equip + "&nbsp;<br>" + 
							"<b>" + local.getBundleStr("diagramLabelDST") + ":</b>&nbsp;" + 
							 ((int)res.getDst()) + " km" + 
							"&nbsp;<br><br>" + "</body></html>";
					
					message[0] = new JLabel(htmlMessage);		
					result = true;
					
					int ret = JOptionPane.showOptionDialog(parent, message, local.getBundleStr("maintenanceAlarmTitle"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null, options, options[0]);
					
					// the second option stops checking the remaining alarms
					if (ret == JOptionPane.NO_OPTION) {
						break;
					}
				}
			}	
		}
		
		Trace.exit(traceEntry);
		return(result);
	}		
	// ***************************************************************
	private void updateListData(List<MaintenanceData> mtnVec) {
		int traceEntry = Trace.entry(3, "MaintenanceDialog.updateListData()", "");
		Vector<String> tmp = new Vector<String>();
		for (MaintenanceData m : mtnVec) {
			String elemStr = m.date + " " + m.equip + " " + m.reason;
			Trace.out(3, traceEntry, elemStr);
			if ((m.comment != null) && (m.comment.length() > 0)) {
				elemStr += " (" + m.comment + ")";
			}
			
			if (m.getType() == 1) {
				elemStr += " [" + String.valueOf(m.getDistance()) + "]";
			}			
			
			tmp.add(elemStr);
		}
		
		entries.setListData(tmp);
		// Forces the list to re-layout after the data swap.
		entries.updateUI();
		Trace.exit(traceEntry);				
	}			

	// ***************************************************************
	void fillTypeCB(JComboBox typeCB, int no, MaintenanceData changeData) {
		// Collects distinct reasons in entry order, then adds bundle defaults only while fewer
		// than MIN_TYPES exist, skipping duplicates.
		List<String> typenames = new ArrayList<String>();
			
		MaintenanceData t2 = new MaintenanceData();		
		for (int i=0; i < maintenance.entries.size(); i++) {
			t2 = maintenance.entries.get(i); 
			if (!typenames.contains(t2.reason)) {
				typenames.add(t2.reason);
			}
		}
			
		if (typenames.size() < MIN_TYPES) {
			StringTokenizer strTok = new StringTokenizer(local.getBundleStr("maintenanceTypes"), ",");

			while (strTok.hasMoreTokens()) {
				String tok = strTok.nextToken();
				if (!typenames.contains(tok)) {
					typenames.add(tok);
				}
			}
		}		
		
		for (int j=0; j<typenames.size(); j++) {
			typeCB.addItem(typenames.get(j));		
		}
					
		// New forms take the first type; other forms select the entry's own reason.
		if (no == ActionNew) {
			typeCB.setSelectedIndex(0);
		} else {
			typeCB.setSelectedItem(changeData.reason);
		}
	}
	// ***************************************************************
	int fillEquipCB(JComboBox equipCB, int no, MaintenanceData changeData, boolean mode) {
		// Lists equipment display names from settings without duplicates, skipping rejected ones
		// when mode is true; the edited entry's own equipment is added even if rejected, so it
		// stays selectable. With two active items and a rejected one being edited, 3 is returned.
		List<String> equips = new ArrayList<String>();		
		Iterator<EquipData> it = settings.getEquipments().iterator();
		while (it.hasNext()) {
			EquipData equip = it.next();
			String actEquip = settings.getName(equip.getName());
			
			if (equip.isRejected() && mode) {
				continue;
			}
			
			if (!equips.contains(actEquip)) {				 
			    equips.add(actEquip);
			}				
		}
					    
		if ((changeData.equip != null) && (changeData.equip.length() > 0)) {
			if (!equips.contains(changeData.equip)) {
				equips.add(changeData.equip);
			}
		}			
				
		for (int i=0; i<equips.size(); i++) {
			equipCB.addItem(equips.get(i));
		}

		// "-" is always the last choice and is not counted in the return value.
		equipCB.addItem("-");
								
		if (no == ActionNew) {
			equipCB.setSelectedIndex(0);
		} else {
			equipCB.setSelectedItem(changeData.equip);
		}
			
		return(equips.size());
	}	
	// ***************************************************************


	private class LogoCellRenderer extends DefaultListCellRenderer {
		    private static final long serialVersionUID = 8831227453824706671L;

		    @Override
		    public Component getListCellRendererComponent(JList list, Object value, int index,
		                                                  boolean isSelected, boolean cellHasFocus) {
		          Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		          if (value instanceof String) {
		        	  String strValue = (String)value;
		        	  // Needs a '[' after the first character and ']' as the last one, which
		        	  // matches the " [distance]" suffix built in updateListData.
		        	  if ((strValue.indexOf("[") > 0) && 
		        		  (strValue.indexOf("]") == strValue.length() - 1)) {
		        		  setIcon(alarmIcon);
		        	  } else {
		        		  setIcon(toolIcon);
		        	  }
		          }
		          
		          return ret;
		    }
	}	
	// ***************************************************************
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -5848654569637185911L;

		ButtonAction() {
			super("Button");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Seeds the chooser with the current form date; after the modal chooser closes,
			// setDate(Calendar) writes the pick into the fields and dialogDate.
			JDateChooser cc = new JDateChooser(dialogDate, local);
			cc.setWindowTitle(local.getBundleStr("maintenanceDate"));
			JDateChooser.showDialog(cc);
			setDate(cc.getSelection());
		}
	}
	// ***************************************************************
}
