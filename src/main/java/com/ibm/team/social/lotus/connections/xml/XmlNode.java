/*
 * Wraps a DOM Node with helpers for reading, XPath selection, appending children, setting
 * attributes and serializing. Every method here that returns a single node goes through
 * createFromJavaNode, so an absent DOM node comes back as null rather than as an empty wrapper.
 * XmlDocument extends this class and points _node at its Document, so queries and serialization
 * start from the document root.
 */
package com.ibm.team.social.lotus.connections.xml;

import com.ibm.team.social.common.JTextUtil;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Minimal functionality to assimilate both single nodes and live nodes in an XmlDocument.
 */
public class XmlNode {

	protected static XPathFactory s_factory = XPathFactory.newInstance();

	/**
	 * Package-private so XmlDocument can point it at the parsed Document.
	 */
	Node _node;

	public XmlNode() {
		_node = null;
	}

	public XmlNode(Node javaNode) {
		_node = javaNode;
	}

	public Node javaNode() {
		return _node;
	}

	public XmlAttributes getAttributes() {
		return new XmlAttributes(_node.getAttributes());
	}
	/**
	 * Returns the attribute's text, or an empty string when the element has no attribute of that
	 * name, so a missing attribute reads the same as an empty one.
	 */
	public String getAttribute(String attr) {
	    XmlAttributes xmlAttrs = this.getAttributes();
	    XmlNode ndAttr = xmlAttrs.getNamedItem(attr);
	    return (ndAttr != null ? ndAttr.getInnerText() : ""); //$NON-NLS-1$
	}
	public XmlNodeList getChildNodes() {
		return new XmlNodeList(_node.getChildNodes());
	}

	public XmlNode getFirstChild() {
		return XmlNode.createFromJavaNode(_node.getFirstChild());
	}

	public XmlNode getParentNode() {
		Node parentNode = _node.getParentNode();
		return createFromJavaNode(parentNode);
	}

	public String getValue() {
		return _node.getNodeValue();
	}

	public String getName() {
		return _node.getNodeName();
	}

	/**
	 * Nodes made without a namespace, such as attributes from setAttribute, have no local name, so
	 * the full name is returned instead.
	 */
	public String getLocalName() {
		return _node.getLocalName() != null ? _node.getLocalName() : getName();
	}

	public String getInnerText() {
		return _node.getTextContent();
	}

	public void setInnerText(String text) {
		_node.setTextContent(text);
	}

	/**
	 * Evaluates the expression relative to this node, with prefixes resolved from nsmgr, using a
	 * fresh XPath from the shared factory. An invalid expression or no match gives null.
	 */
	public XmlNode selectSingleNode(String xpathexpr, XmlNamespaceManager nsmgr) {
		Node resNode = null;
		try {
			XPath xpath = s_factory.newXPath();
			xpath.setNamespaceContext(nsmgr.getNSCtx());
			XPathExpression expr = xpath.compile(xpathexpr);
			Object result = null;
			result = expr.evaluate(_node, XPathConstants.NODE);
			resNode = (Node) result;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return createFromJavaNode(resNode);
	}

	/**
	 * Works like selectSingleNode but returns every match; on an invalid expression the returned
	 * list wraps null.
	 */
	public XmlNodeList selectNodes(String xpathexpr, XmlNamespaceManager nsmgr) {
		NodeList resNodes = null;
		try {
			XPath xpath = s_factory.newXPath();
			xpath.setNamespaceContext(nsmgr.getNSCtx());
			XPathExpression expr = xpath.compile(xpathexpr);
			Object result = null;
			result = expr.evaluate(_node, XPathConstants.NODESET);
			resNodes = (NodeList) result;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return new XmlNodeList(resNodes);
	}

	/**
	 * Returns a wrapper for the appended DOM node, which is newChild's own node; newChild must
	 * belong to this node's document.
	 */
	public XmlNode appendChild(XmlNode newChild) {
		return createFromJavaNode(_node.appendChild(newChild.javaNode()));
	}

	/**
	 * Uses a non-namespaced attribute; setNamedItem replaces any existing attribute of the same
	 * name.
	 */
	public void setAttribute(String name, String value) {
		// Need to create the attribute as an XML node
		Node ndAttr = _node.getOwnerDocument().createAttribute(name);
		ndAttr.setNodeValue(value);
		_node.getAttributes().setNamedItem(ndAttr);
	}

	static public XmlNode createFromJavaNode(Node javaNd) {
		return (javaNd == null ? null : new XmlNode(javaNd));
	}

	// Retrieves an XML string for a context-specific XML node
	public String toString() {
		// Create a transformer for this node.
		TransformerFactory tf = TransformerFactory.newInstance();
		// The default transformer copies the node unchanged and writes an XML declaration before
		// it, which toStringNoXmlHeader strips. Null is returned if setup or the transform fails.
		Transformer transformer = null;
		try {
			transformer = tf.newTransformer();
			DOMSource source = new DOMSource(javaNode());
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);

			transformer.transform(source, result);
			String sResult = sw.toString();
			return sResult;

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return null;

	}
	public String toStringNoXmlHeader() {
		String strXml = this.toString();
		if (JTextUtil.IsNullOrEmpty(strXml))
			return strXml;
		
		String xmlHeadEnd = "?>"; //$NON-NLS-1$
		int endHeader = strXml.indexOf(xmlHeadEnd);
		// Strips only a header that contains xml version before its first ?>. For example, <?xml
		// version="1.0" encoding="UTF-8"?><entry/> becomes <entry/>, and null or empty text is
		// returned as is.
		if (endHeader > 0) {
			// Strip of the xml information at the beginning of the XML
			int idxTag = strXml.indexOf("xml version");  //$NON-NLS-1$
			if (idxTag != -1 && idxTag < endHeader)
				strXml = strXml.substring(endHeader + xmlHeadEnd.length());
		}
		return strXml;
	}
}
