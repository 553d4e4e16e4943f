package de.dalvatec.gps;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * SAX reader factory for the import filters that set their own content handler.
 */
public class XML {

	/**
	 * A non-validating, namespace-unaware reader (handlers match the qualified names) that
	 * resolves no external entities or DTDs.
	 */
	public static XMLReader makeXMLReader() throws Exception {
		// The factory's defaults are non-validating and namespace-unaware; only the entity and DTD
		// loading below is changed.
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// Entity references to outside files or URLs are not fetched.
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name belongs to the Xerces-based parser in the JDK. Another
		// SAXParserFactory implementation may reject it with an exception.
		saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxParserFactory.newSAXParser().getXMLReader();
	}
}
