package de.dalvatec.gps;

import java.io.BufferedReader;

/**
 * Reads overlay files as "key=value" lines, where each YKoord line ends one point.
 */
public class OVLReader extends TrackReader {
    public OVLReader() {
        super("ovl");
    }

    /**
     * Reads the input file and returns a Track
     * 
     * @param br
     *            BufferedReader to read from
     * @param filename
     *            filename, if available
     * @return a Track, which can be written with a {@link TrackWriter}
     * @throws Exception
     */
    public Track read(BufferedReader br, String filename, String[] args) throws Exception {
        String str;
        Track track = new Track();
        try {
            String lat = "";
            String lon = "";
            String alt = "0.0";
            try {
                while( (str = br.readLine())!=null) {
                    // Koordinaten
                    if( str.indexOf("XKoord")>=0) {
                        int pos = str.indexOf("=");
                        // Everything after the first '=' is taken as the value; a line without '='
                        // yields the whole line.
                        lon = str.substring(pos+1, str.length());
                    }
                    else
                        if( str.indexOf("YKoord")>=0) {
                            int pos = str.indexOf("=");
                            lat = str.substring(pos+1, str.length());
                            // A point is added only on a YKoord line, using the last XKoord seen.
                            // So the X line must come before its Y line, or the longitude stays
                            // empty or stale.
                            track.addTrackPt(lat, lon, alt, "000000");
                        } 
                }
            } catch (Exception ex) {
                throw (ex);
            }             
        } catch (Exception e) {
            throw e;
        }

        return track;
    }
}
