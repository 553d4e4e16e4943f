/*
 * The contract for track writers: format a track onto an open writer, and claim filenames by
 * extension.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;

public interface TrackWriterInterface {
	public void write(BufferedWriter aFw, Track track, String filename, String[] args) throws Exception;
	
	public boolean hasExtension(String argFilename);
	
	public String getExtension();
}
