package com.ibm.team.process.internal.authoring.app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ibm.team.jfs.app.xml.util.IterableNodeList;

/**
 * Helpers for reading, searching and writing namespace aware DOM documents, for the authoring
 * application. They hand on to the helpers of the authoring common code; the failures of reading
 * a document are reported with this package's {@link ProcessAuthoringException}.
 */
public class XmlUtil {

	private XmlUtil() {
		// static methods only
	}

	public static Document newDocument() throws ParserConfigurationException {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.newDocument();
	}

	public static Document constructDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.constructDocument(xml);
	}

	/**
	 * Parses an XML document from a stream.
	 *
	 * @param in the stream
	 * @return the document
	 * @throws ProcessAuthoringException if the stream can't be read or holds no well-formed XML
	 */
	public static Document getXmlDocument(InputStream in) throws ProcessAuthoringException {
		try {
			return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getXmlDocument(in);
		} catch (com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e.getCause() != null ? e.getCause() : e);
		}
	}

	public static String toXML(Node node) throws IOException {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.toXML(node);
	}

	public static IterableNodeList query(Node node, String expression, NamespaceContext namespaceContext) throws XPathExpressionException {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.query(node, expression, namespaceContext);
	}

	public static Element getElement(NodeList nodes, String name) {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getElement(nodes, name);
	}

	public static Element getElement(NodeList nodes, String localName, String namespaceURI) {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getElement(nodes, localName, namespaceURI);
	}

	public static List<Element> getElements(NodeList nodes, String localName, String namespaceURI) {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getElements(nodes, localName, namespaceURI);
	}

	public static List<Node> getNodes(NodeList nodes, String localName, String namespaceURI) {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getNodes(nodes, localName, namespaceURI);
	}

	public static Node getAttributeNode(Node node, String localName, String namespaceURI) {
		return com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getAttributeNode(node, localName, namespaceURI);
	}
}
