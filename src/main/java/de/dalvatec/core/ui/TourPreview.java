/*
 * Shows one tour, or several tours merged into one, as a tabbed panel with profile chart,
 * statistics, analysis, lap times, map, notes and a picture or HTML document. Callers either call
 * showTour with file names for a single tour, or call addTour once per file and then the
 * no-argument showTour to render the merged result. loadExtensions reads each profile and GPS file
 * into actualtour and actualtrack, deriving whichever is missing from the other. addTour merges
 * these into maintour and maintrack. createPane then rebuilds every tab from the main fields and
 * clears all four fields afterwards. In EditMode the settings can hide views and tab headers carry
 * close buttons that switch those settings off; in AdditionalMode there is a header line and two
 * extra tabs.
 */
package de.dalvatec.core.ui;

import de.dalvatec.cdm.TourAnalysis;
import de.dalvatec.cdm.TourEvaluation;
import de.dalvatec.cdm.TourTPDataModel;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.graphic.TourChart;
import de.dalvatec.pictureviewer.PictureData;
import de.dalvatec.pictureviewer.Viewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tour viewer panel showing profile, statistics, laps, map, notes and pictures in tabs
 */
public class TourPreview extends JPanel
{

    private static final long serialVersionUID = -3841821100146362853L;
    /**
     * Holds every view; tabs are found and replaced by their localized title, so each title must
     * stay unique within the pane.
     */
    private JTabbedPane pane = new JTabbedPane();
    /**
     * EditMode obeys the showProfile, showTrack and showDocu settings and gives tabs a close
     * button; AdditionalMode always adds the statistics and analysis tabs and shows the header
     * with the tour name.
     */
    public static final int EditMode = 0;           // Track Editor mit wenig Karten und Profil
    public static final int AdditionalMode = 1;     // Track Viewer mit allen Ausgaben
    private Settings settings;
    private Localizer local;
    /**
     * Set to false at the start of createPane and to true by each show method that adds a tab, so
     * afterwards it tells whether anything at all could be shown.
     */
    private boolean active;
    private int mode = EditMode;                    // EditMode or AdditionalMode
    /**
     * Last selected tab index, written by PaneAction and restored by createPane in AdditionalMode
     * so a refreshed tour keeps the same tab open.
     */
    protected int paneIndex = 0;
    /**
     * More than one merged tour suppresses the lap-times tab.
     */
    private int numTracks = 0;                      // amount of added tracks
    /**
     * Fallback picture viewer size used while this panel has no size yet; the values keep a
     * width-to-height ratio of 1.5.
     */
    private static final int ViewerPicWidth = 420;
    private static final int ViewerPicHeight = 280;
    private JPanel header = new JPanel();
    /**
     * Set when an XML picture document is shown; PaneAction uses it to refresh the current picture
     * when the pictures tab is selected.
     */
    private Viewer viewer = null;
    private JLabel tourname;

    private boolean touchOptimized = false;
    private String activity = "";

    /**
     * The main fields hold the merged result that createPane renders, the actual fields hold what
     * loadExtensions read last; createPane and resetTour set all four back to null.
     */
    Track maintrack = null;     // used for combined track
    Track actualtrack = null;   // used for adding tracks
    Tour maintour = null;       // used for combined tour
    Tour actualtour = null;     // used for adding tours

//	************************************************************************************************
//	*                                      Constructor
//	************************************************************************************************
    public TourPreview(Settings settings, Localizer local, int mode, boolean touchOptimized)
    {
        this.settings = settings;
        this.local = local;
        this.mode = mode;
        this.touchOptimized = touchOptimized;
        // The tab titles use a bold font at the default size from the settings.
        pane.setFont(new Font(getFont().getFontName(), Font.BOLD, settings.getDefaultFontSize()));
        // Registered before any tab exists, so PaneAction also fires while createPane adds and
        // removes tabs.
        pane.addChangeListener(new PaneAction());
        this.setLayout(new BorderLayout());
        // The label is created in both modes but only placed on screen in AdditionalMode;
        // createPane may still set its text in EditMode.
        tourname = UIUtils.createLabel("", Color.black, 0, settings.getDefaultFontSize());
        if (mode == AdditionalMode) {
            this.header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
            this.header.add(UIUtils.createLabel(" " + local.getBundleStr("table.preview") + " ", Color.black, 1, settings.getDefaultFontSize()));
            this.header.add(tourname);
            this.add(this.header, BorderLayout.NORTH);
        }
        this.add(pane, BorderLayout.CENTER);
    }

//	************************************************************************************************
//	*                                      Methods
//	************************************************************************************************
    public void addTour(String profilename, String gpsname, String textname, String name, int gridRows)
    {
        // Counted for every call, even when neither file could be loaded.
        numTracks++;
        // Fills actualtour and actualtrack for this file pair; the merging below works only on
        // those two fields.
        loadExtensions(profilename, gpsname);

        // combine all tracks to one big track for map statistics and so on
        if (actualtrack != null) {
            // The first track that loads becomes maintrack itself, so the points of later tracks
            // are appended to that same Track object.
            if (maintrack != null) {
                for (int i = 0; i < actualtrack.size(); i++)
                    maintrack.addTrackPt(actualtrack.getTrackPt(i));
            } else {
                maintrack = actualtrack;
            }
        }

        // combine all tours to one big tour for charts
        if (actualtour != null) {
            if (maintour != null) {
                // Data model over the merged tour, with column headers taken from a
                // semicolon-separated resource string; each appended point is also added to it as
                // a row.
                TourTPDataModel tpdm = new TourTPDataModel(maintour, local.getBundleStr("tourDataSetTableHeader").split(";"));
                // Length and duration are read once, before anything is appended, so every marker
                // and point of the new tour is shifted by the same offsets. For example, with
                // 10000 m and 3600 s so far, a marker at 2500 m and 600 s becomes 12500 m and 4200
                // s.
                int tourDistMeter = maintour.getDistMeter();
                int tourRecTimeInSec = maintour.getRecTimeInSec();

                // The markers of the new tour are changed in place and then handed to maintour;
                // their date is worked out again from the merged tour's start time plus the
                // shifted time.
                ArrayList<Marker> marker = actualtour.getMarker();
                for (int i = 0; i < marker.size(); i++) {
                    Marker newMark = marker.get(i);
                    newMark.setDist(newMark.getDist() + tourDistMeter);
                    newMark.setTime(newMark.getTime() + tourRecTimeInSec);
                    newMark.setDate(maintour.getDateTimeSinceStart(maintour.getStartDateTimeInSec() + newMark.getTime()));
                    maintour.setMarker(newMark);
                }

                // Both descriptions lose their @...@ section; if the new tour has no text left,
                // the merged description is not touched at all.
                String note = removeKey(actualtour.getDesc());
                String origNote = removeKey(maintour.getDesc());

                // The new note is appended under the new tour's name as a heading, separated from
                // any earlier text by a blank line.
                if (note.length() > 0) {
                    if (origNote.length() > 0) {
                        maintour.setDesc(origNote + "\n\n" + actualtour.getName() + ":\n" + note);
                    } else {
                        maintour.setDesc(actualtour.getName() + ":\n" + note);
                    }
                }

                // The merged tour gets a localized generic name and the end point of the tour
                // appended last.
                maintour.setName(local.getBundleStr("view.units"));
                maintour.setEndPoint(actualtour.getEndPoint());
                // The loop starts at index 1, so the first data point of the appended tour is not
                // copied.
                for (int i = 1; i < actualtour.getDataSet().size(); i++) {
                    TrackPoint tp = (TrackPoint) actualtour.getDataSet().get(i);

                    int tpNextTime;
                    // The next point's time is read before anything is shifted; since the loop
                    // moves forward, point i+1 is still unshifted, so the offset is added here.
                    // For the last point its own time plus one second is used, e.g. 900 s with
                    // offset 3600 gives 4501.
                    if (i < actualtour.getDataSet().size() - 1)
                        tpNextTime = ((TrackPoint) actualtour.getDataSet().get(i + 1)).getTime() + tourRecTimeInSec;
                    else
                        tpNextTime = ((TrackPoint) actualtour.getDataSet().get(i)).getTime() + 1 + tourRecTimeInSec;

                    // Time and distance are shifted before the point is passed to the data model
                    // and appended as an absolute record.
                    tp.setTime(tp.getTime() + tourRecTimeInSec);
                    tp.setDist(tp.getDist() + tourDistMeter);
                    tpdm.addRowToTPDataModel(tp, tpNextTime);
                    maintour.addAbsRecord(tp);
                }
            } else {
                // The first tour that loads becomes maintour itself; later tours are appended to
                // this object.
                maintour = actualtour;
            }
        }
    }   // addTour()

//	************************************************************************************************
//	*                                      Methods
//	************************************************************************************************
    public void showTour(String profilename, String gpsname, String textname, String name, String argActivity, int gridRows)
    {
        // Any tours gathered by addTour are replaced by this single tour.
        loadExtensions(profilename, gpsname);

        maintrack = actualtrack;
        maintour = actualtour;

        // Set to one so the lap-times tab can appear again after an earlier merge.
        numTracks = 1;
        activity = argActivity;
        createPane(name, textname, gridRows);
    }   // showTour()

    public void showTour()
    {
        // Renders whatever addTour gathered, with an empty name and no document; createPane then
        // clears the gathered tours.
        createPane("", "", 0);
    }   // showTour()

    private void loadExtensions(
            String profilename, String gpsname)
    {
        // The track is reset so a missing GPS file never leaves the previous file's track behind;
        // the tour is replaced by the call below.
        actualtrack = null;
        // A dedicated GPS file takes priority for the track. If such a file is named but cannot be
        // read, no track is derived from the profile instead, because the branches below are
        // exclusive.
        actualtour = loadTour(profilename);

        // read dedicated GPS track file
        if (gpsname != null && gpsname.length() > 0)
            actualtrack = loadTrack(gpsname);

        // if no GPS track file, create from tour profile
        else if (actualtour != null)
            actualtrack = createTrackFromTour(actualtour);

        // if no tour profile, create from GPS track file
        if (actualtour == null && actualtrack != null)
            actualtour = createTourFromTrack(actualtrack);
    }   // loadExtensions

    private void createPane(
            String name,
            String textname,
            int gridRows)
    {
        // Reset so that after the show calls the flag only reflects tabs added in this build.
        active = false;
        // Saved before tabs change, because adding and removing tabs fires PaneAction, which
        // overwrites paneIndex.
        int saveIndex = paneIndex;

        // Each show method removes its own tab before it may add it again at the end, so the tabs
        // appear in the order of these calls.
        showProfile(maintour);
        if (mode == AdditionalMode) {
            showStatistic(maintour);
            showAnalysis(maintour);
        }
        showLapTimes(maintrack);
        showTrack(maintrack);
        showNote(maintour);
        showPictures(textname, gridRows);

        // When no tab could be built, a localized note is added after the name.
        if (isActive())
            tourname.setText(name);
        else
            tourname.setText(name + " (" + local.getBundleStr("table.noprofile") + ")");

        // The earlier tab is selected again only if that index still exists in the rebuilt pane.
        if (mode == AdditionalMode)
            if (pane.getComponentCount() > saveIndex && saveIndex >= 0)
                pane.setSelectedIndex(saveIndex);

        setVisible(true);
        // Clearing the merged and last-loaded data means the next addTour starts a new merge.
        maintrack = null;
        maintour = null;
        actualtrack = null;
        actualtour = null;
    }

//	************************************************************************************************
//	*                                      reset()
//	************************************************************************************************
    public void resetTour()
    {
        // Removes all tabs and merge state; mode, paneIndex, activity and the last picture viewer
        // are kept.
        tourname.setText("");
        pane.removeAll();
        maintrack = null;
        maintour = null;
        actualtrack = null;
        actualtour = null;
        active = false;
        numTracks = 0;
    }   // resetTour()

//	************************************************************************************************
//	*                                      getTabIndex()
//	************************************************************************************************
    private int getTabIndex(String name)
    {
        // Linear search by title; returns the first match, or -1 when no tab has that title.
        for (int i = 0; i < pane.getTabCount(); i++)
            if (name.equals(pane.getTitleAt(i)))
                return i;

        return -1;
    }   // getTabIndex

//	************************************************************************************************
//	*                                      removeTab()
//	************************************************************************************************
    private void removeTab(String name)
    {
        int index = getTabIndex(name);
        if (index >= 0)
            pane.removeTabAt(index);
    }   // removeTab

    private String removeKey(String note)
    {
        if (note != null) {
            int p1 = note.indexOf("@");
            int p2 = note.lastIndexOf("@");
            if (p1 >= 0 && p2 >= 0 && p1 < p2) {
                note = note.substring(0, p1) + note.substring(p2 + 1);
            } // if p1<p2
            return note;
        } // if note!=null
        else
            return new String("");
    }   // removeKey()

//	************************************************************************************************
//	*                                      showProfile()
//	************************************************************************************************
    private void showProfile(Tour tour)
    {
        // The old tab is removed even when no new chart will be added, so a hidden or missing
        // profile leaves no stale chart.
        removeTab(local.getBundleStr("gps.profilLabel"));

        // No chart without a tour, and in EditMode also none while the profile setting is off.
        if (tour == null || (mode == EditMode && !settings.showProfile())) {
            return;
        }

        // This named frame is passed to the chart; this method never shows it.
        JFrame frame = new JFrame();
        frame.setName("ChartViewer");

        try {
            TourChart chart = new TourChart(tour, frame, true,
                    settings.getHfMin(), settings.getHfMax());

            if (mode == AdditionalMode) {
                // Markers are drawn only in AdditionalMode and only when the marker setting is on.
                if (settings.isMarkerVisible()) {
                    chart.setDisplayMarks(settings.isMarkerVisible());
                }
            }

            pane.addTab(local.getBundleStr("gps.profilLabel"), null, chart);
            // In EditMode the plain tab title is replaced by a title component with a close button
            // wired to PaneButtonAction.
            if (mode == EditMode) {
                int tabIndex = getTabIndex(local.getBundleStr("gps.profilLabel"));
                if (tabIndex >= 0) {
                    pane.setTabComponentAt(tabIndex,
                            UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),
                                    new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
                }
            }
            // Only reached when the chart was built; any exception is printed and leaves no tab.
            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   // showProfile()

//	************************************************************************************************
//	*                                      showStatistic()
//	************************************************************************************************
    private void showStatistic(Tour tour)
    {
        removeTab(local.getBundleStr("table.statisticLabel"));

        if (tour == null)
            return;

        try {
            // The evaluation is filled by update() before it is placed in a tab; a failure is
            // printed and leaves no tab.
            TourEvaluation chart = new TourEvaluation(settings, local, tour);
            chart.update();
            pane.addTab(local.getBundleStr("table.statisticLabel"), null, chart);
            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }  // showStatistics()

//	************************************************************************************************
//	*                                      showAnalysis()
//	************************************************************************************************
    private void showAnalysis(Tour tour)
    {
        removeTab(local.getBundleStr("table.analysisLabel"));

        if (tour == null)
            return;

        try {
            // Built and filled the same way as the statistics tab, from the same tour.
            TourAnalysis chart = new TourAnalysis(settings, local, tour);
            chart.update();
            pane.addTab(local.getBundleStr("table.analysisLabel"), null, chart);
            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   // showAnalysis()

//	************************************************************************************************
//	*                                      showNote()
//	************************************************************************************************
    private void showNote(Tour tour)
    {
        removeTab(local.getBundleStr("exportDesc"));
        if (tour == null) {
            return;
        }

        JList markerView = null;
        String note = "", title = " ";
        // The title starts with a space, then the name, then the start point and, only if a start
        // exists, " - " and the end point; e.g. " Loop (A - B)".
        note = tour.getDesc();
        title += tour.getName();
        if (tour.getStartPoint() != null && tour.getStartPoint().length() > 0) {
            title += " (" + tour.getStartPoint();
            if (tour.getEndPoint() != null && tour.getEndPoint().length() > 0)
                title += " - " + tour.getEndPoint();
            title += ")";
        }

        List<Marker> markerList = tour.getMarker();
        // No tab when there is neither a description nor any marker.
        if (note == null || note.length() == 0) {
            note = "";
            if (markerList == null || markerList.size() == 0)
                return;
        } else {
            // Only the @...@ section is removed; if nothing else is left and there are no markers,
            // the next check returns.
            note = removeKey(note);
        }

        if (note.length() == 0 && markerList.size() == 0)
            return;

        // Each marker is listed by the part of its description before the first comma or
        // semicolon, followed by its distance divided by 1000 as km; e.g. "Summit, hut" is listed
        // as "Summit".
        if (markerList.size() > 0) {
            int cnt = 0, pos;
            String[] markers = new String[markerList.size()];
            for (Marker m : markerList) {
                pos = m.getDesc().replaceAll(",", ";").indexOf(";");
                if (pos < 0)
                    pos = m.getDesc().length();
                markers[cnt++] = m.getDesc().substring(0, pos) + " (" + String.valueOf(m.getDist() / 1000) + " km)";
            }
            markerView = new JList(markers);
        }

        // put the tour description into a scroller
        try {
            // Read-only text that wraps at word bounds and scrolls only vertically.
            JTextArea text = new JTextArea(note);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setEditable(false);
            JScrollPane textScroll = new JScrollPane(text);
            textScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            textScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            // Keeps the note area at least 200 by 120 pixels when space is short.
            textScroll.setMinimumSize(new Dimension(200, 120));

            JLabel titleLabel = new JLabel(title);
            // Uses a fixed 12 point size, unlike the tab titles that follow the settings.
            titleLabel.setFont(new Font(getFont().getFontName(), Font.BOLD, 12));

            JPanel descPanel = new JPanel();
            descPanel.setLayout(new BorderLayout());
            JPanel notePanel = new JPanel();
            notePanel.setLayout(new BorderLayout());
            notePanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("infoNote")));
            notePanel.add(textScroll, BorderLayout.CENTER);
            descPanel.add(titleLabel, BorderLayout.NORTH);
            descPanel.add(notePanel, BorderLayout.CENTER);

            // The marker list sits under the note and is made taller in AdditionalMode, which has
            // more room.
            if (markerView != null) {
                JScrollPane markerScroll = new JScrollPane(markerView);
                if (mode == AdditionalMode)
                    markerScroll.setPreferredSize(new Dimension(200, 240));
                else
                    markerScroll.setPreferredSize(new Dimension(200, 120));
                markerScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                markerScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                JPanel mPanel = new JPanel();
                mPanel.setLayout(new BorderLayout());
                mPanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportMarks")));
                mPanel.add(markerScroll, BorderLayout.CENTER);
                descPanel.add(mPanel, BorderLayout.SOUTH);
            }

            pane.addTab(local.getBundleStr("exportDesc"), null, descPanel);
            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }   // showNote()

//	************************************************************************************************
//	*                                      showTrack()
//	************************************************************************************************
    private void showTrack(Track track)
    {
        // Removed first so a hidden or missing track leaves no stale map.
        removeTab(local.getBundleStr("table.gps"));

        // No map without a track, and in EditMode also none while track display is off.
        if (track == null || (mode == EditMode && !settings.showTrack())) {
            return;
        }
        try {
            MapPanel map;

            // With a tile provider configured, the map is built with its key, the home position
            // and the line colour from the settings; otherwise a default map is used.
            if (settings != null && settings.getTileProvider() != null) {
                // init map with tile provider for Track Viewer
                map = new MapPanel(settings.getTileProvider(),
                        settings.getTileProviderKey(), false,
                        settings.getGpsviewerHomeLat(),
                        settings.getGpsviewerHomeLon());
                map.setLineColor(settings.getGpsviewerLineColor());
            } else // init map for Track Editor
            {
                map = new MapPanel();
            }

            map.setShowTrackPoints(false);
            // The online tile provider from the settings is applied in both branches.
            map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
            map.setPhotosymbol(new ImageIcon(local.getImageURL("photo-small")));
            map.setFlagsymbol(new ImageIcon(local.getImageURL("flag-small")));

            // The altitude threshold from the settings is passed with the track.
            map.showTrack(track, settings.getAltThreshold());

            pane.addTab(local.getBundleStr("table.gps"), null, map);
            if (mode == EditMode) {
                int tabIndex = getTabIndex(local.getBundleStr("table.gps"));
                if (tabIndex >= 0) {
                    pane.setTabComponentAt(tabIndex,
                            UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),
                                    new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
                }
            }
            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   // showTrack

//	************************************************************************************************
//	*                                      showLapTimes()
//	************************************************************************************************
    private void showLapTimes(Track track)
    {
        // Removed first so the tab disappears when laps no longer apply.
        removeTab(local.getBundleStr("gps.lapstitel"));

        // No laps for a merged tour, nor in EditMode when the current activity's AVS type is 0.
        if (numTracks > 1 || (mode == EditMode && settings.getActivityAVSType(activity) == 0)) {
            return;
        }
        // Same track and display checks as the map tab.
        if (track == null || (mode == EditMode && !settings.showTrack())) {
            return;
        }
        try {
            // Panel mode with a first calculation; without a report table no tab is built.
            LapTimes calcLaps = new LapTimes(null, settings, local, track);
            calcLaps.setPanelMode(true);
            calcLaps.calculate(1);

            if (calcLaps.getReportTable() == null)
                return;
            JPanel panel = new JPanel();
            panel.setBorder(new EtchedBorder());
            // EditMode shows just the first chart; AdditionalMode calculates again and shows
            // tables and both charts.
            if (mode == EditMode) {
                panel.setLayout(new BorderLayout());
                panel.add(calcLaps.getChartPanel1(), BorderLayout.CENTER);
            } else {
                calcLaps.calculate(1, calcLaps.getAvval());	// with laps and gradients

                JScrollPane scrollpane = new JScrollPane(calcLaps.getReportTable());
                scrollpane.setPreferredSize(new Dimension(400, 240));

                calcLaps.getChartPanel1().setPreferredSize(new Dimension(500, 200));
                calcLaps.getChartPanel2().setPreferredSize(new Dimension(500, 200));

                // With a lap table the panel has two columns: report and chart on the left, lap
                // table on the right; otherwise chart and report share one row above the second
                // chart.
                if (calcLaps.getLapTable() != null) {
                    JLabel title1 = Utils.createLargeLabel(local.getBundleStr("gps.lapstitel"), Color.black);
                    title1.setHorizontalAlignment(JLabel.LEFT);
                    JLabel title2 = Utils.createLargeLabel(local.getBundleStr("gps.laps2Label"), Color.black);
                    title2.setHorizontalAlignment(JLabel.LEFT);
                    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                    JPanel subpanel = new JPanel();
                    subpanel.setLayout(new BoxLayout(subpanel, BoxLayout.Y_AXIS));
                    subpanel.add(title1);
                    subpanel.add(scrollpane);
                    subpanel.add(calcLaps.getChartPanel1());
                    JPanel subpanel2 = new JPanel();
                    subpanel2.setLayout(new BoxLayout(subpanel2, BoxLayout.Y_AXIS));
                    subpanel2.add(title2);
                    subpanel2.add(calcLaps.getLapTable());
                    panel.add(subpanel);
                    panel.add(subpanel2);
                } else {
                    // The vertical scroll bar always shows in this layout.
                    scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                    JPanel subpanel = new JPanel();
                    subpanel.setLayout(new BoxLayout(subpanel, BoxLayout.X_AXIS));
                    subpanel.add(calcLaps.getChartPanel1());
                    subpanel.add(scrollpane);
                    panel.add(subpanel);
                    panel.add(calcLaps.getChartPanel2());
                }
            }
            // Same close-button header as the other EditMode tabs.
            pane.addTab(local.getBundleStr("gps.lapstitel"), null, panel);
            if (mode == EditMode) {
                int tabIndex = getTabIndex(local.getBundleStr("gps.lapstitel"));
                if (tabIndex >= 0) {
                    pane.setTabComponentAt(tabIndex,
                            UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),
                                    new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
                }
            }
            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   // showLapTimes

//	************************************************************************************************
//	*                                      showPictures()
//	************************************************************************************************
    private void showPictures(
            String textname,
            int gridRows)
    {
        // Both tabs are removed because only one kind of document is shown, and a new file may be
        // of the other kind.
        removeTab(local.getBundleStr("gps.picturesLabel"));
        removeTab(local.getBundleStr("exportDoc"));

        // No document without a file name, or while the documentation setting is off; this check
        // applies in both modes.
        if (textname == null || textname.length() == 0 || !settings.showDocu()) {
            return;
        }

        String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), textname);
        String name = Utils.extractLocalAddress(tmpname);
        // A name with ".xml" or ".XML" after its first character opens the picture viewer; any
        // other name is shown as an HTML page.
        if (name.lastIndexOf(".xml") > 0 || name.lastIndexOf(".XML") > 0) {
            // show picture and comment
            PictureData pictureData = new PictureData();

            // The viewer size follows the current panel size, which is still 0 by 0 before the
            // first layout.
            Dimension dim = this.getSize();
            double w = dim.getWidth();
            double h = dim.getHeight();
            // Only when both sides are zero are the fallback constants used.
            if (w == 0 && h == 0) {
                w = ViewerPicWidth;
                h = ViewerPicHeight;
            }

            // A single zero side is derived from the other with a 3:2 ratio; e.g. width 600 and
            // height 0 give 400.02, which the cast below turns into 400.
            if (w == 0)
                w = h * 1.5;
            else if (h == 0) {
                h = w * 0.6667;

            }

            viewer = new Viewer(name, local, pictureData, (int) w, (int) h, touchOptimized);
            pane.addTab(local.getBundleStr("gps.picturesLabel"), null, viewer);
            if (mode == EditMode) {
                int tabIndex = getTabIndex(local.getBundleStr("gps.picturesLabel"));
                if (tabIndex >= 0) {
                    pane.setTabComponentAt(tabIndex,
                            UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),
                                    new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
                }
            }
            active = true;
        } else {
            // show html document instead
            try {
                String filename;
                // Names without "http:" or "https:" are read as local files, so "file:" is placed before the
                // absolute path to make a valid URL.
                if (textname.lastIndexOf("http:") < 0 && textname.lastIndexOf("https:") < 0) {
                    // Checked on the raw name; the local path is built again here rather than
                    // taken from the name resolved above.
                    filename = "file:";
                    filename += Utils.buildAbsolutePath(settings.getDataDirectory(), textname);
                } else {
                    filename = textname;
                }

                // A bad URL or a viewer failure only prints a message and leaves no document tab;
                // a null result also adds nothing.
                JScrollPane panel = SimpleHTMLViewer.createViewer("Text", new URL(filename), local, settings);
                if (panel != null) {
                    pane.addTab(local.getBundleStr("exportDoc"), null, panel);
                    if (mode == EditMode) {
                        int tabIndex = getTabIndex(local.getBundleStr("exportDoc"));
                        if (tabIndex >= 0) {
                            pane.setTabComponentAt(tabIndex,
                                    UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),
                                            new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
                        }
                    }
                    active = true;
                }
            } catch (Exception ex) {
                System.err.println("Error starting SimpleHTML Viewer");
            }
        }
    }   // showPictures

//	************************************************************************************************
//	*                                      private methods
//	************************************************************************************************
    private Track createTrackFromTour(Tour tour)
    {
        // In EditMode with track display off no track is derived, so neither a map nor lap times
        // can appear.
        if (tour == null || (mode == EditMode && !settings.showTrack())) {
            return null;
        }
        return GPSUtils.createTrackFromTour(tour);
    }   // createTrackFromTour

    private Tour createTourFromTrack(Track track)
    {
        // In EditMode with the profile off no tour is derived, so no chart or note can appear.
        if (track == null || (mode == EditMode && !settings.showProfile())) {
            return null;
        }
        return GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
    }   // createTourFromTrack

    private Tour loadTour(String profilename)
    {
        Tour tour = null;

        // Returns null for an empty name, and in EditMode while the profile setting is off.
        if (profilename == null || profilename.length() == 0 || (mode == EditMode && !settings.showProfile())) {
            return tour;
        }
        String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
        String name = Utils.extractLocalAddress(tmpname);
        // Relative names are resolved against the data directory; an import error is printed and
        // null is returned.
        ImportTours tur = new ImportTours(80, 184, new EquipData("RaceTop/Race"), settings);
        try {
            tour = tur.getTourFromImportFilter(null, name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tour;
    }   // loadTour

    private Track loadTrack(String gpsname)
    {
        Track track = null;

        // Returns null for an empty name, and in EditMode while track display is off.
        if (gpsname == null || gpsname.length() == 0 || (mode == EditMode && !settings.showTrack())) {
            return track;
        }
        String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), gpsname);
        String name = Utils.extractLocalAddress(tmpname);
        try {
            // Treated as CDM only when ".cdm" or ".CDM" starts at or after the last dot, i.e. is
            // the extension: "ride.cdm" matches, "a.cdm.gpx" does not.
            if ((name.lastIndexOf(".cdm") > 0 && name.lastIndexOf(".cdm") >= name.lastIndexOf(".")) || (name.lastIndexOf(".CDM") > 0 && name.lastIndexOf(".CDM") >= name.lastIndexOf("."))) {
                ImportTours imptur = new ImportTours(settings);
                // A CDM file is imported as a tour and turned into a track, with the same EditMode
                // check as a profile.
                imptur.readCdm(name);
                Tour tur = imptur.getImportAsTour();
                return createTrackFromTour(tur);
            } else {
                // Every other format is read by TrackReader; a read error is printed and null is
                // returned.
                track = TrackReader.read(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return track;
    }   // loadTrack

    /**
     * Close button action for an EditMode tab: it switches off the matching view in the settings,
     * removes the tab and saves the settings.
     */
    class PaneButtonAction extends AbstractAction
    {

        private static final long serialVersionUID = -3841834310146362853L;
        private String name;
        private JTabbedPane pane;

        PaneButtonAction(String argName, JTabbedPane argPane)
        {
            super("Button");
            this.name = argName;
            this.pane = argPane;
        }   // constructor

        public void actionPerformed(ActionEvent e)
        {
            System.out.println("Event: " + this.name);
            // When the last tab is closed, a blank tab is added first so the pane still has one
            // tab afterwards.
            if (pane.getTabCount() == 1)
                pane.addTab(" ", null, new JPanel());
            // The profile tab turns off the profile and the pictures tab turns off documents;
            // every other title, including map, lap times and HTML document, turns off track
            // display.
            if (this.name.equals(local.getBundleStr("gps.profilLabel")))
                settings.setProfile(false);
            else if (this.name.equals(local.getBundleStr("gps.picturesLabel")))
                settings.setDocu(false);
            else
                settings.setTrack(false);

            // Removes the first tab whose title matches the name given when the button was made.
            for (int i = 0; i < pane.getTabCount(); i++) {
                if (pane.getTitleAt(i).equals(this.name)) {
                    pane.remove(i);
                    break;
                }
            }
            // Saved at once, so a closed view stays hidden in later sessions and in later
            // createPane calls.
            settings.saveSettings();
        }   // actionPerformed

    }	// class PaneButtonAction

//	************************************************************************************************
//	*               Accessor methods
//	************************************************************************************************
    public boolean isActive()
    {
        // True when the last createPane added at least one tab.
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Tracks the selected tab for createPane and refreshes the picture viewer when its tab comes
     * into view.
     */
    class PaneAction implements ChangeListener
    {

        public void stateChanged(ChangeEvent e)
        {
            JTabbedPane pane = (JTabbedPane) e.getSource();
            // The index is -1 when no tab is selected; getTitleAt then throws, and the catch below
            // ends the call.
            paneIndex = pane.getSelectedIndex();
            if (paneIndex >= pane.getTabCount())
                paneIndex = 0;
            try {
                if (pane.getTitleAt(paneIndex) == null)
                    return;
            } catch (Exception ex) {
                return;
            }

            // Without a picture viewer there is nothing to refresh.
            if (viewer == null) {
                return;
            }
            // show the current picture when the pictures tab gets selected
            if (pane.getTitleAt(paneIndex).equals(local.getBundleStr("gps.picturesLabel")))
                viewer.showPicture();
        }
    }

}	// class TourPreview
