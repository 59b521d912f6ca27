/*
 * Collects, in document order, the text of the uuid element inside each file element of an XML
 * document, returning one string per file. A SAX reader calls back into this handler. startElement
 * opens a uuid text buffer and characters fills it. endElement for uuid stores the text, and
 * endElement for file adds it to the list.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class will parse a file set file and return all of the UUIDs used.
 */

public class DependencySetFileParser extends DefaultHandler {

	// ----------------------------------------------------- Instance Variables

	private final XMLReader fParser;

	/**
	 * Result list, replaced with a new list at the start of each parse.
	 */
	private List<String> fDependencyFiles;

	/**
	 * Reset to empty when a file starts, so a file without a uuid adds an empty string; if a file
	 * holds several uuid elements, the last one wins.
	 */
	private String fileId;

	private StringBuilder chars;

	/**
	 * True only between a uuid start and end tag, so text anywhere else is ignored.
	 */
	private boolean inUuid;

	// ----------------------------------------------------------- Constructors

	public DependencySetFileParser() throws SAXException {
		inUuid = false;
		fParser = XMLReaderFactory.createXMLReader();
		// do not resolve external entities or DTDs
		disableFeature("http://xml.org/sax/features/external-general-entities"); //$NON-NLS-1$
		disableFeature("http://xml.org/sax/features/external-parameter-entities"); //$NON-NLS-1$
		disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd"); //$NON-NLS-1$
		fParser.setContentHandler(this);
		fParser.setDTDHandler(this);
		fParser.setEntityResolver(this);
		fParser.setErrorHandler(this);
	}

	/**
	 * Unsupported features are skipped silently, so the constructor still works with readers that
	 * lack them.
	 */
	private void disableFeature(String feature) {
		try {
			fParser.setFeature(feature, false);
		} catch (SAXException e) {
			// the parser does not support this feature
		}
	}

	// ---------------------------------------------------------- Public Methods

	public List<String> parse(InputStream inputStream) throws SAXException, IOException {
		fDependencyFiles = new ArrayList<String>();
		fParser.parse(new InputSource(inputStream));
		return fDependencyFiles;
	}
	
	public List<String> parse(String input) throws SAXException, IOException {
		// Encodes the string with the platform default charset before parsing.
		return parse(new ByteArrayInputStream(input.getBytes()));
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// The name file is matched ignoring case, but uuid must match exactly.
		if (localName.equalsIgnoreCase("file")) { //$NON-NLS-1$
			fileId = ""; //$NON-NLS-1$
		} else if (localName.equals("uuid")){ //$NON-NLS-1$
			inUuid = true;
			chars = new StringBuilder();
		}

	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("file")) { //$NON-NLS-1$
			fDependencyFiles.add(fileId);

		} else if (localName.equals("uuid")){ //$NON-NLS-1$
			fileId = chars.toString();
			inUuid = false;
		}
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		if (inUuid) {
			chars.append(new String(ch, start, length));
		}
	}

}
