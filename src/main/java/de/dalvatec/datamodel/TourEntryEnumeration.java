/*
 * Walks a list of TourEntry objects and returns only those that pass the filter held in a
 * selection table of string keys. hasMoreElements moves the index idx forward to the next matching
 * entry, and nextElement returns the entry at idx and steps past it. hasMoreElements must
 * therefore be called before each nextElement; nextElement on its own returns entries without
 * filtering. Without a selection, or with an empty one, every entry is returned.
 */
package de.dalvatec.datamodel;

import de.dalvatec.setting.Settings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/********************************************************************************
 *
 * Enumeration for io-Stream, to seperate from the object.
 *
 *******************************************************************************/

class TourEntryEnumeration implements Enumeration<TourEntry> {
	private int idx = 0;
	private final List<TourEntry> list;
	private final Settings settings;
	private Hashtable<String,String> selection = null;

	/**************************************************************************
	 * Konstruktor
	 *************************************************************************/
	public TourEntryEnumeration(Object source,Settings settings) {
		// The cast to List is checked only for List itself, so a non-List source fails here with a
		// ClassCastException.
		this.list = (List<TourEntry>)source;
		this.settings = settings;
	}

	/*************************************************************************
	 * Selection is set from the program's side
	 ************************************************************************/
	public void setSelection(Hashtable<String,String> selection) {
		// The table is kept by reference, so later changes to it affect the entries not yet
		// visited.
		this.selection = selection;
	}

	/**************************************************************************
	 * Skip to the next element, which will be visible
	 *************************************************************************/
	private boolean skipToNext() {
		// Needs idx < list.size(), which hasMoreElements checks. idx stays on the first match, so
		// repeated calls find the same entry; if nothing matches, idx ends at list.size().
		TourEntry e;
		do {
			e = list.get(idx);
			if (matches(e))
				return(true);
		} while(++idx < list.size());
		return(false);
	}

	/*************************************************************************
	 * entry matches selection
	 ************************************************************************/
	private boolean matches(TourEntry entry) {
		// Each key with a non-empty value narrows the result; missing or empty values are ignored.
		if (selection != null && selection.size() != 0) {
			// year selection
			String year = selection.get("year");
			if (year != null && year.length() > 0 && year.equals(entry.getYear()) == false) {
				return (false);
			}
			// activity selection
			String activity = selection.get("activity");
			if (activity != null && activity.length() > 0 && activity.equals(entry.activity) == false) {
				return(false);
			}
			// category selection
			if (entry.category.size() > 0) {
				String category = selection.get("category");
				if (category != null && category.length() > 0) {
					String[] categoryArr = category.split(",");
					boolean containsOneOf = false;
					for (int i = 0; i < categoryArr.length; i++) {
						if (entry.category.contains(categoryArr[i])) {
							containsOneOf = true;
							break;
						}
					}
					if (containsOneOf == false) {
						return (false);
					}
				}
			}
			// area selection
			String area  = selection.get("area");
			if (area != null && area.length() > 0 && area.equals(entry.trainevent) == false) {
				return(false);
			}
			// equipment / realname selection
			String equipment 			= selection.get("equipment");
			String equipmentRealname 	= selection.get("equipmentRealname");
			String equipmentActivity 	= selection.get("equipmentActivity");
			// equipment is compared with the name settings returns for the entry's equipment;
			// equipmentRealname is compared with the raw equipment value when equipmentActivity is
			// "true", otherwise also with the settings name.
			if (equipment != null && equipment.length() > 0) {
				if (equipment.equals(settings.getName(entry.equipment)) == false) {
					return(false);
				} 
			}
			if (equipmentRealname != null && equipmentRealname.length() > 0) {
				if (equipmentActivity != null && equipmentActivity.equals("true")) {
					if (equipmentRealname.equals(entry.equipment) == false) {
						return(false);
					}
				}
				else if (equipmentRealname.equals(settings.getName(entry.equipment)) == false) {
					return(false);
				}
			}
			// distance selection (dst > dst.selected)
			String dst = selection.get("dst");
			// dst and hm act as minimums: an entry passes with a value equal to or above the
			// selected one, and a non-numeric value throws NumberFormatException.
			if (dst != null && dst.length() > 0 && Float.parseFloat(dst) > entry.dst)
				return(false);
			// hight meters to collect (hm > hm.selected) (Anstieg)
			String hm = selection.get("hm");
			if (hm != null && hm.length() > 0 && Integer.parseInt(hm) > entry.hm)
				return(false);
			// name selection
			String name = selection.get("name");
			if (name != null && name.length() > 0) {
				// Each space-separated token must occur in the name upper-cased for the user's
				// language; the tokens themselves are not upper-cased, so "ALPEN" matches
				// "Alpentour" but "alpen" does not.
				String[] tokens = name.split(" ");
				for (int i=0;i<tokens.length;i++) {
					if (entry.name.toUpperCase(new Locale(settings.getUserLanguage())).indexOf(tokens[i]) < 0) {
						return (false);
					}
				}
			}
			return(true);
		}
		else
			return(true);		// keine selection gesetzt
	}

	/*************************************************************************
	 * more elements
	 ************************************************************************/
	@Override
	public boolean hasMoreElements() {
		if (idx < list.size())
			return(skipToNext());
		else
			return(false);		// end reached!
	}

	/*************************************************************************
	 * get next element
	 ************************************************************************/
	@Override
	public TourEntry nextElement() {
		// Returns the entry at idx without checking the selection.
		if (idx < list.size())
			return list.get(idx++);
		else
			throw new NoSuchElementException("Index "+idx+" >= "+(list.size()));
	}
}
