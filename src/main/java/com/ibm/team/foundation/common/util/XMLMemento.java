package com.ibm.team.foundation.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An {@link IMemento} kept as an element of a DOM document, which can be read from and
 * saved as XML.
 */
public final class XMLMemento implements IMemento {

	private static final String PLUGIN_ID = "com.ibm.team.foundation.common"; //$NON-NLS-1$

	/**
	 * the attribute that holds the id of a child made with an id: the key of Eclipse's workbench
	 * memento (org.eclipse.ui.IMemento.TAG_ID), so that it does not meet the "id" attribute that
	 * callers put themselves
	 */
	private static final String ID_ATTRIBUTE = "IMemento.internal.id"; //$NON-NLS-1$

	private final Document fDocument;
	private final Element fElement;

	private XMLMemento(Document document, Element element) {
		fDocument = document;
		fElement = element;
	}

	/**
	 * Reads a memento from the XML the reader gives; its root element becomes the memento.
	 *
	 * @throws CoreException if the reader cannot be read or holds no well-formed XML
	 */
	public static XMLMemento createReadRoot(Reader reader) throws CoreException {
		String message;
		Exception cause;
		try {
			DocumentBuilder parser = newDocumentBuilder();
			Document document = parser.parse(new InputSource(reader));
			Element root = document.getDocumentElement();
			if (root != null) {
				return new XMLMemento(document, root);
			}
			message = "The XML document has no root element"; //$NON-NLS-1$
			cause = null;
		} catch (ParserConfigurationException e) {
			message = "The XML parser could not be created"; //$NON-NLS-1$
			cause = e;
		} catch (IOException e) {
			message = "The XML could not be read"; //$NON-NLS-1$
			cause = e;
		} catch (SAXException e) {
			message = "The XML could not be parsed"; //$NON-NLS-1$
			cause = e;
		}
		throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message, cause));
	}

	/**
	 * Creates an empty memento whose root element has the given type.
	 */
	public static XMLMemento createWriteRoot(String type) {
		try {
			Document document = newDocumentBuilder().newDocument();
			Element element = document.createElement(type);
			document.appendChild(element);
			return new XMLMemento(document, element);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder();
	}

	public IMemento createChild(String type) {
		Element child = fDocument.createElement(type);
		fElement.appendChild(child);
		return new XMLMemento(fDocument, child);
	}

	public IMemento createChild(String type, String id) {
		IMemento child = createChild(type);
		child.putString(ID_ATTRIBUTE, id);
		return child;
	}

	public IMemento getChild(String type) {
		NodeList nodes = fElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && type.equals(node.getNodeName())) {
				return new XMLMemento(fDocument, (Element) node);
			}
		}
		return null;
	}

	public IMemento[] getChildren(String type) {
		List<IMemento> result = new ArrayList<IMemento>();
		NodeList nodes = fElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && (type == null || type.equals(node.getNodeName()))) {
				result.add(new XMLMemento(fDocument, (Element) node));
			}
		}
		return result.toArray(new IMemento[result.size()]);
	}

	public IMemento[] getChildren() {
		return getChildren(null);
	}

	public String getType() {
		return fElement.getNodeName();
	}

	public String getID() {
		return getString(ID_ATTRIBUTE);
	}

	public String getString(String key) {
		Attr attr = fElement.getAttributeNode(key);
		return attr == null ? null : attr.getValue();
	}

	public Integer getInteger(String key) {
		String value = getString(key);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Long getLong(String key) {
		String value = getString(key);
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Boolean getBoolean(String key) {
		String value = getString(key);
		return value == null ? null : Boolean.valueOf(value.trim());
	}

	public String getTextData() {
		Text text = getTextNode();
		return text == null ? null : text.getData();
	}

	private Text getTextNode() {
		NodeList nodes = fElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Text) {
				return (Text) node;
			}
		}
		return null;
	}

	/**
	 * Sets an attribute; a <code>null</code> value removes it.
	 */
	public void putString(String key, String value) {
		if (value == null) {
			fElement.removeAttribute(key);
			return;
		}
		fElement.setAttribute(key, value);
	}

	public void putInteger(String key, int value) {
		fElement.setAttribute(key, String.valueOf(value));
	}

	public void putLong(String key, long value) {
		fElement.setAttribute(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		fElement.setAttribute(key, String.valueOf(value));
	}

	public void putTextData(String data) {
		Text text = getTextNode();
		if (text == null) {
			fElement.insertBefore(fDocument.createTextNode(data), fElement.getFirstChild());
		} else {
			text.setData(data);
		}
	}

	private void removeChild(IMemento child) {
		Element element = ((XMLMemento) child).fElement;
		if (element.getParentNode() == fElement) {
			fElement.removeChild(element);
		}
	}

	public void removeChildren(String type) {
		for (IMemento child : getChildren(type)) {
			removeChild(child);
		}
	}

	/**
	 * @return the DOM document that holds this memento
	 */
	public Document getDocument() {
		return fDocument;
	}

	/**
	 * Writes the whole document this memento belongs to as indented XML.
	 */
	public void save(Writer writer) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(fDocument), new StreamResult(writer));
			writer.flush();
		} catch (TransformerException e) {
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
	}

	/**
	 * @return the XML of the whole document this memento belongs to
	 */
	public String asXMLString() {
		StringWriter writer = new StringWriter();
		try {
			save(writer);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	@Override
	public String toString() {
		return asXMLString();
	}
}
