package com.ibm.team.rtc.common.scriptengine.environment.browser;

import java.util.Locale;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Markup helpers of the browser environment. The environment's document keeps element and
 * attribute names in upper case (see DOMDocumentScriptType.createElement and the attribute
 * accessors of DOMElementScriptType), so parsed markup is brought to that form and written out as
 * it is stored.
 */
public class HTMLUtils {

	/** Elements that have no content in HTML: written as an empty tag when they have no children. */
	private static final String[] EMPTY_ELEMENTS = { "AREA", "BASE", "BR", "COL", "HR", "IMG", "INPUT", "LINK", "META", "PARAM" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private HTMLUtils() {
	}

	/**
	 * Returns the markup of the given nodes and all their descendants, one after the other.
	 */
	public static String getOuterHTML(NodeList nodes) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < nodes.getLength(); i++) {
			append(nodes.item(i), result);
		}
		return result.toString();
	}

	/**
	 * Brings the names of the given elements, of their attributes and of all their descendants to
	 * upper case, the form in which the environment's document stores them.
	 */
	public static void toUpperCase(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				toUpperCase((Element) node);
			}
		}
	}

	private static void toUpperCase(Element element) {
		Document document = element.getOwnerDocument();
		String name = element.getNodeName();
		String upperName = name.toUpperCase(Locale.ROOT);
		if (!name.equals(upperName)) {
			element = (Element) document.renameNode(element, element.getNamespaceURI(), upperName);
		}
		NamedNodeMap attributes = element.getAttributes();
		Attr[] attrs = new Attr[attributes.getLength()];
		for (int i = 0; i < attrs.length; i++) {
			attrs[i] = (Attr) attributes.item(i);
		}
		for (Attr attr : attrs) {
			String attrName = attr.getNodeName();
			String upperAttrName = attrName.toUpperCase(Locale.ROOT);
			if (!attrName.equals(upperAttrName)) {
				document.renameNode(attr, attr.getNamespaceURI(), upperAttrName);
			}
		}
		toUpperCase(element.getChildNodes());
	}

	private static void append(Node node, StringBuilder result) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			appendElement((Element) node, result);
			break;
		case Node.TEXT_NODE:
			appendEscaped(node.getNodeValue(), false, result);
			break;
		case Node.CDATA_SECTION_NODE:
			result.append("<![CDATA[").append(node.getNodeValue()).append("]]>"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case Node.COMMENT_NODE:
			result.append("<!--").append(node.getNodeValue()).append("-->"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			result.append("<?").append(node.getNodeName()).append(' ').append(node.getNodeValue()).append("?>"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case Node.ENTITY_REFERENCE_NODE:
			result.append('&').append(node.getNodeName()).append(';');
			break;
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				append(children.item(i), result);
			}
			break;
		default:
			// document types, entities and notations have no markup in a document's content
			break;
		}
	}

	private static void appendElement(Element element, StringBuilder result) {
		String name = element.getNodeName();
		result.append('<').append(name);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			result.append(' ').append(attr.getNodeName()).append("=\""); //$NON-NLS-1$
			appendEscaped(attr.getNodeValue(), true, result);
			result.append('"');
		}
		NodeList children = element.getChildNodes();
		if (children.getLength() == 0 && isEmptyElement(name)) {
			result.append("/>"); //$NON-NLS-1$
			return;
		}
		result.append('>');
		for (int i = 0; i < children.getLength(); i++) {
			append(children.item(i), result);
		}
		result.append("</").append(name).append('>'); //$NON-NLS-1$
	}

	private static boolean isEmptyElement(String name) {
		String upperName = name.toUpperCase(Locale.ROOT);
		for (String emptyElement : EMPTY_ELEMENTS) {
			if (emptyElement.equals(upperName)) {
				return true;
			}
		}
		return false;
	}

	private static void appendEscaped(String value, boolean attribute, StringBuilder result) {
		if (value == null) {
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				result.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				result.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				result.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				if (attribute) {
					result.append("&quot;"); //$NON-NLS-1$
				} else {
					result.append(c);
				}
				break;
			default:
				result.append(c);
			}
		}
	}
}
