package de.dalvatec.setting;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.ActivitySettings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.EquipData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * 
 * The activity Settings Tab (panel). this class creates the GUI to set and edit
 * the several activities
 * 
 * 
 * @see de.dalvatec.util.Activity
 * @see de.dalvatec.ui.ActivitySettings
 * @see de.dalvatec.util.EquipData
 * @see de.dalvatec.resource.Localizer
 * 
 */
public class ActivitySettingsTab implements SettingsTab {

	/** instance of the Localizer Class for Localized Output */
	private static Localizer local;

	private static Settings settings;

	private JList activityList;

	private JPanel mainPanel;

	/**
	 * Hashtable for the Activity changes
	 * 
	 * <pre>
	 * key (String) = the old activity name
	 * value (String) = the new activity name, 
	 *   &quot;@DEL&quot; for delet the activity
	 * </pre>
	 */
	private Hashtable<String, String> changeLog = new Hashtable<String, String>();

	/**
	 * Create the activity settings tab
	 * 
	 * @param settings
	 */
	public ActivitySettingsTab(Settings settings) {

		// Stored in a static field, so the most recently built tab's Settings is the one used by
		// all instances.
		ActivitySettingsTab.settings = settings;// instance of BxpSettings

		local = Settings.getLocal(); // get the localized bundle

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalvatec.setting.SettingsTab#createSettingsPanel()
	 */
	@Override
	public JPanel createSettingsPanel() {

		mainPanel = new JPanel();
		CellConstraints cc; // instance for cellConstraints

		mainPanel
				.setLayout(new FormLayout(
						"5dlu, fill:default:grow, 3dlu ", // columns
						"pref, 3dlu, fill:default:grow")); // rows

		mainPanel.setBorder(Borders.DIALOG_BORDER);

		cc = new CellConstraints();

		// -- Label for activity -----------------------------------------------
		mainPanel
				.add(
						DefaultComponentFactory
								.getInstance()
								.createSeparator(
										UIUtils
												.createSeparatorLabel(local
														.getBundleStr("settings.ActivityTab.activity"))),
						cc.xyw(1, 1, 2));

		// -- get activity list ------------------------------------------------

		Vector<Activity> activityTmp = settings.getActivities(); // get activities
																	// from
																	// Settings

		// -------------------------------------------------------------------------
		Vector<Activity> activities = new Vector<Activity>();
		Activity act = null;
		
		// Works on clones so that edits in the dialog do not touch the Settings activities until
		// saveSettings runs.
		Iterator it = activityTmp.iterator();
		while (it.hasNext()) {
			act = (Activity) it.next();
			activities.add((Activity) act.clone());
		}
		// -------------------------------------------------------------------------

		activityList = new JList(activities);
		// --------------
		activityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// -- get strings for the buttons ---------------------------------
		String bts[] = local.getBundleStr("settings.ActivityTab.options").split(
				";");
		// -- new the buttons to manage the activity list and set icons --
		JButton newActivity = new JButton(bts[0], new ImageIcon(local
				.getImageURL("new-file-small")));

		JButton editActivity = new JButton(bts[1], new ImageIcon(local
				.getImageURL("edit-file-small")));

		JButton delActivity = new JButton(bts[2], new ImageIcon(local
				.getImageURL("delete-file-small")));

		JButton defActivity = new JButton(bts[3], new ImageIcon(local
				.getImageURL("up-small")));

		// -- add the ActionListner to the buttons ----------------------
		newActivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newPressed();
			}
		});

		editActivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editPressed();
			}
		});

		delActivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delPressed();
			}
		});

		defActivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defPressed();
			}
		});

		// -- create button bar for the buttons --------------------------
		// -- for uniform the default button width in all "sets " --------
		ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGriddedButtons(new JButton[] { newActivity, editActivity,
				delActivity, defActivity, });

		// -- add the button bar to the buttonPanel, for position the button bar
		// --
		JPanel buttonpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonpanel.add(bar.getPanel());

		// --------------------------------------------------------
		// -- create the panel on witch the activity list and the
		// buttons should be
		// added
		// ---------------------------------
		JPanel activityPanel = new JPanel();
		activityPanel.setLayout(new BorderLayout()); // we need a BorderLayout
														// to position
														// the activity list in
														// the center and buttonPanel
														// to the south
														//

		JScrollPane jsp = new JScrollPane(activityList);
		jsp.setPreferredSize(new Dimension(200, 100));

		activityPanel.add(jsp, BorderLayout.CENTER);
		activityPanel.add(buttonpanel, BorderLayout.SOUTH);

		mainPanel.add(activityPanel, cc.xy(2, 3)); // column 2, row 3

		return mainPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalvatec.setting.SettingsTab#saveSettings()
	 */
	@Override
	public void saveSettings() {

		// Copies the model contents into a new Vector, because JList exposes only a ListModel and
		// setActivities takes a Vector.
		Vector<Activity> activities = new Vector<Activity>(); // deconnect with Vector; 
		Activity act;
		
		ListModel lmActivity = activityList.getModel();
		// -- read all Activity JList values and safe him in the Vector
		// activities --
		for (int i = 0; i < lmActivity.getSize(); i++) {
			act = (Activity) lmActivity.getElementAt(i);
			activities.add(act);

		}

		settings.setActivities(activities); // set the modified activities
		settings.saveActivities(); // save the activities in the Settings
		//
		// when the change log is not null
		//
		if (changeLog != null) {
			//
			// get all available equipments
			//
			Vector<EquipData> equipments = settings.getEquipments();
			//
			// get the key enumeration
			//
			Enumeration<String> keys = changeLog.keys();
			
			String key;
			//
			// enumerate all key values of the Hashtable
			//
			while (keys.hasMoreElements()) {
				// Each change-log key is an old activity name; each equipment still using that
				// name is moved to the new name, or to the default activity when the value is
				// "@DEL".
				key = keys.nextElement();
			
				// if we find a equip with the same old activity name
				// we repair the activity name mit the new activity name
				for (int i = 0; i < equipments.size(); i++) {
					EquipData equip = equipments.get(i);
					
					// Only direct matches are rewritten; chained edits are already merged into the
					// final name when they are logged.
					if (key.equals(equip.getActivity())) {
					// get the new value of the key i. e. the new activity name
						String newValue = changeLog.get(key).toString();
						//
						// when the new Value are "@DEL" we set the equip to
						// the
						// default activity
						//
						if (newValue.equals("@DEL")) {
							equip.setActivity(settings.getDefaultActivity());
							//
							// otherwise we set the equip activity with the new
							// activity name
							//
						} else {
							equip.setActivity(newValue);
						}
						//
						// save the changes
						//
						settings.saveEquipment(equip);
					}
				}

			}
		}
}
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalvatec.setting.SettingsTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalvatec.setting.SettingsTab#getTitle()
	 */
	@Override
	public String getTitle() {
		
		return local.getBundleStr("settings.ActivityTab.title");
	}

	/**
	 * 
	 * This is the Error Message method
	 * 
	 * it displays all Error Messages for this class.
	 * 
	 * @param no
	 *            the serial number of the error message
	 */
	void errorMessage(int no) {

		// An unknown number shows an empty error box.
		String message = "";
		//
		// select the appropriate error message
		//
		if (no == 1) {
			message = local.getBundleStr("settings.ActivityTab.Error2");
		} else if (no == 2) {
			message = local.getBundleStr("settings.ActivityTab.Error4");
		} else if (no == 3) {
			message = local.getBundleStr("settings.ActivityTab.Error1");
		}
		//
		// create the message box
		//
		JOptionPane.showMessageDialog(
				(JDialog) UIUtils.getBestDialogParent(mainPanel), message,
				"Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * This method manages the behaviour when the new button "New" is
	 * pressed
	 * 
	 * This method opens for the "New" function the dialog ActivitySettings
	 * passing a new activity object
	 * 
	 *  @see de.dalvatec.ui.ActivitySettings
	 *  @see de.dalvatec.util.Activity
	 */
	protected void newPressed() {
		
		Vector<Activity> activities = new Vector<Activity>(); // deconnect with Vector; 
		Activity act;
		
		ListModel lmActivity = activityList.getModel();
		// -- read all Activity JList values and safe him in the Vector
		// activities --
		for (int i = 0; i < lmActivity.getSize(); i++) {
			act = (Activity) lmActivity.getElementAt(i);
			activities.add(act);

		}
		
		// The second argument is a semicolon-separated settings string in the form Activity
		// expects.
		Activity newAct = new Activity("New Activity", "false;km/h;5000;50000;50");
		 activities.add(newAct);
		
		 activityList.removeAll();
		 activityList.setListData(activities);
		 // Selects the new entry, since the ActivitySettings dialog edits the currently selected
		 // activity.
		 activityList.setSelectedIndex(activities.size()-1);
		 activityList.repaint();
		 
		ActivitySettings actSet = new ActivitySettings((JDialog) UIUtils
				.getBestDialogParent(mainPanel), activityList, true,
				settings);

		UIUtils.centerAndShow(actSet);

	}

	/**
	 * This method manages the behaviour when the new button "Edit" is
	 * pressed
	 * 
	 * This method opens for the "Edit" function the dialog
	 * ActivitySettings passing the selected activity object
	 * 
	 * @see de.dalvatec.ui.ActivitySettings
	 * @see de.dalvatec.util.Activity
	 */
	protected void editPressed() {
		//
		// when no activity is selected -> ERROR
		//
		if (activityList.getSelectedIndex() >= 0) {
			//
			// read out the old activity name
			//
			String oldSelActName = ((Activity) activityList.getSelectedValue())
					.getName();
			//
			// create the ActivitySettings Dialog
			//
			ActivitySettings actSet = new ActivitySettings(
					(JDialog) UIUtils.getBestDialogParent(mainPanel),
					activityList, false, settings);
			
			// Assumes the dialog is modal, so the selected activity has already been edited when
			// this returns.
			UIUtils.centerAndShow(actSet);
			//
			// read out the new activity name
			//
			String newSelActName = ((Activity) activityList.getSelectedValue())
					.getName();
			//
			// when the new name differs from old name,
			// write the old and new name to the changeList
			//
			if (!newSelActName.equals(oldSelActName)) {
				// Keyed by the old name; renaming the same activity twice updates the earlier
				// entry to point at the latest name.
				logChange(oldSelActName, newSelActName);
			}
		} else {
			errorMessage(1);
		}
	}

	/**
	 * This method manages the behaviour when the new button "Delete" is
	 * pressed
	 */
	protected void delPressed() {
		//
		// when no activity is selected -> ERROR
		//
		if (activityList.getSelectedIndex() >= 0) {
			
			Vector<Activity> activities = new Vector<Activity>(); // deconnect with Vector; 
			
			Activity act;
			Activity selAct = (Activity) activityList.getSelectedValue();
			
			int conf = JOptionPane.showConfirmDialog((JDialog) UIUtils.getBestDialogParent(mainPanel),
					local.getBundleStr("settings.ActivityTab.Error3") + " " + selAct.getName(), "Warning",
					JOptionPane.OK_CANCEL_OPTION);
			
			// OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION.
			if (conf == JOptionPane.YES_OPTION) {
				ListModel lmActivity = activityList.getModel();
				
				// At least one activity must remain, so the last one cannot be deleted.
				if (lmActivity.getSize() > 1) {
					for (int i = 0; i < lmActivity.getSize(); i++) {
						act = (Activity) lmActivity.getElementAt(i);
						
//						 -- do not add the selected Activity to the list
						if (selAct != act) {
							activities.add(act);
							
//						 -- add the selected Activity to the changeLog for equipments later update --
						} else {
							logChange(selAct.getName(), "@DEL");
						}
					}
//					 -- if the selected Activity is the defaultActivity --
					if (selAct.isDefaultActivity()) {
						act = (Activity) activities.firstElement();
						act.setDefaultActivity(true);
					}
					
					activityList.removeAll();
					activityList.setListData(activities);
					activityList.repaint();
				} else { // should be rest 1 activity
//					default activity should not be removed
					errorMessage(3);
				}
			}
		} else {
			errorMessage(1);
		}
	}

	/**
	 * This method manages the behaviour when the new button "Default" is
	 * pressed
	 */
	protected void defPressed() { 
		
		int sel;

		if ((sel = activityList.getSelectedIndex()) >= 0) {
		
		Vector<Activity> activities = new Vector<Activity>(); // deconnect with Vector; 
		
		Activity act;
		Activity selAct = (Activity) activityList.getSelectedValue();
		
		ListModel lmActivity = activityList.getModel();
		
		// clear all "default Activity" flags from the activities list
		for (int i = 0; i < lmActivity.getSize(); i++) {
			act = (Activity) lmActivity.getElementAt(i);
			act.setDefaultActivity(false);
			activities.add(act);
		}
		
		selAct.setDefaultActivity(true); // set the "default Activity flag" for the selected Activity
		// Removing by the old index works because the flag-clearing loop copied the items in model
		// order.
		activities.remove(sel); // remove the selected Activity  
		// The default activity is kept first in the list; delPressed relies on this rule when it
		// promotes firstElement().
		activities.insertElementAt(selAct, 0); // add the selected activity to the top of the Vector list
		
		activityList.removeAll();
		activityList.setListData(activities);
		activityList.repaint();

		} else {
			errorMessage(1);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.dalvatec.setting.SettingsTab#getChangeLog()
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return changeLog;
	}

	private void logChange(String oldName, String newName) {
		for (Map.Entry<String, String> entry : changeLog.entrySet()) {
			if (oldName.equals(entry.getValue())) {
				entry.setValue(newName);
			}
		}
		if (!changeLog.containsKey(oldName)) {
			changeLog.put(oldName, newName);
		}
	}
	
}
