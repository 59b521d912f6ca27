/*
 * Reads an MSTest TRX result file through SAX events and builds one JUnit-style suite from it.
 * Execution and TestMethod elements link an execution id to a class name in a map; each
 * UnitTestResult later looks up its class by executionId and becomes a test case with a duration
 * computed from its timestamps. Message and StackTrace text is collected in a builder that exists
 * only while such an element is open, and for a non-passing result it is attached as failure data.
 * The suite name, overall time and error and failure counts come from other elements, and
 * endDocument assembles the suite only when a name was found.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MSTestParser extends UnitParser {

	private static final String TIMES_QNAME = "Times";
	private static final String TESTRUNCONFIGURATION_QNAME = "TestRunConfiguration";
	private static final String TESTSETTINGS_QNAME = "TestSettings";
	private static final String COUNTERS_QNAME = "Counters";
	private static final String TESTMETHOD_QNAME = "TestMethod";
	private static final String UNITTESTRESULT_QNAME = "UnitTestResult";
	private static final String EXECUTION_QNAME = "Execution";
	private static final String MESSAGE_QNAME = "Message";
	private static final String STACKTRACE_QNAME = "StackTrace";

	private static final String CLASSNAME_ATTNAME = "className";
	private static final String ID_ATTNAME = "id";
	private static final String NAME_ATTNAME = "name";
	private static final String ERROR_ATTNAME = "error";
	private static final String FAILED_ATTNAME = "failed";
	private static final String TIMEOUT_ATTNAME = "timeout";
	private static final String EXECUTIONID_ATTNAME = "executionId";
	private static final String TESTNAME_ATTNAME = "testName";
	private static final String START_ATTNAME = "start";
	private static final String FINISH_ATTNAME = "finish";
	private static final String STARTTIME_ATTNAME = "startTime";
	private static final String ENDTIME_ATTNAME = "endTime";
	private static final String OUTCOME_ATTNAME = "outcome";

	private static final String PASSED_STRING = "Passed";

	/**
	 * The pattern expects exactly the shape getTimeString produces: a space separator, three
	 * fractional digits and a numeric zone.
	 */
	private DateFormat fDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

	/**
	 * Maps execution id to class name; filled from TestMethod elements and read when
	 * UnitTestResult elements appear.
	 */
	private Map<String, String> tests = new HashMap<String, String>();

	private List<JUnitParserTestCaseData> testCases = new LinkedList<JUnitParserTestCaseData>();

	/**
	 * id holds the most recent Execution id, so the TestMethod that follows it in the same
	 * definition is stored under that id.
	 */
	private String id, fTestSuiteName;
	private int fErrors;
	/**
	 * Outcome of the result being read, reset to true when each UnitTestResult closes.
	 */
	private boolean fPassed = true;
	private int fFailed;

	private long fTimeTaken;

	private int fOrdinal = 1;

	private ArrayList<JUnitParserTestSuiteData> testSuites = new ArrayList<JUnitParserTestSuiteData>();

	private JUnitParserTestCaseData fCurrentTestCase;

	private JUnitParserFailureData fCurrentFailureData;

	/**
	 * Non-null only between the start and end of a Message or StackTrace, which is how characters
	 * knows to collect text.
	 */
	private StringBuilder builder;

	public MSTestParser() {
		super();
	}

	public JUnitParserTestSuiteData[] getTestSuites() {
		// Returns a new array, so callers cannot add suites to the internal list through it.
		return testSuites.toArray(new JUnitParserTestSuiteData[testSuites.size()]);
	}

	public void parse(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
		super.parse(inputStream);
	}

	/**
	 * Converts a TRX timestamp (ISO 8601, YYYY-MM-DD''T''hh:mm:ss.sssssss with an optional time zone) into the
	 * form expected by the date format:
	 * <p>
	 * <li>Replace the 'T' with a space</li>
	 * <li>If there are no fractional seconds, append ".000+0000"</li>
	 * <li>Otherwise append a time zone of +0000 if none is given, and trim the fractional seconds to three digits</li>
	 *
	 */
	private String getTimeString(String string) {
		// STEP 1: Remove 'T'
		string = string.replace('T', ' ');
		// STEP 2 IF(no fractional seconds) THEN add them with a default timezone ELSE add a missing timezone and trim to milliseconds
		int dotIndex = string.lastIndexOf('.');
		// Example with no fraction: "2010-05-01T12:30:45" becomes "2010-05-01 12:30:45.000+0000".
		if (dotIndex == -1) {
			string += ".000+0000";
		} else {
			int tzIndex = string.indexOf('+', dotIndex + 1);
			// The zone search starts after the dot, so the hyphens in the date part are never
			// taken for a negative offset.
			if (tzIndex == -1) {
				tzIndex = string.indexOf('-', dotIndex + 1);
			}
			if (tzIndex == -1) {
				tzIndex = string.length();
				string += "+0000";
			}
			// Example: "2010-05-01 12:30:45.1234567" gets "+0000", tzIndex 27 and dot 19 differ by
			// 8, so it is cut to "2010-05-01 12:30:45.123+0000".
			if (tzIndex - dotIndex > 4) {
				string = string.substring(0, dotIndex + 4) + string.substring(tzIndex);
			}
		}
		return string;
	}

	/**
	 * Gives end minus start in milliseconds, or 0 when either attribute is absent or does not
	 * parse, so a bad timestamp never stops the parse.
	 */
	private long getDuration(Attributes attributes, String startAttributeName, String endAttributeName) {
		try {
			long start = parseDate(attributes, startAttributeName);
			long end = parseDate(attributes, endAttributeName);
			if (start == -1 || end == -1) {
				return 0;
			}
			return end - start;
		} catch (ParseException e) {
			return 0;
		}
	}

	private long parseDate(Attributes attributes, String startAttributeName) throws ParseException {
		String string = attributes.getValue(startAttributeName);
		// -1 marks a missing attribute so getDuration can fall back to 0.
		if (string == null) {
			return -1;
		}
		return fDateFormat.parse(getTimeString(string)).getTime();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (name.equals(TIMES_QNAME)) {
			fTimeTaken = getDuration(attributes, START_ATTNAME, FINISH_ATTNAME);
		} else if (name.equals(TESTRUNCONFIGURATION_QNAME)) {
			// TestRunConfiguration and TestSettings both set the suite name; whichever appears
			// later in the document wins.
			fTestSuiteName = attributes.getValue(NAME_ATTNAME);
		} else if (name.equals(TESTSETTINGS_QNAME)) {
			fTestSuiteName = attributes.getValue(NAME_ATTNAME);
		} else if (name.equals(COUNTERS_QNAME)) {
			// Timeouts count as failures; a missing counter attribute makes Integer.parseInt throw
			// NumberFormatException.
			fErrors = Integer.parseInt(attributes.getValue(ERROR_ATTNAME));
			fFailed = Integer.parseInt(attributes.getValue(FAILED_ATTNAME));
			fFailed += Integer.parseInt(attributes.getValue(TIMEOUT_ATTNAME));
		} else if (name.equals(EXECUTION_QNAME)) {
			id = attributes.getValue(ID_ATTNAME);
		} else if (name.equals(TESTMETHOD_QNAME)) {
			String className = attributes.getValue(CLASSNAME_ATTNAME);
			// Keeps the text before the first comma, so "Ns.MyTests, MyAssembly" becomes
			// "Ns.MyTests"; a value without a comma makes substring throw.
			className = className.substring(0, className.indexOf(','));
			tests.put(id, className);
		} else if (name.equals(UNITTESTRESULT_QNAME)) {
			// Yields null as the class name when no TestMethod was mapped to this executionId.
			String className = tests.get(attributes.getValue(EXECUTIONID_ATTNAME));
			String testName = attributes.getValue(TESTNAME_ATTNAME);
			fPassed = determinePassOrFail(attributes.getValue(OUTCOME_ATTNAME));
			fCurrentTestCase = new JUnitParserTestCaseData(testName, className, getDuration(attributes, STARTTIME_ATTNAME, ENDTIME_ATTNAME));
			testCases.add(fCurrentTestCase);
			// fOrdinal counts results but is not read anywhere in this class.
			fOrdinal++;
		} else if (name.equals(MESSAGE_QNAME) || name.equals(STACKTRACE_QNAME)) {
			// A fresh builder per element keeps message text and stack trace text apart.
			builder = new StringBuilder();
		}
	}

	/**
	 * Returns true if passed.
	 */
	private boolean determinePassOrFail(String outcomeAttr) {
		// Case-insensitive, so "passed" also counts as a pass; a missing outcome attribute throws
		// NullPointerException here.
		if (outcomeAttr.equalsIgnoreCase(PASSED_STRING)) return true;
		return false;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (builder != null) {
			builder.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		// A message is turned into failure data only for a result whose outcome was not Passed.
		if (!fPassed && name.equals(MESSAGE_QNAME)) {
			fCurrentFailureData = new JUnitParserFailureData(builder.toString(), "");
			fCurrentTestCase.setFailureData(fCurrentFailureData);
			builder = null;
		} else if (name.equals(STACKTRACE_QNAME)) {
			// The stack trace goes to the most recently created failure data.
			fCurrentFailureData.setStackTrace(builder.toString());
			builder = null;
		} else if (name.equals(UNITTESTRESULT_QNAME)) {
			// Resetting here keeps the next result from inheriting a failed state.
			fPassed = true;
		}
	}

	public void endDocument() throws SAXException {
		// Without a suite name, no suite is added and getTestSuites returns only suites from
		// earlier parses.
		if (fTestSuiteName != null) {
			// The test count is the number of parsed results, while failures and errors come from
			// the Counters element.
			JUnitParserTestSuiteData testSuite = new JUnitParserTestSuiteData(fTestSuiteName, testCases.size(), fFailed, fErrors, fTimeTaken);
			for (JUnitParserTestCaseData testCase : testCases)
				testSuite.addTestCase(testCase);

			testSuites.add(testSuite);
			fOrdinal = 1;
		}
	}

}
