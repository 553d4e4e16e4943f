package de.dalvatec.setting;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public final class Settings {

    private Vector<Activity> activities = new Vector<Activity>();
    private Vector<Category> categories = new Vector<Category>();
    private Vector<Color> colors = new Vector<Color>();

    /**
     * These are the initial selections. Loading categories can replace actCategory with the
     * category marked default.
     */
    private String actActivity = "Bike";
    private String actCategory = "Training";

    /**
     * The field lengths are static and shared by every instance. Their 0 start values serve as the
     * defaults written for keys missing from the file.
     */
    private static int fieldLenNumber = 0;
    private static int fieldLenName = 0;
    private static int fieldLenAttachment = 0;
    private static int fieldLenDate = 0;
    private static int fieldLenTM = 0;
    private static int fieldLenDST = 0;
    private static int fieldLenHM = 0;
    private static int fieldLenMaxHM = 0;
    private static int fieldLenHF = 0;
    private static int fieldLenPower = 0;
    private static int fieldLenCadence = 0;
    private static int fieldLenArea = 0;
    private static int fieldLenEquip = 0;
    private static int fieldLenMaxSPD = 0;
    private static int fieldLenAVS = 0;
    private static int fieldLenSUM = 0;
    private static int fieldLenComment = 0;

    private String settingsfile;
    /**
     * Holds the section as last loaded or saved, so keys not managed by the save methods persist
     * between saves.
     */
    private Hashtable<String, String> categoryData;
    private Hashtable<String, String> colorsData;

    private IniFileHandler iniFile;

    private Color chartColorBackLow;
    private Color chartColorBackHigh;
    private Color chartColorAltLow;
    private Color chartColorAltHigh;
    private Color chartColorAltLine;
    private Color chartColorGridLow;
    private Color chartColorGridHigh;
    private Color chartColorGridLine;
    private Color chartColorPulseMin;
    private Color chartColorPulseMax;
    private Color chartColorPulse;
    private Color chartColorCC;
    private Color chartColorSPD;
    private Color chartColorPOW;
    private Color chartColorTMP;
    private Color chartColorSTG;
    private Color chartColorDST;
    private Color chartColorHM;
    private Color chartColorTM;
    private Color chartColorWEI;
    private Color chartColorAVS;
    private Color chartColorMarker;
    private Color chartColorAlt2Low;
    private Color chartColorAlt2High;
    private Color chartColorAlt2Line;

    private static Logger logger = Logger.getLogger(Settings.class.getName());

    public Activity getActivityByName(final String argActivityName) {
        for (Activity act : activities) {
            if (act.getName().equals(argActivityName)) {
                return act;
            }
        }
        return null;
    }

    /**
     * @param argActivityName Name of the activity
     * @return the index in the vector, -1 if activity cannot be found
     */
    public int getActivityIdxByName(final String argActivityName) {
        // The index refers to the activities vector at the time of the call. Adding or removing
        // activities afterwards shifts it.
        for (int idx = 0; idx < activities.size(); idx++) {
            Activity act = activities.elementAt(idx);
            if (act.getName().equals(argActivityName)) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when the activity's speed type is km/h and 1 otherwise. An unknown name also gives
     * 0, so it is treated the same as a km/h activity.
     */
    public int getActivityAVSType(final String argActivityName) {
        for (Activity act : activities) {
            if (act.getName().equals(argActivityName)) {
                return act.isAvsTypeKmh() ? 0 : 1;
            }
        }
        return 0;
    }

    /**
     * Returns an int flag rather than a boolean: 1 if the named activity is marked default, and 0
     * if it is not or if no activity has that name.
     */
    public int isDefaultActivity(final String argActivityName) {
        for (Activity act : activities) {
            if (act.getName().equals(argActivityName)) {
                return act.isDefaultActivity() ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * The first activity in vector order that is marked default wins. If none is marked, the
     * hard-coded name "Bike" is returned, even when no activity of that name exists.
     */
    public String getDefaultActivity() {
        for (Activity act : activities) {
            if (act.isDefaultActivity()) {
                return act.getName();
            }
        }
        return "Bike"; // default
    }

    /**
     * Returns true for the current activity and for any name that matches no known activity. It
     * returns false only for a known activity that is not the current one. For example, with
     * activities Bike and Run and Bike current, "Run" gives false and "Swim" gives true.
     */
    public boolean showActivity(final String argActivity) {
        // The current activity is checked first, so it is shown even though it also appears in the
        // activity list.
        if (actActivity.equals(argActivity)) {
            return true;
        }

        for (Activity act : activities) {
            if (argActivity.equals(act.getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rebuilds the category vector from the "Category" section. If the section is empty or cannot
     * be read, it falls back to Training (default) and Race and writes them back.
     */
    private void loadCategory() {
        boolean isAvail = false;
        Category actEntry;
        categories.removeAllElements();
        categoryData.clear();
        try {
            // A failed read leaves an empty table, which sends control into the default branch
            // below.
            categoryData = iniFile.loadSection("Category");
        } catch (Exception e) {
            System.err.println("Error while reading Category from: " + settingsfile + " Create default.");
            logger.info("Error while reading Category from: " + settingsfile + " Create default.");
            categoryData = new Hashtable<String, String>();
        }
        // add all elements (empty if no setting file)
        for (Iterator actEntries = categoryData.keySet().iterator(); actEntries.hasNext();) {
            String actName = (String) actEntries.next();
            String actValue = (String) categoryData.get(actName);
            categoryData.put(actName, actValue);
            actEntry = new Category(actName, actValue);
            // If several entries are flagged default, the last one visited sets actCategory.
            // Hashtable key order is unspecified, so which one wins is not fixed.
            if (actEntry.isDefaultCategory()) {
                actCategory = actName;
            }
            categories.addElement(actEntry);
            isAvail = true;
        }
        // isAvail is only set inside the loop, so a section that exists but has no keys is handled
        // like a missing one.
        if (!isAvail) {
            // set default
            categoryData.put("Training", "true");
            categories.addElement(new Category("Training", "true"));
            categoryData.put("Race", "false");
            categories.addElement(new Category("Race", "false"));
            saveCategories();
        }
    }

    /**
     * Rebuilds the whole section from the vector, so categories removed from the vector disappear
     * from the file on the next save. A write failure is only logged, and the in-memory state
     * stays as it is.
     */
    public void saveCategories() {
        Category cat;
        categoryData.clear();
        for (int i = 0; i < categories.size(); i++) {
            cat = categories.elementAt(i);
            categoryData.put(cat.getName(), cat.toIniString());
        }
        try {
            iniFile.saveSection("Category", categoryData);
        } catch (Exception e) {
            System.err.println("Error while writing Categories to: " + settingsfile);
            logger.severe("Error while writing Categories to: " + settingsfile);
        }
    }

    /**
     * Fills exactly 16 palette slots, keys color1 to color16, and then reads the optional named
     * chart colors.
     */
    private void loadColors() {
        // Starts as true and becomes false only when the section cannot be read. Only that case
        // writes the section back below. Gaps filled in a readable section stay in memory until
        // saveColors runs.
        boolean isAvail = true;
        colors.removeAllElements();
        colorsData.clear();
        try {
            colorsData = iniFile.loadSection("Colors");
        } catch (Exception e) {
            System.err.println("Error while reading Colors from: " + settingsfile + ". Create default.");
            logger.info("Error while reading Colors from: " + settingsfile + ". Create default.");
            colorsData = new Hashtable<String, String>();
            isAvail = false;
        }
        // set color
        String key;
        final int defColorCnt = 16;
        Color[] iniColors = UIColors.getPieColors();
        // The loop is 1-based to match the key names, so palette entry idx lands at colors index
        // idx - 1. For example, color3 becomes colors.elementAt(2).
        for (int idx = 1; idx <= defColorCnt; idx++) {
            key = "color" + idx;
            if (colorsData.containsKey(key)) {
                colors.add(Utils.getColor(colorsData.get(key)));
            } else {
                // A missing slot takes the matching pie colour when the pie palette has one. If
                // the pie palette has only 10 entries, slots 11 to 16 fall back to "0,0,0".
                if (idx <= iniColors.length) {
                    colorsData.put(key, Utils.getColorStr(iniColors[idx - 1]));
                } else {
                    colorsData.put(key, "0,0,0");
                }
                // The colour is parsed back from the string just stored, so the in-memory value
                // always matches what a later save writes.
                colors.add(Utils.getColor(colorsData.get(key)));
            }
        }
        // A chart colour whose key is absent keeps its previous value. Before any load with that
        // key, this is null.
        if (colorsData.containsKey("chartColorBackLow")) {
            chartColorBackLow = Utils.getColor(colorsData.get("chartColorBackLow"));
        }
        if (colorsData.containsKey("chartColorBackHigh")) {
            chartColorBackHigh = Utils.getColor(colorsData.get("chartColorBackHigh"));
        }
        if (colorsData.containsKey("chartColorAltLow")) {
            chartColorAltLow = Utils.getColor(colorsData.get("chartColorAltLow"));
        }
        if (colorsData.containsKey("chartColorAltHigh")) {
            chartColorAltHigh = Utils.getColor(colorsData.get("chartColorAltHigh"));
        }
        if (colorsData.containsKey("chartColorAltLine")) {
            chartColorAltLine = Utils.getColor(colorsData.get("chartColorAltLine"));
        }
        if (colorsData.containsKey("chartColorGridLow")) {
            chartColorGridLow = Utils.getColor(colorsData.get("chartColorGridLow"));
        }
        if (colorsData.containsKey("chartColorGridHigh")) {
            chartColorGridHigh = Utils.getColor(colorsData.get("chartColorGridHigh"));
        }
        if (colorsData.containsKey("chartColorGridLine")) {
            chartColorGridLine = Utils.getColor(colorsData.get("chartColorGridLine"));
        }
        if (colorsData.containsKey("chartColorPulseMin")) {
            chartColorPulseMin = Utils.getColor(colorsData.get("chartColorPulseMin"));
        }
        if (colorsData.containsKey("chartColorPulseMax")) {
            chartColorPulseMax = Utils.getColor(colorsData.get("chartColorPulseMax"));
        }
        if (colorsData.containsKey("chartColorPulse")) {
            chartColorPulse = Utils.getColor(colorsData.get("chartColorPulse"));
        }
        if (colorsData.containsKey("chartColorCC")) {
            chartColorCC = Utils.getColor(colorsData.get("chartColorCC"));
        }
        if (colorsData.containsKey("chartColorSPD")) {
            chartColorSPD = Utils.getColor(colorsData.get("chartColorSPD"));
        }
        if (colorsData.containsKey("chartColorPOW")) {
            chartColorPOW = Utils.getColor(colorsData.get("chartColorPOW"));
        }
        if (colorsData.containsKey("chartColorTMP")) {
            chartColorTMP = Utils.getColor(colorsData.get("chartColorTMP"));
        }
        if (colorsData.containsKey("chartColorSTG")) {
            chartColorSTG = Utils.getColor(colorsData.get("chartColorSTG"));
        }
        if (colorsData.containsKey("chartColorDST")) {
            chartColorDST = Utils.getColor(colorsData.get("chartColorDST"));
        }
        if (colorsData.containsKey("chartColorHM")) {
            chartColorHM = Utils.getColor(colorsData.get("chartColorHM"));
        }
        if (colorsData.containsKey("chartColorTM")) {
            chartColorTM = Utils.getColor(colorsData.get("chartColorTM"));
        }
        if (colorsData.containsKey("chartColorWEI")) {
            chartColorWEI = Utils.getColor(colorsData.get("chartColorWEI"));
        }
        if (colorsData.containsKey("chartColorAVS")) {
            chartColorAVS = Utils.getColor(colorsData.get("chartColorAVS"));
        }
        if (colorsData.containsKey("chartColorMarker")) {
            chartColorMarker = Utils.getColor(colorsData.get("chartColorMarker"));
        }
        if (colorsData.containsKey("chartColorAlt2Low")) {
            chartColorAlt2Low = Utils.getColor(colorsData.get("chartColorAlt2Low"));
        }
        if (colorsData.containsKey("chartColorAlt2High")) {
            chartColorAlt2High = Utils.getColor(colorsData.get("chartColorAlt2High"));
        }
        if (colorsData.containsKey("chartColorAlt2Line")) {
            chartColorAlt2Line = Utils.getColor(colorsData.get("chartColorAlt2Line"));
        }
        if (!isAvail) {
            try {
                iniFile.saveSection("Colors", colorsData);
            } catch (Exception e) {
                System.err.println("Error while writing Colors to: " + settingsfile);
                logger.severe("Error while writing Colors to: " + settingsfile);
            }
        }
    }

    /**
     * Writes one key per element of the colors vector. Keys loaded earlier stay in colorsData, so
     * slots beyond the current vector size are written back unchanged rather than removed.
     */
    public void saveColors() {
        String key;
        for (int d = 1; d <= colors.size(); d++) {
            key = "color" + d;
            colorsData.put(key, Utils.getColorStr(colors.elementAt(d - 1)));
        }
        // Every named chart colour is written on each save, whether or not it was present in the
        // file.
        colorsData.put("chartColorBackLow", Utils.getColorStr(chartColorBackLow));
        colorsData.put("chartColorBackHigh", Utils.getColorStr(chartColorBackHigh));
        colorsData.put("chartColorAltLow", Utils.getColorStr(chartColorAltLow));
        colorsData.put("chartColorAltHigh", Utils.getColorStr(chartColorAltHigh));
        colorsData.put("chartColorAltLine", Utils.getColorStr(chartColorAltLine));
        colorsData.put("chartColorGridLow", Utils.getColorStr(chartColorGridLow));
        colorsData.put("chartColorGridHigh", Utils.getColorStr(chartColorGridHigh));
        colorsData.put("chartColorGridLine", Utils.getColorStr(chartColorGridLine));
        colorsData.put("chartColorPulseMin", Utils.getColorStr(chartColorPulseMin));
        colorsData.put("chartColorPulseMax", Utils.getColorStr(chartColorPulseMax));
        colorsData.put("chartColorPulse", Utils.getColorStr(chartColorPulse));
        colorsData.put("chartColorCC", Utils.getColorStr(chartColorCC));
        colorsData.put("chartColorSPD", Utils.getColorStr(chartColorSPD));
        colorsData.put("chartColorPOW", Utils.getColorStr(chartColorPOW));
        colorsData.put("chartColorTMP", Utils.getColorStr(chartColorTMP));
        colorsData.put("chartColorSTG", Utils.getColorStr(chartColorSTG));
        colorsData.put("chartColorDST", Utils.getColorStr(chartColorDST));
        colorsData.put("chartColorHM", Utils.getColorStr(chartColorHM));
        colorsData.put("chartColorTM", Utils.getColorStr(chartColorTM));
        colorsData.put("chartColorWEI", Utils.getColorStr(chartColorWEI));
        colorsData.put("chartColorAVS", Utils.getColorStr(chartColorAVS));
        colorsData.put("chartColorMarker", Utils.getColorStr(chartColorMarker));
        colorsData.put("chartColorAlt2Low", Utils.getColorStr(chartColorAlt2Low));
        colorsData.put("chartColorAlt2High", Utils.getColorStr(chartColorAlt2High));
        colorsData.put("chartColorAlt2Line", Utils.getColorStr(chartColorAlt2Line));
        try {
            iniFile.saveSection("Colors", colorsData);
        } catch (Exception e) {
            System.err.println("Error while writing Colors to: " + settingsfile);
            logger.severe("Error while writing Colors to: " + settingsfile);
        }
    }

    /**
     * These lengths are static, so all Settings instances share them and the last load wins. A
     * missing key is filled from the current static value, which starts at 0. The section is
     * written back only when at least one key had to be added.
     */
    private void loadFieldLengths() {
        boolean saveIt = false;
        Hashtable<String, String> fieldsData = new Hashtable<String, String>();
        // On a read failure the table stays empty, so every key is defaulted and the whole section
        // is saved.
        try {
            fieldsData = iniFile.loadSection("FieldLengths");
        } catch (Exception e) {
            System.err.println("Error while reading FieldLengths from: " + settingsfile + ". Create default.");
            logger.info("Error while reading FieldLengths to: " + settingsfile + ". Create default.");
        }
        if (!fieldsData.containsKey("fieldLenNumber")) {
            fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
            saveIt = true;
        }
        // Each key is defaulted and then parsed right away. A non-numeric value in the file throws
        // NumberFormatException out of this method, and that exception is not caught here.
        fieldLenNumber = Integer.parseInt(fieldsData.get("fieldLenNumber").toString());
        if (!fieldsData.containsKey("fieldLenName")) {
            fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
            saveIt = true;
        }
        fieldLenName = Integer.parseInt(fieldsData.get("fieldLenName").toString());
        if (!fieldsData.containsKey("fieldLenAttachment")) {
            fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
            saveIt = true;
        }
        fieldLenAttachment = Integer.parseInt(fieldsData.get("fieldLenAttachment").toString());
        if (!fieldsData.containsKey("fieldLenDate")) {
            fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
            saveIt = true;
        }
        fieldLenDate = Integer.parseInt(fieldsData.get("fieldLenDate").toString());
        if (!fieldsData.containsKey("fieldLenTM")) {
            fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
            saveIt = true;
        }
        fieldLenTM = Integer.parseInt(fieldsData.get("fieldLenTM").toString());
        if (!fieldsData.containsKey("fieldLenDST")) {
            fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
            saveIt = true;
        }
        fieldLenDST = Integer.parseInt(fieldsData.get("fieldLenDST").toString());
        if (!fieldsData.containsKey("fieldLenHM")) {
            fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
            saveIt = true;
        }
        fieldLenHM = Integer.parseInt(fieldsData.get("fieldLenHM").toString());
        if (!fieldsData.containsKey("fieldLenMaxHM")) {
            fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
            saveIt = true;
        }
        fieldLenMaxHM = Integer.parseInt(fieldsData.get("fieldLenMaxHM").toString());
        if (!fieldsData.containsKey("fieldLenHF")) {
            fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
            saveIt = true;
        }
        fieldLenHF = Integer.parseInt(fieldsData.get("fieldLenHF").toString());
        if (!fieldsData.containsKey("fieldLenPower")) {
            fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
            saveIt = true;
        }
        fieldLenPower = Integer.parseInt(fieldsData.get("fieldLenPower").toString());
        if (!fieldsData.containsKey("fieldLenCadence")) {
            fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
            saveIt = true;
        }
        fieldLenCadence = Integer.parseInt(fieldsData.get("fieldLenCadence").toString());
        if (!fieldsData.containsKey("fieldLenArea")) {
            fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
            saveIt = true;
        }
        fieldLenArea = Integer.parseInt(fieldsData.get("fieldLenArea").toString());
        if (!fieldsData.containsKey("fieldLenEquip")) {
            fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
            saveIt = true;
        }
        fieldLenEquip = Integer.parseInt(fieldsData.get("fieldLenEquip").toString());
        if (!fieldsData.containsKey("fieldLenMaxSPD")) {
            fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
            saveIt = true;
        }
        fieldLenMaxSPD = Integer.parseInt(fieldsData.get("fieldLenMaxSPD").toString());
        if (!fieldsData.containsKey("fieldLenAVS")) {
            fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
            saveIt = true;
        }
        fieldLenAVS = Integer.parseInt(fieldsData.get("fieldLenAVS").toString());
        if (!fieldsData.containsKey("fieldLenSUM")) {
            fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));
            saveIt = true;
        }
        fieldLenSUM = Integer.parseInt(fieldsData.get("fieldLenSUM").toString());
        if (!fieldsData.containsKey("fieldLenComment")) {
            fieldsData.put("fieldLenComment", String.valueOf(fieldLenComment));
            saveIt = true;
        }
        fieldLenComment = Integer.parseInt(fieldsData.get("fieldLenComment").toString());
        // saveIt is true only when some key was added. A complete section is not rewritten.
        if (saveIt) {
            try {
                iniFile.saveSection("FieldLengths", fieldsData);
            } catch (Exception e) {
                System.err.println("Error while writing FieldLengths to: " + settingsfile);
                logger.severe("Error while writing FieldLengths to: " + settingsfile);
            }
        }
    }

    /**
     * Builds a fresh table, so the saved section holds exactly these 17 keys. Any other keys in
     * that section are not carried over by this method.
     */
    public void saveFieldLengths() {
        Hashtable<String, String> fieldsData = new Hashtable<String, String>();
        fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
        fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
        fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
        fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
        fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
        fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
        fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
        fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
        fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
        fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
        fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
        fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
        fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
        fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
        fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
        fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));
        fieldsData.put("fieldLenComment", String.valueOf(fieldLenComment));
        try {
            iniFile.saveSection("FieldLengths", fieldsData);
        } catch (Exception e) {
            System.err.println("Error while writing FieldLengths to: " + settingsfile);
            logger.severe("Error while writing FieldLengths to: " + settingsfile);
        }
    }
}
