/*
 * Turns an MSTest TRX XML log into one test suite of test cases, with a failure attached when a
 * result carries a message. startElement records the suite name, run duration and counters, maps
 * each execution id to its class name, and creates a test case for each UnitTestResult. characters
 * gathers text only while a Message or StackTrace element is open, and endElement attaches that
 * text to the test case created most recently. endDocument places the suite, holding the test
 * cases in document order, into the array that parse allocated.
 */
package com.ibm.team.build.internal.toolkit.mstest;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.build.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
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
	 * Accepts only three millisecond digits and a numeric zone, which is why getTimeString
	 * rewrites each value first.
	 */
	private DateFormat fDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ"); //$NON-NLS-1$
	/**
	 * Maps an Execution id to the class name of the TestMethod that follows it, so results can
	 * find their class by executionId.
	 */
	private Map<String, String> tests = new HashMap<String, String>();
	private List<JUnitParserTestCaseData> testCases = new LinkedList<JUnitParserTestCaseData>();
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
	 * Non-null only while a Message or StackTrace element is open.
	 */
	private StringBuilder builder;

	public JUnitParserTestSuiteData[] getTestSuites() {
		return testSuites;
	}

	public void parse(InputStream inputStream) throws IOException, SAXException {
		// One slot is allocated here and filled by endDocument.
		testSuites = new JUnitParserTestSuiteData[1];
		super.parse(inputStream);
	}
	
	/**
	 * Converts an xsd:dateTime value into the form expected by the date format:
	 * milliseconds truncated to three digits and a time zone appended if missing.
	 */
	private String getTimeString(String string) {
			// The zone search starts after the dot so the date's hyphens are skipped; for example
			// "2010-05-12T10:15:30.1234567-07:00" has its zone found at "-07:00", and eight
			// characters lie between the dot and the zone, so only ".123" is kept.
			string = string.replace('T', ' ');
			int dotIndex = string.lastIndexOf('.');
			if (dotIndex == -1) {
				// A value without fractional seconds gets zero milliseconds and a UTC zone.
				return string  + ".000+0000"; //$NON-NLS-1$
			}
			int tzIndex = string.indexOf('+', dotIndex + 1);
			if (tzIndex == -1) tzIndex = string.indexOf('-', dotIndex + 1);
			if (tzIndex == -1) {
				tzIndex = string.length();
				string += "+0000"; //$NON-NLS-1$
			}

			// A gap of four or less means at most three fraction digits, which the format accepts
			// as they stand.
			if (tzIndex - dotIndex > 4) {
				return string.substring(0, dotIndex + 4) + string.substring(tzIndex);
			}
		return string;
	}

	private long getDuration(Attributes attributes, String startAttributeName, String endAttributeName) {
		long start;
		long end;
		try {
			start = parseDate(attributes, startAttributeName);
			end = parseDate(attributes, endAttributeName);
			// A missing start or end attribute, or an unparsable one, gives a duration of 0
			// instead of an exception.
			if ((start == -1) || (end == -1)) {
				return 0;
			}
		} catch (ParseException e) {
			return 0;
		}
		// The result is in milliseconds, as both values come from Date.getTime.
		return (end - start);
	}
	
	private long parseDate(Attributes attributes, String startAttributeName) throws ParseException {
		String string = attributes.getValue(startAttributeName);
		if (string == null) return -1;
		return fDateFormat.parse(getTimeString(string)).getTime();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (name.equals(TIMES_QNAME)) {
			fTimeTaken = getDuration(attributes, START_ATTNAME, FINISH_ATTNAME);
		} else if (name.equals(TESTRUNCONFIGURATION_QNAME)) {
			// TestRunConfiguration and TestSettings both set the name, so whichever appears last
			// in the document wins.
			fTestSuiteName = attributes.getValue(NAME_ATTNAME);
		} else if (name.equals(TESTSETTINGS_QNAME)) {
			fTestSuiteName = attributes.getValue(NAME_ATTNAME);
		} else if (name.equals(COUNTERS_QNAME)) {
			fErrors = Integer.parseInt(attributes.getValue(ERROR_ATTNAME));
			fFailed = Integer.parseInt(attributes.getValue(FAILED_ATTNAME));
			// Timed-out tests are counted as failures, e.g. failed="2" and timeout="1" give 3; all
			// three attributes must be present and numeric.
			fFailed += Integer.parseInt(attributes.getValue(TIMEOUT_ATTNAME));
		} else if (name.equals(EXECUTION_QNAME)) {
			// Held for the TestMethod element that follows; an Execution must come before its
			// TestMethod for the mapping to be right.
			id = attributes.getValue(ID_ATTNAME);
		} else if (name.equals(TESTMETHOD_QNAME)) {
			String className = attributes.getValue(CLASSNAME_ATTNAME);
			// strip the assembly part of a qualified class name
			int commaIndex = className.indexOf(',');
			if (commaIndex != -1) {
				// For a value such as "NS.MyTests, MyTests" only "NS.MyTests" is kept.
				className = className.substring(0, commaIndex);
			}
			tests.put(id, className);
		} else if (name.equals(UNITTESTRESULT_QNAME)) {
			// The class name is null when no earlier TestMethod registered this execution id.
			String className = tests.get(attributes.getValue(EXECUTIONID_ATTNAME));
			String testName= attributes.getValue(TESTNAME_ATTNAME);
			fCurrentTestCase = new JUnitParserTestCaseData(testName, className, getDuration(attributes, STARTTIME_ATTNAME, ENDTIME_ATTNAME));
			testCases.add(fCurrentTestCase);
			fOrdinal++;
		} else if (name.equals(MESSAGE_QNAME) || name.equals(STACKTRACE_QNAME)) {
			// A fresh builder per element keeps message and stack trace text apart.
			builder = new StringBuilder();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (builder != null) builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equals(MESSAGE_QNAME)) {
			// Every message is recorded as a failure, never an error, and is attached to the test
			// case of the most recent UnitTestResult.
			fCurrentFailureData = new JUnitParserFailureData(builder.toString(), ""); //$NON-NLS-1$
			fCurrentTestCase.setFailureData(fCurrentFailureData);
			builder = null;
		} else if (name.equals(STACKTRACE_QNAME)) {
			// Relies on a Message element having been closed earlier so that failure data exists
			// to take the stack trace.
			fCurrentFailureData.setStackTrace(builder.toString());
			builder = null;
		}
	}

	public void endDocument() throws SAXException {
		// The test count is the number of results collected, while failed and error counts come
		// from the Counters element.
		testSuites[0] = new JUnitParserTestSuiteData(fTestSuiteName, testCases.size(), fFailed, fErrors, fTimeTaken);
		for (JUnitParserTestCaseData testCase : testCases) {
			testSuites[0].addTestCase(testCase);
		}
		fOrdinal = 1;
	}
}
