package com.ibm.team.process.internal.authoring.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ibm.team.jfs.app.xml.util.IterableNodeList;

/**
 * Helpers for reading, searching and writing namespace aware DOM documents.
 */
public class XmlUtil {

	private XmlUtil() {
		// static methods only
	}

	/**
	 * @return a new, empty, namespace aware document
	 * @throws ParserConfigurationException if no document builder can be made
	 */
	public static Document newDocument() throws ParserConfigurationException {
		return newDocumentBuilder().newDocument();
	}

	/**
	 * Parses an XML text.
	 *
	 * @param xml the XML text
	 * @return the document
	 * @throws ParserConfigurationException if no document builder can be made
	 * @throws SAXException if the text is no well-formed XML
	 * @throws IOException if the text can't be read
	 */
	public static Document constructDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		return newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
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
			return newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new ProcessAuthoringException(e);
		} catch (SAXException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Writes a node as XML text: a document with an XML declaration, any other node without one.
	 *
	 * @param node the node
	 * @return the XML text
	 * @throws IOException if the node can't be written
	 */
	public static String toXML(Node node) throws IOException {
		try {
			Transformer transformer= TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes"); //$NON-NLS-1$ //$NON-NLS-2$
			StringWriter writer= new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			IOException exception= new IOException(e.getMessage());
			exception.initCause(e);
			throw exception;
		}
	}

	/**
	 * Evaluates an XPath expression that selects nodes.
	 *
	 * @param node the context node
	 * @param expression the XPath expression
	 * @param namespaceContext resolves the prefixes of the expression
	 * @return the selected nodes
	 * @throws XPathExpressionException if the expression is invalid or doesn't select nodes
	 */
	public static IterableNodeList query(Node node, String expression, NamespaceContext namespaceContext) throws XPathExpressionException {
		XPath xpath= XPathFactory.newInstance().newXPath();
		if (namespaceContext != null)
			xpath.setNamespaceContext(namespaceContext);
		NodeList nodes= (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
		return new IterableNodeList(nodes);
	}

	/**
	 * @param nodes a node list
	 * @param name the qualified name (prefix included, as written) of an element
	 * @return the first element of the list with that name, or <code>null</code>
	 */
	public static Element getElement(NodeList nodes, String name) {
		for (int i= 0; i < nodes.getLength(); i++) {
			Node node= nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
				return (Element) node;
		}
		return null;
	}

	/**
	 * @param nodes a node list
	 * @param localName the local name of an element
	 * @param namespaceURI the namespace of the element
	 * @return the first element of the list with that name and namespace, or <code>null</code>
	 */
	public static Element getElement(NodeList nodes, String localName, String namespaceURI) {
		for (int i= 0; i < nodes.getLength(); i++) {
			Node node= nodes.item(i);
			if (isElement(node, localName, namespaceURI))
				return (Element) node;
		}
		return null;
	}

	/**
	 * @param nodes a node list
	 * @param localName the local name of an element
	 * @param namespaceURI the namespace of the element
	 * @return the elements of the list with that name and namespace, in their order
	 */
	public static List<Element> getElements(NodeList nodes, String localName, String namespaceURI) {
		List<Element> elements= new ArrayList<Element>();
		for (int i= 0; i < nodes.getLength(); i++) {
			Node node= nodes.item(i);
			if (isElement(node, localName, namespaceURI))
				elements.add((Element) node);
		}
		return elements;
	}

	/**
	 * @param nodes a node list
	 * @param localName the local name of an element
	 * @param namespaceURI the namespace of the element
	 * @return the element nodes of the list with that name and namespace, in their order
	 */
	public static List<Node> getNodes(NodeList nodes, String localName, String namespaceURI) {
		return new ArrayList<Node>(getElements(nodes, localName, namespaceURI));
	}

	/**
	 * @param node an element
	 * @param localName the local name of an attribute
	 * @param namespaceURI the namespace of the attribute
	 * @return the attribute node, or <code>null</code> if the node has no such attribute
	 */
	public static Node getAttributeNode(Node node, String localName, String namespaceURI) {
		NamedNodeMap attributes= node.getAttributes();
		if (attributes == null)
			return null;
		return attributes.getNamedItemNS(namespaceURI, localName);
	}

	private static boolean isElement(Node node, String localName, String namespaceURI) {
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return false;
		String name= node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		if (!localName.equals(name))
			return false;
		String uri= node.getNamespaceURI();
		return namespaceURI == null ? uri == null : namespaceURI.equals(uri);
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}
}
