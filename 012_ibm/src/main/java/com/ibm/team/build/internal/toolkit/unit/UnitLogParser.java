/*
 * Links one log file to the format-specific SAX handler that a subclass supplies, and passes
 * parsing, suite results and collected parse errors through to that handler.
 */
package com.ibm.team.build.internal.toolkit.unit;

import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class UnitLogParser {

  private File fLogFile;
  private String fName;
  private UnitParser unitParser;

  public UnitLogParser(File logFile) {
    fLogFile = logFile;
    fName = fLogFile.getName();

    // Called from the constructor, so subclass implementations run before the subclass's own
    // fields are initialized.
    unitParser = createUnitParser();
  }

  public UnitParser getUnitParser() {
    return unitParser;
  }

  public String getFileName() {
    return fName;
  }

  public final void parse() throws IOException, SAXException,
      ParserConfigurationException {
    // The stream opened here is closed by UnitParser.parse when parsing ends.
    parse(new FileInputStream(fLogFile));
  }

  public void parse(InputStream inputStream) throws IOException,
      SAXException, ParserConfigurationException {
    unitParser.parse(inputStream);
  }

  public JUnitParserTestSuiteData[] getTestSuites() {
    return unitParser.getTestSuites();
  }

  public String[] getParseErrors() {
    return unitParser.getParseErrors();
  }

  protected abstract UnitParser createUnitParser();
}
