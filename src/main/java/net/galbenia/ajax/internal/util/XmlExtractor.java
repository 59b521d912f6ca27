package net.galbenia.ajax.internal.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a value from a DOM node by an XPath path, relative to the node given to extract.
 * <p>
 * The path is evaluated as XPathConstants.NODE or XPathConstants.NODESET. For a NODE
 * extractor the first matching node is passed to {@link #convertNode(Node)} and its result
 * returned; when nothing matches, the default (null for {@link #extract(Node)}) is returned.
 * For a NODESET extractor the result is a List holding convertNode's result for each
 * matching node, in document order (empty when nothing matches).
 */
public class XmlExtractor<T> {

	private final String path;

	private final QName returnType;

	private final XPathExpression expression;

	public XmlExtractor(String path, QName returnType, NamespaceContext namespaces) {
		if (!XPathConstants.NODE.equals(returnType) && !XPathConstants.NODESET.equals(returnType)) {
			throw new IllegalArgumentException("unsupported return type " + returnType); //$NON-NLS-1$
		}
		this.path = path;
		this.returnType = returnType;
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(namespaces);
		try {
			this.expression = xpath.compile(path);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("bad path " + path, e); //$NON-NLS-1$
		}
	}

	/**
	 * Converts one matching node. This returns the node itself.
	 */
	protected Object convertNode(Node node) {
		return node;
	}

	public T extract(Node context) {
		return extract(context, null);
	}

	@SuppressWarnings("unchecked")
	public T extract(Node context, T defaultValue) {
		Object result;
		try {
			// an XPathExpression is not safe for use by several threads at once
			synchronized (expression) {
				result = expression.evaluate(context, returnType);
			}
		} catch (XPathExpressionException e) {
			throw new IllegalStateException("cannot evaluate " + path, e); //$NON-NLS-1$
		}
		if (XPathConstants.NODESET.equals(returnType)) {
			NodeList nodes = (NodeList) result;
			List<Object> list = new ArrayList<Object>(nodes.getLength());
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(convertNode(nodes.item(i)));
			}
			return (T) list;
		}
		if (result == null) {
			return defaultValue;
		}
		return (T) convertNode((Node) result);
	}

	/**
	 * The text of the first matching node (an attribute's value, an element's text), or null
	 * when nothing matches.
	 */
	public static XmlExtractor<String> stringExtractor(String path, NamespaceContext namespaces) {
		return new XmlExtractor<String>(path, XPathConstants.NODE, namespaces) {
			protected Object convertNode(Node node) {
				return node.getTextContent();
			}
		};
	}

	/**
	 * The first matching node itself, or null when nothing matches.
	 */
	public static <N extends Node> XmlExtractor<N> nodeExtractor(String path, NamespaceContext namespaces) {
		return new XmlExtractor<N>(path, XPathConstants.NODE, namespaces);
	}

	/**
	 * The text of the first matching node read as a boolean ("true", in any case, is true), or
	 * the default when nothing matches.
	 */
	public static XmlExtractor<Boolean> booleanExtractor(String path, NamespaceContext namespaces) {
		return new XmlExtractor<Boolean>(path, XPathConstants.NODE, namespaces) {
			protected Object convertNode(Node node) {
				return Boolean.valueOf(node.getTextContent().trim());
			}
		};
	}
}
