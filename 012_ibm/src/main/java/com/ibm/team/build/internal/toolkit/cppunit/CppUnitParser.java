/*
 * Turns a CppUnit XML result report into a single JUnit-style test suite by reacting to SAX start,
 * text and end events. startElement records the current element in a set of flags and reads the
 * test id; characters gathers element text into a shared builder or parses counts directly;
 * endElement turns that text into file, line, message and name values. When a Test or FailedTest
 * closes, it becomes a test case stored by id. endDocument wraps the stored cases, ordered by id,
 * into one suite carrying the report's totals.
 */
package com.ibm.team.build.internal.toolkit.cppunit;

import com.ibm.team.build.internal.parser.data.JUnitParserErrorData;
import com.ibm.team.build.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CppUnitParser extends UnitParser {
    private static final String FAILEDTEST_QNAME = "FailedTest"; //$NON-NLS-1$

	private static final String TEST_QNAME = "Test"; //$NON-NLS-1$

	private static final String NAME_QNAME = "Name"; //$NON-NLS-1$

	private static final String TESTS_QNAME = "Tests"; //$NON-NLS-1$

	private static final String ERRORS_QNAME = "Errors"; //$NON-NLS-1$

	private static final String FAILURES_QNAME = "Failures"; //$NON-NLS-1$

	private static final String FILE_QNAME = "File"; //$NON-NLS-1$

	private static final String LINE_QNAME = "Line"; //$NON-NLS-1$

	private static final String MESSAGE_QNAME = "Message"; //$NON-NLS-1$

	private static final String FAILURETYPE_QNAME = "FailureType"; //$NON-NLS-1$

	private static final String ID_ATTRIBUTE_NAME = "id";

	private static final String ASSERTION_FAILURE_VALUE = "Assertion";

	/**
	 * Keyed by the numeric id attribute of each Test or FailedTest; a repeated id replaces the
	 * earlier entry, and endDocument imposes the id order.
	 */
	private Map<Integer, JUnitParserTestCaseData> testCases = new HashMap<Integer, JUnitParserTestCaseData>();

	private JUnitParserTestSuiteData[] testSuites;

	private String fTestSuiteName;

	private String filePath;

	private String lineNum;

	/**
	 * Totals come straight from the Tests, Failures and Errors elements and are not recounted from
	 * the parsed test cases.
	 */
	private int testCount, failureCount, errorCount;

	/**
	 * Shared text buffer for Name, File, Line and Message; each endElement branch empties it so
	 * the next element starts fresh.
	 */
	private StringBuilder builder = new StringBuilder();

	private String message;

	private String location;

	/**
	 * Decides whether a FailedTest becomes failure data (true) or error data (false), taken from
	 * the last FailureType seen.
	 */
	private boolean isFailure = false;

	public void setTestSuiteName(String testSuiteName) {
		// The suite name is not read from the XML; it stays null unless set before endDocument
		// runs.
		fTestSuiteName = testSuiteName;
	}

	public JUnitParserTestSuiteData[] getTestSuites() {

		return testSuites;

	}

	public void parse(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
		// Emptying the cases and suites lets one parser instance be reused for another report
		// without carrying old test cases over.
		testCases.clear();
		testSuites = new JUnitParserTestSuiteData[0];
		super.parse(inputStream);
	}

	//current element being processed
	private boolean inName = false;

	private String name;

	private boolean inTests = false;

	private boolean inErrors = false;

	private boolean inFailures = false;

	private boolean inMessage = false;

	private boolean inFailureType = false;

	private boolean inFile = false;

	private boolean inLine = false;

	private int id;

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals(FAILEDTEST_QNAME) || qName.equals(TEST_QNAME)) {
			// Integer.parseInt throws NumberFormatException when the id attribute is missing or
			// not numeric, which aborts the parse.
			id = Integer.parseInt(attributes.getValue(ID_ATTRIBUTE_NAME));
		}

		// Each flag ends up true only for the element just opened, so opening any child element
		// clears the flags of its parent.
		inName = qName.equals(NAME_QNAME);
		inTests = qName.equals(TESTS_QNAME);
		inErrors = qName.equals(ERRORS_QNAME);
		inFailures = qName.equals(FAILURES_QNAME);
		inMessage = qName.equals(MESSAGE_QNAME);
		inFailureType = qName.equals(FAILURETYPE_QNAME);
		inFile = qName.equals(FILE_QNAME);
		inLine = qName.equals(LINE_QNAME);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// Name and Message keep appending because SAX may deliver one text node in several chunks;
		// File and Line clear their flag and keep only the first chunk.
		if (inName) {
			this.builder.append(ch, start, length);
		} else if (inFile) {
			this.builder.append(ch, start, length);
			inFile = false;
		} else if (inLine) {
			this.builder.append(ch, start, length);
			inLine = false;
		} else if (inMessage) {
			this.builder.append(ch, start, length);
		} else if (inTests) {
			// Counts use only the first text chunk, trimmed; non-numeric text throws
			// NumberFormatException.
			String string = new String(ch, start, length);
			string = string.trim();
			testCount = Integer.parseInt(string);
			inTests = false;
		} else if (inFailures) {
			String string = new String(ch, start, length);
			string = string.trim();
			failureCount = Integer.parseInt(string);
			inFailures = false;
		} else if (inErrors) {
			String string = new String(ch, start, length);
			string = string.trim();
			errorCount = Integer.parseInt(string);
			inErrors = false;
		} else if (inFailureType) {
			String string = new String(ch, start, length);
			string = string.trim();
			// Only the exact text "Assertion" marks a failure; every other failure type is
			// reported as an error.
			isFailure = string.equals(ASSERTION_FAILURE_VALUE);
			inFailureType = false;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals(FILE_QNAME)) {
			// filePath is trimmed for getFileInfo, while location keeps the raw text as the prefix
			// for the Line branch.
			this.filePath = this.location = this.builder.toString();
			if (this.filePath != null) {
				this.filePath = this.filePath.trim();
			}
			this.builder.delete(0, this.builder.length());
		} else if (qName.equals(LINE_QNAME)) {
			this.lineNum = this.builder.toString();
			if (this.lineNum != null) {
				this.lineNum = this.lineNum.trim();
			}
			// The builder still holds the line text, so inserting ':' and then the location in
			// front yields, for example, "src/Math.cpp:42".
			this.builder.insert(0, ':');
			this.builder.insert(0, this.location);
			this.location = this.builder.toString();
			this.builder.delete(0, this.builder.length());
		} else if (qName.equals(MESSAGE_QNAME)) {
			this.message = this.builder.toString().trim();
			this.builder.delete(0, this.builder.length());
			inMessage = false;
		} else if (qName.equals(NAME_QNAME)) {
			this.name = this.builder.toString().trim();
			this.builder.delete(0, this.builder.length());
		} else if (qName.equals(FAILEDTEST_QNAME) || qName.equals(TEST_QNAME)) {
			//end test case
			int index = name.lastIndexOf("::"); //$NON-NLS-1$
			// Splits at the last "::", so "Ns::MathTest::testAdd" gives method "testAdd" and class
			// "Ns::MathTest"; a name with no "::" makes substring(0, -1) throw.
			String methodName = name.substring(index + 2);
			name = name.substring(0, index);
			// CppUnit reports give no timing here, so every case gets a duration of 0.
			JUnitParserTestCaseData testCaseData = new JUnitParserTestCaseData(methodName, name, 0);
			StringBuilder dataStr = new StringBuilder();
			dataStr.append(NEW_LINE);
			dataStr.append(NEW_LINE);
			dataStr.append(getFileInfo());
			// Clearing lineNum makes getFileInfo fall back to line "1" for a later test that has
			// no Line element.
			lineNum = null;
			// Only a FailedTest with a non-empty message gets failure or error data; a plain Test
			// stays a passing case.
			if (qName.equals(FAILEDTEST_QNAME) && message.length() != 0) {
				if (isFailure) {
					JUnitParserFailureData data = new JUnitParserFailureData(name, message);
					data.setStackTrace(dataStr.toString());
					testCaseData.setFailureData(data);
				} else {
					JUnitParserErrorData data = new JUnitParserErrorData(name, message);
					data.setStackTrace(dataStr.toString());
					testCaseData.setErrorData(data);
				}
			}

			testCases.put(id, testCaseData);
		}
	}

	// format: At::FILE::LINE
	private String getFileInfo() {
		if (lineNum == null) lineNum = "1"; //$NON-NLS-1$
		// For path "src/Math.cpp" and line "42" this returns "At::src/Math.cpp::42"; without any
		// File element it returns an empty string.
		if (filePath != null) return String.format("At::%s::%s", filePath.trim(), lineNum.trim()); //$NON-NLS-1$
		return "";
	}

	public void endDocument() throws SAXException {
		// Exactly one suite is produced, with time 0 and the counts read from the report.
		testSuites = new JUnitParserTestSuiteData[] {new JUnitParserTestSuiteData(fTestSuiteName, testCount, failureCount, errorCount, 0)};
		Object[] array = testCases.entrySet().toArray();
		// Sort list based on id
		Arrays.sort(array, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				Entry<Integer, JUnitParserTestCaseData> e1 = (Entry<Integer, JUnitParserTestCaseData>) o1;
				Entry<Integer, JUnitParserTestCaseData> e2 = (Entry<Integer, JUnitParserTestCaseData>) o2;
				return ((Integer) e1.getKey()).compareTo(e2.getKey());
			}
		});
		for (int i = 0; i < array.length; i++) {
			Entry<Integer, JUnitParserTestCaseData> entry = (Entry<Integer, JUnitParserTestCaseData>) array[i];
			testSuites[0].addTestCase(entry.getValue());
		}
	}
}
