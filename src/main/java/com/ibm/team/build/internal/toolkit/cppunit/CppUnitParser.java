/*
 * Turns a CppUnit XML log into one test suite holding one test case per Test or FailedTest
 * element, with a failure or an error attached when a failed test has a message. startElement sets
 * a flag for the element just opened, characters uses that flag to store names, counts, file, line
 * and message text, and endElement turns the stored values into test case data keyed by the test
 * id. endDocument builds the single suite from the Tests, Failures and Errors counts and adds the
 * test cases sorted by id. The suite name must be set through setTestSuiteName before parsing,
 * because it is only read when the document ends.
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An XML parser that reads CppUnit Log files and creates test data objects.
 */
public class CppUnitParser extends UnitParser {
	
	private static final String FAILEDTEST_QNAME 	= "FailedTest"; //$NON-NLS-1$
	private static final String TEST_QNAME 			= "Test"; //$NON-NLS-1$
	private static final String NAME_QNAME 			= "Name"; //$NON-NLS-1$
	private static final String TESTS_QNAME 		= "Tests"; //$NON-NLS-1$
	private static final String ERRORS_QNAME 		= "Errors"; //$NON-NLS-1$
	private static final String FAILURES_QNAME 		= "Failures"; //$NON-NLS-1$
	private static final String FILE_QNAME 			= "File"; //$NON-NLS-1$
	private static final String LINE_QNAME 			= "Line"; //$NON-NLS-1$
	private static final String MESSAGE_QNAME 		= "Message"; //$NON-NLS-1$
	private static final String FAILURETYPE_QNAME 	= "FailureType"; //$NON-NLS-1$
	
	private static final String ID_ATTRIBUTE_NAME 			= "id"; //$NON-NLS-1$
	private static final String ASSERTION_FAILURE_VALUE  	= "Assertion"; //$NON-NLS-1$

	/**
	 * Keyed by the test's id attribute, so a later test with the same id replaces the earlier one.
	 */
	private Map<Integer, JUnitParserTestCaseData> testCases = new HashMap<Integer, JUnitParserTestCaseData>();
	private JUnitParserTestSuiteData[] testSuites;
	private String fTestSuiteName;
	private int testCount;
	private int failureCount;
	private int errorCount;
	/**
	 * Collects File, Line and Message text across callbacks and is emptied each time one of those
	 * elements closes.
	 */
	private StringBuilder builder = new StringBuilder();
	private String message;
	private String location;
	/**
	 * True when the last FailureType read was the assertion value, which makes a failed test a
	 * failure rather than an error.
	 */
	private boolean isFailure = false;
    
	/**
	 * Sets the name of the test suite.
	 * @param testSuiteName The name of the test suite.
	 */
	public void setTestSuiteName(String testSuiteName) {
		fTestSuiteName = testSuiteName;
	}
	@Override
	public JUnitParserTestSuiteData[] getTestSuites() {
		return testSuites;
	}

	public void parse(InputStream inputStream) throws IOException, SAXException {
		// Clears results from an earlier run; the counts, message and location fields are not
		// reset here and keep their last values until overwritten.
		testCases.clear();
		testSuites = new JUnitParserTestSuiteData[0];
		super.parse(inputStream);
	}
	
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
    
    /**
     * Tracks which element is being read so that its character data can be
     * handled, and records the id of each test.
     * 
     * @param uri The name space URI.
     * @param localName The local name.
     * @param qName The qualified name.
     * @param attributes The attributes for the XML element.
     * 
     * @throws org.xml.sax.SAXException
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	
    	if (qName.equals(FAILEDTEST_QNAME) || qName.equals(TEST_QNAME)) {
    		// Integer.parseInt needs the id attribute to be present and numeric; the value is held
    		// until the matching end tag files the test case under it.
    		this.id = Integer.parseInt(attributes.getValue(ID_ATTRIBUTE_NAME));
    	}
    	
    	// Every flag is reassigned on each start tag, so opening any element switches off the
    	// flags of all other elements.
    	inName = qName.equals(NAME_QNAME);
    	inTests = qName.equals(TESTS_QNAME);
    	inErrors = qName.equals(ERRORS_QNAME);
    	inFailures = qName.equals(FAILURES_QNAME);
    	inMessage = qName.equals(MESSAGE_QNAME);
    	inFailureType = qName.equals(FAILURETYPE_QNAME);
    	inFile = qName.equals(FILE_QNAME);
    	inLine = qName.equals(LINE_QNAME);
    	
    }

	/**
     * Receive notification of character data.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
    	if (inName) {
     		String string = new String(ch, start, length);
     		string = string.trim();
     		// A trimmed name of one character or less is ignored, leaving the previous name in
     		// place.
     		if (string.length() > 1) name = string;
    	} else if (inFile) {
    		builder.append(ch, start, length);
    		// The flag is cleared after the first chunk, so only the first block of characters
    		// delivered for File is kept; Line below works the same way.
    		inFile = false;
    	} else if (inLine) {
    		builder.append(ch, start, length);
    		inLine = false;
    	} else if (inMessage) {
    		// Message text may come in several chunks, so this flag stays set until endElement
    		// sees the closing Message tag.
    		builder.append(ch, start, length);
    	} else if (inTests) {
     		String string = new String(ch, start, length);
     		string = string.trim();
     		// The text must be a plain integer; the Failures and Errors branches below follow the
     		// same rule.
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
    		// Any other failure type leaves isFailure false, so the test is later recorded as an
    		// error.
    		isFailure = string.equals(ASSERTION_FAILURE_VALUE);
       		inFailureType = false;	
    	}
    }


    /**
     * Receive notification of the end of an element.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	if (qName.equals(FILE_QNAME)) {
    		location = builder.toString();
    		builder.delete(0, builder.length());
    	} else if (qName.equals(LINE_QNAME)) {
    		// Builds "file:line" by placing the stored file and a colon before the line text, e.g.
    		// File "Foo.cpp" and Line "42" give location "Foo.cpp:42".
    		builder.insert(0, ':');
    		builder.insert(0, location);
    		location = builder.toString();
    		builder.delete(0, builder.length());
    	} else if (qName.equals(MESSAGE_QNAME)) {
    		message = builder.toString().trim();
    		builder.delete(0, builder.length());
    		inMessage = false;
    	} else if(qName.equals(FAILEDTEST_QNAME) || qName.equals(TEST_QNAME)) {
    		// The name is expected to contain "::"; for "MathTest::testAdd" the method becomes
    		// "testAdd" and the class "MathTest".
    		int index = name.lastIndexOf("::"); //$NON-NLS-1$
    		String methodName = name.substring(index + 2);
    		name = name.substring(0, index);
    		// CppUnit logs carry no timing here, so every test case gets a duration of 0.
    		JUnitParserTestCaseData testCaseData = new JUnitParserTestCaseData(methodName, name, 0);
    		// Only a failed test with a non-empty message gets failure or error data; a passing
    		// Test is stored without either.
    		if (qName.equals(FAILEDTEST_QNAME) && message.length() != 0) {
    			if (isFailure) {
    				JUnitParserFailureData data = new JUnitParserFailureData(message, null);
    				// The "file:line" location stands in the stack trace slot.
    				data.setStackTrace(location);
    				testCaseData.setFailureData(data);
    			} else {
    				JUnitParserErrorData data = new JUnitParserErrorData(message, null);
    				data.setStackTrace(location);
    				testCaseData.setErrorData(data);
    			}
    		}
    		testCases.put(id, testCaseData);
    	}
    }

    public void endDocument() throws SAXException {
    	// The totals come from the log's own count elements, not from counting the test cases
    	// collected.
    	testSuites = new JUnitParserTestSuiteData[] { new JUnitParserTestSuiteData(fTestSuiteName, testCount, failureCount, errorCount, 0) };
    	Object[] array = testCases.entrySet().toArray();
    	// order the test cases by their id
    	Arrays.sort(array, new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				Map.Entry<Integer, JUnitParserTestCaseData> e1 = (Map.Entry<Integer, JUnitParserTestCaseData>)o1;
				Map.Entry<Integer, JUnitParserTestCaseData> e2 = (Map.Entry<Integer, JUnitParserTestCaseData>)o2;
				return e1.getKey().compareTo(e2.getKey());
			}
    	});
    	for (int i = 0; i < array.length; i++) {
    		@SuppressWarnings("unchecked")
			Map.Entry<Integer, JUnitParserTestCaseData> entry = (Map.Entry<Integer, JUnitParserTestCaseData>)array[i];
    		testSuites[0].addTestCase(entry.getValue());
    	}
    }
}
