package com.ibm.team.dashboard.service.internal.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.ibm.team.jfs.app.xml.DocumentBuilderPool;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;

/**
 * The XML parsers the dashboard service shares: one pool of DOM builders and one of SAX readers,
 * both namespace aware and not validating, fetching no external entities; and the escaping of
 * text written into dashboard documents.
 */
public class XmlUtil {

	private static final int DOCUMENT_BUILDER_POOL_SIZE = 10;

	private static DocumentBuilderPool documentBuilderPool;
	private static PooledXmlReader xmlReaderPool;

	private XmlUtil() {
	}

	/**
	 * @return the shared pool of namespace-aware DOM builders, made on first use
	 */
	public static synchronized DocumentBuilderPool getDocumentBuilderPool() {
		if (documentBuilderPool == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			documentBuilderPool = new DocumentBuilderPool(DOCUMENT_BUILDER_POOL_SIZE, factory) {
				@Override
				protected DocumentBuilder createNewDocumentBuilder() throws ParserConfigurationException {
					DocumentBuilder builder = super.createNewDocumentBuilder();
					builder.setEntityResolver(new EmptyEntityResolver());
					return builder;
				}
			};
		}
		return documentBuilderPool;
	}

	/**
	 * @return the shared pool of namespace-aware SAX readers, made on first use
	 */
	public static synchronized PooledXmlReader getXMLReaderPool() {
		if (xmlReaderPool == null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			xmlReaderPool = new PooledXmlReader(factory) {
				@Override
				protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
					XMLReader reader = super.createNewReader();
					reader.setEntityResolver(new EmptyEntityResolver());
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					return reader;
				}
			};
		}
		return xmlReaderPool;
	}

	/**
	 * @return the text with the characters that XML gives a meaning escaped
	 */
	public static String xmlSafe(String text) {
		return com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe(text);
	}
}
