/*
 * Reads an MSTest results XML stream through SAX callbacks and turns it into one test suite.
 * startElement records the run time, suite name and counters, maps each Execution id to the class
 * name of the TestMethod that follows it, and then builds a test case for each UnitTestResult by
 * looking up its executionId in that map. Text inside Message and StackTrace is gathered by
 * characters and attached by endElement to the latest test case. endDocument assembles the suite,
 * so getTestSuites holds a result only after a parse has reached the end of the document.
 */
package com.ibm.team.build.sample.money.internal.parser;

import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestSuiteData;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MSTestParser extends UnitParser {

	private static final String TIMES_QNAME = "Times"; //$NON-NLS-1$
	private static final String TESTRUNCONFIGURATION_QNAME = "TestRunConfiguration"; //$NON-NLS-1$
	private static final String TESTSETTINGS_QNAME = "TestSettings"; //$NON-NLS-1$
	private static final String COUNTERS_QNAME = "Counters"; //$NON-NLS-1$
	private static final String TESTMETHOD_QNAME = "TestMethod"; //$NON-NLS-1$
	private static final String UNITTESTRESULT_QNAME = "UnitTestResult"; //$NON-NLS-1$
	private static final String EXECUTION_QNAME = "Execution"; //$NON-NLS-1$
	private static final String MESSAGE_QNAME = "Message"; //$NON-NLS-1$
	private static final String STACKTRACE_QNAME = "StackTrace"; //$NON-NLS-1$
	private static final String CLASSNAME_ATTNAME = "className"; //$NON-NLS-1$
	private static final String ID_ATTNAME = "id"; //$NON-NLS-1$
	private static final String NAME_ATTNAME = "name"; //$NON-NLS-1$
	private static final String ERROR_ATTNAME = "error"; //$NON-NLS-1$
	private static final String FAILED_ATTNAME = "failed"; //$NON-NLS-1$
	private static final String TIMEOUT_ATTNAME = "timeout"; //$NON-NLS-1$
	private static final String EXECUTIONID_ATTNAME = "executionId"; //$NON-NLS-1$
	private static final String TESTNAME_ATTNAME = "testName"; //$NON-NLS-1$
	private static final String START_ATTNAME = "start"; //$NON-NLS-1$
	private static final String FINISH_ATTNAME = "finish"; //$NON-NLS-1$
	private static final String STARTTIME_ATTNAME = "startTime"; //$NON-NLS-1$
	private static final String ENDTIME_ATTNAME = "endTime"; //$NON-NLS-1$

	/**
	 * The pattern expects exactly three fraction digits and a numeric zone such as +0000, so raw
	 * timestamps go through getTimeString first.
	 */
	private DateFormat fDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ"); //$NON-NLS-1$

	/**
	 * Execution id to class name, with the assembly part removed; TestMethod fills it and
	 * UnitTestResult reads it.
	 */
	private Map<String, String> tests = new HashMap<String, String>();
	private List<JUnitParserTestCaseData> testCases = new LinkedList<JUnitParserTestCaseData>();

	/**
	 * Set by each Execution element and used by the next TestMethod, so an Execution must come
	 * before its TestMethod.
	 */
	private String id;
	private String fTestSuiteName;
	private int fErrors;
	private int fFailed;
	private long fTimeTaken;
	private int fOrdinal = 1;
	private JUnitParserTestSuiteData[] testSuites;
	private JUnitParserTestCaseData fCurrentTestCase;
	private JUnitParserFailureData fCurrentFailureData;
	/**
	 * Non-null only between the start and end tag of a Message or StackTrace, which limits where
	 * characters collects text.
	 */
	private StringBuilder builder;

	public JUnitParserTestSuiteData[] getTestSuites() {
		return testSuites;
	}

	public void parse(InputStream inputStream) throws IOException, SAXException {
		// A fresh one-slot array for each parse; endDocument fills slot 0.
		testSuites = new JUnitParserTestSuiteData[1];
		super.parse(inputStream);
	}

	/**
	 * Replaces the T separator and trims the fraction to milliseconds, adding +0000 when no zone
	 * follows. For example, "2010-05-03T10:15:30.1234567" finds no sign after the dot, so tzIndex
	 * becomes 27; the gap of 8 from the dot is more than 4, so the result is "2010-05-03
	 * 10:15:30.123+0000". The search for a sign starts after the dot, so the hyphens in the date
	 * are never taken as a zone.
	 */
	private String getTimeString(String t) {
		t= t.replace('T', ' ');
		// remove too many second decimals
		int dotIndex= t.lastIndexOf('.');
		if (dotIndex == -1) {
			return t + ".000+0000"; //$NON-NLS-1$
		} else {
			int tzIndex= t.indexOf('+', dotIndex + 1);
			if (tzIndex == -1) {
				tzIndex= t.indexOf('-', dotIndex + 1);
			}
			if (tzIndex == -1) {
				tzIndex= t.length();
				t= t + "+0000"; //$NON-NLS-1$
			}
			// Three or fewer fraction digits are kept as they are.
			if (tzIndex - dotIndex > 4) {
				return t.substring(0, dotIndex + 4) + t.substring(tzIndex);
			}
		}
		return t;
	}

	/**
	 * Returns the gap in milliseconds, or 0 when either attribute is missing or cannot be parsed,
	 * so bad timing data does not stop the parse.
	 */
	private long getDuration(Attributes attributes, String startAttributeName, String endAttributeName) {
		long start, end;
		try {
			start= parseDate(attributes, startAttributeName);
			end= parseDate(attributes, endAttributeName);
			if (start == -1 || end == -1) {
				return 0;
			}
		} catch (ParseException e) {
			return 0;
		}
		return end - start;
	}

	private long parseDate(Attributes attributes, String startAttributeName) throws ParseException {
		String value= attributes.getValue(startAttributeName);
		// -1 marks a missing attribute for getDuration.
		if (value == null) {
			return -1;
		}
		return fDateFormat.parse(getTimeString(value)).getTime();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		if (name.equals(TIMES_QNAME)) {
			fTimeTaken = getDuration(attributes, START_ATTNAME, FINISH_ATTNAME);
		} else if (name.equals(TESTRUNCONFIGURATION_QNAME)) {
			fTestSuiteName = attributes.getValue(NAME_ATTNAME);
		} else if (name.equals(TESTSETTINGS_QNAME)) {
			fTestSuiteName = attributes.getValue(NAME_ATTNAME);
		} else if (name.equals(COUNTERS_QNAME)) {
			// Integer.parseInt throws NumberFormatException when an attribute is missing. Timeouts
			// are counted as failures, so failed="2" with timeout="1" gives 3.
			fErrors = Integer.parseInt(attributes.getValue(ERROR_ATTNAME));
			fFailed = Integer.parseInt(attributes.getValue(FAILED_ATTNAME));
			fFailed += Integer.parseInt(attributes.getValue(TIMEOUT_ATTNAME));
		}  else if (name.equals(EXECUTION_QNAME)){
			id = attributes.getValue(ID_ATTNAME);
		} else if (name.equals(TESTMETHOD_QNAME)){
			String className = attributes.getValue(CLASSNAME_ATTNAME);
			// strip the assembly part, if present
			int commaIndex = className.indexOf(',');
			if (commaIndex != -1) {
				className = className.substring(0, commaIndex);
			}
			tests.put(id, className);
		} else if (name.equals(UNITTESTRESULT_QNAME)){
			// An executionId with no earlier TestMethod gives a null class name.
			String className = tests.get(attributes.getValue(EXECUTIONID_ATTNAME));
			String testName = attributes.getValue(TESTNAME_ATTNAME);
			fCurrentTestCase = new JUnitParserTestCaseData(testName, className,
					getDuration(attributes, STARTTIME_ATTNAME, ENDTIME_ATTNAME));
			testCases.add(fCurrentTestCase);
			fOrdinal++;
		} else if (name.equals(MESSAGE_QNAME) || name.equals(STACKTRACE_QNAME)) {
			// Starting a new buffer drops any text left over from an earlier element.
			builder = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (builder != null) {
			builder.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equals(MESSAGE_QNAME)) {
			// The message text is stored as the problem type, with an empty message, so
			// getStackTrace later puts that text in front of the trace.
			fCurrentFailureData = new JUnitParserFailureData(builder.toString(), ""); //$NON-NLS-1$
			fCurrentTestCase.setFailureData(fCurrentFailureData);
			builder = null;
		} else if (name.equals(STACKTRACE_QNAME)) {
			// Relies on a Message earlier in the same result to have created fCurrentFailureData.
			fCurrentFailureData.setStackTrace(builder.toString());
			builder = null;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// The failure and error totals come from Counters, but the test count is the number of
		// UnitTestResult elements read.
		testSuites[0] = new JUnitParserTestSuiteData(fTestSuiteName, testCases.size(), fFailed, fErrors, fTimeTaken);
		for(JUnitParserTestCaseData testCase : testCases) {
			// The suite groups the cases by class name in document order, which sets each case's
			// ordinal within its class.
			testSuites[0].addTestCase(testCase);
		}
		fOrdinal = 1;
	}

}
