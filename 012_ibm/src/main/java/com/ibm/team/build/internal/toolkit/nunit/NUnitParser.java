/*
 * Turns NUnit XML result files into JUnit-style suite records by handling SAX callbacks from the
 * inherited parse step. Each outermost test-suite element with a non-empty name opens a suite.
 * Nested named suites are only tracked on a stack, so their closing tags do not close the outer
 * suite. Executed test-case elements become test case records, and message and stack-trace text
 * becomes their failure data. When the outer suite closes, its collected cases are bundled into
 * one suite record and the case list is emptied for the next suite.
 */
package com.ibm.team.build.internal.toolkit.nunit;

import com.ibm.team.build.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NUnitParser extends UnitParser {

  private static final String TESTSUITE_QNAME = "test-suite";
  private static final String TESTCLASS_QNAME = "test-case";
  private static final String MESSAGE_QNAME = "message";
  private static final String STACKTRACE_QNAME = "stack-trace";

  private static final String NAME_ATTRIBUTE_NAME = "name";
  private static final String TIME_ATTRIBUTE_NAME = "time";
  private static final String EXECUTED_ATTRIBUTE_NAME = "executed";
  private static final String SUCCESS_ATTRIBUTE_NAME = "success";

  private List<JUnitParserTestSuiteData> fTestSuites = new ArrayList<JUnitParserTestSuiteData>();
  private List<JUnitParserTestCaseData> fTestCases = new ArrayList<JUnitParserTestCaseData>();
  /**
   * True while an outermost suite is open; the first named test-suite tag sets it, and its
   * matching close clears it.
   */
  private boolean fFlagged = false;
  /**
   * Holds the success attribute of the current test case and starts at true, so message text is
   * stored as a failure only for a case marked unsuccessful.
   */
  private boolean fIsSuccess = true;
  private String fCurrentTestSuite;
  private long fCurrentTestSuiteTime;
  /**
   * Names of named suites nested inside the open outer suite; a non-empty stack at a closing
   * test-suite tag means an inner suite is ending.
   */
  private Stack<String> fRecord = new Stack<String>();
  private JUnitParserTestCaseData fCurrentTest;

  private StringBuilder fBuilder;

  public NUnitParser() {
    super();
  }

  @Override
  public void parse(InputStream inputStream) throws IOException,
      SAXException, ParserConfigurationException {
    // Resets suite state so one instance can parse several files, each starting with no open suite
    // and no leftover results.
    fFlagged = false;
    fTestSuites.clear();
    fRecord.clear();
    fTestCases.clear();
    super.parse(inputStream);
  }

  public JUnitParserTestSuiteData[] getTestSuites() {
    return fTestSuites.toArray(new JUnitParserTestSuiteData[fTestSuites
        .size()]);
  }

  /**
   * Keeps the text after whichever separator, backslash or slash, comes last, e.g.
   * "C:\build\bin/Tests.dll" gives "Tests.dll"; a name with neither separator is returned
   * unchanged.
   */
  private String getName(String name) {
    int backIndex = name.lastIndexOf('\\');
    int forwardIndex = name.lastIndexOf('/');

    if (backIndex == -1) {
      if (forwardIndex == -1) {
        return name;
      } else {
        return name.substring(forwardIndex + 1);
      }
    }

    if (forwardIndex == -1) {
      return name.substring(backIndex + 1);
    }

    if (backIndex > forwardIndex) {
      return name.substring(backIndex + 1);
    }

    return name.substring(forwardIndex + 1);
  }

  private static long getTime(Attributes attributes, String qName) {
    String value = attributes.getValue(qName);
    if (value == null) {
      return 0L;
    }
    try {
      // NUnit times are in seconds, so "0.125" becomes 125 milliseconds; a missing or non-numeric
      // value gives 0.
      return (long) (Double.parseDouble(value) * 1000);
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  private static long getTime(Attributes attributes) {
    return getTime(attributes, TIME_ATTRIBUTE_NAME);
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    if (qName.equals(TESTSUITE_QNAME)) {
      String name = attributes.getValue(NAME_ATTRIBUTE_NAME);
      // Suites with an empty name are neither opened nor pushed on the nested stack.
      if (name.length() > 0) {
        if (!fFlagged) {
          fCurrentTestSuite = getName(name);
          fCurrentTestSuiteTime = getTime(attributes);
          fFlagged = true;
        } else {
          // Outer suite already open, so this suite's cases are merged into it, and its name is
          // kept only to balance the matching close.
          fRecord.push(name);
        }
      }
    } else if (qName.equals(TESTCLASS_QNAME)) {
      // Cases whose executed attribute is not "true" (ignoring case) are skipped, which leaves
      // fCurrentTest null so the closing tag adds nothing.
      if (!Boolean.parseBoolean(attributes.getValue(EXECUTED_ATTRIBUTE_NAME))) {
        return;
      }
      fIsSuccess = Boolean.parseBoolean(attributes
          .getValue(SUCCESS_ATTRIBUTE_NAME));
      String name = attributes.getValue(NAME_ATTRIBUTE_NAME);
      // Splits the qualified name at the last dot, e.g. "Tests.Math.AddTest" gives test name
      // "AddTest" and class name "Tests.Math".
      int index = name.lastIndexOf('.');
      long time = getTime(attributes);
      fCurrentTest = new JUnitParserTestCaseData(
          name.substring(index + 1), name.substring(0, index), time);
    } else if (qName.equals(MESSAGE_QNAME)) {
      fBuilder = new StringBuilder();
    } else if (qName.equals(STACKTRACE_QNAME)) {
      fBuilder = new StringBuilder();
    }
  }

  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    if (fBuilder != null) {
      String string = new String(ch, start, length);
      // Chunks made only of whitespace are dropped, so indentation around message and stack-trace
      // text is not collected.
      if (string.trim().length() > 0) {
        fBuilder.append(ch, start, length);
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    if (qName.equals(TESTSUITE_QNAME)) {
      // An empty stack means this closing tag belongs to the open outer suite, which is now turned
      // into a suite record.
      if (fRecord.isEmpty()) {
        if (fFlagged) {
          int failures = 0;
          for (JUnitParserTestCaseData testCase : fTestCases) {
            if (testCase.isFailure()) {
              failures++;
            }
          }

          // The failure count comes from the collected cases, and the error count is always 0
          // because NUnit results are stored only as failures here.
          JUnitParserTestSuiteData data = new JUnitParserTestSuiteData(
              fCurrentTestSuite, fTestCases.size(), failures, 0,
              fCurrentTestSuiteTime);
          for (JUnitParserTestCaseData testCase : fTestCases) {
            data.addTestCase(testCase);
          }

          fTestSuites.add(data);
          fTestCases.clear();
          fFlagged = false;
        }
      } else {
        fRecord.pop();
      }
    } else if (qName.equals(TESTCLASS_QNAME)) {
      // Null when the case was skipped as not executed.
      if (fCurrentTest != null) {
        fTestCases.add(fCurrentTest);
      }
      // Resets to the default so a later message outside a failed case is not recorded as a
      // failure.
      fIsSuccess = true;
      fCurrentTest = null;
    } else if (qName.equals(MESSAGE_QNAME)) {
      // Failure data is created only for a failed case, and only its message is set here; the
      // stack trace is added when a stack-trace element closes.
      if (!fIsSuccess) {
        if (fCurrentTest != null) {
          fCurrentTest.setFailureData(new JUnitParserFailureData(fBuilder
              .toString(), null));
        }
      }
      fBuilder = null;
    } else if (qName.equals(STACKTRACE_QNAME)) {
      if (fCurrentTest != null) {
        // Expects the failure data created when a preceding message element closed on this failed
        // case.
        fCurrentTest.getFailureData().setStackTrace(fBuilder.toString());
      }
      fBuilder = null;
    }

  }

}
