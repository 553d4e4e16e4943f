package de.dalvatec.setting;

import de.dalvatec.util.IniFileHandler;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public final class Settings {
    
    private static int startsSinceLastBackup = 0;
    
    private static String profileDir, profileExt = "tur";
    
    private static String impDir, impGpsDir, picDir, expGpsDir = "tcx";
    
    private static String impExt = "tur";
    
    /**
     * The window positions are worked out in static initializers from Settings.screenWidth and
     * Settings.screenHeight to centre each default size. For example, on a 1920x1080 screen
     * cdmLocation is (561, 241) for a 799x599 window. These values are only used when the History
     * section has no stored position.
     */
    private static Point cdmLocation = new Point((int) (Settings.screenWidth / 2) - 399,
            (int) (Settings.screenHeight / 2) - 299);
    
    private static Dimension cdmSize = new Dimension(799, 599);
    
    private static String cdmImpDir, cdmExpDir, cdmRawDir;
    
    private static String cdmImpExt = "cdm";
    
    private static String cdmExpExt = "cdm";
    
    private static String gpsImpExt = "tcx";
    
    private static Point cteLocation = new Point((int) (Settings.screenWidth / 2) - 399,
            (int) (Settings.screenHeight / 2) - 299);
    
    private static Dimension cteSize = new Dimension(799, 599);
    
    private static Point bxpLocation = new Point((int) (Settings.screenWidth / 2) - 499,
            (int) (Settings.screenHeight / 2) - 349);
    
    private static Dimension bxpSize = new Dimension(999, 699);
    
    private static Point gpsLocation = new Point((int) (Settings.screenWidth / 2) - 250,
            (int) (Settings.screenHeight / 2) - 300);
    
    private static Dimension gpsSize = new Dimension(500, 600);
    
    private static Point profileLocation = new Point((int) (Settings.screenWidth / 2) - 350,
            (int) (Settings.screenHeight / 2) - 250);
    
    private static Dimension profileSize = new Dimension(700, 500);
    
    private static Point picLocation = new Point((int) (Settings.screenWidth / 2) - 400,
            (int) (Settings.screenHeight / 2) - 300);
    
    private static Dimension picSize = new Dimension(800, 600);
    
    private static Point settingsDlgLocation = new Point((int) (Settings.screenWidth / 2) - 299,
            (int) (Settings.screenHeight / 2) - 149);
    
    private static Dimension settingsDlgSize = new Dimension(749, 549);
    
    private static int settingsDlgDividerLocation = 200;
    
    private static Vector<String> settingsDlgExpandedState = new Vector<String>();
    
    private boolean[] seriesVisible;
    
    private boolean markerVisible;
    
    private String settingsfile;
    
    private List<String> lastFiles;
    
    private IniFileHandler iniFile;
    
    private static Logger logger = Logger.getLogger(Settings.class.getName());
    
    /**
     * Fills every history field from the "History" section of iniFile. A key that is missing is
     * added from the field's current value, and saveIt is set so the completed section is written
     * back once at the end. Any field not yet loaded keeps its static initial value.
     */
    @SuppressWarnings({"unchecked", "null"})
    private void loadHistory() {

        boolean saveIt = false;
        // If loadSection fails, historyData stays as this empty table, so every key below falls
        // back to its default and the whole section is rewritten.
        Hashtable<String, String> historyData = new Hashtable<String, String>();
        try {
            historyData = iniFile.loadSection("History");
        } catch (Exception e) {
            System.err.println("Error while reading History from: " + settingsfile + ". Create default.");
            logger.info("Error while reading History to: " + settingsfile + ". Create default.");
        }

        if (!historyData.containsKey("profileDir")) {
            historyData.put("profileDir", profileDir);
            saveIt = true;
        }
        // For a key that was missing, a null default gets put into the table, and Hashtable
        // rejects null with a NullPointerException. So directory fields like profileDir, impDir,
        // picDir, impGpsDir and the cdm*Dir fields must be non-null before this runs, or their
        // keys must already be stored in the file.
        profileDir = historyData.get("profileDir").toString();

        if (!historyData.containsKey("profileExt")) {
            historyData.put("profileExt", profileExt);
            saveIt = true;
        }
        profileExt = historyData.get("profileExt").toString();

        if (!historyData.containsKey("impDir")) {
            historyData.put("impDir", impDir);
            saveIt = true;
        }
        impDir = historyData.get("impDir").toString();
        
        if (!historyData.containsKey("impExt")) {
            historyData.put("impExt", impExt);
            saveIt = true;
        }
        impExt = historyData.get("impExt").toString();        

        if (!historyData.containsKey("impGpsDir")) {
            historyData.put("impGpsDir", impGpsDir);
            saveIt = true;
        }
        impGpsDir = historyData.get("impGpsDir").toString();
        
        if (!historyData.containsKey("picDir")) {
            historyData.put("picDir", picDir);
            saveIt = true;
        }
        picDir = historyData.get("picDir").toString();
        
        if (!historyData.containsKey("expGpsDir")) {
            historyData.put("expGpsDir", expGpsDir);
            saveIt = true;
        }
        expGpsDir = historyData.get("expGpsDir").toString();        

        if (!historyData.containsKey("cdmImpDir")) {
            historyData.put("cdmImpDir", cdmImpDir);
            saveIt = true;
        }
        cdmImpDir = historyData.get("cdmImpDir").toString();
        
        if (!historyData.containsKey("cdmExpDir")) {
            historyData.put("cdmExpDir", cdmExpDir);
            saveIt = true;
        }
        cdmExpDir = historyData.get("cdmExpDir").toString();
        
        if (!historyData.containsKey("cdmRawDir")) {
            historyData.put("cdmRawDir", cdmRawDir);
            saveIt = true;
        }
        cdmRawDir = historyData.get("cdmRawDir").toString();
        
        if (!historyData.containsKey("cdmImpExt")) {
            historyData.put("cdmImpExt", cdmImpExt);
            saveIt = true;
        }
        cdmImpExt = historyData.get("cdmImpExt").toString();        

        if (!historyData.containsKey("gpsImpExt")) {
            historyData.put("gpsImpExt", gpsImpExt);
            saveIt = true;
        }
        gpsImpExt = historyData.get("gpsImpExt").toString();        
        
        if (!historyData.containsKey("cdmExpExt")) {
            historyData.put("cdmExpExt", cdmExpExt);
            saveIt = true;
        }
        cdmExpExt = historyData.get("cdmExpExt").toString();        

        if (!historyData.containsKey("cdmLocation")) {
            historyData.put("cdmLocation", String.valueOf((int) cdmLocation.getX()) + "," + String.valueOf((int) cdmLocation.getY()));
            saveIt = true;
        }
        // Positions and sizes are stored as "x,y" or "width,height" text. A value with no comma
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException. Neither exception is caught here, so the rest of the load stops.
        cdmLocation.setLocation(
                Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[1]));

        if (!historyData.containsKey("cdmSize")) {
            historyData.put("cdmSize", String.valueOf((int) cdmSize.getWidth()) + "," + String.valueOf((int) cdmSize.getHeight()));
            saveIt = true;
        }
        cdmSize.setSize(
                Integer.parseInt(historyData.get("cdmSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cdmSize").toString().split(",")[1]));

        if (!historyData.containsKey("cteLocation")) {
            historyData.put("cteLocation", String.valueOf((int) cteLocation.getX()) + "," + String.valueOf((int) cteLocation.getY()));
            saveIt = true;
        }
        cteLocation.setLocation(
                Integer.parseInt(historyData.get("cteLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cteLocation").toString().split(",")[1]));

        if (!historyData.containsKey("cteSize")) {
            historyData.put("cteSize", String.valueOf((int) cteSize.getWidth()) + "," + String.valueOf((int) cteSize.getHeight()));
            saveIt = true;
        }
        cteSize.setSize(
                Integer.parseInt(historyData.get("cteSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cteSize").toString().split(",")[1]));

        if (!historyData.containsKey("bxpLocation")) {
            historyData.put("bxpLocation", String.valueOf((int) bxpLocation.getX()) + "," + String.valueOf((int) bxpLocation.getY()));
            saveIt = true;
        }
        bxpLocation.setLocation(
                Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[1]));

        if (!historyData.containsKey("bxpSize")) {
            historyData.put("bxpSize", String.valueOf((int) bxpSize.getWidth()) + "," + String.valueOf((int) bxpSize.getHeight()));
            saveIt = true;
        }
        bxpSize.setSize(
                Integer.parseInt(historyData.get("bxpSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("bxpSize").toString().split(",")[1]));

        if (!historyData.containsKey("gpsLocation")) {
            historyData.put("gpsLocation", String.valueOf((int) gpsLocation.getX()) + "," + String.valueOf((int) gpsLocation.getY()));
            saveIt = true;
        }
        gpsLocation.setLocation(
                Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[1]));

        if (!historyData.containsKey("gpsSize")) {
            historyData.put("gpsSize", String.valueOf((int) gpsSize.getWidth()) + "," + String.valueOf((int) gpsSize.getHeight()));
            saveIt = true;
        }
        gpsSize.setSize(
                Integer.parseInt(historyData.get("gpsSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("gpsSize").toString().split(",")[1]));

        if (!historyData.containsKey("profileLocation")) {
            historyData.put("profileLocation", String.valueOf((int) profileLocation.getX()) + "," + String.valueOf((int) profileLocation.getY()));
            saveIt = true;
        }
        profileLocation.setLocation(
                Integer.parseInt(historyData.get("profileLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("profileLocation").toString().split(",")[1]));

        if (!historyData.containsKey("profileSize")) {
            historyData.put("profileSize", String.valueOf((int) profileSize.getWidth()) + "," + String.valueOf((int) profileSize.getHeight()));
            saveIt = true;
        }
        profileSize.setSize(
                Integer.parseInt(historyData.get("profileSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("profileSize").toString().split(",")[1]));

        if (!historyData.containsKey("picLocation")) {
            historyData.put("picLocation", String.valueOf((int) picLocation.getX()) + "," + String.valueOf((int) picLocation.getY()));
            saveIt = true;
        }
        picLocation.setLocation(
                Integer.parseInt(historyData.get("picLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("picLocation").toString().split(",")[1]));

        if (!historyData.containsKey("picSize")) {
            historyData.put("picSize", String.valueOf((int) picSize.getWidth()) + "," + String.valueOf((int) picSize.getHeight()));
            saveIt = true;
        }
        picSize.setSize(
                Integer.parseInt(historyData.get("picSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("picSize").toString().split(",")[1]));

        if (!historyData.containsKey("settingsDlgLocation")) {
            historyData.put("settingsDlgLocation", String.valueOf((int) settingsDlgLocation.getX()) + "," + String.valueOf((int) settingsDlgLocation.getY()));
            saveIt = true;
        }
        settingsDlgLocation.setLocation(
                Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[1]));

        if (!historyData.containsKey("settingsDlgSize")) {
            historyData.put("settingsDlgSize", String.valueOf((int) settingsDlgSize.getWidth()) + "," + String.valueOf((int) settingsDlgSize.getHeight()));
            saveIt = true;
        }
        settingsDlgSize.setSize(
                Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[1]));

        if (!historyData.containsKey("settingsDlgDividerLocation")) {
            historyData.put("settingsDlgDividerLocation", String.valueOf(settingsDlgDividerLocation));
            saveIt = true;
        }
        // The divider location and the backup counter are single integers. A non-numeric stored
        // value throws NumberFormatException here.
        settingsDlgDividerLocation = Integer.parseInt(historyData.get("settingsDlgDividerLocation").toString());
        
        if (!historyData.containsKey("settingsDlgExpandedState")) {
            // This default starts with four quoted tab names, and any current entries are appended
            // to the last name with no separator in between. If settingsDlgExpandedState is empty,
            // as it is on a first load, the stored value is exactly those four quoted names.
            String expandedState = "\"" + "GeneralTab\";\"EquipmentTab\";\"ClientTab\";\"TechnicalTab\"";
            for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
                expandedState = expandedState + settingsDlgExpandedState.elementAt(i);
                if (i < settingsDlgExpandedState.size() - 1) {
                    expandedState = expandedState + ";";
                }                
            }
            historyData.put("settingsDlgExpandedState", expandedState);
            saveIt = true;
        }
        // After splitting on ";", each piece goes into settingsDlgExpandedState as it is, quotes
        // included. An empty stored value produces a single empty entry, not an empty list.
        String[] expandedState = historyData.get("settingsDlgExpandedState").toString().split(";");
        settingsDlgExpandedState.clear();
        for (int i = 0; i < expandedState.length; i++) {
            settingsDlgExpandedState.add(expandedState[i]);
        }
        
        if (!historyData.containsKey("startsSinceLastBackup")) {
            historyData.put("startsSinceLastBackup", String.valueOf(startsSinceLastBackup));
            saveIt = true;
        }
        startsSinceLastBackup = Integer.parseInt(historyData.get("startsSinceLastBackup").toString());
        
        if (!historyData.containsKey("markerVisible")) {
            historyData.put("markerVisible", markerVisible ? "true" : "false");
            saveIt = true;
        }
        // Only the exact text "true" counts as visible; any other value, including "TRUE", becomes
        // false.
        markerVisible = historyData.get("markerVisible").toString().equals("true");

        lastFiles.clear();
        // Keys are read from lastFile_10 down to lastFile_1, so the list ends up in reverse key
        // order. saveHistory writes the list back starting with the last element as lastFile_1, so
        // a load followed by a save keeps each file under the same key. Gaps in the numbering are
        // skipped and anything above 10 is ignored.
        for (int i = 10; i > 0; i--) {
            if (historyData.containsKey("lastFile_" + String.valueOf(i))) {
                lastFiles.add(historyData.get("lastFile_" + String.valueOf(i)).toString());
            }
        }
        
        if (!historyData.containsKey("seriesVisible")) {
            String seriesVisibleState = "";
            for (int i = 0; i < seriesVisible.length; i++) {
                seriesVisibleState = seriesVisibleState + (seriesVisible[i] ? "true" : "false");
                if (i < seriesVisible.length - 1) {
                    seriesVisibleState = seriesVisibleState + ";";
                }                
            }
            historyData.put("seriesVisible", seriesVisibleState);
            saveIt = true;
        }
        String[] seriesVisibleState = historyData.get("seriesVisible").toString().split(";");
        for (int i = 0; i < seriesVisibleState.length; i++) {
            // Each stored value overwrites seriesVisible in order; there is no check against the
            // array length, so a stored list longer than seriesVisible throws
            // ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining entries
            // unchanged.
            seriesVisible[i] = seriesVisibleState[i].equals("true");
        }

        // The section is written back only when at least one key had to be filled in. A write
        // failure is logged, and the values already loaded stay in memory.
        if (saveIt) {
            try {
                iniFile.saveSection("History", historyData);
            } catch (Exception e) {
                System.err.println("Error while writing History to: " + settingsfile);
                logger.severe("Error while writing History to: " + settingsfile);
            }
        }
    }

    /**
     * Builds the History section again from scratch from the current fields and writes it in one
     * call. Keys that are not listed here, such as lastFile_ entries above the current list size,
     * are not carried over from what was loaded.
     */
    public void saveHistory() {

        Hashtable<String, String> historyData = new Hashtable<String, String>();
        // Hashtable.put throws NullPointerException for a null value, so every directory field
        // must be non-null when this is called.
        historyData.put("profileDir", profileDir);
        historyData.put("profileExt", profileExt);
        historyData.put("impDir", impDir);
        historyData.put("impExt", impExt);
        historyData.put("impGpsDir", impGpsDir);
        historyData.put("picDir", picDir);
        historyData.put("expGpsDir", expGpsDir);
        historyData.put("cdmImpDir", cdmImpDir);
        historyData.put("cdmExpDir", cdmExpDir);
        historyData.put("cdmRawDir", cdmRawDir);
        historyData.put("cdmImpExt", cdmImpExt);
        historyData.put("gpsImpExt", gpsImpExt);
        historyData.put("cdmExpExt", cdmExpExt);
        historyData.put("cdmLocation", String.valueOf((int) cdmLocation.getX()) + "," + String.valueOf((int) cdmLocation.getY()));
        historyData.put("cdmSize", String.valueOf((int) cdmSize.getWidth()) + "," + String.valueOf((int) cdmSize.getHeight()));
        historyData.put("cteLocation", String.valueOf((int) cteLocation.getX()) + "," + String.valueOf((int) cteLocation.getY()));
        historyData.put("cteSize", String.valueOf((int) cteSize.getWidth()) + "," + String.valueOf((int) cteSize.getHeight()));
        historyData.put("bxpLocation", String.valueOf((int) bxpLocation.getX()) + "," + String.valueOf((int) bxpLocation.getY()));
        historyData.put("bxpSize", String.valueOf((int) bxpSize.getWidth()) + "," + String.valueOf((int) bxpSize.getHeight()));
        historyData.put("gpsLocation", String.valueOf((int) gpsLocation.getX()) + "," + String.valueOf((int) gpsLocation.getY()));
        historyData.put("gpsSize", String.valueOf((int) gpsSize.getWidth()) + "," + String.valueOf((int) gpsSize.getHeight()));
        historyData.put("profileLocation", String.valueOf((int) profileLocation.getX()) + "," + String.valueOf((int) profileLocation.getY()));
        historyData.put("profileSize", String.valueOf((int) profileSize.getWidth()) + "," + String.valueOf((int) profileSize.getHeight()));
        historyData.put("picLocation", String.valueOf((int) picLocation.getX()) + "," + String.valueOf((int) picLocation.getY()));
        historyData.put("picSize", String.valueOf((int) picSize.getWidth()) + "," + String.valueOf((int) picSize.getHeight()));
        historyData.put("settingsDlgLocation", String.valueOf((int) settingsDlgLocation.getX()) + "," + String.valueOf((int) settingsDlgLocation.getY()));
        historyData.put("settingsDlgSize", String.valueOf((int) settingsDlgSize.getWidth()) + "," + String.valueOf((int) settingsDlgSize.getHeight()));
        historyData.put("settingsDlgDividerLocation", String.valueOf(settingsDlgDividerLocation));
        String expandedState = "";
        for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
            expandedState = expandedState + settingsDlgExpandedState.elementAt(i);
            if (i < settingsDlgExpandedState.size() - 1) {
                expandedState = expandedState + ";";
            }
        }
        historyData.put("settingsDlgExpandedState", expandedState);
        historyData.put("startsSinceLastBackup", String.valueOf(startsSinceLastBackup));
        historyData.put("markerVisible", markerVisible ? "true" : "false");
        // Written as "true;false;..." in array order, which is the format loadHistory parses.
        String seriesVisibleState = "";
        for (int i = 0; i < seriesVisible.length; i++) {
            seriesVisibleState = seriesVisibleState + (seriesVisible[i] ? "true" : "false");
            if (i < seriesVisible.length - 1) {
                seriesVisibleState = seriesVisibleState + ";";
            }                
        }
        historyData.put("seriesVisible", seriesVisibleState);

        int i = 0;
        // Walks lastFiles from its end, so lastFiles.get(size - 1) becomes lastFile_1. For
        // example, with three files [a, b, c] this writes lastFile_1=c, lastFile_2=b,
        // lastFile_3=a. Only as many keys are written as there are files.
        for (int c = lastFiles.size(); c > 0; c--) {
            historyData.put("lastFile_" + String.valueOf(++i), lastFiles.get(c - 1));
        }
        try {
            iniFile.saveSection("History", historyData);
        } catch (Exception e) {
            System.err.println("Error while writing History to: " + settingsfile);
            logger.severe("Error while writing History to: " + settingsfile);
        }
    }

    /**
     * Expects a full file path, and a null name throws. The directory part is kept only when the
     * platform separator appears after the first character. The extension is taken from after the
     * last dot anywhere in the name, so a dot in a directory name with no extension in the file
     * name gives the wrong part. History is saved right away.
     */
    public void setProfileDir(final String name) {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0) {
            profileDir = name.substring(0, p);
        }
        p = name.lastIndexOf(".");
        if (p > 0) {
            profileExt = name.substring(p + 1, name.length());
        }
        saveHistory();
    }
    
}
