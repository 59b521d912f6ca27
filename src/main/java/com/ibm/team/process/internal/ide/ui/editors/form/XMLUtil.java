package com.ibm.team.process.internal.ide.ui.editors.form;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;

/**
 * Helpers of the process configuration editor for the XML of its aspects: between the elements of
 * the process configuration model, mementos and the source text.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * The memento's document as XML to put into the source, each line ending with the given
	 * delimiter (none after the last).
	 */
	public static String asXMLString(XMLMemento memento, String lineDelimiter) {
		return com.ibm.team.process.internal.common.util.XMLUtil.asXMLString(memento, lineDelimiter);
	}

	/**
	 * As {@link #asXMLString(XMLMemento, String)}, with the platform's line separator.
	 */
	public static String asXMLString(XMLMemento memento) {
		return asXMLString(memento, System.getProperty("line.separator")); //$NON-NLS-1$
	}

	/**
	 * @return the boolean value of the memento's attribute, or the default where it has none
	 */
	public static boolean getBooleanAttribute(IMemento memento, String name, boolean defaultValue) {
		Boolean value = memento.getBoolean(name);
		return value == null ? defaultValue : value.booleanValue();
	}

	/**
	 * @return the boolean value of the element's attribute, or the default where it has none
	 */
	public static boolean getBooleanAttribute(ModelElement element, String name, boolean defaultValue) {
		String value = element.getAttribute(name);
		return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}

	/**
	 * @return a memento of its own holding a copy of the element: its attributes, text and children
	 */
	public static XMLMemento elementToMemento(AbstractElement element) {
		XMLMemento memento = XMLMemento.createWriteRoot(element.getName());
		copy(toDOM(element), memento);
		return memento;
	}

	/**
	 * Adds a copy of the element (attributes, text and children) to the memento as a child.
	 */
	public static void elementToChildMemento(AbstractElement element, IMemento memento) {
		copy(toDOM(element), memento.createChild(element.getName()));
	}

	/**
	 * @return the text escaped to stand between the quotes of an XML attribute, its line breaks kept
	 */
	public static String toAttributeXML(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': builder.append("&amp;"); break; //$NON-NLS-1$
			case '<': builder.append("&lt;"); break; //$NON-NLS-1$
			case '>': builder.append("&gt;"); break; //$NON-NLS-1$
			case '"': builder.append("&quot;"); break; //$NON-NLS-1$
			case '\'': builder.append("&apos;"); break; //$NON-NLS-1$
			case '\n': builder.append("&#10;"); break; //$NON-NLS-1$
			case '\r': builder.append("&#13;"); break; //$NON-NLS-1$
			case '\t': builder.append("&#9;"); break; //$NON-NLS-1$
			default: builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * @return the text with each line break ("\r\n", "\r" or "\n") made a "\n"
	 */
	public static String convertLineSeparators(String text) {
		return text.replace("\r\n", "\n").replace('\r', '\n'); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Element toDOM(AbstractElement element) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element holder = document.createElement("holder"); //$NON-NLS-1$
			element.appendElement(holder, document);
			return (Element) holder.getFirstChild();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void copy(Element element, IMemento memento) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			memento.putString(attribute.getNodeName(), attribute.getNodeValue());
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				copy((Element) child, memento.createChild(child.getNodeName()));
			} else if (child instanceof Text && ((Text) child).getData().trim().length() > 0) {
				memento.putTextData(((Text) child).getData());
			}
		}
	}
}
