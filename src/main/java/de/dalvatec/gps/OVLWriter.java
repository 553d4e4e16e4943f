package de.dalvatec.gps;

import java.io.BufferedWriter;

public class OVLWriter extends TrackWriter {

    public OVLWriter() {
        super("ovl");
    }

    /**
     * Writes a Track to a BufferedWriter
     * 
     * @param bw
     *            BufferedWriter to write Track into
     * @param track
     *            Track to write
     * @param filename
     *            Original filename of the track
     * @param args
     *            Extra arguments, if required
     * @throws Exception
     */
    public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {

        try {
            // general info
            bw.write("[Symbol 1]"); //$NON-NLS-1$
            bw.newLine();
            bw.write("Typ=3"); //$NON-NLS-1$ 
            bw.newLine();
            bw.write("Group=1"); //$NON-NLS-1$
            bw.newLine();
            bw.write("Art=1");   //$NON-NLS-1$
            bw.newLine();
            bw.write("Col=1");   //$NON-NLS-1$
            bw.newLine();
            bw.write("Zoom=1");  //$NON-NLS-1$
            bw.newLine();
            bw.write("Size=102");  //$NON-NLS-1$
            bw.newLine();

            // number of points
            bw.write("Punkte=" + String.valueOf(track.size())); //$NON-NLS-1$ 
            bw.newLine();

            // coordinates, the first valid point is the center
            String centerLat = "";
            String centerLon = "";
            for (int i = 0; i < track.size(); i++) {
                if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0) {
                    // The reference comparison works here only because centerLat is set to the
                    // literal "" and changed only once. The CenterLat check further down uses
                    // length instead.
                    if (centerLat == "") {
                        centerLat = String.valueOf(track.getTrackPt(i).getLat());
                        centerLon = String.valueOf(track.getTrackPt(i).getLon());
                    }
                    // Index suffixes use the track index, so skipped points leave gaps in the
                    // numbering.
                    bw.write("XKoord" + String.valueOf(i) + "="); //$NON-NLS-1$
                    bw.write(String.valueOf(track.getTrackPt(i).getLon())); // $NON-NLS-1$ 
                    bw.newLine();
                    bw.write("YKoord" + String.valueOf(i) + "="); //$NON-NLS-1$
                    bw.write(String.valueOf(track.getTrackPt(i).getLat())); // $NON-NLS-1$ 
                    bw.newLine();
                }
            }

            // some footer information
            bw.write("[Overlay]"); //$NON-NLS-1$
            bw.newLine();
            bw.write("Symbols=1"); //$NON-NLS-1$
            bw.newLine();
            bw.write("[MapLage]");    //$NON-NLS-1$
            bw.newLine();
            bw.write("MapName=" + track.getName());    //$NON-NLS-1$
            bw.newLine();
            bw.write("DimmFc=1");    //$NON-NLS-1$
            bw.newLine();
            bw.write("ZoomFc=1");    //$NON-NLS-1$
            bw.newLine();
            // The center lines are left out when no point has valid coordinates.
            if (centerLat.length() > 0) {
                bw.write("CenterLat=" + centerLat);    //$NON-NLS-1$
                bw.newLine();
                bw.write("CenterLong=" + centerLon);    //$NON-NLS-1$
                bw.newLine();
            }
            bw.write("RefOn=0");    //$NON-NLS-1$
            bw.newLine();

        } catch (Exception ex) {
            throw (ex);
        }
    }

}
