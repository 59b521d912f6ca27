package com.ibm.team.process.internal.common.util;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Helpers for the XML the process component reads from the server and writes into process
 * configuration source.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * Parses the XML the stream gives, namespace aware. The stream is not closed. Hands on to the
	 * process authoring's {@link XmlUtil#getXmlDocument(InputStream)}.
	 * 
	 * @throws TeamRepositoryException if the stream cannot be read or holds no well-formed XML
	 */
	public static Document getXmlDocument(InputStream inputStream) throws TeamRepositoryException {
		try {
			return XmlUtil.getXmlDocument(inputStream);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e.getCause() != null ? e.getCause() : e);
		}
	}

	/**
	 * Replaces the predefined XML entities by the characters they stand for; <code>null</code>
	 * gives <code>null</code>. Hands on to the process authoring's {@link XMLHelper#unescapeXML(String)}.
	 */
	public static String unescapeXML(String text) {
		return XMLHelper.unescapeXML(text);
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
