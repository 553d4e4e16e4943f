package de.dalvatec.picture;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a picture album as XML. The same file is the album that PictureReader reads back and the
 * picture layer of the exported map page:
 * <pre>
 * &lt;album url="http://site/album/" iconwidth="21" iconheight="17" iconpic="foto.gif"&gt;
 *   &lt;picture pic="a.jpg" name="A" lat="50.2" lon="8.4" w="3072" h="2304" desc="..."/&gt;
 * &lt;/album&gt;
 * </pre>
 * url is where the page finds the pictures, the icon values give the map symbol of a picture.
 */
public class PictureWriter {
	/**
	 * Names shared with PictureReader.
	 */
	static final String ALBUM = "album";
	static final String PICTURE = "picture";

	private String filename;
	/**
	 * Without the setters, empty strings and 0 are written.
	 */
	private String url = "";
	private String iconPic = "";
	private int iconWidth = 0;
	private int iconHeight = 0;

	/** logger for warnings and errors */
	private static Logger logger = Logger.getLogger(PictureWriter.class.getName());

	public PictureWriter(String argFilename) {
		filename = argFilename;
	}

	public void setUrl(String argUrl) {
		url = argUrl;
	}

	public void setIconPic(String argIconPic) {
		iconPic = argIconPic;
	}

	public void setIconWidth(int w) {
		iconWidth = w;
	}

	public void setIconHeight(int h) {
		iconHeight = h;
	}

	/**
	 * @param pictures the values of each picture (Picture.getHashtable())
	 * @return true, if the album was written
	 */
	public boolean write(Vector<Hashtable<String, String>> pictures) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element album = doc.createElement(ALBUM);
			album.setAttribute("url", url);
			album.setAttribute("iconwidth", String.valueOf(iconWidth));
			album.setAttribute("iconheight", String.valueOf(iconHeight));
			album.setAttribute("iconpic", iconPic);
			doc.appendChild(album);
			for (Hashtable<String, String> values : pictures) {
				Element picture = doc.createElement(PICTURE);
				for (Map.Entry<String, String> value : values.entrySet()) {
					// Hashtable order is not defined, so attribute order may vary between writes;
					// the reader does not depend on it. A key that is no valid XML name throws and
					// ends the write with false.
					picture.setAttribute(value.getKey(), value.getValue());
				}
				album.appendChild(picture);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Indent and UTF-8 apply to the whole file, and the serializer escapes quotes and
			// markup in values.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Replaces the file if it exists.
			transformer.transform(new DOMSource(doc), new StreamResult(new File(filename)));
			return true;
		} catch (Exception e) {
			// Any failure is logged and reported as false, not thrown.
			logger.severe("Picture album not written: " + filename + " (" + e + ")");
			return false;
		}
	}
}
