/*
 * The contract a track reader fulfils: parse a track from an open reader, and claim filenames by
 * extension.
 */
package de.dalvatec.gps;

import java.io.BufferedReader;

public interface TrackReaderInterface {

	public Track read(BufferedReader aFr, String argFilename, String args[]) throws Exception;
		
	public boolean hasExtension(String argFilename);
	
	public String getExtension();
	
}
