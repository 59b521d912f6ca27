/*
 * Runs the CppUnit log parser against XML fixture logs and checks the suite, class and case
 * objects it builds. Each test builds a parser on one file, calls parse() first and only then
 * reads getTestSuites(). In every test that checks names, the single suite is named after the log
 * file, and its counts roll up from its classes and cases. Every time value is expected to be
 * zero, and failures and errors carry message and location text but no type. The multi-case logs
 * are checked through verifyTestClass, which picks out the one problem class by the end of its
 * name. A missing file and a log with nested entity references must both make parse() throw
 * instead of returning.
 */
package com.ibm.team.build.internal.parser.tests;

import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.cppunit.CppUnitLogParser;

import java.io.File;
import java.io.FileNotFoundException;

import org.xml.sax.SAXParseException;

/**
 * getTestDataLocation is inherited from AbstractParserTestCase, and every fixture path below is
 * built on whatever it returns.
 */
public class CppUnitLogParserTests extends AbstractParserTestCase {
	/**
	 * Ends with a separator so createLogFile can append a bare file name. It is built from
	 * File.separator so the same path works on Windows and Unix-style file systems.
	 */
	private String CPPUNIT_LOG_FILE_DIR = "cppunit" + File.separator + "parser" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	protected String getPluginName() {
		// Plugin id this test class reports to AbstractParserTestCase.
		return "com.ibm.team.build.toolkit.tests"; //$NON-NLS-1$
	}
	
	private File createLogFile(String logFileName) {
		// Example: createLogFile("cppunit-empty-suite-log.xml") gives <test data
		// dir>/cppunit/parser/cppunit-empty-suite-log.xml. The file is not checked for existence
		// here, so a wrong name only shows up when parse() runs.
		return new File(getTestDataLocation() + File.separator + CPPUNIT_LOG_FILE_DIR + logFileName);
	}
	
	public void testParseMissingFile() throws Exception {
		// Constructing the parser on a path that does not exist is allowed. The
		// FileNotFoundException is expected from parse(), and the fail() right after it turns a
		// silent success into a test failure.
		CppUnitLogParser parser = new CppUnitLogParser(new File("file does not exist")); //$NON-NLS-1$
		try {
			parser.parse();
			fail();
		} catch (FileNotFoundException e) {			
			// expected
		}
	}
	
	/**
	 * Mixed log with six tests spread over two classes. At suite level the one error and the one
	 * failure are tallied as separate counts.
	 */
	public void testParseXmlWithSuccessAndFailures() throws Exception {
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-success-and-fail-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals(2, testSuite.getTestClasses().length);
		// The expected suite name is the fixture's file name, so renaming the fixture also changes
		// this expectation.
		assertEquals("cppunit-success-and-fail-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(6, testSuite.getTestCount());
		assertEquals(1, testSuite.getErrorCount());
		assertEquals(1, testSuite.getFailureCount());
		assertEquals(0, testSuite.getTimeTaken()); // no times available from file
	}
	
	/**
	 * A log whose suite is empty still yields one suite object with no classes and all counts at
	 * zero. The MSTest and NUnit empty logs instead yield an empty suite array.
	 */
	public void testParseEmptySuite() throws Exception {
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-empty-suite-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals(0, testSuite.getTestClasses().length);		
		assertEquals("cppunit-empty-suite-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(0, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(0, testSuite.getFailureCount());
		assertEquals(0, testSuite.getTimeTaken()); // no times available from file
	}	
	
	/**
	 * A single erroring case, used to check where error details are attached.
	 */
	public void testParseErrorTestCase() throws Exception {
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-error-test-case-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals("cppunit-error-test-case-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(1, testSuite.getTestCount());
		assertEquals(1, testSuite.getErrorCount());
		assertEquals(0, testSuite.getFailureCount());		
		// Suite-level error data stays null even though the suite counts one error; the details
		// are checked on the test case further down.
		assertNull(testSuite.getErrorData());
		assertEquals(0, testSuite.getTimeTaken());		
		
		JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
		assertEquals(1, testClasses.length);
		JUnitParserTestClassData testClass = testClasses[0];
		assertEquals("MyMathOperationsTest", testClass.getTestClassName()); //$NON-NLS-1$
		assertEquals(1, testClass.getTestCount());
		assertEquals(1, testClass.getErrorCount());
		assertEquals(0, testClass.getFailureCount());
		assertEquals(0, testClass.getTimeTaken()); // no times available from file
		
		JUnitParserTestCaseData[] testCases = testClass.getTestCases();
		assertEquals(1, testCases.length);
		JUnitParserTestCaseData testCase = testCases[0];
		assertEquals("testDivideThrow", testCase.getName());  //$NON-NLS-1$
		assertEquals("MyMathOperationsTest", testCase.getTestClassName());  //$NON-NLS-1$
		assertEquals(0, testCase.getTimeTaken()); // no times available from file
		assertTrue(testCase.isError());
		assertNotNull(testCase.getErrorData());
		// The error text is compared exactly, as the whole message.
		assertEquals("uncaught exception of unknown type", testCase.getErrorData().getMessage());
		assertNull(testCase.getErrorData().getType()); // type not present
		assertFalse(testCase.isFailure());		
	}
	
	/**
	 * A single failing case, which mirrors the error test but uses the failure accessors.
	 */
	public void testParseFailureTestCase() throws Exception {
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-failure-test-case-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals("cppunit-failure-test-case-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(1, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(1, testSuite.getFailureCount());		
		assertNull(testSuite.getErrorData());
		assertEquals(0, testSuite.getTimeTaken());		
		
		JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
		assertEquals(1, testClasses.length);
		JUnitParserTestClassData testClass = testClasses[0];
		assertEquals("MyMathOperationsTest", testClass.getTestClassName()); //$NON-NLS-1$
		assertEquals(1, testClass.getTestCount());
		assertEquals(0, testClass.getErrorCount());
		assertEquals(1, testClass.getFailureCount());
		assertEquals(0, testClass.getTimeTaken()); // no times available from file
		
		JUnitParserTestCaseData[] testCases = testClass.getTestCases();
		assertEquals(1, testCases.length);
		JUnitParserTestCaseData testCase = testCases[0];
		assertEquals("testAdd", testCase.getName());  //$NON-NLS-1$
		assertEquals("MyMathOperationsTest", testCase.getTestClassName());  //$NON-NLS-1$
		assertEquals(0, testCase.getTimeTaken()); // no times available from file
		assertFalse(testCase.isError());
		assertTrue(testCase.isFailure());
		assertNotNull(testCase.getFailureData());
		// Only a substring is required, so extra text around the assertion phrase in the stored
		// message does not break the test.
		assertTrue(testCase.getFailureData().getMessage().contains("equality assertion failed"));
		assertNull(testCase.getFailureData().getType()); // type not present
		assertTrue(testCase.getFailureData().getStackTrace().contains("C:\\temp\\test.cpp:28")); // location in stack trace
	}		

	public void testParseMultipleTestCases() throws Exception {
		// Five passing cases, each placed in its own class, so the suite's test count equals its
		// class count (5).
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-multiple-test-cases-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals("cppunit-multiple-test-cases-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(5, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(0, testSuite.getFailureCount());		
		assertEquals(0, testSuite.getTimeTaken());		
		
		JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
		// one class is created for each test
		assertEquals(5, testClasses.length);
		// Every class gets the same checks because none of them has a problem, so the order of the
		// classes does not matter here.
		for (int i = 0; i < testClasses.length; i++) {
			JUnitParserTestClassData testClass = testClasses[i];
			assertEquals(0, testClass.getTimeTaken()); /*
													 * no times available from
													 * file
													 */
			assertEquals(1, testClass.getTestCount());
			assertEquals(0, testClass.getErrorCount());
			assertEquals(0, testClass.getFailureCount());
			JUnitParserTestCaseData[] testCases = testClass.getTestCases();
			assertEquals(1, testCases.length);
			JUnitParserTestCaseData testCase = testCases[0];
			assertEquals(0, testCase.getTimeTaken()); /*
													 * no times available from
													 * file
													 */
			assertFalse(testCase.isError());
			assertFalse(testCase.isFailure());
		}
	}	
		
	public void testParseMultipleTestCasesOneWithFailure() throws Exception {
		// Same five-class layout with one failing case. Suite totals are checked directly, and the
		// split across classes is left to verifyTestClass.
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-multiple-test-cases-one-with-failure-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals("cppunit-multiple-test-cases-one-with-failure-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(5, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(1, testSuite.getFailureCount());		
		assertEquals(0, testSuite.getTimeTaken());		
		
		JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
		// one class is created for each test
		assertEquals(5, testClasses.length);
		for (int i = 0; i < testClasses.length; i++) {
			JUnitParserTestClassData testClass = testClasses[i];
			assertEquals(0, testClass.getTimeTaken()); /*
														 * no times available from
														 * file
														 */
			assertEquals(1, testClass.getTestCount());
			// Passes 5 as the index and false as isError. The class whose name ends in "5" must
			// hold the failure, and every other class must report zero failures.
			verifyTestClass(testClass, 5, false /* failed */);
		}
	}	
	
	public void testParseMultipleTestCasesOneWithError() throws Exception {
		CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-multiple-test-cases-one-with-error-log.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals("cppunit-multiple-test-cases-one-with-error-log.xml", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(5, testSuite.getTestCount());
		assertEquals(1, testSuite.getErrorCount());
		assertEquals(0, testSuite.getFailureCount());		
		assertEquals(0, testSuite.getTimeTaken());		
		
		JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
		// one class is created for each test
		assertEquals(5, testClasses.length);
		for (int i = 0; i < testClasses.length; i++) {
			JUnitParserTestClassData testClass = testClasses[i];
			assertEquals(0, testClass.getTimeTaken()); /*
														 * no times available from
														 * file
														 */
			assertEquals(1, testClass.getTestCount());
			// true selects the error checks. The class ending in "5" must hold the error, and the
			// rest must report zero errors.
			verifyTestClass(testClass, 5, true /* error */);
		}
	}
	
	/**
	 * Verify that the given test class is valid and contains the expected test case based 
	 * on whether we expect it to contain and error or failure. This will check either for a
	 * failure or the absence of one.
	 * 
	 * @param testClass
	 * @param indexOfProblemCase the index of the set of cases that should have the failure or error
	 * @param isError true if we are expectin an error, false if we are expecting a failure
	 */
	private void verifyTestClass(JUnitParserTestClassData testClass, int indexOfProblemCase, boolean isError) {
		JUnitParserTestCaseData[] testCases = testClass.getTestCases();
		// Each class in these logs is expected to wrap exactly one case, so only testCases[0] is
		// inspected.
		assertEquals(1, testCases.length);
		JUnitParserTestCaseData testCase = testCases[0];
		assertEquals(0L, testCase.getTimeTaken());
		
		// The problem class is found by name suffix: for index 5 the check is endsWith("5"). Any
		// name ending in those characters matches, for example one ending in "15".
		if (testClass.getTestClassName().endsWith(Integer.toString(indexOfProblemCase))) {
			// the erroring or failing class
			if (isError) {
				assertEquals(1, testClass.getErrorCount());
				assertTrue(testCase.isError());
				assertNotNull(testCase.getErrorData());			
			} else {
				assertEquals(1, testClass.getFailureCount());
				assertTrue(testCase.isFailure());
				assertNotNull(testCase.getFailureData());	
			}
		} else {
			// all the other passing classes
			if (isError) {
				// On passing classes only the kind of problem under test is checked. In error mode
				// failure counts are not examined, and in failure mode error counts are not
				// examined.
				assertEquals("Should be no errors in test case " + testCase.getName(), 0, testClass.getErrorCount());
				assertFalse(testCase.isError());
				assertNull(testCase.getErrorData());			
			} else {
				assertEquals("Should be no failures in test case " + testCase.getName(), 0, testClass.getFailureCount());
				assertFalse(testCase.isFailure());		
				assertNull(testCase.getFailureData());
			}		
		}
	}
	
    /**
     * A log with nested entity references. parse() must stop with a SAXParseException that reports
     * the parser's 100,000 entity-expansion limit, and a normal return reaches fail().
     */
    public void testParseXXEVulnerableLog() throws Exception{
        CppUnitLogParser parser = new CppUnitLogParser(createLogFile("cppunit-xxe-nestedReference-log.xml")); //$NON-NLS-1$
 
    	try {
			parser.parse();
		} catch (SAXParseException exp) {
			// The message is compared as an exact string, so different wording from the XML parser
			// fails this test even if parsing is stopped.
			assertEquals(exp.getMessage(), "The parser has encountered more than \"100,000\" entity expansions in this document; this is the limit imposed by the application.");
			// return skips the fail() below. Any other exception type propagates out of the test
			// and is reported as an error.
			return;
		}
    	
    	// Parser should not reach here.
        fail("The test shouldn't have reached the normal return flow");
    }
}
