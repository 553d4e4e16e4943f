/*
 * Writes tours to disk in several text formats and copies a raw byte buffer to a DAT file.
 * exportTour handles one tour: the user picks a path in a save dialog, and the file extension
 * chooses the CSV, TUR, HTML or CDM writer. getExportParameter handles many tours: a dialog asks
 * for the format and for all or only the selected tours, and createExportFile builds each path
 * under the data directory. The writers share one PrintStream, outRec, so only one file can be
 * written at a time. After each export, lastFormat and the extension remembered in settings record
 * the format so the next dialog preselects it.
 */
package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Export tour data as CSV, TUR, DAT, CDM and/or HTM files.
 */
public class ExportTours {

    /**
     * Format: Comma Separated Value.
     */
    public static final int FORMAT_CSV = 1;

    /**
     * Format: HACTronic Tour (TUR).
     */
    public static final int FORMAT_TUR = 2;

    /**
     * Format: CicloSport Rawdata (DAT).
     */
    public static final int FORMAT_DAT = 3;

    /**
     * Format: bXp Data Manager Tour (CDM).
     */
    public static final int FORMAT_CDM = 4;

    /**
     * Format: HTML Tour (HTM).
     */
    public static final int FORMAT_HTM = 5;

    /**
     * These labels are both the combo box entries and the keys that getExportParameter compares
     * the selected item against. Editing one string changes the display and the dispatch together,
     * because both use the same field.
     */
    final String formatCsv = "Comma Separated Value - CSV";
    final String formatTur = "HACTronic Tour - TUR";
    final String formatDat = "CicloSport Rawdata - DAT";
    final String formatCdm = "bXp Data Manager Tour - CDM";
    final String formatHtm = "HTML Format - HTM";

    /**
     * Set from the dialog in getExportParameter. exportWithTitle is read later by openOutRecord
     * for the CSV header line and by openOutTour. Both default to false, so an instance that never
     * ran the dialog writes CSV files without a header.
     */
    private boolean performAll, exportWithTitle;
    /**
     * Holds one of the FORMAT_* constants once a file has been written, and 0 before that. Each
     * call overwrites it, and the value persists across exports on the same instance.
     */
    private int lastFormat = 0;
    /**
     * Recreated on every getExportParameter call. ComboBoxListener toggles these same instances
     * while the dialog is open.
     */
    private JRadioButton rbAll, rbSelected;
    private JCheckBox cbTitle;
    /**
     * The tour list the multi-tour export walks. The entries of selectedRows are used directly as
     * indexes into it.
     */
    private Vector<Tour> tours;
    /**
     * Each writer points this at the data set of the tour it is writing, so the initial empty
     * vector only matters until the first export.
     */
    private Vector<TrackPoint> tourDataSet = new Vector<TrackPoint>();
    private int selectedRows[];
    /**
     * DAT export writes the first recordLength bytes of this buffer unchanged. The tours are not
     * involved.
     */
    private byte[] byteData;
    private int recordLength;
    /**
     * Static, yet assigned by the constructor, so every instance shares the settings and localizer
     * of whichever instance was built last.
     */
    private static Settings settings;
    private static Localizer local;
    private Locale loc;
    /**
     * The single output stream. It is opened by openOutRecord or saveTourAsTur and closed by
     * closeOutRecord or at the end of saveTourAsTur, so one writer must finish before another
     * starts.
     */
    private PrintStream outRec;
    private static Logger logger = Logger.getLogger(ExportTours.class.getName());


    /**
     * Keeps references to the caller's tour list, selection and raw buffer. The localizer comes
     * from Settings.getLocal() rather than from the argument, and its locale drives the
     * locale-dependent dates and times in the HTML export.
     */
    public ExportTours(Settings setting, Vector<Tour> tours, int[] selectedRows, byte[] byteData, int recordLength) throws Exception {
        this.settings = setting;
        this.local = Settings.getLocal();
        this.loc = local.getLoc(); 
        this.tours = tours;
        this.selectedRows = selectedRows;
        this.recordLength = recordLength;
        this.byteData = byteData;
    }

    /**
     * Leaves tours, selectedRows and byteData null and recordLength 0. This suits exportTour and
     * the saveTourAs* methods, while getExportParameter needs a tour list because it calls
     * tours.size().
     */
    public ExportTours(Settings settings) throws Exception {
        this(settings, null, null, null, 0);
    }


    /*
     * Platform dependent transformation of illegal characters into allowed characters.
     * On non-Windows platforms in export mode, spaces are removed.
     * Colons behind the second character are replaced by "_".
     */
    private String eraseSpecialChars(String fileNameOrg, Boolean exportMode) {
        // Works on a copy of the name. When exportMode is set on a non-Windows system, every space
        // is dropped, so "My Tour" becomes "MyTour".
        String fileName = fileNameOrg;
        if (!OperatingSystem.isWindows() && exportMode) {
            fileName = fileName.replaceAll(" ", "");
        }
        // Replaces colons from the end, one per pass, until the last colon sits at index 0 or 1 or
        // none is left (pos -1). Keeping a colon at index 1 preserves a drive prefix:
        // "C:/data/10:30" becomes "C:/data/10_30" while "C:" stays intact.
        int pos = 0;
        do {
            pos = fileName.lastIndexOf(":");
            if (pos > 1) {
                fileName = fileName.substring(0, pos) + "_" + fileName.substring(pos+1);
            }
        } while (pos > 1);
        return fileName;
    }

    /**
     * Lets the user choose a target file and saves the tour
     * in the format given by the file extension.
     * @param comp parent component
     * @param tour tour to save
     */
    public void exportTour(Component comp, Tour tour) {

        String outFileName = null;
        // Only used to pick the suffix of the HTML filter: "htm" on Windows, "html" elsewhere.
        String osName = System.getProperties().getProperty("os.name").toLowerCase();
        String tourName = null;
        // A path stored by an earlier createExportFile or export is reused to preselect the
        // directory and file name. Without one, the chooser opens in the last export directory and
        // offers the tour name.
        String dirName = tour.getExportFileName();

        if (dirName == null) {
            dirName = settings.getCdmExpDir();
        } else {
            // Backslashes are turned into slashes so that one lastIndexOf finds the separator on
            // either system. For example, "D:\tours\a.cdm" yields directory "D:/tours" and name
            // "a.cdm". With no separator, or one only at index 0, dirName keeps the whole string
            // and the tour name is offered instead.
            String tmpName = dirName.replaceAll("\\\\", "/");
            int lastPos = tmpName.lastIndexOf("/");
            if (lastPos > 0) {
                dirName = tmpName.substring(0, lastPos);
                tourName = tmpName.substring(lastPos+1);
            }
        }
        if (tourName == null) {
            tourName = tour.getName();
        }
        JFileChooser chooser = new JFileChooser(dirName);
        chooser.setDialogTitle(local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
                               + local.getBundleStr("fileChooserSaveTitle"));

        PgmFileFilter csvFilter = new PgmFileFilter();
        csvFilter.addExtension("csv");
        csvFilter.setDescription(local.getBundleStr("fileExt.csvDesc"));
        chooser.addChoosableFileFilter(csvFilter);

        PgmFileFilter turFilter = new PgmFileFilter();
        turFilter.addExtension("tur");
        turFilter.setDescription(local.getBundleStr("fileExt.turDesc"));
        chooser.addChoosableFileFilter(turFilter);

        PgmFileFilter htmFilter = new PgmFileFilter();
        if (osName != null && osName.startsWith("windows")) {
          htmFilter.addExtension("htm");
        } else {
          htmFilter.addExtension("html");
        }
        htmFilter.setDescription(local.getBundleStr("fileExt.htmDesc"));
        chooser.addChoosableFileFilter(htmFilter);

        PgmFileFilter cdmFilter = new PgmFileFilter();
        cdmFilter.addExtension("cdm");
        cdmFilter.setDescription(local.getBundleStr("fileExt.cdmDesc"));
        chooser.addChoosableFileFilter(cdmFilter);

        // Preselects the filter of the last used extension. Any other remembered value, including
        // "dat" from the multi-tour dialog, falls back to the CDM filter.
        if (settings.getCdmExpExt().equals("csv")) {
            chooser.setFileFilter(csvFilter);
        } else if (settings.getCdmExpExt().equals("tur")) {
            chooser.setFileFilter(turFilter);
        } else if (settings.getCdmExpExt().equals("htm")) {
            chooser.setFileFilter(htmFilter);
        } else {
            chooser.setFileFilter(cdmFilter);
        }
        // With the accept-all filter disabled, a concrete filter is always current, which the
        // suffix repair below depends on.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setSelectedFile(new File(tourName));
        chooser.setApproveButtonText(local.getBundleStr("fileChooserSave"));
        if (chooser.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION) {
            outFileName = chooser.getSelectedFile().getAbsolutePath();
            // errFile stays true only when the chosen name ends in none of the five supported
            // suffixes. The check is case-insensitive because the name is lowercased first.
            boolean errFile = (!outFileName.toLowerCase().endsWith("tur"));
            errFile &= (!outFileName.toLowerCase().endsWith("cdm"));
            errFile &= (!outFileName.toLowerCase().endsWith("htm"));
            errFile &= (!outFileName.toLowerCase().endsWith("html"));
            errFile &= (!outFileName.toLowerCase().endsWith("csv"));
            if (errFile) {
                // The missing suffix is copied from the active filter's localized description: the
                // text between its first "(" and the next ")" is appended. These descriptions must
                // therefore carry the suffix inside parentheses.
                String filterDesc = chooser.getFileFilter().getDescription();
                outFileName = outFileName + filterDesc.substring(filterDesc.indexOf("(")+1, filterDesc.indexOf(")"));
            }
            // Export mode is off here, so spaces stay in the chosen name and only colons past
            // index 1 become "_".
            outFileName = eraseSpecialChars(outFileName, false);
            File exportFile = new File(outFileName);
            try {
                boolean exportFlag = false;
                // An existing file is written only if the user confirms; closing the confirmation
                // dialog counts as No. A new file is written without asking.
                if (exportFile.exists()) {
                    int ret = createReplaceConfirmDialog(comp, outFileName);
                    if (ret == JOptionPane.YES_OPTION) {
                        exportFlag = true;
                    }
                } else {
                    exportFlag = true;
                }
                if (exportFlag) {
                    // The wait cursor is reset to the default only on the success path below. The
                    // catch blocks report the error without touching the cursor.
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Branches on the final suffix. Each writer opens the file itself, and each
                    // branch also records the suffix for the next dialog and sets lastFormat.
                    if (outFileName.toLowerCase().endsWith("tur")) {

                        // Save selected tour as HACTronic TUR format
                        saveTourAsTur(tour, exportFile);
                        settings.setCdmExpExt("tur");
                        lastFormat = FORMAT_TUR;

                    } else if (outFileName.toLowerCase().endsWith("cdm")) {

                        // Save selected tour as bXp Data Manager CDM format
                        saveTourAsCdm(tour, exportFile);
                        settings.setCdmExpExt("cdm");
                        lastFormat = FORMAT_CDM;

                    } else if (outFileName.toLowerCase().endsWith("csv")) {

                        // Save selected tour as comma separated text format
                        saveTourAsCsv(tour, exportFile);
                        settings.setCdmExpExt("csv");
                        lastFormat = FORMAT_CSV;

                    } else if (outFileName.toLowerCase().endsWith("htm") | outFileName.toLowerCase().endsWith("html")) {

                        // Save selected tour as HTM format
                        saveTourAsHtm(tour, exportFile);
                        settings.setCdmExpExt("htm");
                        lastFormat = FORMAT_HTM;
                    }

                    // Remembers the chooser's directory, and the confirmation text then shows that
                    // same directory.
                    settings.setCdmExpDir(chooser.getCurrentDirectory().getAbsolutePath());
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    InfoBox info = new InfoBox();
                    // InfoBox gets a parent frame only when the calling component is a JFrame.
                    if (comp instanceof JFrame) {
                        info.setParent((JFrame) comp);
                    }
                    info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("exportConfirmTour") + settings.getCdmExpDir());
                }
            } catch (IOException ioe) {
                // I/O failures show only their message. Other exceptions below also show their
                // class name and print a stack trace.
                JOptionPane.showMessageDialog(comp, ioe.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
                logger.severe(ioe.getMessage());

            } catch (Exception x) {
                x.printStackTrace();
                String msg = x.getClass().getName()+": "+x.getMessage();
                JOptionPane.showMessageDialog(comp, msg,
                    "Error", JOptionPane.ERROR_MESSAGE);
                logger.severe(msg);
            }
        }
    }

    /**
     * Asks whether an existing file shall be replaced; returns 0 to replace.
     */
    private int createReplaceConfirmDialog(Component comp, String fileName) {

        // quoteReplacement escapes every '\' and '$' in the name, so replaceFirst below
        // inserts the name literally on all systems.
        fileName = Matcher.quoteReplacement(fileName);
        // The option dialog takes an array of message items, here a single label built by
        // Utils.createLabel.
        Object[] message = new Object[1];

        message[0] = Utils.createLabel(local.getBundleStr("confReplaceFileMessage")
                .replaceFirst("@file", fileName) + "   ", Color.black, Font.PLAIN, 11);

        // The button captions come from one localized string split on ";". The first caption is
        // the default and maps to index 0, which equals JOptionPane.YES_OPTION, the value
        // exportTour treats as "replace".
        String[] options = local.getBundleStr("confReplaceFileOptions").split(";");

        int ret = JOptionPane.showOptionDialog(comp,
                                             message,
                                             local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
                                                 + local.getBundleStr("confReplaceFileTitle"),
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE,
                                             null,
                                             options,
                                             options[0]);
        // Closing the dialog without choosing returns -1 (CLOSED_OPTION). This is mapped to
        // NO_OPTION (1) so the caller treats it the same as declining.
        if (ret == -1) {
            ret = JOptionPane.NO_OPTION;
        }
        return ret;
    }

    /**
     * Get export parameter by MessageDialog.
     */
    public void getExportParameter(Component comp) {

        // The confirm dialog stacks these three panels in order: format, all or selected tours,
        // and output details.
        Object[] message = new Object[3];

        // Format selection
        JPanel panel1 = new JPanel();
        panel1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportFormat"), TitledBorder.LEFT, Color.black));
        panel1.setLayout(new GridLayout(1, 1));
        // The item order DAT, TUR, CSV, CDM fixes the indexes 0 to 3 that the preselection below
        // and ComboBoxListener rely on (0 is DAT, 2 is CSV). Inserting an entry means updating
        // both.
        JComboBox formatCombo = new JComboBox();
        formatCombo.addItem(formatDat);
        formatCombo.addItem(formatTur);
        formatCombo.addItem(formatCsv);
        formatCombo.addItem(formatCdm);
        panel1.add(formatCombo);

        // Selection information
        JPanel panel2 = new JPanel();
        panel2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportExport"), TitledBorder.LEFT, Color.black));
        panel2.setLayout(new GridLayout(1, 1));
        rbAll = new JRadioButton(local.getBundleStr("exportExportAll"), true);
        rbSelected = new JRadioButton(local.getBundleStr("exportExportSelected"));
        ButtonGroup group = new ButtonGroup();
        group.add(rbAll);
        group.add(rbSelected);
        Box box2 = Box.createVerticalBox();
        box2.add(Box.createVerticalGlue());
        box2.add(rbAll);
        box2.add(rbSelected);
        box2.add(Box.createVerticalGlue());
        panel2.add(box2);

        // Output details
        JPanel panel3 = new JPanel();
        panel3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportDetails"), TitledBorder.LEFT, Color.black));
        panel3.setLayout(new GridLayout(1, 1));
        cbTitle = new JCheckBox(local.getBundleStr("exportDetailsTitle"), true);
        Box box3 = Box.createVerticalBox();
        box3.add(Box.createVerticalGlue());
        box3.add(cbTitle);
        box3.add(Box.createVerticalGlue());
        panel3.add(box3);

        // Preselects the remembered format. Only CSV enables the title checkbox, since
        // openOutRecord writes a header line only for CSV. Any other remembered value, such as
        // "cdm" or "htm", selects CDM.
        if (settings.getCdmExpExt().equals("dat")) {
            formatCombo.setSelectedIndex(0);
            cbTitle.setEnabled(false);
        } else if (settings.getCdmExpExt().equals("tur")) {
            formatCombo.setSelectedIndex(1);
            cbTitle.setEnabled(false);
        } else if (settings.getCdmExpExt().equals("csv")) {
            formatCombo.setSelectedIndex(2);
            cbTitle.setEnabled(true);
        } else {
            formatCombo.setSelectedIndex(3);
            cbTitle.setEnabled(false);
        }
        // The listener is attached after the preselection, so setSelectedIndex above does not
        // trigger it. The radio buttons therefore start enabled even when DAT is preselected, and
        // only a later change of selection disables them.
        formatCombo.addActionListener(new ComboBoxListener());

        message[0] = panel1;
        message[1] = panel2;
        message[2] = panel3;
        int ret = JOptionPane.showConfirmDialog(comp,
            message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("exportSettings"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        // 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog skips the export entirely.
        if (ret == 0) {
            performAll = rbAll.isSelected();
            exportWithTitle = cbTitle.isSelected();
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Clears every tour's stored export path first, so createExportFile assigns each
            // exported tour a fresh one.
            for (int n = 0; n < tours.size(); n++) {
                Tour tempTour = tours.get(n);
                tempTour.setExportFileName(null);
            }

            try {
                openOutTour();
                // DAT copies the raw buffer through its own file chooser and ignores the tour
                // choice. The controls are disabled on instances the dialog no longer shows.
                if (formatCombo.getSelectedItem().equals(formatDat)) {

                    // Save selected tour as CicloSport DAT format
                    rbAll.setEnabled(false);
                    rbSelected.setEnabled(false);
                    cbTitle.setEnabled(false);
                    lastFormat = FORMAT_DAT;
                    saveToursAsDat(comp);

                } else {

                    // Writes every tour in list order, each to its own file from createExportFile.
                    // The combo selection is re-read for each tour, and a file with the same name
                    // is overwritten after a warning on standard error.
                    if (performAll) {
                        for (int n = 0; n < tours.size(); n++) {
                            Tour tour = (Tour) tours.get(n);
                            shipOutTour(tours.get(n));
                            if (formatCombo.getSelectedItem().equals(formatCsv)) {
                                saveTourAsCsv(tour, createExportFile(tour, "csv"));
                                settings.setCdmExpExt("csv");
                                lastFormat = FORMAT_CSV;
                            } else {
                                if (formatCombo.getSelectedItem().equals(formatTur)) {
                                    saveTourAsTur(tour, createExportFile(tour, "tur"));
                                    settings.setCdmExpExt("tur");
                                    lastFormat = FORMAT_TUR;
                                } else {
                                    if (formatCombo.getSelectedItem().equals(formatCdm)) {
                                        saveTourAsCdm(tour, createExportFile(tour, "cdm"));
                                        settings.setCdmExpExt("cdm");
                                        lastFormat = FORMAT_CDM;
                                    }
                                }
                            }
                        }

                        // The confirmation names only the first tour's directory, including its
                        // year when year folders are enabled, although tours from other years land
                        // in their own folders. An empty tour list makes get(0) throw, and the
                        // catch below reports it.
                        String tmpSaveDir = settings.isCreateDataYearDir() ?
                                settings.getDataDirectory() + File.separator + ((Tour)tours.get(0)).getStartDateYear() : settings.getDataDirectory();
                        JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirm") 
                            + tmpSaveDir,
                            local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
                                + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);

                    } else {
                        // Exports only the selected rows, each used directly as a list index. An
                        // empty selection writes nothing and shows an error instead.
                        if (selectedRows.length != 0) {
                            for (int n = 0; n < selectedRows.length; n++) {
                                Tour tour = (Tour) tours.get((int) selectedRows[n]);
                                shipOutTour(tour);
                                if (formatCombo.getSelectedItem().equals(formatCsv)) {
                                    saveTourAsCsv(tour, createExportFile(tour, "csv"));
                                    lastFormat = FORMAT_CSV;
                                } else {
                                    if (formatCombo.getSelectedItem().equals(formatTur)) {
                                        saveTourAsTur(tour, createExportFile(tour, "tur"));
                                        lastFormat = FORMAT_TUR;
                                    } else {
                                        if (formatCombo.getSelectedItem().equals(formatCdm)) {
                                            saveTourAsCdm(tour, createExportFile(tour, "cdm"));
                                            lastFormat = FORMAT_CDM;
                                        }
                                    }
                                }
                            }
                            String tmpSaveDir = settings.isCreateDataYearDir() ?
                            settings.getDataDirectory() + File.separator + ((Tour)tours.get(selectedRows[0])).getStartDateYear() : settings.getDataDirectory();
                            JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirm")
                                + tmpSaveDir,
                                local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
                                    + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);

                        } else {
                            JOptionPane.showMessageDialog(comp, local.getBundleStr("exportNoSelection"),
                                local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
                                    + local.getBundleStr("exportExport"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                // Records the suffix of the format written last, for the next dialog. When nothing
                // was written in this call, lastFormat keeps its earlier value, and 0 or
                // FORMAT_HTM match no case and leave the setting alone.
                switch (lastFormat) {
                    case FORMAT_CSV: settings.setCdmExpExt("csv"); break;
                    case FORMAT_TUR: settings.setCdmExpExt("tur"); break;
                    case FORMAT_DAT: settings.setCdmExpExt("dat"); break;
                    case FORMAT_CDM: settings.setCdmExpExt("cdm"); break;
                }
            } catch (Exception x) {
                x.printStackTrace();
                String msg = x.getClass().getName() + ": " + x.getMessage();
                System.err.println(msg);
                JOptionPane.showMessageDialog(comp, "Data could not be properly saved.\n\n" + "(" + msg + ")",
                    local.getBundleStr("progname"), JOptionPane.ERROR_MESSAGE);
                logger.severe("Data could not be properly saved.\n\n" + "(" + msg + ")");
            }

            System.out.println(" ");
            // The cursor is reset here, after the try and catch, so it returns to normal whether
            // the export succeeded or failed.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    public void saveTourAsCsv(Tour tour, File file) throws Exception {

        Utils.printInfo("\nCSV Export Filter for tour "+tour.getName()+" ===========================", null, null);
        logger.info("CSV Export Filter for tour "+tour.getName());

        // At trace level 1 or above, the tour summary is printed to the console before the file is
        // written.
        if (settings.getTraceLevel() > 0) {
            Utils.printInfo("mode", tour.getMode(), null);
            Utils.printInfo("start date", tour.getStartDate(), null);
            Utils.printInfo("start time", tour.getStartTime(), null);
            Utils.printInfo("start odometer", String.valueOf(tour.getOdo()), " km");
            Utils.printInfo("start altitude", String.valueOf(tour.getStartAlt()), " m");
            Utils.printInfo("start pulse", String.valueOf(tour.getStartPulse()), "/min");
            Utils.printInfo("time recorded", tour.getRecTime(), " h:mm:ss");
            Utils.printInfo("distance recorded", String.valueOf(tour.getDist()), " km");
            Utils.printInfo("total height gain", String.valueOf(tour.getAltUp()), " m");
            Utils.printInfo("max alt", String.valueOf(tour.getAltMax()), " m");
            Utils.printInfo("min alt", String.valueOf(tour.getAltMin()), " m");
            Utils.printInfo("max pulse", String.valueOf(tour.getPulseMax()), " bpm");
            Utils.printInfo("min pulse", String.valueOf(tour.getPulseMin()), " bpm");
            Utils.printInfo("average pulse", String.valueOf(tour.getPulseAvg()), " bpm");
            Utils.printInfo("max temp", String.valueOf(tour.getTempMax()), " \u00b0C");
            Utils.printInfo("min temp", String.valueOf(tour.getTempMin()), " \u00b0C");
            Utils.printInfo("average temp", String.valueOf(tour.getTempAvg()), " \u00b0C");
            Utils.printInfo("max power", String.valueOf(tour.getPowerMax()), " Watt");
            Utils.printInfo("average power", String.valueOf(tour.getPowerAvg()), " Watt");
        }

        tourDataSet = tour.getDataSet();
        // Opening also writes the localized column header when exportWithTitle is set, and
        // overwrites an existing file after a warning.
        openOutRecord(file, "CSV");
        for (int i = 0; i < tourDataSet.size(); i++) {
            TrackPoint tp = (TrackPoint) tourDataSet.get(i);
            // One line per track point, in data-set order. The column layout is whatever
            // TrackPoint.toCSV produces.
            outRec.println(tp.toCSV());
        }
        closeOutRecord();
    }


    public void saveTourAsCdm(Tour tour, File file) throws Exception {

        Utils.printInfo("\nCDM Export Filter for tour "+tour.getName()+" ===========================", null, null);
        logger.info("CDM Export Filter for tour "+tour.getName());

        // The CDM file is a sectioned key=value text: parameters, biker, bike, device settings,
        // tour, note, marks and track points.
        tourDataSet = tour.getDataSet();
        openOutRecord(file, "CDM");
        outRec.println("[CDMParams]");
        outRec.println("Version=12");
        outRec.println("\n[Biker]");
        // The biker block comes from the current program settings, not from the tour, unlike the
        // HTML export, which reads the biker fields stored in the tour.
        outRec.println("Lastname="+settings.getBikerLastname());
        outRec.println("Firstname="+settings.getBikerFirstname());
        outRec.println("Birthday="+settings.getBikerBirthday());
        outRec.println("Location="+settings.getBikerHomelocation());
        outRec.println("Org="+settings.getBikerOrg());
        outRec.println("PulseUpper1="+settings.getBikerPulseMax());
        outRec.println("PulseLower1="+settings.getBikerPulseMin());
        outRec.println("Weight="+settings.getBikerWeight());
        outRec.println("Height="+settings.getBikerHeight());
        outRec.println("\n[Bike]");
        outRec.println("Type="+tour.getEquip());

        {
            // Hashtable iteration order is unspecified, so the bike lines can come out in any
            // order, and readers must match them by key.
            Hashtable<String, String> bikeData = tour.getBikeData();
            Iterator edIt = bikeData.keySet().iterator();
            while (edIt.hasNext()) {
                String key = edIt.next().toString();
                outRec.println(key + "=" + bikeData.get(key).toString());
            }
        }
        outRec.println("\n[CCSettings]");
        {
            // get settings
            LinkedHashMap<String, CCSetting> ccSettings = tour.getCCSettings();
            // LinkedHashMap keeps insertion order, so the device settings are written in the order
            // the tour stored them, after the device name line.
            outRec.println("ccDevice="+tour.getCCDevice());
            Iterator sIt = ccSettings.keySet().iterator();
            while (sIt.hasNext()) {
                String key = sIt.next().toString();
                CCSetting ccSet = (CCSetting) ccSettings.get(key);
                // settings without unit string are written as plain value
                if (ccSet.unit.length() != 0) {
                    // A setting with value 2100 and unit "mm" becomes key=2100;mm. One with an
                    // empty unit becomes key=2100.
                    outRec.println(key + "=" + ccSet.valueInt + ";" + ccSet.unit);
                } else {
                    outRec.println(key + "=" + ccSet.valueInt);
                }
            }
        }
        outRec.println("\n[Tour]");
        outRec.println("Key="+tour.getKey());
        outRec.println("Mode="+tour.getMode());
        outRec.println("Name="+tour.getName());
        outRec.println("TrainArea="+tour.getTrainArea());
        outRec.println("StartDate="+tour.getStartDate());
        outRec.println("StartTime="+tour.getStartTime());
        outRec.println("StartPoint="+tour.getStartPoint());
        outRec.println("EndPoint="+tour.getEndPoint());
        outRec.println("StartOdometer="+String.valueOf(tour.getOdo()));
        outRec.println("StartAltitude="+String.valueOf(tour.getStartAlt()));
        outRec.println("StartPulse="+String.valueOf(tour.getStartPulse()));
        outRec.println("TimeRecorded="+tour.getRecTime());
        outRec.println("LengthOfTrip="+tour.getLengthOfTrip());
        outRec.println("Distance="+String.valueOf(tour.getDist()));
        outRec.println("HeightGain="+String.valueOf(tour.getAltUp()));
        outRec.println("MaxAltitude="+String.valueOf(tour.getAltMax()));
        outRec.println("MinAltitude="+String.valueOf(tour.getAltMin()));
        outRec.println("MaxPulse="+String.valueOf(tour.getPulseMax()));
        outRec.println("MinPulse="+String.valueOf(tour.getPulseMin()));
        outRec.println("AveragePulse="+String.valueOf(tour.getPulseAvg()));
        outRec.println("MaxTemp="+String.valueOf(tour.getTempMax()));
        outRec.println("MinTemp="+String.valueOf(tour.getTempMin()));
        outRec.println("AverageTemp="+String.valueOf(tour.getTempAvg()));
        outRec.println("MaxPower="+String.valueOf(tour.getPowerMax()));
        outRec.println("AveragePower="+String.valueOf(tour.getPowerAvg()));
        // The counts written here are the sizes of the same collections whose entries follow in
        // the Marks and TrackPoints sections.
        outRec.println("NumberTrackPoints="+String.valueOf(tourDataSet.size()));
        outRec.println("NumberMarks="+String.valueOf(tour.getMarker().size()));
        outRec.println("RecordingInterval="+String.valueOf(tour.getInterval()));
        outRec.println("CalculatedPower="+String.valueOf(tour.isCalcBikePower()));

        outRec.println("\n[Note]");
        // The description is written as is, so a multi-line note occupies several lines up to the
        // blank line before [Marks].
        outRec.println(tour.getDesc());
        outRec.println("\n[Marks]");
        // The localized header loses its "<br>" tags, has its ";" separators turned into tabs, and
        // is prefixed with "# " to mark it as a comment line.
        String markerHeader = local.getBundleStr("markerHeader").replaceAll("<br>","");
        outRec.println("# "+markerHeader.replace(';','\t'));
        Iterator itM = tour.getMarker().iterator();
        while (itM.hasNext()) {
            Marker nextMarker = (Marker) itM.next();
            outRec.println(nextMarker.toCDM());
        }
        outRec.println("\n[TrackPoints]");
        String tourDataSetHeader = local.getBundleStr("tourDataSetHeader").replaceAll("<br>","");
        outRec.println("# "+tourDataSetHeader.replace(';','\t'));
        for (int i = 0; i < tourDataSet.size(); i++) {
            TrackPoint tp = (TrackPoint) tourDataSet.get(i);
            outRec.println(tp.toCDM());
        }
        closeOutRecord();
    }


    /******************************************************************************
     * save the tour as HTML-file
     ******************************************************************************/
    public void saveTourAsHtm(Tour tour, File file) throws Exception {

        // Speed, rise and fall values are printed with exactly one decimal and a "." separator
        // regardless of the user's locale; 23.456 prints as "23.5" and 20 as "20.0". Other values
        // use String.valueOf.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);

        Utils.printInfo("\nHTML Export Filter for tour "+tour.getName()+" ===========================", null, null);
        logger.info("HTML Export Filter for tour "+tour.getName());

        tourDataSet = tour.getDataSet();

        // The HTML writer uses the same outRec stream as the other text formats. The page is a
        // sequence of nested tables separated by horizontal rules.
        openOutRecord(file, "HTM");
        outRec.println("<html>");
        outRec.println("<head>");
        outRec.println("  <meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\">");
        // The title uses the locale-aware start date and time obtained through loc.
        outRec.println("  <title>dalvaTec "+local.getBundleStr("exportDoc")+": "+tour.getName()+" "+tour.getStartDate(loc)+" "+tour.getStartTime(loc)+"</title>");
        outRec.println("  <meta content=\""+local.getBundleStr("link2homeSite")+"\" name=\"Alex Sample &amp; Chris Example\">");
        outRec.println("  <meta content=\"Documentation created by bikeXperince\" copyright=\"Copyright "+Settings.getCopyright()+"\">");
        outRec.println("</head>");
        outRec.println("<body style=\"color: rgb(0, 0, 0); background-color: rgb(225, 225, 225);\" alink=\"#000099\" link=\"#000099\" vlink=\"#990099\">");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"10\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td>");
        outRec.println("      <span style=\"text-decoration: underline;\"><a href=\""+local.getBundleStr("link2homeSite")+"\">");
        outRec.println("      <img style=\"border: 0px solid ; width: 100px; height: 100px;\" alt=\"dalvaTec\"");
        outRec.println("           title=\"dalvaTec\" src=\"http://www.cyclelog.example/img/bxpLarge.gif\"><a name=\"Top\"></a></span></td>");
        outRec.println("      <td style=\"text-align: center; color: rgb(0, 121, 189);\">");
        outRec.println("      <h1>"+local.getBundleStr("exportDoc")+" by&nbsp;dalvaTec</h1><br>");
        outRec.println("      <h2>Name: "+tour.getName()+"</h2>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<br>");
        // Each link targets a named anchor written at the start of the matching section further
        // down.
        outRec.println("<a href=\"#Tourinfo\">"+local.getBundleStr("cte.Pane.TitleTourInfo")+"</a><br>");
        outRec.println("<a href=\"#Biker\">"+local.getBundleStr("cte.Pane.TitleTourBiker")+"</a><br>");
        outRec.println("<a href=\"#Values\">"+local.getBundleStr("cte.Pane.TitleTourValues")+"</a><br>");
        outRec.println("<a href=\"#Statistics\">"+local.getBundleStr("menuTabPaneTourEval")+"</a><br>");
        outRec.println("<a href=\"#Diagrams\">"+local.getBundleStr("menuTabPaneTourDiagram")+"</a><br>");
        outRec.println("<a href=\"#Marks\">"+local.getBundleStr("exportMarks")+"</a><br>");
        outRec.println("<a href=\"#Trackpoints\">"+local.getBundleStr("exportTrackpoints")+"</a><br>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Tourinfo\"></a>"+local.getBundleStr("cte.Pane.TitleTourInfo")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        // Each info row holds three label and value pairs. Every pair except the last passes true,
        // which adds a spacer cell between columns.
        createHtmlTourfield(local.getBundleStr("cte.Tour.Name"), "125", tour.getName(), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.StartDate"), "125", tour.getStartDate(loc), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.StartTime"), "125", tour.getStartTime(loc), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.Mode"), "125", tour.getMode(), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.TrainArea"), "125", tour.getTrainArea(), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.Key"), "125", tour.getKey(), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.StartPoint"), "125", tour.getStartPoint(), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.EndPoint"), "125", tour.getEndPoint(), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.StartOdometer"), "125", String.valueOf(tour.getOdo()), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.Distance"), "125", String.valueOf(tour.getDist()), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.TimeRecorded"), "125", tour.getRecTime(loc), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.LengthOfTrip"), "125", tour.getLengthOfTrip(loc), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        outRec.println("            <td style=\"font-weight: bold; width: 125px;\">"+local.getBundleStr("exportDesc")+":</td>");
        outRec.println("            <td colspan=\"7\" rowspan=\"1\">"+tour.getDesc()+"</td>");
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Biker\"></a>"+local.getBundleStr("cte.Pane.TitleTourBiker")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Biker.Lastname"), "125", tour.getBikerLastname(), true);
        createHtmlTourfield(local.getBundleStr("cte.Biker.Firstname"), "125", tour.getBikerFirstname(), true);
        createHtmlTourfield(local.getBundleStr("cte.Biker.Birthday"), "125", tour.getBikerBirthday(), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Biker.Location"), "125", tour.getBikerHomelocation(), true);
        createHtmlTourfield(local.getBundleStr("cte.Biker.PulseUpper1"), "125", String.valueOf(tour.getBikerPulseMax()), true);
        createHtmlTourfield(local.getBundleStr("cte.Biker.PulseLower1"), "125", String.valueOf(tour.getBikerPulseMin()), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Biker.Weight"), "125", String.valueOf(tour.getBikerWeight()), true);
        createHtmlTourfield(local.getBundleStr("cte.Biker.Height"), "125", String.valueOf(tour.getBikerHeight()), true);
        createHtmlTourfield(local.getBundleStr("cte.Biker.Org"), "125", tour.getBikerOrg(), false);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Bike.Type"), "125", tour.getEquip(), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Values\"></a>"+local.getBundleStr("cte.Pane.TitleTourValues")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValueAlt")+"</td>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValuePulse")+"</td>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValueTemp")+"</td>");
        outRec.println("    </tr>");
        outRec.println("    <tr>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueStart"), "75", String.valueOf(tour.getStartAlt()), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getAltMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueUp"), "75", String.valueOf(tour.getAltUp()), true);
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMin"), "75", String.valueOf(tour.getAltMin()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueDown"), "75", String.valueOf(tour.getAltDown()), true);
        // The range is computed here as maximum minus minimum altitude, not read from the tour.
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueDiff"), "75", String.valueOf(tour.getAltMax() - tour.getAltMin()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; margin-left: 0px; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getPulseMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMin"), "75", String.valueOf(tour.getPulseMin()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getPulseAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; margin-left: 0px; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getTempMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMin"), "75", String.valueOf(tour.getTempMin()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getTempAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<br>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValueSpeed")+"</td>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValueGradUp")+"</td>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValueGradDown")+"</td>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValuePower")+"</td>");
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+local.getBundleStr("cte.Border.TitleTourValueCad")+"</td>");
        outRec.println("    </tr>");
        outRec.println("    <tr>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", nf.format(tour.getSpeedMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", nf.format(tour.getSpeedAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", nf.format(tour.getRiseMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", nf.format(tour.getRiseAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", nf.format(tour.getFallMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", nf.format(tour.getFallAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getPowerMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getPowerAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("      <td>");
        outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("        <tbody>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getCadenceMax()), true);
        outRec.println("          </tr>");
        outRec.println("          <tr>");
        createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getCadenceAvg()), true);
        outRec.println("          </tr>");
        outRec.println("        </tbody>");
        outRec.println("      </table>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Statistics\"></a>"+local.getBundleStr("menuTabPaneTourEval")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"10\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td style=\"text-align: center; vertical-align: middle;\">");
        // The statistics and diagram images are referenced by relative names built from the tour
        // name plus "_stat.png" or "_diag.png". This method writes no image, so the alt text shows
        // when those files are absent beside the page.
        outRec.println("      <img alt=\"ERROR: File not found.\" src=\""+tour.getName()+"_stat.png\"><br>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Diagrams\"></a>"+local.getBundleStr("menuTabPaneTourDiagram")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"10\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        outRec.println("      <td style=\"text-align: center; vertical-align: middle;\">");
        outRec.println("      <img alt=\"ERROR: File not found.\" src=\""+tour.getName()+"_diag.png\"><br>");
        outRec.println("      </td>");
        outRec.println("    </tr>");
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Marks\"></a>"+local.getBundleStr("exportMarks")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");

        // The localized marker header must hold at least nine ";"-separated fields, since exactly
        // nine are read. Fewer would throw ArrayIndexOutOfBoundsException.
        String[] markerHeader = local.getBundleStr("markerHeader").split(";");
        for (int i = 0; i < 9; i++) {
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+markerHeader[i]+"</td>");
        }
        outRec.println("    </tr>");
        Iterator<Marker> sIt = tour.getMarker().iterator();
        while (sIt.hasNext()) {
            outRec.println("    <tr>");
            Marker nextMarker = (Marker) sIt.next();
            // Each marker supplies its own table cells through toHTM. This method only wraps them
            // in a row.
            outRec.println("      "+nextMarker.toHTM());
            outRec.println("    </tr>");
        }
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<hr style=\"width: 100%; height: 2px;\">");
        outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Trackpoints\"></a>"+local.getBundleStr("exportTrackpoints")+"</h2>");
        outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
        outRec.println("  <tbody>");
        outRec.println("    <tr>");
        // The track-point header is read the same way and needs at least eleven fields.
        String[] tourDataSetHeader = local.getBundleStr("tourDataSetHeader").split(";");
        for (int i = 0; i < 11; i++) {
        outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">"+tourDataSetHeader[i]+"</td>");
        }
        outRec.println("    </tr>");

        for (int i = 0; i < tourDataSet.size(); i++) {
            outRec.println("    <tr>");
            TrackPoint tp = (TrackPoint) tourDataSet.get(i);
            outRec.println("      "+tp.toHTM());
            outRec.println("    </tr>");
        }
        outRec.println("  </tbody>");
        outRec.println("</table>");
        outRec.println("<br>");
        outRec.println("<small>&copy; "+Settings.getCopyright()+", dalvaTec HTML Export &nbsp;"+Settings.getBxpVersion()+"</small><br>");
        outRec.println("</body>");
        outRec.println("</html>");
        closeOutRecord();
    }

    /******************************************************************************
     * create one field of the tourinfo block
     ******************************************************************************/
    private void createHtmlTourfield(String lable, String width, String value, boolean lastCol) {

        // The label cell gets a fixed pixel width, and the label is followed by a colon. The value
        // is inserted verbatim.
        outRec.println("            <td style=\"font-weight: bold; width: "+width+"px;\">"+lable+":</td>");
        outRec.println("            <td>"+value+"</td>");
        if (lastCol) {
            outRec.println("            <td style=\"width: 15px;\"></td>");
        }
    }

    /******************************************************************************
     * write the tour as HACtronic TUR file
     ******************************************************************************/

    public void saveTourAsTur(Tour tour, File file) throws Exception {

        // TUR is a line-per-value text file. The order of records is the format itself, so adding
        // or removing a call shifts every later field.
        try {
            Utils.printInfo("\nTUR Export Filter for tour "+tour.getName()+" ===========================", null, null);
            logger.info("TUR Export Filter for tour "+tour.getName());

            if (file.exists()) {
                System.err.println("\nWarning: Overwriting TUR-file "+file.getPath());
                logger.info("Warning: Overwriting TUR-file "+file.getPath());
            }
            // The stream is opened directly rather than through openOutRecord, so no CSV header is
            // involved.
            outRec = new PrintStream(new FileOutputStream(file));

            /**
             * General tour information, which apply to all modes
             */
            shipOutTurRecord("HACtronic - Tour"); // file header
            shipOutTurRecord("3"); // fixed
            // Run and Ski tours, with the device modes RDS and Alpine that are written as Run and
            // Ski below, get device type 0, HAC4 and Polar devices 1, all others 2.
            if (tour.getMode().equals("Run") | tour.getMode().equals("Ski") | tour.getMode().equals("RDS") | tour.getMode().equals("Alpine")) {
                // The device-type record depends on the mode first. Run and Ski modes, including
                // their device variants, override the device name.
                shipOutTurRecord("0"); //  0-Kein Timer / keine Kommunikation, 1-HAC4, 2 HAC5
            } else {
                if (tour.getCCDevice().equals("HAC4") | tour.getCCDevice().startsWith("Polar")) {
                    shipOutTurRecord("1"); //  -""-
                } else {
                    shipOutTurRecord("2"); //  -""-
                }
            }
            shipOutTurRecord("0"); // fixed
            shipOutTurRecord(tour.getName());
            shipOutTurRecord(tour.getStartPoint());
            shipOutTurRecord(tour.getEndPoint());
            shipOutTurRecord(tour.getStartDate());
            // Only hours and minutes are kept, so "08:15:30" becomes "08:15".
            shipOutTurRecord(tour.getStartTime().substring(0, 5));
            // The line count of the description: 0 when it is empty, otherwise 1 plus one per
            // newline, so "a\nb" gives 2. The text follows unchanged only when it is not empty,
            // keeping the count and the lines in step.
            int descDs = (tour.getDesc().length() > 0) ? 1 : 0;
            for (int i = 0; i < tour.getDesc().length(); i++) {
                if (tour.getDesc().charAt(i) == '\n') {
                    descDs++;
                }
            }
            shipOutTurRecord(descDs);
            if (tour.getDesc().length() > 0) {
                shipOutTurRecord(tour.getDesc());
            }
            // For example, 42.37 km times 100 rounds to 4237.
            shipOutTurRecord(Math.round(tour.getDist() * 100.0f));         // distance in units of 10 m
            shipOutTurRecord(tour.getLengthOfTripInSec());
            shipOutTurRecord("00A696C0");
            shipOutTurRecord(tour.getAltMax());
            shipOutTurRecord(tour.getAltMax()-tour.getAltMin());
            shipOutTurRecord("0.0");
            // These float values go through the float overload, which prints Java's default float
            // text, such as "12.5".
            shipOutTurRecord(tour.getRiseAvg());
            shipOutTurRecord(tour.getSpeedAvg());
            shipOutTurRecord(tour.getTempAvg());
            shipOutTurRecord(tour.getPulseAvg());

            // The device modes map to the TUR modes: Bike1 is Bike, the running mode RDS is Run
            // and Alpine is the HAC4Pro's Ski.
            if (tour.getMode().equals("Bike") | tour.getMode().equals("Bike1")) {
                shipOutTurRecord("0");
                shipOutTurRecord("2");          // (0-keine CC, 1-COD; 2-CC)
            } else if (tour.getMode().equals("Bike2")) {
                shipOutTurRecord("-1");
                shipOutTurRecord("2");          // (0-keine CC, 1-COD; 2-CC)
            } else if (tour.getMode().equals("Run") | tour.getMode().equals("RDS")) {
                shipOutTurRecord("0");
                shipOutTurRecord("0");          // (0-keine CC, 1-COD; 2-CC)
            } else if (tour.getMode().equals("Ski") | tour.getMode().equals("Alpine")) {
                shipOutTurRecord("-1");
                shipOutTurRecord("1");          // (0-keine CC, 1-COD; 2-CC)
            } else if (tour.getMode().equals("Ski/Bike")) {
                shipOutTurRecord("0");
                shipOutTurRecord("2");          // (0-keine CC, 1-COD; 2-CC)
            } else {                            // no mode defined
                shipOutTurRecord("0");
                shipOutTurRecord("0");          // (0-keine CC, 1-COD; 2-CC)
            }
            shipOutTurRecord("1");
            // Start time in seconds, narrowed to int.
            shipOutTurRecord((int) tour.getStartDateTimeInSec());

            for (int i = 0; i < 6; i++) {
                shipOutTurRecord("Reserve");
            }
            shipOutTurRecord(tour.getBikerLastname());
            shipOutTurRecord(tour.getBikerFirstname());
            shipOutTurRecord(tour.getBikerBirthday());
            shipOutTurRecord(tour.getBikerOrg());
            // Weight and bike mass are rounded to whole numbers before writing.
            shipOutTurRecord(Math.round(tour.getBikerWeight()));
            shipOutTurRecord(tour.getBikerPulseMax());
            shipOutTurRecord(tour.getBikerPulseMin());
            shipOutTurRecord(tour.getEquip());
            shipOutTurRecord(Math.round(tour.getBikeMass()));

            /**
             * CC device totals
             */
            if (tour.getMode().equals("Bike") | tour.getMode().equals("Ski/Bike")) {
                CCSetting ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalDist");
                // Integer division truncates the distance, so 12345 becomes 12.
                shipOutTurRecord(ccSet.valueInt / 1000); // km
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalTime");
                shipOutTurRecord(ccSet.valueInt);
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalHeightGain");
                shipOutTurRecord(ccSet.valueInt);
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalHeightLoss");
                shipOutTurRecord(ccSet.valueInt);
            } else if (tour.getMode().equals("Bike2")) {
                CCSetting ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalDist2");
                shipOutTurRecord(ccSet.valueInt / 1000); // km
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalTime2");
                shipOutTurRecord(ccSet.valueInt);
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalHeightGain2");
                shipOutTurRecord(ccSet.valueInt);
                if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss2")) {
                    ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalHeightLoss2");
                    shipOutTurRecord(ccSet.valueInt);
                } else {
                    shipOutTurRecord(0);
                }
            } else {
                CCSetting ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalDist");
                shipOutTurRecord(ccSet.valueInt / 1000); // km
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalTime");
                shipOutTurRecord(ccSet.valueInt);
                ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalHeightGain");
                shipOutTurRecord(ccSet.valueInt);
                if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss")) {
                    ccSet = (CCSetting) tour.getCCSettings().get("ccDevTotalHeightLoss");
                    shipOutTurRecord(ccSet.valueInt);
                } else {
                    shipOutTurRecord(0);
                }
            }

            for (int i = 0; i < 10; i++) {
                shipOutTurRecord("Reserve");
            }

            /**
             * Track point data
             */
            tourDataSet = tour.getDataSet();
            int numTourDataSet = tourDataSet.size();
            // The point count comes first, then each point's bytes from toTUR, built relative to
            // the tour start in seconds, then one closing line feed.
            shipOutTurRecord(numTourDataSet);

            for (int i = 0; i < tourDataSet.size(); i++) {
                TrackPoint tp = (TrackPoint) tourDataSet.get(i);
                outRec.write(tp.toTUR(tour.getStartDateTimeInSec()));
            }
            outRec.write(10);
            /**
             * Marker data
             */
            shipOutTurRecord(tour.getMarker().size());
            Iterator<Marker> sIt = tour.getMarker().iterator();
            while (sIt.hasNext()) {
                Marker nextMarker = (Marker) sIt.next();
                shipOutTurRecord(nextMarker.getTime());
                shipOutTurRecord(nextMarker.toString());
            }

            // The stream is closed only on the normal path. The rethrow below passes I/O errors to
            // the caller unchanged.
            if (outRec != null) {
                outRec.close();
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Save the raw data to CicloSport DAT file format.
     */
    public void saveToursAsDat(Component comp) throws Exception {

        File datFile = null;
        JFileChooser chooser;
        PgmFileFilter filter;
        BufferedOutputStream buffOutStream;

        try {
            Utils.printInfo("\nDAT Export Filter ===========================", null, null);
            // The chooser opens in the raw-data directory with a single DAT filter. The chosen
            // name is used as typed, with no suffix added.
            chooser = new JFileChooser(settings.getCdmRawDir());
            chooser.setDialogTitle(local.getBundleStr("Title") + " - " + local.getBundleStr("fileChooserSaveTitle"));
            filter = new PgmFileFilter();
            filter.addExtension("dat");
            filter.setDescription(local.getBundleStr("fileExt.hacDesc"));
            chooser.setFileFilter(filter);

            if (chooser.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION) {

                datFile = chooser.getSelectedFile();
                if (datFile.exists()) {
                    System.err.println("\nWarning: Overwriting DAT-file "+datFile.getName());
                }
                logger.info("DAT Export Filter for RAW Data "+datFile.getName());
                // The buffer size equals recordLength, and BufferedOutputStream rejects a size of
                // 0 or less with IllegalArgumentException, so the byteData-less constructor cannot
                // export DAT. The FileOutputStream has already created the file by then.
                buffOutStream = new BufferedOutputStream(new FileOutputStream(datFile), recordLength);
                // Exactly recordLength bytes from offset 0 are copied, so byteData must hold at
                // least that many.
                buffOutStream.write(byteData, 0, recordLength);

                if (buffOutStream != null) {
                    buffOutStream.close();
                }
                JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirmRaw")
                    + datFile.getPath(),
                    local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - "
                        + local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    /*
     * *****************************************************************************
     * Output utilities
     * ****************************************************************************
     */

    public void openOutRecord(File file, String format) throws IOException {

        // An existing file is overwritten after a warning on standard error.
        if (file.exists()) {
            System.err.println("\nWarning: Overwriting "+format+"-file "+file.getPath());
        }
        outRec = new PrintStream(new FileOutputStream(file));

        // Only CSV gets the localized header, and only after the dialog enabled titles. Here
        // "<br>" becomes a space, whereas the CDM export removes it.
        if (format.equals("CSV") && exportWithTitle) {
            outRec.println(local.getBundleStr("tourDataSetHeader").replaceAll("<br>", " "));
        }
    }

    public void shipOutRecord(String line) throws IOException {
        outRec.println(line);
    }

    /**
     * Each record is followed by a single line-feed byte instead of println, so TUR lines end in
     * "\n" on every system.
     */
    public void shipOutTurRecord(String str) throws IOException {
        outRec.print(str);
        outRec.write('\n');
    }

    public void shipOutTurRecord(int i) throws IOException {
        outRec.print(i);
        outRec.write('\n');
    }

    public void shipOutTurRecord(float f) throws IOException {
        outRec.print(f);
        outRec.write('\n');
    }

    /**
     * The stream is closed but the field keeps the closed stream. PrintStream then reports later
     * write errors only through its error flag.
     */
    public void closeOutRecord() throws IOException {
        if (outRec != null) {
            outRec.close();
        }
    }

    public void openOutTour() {
        // Logs the tour header line only when tracing is on and titles were requested.
        if (settings.getTraceLevel() > 0 & exportWithTitle) {
            logger.info(local.getBundleStr("tourHeader"));
        }
    }


    /**
     * Logs one line per exported tour at trace level 1 or above.
     */
    public void shipOutTour(Tour actTour) {
        if (settings.getTraceLevel() > 0) {
            logger.info(actTour.toString());
        }
    }


    /**
     * Uses export mode off: spaces are kept and no date-time prefix is added.
     */
    public File createExportFile(Tour tour, String ext) {
        return createExportFile(tour, ext, false);
    }


    public File createExportFile(Tour tour, String ext, boolean exportMode) {

        // Files go into the data directory, or into a subfolder named after the tour's start year
        // when year folders are enabled. Missing folders are created.
        String tmpSaveDir = settings.isCreateDataYearDir() ? settings.getDataDirectory() + File.separator + tour.getStartDateYear() : settings.getDataDirectory();
        File tmpDir = new File(tmpSaveDir);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        // Slashes and backslashes in the tour name become "_", so the name cannot reach into
        // another directory.
        String fileName = tour.getName().replace('\\','_').replace('/','_');
        fileName = eraseSpecialChars(fileName, exportMode);
        if (exportMode) {
            // The mask takes the start-date characters from index 8 on, then indexes 3 to 4, then
            // 0 to 1. A date shaped DD.MM.YYYY yields YYMMDD, and the hour and minute characters
            // of the start time are appended to form the prefix.
            String mask = tour.getStartDate().substring(8) + tour.getStartDate().substring(3,5) + tour.getStartDate().substring(0,2);
            String timeStamp = mask + tour.getStartTime().substring(0,2) + tour.getStartTime().substring(3,5);
            // The prefix is added only when the name does not already contain the mask, so names
            // that already carry the date are not stamped twice.
            if (fileName.indexOf(mask) < 0) {
                fileName = timeStamp + "_" + fileName;
            }
        }

        // The path is stored on the tour as well. getExportParameter clears it, and exportTour
        // reads it back to preselect the directory and name.
        tour.setExportFileName(tmpSaveDir + File.separator + fileName + "." + ext);
        return new File(tour.getExportFileName());
    }


    /**
     * Keeps the dialog controls consistent with the format combo. It reads the combo's index, so
     * its checks follow the item order set in getExportParameter.
     */
    class ComboBoxListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {

            JComboBox source = (JComboBox) actionEvent.getSource();
            int actSel = source.getSelectedIndex();

            // Index 0 is DAT, which copies raw data and ignores the tour selection, so the radio
            // buttons are disabled.
            if (actSel == 0) {
                rbAll.setEnabled(false);
                rbSelected.setEnabled(false);
            } else {
                rbAll.setEnabled(true);
                rbSelected.setEnabled(true);
            }

            // Index 2 is CSV, the only format whose output includes the optional title line.
            if (actSel == 2) { // CSV
                cbTitle.setEnabled(true);
            } else {
                cbTitle.setEnabled(false);
            }
        }
    }


    /**
     * Return value of last export format.
     */
    public int getLastFormat() {
        // Returns FORMAT_CSV, FORMAT_TUR, FORMAT_DAT, FORMAT_CDM or FORMAT_HTM for the last export
        // on this instance, or 0 before any export.
        return lastFormat;
    }
}
