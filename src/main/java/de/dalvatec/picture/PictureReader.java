package de.dalvatec.picture;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads a picture album (XML, as PictureWriter writes it): one table of values per picture
 * element, with the keys pic (file relative to the album folder), name, lat, lon, w, h and desc.
 */
public class PictureReader {
	private String filename;

	/** logger for warnings and errors */
	private static Logger logger = Logger.getLogger(PictureReader.class.getName());

	public PictureReader(String argFilename) {
		filename = argFilename;
	}

	/**
	 * @return the pictures of the album; empty, if the album does not exist or cannot be read
	 */
	public Vector<Hashtable<String, String>> read() {
		Vector<Hashtable<String, String>> pictures = new Vector<Hashtable<String, String>>();
		File file = new File(filename);
		// A missing album is no error and is not logged.
		if (!file.exists()) {
			return pictures;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any document with a DOCTYPE is rejected; it fails to parse, is logged and gives an
			// empty list. A parser without this feature also ends here.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Picture elements at any depth, in document order; the root name is not checked.
			NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName(PictureWriter.PICTURE);
			for (int i = 0; i < nodes.getLength(); i++) {
				NamedNodeMap attributes = ((Element) nodes.item(i)).getAttributes();
				Hashtable<String, String> picture = new Hashtable<String, String>();
				for (int a = 0; a < attributes.getLength(); a++) {
					// All attributes are taken as they are, also keys other than those listed
					// above.
					picture.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
				}
				pictures.add(picture);
			}
		} catch (Exception e) {
			logger.severe("Picture album not read: " + filename + " (" + e + ")");
		}
		return pictures;
	}
}
