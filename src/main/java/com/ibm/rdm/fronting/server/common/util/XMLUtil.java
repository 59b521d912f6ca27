package com.ibm.rdm.fronting.server.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parsing, making, serializing and escaping XML.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * Parses the stream as a namespace-aware document.
	 */
	public static Document parse(InputStream in) throws SAXException, IOException {
		return parse(in, true);
	}

	/**
	 * Parses the stream, which names its own encoding (UTF-8 where it names none).
	 */
	public static Document parse(InputStream in, boolean namespaceAware) throws SAXException, IOException {
		return parse(new InputSource(in), namespaceAware);
	}

	/**
	 * Parses the stream, read in the given encoding.
	 */
	public static Document parse(InputStream in, String encoding, boolean namespaceAware)
			throws SAXException, IOException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding);
		return parse(source, namespaceAware);
	}

	/**
	 * Parses the text of a document.
	 */
	public static Document parse(String text, boolean namespaceAware) throws SAXException, IOException {
		return parse(new InputSource(new StringReader(text)), namespaceAware);
	}

	/**
	 * Parses the characters as a namespace-aware document.
	 */
	public static Document parse(Reader reader) throws SAXException, IOException {
		return parse(reader, true);
	}

	/**
	 * Parses the characters of a document.
	 */
	public static Document parse(Reader reader, boolean namespaceAware) throws SAXException, IOException {
		return parse(new InputSource(reader), namespaceAware);
	}

	/**
	 * Parses the file.
	 */
	public static Document parse(File file, boolean namespaceAware) throws SAXException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			return parse(in, namespaceAware);
		} finally {
			in.close();
		}
	}

	private static Document parse(InputSource source, boolean namespaceAware) throws SAXException, IOException {
		javax.xml.parsers.DocumentBuilder builder = XMLDocumentBuilderUtil.getDocumentBuilder(namespaceAware);
		if (builder == null) {
			throw new IllegalStateException("No XML document builder"); //$NON-NLS-1$
		}
		try {
			return builder.parse(source);
		} finally {
			XMLDocumentBuilderUtil.returnDocumentBuilder(builder);
		}
	}

	/**
	 * @return a new document with no content
	 */
	public static Document createDocument(boolean namespaceAware) {
		javax.xml.parsers.DocumentBuilder builder = XMLDocumentBuilderUtil.getDocumentBuilder(namespaceAware);
		if (builder == null) {
			throw new IllegalStateException("No XML document builder"); //$NON-NLS-1$
		}
		try {
			return builder.newDocument();
		} finally {
			XMLDocumentBuilderUtil.returnDocumentBuilder(builder);
		}
	}

	/**
	 * @return a new namespace-aware document whose root element has the given namespace and
	 *         qualified name
	 */
	public static Document createDocument(String namespaceURI, String qualifiedName) {
		Document document = createDocument(true);
		document.appendChild(document.createElementNS(namespaceURI, qualifiedName));
		return document;
	}

	/**
	 * @param clone
	 *            true to put copies of the node's children in the fragment and leave the node as
	 *            it is; false to move the children out of the node into the fragment
	 * @return a fragment (of the node's document) holding the node's children in order
	 */
	public static DocumentFragment contents(Node node, boolean clone) {
		Document document = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
		DocumentFragment fragment = document.createDocumentFragment();
		if (clone) {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				fragment.appendChild(child.cloneNode(true));
			}
		} else {
			while (node.getFirstChild() != null) {
				fragment.appendChild(node.getFirstChild());
			}
		}
		return fragment;
	}

	/**
	 * Writes the node as the markup of an XHTML fragment: without an XML declaration, so that it
	 * can sit inside another document.
	 */
	public static String serializeXHTML(Node node) {
		return serializeXHTML(node, new Properties());
	}

	/**
	 * Writes the node as the markup of an XHTML fragment, without an XML declaration; the
	 * properties (transformer output keys) are applied on top.
	 */
	public static String serializeXHTML(Node node, Properties properties) {
		Properties output = new Properties();
		output.setProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		output.setProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		output.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		output.putAll(properties);
		return serialize(node, output);
	}

	/**
	 * Writes the node as XML (with the XML declaration unless the properties leave it out); the
	 * properties (transformer output keys) are applied on top.
	 */
	public static String serializeNonXHTML(Node node, Properties properties) {
		Properties output = new Properties();
		output.setProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		output.setProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		output.putAll(properties);
		return serialize(node, output);
	}

	private static String serialize(Node node, Properties output) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			for (String key : output.stringPropertyNames()) {
				transformer.setOutputProperty(key, output.getProperty(key));
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text with &amp;, &lt;, &gt;, &quot; and &apos; written as entities, so that it
	 *         can stand in element content or an attribute value; null for null
	 */
	public static String escapeStringForXML(String text) {
		return escape(text, true);
	}

	/**
	 * @return the text with &amp;, &lt; and &gt; written as entities, quotes left as they are;
	 *         null for null
	 */
	public static String escapeStringForXMLIgnoreQuotes(String text) {
		return escape(text, false);
	}

	private static String escape(String text, boolean quotes) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append(quotes ? "&quot;" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case '\'':
				sb.append(quotes ? "&apos;" : "'"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Undoes XML escaping: the five named entities and numeric character references become the
	 * characters they stand for; anything else is left as it is. Null gives null.
	 */
	public static String removeXMLEscape(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if (end > i + 1) {
				String name = text.substring(i + 1, end);
				String replacement = entity(name);
				if (replacement != null) {
					sb.append(replacement);
					i = end + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String entity(String name) {
		if ("amp".equals(name)) { //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		} else if ("lt".equals(name)) { //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		} else if ("gt".equals(name)) { //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		} else if ("quot".equals(name)) { //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		} else if ("apos".equals(name)) { //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		} else if (name.startsWith("#")) { //$NON-NLS-1$
			try {
				int code = name.startsWith("#x") || name.startsWith("#X") //$NON-NLS-1$ //$NON-NLS-2$
						? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
