/*
 * The contract a waypoint reader fulfils: parse from an open reader into a Track, and claim
 * filenames by extension.
 */
package de.dalvatec.gps;

import java.io.BufferedReader;

public interface WayPtReaderInterface {

	public Track read(BufferedReader aFr, String argFilename, String args[]) throws Exception;
		
	public boolean hasExtension(String argFilename);
	
	public String getExtension();
	
}
