/*
 * Keeps the tour log as an in-memory list of TourEntry objects sorted by date. It loads and saves
 * that list as a text file whose first line holds the entry count, followed by one line per entry,
 * and derives the figures that charts and reports read back. The constructor works out the file
 * names, creates an empty train-plan file if none exists and converts an older log file once.
 * readTour then fills tours and the sorted years list. Imports from text files, device files, GPS
 * tracks and a serial device mostly end in newEntry, which drops or replaces import duplicates.
 * The activity and category filters (showActivity, showCategory) feed most sums, and
 * createStatistic rebuilds the per-year vectors and the best values in the shared BestPerfData
 * before notifying listeners.
 */
package de.dalvatec.datamodel;

import de.dalvatec.cdm.DataManager;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.core.BxpPanel;
import de.dalvatec.device.CCDeviceHandler;
import de.dalvatec.device.CCSetting;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.resource.Localizer;
import de.dalvatec.rxtx.JOptionPaneSerialPort;
import de.dalvatec.rxtx.ReadCCDevice;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.train.TrainData;
import de.dalvatec.train.TrainPlanModel;
import de.dalvatec.ui.BxpProgressBar;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Many fields are static (parent, settings, local, actActivity, actCategory, actAVSType,
 * bestperf). Constructing a second instance therefore replaces the values the first one reads, and
 * both share one BestPerfData.
 */
public class TourLogsData implements TourLogsDataModel {

    private static DalvaTec parent;
    private static Settings settings;
    private static Localizer local;

    /**
     * Each constant's value is an index into one of the 5-slot best-value arrays. Unit..AV index
     * kmValues and hmValues, and TM..Mountain index mxValues, so each index is used twice. For
     * example, Unit and TM are both 0 but address different arrays.
     */
    public enum BestValue {
        Unit(0), Week(1), Month(2), Year(3), AV(4), TM(0),
        AVS(1), Pulse(2), SPD(3), Mountain(4),
        ;

        private int val;

        BestValue(int p) {
            val = p;
        }

        public int value() {
            return val;
        }
    }

    /**
     * Sets only the starting size of byteData. importHACDat allocates a new array sized by the
     * configured device's raw data size before each device read.
     */
    private static final int byteDataMaxLength = 81930;
    private byte[] byteData = new byte[byteDataMaxLength];
    /**
     * Registered change listeners. addChangeListener skips one that is already present (by
     * equals), so each listener gets one event per fireStateChanged call.
     */
    private Vector<TourLogsDataChangeListener> listener = new Vector<TourLogsDataChangeListener>();
    /**
     * Kept sorted with TourEntry.DateComparator after reads, imports and date changes.
     * getLastDate, getTourEntries, getTrainAreaSummary, importTracks and the maintenance sums stop
     * at the first later entry, so they give wrong sums if the order is broken.
     */
    private List<TourEntry> tours = new ArrayList<TourEntry>();
    /**
     * Year strings in ascending string order, maintained by checkYear. The position of a year here
     * is the index used in kms, hms, tms, numTs and hmsnum.
     */
    private Vector<String> years = new Vector<String>();
    /**
     * Category name mapped to whether it is selected. The constructor starts every configured
     * category as true. showCategory reads it only when actCategory is not the "all categories"
     * label.
     */
    private Map<String, Boolean> actCategories = new HashMap<String, Boolean>();
    /**
     * Filled by readCollateral from the collateral INI file, keyed by section name. Entries read
     * in the old file format look up their profile, track and text here by colKey.
     */
    private Hashtable<String, CollateralData> colKeys = new Hashtable<String, CollateralData>();
    /**
     * One vector per year in the order of years, each holding 12 monthly values once
     * createStatistic has run. updateVectors must reallocate these arrays whenever years grows, or
     * indexes for the new year run past their end.
     */
    private Vector<Float> kms[];
    private Vector<Integer> hms[];
    private Vector<Integer> tms[];
    private Vector<Integer> numTs[];
    /**
     * Per year, the number of filtered tours with positive climb. It is counted as a side effect
     * of getHM and divides the year's climb to get the average climb per climbing tour.
     */
    private int hmsnum[];
    /**
     * Weekly training data for the current year, filled by getKWDST at indexes 0 to 53.
     * createStatistic puts a fresh TrainData into every slot before getKWDST runs, because the
     * initial array holds only nulls.
     */
    private TrainData kwdst[] = new TrainData[55];
    /**
     * Set to true while createStatistic, importTour or device imports run. createStatistic and
     * transformHACDat set it back to false. importTour and importHACDat leave it true.
     */
    public boolean graphBarrier = false;
    private static BestPerfData bestperf = new BestPerfData();
    private TrainPlanModel trainModel;
    private static String actActivity;
    private static String actCategory;
    private static int actAVSType;
    /**
     * Tolerances for isNear. DST_OFFS is compared with TourEntry.dst values and TM_OFFS with times
     * from getTmSecValue, so it counts 120 seconds.
     */
    final float DST_OFFS = 10.0F;
    final int HM_OFFS = 10;
    final int TM_OFFS = (60 * 2);
    /**
     * Dates of the entries behind each best value, indexed by BestValue. createStatistic clears
     * them to "" and refills them.
     */
    private String kmValues[] = new String[5];
    private String hmValues[] = new String[5];
    private String mxValues[] = new String[5];
    /**
     * Number of filtered tours in the current calendar year, counted by createStatistic.
     */
    private int actualNumber = 0;
    /**
     * German locale with weeks starting on Monday. todayYear holds its year as a string and is
     * compared with TourEntry.getYear strings.
     */
    private Calendar todayDate;
    private String todayYear;
    private String[] areaVal;
    private String filename;
    private String backupname;
    private String trainfilename;
    private Maintenance maintenance;

    private static Logger logger = Logger.getLogger(TourLogsData.class.getName());

    /**
     * The order matters: TourEntry static settings must be set before readTour creates entries,
     * the train file must exist before TrainPlanModel reads it, and tours stays empty unless the
     * old file is migrated. The regular load happens later through readTour().
     */
    public TourLogsData(DalvaTec p, Maintenance m, Localizer l, Settings s) {

        parent = p;
        local = l;
        settings = s;
        maintenance = m;
        // Entries write their paths relative to the data directory (also when the old log is
        // migrated below), and new entries start with the rider's weight.
        TourEntry.settings = s;
        TourEntry.bikerWeight = s.getBikerWeight();
        // Start with the default activity and its speed type, and with every category shown.
        actActivity = s.getActActivity();
        actAVSType = s.getAvsType();
        actCategory = local.getBundleStr("reportAllCategories");
        for (String cat : s.getCategoryNames())
            actCategories.put(cat, true);

        // Training area names split on ";". Their order gives the slots in getTrainAreaSummary,
        // and transformHACDat uses the third one as default area, so the resource needs at least
        // three names.
        areaVal = local.getBundleStr("trainAreas").split(";");

        todayDate = Calendar.getInstance(Locale.GERMANY);
        todayDate.setFirstDayOfWeek(Calendar.MONDAY);
        todayYear = String.valueOf(todayDate.get(Calendar.YEAR));
        // The old file name is also how readTour recognises the old format: any path containing
        // this resource string is read with the collateral data.
        String oldfilename = settings.getDataDirectory() + File.separator + local.getBundleStr("toursdatfile");
        filename = settings.getDataDirectory() + File.separator + local.getBundleStr("toursfile");
        backupname = settings.getDataDirectory() + File.separator + local.getBundleStr("backupfile");
        trainfilename = settings.getDataDirectory() + File.separator + local.getBundleStr("trainfile");
        BxpProgressBar pb;
        // checkFile returns 1 or 0, so "== 0" means the file is absent. createDefaultTrainFile
        // then writes a file holding only a header line.
        if (checkFile(trainfilename) == 0)
            createDefaultTrainFile(trainfilename);

        // Migration runs only when the old file exists and the new one does not. The old log is
        // read with its collateral data, the progress bar readTour creates is closed at once, and
        // saveTour writes the current format to the new name. Later starts skip this because the
        // new file then exists.
        if (checkFile(oldfilename) == 1 && checkFile(filename) == 0) {
            pb = readTour(oldfilename);
            pb.dispose();
            saveTour(filename);
        }

        trainModel = new TrainPlanModel(trainfilename, local, areaVal, settings);

    }

    /**
     * Returns 1 when the path exists (a directory counts too) and 0 otherwise. Callers compare
     * with these numbers rather than a boolean.
     */
    private int checkFile(String fname) {

        File f = new File(fname);
        if (f.exists())
            return 1;
        else
            return 0;
    }

    /**
     * On an IOException the error is only printed. The constructor continues and creates
     * TrainPlanModel with the same file name either way.
     */
    private void createDefaultTrainFile(String filename) {
        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));

            out.write("# Train Plan");
            out.newLine();

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "Error: Writing of default options file  "
                    + filename;
            System.err.println(msg);
        }
        return;
    }

    /**
     * Counts tours that pass the activity and category filters and fall in the given month (1 to
     * 12, as getMonthInt returns) and year. Each call scans the whole list.
     */
    public int getNumTours(int month, int year) {

        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (showActivity(tmpEntry.activity) && showCategory(tmpEntry.category)) {
                if (tmpEntry.getYearInt() != year || tmpEntry.getMonthInt() != month)
                    continue;
            } else
                continue;

            res++;
        }
        return (res);
    }

    /**
     * createStatistic runs first, so listeners and parent see the new figures. createStatistic
     * already fires once, so every listener gets two events per update.
     */
    public void update() {

        int traceEntry = Trace.entry(2, "TourLogsData.update()", "");
        createStatistic();
        fireStateChanged();
        parent.update();
        Trace.exit(traceEntry);
        return;
    }

    /**
     * Duplicate registrations are ignored because indexOf compares with equals.
     */
    public void addChangeListener(TourLogsDataChangeListener l) {

        int traceEntry = Trace.entry(2, "TourLogsData.addChangeListener()", "");
        if (listener.indexOf(l) < 0)
            listener.add(l);
        Trace.exit(traceEntry);
    }

    public void removeChangeListener(TourLogsDataChangeListener l) {

        int traceEntry = Trace.entry(2, "TourLogsData.removeChangeListener()", "");
        listener.remove(l);
        Trace.exit(traceEntry);
    }

    /**
     * A new TourLogsDataChangeEvent with this model as source is created for each listener, in
     * registration order.
     */
    public void fireStateChanged() {

        int traceEntry = Trace.entry(2, "TourLogsData.fireStateChanged()", "");
        for (int i = 0; i < listener.size(); i++) {
            listener.elementAt(i).valueChanged(new TourLogsDataChangeEvent(this));
        }
        Trace.exit(traceEntry);
    }

    public void setActActivity(String argActivity) {
        actActivity = argActivity;
        return;
    }

    public String getActActivity() {
        return (actActivity);
    }

    public void setActCategory(String argCategory) {
        actCategory = argCategory;
        return;
    }

    public String getActCategory() {
        return (actCategory);
    }

    /**
     * An entry is shown when its activity equals actActivity or when actActivity is the localized
     * "all activities" label.
     */
    public boolean showActivity(String argActivity) {

        if (!actActivity.equals(argActivity) && !actActivity.equals(local.getBundleStr("reportAllActivities")))
            return (false);
        else
            return (true);
    }

    /**
     * Variant with an explicit selection. An empty selAct matches every activity. For example,
     * selAct "" gives true and selAct "Run" with argActivity "Bike" gives false.
     */
    public boolean showActivity(String argActivity, String selAct) {

        if (!selAct.equals(argActivity) && selAct.length() != 0)
            return (false);
        else
            return (true);
    }

    /**
     * Entries without categories are always shown. Otherwise the selection comes from
     * actCategories, not from the name in actCategory. For example, an entry tagged ["Race"] with
     * {Race:false, Training:true} returns false.
     */
    public boolean showCategory(List<String> category) {

        if (category.size() == 0)
            return (true);
        if (actCategory.equals(local.getBundleStr("reportAllCategories")))
            return (true);
        for (String key : actCategories.keySet()) {
            if (actCategories.get(key) && category.contains(key))
                return (true);
        }
        return (false);
    }

    /**
     * The year must occur after position 0 of the date string. For a date like "12.05.2019" and
     * year "2019", indexOf gives 6, so the entry is shown. An empty year or the "all years" label
     * disables the check.
     */
    public boolean showYear(String argDate, String actYear) {

        if (argDate.indexOf(actYear) <= 0 && actYear.length() != 0 && !actYear.equals(local.getBundleStr("reportAllYears")))
            return (false);
        else
            return (true);
    }

    public void setActAVSType(int argAVSType) {
        actAVSType = argAVSType;
        return;
    }

    public int getActAVSType() {
        return (actAVSType);
    }

    /**
     * Returns the date of the last filtered entry in the given year up to the given month. For
     * month 12 that is the year's last tour. It relies on date order and stops at the first
     * filtered entry after that month. It returns "" when the year has no filtered tour up to
     * then.
     */
    public String getLastDate(int month, int year) {

        String res = "";
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (showActivity(tmpEntry.activity) && showCategory(tmpEntry.category)) {
                if ((tmpEntry.getYearInt() > year || (tmpEntry.getYearInt() == year && tmpEntry.getMonthInt() > month)))
                    break;
                // res is updated for every filtered entry of the year, so after the loop it holds
                // the latest one up to the given month.
                if (tmpEntry.getYearInt() == year)
                    res = tmpEntry.date;
            } else
                continue;
        }
        return (res);
    }

    /**
     * Counts all tours that pass the activity and category filters, across all years.
     */
    public int getNumTours() {

        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            res++;
        }
        return (res);
    }

    /**
     * Sums TourEntry.dst as float over filtered tours of one month and year.
     */
    public float getKM(int month, int year) {

        float res = 0.0F;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (showActivity(tmpEntry.activity) && showCategory(tmpEntry.category)) {
                if (tmpEntry.getYearInt() != year || tmpEntry.getMonthInt() != month)
                    continue;
            } else
                continue;

            res += tmpEntry.dst;
        }
        return (res);
    }

    /**
     * Besides summing climb, it increments hmsnum[yearidx] once for each tour with positive climb.
     * hmsnum must be zeroed by updateVectors before a pass, and calling it twice for the same
     * month counts those tours twice.
     */
    public int getHM(int month, int year, int yearidx) {

        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            if (tmpEntry.getYearInt() != year || tmpEntry.getMonthInt() != month)
                continue;

            res += tmpEntry.hm;
            if (tmpEntry.hm > 0)
                hmsnum[yearidx]++;
        }
        return (res);
    }

    /**
     * Sums the trip times in seconds (getTmSecValue) of the filtered tours of one month and year.
     */
    public int getTM(int month, int year) {

        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (showActivity(tmpEntry.activity) && showCategory(tmpEntry.category)) {
                if (tmpEntry.getYearInt() != year || tmpEntry.getMonthInt() != month)
                    continue;
            } else
                continue;

            res += tmpEntry.getTmSecValue();
        }
        return (res);
    }

    /**
     * Adds the year if missing and, when it is new, also makes it the parent's selected year.
     */
    public boolean checkYear(String y) {
        return checkYear(y, true);
    }

    /**
     * Inserts y before the first larger string, keeping years ascending. For example, [2018, 2020]
     * plus 2019 becomes [2018, 2019, 2020]. Returns true only when the year was added, which tells
     * callers to run updateVectors so the per-year arrays grow too.
     */
    public boolean checkYear(String y, boolean update) {

        boolean inserted = false;
        if (years.indexOf(y) == -1) {
            for (int i = 0; i < years.size(); i++) {
                if (y.compareTo((String) years.elementAt(i)) < 0) {
                    years.insertElementAt(y, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                years.addElement(y);
                inserted = true;
            }
            // update is false while readTour loads the file, so loading does not change the
            // parent's selection.
            if (update)
                parent.setSelectedYear(y);
            return (inserted);
        } else
            return (inserted);
    }

    /**
     * Adds a tour by hand: no import duplicate check, and the list is sorted at once.
     */
    public int newEntry(TourEntry e) {
        return (newEntry(e, false, true));
    }

    /**
     * importFlag enables the duplicate handling below. sortFlag false leaves the list unsorted, so
     * import loops pass false and sort once at the end.
     */
    public int newEntry(TourEntry e, boolean importFlag, boolean sortFlag) {

        TourEntry tmpEntry;

        // A tour from a year not yet in years first enlarges the per-year arrays.
        if (checkYear(e.getYear())) {
            updateVectors();
        }

        // Import duplicates are found by TourEntry equality. The stored entry is replaced only
        // when the incoming changeid is higher, and its key passes to the new one. The return
        // codes are 1 = added, 2 = replaced, 0 = ignored.
        if (importFlag && tours.contains(e)) {
            // indexOf uses the same equals as contains, so idx is found whenever contains was
            // true.
            int idx = tours.indexOf(e);
            if (idx >= 0) {
                tmpEntry = (TourEntry) tours.get(idx);
                if (tmpEntry.changeid < e.changeid) {
                    e.persid = tmpEntry.persid;
                    tours.set(idx, e);
                    return (2);
                }
            }
            return (0);
        }

        // Profile and track paths are stored relative to the data directory. For example,
        // "/data/2019/a.tcx" becomes "2019/a.tcx" when the data directory is "/data".
        if (e.profile != null && e.profile.length() > 0)
            e.profile = getRelPathName(e.profile, settings.getDataDirectory());
        if (e.gpstrack != null && e.gpstrack.length() > 0)
            e.gpstrack = getRelPathName(e.gpstrack, settings.getDataDirectory());
        // persistent() is called once, before the entry joins the list.
        e.persistent();

        tours.add(e);
        // The list stays unsorted here when sortFlag is false. The caller must then sort before
        // any method that relies on date order.
        if (sortFlag)
            Collections.sort(tours, new TourEntry.DateComparator());
        return (1);
    }

    /**
     * Unboxes the id and delegates to the int overload.
     */
    public TourEntry getEntryById(Integer id) {
        return (getEntryById(id.intValue()));
    }

    /**
     * Linear search by persid. When nothing matches it returns a new empty TourEntry, never null,
     * so callers cannot test for null.
     */
    public TourEntry getEntryById(int id) {

        for (TourEntry entry : tours) {
            if (entry.persid == id) {
                return (entry);
            }
        }
        // Fallback object that is not in the list. Changes made to it are not stored.
        return (new TourEntry());
    }

    /**
     * Matches date, name and time string exactly and returns the first such tour, otherwise a new
     * empty TourEntry.
     */
    public TourEntry getEntry(String name, String date, String tm) {

        for (TourEntry entry : tours) {
            if (entry.date.equals(date) && entry.name.equals(name) && entry.tm.equals(tm))
                return (entry);
        }
        return (new TourEntry());
    }

    /**
     * Same as the three-argument lookup but ignores the time. With several tours of one name on
     * one date it returns the earliest in list order.
     */
    public TourEntry getEntry(String name, String date) {

        for (TourEntry entry : tours) {
            if (entry.date.equals(date) && entry.name.equals(name))
                return (entry);
        }
        return (new TourEntry());
    }

    /**
     * Tours are matched by persid. newE takes the old persid and changeid plus one. Callers often
     * pass the same object twice after editing it in place, which just raises its changeid, for
     * example from 3 to 4. The higher changeid is what lets a later import with importFlag replace
     * older copies.
     */
    public void changeEntry(TourEntry oldE, TourEntry newE) {

        TourEntry entry;

        // With an unchanged date the list position stays valid, so the entry is replaced in place
        // without sorting. If no persid matches, nothing happens.
        if (oldE.date.equals(newE.date)) { // no date have changed
            for (int i = 0; i < tours.size(); i++) {
                entry = (TourEntry) tours.get(i);
                if (entry.persid == oldE.persid) {
                    newE.persid = oldE.persid;
                    newE.changeid = oldE.changeid + 1;
                    tours.set(i, newE);
                    break;
                }
            }
            return;
        }

        // A date change can move the tour into a year not yet in years.
        if (checkYear(newE.getYear())) { // check for new year
            updateVectors();
        }

        // The old copy is removed first. newE is then appended and the list re-sorted even if no
        // tour with that persid was found.
        for (int i = 0; i < tours.size(); i++) { // delete old value
            entry = (TourEntry) tours.get(i);
            if (entry.persid == oldE.persid) {
                tours.remove(i);
                break;
            }
        }

        newE.persid = oldE.persid;
        newE.changeid = oldE.changeid + 1;
        tours.add(newE);
        Collections.sort(tours, new TourEntry.DateComparator());
        return;
    }

    /**
     * Sets the profile only on a tour that isEqual to e and has no profile yet.
     */
    public boolean updateProfil(TourEntry e) {
        return (updateProfil(e, false));
    }

    /**
     * Gives e's profile to the first tour that isEqual to e and has no profile, and returns true.
     * With forceIt, a tour with the same date and no profile is taken when no equal one exists.
     * The loop keeps overwriting tmpEntry, so the last such tour in list order wins. Returns false
     * when neither case applies.
     */
    public boolean updateProfil(TourEntry e, boolean forceIt) {

        TourEntry tmpEntry = null;

        for (TourEntry entry : tours) {
            if (entry.isEqual(e) && (entry.profile == null || entry.profile.length() == 0)) {
                entry.profile = e.profile;
                changeEntry(entry, entry);
                return (true);
            } else if (forceIt && entry.date.equals(e.date) && (entry.profile == null || entry.profile.length() == 0)) {
                tmpEntry = entry;
            }
        }
        // The forced choice is applied only after the loop, once it is clear that no equal tour
        // had an empty profile.
        if (forceIt && tmpEntry != null) {
            tmpEntry.profile = e.profile;
            changeEntry(tmpEntry, tmpEntry);
            return (true);
        }
        return (false);
    }

    /**
     * Removes only the first tour with the same persid. A tour with an unknown persid leaves the
     * list unchanged.
     */
    public void deleteEntry(TourEntry e) {

        TourEntry entry;

        for (int i = 0; i < tours.size(); i++) {
            entry = (TourEntry) tours.get(i);
            if (entry.persid == e.persid) {
                tours.remove(i);
                break;
            }
        }
        return;
    }

    /**
     * Saves the selected tours in list (date) order, not in the order of selectedIds, using the
     * same file layout as saveTour.
     */
    public void saveEntries(String destname, Vector<Integer> selectedIds) {

        Vector<TourEntry> selectedTours = new Vector<TourEntry>();
        TourEntry entry;

        for (int i = 0; i < tours.size(); i++) {
            entry = (TourEntry) tours.get(i);
            // contains compares Integer values with equals, so boxing each persid is enough for
            // the lookup.
            if (selectedIds.contains(new Integer(entry.persid)))
                selectedTours.add(entry);
        }

        saveTour(destname, selectedTours);
        return;
    }

    /**
     * Copies every tour into a new Vector before writing, so the file holds all tours regardless
     * of filters.
     */
    public void saveAllEntries(String destname) {

        Vector<TourEntry> selectedTours = new Vector<TourEntry>();
        TourEntry entry;

        for (int i = 0; i < tours.size(); i++) {
            entry = (TourEntry) tours.get(i);
            selectedTours.add(entry);
        }

        saveTour(destname, selectedTours);
        return;
    }

    /**
     * Builds two lines per selected tour: the date and name, then distance, climb and time. "%0A"
     * stands for each line break and all spaces become "%20". No other characters are encoded.
     */
    public String shareSelectedEntries(Vector<Integer> selectedIds) {

        String info = "";

        for (int i = 0; i < tours.size(); i++) {
            TourEntry entry = (TourEntry) tours.get(i);
            if (selectedIds.contains(new Integer(entry.persid))) {
                info += entry.getDate() + " " + entry.getName() + "%0A";
                info += entry.getDst() + " km " + entry.getHm() + " hm " + entry.getTm() + " h %0A%0A";
            }
        }
        // Runs after all lines are built, so the spaces inside the " km " and " hm " labels are
        // encoded as well.
        info = info.replaceAll(" ", "%20");

        return (info);
    }

    /**
     * Empties the tours and collateral data. years and the statistics arrays are left as they are
     * until the next readTour or createStatistic.
     */
    public void deleteAllTours() {

        tours.clear();
        tours = new ArrayList<TourEntry>();
        colKeys.clear();
        colKeys = new Hashtable<String, CollateralData>();
        return;
    }

    /**
     * Allocates the per-year arrays to match years.size(). The vector slots stay null until
     * createStatistic fills them, and hmsnum starts at zero again.
     */
    public void updateVectors() {

        int vs = years.size();
        kms = new Vector[vs];
        hms = new Vector[vs];
        tms = new Vector[vs];
        numTs = new Vector[vs];
        hmsnum = new int[vs];
        return;
    }

    /**
     * Used only when reading the old format. A tour whose colKey is present in colKeys gets that
     * section's profile, track and text, and its colKey becomes "X". Tours with an empty or
     * unknown key stay unchanged.
     */
    public void assignExtensions(TourEntry tour) {

        CollateralData colData;

        if (tour.colKey != null && tour.colKey.length() > 0 && colKeys.containsKey(tour.colKey)) {
            colData = (CollateralData) colKeys.get(tour.colKey);
            tour.profile = colData.profile;
            tour.gpstrack = colData.gpstrack;
            tour.text = colData.text;
            // "X" replaces the key once its data has been copied into the tour.
            tour.colKey = "X";
        }
        return;
    }

    /**
     * Every INI section except "Directories" becomes one CollateralData entry keyed by the section
     * name. Each path has its relative prefix removed and is normalised by
     * Utils.extractUniversalAddress. If the file cannot be read, the error is logged and colKeys
     * keeps whatever was already read.
     */
    public void readCollateral() {
        String collateral = settings.getDataDirectory() + File.separator + local.getBundleStr("collateralfile");

        try {
            IniFileHandler iniFile = new IniFileHandler(collateral);
            Vector sections = iniFile.getSections();
            Iterator sIt = sections.iterator();
            while (sIt.hasNext()) {
                String section = sIt.next().toString();
                Hashtable sectionData = iniFile.loadSection(section);
                // This section is skipped and produces no entry.
                if (!section.equals("Directories")) {
                    CollateralData colData = new CollateralData();
                    String collatFilename = "";

                    if (sectionData.containsKey("profile")) {
                        // collatFilename is reused for all three keys, so it only ever holds the
                        // last path read.
                        collatFilename = Utils.delRelativePathPrefix(sectionData.get("profile").toString());
                        colData.profile = Utils.extractUniversalAddress(collatFilename);
                    }
                    if (sectionData.containsKey("gpstrack")) {
                        collatFilename = Utils.delRelativePathPrefix(sectionData.get("gpstrack").toString());
                        colData.gpstrack = Utils.extractUniversalAddress(collatFilename);
                    }
                    if (sectionData.containsKey("text")) {
                        collatFilename = Utils.delRelativePathPrefix(sectionData.get("text").toString());
                        colData.text = Utils.extractUniversalAddress(collatFilename);
                    }
                    colKeys.put(section, colData);
                }
            }
        } catch (Exception e) {
            System.err.println("TourLogsData.readCollateral: not available yet: " + collateral);
            logger.severe("TourLogsData.readCollateral: not available yet: " + collateral);
        }
        return;
    }

    /**
     * Strips the data directory and the separator after it from name. For example, userdir "/data"
     * and name "/data/2019/a.tcx" give "2019/a.tcx". A name that does not contain the directory,
     * or is no longer than it, is returned unchanged, and null becomes "".
     */
    public String getRelPathName(String name, String userdir) {

        int pos;
        String path = Utils.extractUniversalAddress(userdir); // delete relative paths

        // A userdir ending in "." loses that dot and the character before it. For example,
        // "/data/." becomes "/data". This replaces the normalised path computed above.
        if (userdir.lastIndexOf(".") == userdir.length() - 1) {
            path = userdir.substring(0, userdir.length() - 2);
        }
        if (name == null)
            return ("");
        String result = name;

        // The directory may match anywhere in name, but the cut is always made at the directory's
        // length from the start.
        pos = (name.indexOf(path));
        if (pos >= 0 && path.length() < name.length())
            result = name.substring(path.length() + 1, name.length());
        return (result);
    }

    /**
     * Returns true at once when the linked file exists. Otherwise it offers three buttons (search,
     * remove link, abort) and returns false in every case, even after the link was repaired. mode
     * 1 means profile, 2 means GPS track, and any other value means text.
     */
    public boolean checkAttachment(String name, TourEntry tour, int mode) {

        Object options[];

        File iniFile = new File(name);
        if (!iniFile.exists()) {
            options = new Object[3];
            options[0] = local.getBundleStr("colFileSearch");
            options[1] = local.getBundleStr("colRelDelete");
            options[2] = local.getBundleStr("colabort");

            // showOptionDialog returns the button index, or -1 when the dialog is closed. Both -1
            // and abort (2) leave the tour unchanged.
            int ret = JOptionPane.showOptionDialog(null, local.getBundleStr("colError1") + name, "Warning", // title
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, // icon
                    options, // button titles
                    options[0]); // default button title

            // The file chooser starts in the data directory and is set up with the filters for the
            // given mode.
            if (ret == 0) { // search the attachment
                String datadir = settings.getDataDirectory();
                JFileChooser chooser = new JFileChooser(datadir);
                BxpPanel.createExtChooser(chooser, mode);
                try {
                    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                        String newfile = chooser.getSelectedFile().getCanonicalPath();
                        // The canonical path is cut down to a path relative to the data directory
                        // before getRelPathName. getRelPathName then usually finds no directory
                        // prefix left and returns it unchanged.
                        int pos = (newfile.indexOf(datadir));
                        if (pos >= 0 && datadir.length() < newfile.length()) {
                            newfile = newfile.substring(datadir.length() + 1, newfile.length());
                        }
                        // Only the field matching mode is changed. changeEntry then raises the
                        // tour's changeid and the table and parent are refreshed.
                        if (mode == 1)
                            tour.profile = getRelPathName(newfile, datadir);
                        else if (mode == 2)
                            tour.gpstrack = getRelPathName(newfile, datadir);
                        else
                            tour.text = getRelPathName(newfile, datadir);
                        changeEntry(tour, tour);
                        parent.bxpTable.repaint();
                        parent.update();
                    }
                } catch (java.io.IOException ex) {
                    // Only the file's simple name is checked against the working directory to
                    // choose between the two messages.
                    File file = new File(chooser.getSelectedFile().getName());
                    if (file.exists())
                        System.err.println(local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName());
                    else
                        System.err.println("first start /  missing " + chooser.getSelectedFile().getName());
                }
            } else if (ret == 1) { // delete link
                // Removing the link sets an empty string, not null, which the other methods treat
                // as "no file".
                if (mode == 1)
                    tour.profile = new String();
                else if (mode == 2)
                    tour.gpstrack = new String();
                else
                    tour.text = new String();
                changeEntry(tour, tour);
                parent.bxpTable.repaint();
                parent.update();
            }
            // The caller gets false after a search or a removal as well, so the action that needed
            // the file is not carried out this time.
            return (false);
        } else
            return (true);
    }

    public String getSelectedYear() {
        return (parent.getSelectedYear());
    }

    public void editTour(TourEntry last, String key) {

        parent.editTour(last, key);
        return;
    }

    /**
     * Renames the equipment on every tour whose equipment string equals oldName exactly.
     */
    public void updateEquip(String oldName, String newName) {

        for (int i = 0; i < tours.size(); i++) {
            if (tours.get(i).equipment.equals(oldName))
                tours.get(i).equipment = newName;
        }
        return;
    }

    public void updateCategory(String oldName, String newName) {

        for (int i = 0; i < tours.size(); i++) {
            if (tours.get(i).category.contains(oldName)) {
                tours.get(i).category.remove(oldName);
                // The new name is appended at the end of the list, so the category order can
                // change.
                if (!newName.equals("@DEL"))
                    tours.get(i).category.add(newName);
            }
        }
        return;
    }

    /**
     * Renames the activity on every tour whose activity equals oldName.
     */
    public void updateActivity(String oldName, String newName) {

        for (int i = 0; i < tours.size(); i++) {
            if (tours.get(i).activity.equals(oldName))
                tours.get(i).activity = newName;
        }
        return;
    }

    /**
     * Re-reads the profile file linked to each tour and copies the selected values into the tour
     * when they differ. It returns an HTML list of the changes with a count, or "" when nothing
     * changed or no flag is set. selYear and selAct limit the tours, and their empty or "all"
     * forms disable the limit.
     */
    public String updateFields(BxpProgressBar progressBar, String selYear, String selAct, boolean dstSelected, boolean hmSelected,
            boolean maxhmSelected, boolean tmSelected, boolean tempSelected, boolean ccSelected, boolean hfSelected,
            boolean maxhfSelected, boolean avpowerSelected, boolean recoveryPulseSelected) {

        String profilename;
        String change, innerHTML = "", htmlResult = "";
        Track track;
        Tour tour;
        int no = 0;

        // With no flag set, no file is read at all.
        if (dstSelected || hmSelected || maxhmSelected || tmSelected || tempSelected || ccSelected || hfSelected
                || maxhfSelected || avpowerSelected || recoveryPulseSelected) {
            progressBar.setMaximum(tours.size());
            progressBar.setValue(0);
            for (int i = 0; i < tours.size(); i++) {

                TourEntry actEntry = (TourEntry) tours.get(i);
                profilename = actEntry.profile;
                // The progress bar is redrawn every tenth entry. For example, i = 50 of 200 shows
                // "25 %".
                if ((i % 10) == 0) {
                    progressBar.setValue(i);
                    progressBar.setString(String.valueOf((i * 100) / tours.size()) + " %");
                    progressBar.updateGraphic();
                }

                // Tours with no profile, or a profile name of three characters or fewer, are
                // skipped.
                if (!showActivity(actEntry.activity, selAct) || !showYear(actEntry.date, selYear) || profilename == null
                        || profilename.length() <= 3)
                    continue;

                // Stored profile names are relative, so they are joined with the data directory
                // before reading.
                String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
                change = "";

                try {
                    tour = null;
                    track = null;
                    ImportTours tur = new ImportTours(settings);

                    // The reader is chosen by extension in either all-lowercase or all-uppercase
                    // form. Any other extension is read as a GPS track with TrackReader.
                    if (filename.lastIndexOf(".cdm") > 0 || filename.lastIndexOf(".CDM") > 0) {
                        tur.readCdm(filename);
                    } else if (filename.lastIndexOf(".hrm") > 0 || filename.lastIndexOf(".HRM") > 0) {
                        tur.readHrm(filename);
                    } else if (filename.lastIndexOf(".crp") > 0 || filename.lastIndexOf(".CRP") > 0) {
                        tur.readCrp(filename);
                    } else if (filename.lastIndexOf(".tur") > 0 || filename.lastIndexOf(".TUR") > 0) {
                        tur.readTur(filename);
                    } else {
                        track = TrackReader.read(filename);
                    }

                    // track stays null for the device formats, so their data comes from
                    // ImportTours. Tracks are converted to a Tour with the user's language.
                    if (track == null)
                        tour = tur.getImportAsTour();
                    else
                        tour = GPSUtils.createTourFromTrack(track, new Locale(settings.getUserLanguage()), settings);

                    // A distance or trip time of 0 from the file is ignored, so an empty file does
                    // not wipe existing values. Climb, maximum height and temperature are copied
                    // even when 0.
                    if (dstSelected && tour.getDist() != 0 && tour.getDist() != actEntry.dst) {
                        actEntry.dst = tour.getDist();
                        change += " DST:" + actEntry.dst;
                    }
                    if (hmSelected && tour.getAltUp() != actEntry.hm) {
                        actEntry.hm = tour.getAltUp();
                        change += " HM:" + actEntry.hm;
                    }
                    if (maxhmSelected && tour.getAltMax() != actEntry.maxhm) {
                        actEntry.maxhm = tour.getAltMax();
                        change += " MAXHM:" + actEntry.maxhm;
                    }
                    if (tmSelected && tour.getLengthOfTripInSec() != 0 && tour.getLengthOfTripInSec() != actEntry.getTmSecValue()) {
                        actEntry.setTmSecValue(tour.getLengthOfTripInSec());
                        change += " TM:" + actEntry.tm;
                    }
                    if (tempSelected && tour.getTempAvg() != actEntry.temp) {
                        actEntry.temp = tour.getTempAvg();
                        change += " Temp:" + actEntry.temp;
                    }
                    // Cadence, pulse, maximum pulse and power are copied only within the bounds
                    // written in these conditions, so out-of-range readings keep the stored value.
                    if (ccSelected && tour.getCadenceAvg() > 10 && tour.getCadenceAvg() != actEntry.avcc) {
                        actEntry.avcc = tour.getCadenceAvg();
                        change += " CC:" + actEntry.avcc;
                    }
                    if (hfSelected && tour.getPulseAvg() > 20 && tour.getPulseAvg() < 230 && tour.getPulseAvg() != actEntry.heartrate) {
                        actEntry.heartrate = tour.getPulseAvg();
                        change += " HF:" + actEntry.heartrate;
                    }
                    if (maxhfSelected && tour.getPulseMax() > 100 && tour.getPulseMax() < 230 && tour.getPulseMax() != actEntry.maxheartrate) {
                        actEntry.maxheartrate = tour.getPulseMax();
                        change += " MAXHF:" + actEntry.maxheartrate;
                    }
                    if (avpowerSelected && tour.getPowerAvg() > 0.0f && tour.getPowerAvg() < 400.0f && tour.getPowerAvg() != actEntry.avPower) {
                        actEntry.avPower = tour.getPowerAvg();
                        change += " AVPOWER:" + actEntry.avPower;
                    }

                    if (recoveryPulseSelected) {
                        // The recovery pulse is copied whenever it differs, including 0 or
                        // negative results.
                        int recPulse = tour.getRecoveryPulse(3);
                        if (recPulse != actEntry.recoveryPulse) {
                            actEntry.recoveryPulse = recPulse;
                            change += " RECOVERY PULSE:" + actEntry.recoveryPulse;
                        }
                    }
                } catch (Exception e) {
                    File file = new File(filename);
                    if (file.exists()) {
                        System.err.println(local.getBundleStr("errorRead") + ": " + filename);
                    } else {
                        System.err.println("first start /  missing " + filename);
                    }
                    break;
                }
                // Changed tours are counted and reported. The entry object was already modified in
                // place.
                if (change.length() > 0) {
                    innerHTML += "Tour " + actEntry.date + ": " + change + "<br>";
                    no++;
                    // Removing and re-adding the same object at index i keeps its list position.
                    tours.remove(i);
                    tours.add(i, actEntry);
                }
            }
        }
        // The summary line is added only when at least one tour changed.
        if (innerHTML.length() != 0) {
            htmlResult = "<html><body>";
            htmlResult += innerHTML;
            htmlResult += "<br>" + String.valueOf(no) + " " + local.getBundleStr("updateResult");
            htmlResult += "</body></html>";
            return (htmlResult);
        } else {
            return (htmlResult);
        }
    }

    /**
     * Concatenates description, name, start point, end point and every marker description from the
     * profile file, with no separators, skipping null parts. A read error is printed and whatever
     * was collected so far is returned.
     */
    public String getProfileDesc(String profilename) {

        String result = "";
        // Profile names of three characters or fewer give "" without opening a file.
        if (profilename != null && profilename.length() > 3) {
            String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);

            try {
                ImportTours tur = new ImportTours(settings);
                Tour tour = tur.getTourFromImportFilter(null, filename);
                if (tour.getDesc() != null)
                    result += tour.getDesc();
                if (tour.getName() != null)
                    result += tour.getName();
                if (tour.getStartPoint() != null)
                    result += tour.getStartPoint();
                if (tour.getEndPoint() != null)
                    result += tour.getEndPoint();
                // Marker descriptions are appended in the iterator's order.
                Iterator it = tour.getMarker().iterator();
                while (it.hasNext()) {
                    Marker marker = (Marker) it.next();
                    result += marker.getDesc();
                }
                return (result);
            } catch (Exception e) {
                System.err.println("Error reading: " + filename);
            }
        }
        return (result);
    }

    /**
     * Returns the name stored in the GPS track file, or "" when the name is empty, the file name
     * is too short, or reading fails.
     */
    public String getGpsDesc(String textname) {

        String result = "";
        if (textname != null && textname.length() > 3) {
            String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), textname);

            try {
                Track track = TrackReader.read(filename);
                if (track.getName() != null && track.getName().length() > 0) {
                    result = track.getName();
                }
                return (result);
            } catch (Exception e) {
                System.err.println("Error reading: " + filename);
            }
        }
        return (result);
    }

    /**
     * Reads the linked text file, or a URL when the built path starts with "http:", and joins its
     * lines without line breaks. On a read error it prints the error and returns what was read so
     * far.
     */
    public String getTextDesc(String gpsfilename) {

        String result = "";
        if (gpsfilename != null && gpsfilename.length() > 3) {
            String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), gpsfilename);
            try {
                BufferedReader br;
                if (filename.startsWith("http:")) {
                    URL url = new URL(filename);
                    URLConnection conn = url.openConnection();
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else {
                    FileInputStream source = new FileInputStream(filename);
                    br = new BufferedReader(new InputStreamReader(source));
                }
                String str;
                while ((str = br.readLine()) != null) {
                    // readLine strips the line ends, so words at line boundaries run together.
                    result += str;
                }
                br.close();
                return (result);
            } catch (Exception e) {
                System.err.println("Error reading: " + filename);
            }
        }
        return (result);
    }

    /**
     * Weekly values with no extra filter (type 0, token null).
     */
    public double[] getKWData(int unit, int mode) {
        return (getKWData(unit, mode, 0, null));
    }

    /**
     * Returns 53 weekly sums for the parent's selected year. unit 0 sums distance, 1 sums climb
     * and any other value sums minutes. type narrows the tours by tok: 1 by train event, 2 by
     * category, 3 by equipment name. mode 4 makes the result cumulative.
     */
    public double[] getKWData(int unit, int mode, int type, String tok) {

        double result[] = new double[53]; // one value per calendar week
        for (int i = 0; i < 53; i++)
            result[i] = 0;

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            // tok is read only when type is not 0, so the two-argument form may pass null.
            if (type != 0 && tok.length() > 0) {
                if (type == 1) {
                    if (!tok.equals(tmpEntry.trainevent))
                        continue;
                } else if (type == 2) {
                    if (!tmpEntry.category.contains(tok))
                        continue;
                } else if (type == 3) {
                    // Only the part before the last "/" of the equipment string is compared, and
                    // only when that "/" is not the first character.
                    String name = tmpEntry.equipment;
                    if (name.lastIndexOf("/") > 0) {
                        name = name.substring(0, name.lastIndexOf("/"));
                    }
                    if (!tok.equals(name))
                        continue;
                }
            }

            // Tours are also limited to the year selected in the parent, not just by the filters
            // above.
            if (!tmpEntry.getYear().equals(getSelectedYear()))
                continue;

            // Monday as first day and at least four days in the first week give ISO-style week
            // numbers, and index 0 is week 1.
            Calendar actCal = Calendar.getInstance(Locale.GERMAN);
            actCal.setFirstDayOfWeek(Calendar.MONDAY);
            actCal.setMinimalDaysInFirstWeek(4);
            actCal.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());
            int actKW = actCal.get(Calendar.WEEK_OF_YEAR) - 1;
            // January days that still belong to the last week of the previous year get week 52 or
            // 53. They are moved into bucket 0. For example, 1 January 2021 is week 53, so actKW
            // 52 becomes 0.
            if (tmpEntry.getMonthInt() == 1 && actKW > 5)
                actKW = 0;

            // For other units getTmSecValue is divided by 60, so the sum is in minutes.
            if (unit == 0)
                result[actKW] += (double) tmpEntry.dst;
            else if (unit == 1)
                result[actKW] += (double) tmpEntry.hm;
            else
                result[actKW] += (double) (tmpEntry.getTmSecValue() / 60.0F);
        }
        // Running totals. For example, [5, 3, 2] becomes [5, 8, 10].
        if (mode == 4) {
            for (int i = 1; i < 53; i++)
                result[i] += result[i - 1];
            return (result);
        } else
            return (result);
    }

    /**
     * Monthly values with no extra filter.
     */
    public double[] getMonthData(String argYear, int unit, int mode) {
        return (getMonthData(argYear, unit, mode, 0, null));
    }

    /**
     * Returns 12 monthly sums for argYear with the same unit, type and mode rules as getKWData.
     * getMonthInt() - 1 gives indexes 0 to 11.
     */
    public double[] getMonthData(String argYear, int unit, int mode, int type, String tok) {

        double result[] = new double[12];
        for (int i = 0; i < 12; i++)
            result[i] = 0;

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.get(i);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            if (type != 0 && tok.length() > 0) {
                if (type == 1) {
                    if (!tok.equals(tmpEntry.trainevent))
                        continue;
                } else if (type == 2) {
                    if (!tmpEntry.category.contains(tok))
                        continue;
                } else if (type == 3) {
                    String name = tmpEntry.equipment;
                    if (name.lastIndexOf("/") > 0) {
                        name = name.substring(0, name.lastIndexOf("/"));
                    }
                    if (!tok.equals(name))
                        continue;
                }
            }

            // Compares year strings, so argYear must have the same form as TourEntry.getYear.
            if (tmpEntry.getYear().equals(argYear)) {
                if (unit == 0)
                    result[tmpEntry.getMonthInt() - 1] += (double) tmpEntry.dst;
                else if (unit == 1)
                    result[tmpEntry.getMonthInt() - 1] += (double) tmpEntry.hm;
                else
                    result[tmpEntry.getMonthInt() - 1] += (double) (tmpEntry.getTmSecValue() / 60.0F);
            }
        }

        // mode 4 accumulates across months, so the last value is the year total.
        if (mode == 4) {
            for (int i = 1; i < 12; i++)
                result[i] += result[i - 1];

            return (result);
        } else
            return (result);
    }

    /**
     * Year totals with no extra filter.
     */
    public double[] getYearData(int unit, int mode, String[] selectedYears) {
        return (getYearData(unit, mode, selectedYears, 0, null));
    }

    /**
     * Returns one sum per entry of selectedYears, in that order. The units follow getMonthData,
     * plus unit 5 for PowerCalc's powerStg. Every tour is scanned once per selected year.
     */
    public double[] getYearData(int unit, int mode, String[] selectedYears, int type, String tok) {

        double result[] = new double[selectedYears.length];
        // Equipment settings are indexed by name so unit 5 can look up each tour's equipment. An
        // unknown name gives null, which is passed to PowerCalc as it is.
        Hashtable<String, EquipData> equips = new Hashtable<String, EquipData>();
        for (EquipData equip : settings.getEquipments()) {
            String actName = equip.getName();
            equips.put(actName, equip);
        }

        for (int i = 0; i < selectedYears.length; i++)
            result[i] = 0;

        for (int y = 0; y < selectedYears.length; y++) {
            for (int i = 0; i < tours.size(); i++) {
                TourEntry tmpEntry = tours.get(i);

                if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                    continue;

                if (type != 0 && tok.length() > 0) {
                    if (type == 1) {
                        if (!tok.equals(tmpEntry.trainevent))
                            continue;
                    } else if (type == 2) {
                        if (!tmpEntry.category.contains(tok))
                            continue;
                    } else if (type == 3) {
                        String name = tmpEntry.equipment;
                        if (name.lastIndexOf("/") > 0) {
                            name = name.substring(0, name.lastIndexOf("/"));
                        }
                        if (!tok.equals(name))
                            continue;
                    }
                }

                if (tmpEntry.getYear().equals(selectedYears[y])) {
                    if (unit == 0)
                        result[y] += (double) tmpEntry.dst;
                    else if (unit == 1)
                        result[y] += (double) tmpEntry.hm;
                    else if (unit == 5) {
                        // A new PowerCalc is built for each matching tour. calc() must run before
                        // powerStg is read.
                        PowerCalc power = new PowerCalc(tmpEntry, equips.get(tmpEntry.getEquipment()), settings);
                        power.calc();
                        result[y] += power.powerStg;
                    } else
                        result[y] += (double) (tmpEntry.getTmSecValue() / 60.0F);
                }
            }
        }
        // Running totals across the selected years in the given order.
        if (mode == 4) {
            for (int i = 1; i < selectedYears.length; i++)
                result[i] += result[i - 1];

            return (result);
        } else
            return (result);
    }

    /**
     * Sums distance, climb and time in seconds over the tours selected by the filter. It also adds
     * up the speeds and tracks the best speed and the top maximum speed. Returns null when both
     * distance and time are zero. avgAVS is a sum, not an average, so callers must divide it by
     * num.
     */
    public Hashtable<String, Object> getUnitSummary(Hashtable<String, String> filter) {

        int num = 0, hm = 0;
        double maxAVS, maxSpd, avgAVS, dst = 0.0, time = 0;
        Hashtable<String, Object> result = null;
        int avsType;
        String activity = filter.get("activity");
        // Without an activity in the filter, the current speed type is used. Otherwise the type
        // configured for that activity is used.
        if (activity == null || activity.length() == 0)
            avsType = getActAVSType();
        else
            avsType = settings.getActivityAVSType(activity);

        avgAVS = 0.0F;
        maxAVS = 0.0F;
        maxSpd = 0.0F;

        if (avsType == 1)
            maxAVS = 999.0F; // start value for the minimum search

        // TourEntryEnumeration yields only the tours matching filter, which replaces the activity
        // and category filters here.
        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);

        while (e.hasMoreElements()) {

            TourEntry tmpEntry = (TourEntry) e.nextElement();

            dst += tmpEntry.dst;
            hm += tmpEntry.hm;
            time += tmpEntry.getTmSecValue();
            // Type 0 keeps the largest getAVS. Any other type keeps the smallest getAVS2, which is
            // why that search starts from 999.
            if (avsType == 0) {
                avgAVS += tmpEntry.getAVS();
                if (maxAVS < tmpEntry.getAVS())
                    maxAVS = tmpEntry.getAVS();
            } else {
                avgAVS += tmpEntry.getAVS2();
                if (maxAVS > tmpEntry.getAVS2())
                    maxAVS = tmpEntry.getAVS2();
            }
            // maxSpeed is parsed from the string form, so a non-numeric value throws
            // NumberFormatException.
            if (maxSpd < Double.parseDouble(tmpEntry.getMaxSpeed()))
                maxSpd = Double.parseDouble(tmpEntry.getMaxSpeed());
            num++;
        }
        // Sets with neither distance nor time give null, so callers must check before reading
        // keys.
        if (dst != 0.0 || time != 0.0) {
            result = new Hashtable<String, Object>();
            // The start value of the minimum search is turned into 0 when no tour lowered it.
            if (maxAVS == 999.0)
                maxAVS = 0.0;
            result.put("dst", dst);
            result.put("hm", hm);
            result.put("time", time);
            result.put("avgAVS", avgAVS);
            result.put("maxAVS", maxAVS);
            result.put("maxSpd", maxSpd);
            result.put("num", num);
        }
        return (result);
    }

    /**
     * One value per tour selected by the filter, for the series called name. Tours with values
     * outside the checks below are left out, except for minheartrate. An unknown name gives 0.0
     * for every tour.
     */
    public Vector<Double> getUnitList(Hashtable<String, String> filter, String name) {

        Vector<Double> result = new Vector<Double>();
        int avsType;
        double lastValue;
        double value;
        String activity = filter.get("activity");
        if (activity == null || activity.length() == 0)
            avsType = getActAVSType();
        else
            avsType = settings.getActivityAVSType(activity);

        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);
        lastValue = 0.0;

        while (e.hasMoreElements()) {
            TourEntry tmpEntry = (TourEntry) e.nextElement();
            value = 0.0;

            if (name.equals("avs")) {
                if (avsType == 0)
                    value = tmpEntry.getAVS();
                else
                    value = tmpEntry.getAVS2();
            } else if (name.equals("avcc")) {
                if (tmpEntry.avcc < 10)
                    continue;
                value = tmpEntry.avcc;
            } else if (name.equals("temp")) {
                // Temperatures outside -30 to 50 are skipped. The rest are shifted by +30, so the
                // series runs from 0 to 80. For example, -5 becomes 25.
                if (tmpEntry.temp < -30 || tmpEntry.temp > 50)
                    continue;
                value = tmpEntry.temp + 30;
            } else if (name.equals("weight")) {
                value = Double.parseDouble(tmpEntry.getWeight());
            } else if (name.equals("avheartrate")) {
                if (tmpEntry.heartrate < 50)
                    continue;
                value = tmpEntry.heartrate;
            } else if (name.equals("maxheartrate")) {
                // When the maximum pulse is outside the accepted range or below the average, the
                // average is used instead.
                if (tmpEntry.heartrate < 50)
                    continue; // no avheartrate -> no maxheartrate
                if (tmpEntry.maxheartrate > 50 && tmpEntry.maxheartrate < 230 && tmpEntry.maxheartrate >= tmpEntry.heartrate)
                    value = tmpEntry.maxheartrate;
                else
                    value = tmpEntry.heartrate;
            } else if (name.equals("minheartrate")) {
                // Tours without a minimum pulse repeat the last valid minimum, or 0 before the
                // first one, so the series keeps one point per tour with an average pulse.
                if (tmpEntry.heartrate < 50)
                    continue; // no avheartrate -> no minheartrate
                if (tmpEntry.minheartrate > 0) {
                    value = tmpEntry.minheartrate;
                    lastValue = value;
                } else
                    value = lastValue;
            } else if (name.equals("recoveryPulse")) {
                if (tmpEntry.recoveryPulse <= 0)
                    continue;
                value = tmpEntry.recoveryPulse;
            }
            // Every tour that reaches this line adds exactly one value.
            result.addElement(value);
        }
        return (result);
    }

    /**
     * One Hashtable per filtered tour holding only the requested keys. Unknown names are ignored.
     * The key "time" gives seconds and "tm" the stored time string. "avs" and "avsstr" follow the
     * speed type in the same way as getUnitSummary.
     */
    public Vector<Hashtable<String, Object>> getUnitMultiList(Hashtable<String, String> filter, String names[]) {

        Vector<Hashtable<String, Object>> result = new Vector<Hashtable<String, Object>>();
        int i, avsType;
        String activity = filter.get("activity");
        if (activity == null || activity.length() == 0)
            avsType = getActAVSType();
        else
            avsType = settings.getActivityAVSType(activity);

        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);

        while (e.hasMoreElements()) {

            TourEntry tmpEntry = (TourEntry) e.nextElement();

            Hashtable<String, Object> resultTable = new Hashtable<String, Object>();

            // Every name is checked against every key, so a key listed twice is simply stored
            // twice under the same name.
            for (i = 0; i < names.length; i++) {
                if (names[i].equals("avs")) {
                    if (avsType == 0)
                        resultTable.put(names[i], tmpEntry.getAVS());
                    else
                        resultTable.put(names[i], tmpEntry.getAVS2());
                }
                if (names[i].equals("avsstr")) {
                    if (avsType == 0)
                        resultTable.put(names[i], tmpEntry.getAVSStr());
                    else
                        resultTable.put(names[i], tmpEntry.getAVS2Str());
                }
                if (names[i].equals("avs2"))
                    resultTable.put(names[i], tmpEntry.getAVS2());
                if (names[i].equals("name"))
                    resultTable.put(names[i], tmpEntry.name);
                if (names[i].equals("date"))
                    resultTable.put(names[i], tmpEntry.date);
                if (names[i].equals("equipment"))
                    resultTable.put(names[i], tmpEntry.equipment);
                if (names[i].equals("profile"))
                    resultTable.put(names[i], tmpEntry.profile);
                if (names[i].equals("text"))
                    resultTable.put(names[i], tmpEntry.text);
                if (names[i].equals("gpstrack"))
                    resultTable.put(names[i], tmpEntry.gpstrack);
                // The three description keys open the linked files again for each tour, which
                // makes them the slow part of this method.
                if (names[i].equals("profileDesc"))
                    resultTable.put(names[i], getProfileDesc(tmpEntry.profile));
                if (names[i].equals("textDesc"))
                    resultTable.put(names[i], getTextDesc(tmpEntry.text));
                if (names[i].equals("gpsDesc"))
                    resultTable.put(names[i], getGpsDesc(tmpEntry.gpstrack));
                if (names[i].equals("avcc"))
                    resultTable.put(names[i], tmpEntry.avcc);
                if (names[i].equals("avPower"))
                    resultTable.put(names[i], tmpEntry.avPower);
                if (names[i].equals("temp"))
                    resultTable.put(names[i], tmpEntry.temp);
                if (names[i].equals("starthm"))
                    resultTable.put(names[i], tmpEntry.starthm);
                if (names[i].equals("maxhm"))
                    resultTable.put(names[i], tmpEntry.maxhm);
                if (names[i].equals("weight"))
                    resultTable.put(names[i], tmpEntry.weight);
                if (names[i].equals("dst"))
                    resultTable.put(names[i], tmpEntry.dst);
                if (names[i].equals("hm"))
                    resultTable.put(names[i], tmpEntry.hm);
                if (names[i].equals("maxSpeed"))
                    resultTable.put(names[i], tmpEntry.maxSpeed);
                if (names[i].equals("time"))
                    resultTable.put(names[i], tmpEntry.getTmSecValue());
                if (names[i].equals("tm"))
                    resultTable.put(names[i], tmpEntry.tm);
                if (names[i].equals("activity"))
                    resultTable.put(names[i], tmpEntry.activity);
                if (names[i].equals("trainevent"))
                    resultTable.put(names[i], tmpEntry.trainevent);
                if (names[i].equals("heartrate"))
                    resultTable.put(names[i], tmpEntry.heartrate);
                if (names[i].equals("persid"))
                    resultTable.put(names[i], tmpEntry.persid);
                if (names[i].equals("recoveryPulse"))
                    resultTable.put(names[i], tmpEntry.recoveryPulse);
                if (names[i].equals("comment"))
                    resultTable.put(names[i], tmpEntry.getComment());
                if (names[i].equals("changeid"))
                    resultTable.put(names[i], tmpEntry.changeid);
            }
            result.addElement(resultTable);
        }
        return (result);
    }

    /**
     * Aggregates one field over the filtered tours. maxheartrate is the largest of maximum pulses
     * below 230 and average pulses. minheartrate is the smallest positive minimum pulse.
     * avheartrate is the mean of average pulses above 40, and dst is the distance sum. Any other
     * name gives 0.0.
     */
    public double getUnitValue(Hashtable<String, String> filter, String name) {

        double result = 0.0;
        int num = 0;

        // The minimum search starts at 999 and is turned into 0 at the end if no tour lowered it.
        if (name.equals("minheartrate"))
            result = 999;

        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);

        while (e.hasMoreElements()) {

            TourEntry tmpEntry = (TourEntry) e.nextElement();

            // The average pulse can raise the result as well, so a tour without a stored maximum
            // still counts with its average.
            if (name.equals("maxheartrate")) {
                if (result < tmpEntry.maxheartrate && tmpEntry.maxheartrate < 230)
                    result = tmpEntry.maxheartrate;
                if (result < tmpEntry.heartrate)
                    result = tmpEntry.heartrate;

            } else if (name.equals("minheartrate")) {
                // Zero or negative minimum pulses are ignored.
                if (result > tmpEntry.minheartrate && tmpEntry.minheartrate > 0)
                    result = tmpEntry.minheartrate;
            } else {
                if (name.equals("dst"))
                    result += tmpEntry.dst;
                else if (name.equals("avheartrate") && tmpEntry.heartrate > 40) {
                    // For example, average pulses of 120, 140 and 30 give (120 + 140) / 2 = 130,
                    // because 30 fails the check.
                    result += tmpEntry.heartrate;
                    num++;
                }
            }
        }
        // Any non-dst result that ends exactly at 999 is reset to 0.
        if (result == 999 && !name.equals("dst"))
            result = 0.0;
        // With no valid pulse, num stays 0 and the result stays 0 instead of dividing by zero.
        if (name.equals("avheartrate") && num > 0)
            result /= num;
        return (result);
    }

    /**
     * Walks from the newest tour backwards and collects distinct names. num counts tours scanned,
     * not names found, so repeats give fewer names. For example, num 3 over the last tours named
     * A, A, B gives [A, B].
     */
    public Vector<String> getLastNames(int num) {

        Vector<String> result = new Vector<String>();
        for (int j = tours.size() - 1; j >= 0; j--) {
            TourEntry entry = (TourEntry) tours.get(j);
            if (!result.contains(entry.getName()))
                result.addElement(entry.getName());
            // num is counted down for every tour, including names already in the list.
            if (--num <= 0)
                break;
        }
        return (result);
    }

    /**
     * Writes all tours to the backup file name in the normal format.
     */
    public void saveBackup() {

        saveTour(backupname);
        return;
    }

    public void saveTour() {

        saveTour(filename, tours);
        return;
    }

    public void saveTour(String destname) {

        saveTour(destname, tours);
        return;
    }

    /**
     * Writes the number of tours on the first line and then one line per entry through
     * TourEntry.out. That count is what readTour and importOwnFormat expect first. IO errors are
     * only printed.
     */
    public void saveTour(String destname, List<TourEntry> selectedTours) {

        FileOutputStream dest;
        BufferedWriter out = null;
        TourEntry entry;
        int traceEntry = Trace.entry(2, "TourLogsData.saveTour()", destname);

        try {
            dest = new FileOutputStream(destname);
            out = new BufferedWriter(new OutputStreamWriter(dest));

            // The count is written before any entry, so it always equals the list size even if
            // writing stops early.
            out.write(String.valueOf(selectedTours.size()));
            out.newLine();

            Iterator tourEntries = selectedTours.iterator();
            while (tourEntries.hasNext()) {
                entry = (TourEntry) tourEntries.next();
                // A negative result from out stops writing. The file then holds the count and the
                // lines written so far.
                if (entry.out(out) < 0) {
                    File file = new File(destname);
                    if (file.exists())
                        System.err.println(local.getBundleStr("errorWrite") + ": " + destname);
                    else
                        System.err.println("first start / missing " + destname);
                    out.close();
                    return;
                } else
                    out.newLine();
            }
            out.close();
        } catch (IOException e) {
            // The message depends on whether the target exists, which separates write errors from
            // a missing file.
            File file = new File(destname);
            if (file.exists())
                System.err.println(local.getBundleStr("errorWrite") + ": " + destname);
            else
                System.err.println("first start / missing " + destname);
        }
        Trace.exit(traceEntry);
        return;
    }

    /**
     * Rebuilds the file and backup names from the current settings before loading, so a changed
     * data directory is used.
     */
    public BxpProgressBar readTour() {

        filename = settings.getDataDirectory() + File.separator + local.getBundleStr("toursfile");
        backupname = settings.getDataDirectory() + File.separator + local.getBundleStr("backupfile");

        return (readTour(filename));
    }

    /**
     * Replaces tours and years with the contents of the file or an "http:" URL and returns the
     * progress bar, which the caller must dispose. After loading the list is sorted and the
     * current year is always in years. updateVectors is not called here; createStatistic does
     * that.
     */
    public BxpProgressBar readTour(String filename) {

        FileInputStream source;
        BufferedReader br = null;
        TourEntry tour;
        String actYear = "", str;
        int traceEntry = Trace.entry(2, "TourLogsData.readTour()", filename);

        // The progress bar is created before reading, so it exists on every return path.
        BxpProgressBar progressBar = new BxpProgressBar(null, 0, 0, local.getBundleStr("noticeInit"),
        local.getBundleStr("noticeLoad"), local.getImageURL("bxp-start-logo"), 400, 165, 350, 15);

        boolean today = false;
        boolean oldformat = false;
        // New lists are created instead of clearing the old ones, so references obtained earlier
        // from getYears still hold the old years.
        tours = new ArrayList<TourEntry>();
        years = new Vector<String>(20);

        // A name containing the old file name switches on the old format. Collateral data is read
        // first so assignExtensions can use it for each line.
        if (filename.indexOf(local.getBundleStr("toursdatfile")) >= 0) {
            oldformat = true;
            readCollateral();
        }
        try {
            if (filename.startsWith("http:")) {
                URL url = new URL(filename);
                URLConnection conn = url.openConnection();
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                Trace.out(3, traceEntry, "URLConnection: " + filename);
            } else {
                source = new FileInputStream(filename);
                br = new BufferedReader(new InputStreamReader(source));
                Trace.out(3, traceEntry, "File: " + filename);
            }
            // The first line must be the entry count. A non-numeric line fails parseInt and ends
            // in the general error branch.
            if ((str = br.readLine()) != null) {
                int number = Integer.parseInt(str);
                progressBar.setMaximum(number);
                progressBar.setValue(0);
            }
            int num = 1;
            while ((str = br.readLine()) != null) {
                progressBar.setValue(num++);
                // The bar is redrawn every hundredth line only.
                if ((num % 100) == 0) {
                    progressBar.updateGraphic();
                }

                tour = new TourEntry(str);
                // In the old format the collateral data is merged into each entry before it is
                // made persistent.
                if (oldformat) {
                    assignExtensions(tour);
                }
                tour.persistent();
                tours.add(tour);

                String tmpYear = tour.getYear();
                // checkYear is called only when the year differs from the previous line. Since
                // checkYear ignores years it already has, an unsorted file still gives each year
                // once.
                if (!actYear.equals(tmpYear)) {
                    actYear = tmpYear;
                    if (!today && actYear.equals(todayYear))
                        today = true;
                    checkYear(actYear, false);
                }
            }
            br.close();
            Collections.sort(tours, new TourEntry.DateComparator());
            // The current year is added even when it has no tours, so its statistics exist.
            if (!today)
                checkYear(todayYear, false);

        } catch (FileNotFoundException f) {
            // A missing file is created with the current, empty list, that is a single "0" line.
            saveTour(filename);
            if (!today)
                checkYear(todayYear, false);
        } catch (Exception e) {
            // Any other read or parse error ends the program with status 1.
            System.err.println(local.getBundleStr("errorRead") + ": " + filename);
            System.err.println(e);
            Trace.exit(traceEntry);
            System.exit(1);
        }
        Trace.exit(traceEntry);
        return (progressBar);
    }

    /**
     * Lets the user pick several files and imports each by its extension, found anywhere in the
     * path. Afterwards it sorts the list and shows counts of new, replaced and ignored tours. Some
     * branches return early: device files and .dat files when they are the last file, and .xml
     * files at once. Those paths skip the summary box. Returns false only when the chooser is
     * cancelled.
     */
    public boolean importTour() {

        int numImp = 0, numIgn = 0, numUpd = 0;

        JFileChooser chooser = new JFileChooser(settings.getImpDir());
        chooser.setMultiSelectionEnabled(true);

        BxpPanel.createExtChooser(chooser, 4, settings.getImpExt());

        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {

            // Set before the work starts and not reset in this method.
            graphBarrier = true;
            try {
                File[] files = chooser.getSelectedFiles();
                for (int i = 0; i < files.length; i++) {

                    String clname;
                    boolean wrongFormat = false;

                    clname = files[i].getCanonicalPath();

                    // .txt files are read as tab-separated entries, and .dat or .bak files as the
                    // own file layout.
                    if (clname.indexOf(".txt") > 0 || clname.indexOf(".TXT") > 0 || clname.indexOf(".dat") > 0
                            || clname.indexOf(".DAT") > 0 || clname.indexOf(".bak") > 0 || clname.indexOf(".BAK") > 0) {

                        boolean impFormat = true;
                        if (clname.indexOf(".dat") > 0 || clname.indexOf(".DAT") > 0 || clname.indexOf(".bak") > 0
                                || clname.indexOf(".BAK") > 0)
                            impFormat = false;
                        settings.setImpDir(clname);

                        ImportResult result = importOwnFormat(clname, impFormat);
                        wrongFormat = result.wrongFormat;
                        numImp += result.numImp;
                        numIgn += result.numIgn;
                        numUpd += result.numUpd;

                        // Files read in one of these layouts go on to the next file. A layout
                        // mismatch falls through to the device formats below, so a raw .dat goes
                        // on to importHACDat.
                        if (!wrongFormat)
                            continue;
                    }

                    if (clname.length() > 4) {

                        if (clname.indexOf(".tur") > 0 || clname.indexOf(".TUR") > 0 || clname.indexOf(".hrm") > 0
                                || clname.indexOf(".HRM") > 0 || clname.indexOf(".cdm") > 0 || clname.indexOf(".CDM") > 0
                                || clname.indexOf(".crp") > 0 || clname.indexOf(".CRP") > 0) {
                            boolean ret = importHACTur(clname);
                            settings.setImpDir(clname);
                            // The result is returned only for the last selected file. For earlier
                            // files the loop continues and the return value is lost.
                            if (i + 1 == files.length)
                                return (ret);

                        } else if (clname.indexOf(".dat") > 0 || clname.indexOf(".DAT") > 0) {
                            boolean ret = importHACDat(clname);
                            settings.setImpDir(clname);
                            if (i + 1 == files.length)
                                return (ret);

                        } else if (clname.indexOf(".pdb") > 0 || clname.indexOf(".PDB") > 0) {
                            // PDB records are converted with the main activity, default train area
                            // and biker weight. newEntry runs with import checks and no sorting.
                            CyclistsLog log = new CyclistsLog(TourEntry.mainactivity);
                            log.readPDB(clname);
                            for (int j = 0; j < log.entries.size(); j++) {
                                TourEntryImport tourImport = new TourEntryImport();
                                tourImport.importPDB((CyclLogRecord) log.entries.elementAt(j), TourEntry.mainactivity,
                                        settings.getDefaultTrainArea(), settings.getBikerWeight());
                                // 1 counts as new, 2 as replaced and anything else as ignored, as
                                // everywhere in this file.
                                int res = newEntry(tourImport.getEntry(), true, false);
                                if (res == 1)
                                    numImp++;
                                else if (res == 2)
                                    numUpd++;
                                else
                                    numIgn++;
                            }
                            settings.setImpDir(clname);

                        } else if (clname.indexOf(".xml") > 0 || clname.indexOf(".XML") > 0) {
                            // The xml import ends the whole method, so files after it in the
                            // selection are not processed and no summary is shown.
                            this.migrateGalerie(clname);
                            return (true);
                        } else {
                            try {
                                // Any other file is tried as a GPS track. Its stored path is
                                // relative to the data directory, and read errors only print a
                                // stack trace.
                                Track addTrack = TrackReader.read(clname);
                                int res;
                                TourEntryImport tourImport = new TourEntryImport();
                                String trackname = this.getRelPathName(clname, settings.getDataDirectory());
                                Tour tour = GPSUtils.createTourFromTrack(addTrack, new Locale(settings.getUserLanguage()),
                                        settings);
                                tourImport.importTrack(addTrack, tour, trackname, null, null, settings.getEquipments(),
                                        settings.getDefaultEquipment(), settings.getDefaultTrainArea(),
                                        settings.getBikerWeight(), settings.getAltThreshold());
                                res = newEntry(tourImport.getEntry(), true, false);
                                if (res == 1)
                                    numImp++;
                                else if (res == 2)
                                    numUpd++;
                                else
                                    numIgn++;
                                settings.setImpDir(clname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The message names chooser.getSelectedFile(), which is not necessarily the file
                // that failed.
                JOptionPane.showMessageDialog(parent,
                        local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // One sort after all files, because the imports above add entries unsorted.
            Collections.sort(tours, new TourEntry.DateComparator());

            InfoBox info = new InfoBox();
            info.setParent(parent.getFrame());
            info.showInfoBox(local.getImageIcon("infobox-logo"), numImp + " " + local.getBundleStr("noticeNew1") + " (" + numUpd
                    + " " + local.getBundleStr("noticeNew3") + ", " + numIgn + " " + local.getBundleStr("noticeNew2") + ")");

            return (true);
        }
        return (false);
    }

    /**
     * Imports one file either as tab-separated entries (impFormat true) or in the own layout with
     * a count line first (impFormat false). wrongFormat tells the caller to try a device format
     * instead. Errors are printed, and the list is sorted on every path.
     */
    public ImportResult importOwnFormat(String clname, boolean impFormat) {

        int cnt = 0;
        BufferedReader br = null;
        String str;
        ImportResult result = new ImportResult();

        try {
            FileInputStream source = new FileInputStream(clname);
            br = new BufferedReader(new InputStreamReader(source));
            while ((str = br.readLine()) != null) {

                // In tab mode the first line without a tab stops the import and sets wrongFormat,
                // wherever it occurs. Lines before it stay imported.
                if (impFormat && str.indexOf("\t") < 0) {
                    if (cnt++ == 0) {
                        result.wrongFormat = true;
                        break;
                    }
                }
                // In own format, the first line holds the entry count (see saveTour). A file that
                // does not start with one, such as a raw device .dat, sets wrongFormat.
                if (!impFormat && cnt++ == 0 && !str.trim().matches("[0-9]+")) {
                    // After this check cnt is no longer 0, so only the first line must be numeric.
                    result.wrongFormat = true;
                    break;
                }

                TourEntry tour;
                int res;

                // Lines without ";" are skipped in the own layout, which also drops the numeric
                // count line itself.
                if (!impFormat && str.indexOf(";") < 0)
                    continue;
                else if (impFormat) {
                    TourEntryImport tourImport = new TourEntryImport();
                    tourImport.importTour(str);
                    tour = tourImport.getEntry();
                } else
                    tour = new TourEntry(str);

                // With importFlag true, an equal tour already in the list is replaced only when
                // the incoming changeid is higher, otherwise it is counted as ignored.
                res = newEntry(tour, true, false);
                if (res == 1)
                    result.numImp++;
                else if (res == 2)
                    result.numUpd++;
                else
                    result.numIgn++;
            }
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (br != null)
                    br.close();
            } catch (Exception e2) {
                ;
            }
        }
        // Entries were added unsorted, so the list is sorted before returning.
        Collections.sort(tours, new TourEntry.DateComparator());
        return (result);
    }

    /**
     * Imports GPS track files. It copies each into the data directory and links it to a tour of
     * the same date without a track when the distances are close, otherwise it adds a new tour. A
     * tour with the same date and start time that already has a track counts the file as ignored.
     * An empty name list returns okstatus false.
     */
    public ImportResult importTracks(Vector<String> tracknames) {

        Track track;
        ImportResult result = new ImportResult();

        int numTracks = tracknames.size();
        if (numTracks == 0) {
            result.okstatus = false;
            return (result);
        }

        for (int i = 0; i < numTracks; i++) {

            track = null;
            String name = tracknames.elementAt(i);
            // The base name lies between the last separator and the last dot. It is reused as the
            // copied file's name.
            int pos1 = name.lastIndexOf(File.separator);
            int pos2 = name.lastIndexOf(".");
            String basename = name.substring(pos1 + 1, pos2);
            // A base name with six "-" fields supplies date and time without reading the file. For
            // example, "2019-05-12-08-30-x" gives date "12.05.2019", time "08:30" and year "2019".
            String[] namefields = basename.split("-");
            Calendar d1 = Calendar.getInstance();
            d1.setFirstDayOfWeek(Calendar.MONDAY);
            Calendar d2 = Calendar.getInstance();
            d2.setFirstDayOfWeek(Calendar.MONDAY);
            String date, time, year;

            // Otherwise the track is read now and date and time come from its first point. Empty
            // or unreadable tracks count as ignored.
            if (namefields.length != 6) {

                try {
                    track = TrackReader.read(name);
                } catch (Exception ex) {
                    System.err.println("Error reading GPS file: " + name);
                    ex.printStackTrace();
                    track = null;
                }
                if (track == null || track.size() == 0) {
                    System.err.println("Not a valid Garmin file: " + name);
                    result.numIgn++;
                    continue;
                }
                date = Utils.formatDate(track.getTrackPt(0).getTpDate());
                time = Utils.formatTime(track.getTrackPt(0).getTpTime());

                // The formatted date is expected as day.month.year. Any other shape counts as
                // ignored.
                String df[] = date.split("\\.");
                if (df.length != 3) {
                    System.err.println("Invalid Date: " + name);
                    result.numIgn++;
                    continue;
                }
                d2.set(Integer.parseInt(df[2]), Integer.parseInt(df[1]) - 1, Integer.parseInt(df[0]));
                year = df[2];
            } else {
                date = namefields[2] + "." + namefields[1] + "." + namefields[0];
                time = namefields[3] + ":" + namefields[4];
                year = namefields[0];
                d2.set(Integer.parseInt(namefields[0]), Integer.parseInt(namefields[1]) - 1, Integer.parseInt(namefields[2]));
            }

            // Candidates are tours on the same date without a track. The scan relies on date order
            // and stops at the first entry dated after the track.
            List<TourEntry> predefinedTours = new ArrayList<TourEntry>();
            boolean exactMatch = false;
            for (TourEntry entry : tours) {
                d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());
                if (entry.date.equals(date) && entry.starttime.equals(time) && entry.gpstrack != null
                        && entry.gpstrack.length() > 0) {
                    exactMatch = true;
                    break;
                } else if (entry.date.equals(date) && (entry.gpstrack == null || entry.gpstrack.length() == 0))
                    predefinedTours.add(entry);
                // d1 is reset for every entry, and d2 holds the track's date for this file.
                if (d1.after(d2) && !entry.date.equals(date))
                    break;
            }

            if (exactMatch) {
                result.numIgn++;
            } else {

                // Tracks named by the six-field pattern are read only here, after the duplicate
                // check, so a file already linked is never opened.
                if (track == null) {
                    try {
                        track = TrackReader.read(name);
                    } catch (Exception ex) {
                        System.err.println("Error reading GPS file: " + name);
                        ex.printStackTrace();
                        track = null;
                    }
                }
                if (track == null) {
                    result.numIgn++;
                    continue;
                }

                // With year directories enabled the copy goes into a subdirectory named after the
                // year, created if missing. mkdir creates only that last level.
                String path = settings.getDataDirectory();
                if (settings.isCreateDataYearDir()) {
                    path += File.separator;
                    path += year;
                }
                File newPath = new File(path);
                if (!newPath.exists()) { // neues Unterverzeichnis anlegen
                    newPath.mkdir();
                }
                path += File.separator;
                path += basename;
                path += ".";
                // A three-letter target format becomes the extension. Anything else gives "tcx".
                if (settings.getGpstargetformat() != null && settings.getGpstargetformat().length() == 3)
                    path += settings.getGpstargetformat();
                else
                    path += "tcx";

                // When a backup directory is set, the original file is also copied unchanged into
                // it below the data directory. A failed backup copy is printed and the import goes
                // on.
                if (settings.getGpsbackupdir() != null && settings.getGpsbackupdir().trim().length() > 0) {
                    String backupDir = settings.getGpsbackupdir().trim();
                    String origPath = settings.getDataDirectory();
                    origPath += File.separator;
                    origPath += backupDir;
                    File originalPath = new File(origPath);
                    if (!originalPath.exists()) { // neues Unterverzeichnis anlegen
                        originalPath.mkdir();
                    }
                    // A separator is added only when the configured directory does not already end
                    // with one.
                    if (backupDir.charAt(backupDir.length() - 1) != '/' && backupDir.charAt(backupDir.length() - 1) != '\\') {
                        origPath += File.separator;
                    }
                    origPath += name.substring(pos1 + 1, name.length());

                    try {
                        Utils.copyFileBinary(name, origPath);
                    } catch (Exception ex) {
                        System.err.println("Error writing GPS Backup file: " + origPath);
                        ex.printStackTrace();
                    }
                }

                // The file is copied byte for byte when the target format is "fit", or when a .tcx
                // source goes to a "tcx" target. Other combinations are written again through
                // TrackWriter. A failed write counts as ignored.
                try {
                    // copy binary fit files without internal modification
                    if (settings.getGpstargetformat() != null
                            && (settings.getGpstargetformat().equals("fit") || (name.toLowerCase().indexOf(".tcx") > 0) && settings
                                    .getGpstargetformat().equals("tcx"))) {
                        Utils.copyFileBinary(name, path);
                    } else {
                        // all other use the TrackWriter
                        TrackWriter.write(track, path);
                    }
                } catch (Exception ex) {
                    System.err.println("Error writing GPS file: " + path);
                    ex.printStackTrace();
                    result.numIgn++;
                    continue;
                }

                // The entry is built from the absolute target path. newEntry or the code below
                // turns it into a relative path.
                TourEntryImport tourImport = new TourEntryImport();
                Tour tour = GPSUtils.createTourFromTrack(track, new Locale(settings.getUserLanguage()), settings);
                tourImport.importTrack(track, tour, path, date, time, settings.getEquipments(), settings.getDefaultEquipment(),
                        settings.getDefaultTrainArea(), settings.getBikerWeight(), settings.getAltThreshold());

                boolean updated = false;
                // The first candidate whose distance is within DST_OFFS of the track gets the
                // start time and track link, and the profile too if it had none. It is then
                // counted as updated.
                if (predefinedTours.size() > 0) {
                    for (TourEntry predefinedTour : predefinedTours) {
                        if (isNear(predefinedTour.dst, tourImport.getEntry().dst, DST_OFFS)) {
                            predefinedTour.starttime = time;
                            if (predefinedTour.profile == null || predefinedTour.profile.length() == 0)
                                predefinedTour.profile = getRelPathName(Utils.extractUniversalAddress(path), settings
                                        .getDataDirectory());
                            predefinedTour.gpstrack = getRelPathName(Utils.extractUniversalAddress(path), settings
                                    .getDataDirectory());
                            changeEntry(predefinedTour, predefinedTour);
                            result.numUpd++;
                            updated = true;
                            break;
                        }
                    }
                }
                // New tours are added without the import duplicate check and without sorting. The
                // list is sorted once at the end.
                if (!updated) { // add new entry
                    int res = newEntry(tourImport.getEntry(), false, false);
                    if (res == 1)
                        result.numImp++;
                    else if (res == 2)
                        result.numUpd++;
                    else
                        result.numIgn++;
                }
            }
        }
        if (result.numUpd < 0 && result.numImp < 0)
            result.okstatus = false;

        Collections.sort(tours, new TourEntry.DateComparator());
        return (result);
    }

    /**
     * Reads one device file chosen by extension, with readFugawi as the fallback. It converts the
     * file into a tour with the first configured equipment as default and adds it with import
     * checks and sorting. It then shows a message and always returns true.
     */
    public boolean importHACTur(String name) {

        ImportTours tur = new ImportTours(settings);

        if (name.lastIndexOf(".cdm") > 0 || name.lastIndexOf(".CDM") > 0) {
            tur.readCdm(name);
        } else if (name.lastIndexOf(".hrm") > 0 || name.lastIndexOf(".HRM") > 0) {
            tur.readHrm(name);
        } else if (name.lastIndexOf(".crp") > 0 || name.lastIndexOf(".CRP") > 0) {
            tur.readCrp(name);
        } else if (name.lastIndexOf(".tur") > 0 || name.lastIndexOf(".TUR") > 0) {
            tur.readTur(name);
        } else {
            tur.readFugawi(name);
        }
        Tour tr = tur.getImportAsTour();
        int res;
        String defaultEquip = "";
        TourEntryImport tourImport = new TourEntryImport();
        // An empty equipment list leaves the default equipment as "".
        if (settings.getEquipment().size() > 0)
            defaultEquip = (String) settings.getEquipment().elementAt(0);

        tr.setExportFileName(name);
        tourImport.importHACTur(tr, defaultEquip, settings.getDefaultTrainArea(), settings.getEquipments(), areaVal);
        // sortFlag true puts the tour in place at once because update() follows.
        res = newEntry(tourImport.getEntry(), true, true);
        // Only a newly added tour triggers update(). Both the ignored case (0) and the replaced
        // case (2) show the "ignored" message.
        if (res == 1) {
            update();
            JOptionPane.showMessageDialog(parent, local.getBundleStr("noticeImported") + ": " + tourImport.getEntry().name + " ("
                    + tourImport.getEntry().date + ")", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else if (res == 0) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorIgnored") + ": " + tourImport.getEntry().name + " ("
                    + tourImport.getEntry().date + ")", "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorIgnored") + ": " + tourImport.getEntry().name + " ("
                    + tourImport.getEntry().date + ")", "Error", JOptionPane.ERROR_MESSAGE);
        }

        settings.setImpDir(name);
        return (true);
    }

    /**
     * Asks for a serial port, proposing the configured one, and passes the choice to importHACDat.
     * An exception while opening the dialog shows an error and returns false, as does an empty or
     * cancelled choice.
     */
    public boolean importHACDatSerial() { // explizit Start via SerialPort

        graphBarrier = true;
        String name;

        try {
            new JOptionPaneSerialPort(local);
            name = JOptionPaneSerialPort.showInputDialog(null, "Serial Port Chooser", settings.getCcDevSerialPort());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorJavax"), "Error", JOptionPane.ERROR_MESSAGE);
            return (false);
        }

        if (name == null || name.length() == 0)
            return (false);
        else
            return (importHACDat(name));
    }

    /**
     * Allocates byteData at the device's raw data size and calls start() on a ReadCCDevice that
     * receives this array. It returns true without waiting here. importCCDevice with a null
     * argument later reads the raw data from byteData.
     */
    public boolean importHACDat(String name) {

        graphBarrier = true;

        try {
            // A new array is created for each read, so data from an earlier read is not mixed in.
            byteData = new byte[settings.getCcDevice().getRawDataSize()];
            ReadCCDevice reader = new ReadCCDevice(parent, settings.getCcDevName(), name, byteData, new Locale(settings
                    .getUserLanguage()));
            reader.start();
            return (true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNoCCDevice") + ": " + e, "Error", JOptionPane.ERROR_MESSAGE);
            return (false);
        }
    }

    /**
     * With a DataManager the tours selected there are imported. With null the raw bytes in
     * byteData are decoded with CCDeviceHandler first. Both paths end in transformHACDat, and a
     * decoding error shows a dialog and returns false.
     */
    public boolean importCCDevice(DataManager cdm) {

        boolean ret;

        if (cdm != null) { // data manager selection
            ret = transformHACDat(cdm.getSelectedTours());
        } else { // raw data from ReadCCDevice
            try {
                // The first configured equipment supplies the bike data, or a placeholder named
                // "Unknown" when none exists.
                EquipData bike = new EquipData("Unknown");
                if (settings.getEquipment().size() > 0)
                    bike = (EquipData) settings.getEquipment(((String) settings.getEquipment().elementAt(0)));
                CCDeviceHandler devCC = new CCDeviceHandler(settings);
                devCC.setBike(bike.getData());
                devCC.setBikerValues(settings.getBikerWeight(), settings.getBikerHeight());
                devCC.setCCData(byteData);

                LinkedHashMap ccSettings = devCC.getCCSettings();
                Iterator sIt = ccSettings.keySet().iterator();
                while (sIt.hasNext()) {
                    String key = sIt.next().toString();
                    CCSetting setting = (CCSetting) ccSettings.get(key);
                }
                // scanCCData runs after bike, biker values and raw data have been set, and
                // getCCTours then returns the decoded tours.
                devCC.scanCCData();

                ret = transformHACDat(devCC.getCCTours());
            } catch (Exception x) {
                x.printStackTrace();
                String msg = x.getClass().getName() + ": " + x.getMessage();
                System.err.println(msg);
                JOptionPane.showMessageDialog(parent, "Error: " + x, "Error", JOptionPane.ERROR_MESSAGE);
                return (false);
            }
        }
        return (ret);
    }

    /**
     * Converts each device Tour into an entry and adds it with import duplicate checks. It then
     * sorts the list, shows counts and clears graphBarrier. It always returns true.
     */
    public boolean transformHACDat(Vector newEntries) {

        int numImp = 0, numIgn = 0, numUpd = 0;
        boolean updateProfilOnly = false;

        // When the biker's first name, last name and birthday match fixed values in this
        // condition, a profile-only mode is turned on. In that mode existing tours first get just
        // their profile file linked.
        if (settings.getBikerFirstname().equals("Max") && settings.getBikerLastname().indexOf("uster") > 0
                && settings.getBikerBirthday().equals("01.01.1970"))
            updateProfilOnly = true;

        // The default equipment is the first configured one. Otherwise the fixed name below is
        // used.
        for (int j = 0; j < newEntries.size(); j++) {

            Tour t = (Tour) newEntries.elementAt(j);
            TourEntryImport tourImport = new TourEntryImport();
            String equipDef = "Mountainbike";

            if (settings.getEquipment().size() > 0)
                equipDef = (String) settings.getEquipment().elementAt(0);
            // areaVal[2] is the default train area, so areaVal needs at least three values here.
            int ret = tourImport.importHACDat(t, equipDef, areaVal[2], settings.getEquipments(), areaVal);

            // A .cdm profile whose first data point has a latitude other than 0 and the second
            // fixed value also becomes the GPS track, unless a track is already set.
            if (t.getDataSet().size() > 0 && ((TrackPoint) t.getDataSet().elementAt(0)).getLat() != 0
                    && ((TrackPoint) t.getDataSet().elementAt(0)).getLat() != 49
                    && tourImport.getEntry().profile.lastIndexOf(".cdm") > 0
                    && (tourImport.getEntry().gpstrack == null || tourImport.getEntry().gpstrack.length() == 0)) {
                tourImport.getEntry().gpstrack = getRelPathName(tourImport.getEntry().profile, settings.getDataDirectory());
            }

            // A result of 1 counts as ignored. Higher results are skipped without being counted.
            // Only 0 or less goes on to be stored.
            if (ret >= 1) {
                if (ret == 1)
                    numIgn++;
            } else {

                // In profile-only mode, a successful updateProfil counts as imported and skips
                // adding a new tour.
                if (updateProfilOnly && ret == 0 && t.getExportFileName() != null && t.getExportFileName().length() > 0) {
                    tourImport.getEntry().profile = getRelPathName(Utils.extractUniversalAddress(t.getExportFileName()), settings
                            .getDataDirectory());
                    if (updateProfil(tourImport.getEntry())) {
                        numImp++;
                        continue;
                    }
                }
                // Tours not handled by updateProfil are added unsorted. The list is sorted after
                // the loop.
                int res = newEntry(tourImport.getEntry(), true, false);
                if (res == 1)
                    numImp++;
                else if (res == 2)
                    numUpd++;
                else
                    numIgn++;
            }
        }
        Collections.sort(tours, new TourEntry.DateComparator());

        // The two modes show different wording. Replaced tours are not reported separately here.
        if (updateProfilOnly) {
            InfoBox info = new InfoBox();
            info.setParent(parent.getFrame());
            info.showInfoBox(local.getImageIcon("infobox-logo"), numImp + " " + local.getBundleStr("noticeUpdate6") + "  ("
                    + numIgn + " " + local.getBundleStr("noticeUpdate7"));
        } else {

            InfoBox info = new InfoBox();
            info.setParent(parent.getFrame());
            info.showInfoBox(local.getImageIcon("infobox-logo"), numImp + " " + local.getBundleStr("noticeNew1") + " (" + numIgn
                    + " " + local.getBundleStr("noticeNew2") + ")");
        }
        // graphBarrier is cleared only at the end of this method, even though importHACDat set it
        // earlier.
        graphBarrier = false;

        return (true);
    }

    /**
     * Links gallery directories to tours by date. The chosen file must lie in the data directory
     * and contain "template.xml". Each subdirectory named like year_month_day gives its first .xml
     * file as text link to the first tour of that date. Problems are printed and nothing is
     * returned.
     */
    private void migrateGalerie(String clname) {

        // Both positions must be found, otherwise only an "Invalid Import File" message is
        // printed.
        int pos1 = clname.indexOf(settings.getDataDirectory());
        int pos2 = clname.indexOf("template.xml");

        if (pos1 >= 0 && pos2 >= 0) {

            // dirname is the folder holding template.xml. basename is that folder relative to the
            // data directory, without its trailing separator.
            String dirname = clname.substring(0, pos2);
            String basename = clname.substring(settings.getDataDirectory().length() + 1, pos2 - 1);
            System.err.println("dirname: " + dirname);
            System.err.println("basename: " + basename);

            try {
                File dir = new File(dirname);
                if (!dir.isDirectory()) {
                    throw new IOException("Ungueltiges Verzeichnis: " + dirname);
                }

                // Only subdirectories are handled. Plain files in the folder are skipped.
                String names[] = dir.list();
                for (int i = 0; i < names.length; i++) {

                    File f = new File(dir, names[i]);
                    if (!f.isDirectory())
                        continue;

                    String xmlnames[] = f.list();
                    // The first and last "_" split the name. For example, "2019_05_12" gives uc1 4
                    // and uc2 7, which build the date "12.05.2019".
                    int uc1 = names[i].indexOf("_");
                    int uc2 = names[i].lastIndexOf("_");
                    if (uc1 >= 0 && uc2 >= 0) {
                        String date = names[i].substring(uc2 + 1, names[i].length()) + "." + names[i].substring(uc1 + 1, uc2) + "."
                                + names[i].substring(0, uc1);

                        boolean xmlFound = false;
                        boolean entryFound = false;
                        // The first .xml file in the subdirectory is used and the others are
                        // ignored.
                        for (int j = 0; j < xmlnames.length; j++) {
                            if ((xmlnames[j].indexOf(".xml") > 0 || xmlnames[j].indexOf(".XML") > 0)) {
                                xmlFound = true;
                                String filename = basename + File.separator + names[i] + File.separator + xmlnames[j];
                                // The link is stored as basename, subdirectory and file name, and
                                // changeEntry raises the tour's changeid.
                                for (int z = 0; z < tours.size(); z++) {
                                    TourEntry entry = tours.get(z);
                                    if (entry.date.equals(date)) {
                                        if (entry.text == null || entry.text.length() == 0)
                                        {
                                        }
                                        entry.text = filename;
                                        changeEntry(entry, entry);
                                        entryFound = true;
                                        break;
                                    }
                                }
                                // This break leaves the file loop after the first xml file,
                                // whether or not a tour matched.
                                break;
                            }
                        }
                        // Missing xml files or tours are only printed and the loop continues with
                        // the next directory.
                        if (!xmlFound)
                            System.err.println("   Error: no xml file found!  ");
                        else if (!entryFound)
                            System.err.println("   Error: no Tour entry found!  ");
                    } else
                        System.err.println("Skip Invalid Directory: " + names[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            System.err.println("Invalid Import File: " + clname);
        return;
    }

    public void changeView(String year, String cmd) {
        parent.changeView(year, cmd);
        return;
    }

    /**
     * Walks the filtered tours in date order and sums distance and climb per calendar week to find
     * the best week. It also sums the current week and adds the current year's training time per
     * week into kwdst. It must run after createStatistic has filled kwdst with new TrainData
     * objects.
     */
    private void getKWDST() {

        int traceEntry = Trace.entry(2, "TourLogsData.getKWDST()", "");
        float actVal;
        float actKmKW = 0;
        String actKmYear = "";
        int actYear = 0, actMonth = 0, actKW = 0, actHmKW = 0;
        int lastKW = -1, lastYear = 0;
        String actHmYear = "";
        // The weekly best values start from 0 on every call, so earlier runs do not carry over.
        bestperf.setMaxKWt(0);
        bestperf.maxKmKW = 0;
        bestperf.maxHmKW = 0;
        bestperf.kmWeek = 0;
        bestperf.hmWeek = 0;
        // todayKW comes from todayDate, which does not set minimal days in the first week. The
        // tours' weeks below use four days.
        int todayKW = getTodayDate().get(Calendar.WEEK_OF_YEAR);
        int todayMonth = getTodayDate().get(Calendar.MONTH) + 1;

        // The weekly sums rely on date order. An unsorted list would split one week into several.
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            // ISO-style week numbers: weeks start on Monday and the first week has at least four
            // days.
            Calendar actCal = Calendar.getInstance(Locale.GERMANY);
            actCal.setMinimalDaysInFirstWeek(4);
            actCal.setFirstDayOfWeek(Calendar.MONDAY);
            actCal.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());
            actVal = tmpEntry.getTmValue();
            if (lastYear == 0)
                lastYear = actYear;
            actYear = tmpEntry.getYearInt();
            actMonth = tmpEntry.getMonthInt();
            actKW = actCal.get(Calendar.WEEK_OF_YEAR);

            // A new week begins when the week number changes, or when the year changes except from
            // a December day to a January day of the next year with the same week number. For
            // example, 30 Dec 2019 and 2 Jan 2020, both week 1, stay in one week.
            if ((actYear != lastYear || actKW != lastKW)
                    && ((actKW != lastKW) || (actYear != lastYear + 1 || actMonth != 1))) {
                if (actKmKW > bestperf.maxKmKW) {
                    bestperf.maxKmKW = actKmKW;
                    kmValues[BestValue.Week.value()] = actKmYear;
                }
                if (actHmKW > bestperf.maxHmKW) {
                    bestperf.maxHmKW = actHmKW;
                    hmValues[BestValue.Week.value()] = actHmYear;
                }
                actKmKW = 0;
                actHmKW = 0;
                lastKW = actKW;
                lastYear = actYear;
            }
            // The date recorded for a week is that of its last tour, which ends up in the
            // best-value arrays.
            actKmKW += tmpEntry.dst;
            actKmYear = tmpEntry.date;
            actHmKW += tmpEntry.hm;
            actHmYear = tmpEntry.date;

            // The current week's totals also take December tours of the previous year when today
            // is in January and the week numbers match.
            if (actKW == todayKW
                    && (actYear == Integer.parseInt(getTodayYear()) || ((actYear + 1) == Integer.parseInt(getTodayYear())
                            && actMonth == 12 && todayMonth == 1))) {
                bestperf.kmWeek += tmpEntry.dst;
                bestperf.hmWeek += tmpEntry.hm;
            }

            // The week is then folded for kwdst: January days in a week above 5 go to 0, and
            // December days in week 1 go to 53.
            if (tmpEntry.getMonthInt() == 1 && actKW > 5)
                actKW = 0;
            if (tmpEntry.getMonthInt() == 12 && actKW == 1)
                actKW = 53;

            // Only tours of the current year add training time, by train event, to their week's
            // TrainData.
            if (tmpEntry.getYear().equals(getTodayYear())) {
                kwdst[actKW].set(tmpEntry.trainevent, actVal);

                // The chart limit grows in steps of 4 until it exceeds the week's total divided by
                // 60 plus one. For example, a total of 600 raises maxKWt from 0 to 12.
                while ((kwdst[actKW].total / 60.0F) > bestperf.getMaxKWt() - 1) {
                    bestperf.setMaxKWt(bestperf.getMaxKWt() + 4);
                }
            }
        }
        // The last week has no following week to close it, so it is compared once more after the
        // loop.
        if (actKmKW > bestperf.maxKmKW) {
            bestperf.maxKmKW = actKmKW;
            kmValues[BestValue.Week.value()] = actKmYear;
        }
        if (actHmKW > bestperf.maxHmKW) {
            bestperf.maxHmKW = actHmKW;
            hmValues[BestValue.Week.value()] = actHmYear;
        }
        Trace.exit(traceEntry);
        return;
    }

    /**
     * Rebuilds all statistics from the filtered tours. It fills monthly sums per year (kms, hms,
     * tms, numTs), the best month and year, the weekly data from getKWDST, then per-tour best
     * values and current year and month totals, and finally the best per-tour averages per year.
     * Listeners are notified at the end.
     */
    public void createStatistic() {

        int traceEntry = Trace.entry(2, "TourLogsData.createStatistic()", "");

        // graphBarrier stays true until all figures are rebuilt.
        graphBarrier = true;
        // The arrays are resized and hmsnum is zeroed, because getHM below counts into it.
        updateVectors();
        float kmYear, kmMonth, km;
        int hmYear, hmMonth, tmYear, tmMonth, tmpAVhm, hmi, vi, z;
        Float val;
        Integer valhm, valnum;

        // Best-value dates start empty, so a value not reached keeps "".
        for (int i = 0; i < 5; i++) {
            kmValues[i] = "";
            hmValues[i] = "";
            mxValues[i] = "";
        }
        bestperf.resetValues();
        bestperf.maxKmYear = 0;
        bestperf.maxKmMon = 0;
        bestperf.maxHmYear = 0;
        bestperf.maxHmMon = 0;

        // Each month calls four methods that each scan all tours, so a year costs 48 full scans.
        for (int i = 0; i < years.size(); i++) {
            String actYear = (String) years.elementAt(i);
            kms[i] = new Vector<Float>(12);
            hms[i] = new Vector<Integer>(12);
            tms[i] = new Vector<Integer>(12);
            numTs[i] = new Vector<Integer>(12);
            kmYear = 0;
            hmYear = 0;
            tmYear = 0;
            // Months 1 to 12 become vector positions 0 to 11.
            for (int m = 1; m <= 12; m++) {
                int num = getNumTours(m, Integer.parseInt(actYear));
                kmMonth = getKM(m, Integer.parseInt(actYear));
                // Passing the year index lets getHM count climbing tours into hmsnum for this
                // year.
                hmMonth = getHM(m, Integer.parseInt(actYear), i);
                tmMonth = getTM(m, Integer.parseInt(actYear));

                kmYear += kmMonth;
                hmYear += hmMonth;
                tmYear += tmMonth;
                // The date for the best month or year is the last tour date of that year up to
                // that month, taken from getLastDate.
                if (kmMonth > bestperf.maxKmMon) {
                    bestperf.maxKmMon = kmMonth;
                    kmValues[BestValue.Month.value()] = getLastDate(m, Integer.parseInt(actYear));
                }
                if (hmMonth > bestperf.maxHmMon) {
                    bestperf.maxHmMon = hmMonth;
                    hmValues[BestValue.Month.value()] = getLastDate(m, Integer.parseInt(actYear));
                }

                kms[i].addElement(new Float(kmMonth));
                hms[i].addElement(new Integer(hmMonth));
                tms[i].addElement(new Integer(tmMonth));
                numTs[i].addElement(new Integer(num));
            }
            if (kmYear > bestperf.maxKmYear) {
                bestperf.maxKmYear = kmYear;
                kmValues[BestValue.Year.value()] = getLastDate(12, Integer.parseInt(actYear));
            }
            if (hmYear > bestperf.maxHmYear) {
                bestperf.maxHmYear = hmYear;
                hmValues[BestValue.Year.value()] = getLastDate(12, Integer.parseInt(actYear));
            }
        }

        // Fresh TrainData objects for every slot, so getKWDST starts from empty weeks.
        for (int i = 0; i < 55; i++) {
            kwdst[i] = new TrainData();
        }
        getKWDST();

        // resetValues is called again before the per-tour pass, after the weekly best values have
        // been set.
        bestperf.resetValues();
        int year = getTodayDate().get(Calendar.YEAR);
        int month = getTodayDate().get(Calendar.MONTH);
        actualNumber = 0;
        // Speed type 1 looks for the smallest getAVS2, so the search starts high at 1000.
        if (getActAVSType() == 1)
            bestperf.maxAvs = 1000; // start value for the minimum search

        // One pass over the filtered tours for single-tour best values, lifetime totals and
        // current year and month totals.
        for (int j = 0; j < tours.size(); j++) {
            TourEntry tmpEntry = (TourEntry) tours.get(j);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            if (tmpEntry.heartrate > bestperf.maxHF) {
                bestperf.maxHF = tmpEntry.heartrate;
                mxValues[BestValue.Pulse.value()] = tmpEntry.date;
            }
            if (tmpEntry.dst > bestperf.kmMax) {
                bestperf.kmMax = tmpEntry.dst;
                kmValues[BestValue.Unit.value()] = tmpEntry.date;
            }
            if (tmpEntry.hm > bestperf.hmMax) {
                bestperf.hmMax = tmpEntry.hm;
                hmValues[BestValue.Unit.value()] = tmpEntry.date;
            }
            if (tmpEntry.getTmSecValue() > bestperf.maxTm) {
                bestperf.maxTm = tmpEntry.getTmSecValue();
                mxValues[BestValue.TM.value()] = tmpEntry.date;
            }
            // Type 0 keeps the highest getAVS and any other type the lowest getAVS2, as in
            // getUnitSummary.
            if (getActAVSType() == 0) {
                if (tmpEntry.getAVS() > bestperf.maxAvs) {
                    bestperf.maxAvs = tmpEntry.getAVS();
                    mxValues[BestValue.AVS.value()] = tmpEntry.date;
                }
            } else {
                if (tmpEntry.getAVS2() < bestperf.maxAvs) {
                    bestperf.maxAvs = tmpEntry.getAVS2();
                    mxValues[BestValue.AVS.value()] = tmpEntry.date;
                }
            }
            bestperf.kmInsg += tmpEntry.dst;
            bestperf.hmInsg += tmpEntry.hm;
            if (tmpEntry.maxSpeed > bestperf.maxSpeed) {
                bestperf.maxSpeed = tmpEntry.maxSpeed;
                mxValues[BestValue.SPD.value()] = tmpEntry.date;
            }
            if (tmpEntry.maxhm > bestperf.maxMnt) {
                bestperf.maxMnt = tmpEntry.maxhm;
                mxValues[BestValue.Mountain.value()] = tmpEntry.date;
            }
            // year and month come from todayDate. MONTH is zero-based, hence month + 1.
            if (tmpEntry.getYearInt() == year) {
                actualNumber++;
                bestperf.kmYear += tmpEntry.dst;
                bestperf.hmYear += tmpEntry.hm;
                if (tmpEntry.getMonthInt() == (month + 1)) {
                    bestperf.hmMonth += tmpEntry.hm;
                    bestperf.kmMonth += tmpEntry.dst;
                }
            }
        }

        // Per year, the distance per tour and the climb per climbing tour decide the average best
        // values.
        for (int j = 0; j < years.size(); j++) {

            km = 0;
            int hm = 0;
            int num = 0;
            for (vi = 0; vi < kms[j].size(); vi++) {
                val = (Float) kms[j].elementAt(vi);
                km += val.floatValue();
            }
            for (hmi = 0; hmi < hms[j].size(); hmi++) {
                valhm = (Integer) hms[j].elementAt(hmi);
                hm += valhm.intValue();
            }
            for (z = 0; z < numTs[j].size(); z++) {
                valnum = (Integer) numTs[j].elementAt(z);
                num += valnum.intValue();
            }
            // For example, 2000 km over 40 tours gives 50 km per tour.
            if (num > 0) {
                float tmpAVkm = km / num;
                if (tmpAVkm > bestperf.avKm) {
                    bestperf.avKm = tmpAVkm;
                    kmValues[BestValue.AV.value()] = getLastDate(12, Integer.parseInt((String) years.elementAt(j)));
                }
            }
            // Integer division. For example, 30000 m over 25 climbing tours gives 1200.
            if (hmsnum[j] > 0) {
                tmpAVhm = hm / hmsnum[j];
                if (tmpAVhm > bestperf.avHm) {
                    bestperf.avHm = tmpAVhm;
                    hmValues[BestValue.AV.value()] = getLastDate(12, Integer.parseInt((String) years.elementAt(j)));
                }
            }
        }
        // Cleared before notifying, so listeners see the finished statistics.
        graphBarrier = false;
        fireStateChanged();
        Trace.exit(traceEntry);
        return;
    }

    /**
     * Returns "name, profile, track" joined by nextSep for every filtered tour on the given day.
     * When there is none, the result holds one empty string. A ";" inside a name splits that tour
     * into several elements, and null paths appear as "null".
     */
    public String[] getTourEntries(Calendar date, String nextSep) {

        String result = "";

        for (TourEntry tmpEntry : tours) {

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            // Calendar MONTH is zero-based, hence + 1, while getMonthInt is 1 to 12.
            if (tmpEntry.getYearInt() == date.get(Calendar.YEAR) && tmpEntry.getMonthInt() == date.get(Calendar.MONTH) + 1
                    && tmpEntry.getDayInt() == date.get(Calendar.DATE))
                result += tmpEntry.getName() + nextSep + tmpEntry.profile + nextSep + tmpEntry.gpstrack + ";";
            // Relies on date order and stops at the first tour of a later month. Later days of the
            // same month are still scanned.
            if (tmpEntry.getYearInt() > date.get(Calendar.YEAR)
                    || (tmpEntry.getYearInt() == date.get(Calendar.YEAR) && tmpEntry.getMonthInt() > date.get(Calendar.MONTH) + 1))
                break;
        }
        // Entries end with ";", so split drops the trailing empty element.
        return (result.split(";"));
    }

    /**
     * Returns "<km> km <hm> hm" summed over the day's filtered tours, with km cut to an integer
     * (42.7 becomes 42). Returns null when the distance sum is 0, even if there was climb.
     */
    public String getTourEntriesSummary(Calendar date) {

        double km = 0;
        int hm = 0;

        for (TourEntry tmpEntry : tours) {

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            if (tmpEntry.getYearInt() == date.get(Calendar.YEAR) && tmpEntry.getMonthInt() == date.get(Calendar.MONTH) + 1
                    && tmpEntry.getDayInt() == date.get(Calendar.DATE)) {
                km += tmpEntry.dst;
                hm += tmpEntry.hm;
            }
            if (tmpEntry.getYearInt() > date.get(Calendar.YEAR)
                    || (tmpEntry.getYearInt() == date.get(Calendar.YEAR) && tmpEntry.getMonthInt() > date.get(Calendar.MONTH) + 1))
                break;
        }
        if (km == 0)
            return (null);
        else
            return (String.valueOf((int) km) + " km " + String.valueOf(hm) + " hm");
    }

    /**
     * Returns the file, name and summary for a day. Distance and climb are summed over all its
     * filtered tours, but the file and name come from the last one. The file is its profile, else
     * its track, else "noProfile". All three slots stay "" when there is no tour.
     */
    public String[] getTourByDate(Calendar date) {

        String[] result = new String[3];
        result[0] = "";
        result[1] = "";
        result[2] = "";
        double km = 0;
        int hm = 0;

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);

            if (!showActivity(tmpEntry.activity) || !showCategory(tmpEntry.category))
                continue;

            if (tmpEntry.getYearInt() == date.get(Calendar.YEAR) && tmpEntry.getMonthInt() == date.get(Calendar.MONTH) + 1
                    && tmpEntry.getDayInt() == date.get(Calendar.DATE)) {
                km += tmpEntry.dst;
                hm += tmpEntry.hm;
                // Each matching tour overwrites the earlier one's file and name.
                if (tmpEntry.profile != null && tmpEntry.profile.length() > 0)
                    result[0] = tmpEntry.profile;
                else if (tmpEntry.gpstrack != null && tmpEntry.gpstrack.length() > 0)
                    result[0] = tmpEntry.gpstrack;
                else
                    result[0] = "noProfile";
                result[1] = tmpEntry.getName();
            }
            if (tmpEntry.getYearInt() > date.get(Calendar.YEAR)
                    || (tmpEntry.getYearInt() == date.get(Calendar.YEAR) && tmpEntry.getMonthInt() > date.get(Calendar.MONTH) + 1))
                break;
        }
        // The summary is filled only when the distance sum is positive.
        if (km > 0) {
            result[2] = String.valueOf((int) km) + " km " + String.valueOf(hm) + " hm";
        }
        return (result);
    }

    /**
     * Returns true as soon as one type 1 entry whose date is today or earlier has a distance
     * threshold at or below the distance ridden since the latest matching maintenance. Returns
     * false when none qualifies.
     */
    public boolean checkMaintenanceAlarms(Maintenance maintenance) {

        int traceEntry = Trace.entry(3, "TourLogsData.checkAlarms()", "");
        // A local todayDate is built on each call. The field of the same name is not used here.
        Calendar todayDate = Calendar.getInstance(Locale.GERMANY);
        todayDate.setFirstDayOfWeek(Calendar.MONDAY);

        for (MaintenanceData m : maintenance.entries) {

            // Only type 1 entries are checked here. The summaries below skip them as log entries.
            if (m.getType() != 1)
                continue;

            Trace.entry(3, "checkAlarms", "check for " + m.equip);
            int initDst = 0;
            // Without a valid equipment the interval starts at this fixed early date with distance
            // 0. Otherwise it starts at the equipment's date and initial distance.
            String eqDate = "01.01.1900";

            if (!m.equip.equals("-")) {
                EquipData equip = settings.getEquipment(m.equip);
                if (equip != null) {
                    eqDate = equip.getDate();
                    initDst = equip.getInitDst();
                }
            }
            // Entries dated after today are not checked yet.
            if (m.getYearInt() < todayDate.get(Calendar.YEAR)
                    || (m.getYearInt() == todayDate.get(Calendar.YEAR) && m.getMonthInt() < todayDate.get(Calendar.MONTH) + 1)
                    || (m.getYearInt() == todayDate.get(Calendar.YEAR) && m.getMonthInt() == todayDate.get(Calendar.MONTH) + 1 && m
                            .getDayInt() <= todayDate.get(Calendar.DAY_OF_MONTH))) {
                // "-" as wildcard token means that entries with equipment "-" count tours of every
                // equipment.
                MtnLogEntry res = summaryLastMaintenanceEntry(maintenance, m, eqDate, initDst, "-");
                if (m.getDistance() <= res.getDst()) {
                    Trace.exit(traceEntry);
                    return (true);
                }
            }
        }
        Trace.exit(traceEntry);
        return (false);
    }

    /**
     * Builds one log interval per maintenance of the same equipment and reason that is not type 1.
     * It starts with an initial interval at initDate and initDst. Each interval ends where the
     * next one starts, in list order. Every tour of that equipment, or of any equipment when
     * mtnData.equip equals wildcardTok, is added to the first interval containing its date, bounds
     * included.
     */
    public Vector<MtnLogEntry> summaryMaintenance(Maintenance maintenance, MaintenanceData mtnData, String initDate, int initDst,
            String wildcardTok) {

        int traceEntry = Trace.entry(2, "TourLogsData.summaryMaintenance()", "");
        Vector<MtnLogEntry> resultTable = new Vector<MtnLogEntry>();

        // The initial interval copies mtnData and replaces date, comment and distance.
        MaintenanceData initEntry = new MaintenanceData(mtnData);
        initEntry.date = initDate;
        initEntry.comment = local.getBundleStr("maintenanceOrig");
        initEntry.setDistance(initDst);
        MtnLogEntry last = new MtnLogEntry(initEntry);
        resultTable.addElement(last); // first entry define as start
                                      // point

        for (MaintenanceData entry : maintenance.entries) {

            // Type 1 entries, other equipment and other reasons do not start intervals.
            if (entry.getType() == 1 || !entry.equip.equals(mtnData.equip) || !entry.reason.equals(mtnData.reason))
                continue;

            // Each new interval closes the previous one at its own start date.
            MtnLogEntry log = new MtnLogEntry(entry);
            last.setEndDate(log.getFrom());
            last = log;
            log.setInitEntry(false);
            resultTable.addElement(log);
        }

        Calendar tmpdate = Calendar.getInstance();
        tmpdate.setFirstDayOfWeek(Calendar.MONDAY);

        // Tours are scanned in date order and compared through the equipment name settings derives
        // from the tour's equipment string.
        for (int j = 0; j < tours.size(); j++) {
            TourEntry tmpEntry = (TourEntry) tours.get(j);

            // A matching equipment name or the wildcard lets the tour through.
            if (!mtnData.equip.equals(settings.getName(tmpEntry.equipment)) && !mtnData.equip.equals(wildcardTok)) {
                continue;
            }
            tmpdate.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());

            for (int z = 0; z < resultTable.size(); z++) { // allocate entries

                MtnLogEntry l = resultTable.elementAt(z);

                // Both bounds are inclusive, so a tour on a maintenance date goes to the earlier
                // interval, the first one found.
                if ((tmpdate.after(l.getFrom()) || tmpdate.equals(l.getFrom()))
                        && (l.getTo().after(tmpdate) || tmpdate.equals(l.getTo()))) {
                    resultTable.elementAt(z).addValues(tmpEntry.dst, tmpEntry.hm, (int) tmpEntry.getTmSecValue());
                    // While the initial interval still has initDate, its start moves to the first
                    // tour's date and its day count is recomputed.
                    if (l.getDate().equals(initDate)) {
                        resultTable.elementAt(z).setFrom((Calendar) tmpdate.clone());
                        resultTable.elementAt(z).setDate(tmpEntry.date);
                        resultTable.elementAt(z).calcDays();
                    }
                    break;
                }
            }
        }
        Trace.exit(traceEntry);
        return (resultTable);
    }

    /**
     * Like summaryMaintenance, but it keeps only the interval that starts latest and sums the
     * matching tours inside it, bounds included. Without a matching maintenance entry, the
     * interval from initDate is used.
     */
    public MtnLogEntry summaryLastMaintenanceEntry(Maintenance maintenance, MaintenanceData mtnData, String initDate,
            int initDst, String wildcardTok) {

        int traceEntry = Trace.entry(2, "TourLogsData.summaryLastMaintenanceEntry()", "");
        MtnLogEntry result;
        MaintenanceData initEntry = new MaintenanceData(mtnData);
        initEntry.date = initDate;
        initEntry.comment = local.getBundleStr("maintenanceOrig");
        initEntry.setDistance(initDst);
        result = new MtnLogEntry(initEntry); // first entry define as start point

        // The entry with the latest start date replaces the current result.
        for (MaintenanceData entry : maintenance.entries) {
            if (entry.getType() == 1 || !entry.equip.equals(mtnData.equip) || !entry.reason.equals(mtnData.reason))
                continue;
            MtnLogEntry log = new MtnLogEntry(entry);
            // Equal start dates keep the earlier choice.
            if (log.getFrom().after(result.getFrom())) {
                result = log;
            }
            result.setInitEntry(false);
        }

        Calendar tmpdate = Calendar.getInstance();
        tmpdate.setFirstDayOfWeek(Calendar.MONDAY);
        // Tours outside the interval are skipped instead of breaking out, so the whole list is
        // always scanned.
        for (int j = 0; j < tours.size(); j++) {

            TourEntry tmpEntry = (TourEntry) tours.get(j);

            if (!mtnData.equip.equals(settings.getName(tmpEntry.equipment)) && !mtnData.equip.equals(wildcardTok))
                continue;

            tmpdate.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());
            // A tour is skipped when its date is before the start or after the end. Equal dates
            // count as inside.
            if ((!tmpdate.after(result.getFrom()) && !tmpdate.equals(result.getFrom()))
                    || (!result.getTo().after(tmpdate) && !tmpdate.equals(result.getTo())))
                continue;
            result.addValues(tmpEntry.dst, tmpEntry.hm, (int) tmpEntry.getTmSecValue());
            // For the initial interval, the start moves to the first counted tour.
            if (result.getDate().equals(initDate)) {
                result.setFrom((Calendar) tmpdate.clone());
                result.setDate(tmpEntry.date);
            }
        }
        Trace.exit(traceEntry);
        return (result);
    }

    /**
     * Sums training time per training area for tours strictly between startDate and endDate. An
     * empty activity matches all activities. Each slot holds getTmValue divided by 60, in the
     * order of areaVal. The scan stops at the first tour after endDate.
     */
    public float[] getTrainAreaSummary(String activity, Calendar startDate, Calendar endDate) {

        // Seven slots, filled by the position of the area in areaVal.
        float hrsI[] = { 0, 0, 0, 0, 0, 0, 0 };
        TourEntry te;
        Calendar d = Calendar.getInstance();
        d.setFirstDayOfWeek(Calendar.MONDAY);

        for (int j = 0; j < tours.size(); j++) {

            te = (TourEntry) tours.get(j);
            d.setMinimalDaysInFirstWeek(4);
            d.set(te.getYearInt(), te.getMonthInt() - 1, te.getDayInt());
            // Tours on exactly startDate or endDate are excluded.
            if (d.after(startDate) && d.before(endDate)) {
                if (activity.length() == 0 || activity.equals(te.activity)) {
                    // A tour whose train event matches no area name adds nothing.
                    for (int x = 0; x < getAreaValSize(); x++) {
                        if (te.trainevent.equals(getAreaVal()[x])) {
                            hrsI[x] += te.getTmValue() / 60.0F;
                        }
                    }
                }
            } else if (d.after(endDate))
                break;
        }
        return (hrsI);
    }

    public void saveMaintenanceEntries(String filename) {

        maintenance.saveMaintenance(filename, maintenance.entries);
        return;
    }

    /**
     * Merges maintenance entries from another file into the local list. Each remote entry not
     * isEqual to a local one is inserted before the first local entry dated after it, or appended.
     * The list is then saved and listeners notified. Returns false only when both lists have the
     * same size and nothing new was found.
     */
    public boolean syncMaintenanceFiles(String filename) {

        int numberRemote = 0, numberLocal = 0, numberNewEntries = 0;
        List<MaintenanceData> remoteEntries = maintenance.readMaintenance(filename);
        Calendar d1 = Calendar.getInstance();
        d1.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar d2 = Calendar.getInstance();
        d2.setFirstDayOfWeek(Calendar.MONDAY);

        // If the file cannot be read, both counts stay 0, so the method saves, notifies and
        // returns false.
        if (remoteEntries != null) {
            numberRemote = remoteEntries.size();
            numberLocal = maintenance.entries.size();

            // Each remote entry is compared with all local ones, including entries inserted
            // earlier in this loop.
            for (MaintenanceData remoteEntry : remoteEntries) {
                boolean avail = false;
                for (MaintenanceData entry : maintenance.entries) {
                    if (remoteEntry.isEqual(entry)) {
                        avail = true;
                        break;
                    }
                }
                // The insertion keeps maintenance.entries in date order when it was ordered
                // before.
                if (avail == false) { // new entry -> insert
                    numberNewEntries++;
                    d2.set(remoteEntry.getYearInt(), remoteEntry.getMonthInt() - 1, remoteEntry.getDayInt());
                    boolean inserted = false;
                    // Entries on the same date as the new one stay before it.
                    for (int i = 0; i < maintenance.entries.size(); i++) {
                        MaintenanceData tentry = (MaintenanceData) maintenance.entries.get(i);
                        d1.set(tentry.getYearInt(), tentry.getMonthInt() - 1, tentry.getDayInt());
                        if (d1.after(d2)) {
                            maintenance.entries.add(i, remoteEntry);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) // later than all entries -> append
                        maintenance.entries.add(remoteEntry);
                }
            }
        }
        // Saving and notifying happen even when nothing was merged.
        maintenance.saveMaintenance();
        fireStateChanged();

        // Same count and no new entries means the two lists held the same entries.
        if (numberRemote == numberLocal && numberNewEntries == 0)
            return (false);
        else
            return (true);
    }

    /**
     * Collects training time per area for the tours in the same week as date, starting the scan at
     * index lastJ. When a matching tour has been found, the next tour of the right activity
     * outside that week ends the scan. Its index is stored in result.index so the caller can
     * continue from there. An empty areaFilter accepts all areas.
     */
    public TrainData getTrainData(String activityFilter, String areaFilter, int lastJ, Calendar date) {

        TrainData result = new TrainData();
        Calendar d = Calendar.getInstance();
        d.setFirstDayOfWeek(Calendar.MONDAY);
        boolean oneHit = false;

        // Tours failing the activity filter neither count nor stop the scan.
        for (int j = lastJ; j < tours.size(); j++) {
            TourEntry tmpEntry = (TourEntry) tours.get(j);

            if (activityFilter.length() == 0 || activityFilter.equals(tmpEntry.activity)) {
                d.setMinimalDaysInFirstWeek(4);
                d.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());
                // Week numbers must match, and the year too. As an exception, a January tour with
                // a week above 50 is also taken when date's year is one higher.
                if (d.get(Calendar.WEEK_OF_YEAR) == date.get(Calendar.WEEK_OF_YEAR)
                        && (d.get(Calendar.YEAR) == date.get(Calendar.YEAR) || (d.get(Calendar.WEEK_OF_YEAR) > 50
                                && d.get(Calendar.MONTH) < 1 && d.get(Calendar.YEAR) + 1 == date.get(Calendar.YEAR)))) {
                    for (int z = 0; z < getAreaValSize(); z++) {

                        String actArea = getAreaVal()[z];
                        if (actArea.equals(tmpEntry.trainevent)) {
                            if (areaFilter.length() == 0 || areaFilter.equals(actArea)) {

                                result.set(actArea, tmpEntry.getTmValue());
                            }
                        }
                    }
                    // oneHit is set even when no area matched, so the next non-matching tour still
                    // ends the scan.
                    oneHit = true;
                } else if (oneHit) {
                    // index points to the first tour after the week, not the last one inside it.
                    result.index = j;
                    break;
                }
            }
        }
        return (result);
    }

    /**
     * Counts every tour, ignoring the activity and category filters.
     */
    public int getTotalNumTours() {
        return (tours.size());
    }

    /**
     * Prints checks to standard output: names shorter than three characters, 20-character names
     * whose last character is "Z", and repeated dates. For repeated dates it also prints the name
     * of the first tour stored under that date.
     */
    public void check() {

        List<String> datearr = new ArrayList<String>();
        List<String> namearr = new ArrayList<String>();
        TourEntry tmpEntry;
        System.out.println("Check:");

        for (int i = 0; i < tours.size(); i++) {
            tmpEntry = (TourEntry) tours.get(i);
            if (tmpEntry.name.length() < 3) {
                System.out.println("short name: " + tmpEntry.date + " " + tmpEntry.name);
            }
            // lastIndexOf("Z") >= 19 on a 20-character name means the last character is "Z".
            if (tmpEntry.name.length() == 20 && tmpEntry.name.lastIndexOf("Z") >= 19) {
                System.out.println("tcx name: " + tmpEntry.date + " " + tmpEntry.name);
            }

            // Only the first tour per date is remembered, so a third tour on one date is reported
            // against the first.
            if (datearr.contains(tmpEntry.date)) {
                System.out.println("duplicate: " + tmpEntry.date + " " + tmpEntry.name);
                System.out.println("duplicate: " + tmpEntry.date + " " + namearr.get(datearr.indexOf(tmpEntry.date)));
            } else {
                datearr.add(tmpEntry.date);
                namearr.add(tmpEntry.name);
            }
        }
    }

    /**
     * Returns the Calendar itself, so changes made by a caller affect this model too.
     */
    public Calendar getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(Calendar todayDate) {
        this.todayDate = todayDate;
    }

    public String getTodayYear() {
        return todayYear;
    }

    public void setTodayYear(String todayYear) {
        this.todayYear = todayYear;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getAreaVal() {
        return areaVal;
    }

    /**
     * Guards against a null array, which setAreaVal allows.
     */
    public int getAreaValSize() {
        if (areaVal == null)
            return (0);
        else
            return (areaVal.length);
    }

    public void setAreaVal(String[] areaVal) {
        this.areaVal = areaVal;
    }

    /**
     * Returns the live Vector. readTour replaces it, so a reference kept from before a reload goes
     * stale.
     */
    public Vector<String> getYears() {
        return years;
    }

    public int getYearsSize() {
        if (years == null)
            return (0);
        else
            return (years.size());
    }

    public void setYears(Vector<String> years) {
        this.years = years;
    }

    /**
     * These arrays are replaced by updateVectors and refilled by createStatistic, so callers
     * should read them after createStatistic.
     */
    public Vector<Float>[] getKms() {
        return kms;
    }

    public void setKms(Vector<Float>[] kms) {
        this.kms = kms;
    }

    public Vector<Integer>[] getHms() {
        return hms;
    }

    public void setHms(Vector<Integer>[] hms) {
        this.hms = hms;
    }

    public void setNumTs(Vector<Integer>[] numTs) {
        this.numTs = numTs;
    }

    public Vector<Integer>[] getNumTs() {
        return numTs;
    }

    public Vector<Integer>[] getTms() {
        return tms;
    }

    public void setTms(Vector<Integer>[] tms) {
        this.tms = tms;
    }

    /**
     * Date strings indexed by BestValue, filled by createStatistic and getKWDST.
     */
    public String[] getKmValues() {
        return kmValues;
    }

    public void setKmValues(String[] kmValues) {
        this.kmValues = kmValues;
    }

    public String[] getHmValues() {
        return hmValues;
    }

    public void setHmValues(String[] hmValues) {
        this.hmValues = hmValues;
    }

    public String[] getMxValues() {
        return mxValues;
    }

    public void setMxValues(String[] mxValues) {
        this.mxValues = mxValues;
    }

    /**
     * The shared static instance, updated in place by every statistics run.
     */
    public BestPerfData getBestperf() {
        return bestperf;
    }

    /**
     * Only valid after createStatistic.
     */
    public int getActualNumber() {
        return actualNumber;
    }

    public TrainPlanModel getTrainModel() {
        return trainModel;
    }

    public void setTrainModel(TrainPlanModel trainModel) {
        this.trainModel = trainModel;
    }

    /**
     * The live map. Changes made through it affect showCategory at once.
     */
    public Map<String, Boolean> getActCategories() {
        return actCategories;
    }

    /**
     * Joins the selected category names with ",". HashMap gives no fixed order, so the order can
     * differ between runs.
     */
    public String getSelectedCategories() {
        String str = "";
        for (String key : actCategories.keySet()) {
            if (actCategories.get(key)) {
                if (str.length() > 0)
                    str += ",";
                str += key;
            }
        }
        return (str);
    }

    /**
     * Inner class, so an instance belongs to a TourLogsData object. The counters follow newEntry's
     * results: new, ignored and replaced.
     */
    public class ImportResult {
        public int numImp = 0;
        public int numIgn = 0;
        public int numUpd = 0;
        public boolean wrongFormat = false;
        /**
         * Set to false by importTracks when it gets an empty name list.
         */
        public boolean okstatus = true;
    }

    /**
     * Lists the profile paths of tours whose profile ends in a .tur-style name. The extension may
     * appear anywhere after the first character.
     */
    public List<String> getProfiles() {

        List<String> result = new ArrayList<String>();

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);
            // The profile is compared with the track by reference (!=), not by equals.
            if (tmpEntry.profile != null && tmpEntry.profile.length() > 0 && tmpEntry.profile != tmpEntry.gpstrack
                    && (tmpEntry.profile.indexOf(".tur") > 0 || tmpEntry.profile.indexOf(".TUR") > 0)) {
                result.add(tmpEntry.profile);
            }
        }
        return (result);
    }

    /**
     * Collects the distinct normalised profile and track paths of all tours, profiles and tracks
     * mixed, in list order.
     */
    public List<String> getExtensions() {

        String profile, track;
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);
            if (tmpEntry.profile != null && tmpEntry.profile.length() > 0) {
                profile = tmpEntry.profile;
                // Paths are normalised before the duplicate check, so two spellings of one path
                // give one entry.
                profile = Utils.extractUniversalAddress(profile);
                if (!result.contains(profile))
                    result.add(profile);
            }
            if (tmpEntry.gpstrack != null && tmpEntry.gpstrack.length() > 0) {
                track = tmpEntry.gpstrack;
                track = Utils.extractUniversalAddress(track);
                if (!result.contains(track))
                    result.add(track);
            }
        }
        return (result);
    }

    /**
     * Distinct normalised text links of all tours, in list order.
     */
    public List<String> getTexts() {

        String text;
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = (TourEntry) tours.get(i);
            if (tmpEntry.text != null && tmpEntry.text.length() > 0) {
                text = tmpEntry.text;
                text = Utils.extractUniversalAddress(text);
                if (!result.contains(text))
                    result.add(text);
            }
        }
        return (result);
    }

    /**
     * Inserts a tour at its date position instead of sorting afterwards. With importFlag, a tour
     * on the same date with distance within DST_OFFS and time within TM_OFFS seconds makes it
     * return false without adding. For example, 50 km and 55 km count as near.
     */
    public boolean newEntry22(TourEntry e, boolean importFlag) {

        boolean inserted = false;

        if (checkYear(e.getYear())) {
            updateVectors();
        }

        Calendar d1 = Calendar.getInstance();
        d1.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar d2 = Calendar.getInstance();
        d2.setFirstDayOfWeek(Calendar.MONDAY);
        d2.set(e.getYearInt(), e.getMonthInt() - 1, e.getDayInt());
        // d2 holds the new tour's date. The first stored tour dated after it gives the insertion
        // index.
        for (int i = 0; i < tours.size(); i++) {
            TourEntry entry = (TourEntry) tours.get(i);
            d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());
            // Tours of the same date that are not near are passed over, so the new tour goes after
            // them.
            if (importFlag && entry.date.equals(e.date)) {
                if (isNear(entry.dst, e.dst, DST_OFFS) && isNear(entry.getTmSecValue(), e.getTmSecValue(), TM_OFFS))
                    return (false);
            } else if (d1.after(d2)) { // look for date of first entry
                // persistent() is called just before the tour enters the list, on either path.
                e.persistent();
                tours.add(i, e);
                inserted = true;
                break;
            }
        }
        // A tour later than all others is appended.
        if (!inserted) {
            e.persistent();
            tours.add(e);
        }
        return (true);
    }

    /**
     * Returns true when the two values differ by strictly less than offs. For example, 40 and 50
     * with offs 10 differ by exactly 10, so the result is false.
     */
    private boolean isNear(float f1, float f2, float offs) {

        float tmp;
        if (f1 > f2)
            tmp = f1 - f2;
        else
            tmp = f2 - f1;
        // The strict "<" makes a difference equal to the tolerance count as not near.
        if (tmp < offs)
            return (true);
        else
            return (false);
    }

    /**
     * Lists the files in the year subdirectories of the data directory that are named after
     * entries in years. Each path is given as year, separator, file name and normalised. An empty
     * list comes back when the data directory is not a directory.
     */
    public List<String> getAvailLocalFiles() {

        List<String> result = new ArrayList<String>();

        File dd = new File(settings.getDataDirectory());
        if (!dd.isDirectory())
            return (result);

        // Only years known to the model are searched, so other subdirectories are ignored.
        for (int i = 0; i < years.size(); i++) {
            File sub = new File(settings.getDataDirectory() + File.separator + (String) years.elementAt(i));
            if (sub.isDirectory()) {
                File list[] = sub.listFiles();
                for (int j = 0; j < list.length; j++) {
                    try {
                        // The path is relative to the data directory, like the paths stored in
                        // tours.
                        String newFile = (String) (years.elementAt(i)) + File.separator + list[j].getName();
                        result.add(Utils.extractUniversalAddress(newFile));
                    } catch (Exception e) {
                        System.err.println("Error read directory: "
                                + settings.getDataDirectory() + File.separator + (String) (years.elementAt(i)));
                    }
                }
            }
        }
        return (result);
    }

}
