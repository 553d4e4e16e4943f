/*
 * Dispatches like TrackReader but over its own WayPtReaderAdapter registry, so readers registered
 * for tracks are not consulted here. The source is a local file or an http: URL, decoded with the
 * platform default charset. The first matching reader parses it, and the Track it returns is
 * passed back.
 */
package de.dalvatec.gps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.helpers.DefaultHandler;

abstract public class WayPtReader	extends DefaultHandler 
									implements WayPtReaderInterface {

	private static final long serialVersionUID = 6111234222471545265L;
	private static WayPtReaderAdapter adapter = new WayPtReaderAdapter();
	protected String name;
	protected String extension;
	
	public WayPtReader(String argExt) {
		extension = argExt;
	}
	
	public static void addInterface(WayPtReaderInterface aInterface) {
		adapter.addInterface(aInterface);
	}
	
	public static Track read(String filename) throws Exception {
		return read(filename, null);
	}
	
	public static Track read(String filename, String[] args) throws Exception {
		
		Track track = null;
		
		try {
			BufferedReader br;
			
			// Only a lowercase "http:" prefix selects the URL path.
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				FileInputStream	source = new FileInputStream(filename);
				br = new BufferedReader(new InputStreamReader(source));
			}
			
			int num = WayPtReaderAdapter.getInterfaceNum();
			boolean adapterFound = false;
			// Readers are tried in registration order, and the first whose hasExtension matches
			// does the parsing.
			for (int i = 0; i < num; i++) {
				WayPtReaderInterface iface = WayPtReaderAdapter.getInterface(i);
				if (iface.hasExtension(filename)) {
					track = iface.read(br, filename, args);
					adapterFound = true;
					break;
				}
			}

			// If no adapter class was found with the correct extension
			if (adapterFound == false) {
				// Raised when the registry is empty or no entry matches the name.
				throw new UnsupportedEncodingException("No reader for " + filename);
			}
			
			br.close();
	        
			return track;
		} catch (Exception e) {
			throw e;
		}
	}
	
    public boolean hasExtension(String argFilename) {
    	// The suffix after the last dot must equal an entry of the comma list exactly or in upper
    	// case. A name with no dot, or with its only dot at index 0, gives false.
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
