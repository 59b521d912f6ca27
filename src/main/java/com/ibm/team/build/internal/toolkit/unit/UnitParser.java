/*
 * Base SAX handler for unit-test logs: parse reads a stream while this object receives both
 * content events and recoverable errors, and subclasses supply the content callbacks and
 * getTestSuites.
 */
package com.ibm.team.build.internal.toolkit.unit;

import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;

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

public abstract class UnitParser extends DefaultHandler {

    private List<String> parseErrors = new ArrayList<String>();
    
	public void parse( final InputStream s ) throws SAXException, IOException {
		// Cleared on each call, so getParseErrors reports only the latest parse.
		parseErrors.clear();
		final XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setContentHandler( this );
        // Registering this as error handler routes recoverable errors to error() instead of the
        // default handling, which ignores them.
        reader.setErrorHandler( this );
        // don't load external DTDs or external entities
        reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false ); //$NON-NLS-1$  
        reader.setFeature( "http://xml.org/sax/features/external-general-entities", false ); //$NON-NLS-1$
        reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ); //$NON-NLS-1$

        try {
			final InputSource source = new InputSource();
			source.setByteStream( s );

            reader.parse( source );
		} finally {
			// The stream is closed here even when parsing throws, so callers need not close it.
			s.close();
		}
	}

	/**
	 * Records recoverable parse errors instead of ignoring them
	 */
    @Override
	public final void error(SAXParseException exception) throws SAXException {
		// Only recoverable errors are kept; fatal ones still abort the parse through the default
		// handler.
		parseErrors.add(exception.getLocalizedMessage());
	}

	/**
	 * Returns the list of errors that were encountered during parsing
	 * @return parse errors
	 */
	public final String []getParseErrors(){
		return parseErrors.toArray(new String[parseErrors.size()]);
	}

	public abstract JUnitParserTestSuiteData[] getTestSuites();
}
