/*
 * Base SAX handler that subclasses extend with callbacks for one test log format. It builds a
 * parser with external entities and external DTD loading turned off, feeds it the stream, and
 * collects recoverable parse errors as messages. Callers read these after parsing, together with
 * the suites the subclass has built.
 */
package com.ibm.team.build.internal.toolkit.unit;

import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class UnitParser extends DefaultHandler {

  protected static final String NEW_LINE = System
      .getProperty("line.separator");

  private List<String> parseErrors = new ArrayList<String>();

  public UnitParser() {
    super();
  }

  public void parse(InputStream inputStream) throws SAXException,
      IOException, ParserConfigurationException {
    // Errors are kept only from the latest parse, so repeated parses on one instance do not pile
    // up errors.
    parseErrors.clear();
    SAXParserFactory factory = SAXParserFactory.newInstance();

    // Guard against XML external entities (CWE-611)
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);

    SAXParser saxParser = factory.newSAXParser();

    // Do not load external DTDs (CWE-611)
    XMLReader xmlReader = saxParser.getXMLReader();
    xmlReader.setContentHandler(this);
    xmlReader.setErrorHandler(this);
    xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    try {
      InputSource inputSource = new InputSource();
      inputSource.setByteStream(inputStream);
      xmlReader.parse(inputSource);
    } finally {
      // The stream is closed even when parsing throws, so callers must not reuse it.
      inputStream.close();
    }
  }

  @Override
  public final void error(SAXParseException exception)
      throws SAXException {
    // Recoverable errors are recorded and parsing continues; fatal errors still throw through the
    // inherited handler, which stops the parse.
    parseErrors.add(exception.getLocalizedMessage());
  }

  public final String[] getParseErrors() {
    return parseErrors.toArray(new String[parseErrors.size()]);
  }

  public abstract JUnitParserTestSuiteData[] getTestSuites();
}
