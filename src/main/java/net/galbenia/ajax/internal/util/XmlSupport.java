package net.galbenia.ajax.internal.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reading XML documents into DOM trees.
 */
public class XmlSupport {

	private XmlSupport() {
	}

	/**
	 * Parses the stream into a namespace-aware DOM document, so that XmlExtractor paths with
	 * prefixes match on namespace URIs.
	 */
	public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(in);
	}
}
