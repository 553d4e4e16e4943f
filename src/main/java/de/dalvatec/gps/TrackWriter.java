/*
 * Saves a track by choosing the first registered TrackWriterInterface whose extension list matches
 * the target name, opening that file and letting the writer fill it. Writers are added with
 * addInterface to the static list in TrackWriterAdapter. main fills both the reader and writer
 * registries and then returns.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

abstract public class TrackWriter implements TrackWriterInterface {
		
	private static final long serialVersionUID = 7799298222471545265L;
	private static TrackWriterAdapter adapter = new TrackWriterAdapter();
	protected String name;
	protected String extension;
	
	public TrackWriter(String argExt) {
		extension = argExt;
	}
	
	public static void addInterface(TrackWriterInterface aInterface) {
		adapter.addInterface(aInterface);
	}
	
	public static void write(Track track, String filename) throws Exception {	
		// Null args leaves the field choice to the writer; TextWriter then uses its default
		// columns.
		write(track, filename, null);
	}

	public static void write(Track track, String filename, String[] args) throws Exception {
		
		try {
			BufferedWriter bw = null;
			
			int num = TrackWriterAdapter.getInterfaceNum();
			boolean adapterFound = false;
			for (int i = 0; i < num; i++) {
				TrackWriterInterface iface = TrackWriterAdapter.getInterface(i);
				if (iface.hasExtension(filename)) {
					// The target file is opened (and so emptied) only once a writer for it is found.
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
					iface.write(bw, track, filename, args);
					adapterFound = true;
					break;
				}
			}

			// If no adapter class was found with the correct extension
			if (adapterFound == false) {
				// When nothing matches, bw stays null and no file is created or truncated.
				throw new UnsupportedEncodingException("No writer for " + filename);
			}
			
			// Closing flushes the buffered output. TextWriter and XMLWriter do not close bw, so
			// their output can stay in the buffer until this close.
			bw.close();

		} catch (Exception e) {
			throw e;
		}
	}

    public boolean hasExtension(String argFilename) {
    	// Uses the same suffix rule as the readers, so "out.XML" matches an entry "xml" through
    	// the upper-case comparison.
    	String [] extstr = extension.split(",");
		int pos = argFilename.lastIndexOf(".");
		if (pos <= 0) {
			return false;
		}
    	String cmpName = argFilename.substring(pos+1, argFilename.length());
    	for (int i = 0; i < extstr.length; i++) {
    		if (cmpName.equals(extstr[i]) || 
    				cmpName.equals(extstr[i].toUpperCase())) {
    			return true;
    		}
    	}
    	return false;
    }

    public String getExtension() {
    	return extension;
    }
    
    public static void main(String[] args) {
    	
    	// Bind all TrackReader interfaces.
	    TrackReader.addInterface(new TextReader());
	    TrackReader.addInterface(new OVLReader());
	        
	    // Bind all TrackWriter interfaces.
	    addInterface(new TextWriter());
	    // Lookup stops at the first match, so registration order matters only when extension lists
	    // overlap.
	    addInterface(new OVLWriter());
	    addInterface(new GPXWriter());
	    addInterface(new KMLWriter());
	    addInterface(new XMLWriter());
    }
    
}
