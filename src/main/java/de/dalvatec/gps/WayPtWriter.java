/*
 * Writes a track to a file through the first matching entry of the WayPtWriterAdapter registry,
 * which is separate from TrackWriter's list. With null args, the chosen writer decides which
 * fields to emit.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

abstract public class WayPtWriter implements WayPtWriterInterface {
		
	private static final long serialVersionUID = 7755218222471545265L;
	private static WayPtWriterAdapter adapter = new WayPtWriterAdapter();
	protected String name;
	protected String extension;
	
	public WayPtWriter(String argExt) {
		extension = argExt;
	}
	
	public static void addInterface(WayPtWriterInterface aInterface) {
		adapter.addInterface(aInterface);
	}
	
	public static void write(Track track, String filename) throws Exception {	
		write(track, filename, null);
	}

	public static void write(Track track, String filename, String[] args) throws Exception {
		
		try {
			BufferedWriter bw = null;
			
			// With an empty registry, the loop does not run and the method throws below.
			int num = WayPtWriterAdapter.getInterfaceNum();
			boolean adapterFound = false;
			for (int i = 0; i < num; i++) {
				WayPtWriterInterface iface = WayPtWriterAdapter.getInterface(i);
				if (iface.hasExtension(filename)) {
					// The file is opened (and so emptied) only once a writer for it is found.
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
					iface.write(bw, track, filename, args);
					adapterFound = true;
					break;
				}
			}

			// If no adapter class was found with the correct extension
			if (adapterFound == false) {
				throw new UnsupportedEncodingException("No writer for " + filename);
			}
			
			// Closing flushes whatever the chosen writer left in the buffer.
			bw.close();

		} catch (Exception e) {
			throw e;
		}
	}

    public boolean hasExtension(String argFilename) {
    	// "pts.DAT" matches an entry "dat" through the upper-case comparison, while "pts.Dat"
    	// matches neither form.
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
    
}
