/*
 * Opens a track source from a local path or an http: URL and hands it to the first registered
 * TrackReaderInterface whose extension list matches the name. Readers are added through
 * addInterface to the static list in TrackReaderAdapter. At least one must be registered before
 * read can succeed, and the readers are tried in registration order.
 */
package de.dalvatec.gps;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.helpers.DefaultHandler;

abstract public class TrackReader extends DefaultHandler 
									implements TrackReaderInterface {

	private static final long serialVersionUID = 6115598222471545265L;
	private static TrackReaderAdapter adapter = new TrackReaderAdapter();
	protected String name;
	protected String extension;
	
	public TrackReader(String argExt) {
		extension = argExt;
	}
	
	public static void addInterface(TrackReaderInterface aInterface) {
		adapter.addInterface(aInterface);
	}
	
	public static Track read(String filename) throws Exception {
		return read(filename, null);
	}
	
	public static Track read(String filename, String[] args) throws Exception {
		
		Track track = null;
		
		try {
			InputStream source;
			
			// Only names beginning with lowercase "http:" go through URLConnection; any other name
			// is opened as a file.
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				source = conn.getInputStream();
			} else {
				source = new FileInputStream(filename);
			}
			
			// Dropping a leading UTF-8 BOM keeps it out of the first line the chosen reader sees.
			source = checkForUtf8BOM(source);
			// An InputStreamReader built without a charset decodes with the platform default.
			BufferedReader br = new BufferedReader(new InputStreamReader(source));
			
			int num = TrackReaderAdapter.getInterfaceNum();
			boolean adapterFound = false;
			for (int i = 0; i < num; i++) {
				TrackReaderInterface iface = TrackReaderAdapter.getInterface(i);
				if (iface.hasExtension(filename)) {
					track = iface.read(br, filename, args);
					adapterFound = true;
					break;
				}
			}

			// If no adapter class was found with the correct extension
			if (adapterFound == false) {
				// Raised when the registry is empty or no entry claims the name.
				throw new UnsupportedEncodingException("No reader for " + filename);
			}
			
			br.close();

			return track;
		} catch (Exception e) {
			throw e;
		}
	}
	
    public boolean hasExtension(String argFilename) {
    	// extension is a comma list such as "txt,dat". The suffix after the last dot must equal an
    	// entry exactly or in upper case, so "a.TXT" matches "txt" but "a.Txt" does not.
    	String [] extstr = extension.split(",");
		int pos = argFilename.lastIndexOf(".");
		// A name with no dot, or with its only dot at index 0 as in ".txt", is rejected.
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
    
	//  Check for Byte Order Mark (BOM) UTF8 in front of file
	private static InputStream checkForUtf8BOM(InputStream inputStream)
			throws IOException {
		PushbackInputStream pushbackInputStream = 
				new PushbackInputStream(new BufferedInputStream(inputStream),
						3);
		byte[] bom = new byte[3];
		// The pushback buffer holds 3 bytes, enough to return everything this read takes.
		int bytesRead = pushbackInputStream.read(bom);
		// On an empty stream, read returns -1 and nothing is pushed back.
		if (bytesRead != -1) {
			if (!(bytesRead == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB &&
							bom[2] == (byte) 0xBF)) {
				// Push back only the bytes actually read
				pushbackInputStream.unread(bom, 0, bytesRead);
			}
		}
		return pushbackInputStream;
	}

    public String getExtension() {
    	return extension;
    }
    
}
