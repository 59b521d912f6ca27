package com.ibm.rdm.fronting.server.common.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.rdm.fronting.server.common.SimpleNamespaceContext;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Finds nodes of a DOM tree by XPath expressions, and transforms DOM trees.
 */
public class XPathParser {

	/**
	 * The prefixes that expressions may use. Each binds the prefixes of {@link XmlNamespaces}
	 * (where two share a prefix, the first listed). DOCUMENT also binds the empty prefix (as in
	 * "//:p") to XHTML, for the XHTML documents that rich text and converted documents are.
	 */
	public enum RRCXMLNamespace implements NamespaceContext {
		DOCUMENT(XmlNamespaces.XHTML.getURL()),
		RRC(null);

		private final SimpleNamespaceContext context = new SimpleNamespaceContext();

		private RRCXMLNamespace(String defaultNamespace) {
			for (XmlNamespaces namespace : XmlNamespaces.values()) {
				if (context.getPrefix(namespace.getURL()) == null
						&& "".equals(context.getNamespaceURI(namespace.getPrefix()))) { //$NON-NLS-1$
					context.add(namespace.getPrefix(), namespace.getURL());
				}
			}
			if (defaultNamespace != null) {
				context.add("", defaultNamespace); //$NON-NLS-1$
			}
		}

		public String getNamespaceURI(String prefix) {
			return context.getNamespaceURI(prefix);
		}

		public String getPrefix(String namespaceURI) {
			return context.getPrefix(namespaceURI);
		}

		public Iterator<String> getPrefixes(String namespaceURI) {
			return context.getPrefixes(namespaceURI);
		}
	}

	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();

	private XPathParser() {
	}

	private static XPath newXPath(NamespaceContext namespaces) {
		XPath xpath;
		synchronized (XPATH_FACTORY) {
			xpath = XPATH_FACTORY.newXPath();
		}
		xpath.setNamespaceContext(namespaces);
		return xpath;
	}

	/**
	 * @return the nodes that the expression selects from the node, its prefixes read as in
	 *         {@link RRCXMLNamespace#DOCUMENT}
	 */
	public static NodeList findNodes(String expression, Node node) throws XPathExpressionException {
		return findNodes(expression, node, RRCXMLNamespace.DOCUMENT);
	}

	/**
	 * @return the nodes that the expression selects from the node
	 */
	public static NodeList findNodes(String expression, Node node, NamespaceContext namespaces)
			throws XPathExpressionException {
		return (NodeList) newXPath(namespaces).evaluate(expression, node, XPathConstants.NODESET);
	}

	/**
	 * @return the first node that the expression selects from the node, or null where it
	 *         selects none; prefixes read as in {@link RRCXMLNamespace#DOCUMENT}
	 */
	public static Node findNode(String expression, Node node) throws XPathExpressionException {
		return findNode(expression, node, RRCXMLNamespace.DOCUMENT);
	}

	/**
	 * @return the first node that the expression selects from the node, or null where it
	 *         selects none
	 */
	public static Node findNode(String expression, Node node, NamespaceContext namespaces)
			throws XPathExpressionException {
		return (Node) newXPath(namespaces).evaluate(expression, node, XPathConstants.NODE);
	}

	/**
	 * @return the nodes that the expression selects, in a list; prefixes read as in
	 *         {@link RRCXMLNamespace#DOCUMENT}
	 */
	public static <T> List<T> findNodesAsList(String expression, Node node)
			throws XPathExpressionException {
		return nodeListToList(findNodes(expression, node));
	}

	/**
	 * @return the nodes that the expression selects, in a list
	 */
	public static <T> List<T> findNodesAsList(String expression, Node node,
			NamespaceContext namespaces) throws XPathExpressionException {
		return nodeListToList(findNodes(expression, node, namespaces));
	}

	/**
	 * @return the values (text content) of the nodes that the expression selects, in order
	 */
	public static List<String> findNodesAsListofValues(String expression, Node node,
			NamespaceContext namespaces) throws XPathExpressionException {
		NodeList nodes = findNodes(expression, node, namespaces);
		List<String> values = new ArrayList<String>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(nodes.item(i).getTextContent());
		}
		return values;
	}

	/**
	 * @return the value (text content) of the first node that the expression selects, or null
	 *         where it selects none
	 */
	public static String findNodesValue(String expression, Node node, NamespaceContext namespaces)
			throws XPathExpressionException {
		Node found = findNode(expression, node, namespaces);
		return found == null ? null : found.getTextContent();
	}

	/**
	 * @return the nodes of the list in a list of their own, cast to the type the caller wants
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> nodeListToList(NodeList nodes) {
		List<T> list = new ArrayList<T>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((T) nodes.item(i));
		}
		return list;
	}

	/**
	 * Copies the source to the result unchanged.
	 * 
	 * @throws IllegalStateException
	 *             where the copy fails
	 */
	public static void transform(Source source, Result result) throws TransformerConfigurationException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		run(transformer, source, result);
	}

	/**
	 * Transforms the source to the result with the XSLT stylesheet read from the stream.
	 * 
	 * @throws IllegalStateException
	 *             where the transformation fails
	 */
	public static void transform(InputStream stylesheet, Source source, Result result)
			throws TransformerConfigurationException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(stylesheet));
		run(transformer, source, result);
	}

	private static void run(Transformer transformer, Source source, Result result) {
		try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}
