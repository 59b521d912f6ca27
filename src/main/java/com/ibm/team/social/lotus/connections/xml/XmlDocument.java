/*
 * Parses XML text or a file into a DOM Document and serves as its root XmlNode, so the inherited
 * XPath, append and serialize calls work on the whole document. All instances share one
 * namespace-aware DocumentBuilderFactory with external entity and DTD loading turned off. LoadXml
 * or LoadFromFile must run before createElement or getDocumentElement, since both use _document.
 */
package com.ibm.team.social.lotus.connections.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlDocument extends XmlNode {

	public Document _document;
	private static DocumentBuilderFactory s_domFactory = DocumentBuilderFactory.newInstance();

	static {
		// Do not resolve external entities or DTDs while parsing
		try {
			s_domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			s_domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			s_domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
	}

	public XmlDocument() {
		// _document is still null here, so _node stays null until a load call sets both.
		_node = _document;
		s_domFactory.setNamespaceAware(true);
	}

	/**
	 * Takes the XML text itself, encoded as UTF-8 bytes, not a file name; LoadFromFile is the one
	 * that takes a URI.
	 */
	public void LoadXml(String xml) throws ParserConfigurationException, SAXException, IOException {
		InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8")); //$NON-NLS-1$
		DocumentBuilder builder = s_domFactory.newDocumentBuilder();
		_document = builder.parse(is);
		_node = _document;
	}

	public void LoadFromFile(String uri) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder builder = s_domFactory.newDocumentBuilder();
		_document = builder.parse(uri);
		_node = _document;
	}

	public XmlNode createElement(String prefix, String localName, String namespaceURI) {
		// The qualified name is prefix:localName, e.g. snx:field; the new node stays detached
		// until it is appended.
		Node newNd = _document.createElementNS(namespaceURI, prefix + ":" + localName);//$NON-NLS-1$
		return XmlNode.createFromJavaNode(newNd);
	}

	public XmlNode getDocumentElement() {
		return XmlNode.createFromJavaNode(_document.getDocumentElement());
	}
}
