package com.ibm.team.process.internal.common.util;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Helpers for the XML the process component reads from the server and writes into process
 * configuration source.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * Parses the XML the stream gives, namespace aware. The stream is not closed.
	 * 
	 * @throws TeamRepositoryException if the stream cannot be read or holds no well-formed XML
	 */
	public static Document getXmlDocument(InputStream inputStream) throws TeamRepositoryException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(inputStream);
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Replaces the predefined XML entities and numeric character references by the characters
	 * they stand for; <code>null</code> gives <code>null</code>. Text that is not a known reference
	 * is kept as it is.
	 */
	public static String unescapeXML(String text) {
		if (text == null || text.indexOf('&') == -1) {
			return text;
		}
		StringBuilder result = new StringBuilder(text.length());
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if (end == -1) {
				result.append(c);
				i++;
				continue;
			}
			String reference = text.substring(i + 1, end);
			String replacement = resolveReference(reference);
			if (replacement == null) {
				result.append(c);
				i++;
			} else {
				result.append(replacement);
				i = end + 1;
			}
		}
		return result.toString();
	}

	private static String resolveReference(String reference) {
		if ("lt".equals(reference)) //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		if ("gt".equals(reference)) //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		if ("amp".equals(reference)) //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		if ("quot".equals(reference)) //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		if ("apos".equals(reference)) //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		if (reference.length() > 1 && reference.charAt(0) == '#') {
			try {
				int codePoint;
				if (reference.charAt(1) == 'x' || reference.charAt(1) == 'X') {
					codePoint = Integer.parseInt(reference.substring(2), 16);
				} else {
					codePoint = Integer.parseInt(reference.substring(1));
				}
				return new String(Character.toChars(codePoint));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Writes the memento's document as indented XML without an XML declaration, so that it can
	 * stand inside other XML, each line ending with the given delimiter (none after the last).
	 */
	public static String asXMLString(XMLMemento memento, String lineDelimiter) {
		StringWriter writer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(memento.getDocument()), new StreamResult(writer));
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
		String[] lines = writer.toString().split("\r\n|\r|\n"); //$NON-NLS-1$
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				result.append(lineDelimiter);
			}
			result.append(lines[i]);
		}
		return result.toString();
	}
}
