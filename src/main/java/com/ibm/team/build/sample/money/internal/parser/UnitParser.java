/*
 * Base SAX handler for test logs. parse wires this object into a new XMLReader as both content and
 * error handler. Subclasses receive the element callbacks and expose the result through
 * getTestSuites.
 */
package com.ibm.team.build.sample.money.internal.parser;

import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestSuiteData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Unit test log file parser.
 *
 */
public abstract class UnitParser extends DefaultHandler {
	/**
	 * Errors collected while parsing
	 */
	private List<String> parseErrors= new ArrayList<String>();

	public void parse(InputStream inputStream) throws SAXException, IOException {
		// Clearing here means getParseErrors reports only the most recent parse.
		parseErrors.clear();
		XMLReader xmlReader= XMLReaderFactory.createXMLReader();
		xmlReader.setContentHandler(this);
		xmlReader.setErrorHandler(this);
		// With external DTDs and external entities switched off, only the given stream is read.
		// setFeature throws SAXNotRecognizedException if the reader does not support one of these
		// features.
		xmlReader.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", //$NON-NLS-1$
				false);
		xmlReader.setFeature(
				"http://xml.org/sax/features/external-general-entities", //$NON-NLS-1$
				false);
		xmlReader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", //$NON-NLS-1$
				false);
		try {
			InputSource inputSource = new InputSource();
			inputSource.setByteStream(inputStream);
			xmlReader.parse(inputSource);
		} finally {
			// Closes the caller's stream even when parsing throws.
			inputStream.close();
		}
	}

	public final void error(SAXParseException exception)
	throws SAXException {
		// Recoverable errors are recorded and parsing goes on; fatal errors still reach
		// DefaultHandler.fatalError, which throws.
		parseErrors.add(exception.getLocalizedMessage());
	}

	/**
	 * @return errors that occurred while parsing; if any
	 */
	public final String[] getParseErrors() {
		// Returns a new array, so changing it leaves the stored list unchanged.
		return parseErrors.toArray(new String[parseErrors.size()]);
	}

	/**
	 * @return The test suites; or <code>null</code> if the log has not been parsed
	 *         yet.
	 */
	public abstract JUnitParserTestSuiteData[] getTestSuites();

}
