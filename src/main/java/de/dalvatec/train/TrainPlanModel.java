/*
 * Keeps a training plan as a tree for a tree table, with the root above week nodes and milestones,
 * and day entries under each week node. The constructor sets the shared static tables and then
 * reads every INI section into the tree. A section whose name contains MS_TOK followed by a space
 * becomes a milestone. Any other section becomes a day entry, filed under a week node that is
 * found or created by its name. Each edit (insert, remove, date move, cell edit, activity rename)
 * changes the tree and writes or deletes the matching section at once. Colliding timestamps within
 * a week or among milestones are moved apart by whole seconds.
 */
package de.dalvatec.train;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Activity;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.JDateChooser;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class TrainPlanModel extends AbstractTreeTableModel implements TreeTableModel {
	/**
	 * Filled from the comma-separated bundle text "trainColnames"; its length is the column count,
	 * so it must not have more entries than coltypes, which getColumnClass indexes with the same
	 * column number.
	 */
	protected static String colnames[];
	/**
	 * Column 0 is the tree column, 1 the date, 2 the activity chooser, 3 the comment and 4 the
	 * intensity; columns 5 to 11 map to areaVal[0] to areaVal[6] through the offset 5 used in
	 * setValueAt.
	 */
	protected static Class         coltypes[] = {
		TreeTableModel.class,
		Date.class,
		javax.swing.JComboBox.class,
		java.lang.String.class,
		java.lang.Integer.class,
		java.lang.Integer.class,
		java.lang.Integer.class,
		java.lang.Integer.class,
		java.lang.Integer.class,
		java.lang.Integer.class,
		java.lang.Integer.class,
		java.lang.Integer.class
	};
	/**
	 * Indexed with DAY_OF_WEEK - 1, so the bundle list needs seven names, starting with the one
	 * for Calendar.SUNDAY (value 1, index 0).
	 */
	static String[] weekday;
	/**
	 * Keys of the training areas; getValueAt reads indices 0 to 6, so at least seven keys are
	 * needed.
	 */
	public static String areaVal[];
	/**
	 * Static, like colnames, weekday, areaVal and local, so every instance uses the values passed
	 * by the most recent constructor call.
	 */
	static Settings settings;
	TrainNode              rootNode;
	private IniFileHandler iniFile;
	private String           filename;
	public static Localizer local;
	
	public TrainPlanModel(String filename, Localizer argLocal, String argAreaVal[], Settings argSettings) {
		// The root wraps an entry built only from the localizer; the statics below are assigned
		// before createTrainModel because loading reads weekday and local.
		super(new TrainNode(new TrainEntry(argLocal)));
		areaVal = argAreaVal;
		local = argLocal;
		settings = argSettings;
		colnames = local.getBundleStr("trainColnames").split(",");
		weekday = local.getBundleStr("trainWeekdays").split(",");
		
		this.filename = filename;
		this.rootNode = (TrainNode)super.getRoot();
		createTrainModel(filename);
	}
	
	public int getTrainCols() {
		return colnames.length;
	}

	public String getTrainCol(int i) {
		return colnames[i];
	}

	@SuppressWarnings("rawtypes")
	private void createTrainModel(String filename) {
		try {
			iniFile = new IniFileHandler(filename);
			Vector sections = iniFile.getSections();
			Iterator sIt = sections.iterator();
			while (sIt.hasNext()) {
				String section = sIt.next().toString();
				Hashtable sectionData = iniFile.loadSection(section);
				// A null section is only logged; it is still passed on to the create methods.
				if (sectionData == null) System.err.println("sectionData null");
				
				if (section.indexOf(TrainEntry.MS_TOK+" ") >= 0)
					createMilestone(section, sectionData);
				else
					createTrainEntry(section, sectionData);
			}
		} catch (FileNotFoundException notFound) {
			System.err.println(filename + " not available yet...");
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Error while reading: "+filename+" "+e);
		}
	}

	/**
	 * Date and intensity are never editable; week nodes and the root are editable only in the tree
	 * column.
	 */
	public boolean isCellEditable(Object node, int column) {
		if (getColumnClass(column) == TreeTableModel.class) return true;

		TrainNode n = (TrainNode)node;
		if (n != null) {
			if (n.getEntry().isMilestone()) {
				if (column == 3) return true;
			} else {
				if (!n.getEntry().isWeek() && n != rootNode)
					if (column == 2 || column == 3 || column >= 5)
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Write failures are only printed, so the tree can then hold data the file lacks.
	 */
	private void saveTrainSection(TrainEntry e) {
		try {
			iniFile.saveSection(e.getSectionName(), e.getTrainData());
		} catch (Exception ex) {
			System.err.println("Error while writing train plan section to: "+filename);
		}
	}
	
	private void deleteTrainSection(TrainEntry e) {
		try {
			iniFile.deleteSection(e.getSectionName());
		} catch (Exception ex) {
			System.err.println("delete section failed for: "+e.getSectionName());
		}
	}

	@SuppressWarnings("unchecked")
	public void createTrainEntry(Calendar from, Hashtable sectionData, String activity) {
    Calendar date = (Calendar)from.clone();
    date.setMinimalDaysInFirstWeek(4);
    date.setFirstDayOfWeek(Calendar.MONDAY);
    boolean changeMode = false;
    
    TrainEntry te = getEntryByDate(date, activity);
    
		setUniqTrainNodeDate(date);

		if (te == null) {
			te = new TrainEntry(weekday[date.get(Calendar.DAY_OF_WEEK)-1],
						date, activity, sectionData);
		} else {
			te.update(sectionData);
			changeMode = true;
		}

		int year = date.get(Calendar.YEAR);
		// A date in January or February with a week number above 50 belongs to the previous year's
		// last week; for example, a Friday 1 January falls in week 53 and is filed under the year
		// before.
		if (date.get(Calendar.MONTH) <= 1 && date.get(Calendar.WEEK_OF_YEAR) > 50) year--;
		saveTrainSection(te);
		if (!changeMode) {
			TrainNode actNode = createTrainNode(String.valueOf(year)+" "+local.getBundleStr("trainKW")+
																					String.valueOf(date.get(Calendar.WEEK_OF_YEAR)), date);
			actNode.addChild(new TrainNode(te));
		}
	}

	@SuppressWarnings("unchecked")
	private void createTrainEntry(String section, Hashtable sectionData) {
		String[] sectionArray = section.split(TrainEntry.SEC_SEP,2);
		Calendar actDate = TrainEntry.getCalendarFromString(sectionArray[0]);
		TrainEntry te = new TrainEntry(weekday[actDate.get(Calendar.DAY_OF_WEEK)-1],
																										actDate, sectionArray[1], sectionData);
		String year = String.valueOf(actDate.get(Calendar.YEAR));
		if (actDate.get(Calendar.MONTH) <= 1 && actDate.get(Calendar.WEEK_OF_YEAR) > 50)
			year = String.valueOf(actDate.get(Calendar.YEAR)-1);
		TrainNode actNode = createTrainNode(year+" KW"+actDate.get(Calendar.WEEK_OF_YEAR), actDate);
		actNode.addChild(new TrainNode(te));
	}

	@SuppressWarnings("unchecked")
	public void createMilestone(Calendar date, String comment) {
		Hashtable sectionData = new Hashtable();
		sectionData.put("comment",comment);
		setUniqMilestoneDate(date);

		TrainNode ms = new TrainNode(new TrainEntry(date, sectionData));
		rootNode.addChild(ms);
		saveTrainSection(ms.getEntry());
	}

	/**
	 * Everything after the first space of the section name is parsed as the milestone's date; the
	 * milestone is attached to the root but not saved.
	 */
	private TrainNode createMilestone(String section, Hashtable sectionData) {
		String[] sectionArray = section.split(" ",2);
		Calendar actDate = TrainEntry.getCalendarFromString(sectionArray[1]);

		TrainNode ms = new TrainNode(new TrainEntry(actDate, sectionData));
		rootNode.addChild(ms);
		return ms;
	}

	@SuppressWarnings("unchecked")
	private TrainNode createTrainNode(String nodename, Calendar actDate) {
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			TrainNode kwnode = rootNode.getChild(i);
			if (kwnode.getEntry().getName().equals(nodename)) return kwnode;
		}
		TrainNode kwnode = new TrainNode(new TrainEntry(nodename, actDate, new Hashtable()));
		rootNode.addChild(kwnode);
		return kwnode;
	}

	/**
	 * The section name carries the activity, so each matching entry's section is deleted under the
	 * old name before the rename and saved again under the new one; without the delete the old
	 * section would stay in the file.
	 */
	public void updateActivity(String oldName, String newName) {
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			TrainNode kwnode = rootNode.getChild(i);
			if (kwnode.getEntry().isWeek()) {
				for (int j = 0; j < kwnode.getChildCount(); j++) {
					TrainNode daynode = kwnode.getChild(j);
					if (daynode.getEntry().getActivity().equals(oldName)) {
						deleteTrainSection(daynode.getEntry());
						daynode.getEntry().setActivity(newName);
						saveTrainSection(daynode.getEntry());
					}
				}
			}
		}
	}

	/**
	 * Moves a day entry or milestone by a number of weeks; a shift of 0 ends at the equality
	 * check. The entry's calendar is set to the new date only long enough to get the new section
	 * name and a copy of its data. The copy builds a fresh node through the loader methods, and
	 * the entry is saved under the new name. The old date is then restored so that removeRow
	 * deletes the old section and detaches the old node.
	 */
	public void changeDate(Object row, int weeks) {
		TrainNode node = (TrainNode)row;
		if (node == null) return;
		if (node != rootNode && !node.getEntry().isWeek()) {
			Calendar oldDate = node.getEntry().getCalendar();
			Calendar newDate = (Calendar)oldDate.clone();
			newDate.add(Calendar.WEEK_OF_YEAR, weeks);

			if (isEqualDate(newDate, oldDate)) return;

			TrainEntry te = getEntry(node);
			if (te.isMilestone()) {
				setUniqMilestoneDate(newDate);
			} else {
				setUniqTrainNodeDate(newDate);
			}
			te.setCalendar(newDate);
			String newSection = te.getSectionName();
			@SuppressWarnings("unchecked")
			Hashtable newSectionData = (Hashtable)te.getTrainData().clone();

			if (te.isMilestone()) {
				createMilestone(newSection, newSectionData);
			} else {
				createTrainEntry(newSection, newSectionData);
			}
			// This save has to come before the old date is restored, because the section name is
			// taken from the entry's current calendar.
			saveTrainSection(te);
			te.setCalendar(oldDate);
			removeRow(node);
		}
	}

	/**
	 * Same sequence as the weekly shift, but the new date comes from a modal date dialog; picking
	 * the same day leaves everything unchanged.
	 */
	public void changeDate(Object row) {
		TrainNode node = (TrainNode)row;
		if (node == null) return;
		if (node != rootNode && !node.getEntry().isWeek()) {
			Calendar			oldDate = node.getEntry().getCalendar();
			JDateChooser  cc      = new JDateChooser(oldDate, local);
			cc.setWindowTitle(local.getBundleStr("trainNewDate"));
			JDateChooser.showDialog(cc);
			Calendar			newDate = cc.getSelection();
			if (isEqualDate(newDate, oldDate)) return;

			TrainEntry te = getEntry(node);
			if (te.isMilestone()) {
				setUniqMilestoneDate(newDate);
			} else {
				setUniqTrainNodeDate(newDate);
			}
			te.setCalendar(newDate);
			String newSection = te.getSectionName();
			@SuppressWarnings("unchecked")
			Hashtable newSectionData = (Hashtable)te.getTrainData().clone();

			if (te.isMilestone()) {
				createMilestone(newSection, newSectionData);
			} else {
				createTrainEntry(newSection, newSectionData);
			}
			saveTrainSection(te);
			te.setCalendar(oldDate);
			removeRow(node);
		}
	}

	@SuppressWarnings("unchecked")
	public void insertMilestone(Object row) {
    TrainNode node = (TrainNode)row;
		Calendar        date;

    if (node != null) {
			if (node == rootNode) {
				if (node.getChildCount() > 0) {
					TrainNode kwNode = (TrainNode)node.getChild(0);
					date = (Calendar)kwNode.getEntry().getCalendar().clone();
					date.add(Calendar.DATE, -1);
				} else {
					date = (Calendar)node.getEntry().getCalendar().clone();
				}
			} else {
				if (node.getEntry().isWeek() && node != rootNode) {
					date = (Calendar)node.getEntry().getCalendar().clone();
				} else {
					date = (Calendar)((TrainNode)node.getParent()).getEntry().getCalendar().clone();
				}
				date.add(Calendar.DATE, 6);
			}
    } else {
			if (rootNode.getChildCount() > 0) {
				TrainNode lastKWNode = (TrainNode)rootNode.getChild(0);
				date = (Calendar)(((TrainNode)lastKWNode).getEntry().getCalendar()).clone();
				date.add(Calendar.DATE, -1);
			} else {
	  		date = Calendar.getInstance(Locale.GERMANY);
				date.setFirstDayOfWeek(Calendar.MONDAY);
	  		date.add(Calendar.DATE, 1);
			}
    }
  	
		setUniqMilestoneDate(date);

		TrainNode ms = new TrainNode(new TrainEntry(date, new Hashtable()));
		rootNode.addChild(ms);
		saveTrainSection(ms.getEntry());
	}

	/**
	 * Children are removed from the highest index down so that indices still to be visited stay
	 * valid. Sections of a week's day entries are deleted before the week's own section. The root
	 * has no parent, so its children are cleared but its own section is kept.
	 */
	public void removeRow(Object row) {
  	TrainNode node = (TrainNode)row;
  	
		if (node != null) {
			if (node.getEntry().isWeek() || node == rootNode) {
				for (int i = node.getChildCount(); i > 0; i--) {
					if (node.getChild(i-1) != null) {
						if (node.getChild(i-1).getEntry().isWeek()) {
							for (int j = node.getChild(i-1).getChildCount(); j > 0; j--) {
								if (node.getChild(i-1).getChild(j-1) != null)
									deleteTrainSection((TrainEntry)node.getChild(i-1).getChild(j-1).getEntry());
							}
						}
						deleteTrainSection((TrainEntry)node.getChild(i-1).getEntry());
					}
					node.removeChild(i-1);
				}
			}
			if (node.getParent() != null) {
				deleteTrainSection((TrainEntry)node.getEntry());
				((TrainNode)node.getParent()).removeChild(node);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void insertRow(Object row) {
    TrainNode node = (TrainNode)row;
		Calendar date;

    if (node != null) {
			if (node == rootNode) {
				if (node.getChildCount() > 0) {
					TrainNode kwNode = (TrainNode)node.getChild(0);
					if (kwNode.getChildCount() > 0) {
		      	date = (Calendar)kwNode.getChild(0).getEntry().getCalendar().clone();
		      	date.add(Calendar.DATE, -1);
					} else {
		      	date = (Calendar)kwNode.getEntry().getCalendar().clone();
					}
				} else {
	      	date = (Calendar)node.getEntry().getCalendar().clone();
				}
			} else {
	    	date = (Calendar)node.getEntry().getCalendar().clone();
				if (!node.getEntry().isWeek() && node != rootNode)
					date.add(Calendar.DATE, 1);
			}
    } else {
			if (rootNode.getChildCount() > 0) {
				TrainNode lastKWNode = (TrainNode)rootNode.getChild(rootNode.getChildCount()-1);
				if (lastKWNode.getChildCount() > 0) {
	    		date = (Calendar)(((TrainNode)lastKWNode.getChild(lastKWNode.getChildCount()-1)).getEntry().getCalendar()).clone();
				} else {
	    		date = (Calendar)(((TrainNode)lastKWNode).getEntry().getCalendar()).clone();
				}
	  		date.add(Calendar.DATE, 1);
			} else {
	  		date = Calendar.getInstance(Locale.GERMANY);
				date.setFirstDayOfWeek(Calendar.MONDAY);
	  		date.add(Calendar.DATE, 1);
			}
		}
		
		setUniqTrainNodeDate(date);

		// When the current activity is the "all activities" label, the default activity is used,
		// so an entry never carries that label as its activity.
		String actValue = settings.getActActivity();
		if (settings.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
			actValue = settings.getDefaultActivity();
		}

		TrainEntry te = new TrainEntry(weekday[date.get(Calendar.DAY_OF_WEEK)-1],
				date, actValue, new Hashtable());

		int year = date.get(Calendar.YEAR);
		if (date.get(Calendar.MONTH) <= 1 && date.get(Calendar.WEEK_OF_YEAR) > 50) year--;
		TrainNode actNode = createTrainNode(String.valueOf(year)+" "+local.getBundleStr("trainKW")+
				String.valueOf(date.get(Calendar.WEEK_OF_YEAR)), date);
		// Saved before attaching, so a failed write still leaves the row visible.
		saveTrainSection(te);
		actNode.addChild(new TrainNode(te));
	}

	protected TrainEntry getEntry(Object e) {
		TrainNode event = (TrainNode)e;
		return (TrainEntry)event.getEntry();
	}

	protected Vector getChildren(Object e) {
		TrainNode event = (TrainNode)e;
		return (Vector)event.getChildren();
	}

	public int getChildCount(Object e) {
		Vector children = getChildren(e);
		return (children == null) ? 0 : children.size();
	}

	public Object getChild(Object e, int i) {
		return getChildren(e).elementAt(i);
	}

	/**
	 * Only the root and week nodes can have children; day entries and milestones are leaves.
	 */
	public boolean isLeaf(Object e) {
		if (!getEntry(e).isWeek() && (TrainNode)e != rootNode) {
			return true;
		}
		return false;
	}

	public int getColumnCount() {
		return colnames.length;
	}

	public String getColumnName(int column) {
		return colnames[column];
	}

	public Class getColumnClass(int column) {
		return coltypes[column];
	}

	/**
	 * The root shows no date (column 1 falls through to null). Columns 5 to 11 return the minutes
	 * stored under the matching areaVal key.
	 */
	public Object getValueAt(Object e, int column) {
		TrainEntry entry = getEntry(e);
		// no training values for the root and for milestones
		if (column >= 4 && (((TrainNode)e == rootNode) || entry.isMilestone()))
			return null;

		switch (column) {
		case 0:	return entry.getName();
		case 1: if (rootNode != (TrainNode)e)
								return entry.getDate();
				break;
		case 2: return entry.getActivity();
		case 3: return entry.getComment();
		case 4: return new Integer(entry.getIntensity());
		case 5: return new Integer(entry.getTrainArea(areaVal[0]));
		case 6: return new Integer(entry.getTrainArea(areaVal[1]));
		case 7: return new Integer(entry.getTrainArea(areaVal[2]));
		case 8: return new Integer(entry.getTrainArea(areaVal[3]));
		case 9: return new Integer(entry.getTrainArea(areaVal[4]));
		case 10: return new Integer(entry.getTrainArea(areaVal[5]));
		case 11: return new Integer(entry.getTrainArea(areaVal[6]));
		}
		return null;
	}

	/**
	 * Activity edits delete the section under the old name first, because the name includes the
	 * activity; the final save writes it under the new one. An unchanged activity or comment
	 * returns without writing. Columns 0, 1 and 4 change nothing but still rewrite the section.
	 */
	public void setValueAt(Object aValue, Object node, int column) {
		String changedActivity;
		Integer iv = new Integer(0);

		if (column >= 5) iv = (Integer)aValue;
		switch (column) {
		case 2:
				changedActivity = (String)aValue;
				if (changedActivity == null ||
						getEntry(node).getActivity().equals(changedActivity)) return;
				deleteTrainSection(getEntry(node));
				getEntry(node).setActivity(changedActivity);
				break;
		case 3: 
				if (getEntry(node).getComment().equals((String)aValue)) return;
				getEntry(node).setComment((String)aValue);
				break;
		}
		int offs = 5;
		if (column >= offs) {
			// Area minutes must fit in a day (24 * 60 = 1440); for example, 1500 or -5 is stored
			// as 0.
			if (iv  <  0 || iv > 1440) iv = new Integer(0);
			TrainNode p = ((TrainNode)node).getParent();
			String key = areaVal[column - offs];
			// The parent week keeps a running total per area, so the old value is subtracted and
			// the new one added before the child is updated; for example, changing 30 to 45 raises
			// the week by 15.
			if (p != null) {
				getEntry(p).subTrainArea(key, getEntry(node).getTrainArea(key));
				getEntry(p).addTrainArea(key, iv);
			}
			getEntry(node).setTrainArea(key, iv);
		}
		saveTrainSection(getEntry(node));
	}

	/**
	 * Compares only year, month and day with each non-milestone root child; callers pass the first
	 * day of the week.
	 */
	public TrainNode getWeekByDate(Calendar date) {
		TrainNode tmpNode;

		for (int i = 0; i < rootNode.getChildCount(); i++) {
			tmpNode = (TrainNode)rootNode.getChild(i);
			if (!tmpNode.getEntry().isMilestone()) {
				if (isEqualDate(tmpNode.getEntry().getCalendar(), date))
					return tmpNode;
			}
		}
		return null;
	}

	/**
	 * Steps back one day at a time to the calendar's own first weekday; for example, a Wednesday
	 * goes back two days to Monday. Returns the matching root child index plus one, or 0 when no
	 * week matches.
	 */
	public int getWeekRowByDate(Calendar date) {
		TrainNode tmpNode;

		Calendar selMonday = (Calendar)date.clone();
		if (selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek()) {
			do {
				selMonday.add(Calendar.DAY_OF_YEAR, -1);
			} while (selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek());
		}

		for (int i = 0; i < rootNode.getChildCount(); i++) {
			tmpNode = (TrainNode)rootNode.getChild(i);
			if (!tmpNode.getEntry().isMilestone()) {
				if (isEqualDate(tmpNode.getEntry().getCalendar(), selMonday))
					return i+1;
			}
		}
		return 0;
	}

	/**
	 * Returns the 1-based position of the first entry on that day within its week, whatever its
	 * activity, or 0 when the week or the day is missing.
	 */
	public int getEntryRowByDate(Calendar date) {
		TrainEntry te;

		Calendar selMonday = (Calendar)date.clone();
		if (selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek()) {
			do {
				selMonday.add(Calendar.DAY_OF_YEAR, -1);
			} while (selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek());
		}

		TrainNode kwnode = getWeekByDate(selMonday);
		if (kwnode != null) {
			for (int c = 0; c < kwnode.getChildCount(); c++) {
				te = kwnode.getChild(c).getEntry();
				if (te.getCalendar().get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
						te.getCalendar().get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
								te.getCalendar().get(Calendar.DATE) == date.get(Calendar.DATE)) {
					return c+1;
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Like getEntryRowByDate, but the activity must match too; returns null when nothing matches.
	 */
	public TrainEntry getEntryByDate(Calendar date, String activity) {
		TrainEntry te, res = null;

		Calendar selMonday = (Calendar)date.clone();
		if (selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek()) {
			do {
				selMonday.add(Calendar.DAY_OF_YEAR, -1);
			} while (selMonday.get(Calendar.DAY_OF_WEEK) != selMonday.getFirstDayOfWeek());
		}

		TrainNode kwnode = getWeekByDate(selMonday);
		if (kwnode != null) {
			for (int c = 0; c < kwnode.getChildCount(); c++) {
				te = kwnode.getChild(c).getEntry();
				if (te.getActivity().equals(activity) &&
						te.getCalendar().get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
						te.getCalendar().get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
						te.getCalendar().get(Calendar.DATE) == date.get(Calendar.DATE)) {
					return te;
				}
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Builds one "activity area minutes min;" part for each configured activity and each area with
	 * a positive value. For example, activity Swim with 30 minutes in area K1 gives "Swim K1 30
	 * min;". An empty string means nothing was logged that day.
	 */
	public String getInfoByDate(Calendar date) {
		String result = "";
		TrainEntry te;
		
		for (int activityIndex = 0; activityIndex < settings.getActivities().size(); activityIndex++ ) {
			te = getEntryByDate(date, ((Activity)settings.getActivities().elementAt(activityIndex)).getName());
			if (te != null) {
				for (int i = 0; i < getAreaVal().length; i++) {
					String actArea = getAreaVal()[i];
					int value = te.getTrainArea(actArea);
					if (value > 0) {
						result += ((Activity)settings.getActivities().elementAt(activityIndex)).getName();
						result += " ";
						result += actArea;
						result += " ";
						result += String.valueOf(value);
						result += " min;";
					}
				}
			}
		}
		return result;
	}

	/**
	 * Time of day is ignored, so two entries on the same day at different seconds compare equal.
	 */
	private boolean isEqualDate(Calendar oldDate, Calendar newDate) {
		if (newDate.get(Calendar.YEAR)         == oldDate.get(Calendar.YEAR) &&
				newDate.get(Calendar.MONTH)        == oldDate.get(Calendar.MONTH) &&
				newDate.get(Calendar.DAY_OF_MONTH) == oldDate.get(Calendar.DAY_OF_MONTH))
			return true;

		return false;
	}

	/**
	 * Milliseconds are not compared, so times are unique only to the second.
	 */
	private boolean isEqualDateAndTime(Calendar oldDate, Calendar newDate) {
		if (isEqualDate(oldDate, newDate) &&
				newDate.get(Calendar.HOUR_OF_DAY) == oldDate.get(Calendar.HOUR_OF_DAY) &&
				newDate.get(Calendar.MINUTE)      == oldDate.get(Calendar.MINUTE) &&
				newDate.get(Calendar.SECOND)      == oldDate.get(Calendar.SECOND)) {
			return true;
		}
		return false;
	}

	/**
	 * Advances the caller's calendar one second at a time and rescans after each step until no
	 * milestone has the same date and time. For example, with milestones at 10:00:00 and 10:00:01,
	 * a request for 10:00:00 ends at 10:00:02.
	 */
	private void setUniqMilestoneDate(Calendar date) {
		boolean isUniq = true;
		do {
			isUniq = true;
			for (int i = 0; i < rootNode.getChildCount(); i++) {
				if (rootNode.getChild(i).getEntry().isMilestone() &&
						isEqualDateAndTime(rootNode.getChild(i).getEntry().getCalendar(), date)) {
					isUniq = false;
					date.add(Calendar.SECOND, 1);
					break;
				}
			}
		} while (!isUniq);
	}

	/**
	 * Uses the first non-milestone root child whose getKW equals the date's week number; matching
	 * is on the week number alone. Within that week it moves the date by seconds as
	 * setUniqMilestoneDate does, and it leaves the date unchanged when no week matches.
	 */
	private void setUniqTrainNodeDate(Calendar date) {
		TrainNode kwnode = null;
		for (int n = 0; n < rootNode.getChildCount(); n++) {
			if (!rootNode.getChild(n).getEntry().isMilestone() &&
					rootNode.getChild(n).getEntry().getKW() == date.get(Calendar.WEEK_OF_YEAR)) {
				kwnode = rootNode.getChild(n);
				boolean isUniq = true;
				do {
					isUniq = true;
					for (int i = 0; i < kwnode.getChildCount(); i++) {
						if (isEqualDateAndTime(kwnode.getChild(i).getEntry().getCalendar(), date)) {
							isUniq = false;
							date.add(Calendar.SECOND, 1);
							break;
						}
					}
				} while (!isUniq);
				break;
			}
		}
	}

	public static String[] getAreaVal() {
	  return areaVal;
	}
}
