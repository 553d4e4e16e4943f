/*
 * Declares the operations a tour log store offers to its callers. These cover aggregates by week,
 * month and year, per-day entry lookups, maintenance summaries, unit and training summaries,
 * creating, changing and deleting entries, imports and exports, and change notification. Two sets
 * of int codes sit alongside the methods, and several methods take plain int type and
 * selectionMode parameters.
 */
package de.dalvatec.datamodel;

import de.dalvatec.train.TrainData;
import de.dalvatec.train.TrainPlanModel;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface TourLogsDataModel {

	/**
	 * Six codes numbered 0 to 5; as plain ints they overlap the TYPE_ codes, so the compiler
	 * cannot catch one passed where the other is meant.
	 */
	public static final int D_DST = 0;
	public static final int D_HM = 1;
	public static final int D_TM = 2;
	public static final int D_SINGLE = 3;
	public static final int D_SUMMARY = 4;
	public static final int D_POW = 5;

	/**
	 * Four codes numbered 0 to 3, sharing values with the first four D_ codes.
	 */
	public final static int TYPE_NO = 0;
	public final static int TYPE_AREA = 1;
	public final static int TYPE_CAT = 2;
	public final static int TYPE_EQUIP = 3;

	/**
	 * Each period query has a short form and a form that adds a selection mode and a selected item
	 * as string.
	 */
	public abstract double[] getKWData(int type, int week);
	public abstract double[] getKWData(int type, int week, int selectionMode, String selectedItem);
	public abstract double[] getMonthData(String year, int month, int type);
	public abstract double[] getMonthData(String year, int month, int type, int selectionMode, String selectedItem);
	/**
	 * areaVal has the same type that getAreaVal returns.
	 */
	public abstract double[] getYearData(int type, int year, String[] areaVal);
	public abstract double[] getYearData(int type, int year, String[] areaVal, int selectionMode, String selectedItem);
	public abstract String[] getAreaVal();
	public abstract int getAreaValSize();
	public abstract String getTodayYear();
	public abstract Calendar getTodayDate();
	public abstract String getSelectedYear();

	public abstract boolean showActivity(String act);
	
	public abstract Map<String, Boolean> getActCategories();
	public abstract String getSelectedCategories();
	public abstract Vector<Float>[] getKms();

	public abstract Vector<Integer>[] getHms();

	public abstract Vector<Integer>[] getTms();

	public abstract Vector<Integer>[] getNumTs();

	public abstract String[] getKmValues();

	public abstract String[] getHmValues();

	public abstract String[] getMxValues();

	public abstract BestPerfData getBestperf();

	public abstract int getActualNumber();

	public abstract int getNumTours();

	public abstract int getActAVSType();

	public abstract String getActActivity();

	public abstract String getActCategory();

	public abstract void changeView(String act, String cat);

	public abstract String[] getTourEntries(Calendar date, String filter);

	public abstract String getTourEntriesSummary(Calendar date);

	public abstract String[] getTourByDate(Calendar date);
	
	/**
	 * Declared without abstract, yet like every method in an interface it is implicitly public and
	 * abstract, so each implementer must provide it.
	 */
	public Vector<MtnLogEntry> summaryMaintenance(Maintenance maintenance, MaintenanceData maintenanceData, String equip, int durchT, String activity);

	/**
	 * Takes the same arguments as summaryMaintenance but returns a single entry instead of a
	 * Vector.
	 */
	public MtnLogEntry summaryLastMaintenanceEntry(Maintenance maintenance, MaintenanceData maintenanceData, String equip, int durchT, String activity);
	
	public abstract boolean syncMaintenanceFiles(String uploadFile);
	public abstract void saveMaintenanceEntries(String file);

	public abstract TrainPlanModel getTrainModel();

	public abstract float[] getTrainAreaSummary(String activity, Calendar dateFrom, Calendar dateTo);

	public abstract TrainData getTrainData(String activity, String area, int mesoNumber, Calendar date);

	public abstract Hashtable<String, Object> getUnitSummary(Hashtable<String, String> unitsDefinition);
	public abstract Vector<Double> getUnitList(Hashtable<String, String> unitsDefinition, String displaybyUnit);
	public abstract double getUnitValue(Hashtable<String, String> unitsDefinition, String keyVal);
	
	public Vector<Hashtable<String, Object>> getUnitMultiList(Hashtable<String, String> unitDefinition, String[] title);
	
	public abstract Vector<String> getLastNames(int maxNumber);

	public abstract int newEntry(TourEntry entry);

	public abstract void changeEntry(TourEntry orgEntry, TourEntry newEntry);

	public abstract void editTour(TourEntry tour, String attach);

	public abstract void deleteEntry(TourEntry dltEntry);

	public abstract TourEntry getEntryById(Integer id);

	public abstract boolean importTour();

	public abstract boolean checkAttachment(String type, TourEntry entry, int equipID);

	/**
	 * Both import methods return TourLogsData.ImportResult, a type nested in TourLogsData.
	 */
	public abstract TourLogsData.ImportResult importTracks(Vector<String> importFiles);

	public abstract TourLogsData.ImportResult importOwnFormat(String file, boolean showDlgs);

	public abstract void saveEntries(String fileName, Vector<Integer> selEntries);

	public void saveAllEntries(String fileName);

	public abstract String shareSelectedEntries(Vector<Integer> selEntries);

	public abstract int getYearsSize();
	public abstract Vector<String> getYears();
		
	public abstract boolean checkMaintenanceAlarms(Maintenance mt);

	public abstract void saveTour();
	public abstract void createStatistic();

	public abstract int getTotalNumTours();

	public List<String> getProfiles();
	public List<String> getExtensions();

	public List<String> getAvailLocalFiles();

	public List<String> getTexts();

	public void check();

	public void update();
	
	/**
	 * Listeners implement TourLogsDataChangeListener, whose single valueChanged method receives a
	 * TourLogsDataChangeEvent naming its source.
	 */
	public void addChangeListener(TourLogsDataChangeListener listener);

	public void removeChangeListener(TourLogsDataChangeListener listener);

	public void fireStateChanged();

}
