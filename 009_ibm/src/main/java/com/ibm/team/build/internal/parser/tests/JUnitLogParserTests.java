/*
 * Exercises JUnitLogParser against JUnit XML logs, read either from fixture files under the test
 * data location or from XML text assembled in the static fields at the end. Each parse test builds
 * a parser, calls parse(), and only then reads the result through getTestSuites() or
 * getParseErrors(). The result is a tree of suites holding test classes that hold test cases, and
 * the assertions walk it top down, checking names, counts, times and error or failure data.
 * Attribute-validation tests expect parse() to return normally with the problem recorded, while a
 * missing file and an entity-expansion overflow are expected to surface as exceptions. A last
 * group uses MockJUnitLogParser to check which element contexts are accepted, ignored or refused.
 */
package com.ibm.team.build.internal.parser.tests;

import com.ibm.team.build.internal.parser.JUnitLogParser;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;

import java.io.File;
import java.io.FileNotFoundException;

import junit.framework.AssertionFailedError;

import org.xml.sax.SAXParseException;

/**
 * Relies on the base class for getTestDataLocation, getTestName and the missing- or
 * invalid-attribute assertion helpers; this class defines only the fixture file names, the inline
 * XML and the expected values.
 */
public class JUnitLogParserTests extends AbstractParserTestCase {

    /**
     * Relative folder of the XML fixture files, built with File.separator so it splits correctly
     * on any platform; it ends with a separator so a file name can be appended to it directly.
     */
    private String JUNIT_LOG_FILE_DIR = "junit" + File.separator + "parser" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$

    protected String getPluginName() {
        return "com.ibm.team.build.toolkit.tests"; //$NON-NLS-1$
    }

    /**
     * Joins the test data location, a separator, this folder and the file name; with a location of
     * /data on a Unix system, junit-empty-suite-log.xml becomes
     * /data/junit/parser/junit-empty-suite-log.xml. Nothing checks here that the file exists;
     * testParseMissingFile shows a missing file is reported when parse() runs.
     */
    private File createLogFile(String logFileName) {
        return new File(getTestDataLocation() + File.separator + JUNIT_LOG_FILE_DIR + logFileName);
    }

    /**
     * Constructing the parser with a path that cannot exist must not throw, since it sits outside
     * the try block; only parse() is expected to throw FileNotFoundException.
     */
    public void testParseMissingFile() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(new File("file does not exist")); //$NON-NLS-1$

        try {
            parser.parse();
            // Reached only if parse() returns normally, which turns that outcome into a failure;
            // any exception other than a FileNotFoundException escapes the method and is reported
            // as a test error.
            fail();
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * A suite with no test cases must still give exactly one suite entry, with a non-null,
     * zero-length class array and every count and the time at zero.
     */
    public void testParseEmptySuite() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-empty-suite-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals(0, testSuite.getTestClasses().length);
        assertEquals("com.ibm.team.build.internal.parser.data.tests.EmptyTestSuite", testSuite.getTestSuiteName()); //$NON-NLS-1$
        assertEquals(0, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        assertEquals(0, testSuite.getTimeTaken());
    }

    /**
     * Walks all three levels for one passing test: one suite, one class, one case. The suite name
     * and the class name differ in their package, so the test requires the two to be read
     * separately rather than one being derived from the other.
     */
    public void testParseSuccessfulTestCase() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-successful-test-case-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.SuccessfulTestCase", testSuite.getTestSuiteName()); //$NON-NLS-1$
        assertEquals(1, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        // The suite time (1200) and the class time (2) are asserted separately, so the suite value
        // is not expected to be the sum of its classes' times.
        assertEquals(1200, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(1, testClasses.length);

        JUnitParserTestClassData testClass = testClasses[0];
        assertEquals("com.ibm.team.build.tests.SuccessfulTestCase", testClass.getTestClassName()); //$NON-NLS-1$
        assertEquals(1, testClass.getTestCount());
        assertEquals(0, testClass.getErrorCount());
        assertEquals(0, testClass.getFailureCount());
        // The class time equals the time of its only test case below, as it does in every
        // single-case fixture checked in this file.
        assertEquals(2, testClass.getTimeTaken());

        JUnitParserTestCaseData[] testCases = testClass.getTestCases();
        assertEquals(1, testCases.length);

        JUnitParserTestCaseData testCase = testCases[0];
        assertEquals("SuccessfulTestCase", testCase.getName()); //$NON-NLS-1$
        assertEquals("com.ibm.team.build.tests.SuccessfulTestCase", testCase.getTestClassName()); //$NON-NLS-1$
        assertEquals(2, testCase.getTimeTaken());
        // Both flags false is what marks a passing case; neither error nor failure data is
        // examined here.
        assertFalse(testCase.isError());
        assertFalse(testCase.isFailure());
    }

    public void testParseUTF8LogFile() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-utf8-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("junit.parser.AllTests", testSuite.getTestSuiteName()); //$NON-NLS-1$
        assertEquals(1, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        // Zero times are accepted at class and case level, while the validation tests further down
        // expect negative times to be rejected.
        assertEquals(46, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(1, testClasses.length);

        JUnitParserTestClassData testClass = testClasses[0];
        assertEquals("junit.parser.UTF8Test", testClass.getTestClassName()); //$NON-NLS-1$
        assertEquals(1, testClass.getTestCount());
        assertEquals(0, testClass.getErrorCount());
        assertEquals(0, testClass.getFailureCount());
        assertEquals(0, testClass.getTimeTaken());

        JUnitParserTestCaseData[] testCases = testClass.getTestCases();
        assertEquals(1, testCases.length);

        JUnitParserTestCaseData testCase = testCases[0];
        assertEquals("nonAsciiChar\u3042", testCase.getName()); //$NON-NLS-1$
        assertEquals("junit.parser.UTF8Test", testCase.getTestClassName()); //$NON-NLS-1$
        assertEquals(0, testCase.getTimeTaken());
        assertFalse(testCase.isError());
        assertFalse(testCase.isFailure());
    }

    /**
     * An error in a test case raises the error count at suite and class level, yet the suite's own
     * error data stays null; that slot is filled only by an error element placed directly inside
     * testsuite, as testParseTestSuiteWithError shows.
     */
    public void testParseErrorTestCase() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-error-test-case-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.ErrorTestCase", testSuite.getTestSuiteName()); //$NON-NLS-1$
        assertEquals(1, testSuite.getTestCount());
        assertEquals(1, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        assertNull(testSuite.getErrorData());
        assertEquals(1234, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(1, testClasses.length);

        JUnitParserTestClassData testClass = testClasses[0];
        assertEquals("com.ibm.team.build.tests.ErrorTestCase", testClass.getTestClassName()); //$NON-NLS-1$
        assertEquals(1, testClass.getTestCount());
        assertEquals(1, testClass.getErrorCount());
        assertEquals(0, testClass.getFailureCount());
        assertEquals(22, testClass.getTimeTaken());

        JUnitParserTestCaseData[] testCases = testClass.getTestCases();
        assertEquals(1, testCases.length);

        JUnitParserTestCaseData testCase = testCases[0];
        assertEquals("ErrorTestCase", testCase.getName()); //$NON-NLS-1$
        assertEquals("com.ibm.team.build.tests.ErrorTestCase", testCase.getTestClassName()); //$NON-NLS-1$
        assertEquals(22, testCase.getTimeTaken());
        assertTrue(testCase.isError());
        assertNotNull(testCase.getErrorData());
        assertEquals("This is a test.", testCase.getErrorData().getMessage()); //$NON-NLS-1$
        assertEquals("junit.framework.AssertionFailedError", testCase.getErrorData().getType()); //$NON-NLS-1$
        // Throwable.toString gives the class name, a colon, a space and the message, so the
        // expected trace is "junit.framework.AssertionFailedError: This is a test." then a newline
        // and ErrorTestCase.TheActualError; the fixture's error text must match that constant.
        AssertionFailedError error = new AssertionFailedError(PROBLEM_MESSAGE);
        assertEquals(error.toString() + "\n" + TEST_SUITE_ERROR_DATA, testCase.getErrorData().getStackTrace()); //$NON-NLS-1$
        assertFalse(testCase.isFailure());
    }

    /**
     * Mirror of the error test for a failure: the failure count, isFailure and getFailureData are
     * set while isError and the error count stay at false and zero, so the two kinds of problem
     * are kept apart.
     */
    public void testParseFailureTestCase() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-failure-test-case-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.FailureTestCase", testSuite.getTestSuiteName()); //$NON-NLS-1$
        assertEquals(1, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(1, testSuite.getFailureCount());
        assertNull(testSuite.getErrorData());
        assertEquals(4567, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(1, testClasses.length);

        JUnitParserTestClassData testClass = testClasses[0];
        assertEquals("com.ibm.team.build.tests.FailureTestCase", testClass.getTestClassName()); //$NON-NLS-1$
        assertEquals(1, testClass.getTestCount());
        assertEquals(0, testClass.getErrorCount());
        assertEquals(1, testClass.getFailureCount());
        assertEquals(33, testClass.getTimeTaken());

        JUnitParserTestCaseData[] testCases = testClass.getTestCases();
        assertEquals(1, testCases.length);

        JUnitParserTestCaseData testCase = testCases[0];
        assertEquals("FailureTestCase", testCase.getName()); //$NON-NLS-1$
        assertEquals("com.ibm.team.build.tests.FailureTestCase", testCase.getTestClassName()); //$NON-NLS-1$
        assertEquals(33, testCase.getTimeTaken());
        assertFalse(testCase.isError());
        assertTrue(testCase.isFailure());
        assertNotNull(testCase.getFailureData());
        assertEquals("This is a test.", testCase.getFailureData().getMessage()); //$NON-NLS-1$
        assertEquals("junit.framework.AssertionFailedError", testCase.getFailureData().getType()); //$NON-NLS-1$
        // Built the same way as the expected error trace, but the text after the newline is
        // written out here rather than taken from a constant.
        AssertionFailedError error = new AssertionFailedError(PROBLEM_MESSAGE);
        assertEquals(error.toString() + "\n" + "FailureTestCase.TheActualFailure", testCase //$NON-NLS-1$ //$NON-NLS-2$
                .getFailureData().getStackTrace());
    }

    /**
     * Five passing cases come back as five test classes of one case each, and the suite count of 5
     * matches the number of classes.
     */
    public void testParseMultipleTestCases() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-multiple-test-cases-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.MultipleTestCases", //$NON-NLS-1$
                testSuite.getTestSuiteName());
        assertEquals(5, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        assertEquals(1200, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(5, testClasses.length);

        // Every class is checked the same way, so the test does not depend on the order in which
        // the classes are returned.
        for (int i = 0; i < testClasses.length; i++) {
            JUnitParserTestClassData testClass = testClasses[i];
            assertEquals(2, testClass.getTimeTaken());
            assertEquals(1, testClass.getTestCount());
            assertEquals(0, testClass.getErrorCount());
            assertEquals(0, testClass.getFailureCount());

            JUnitParserTestCaseData[] testCases = testClass.getTestCases();
            assertEquals(1, testCases.length);

            JUnitParserTestCaseData testCase = testCases[0];
            assertEquals(2, testCase.getTimeTaken());
            assertFalse(testCase.isError());
            assertFalse(testCase.isFailure());
        }
    }

    /**
     * Same five-class layout with exactly one failure; verifyTestClass treats the class whose name
     * ends in 1 as the one that failed.
     */
    public void testParseMultipleTestCasesOneWithFailure() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(
                createLogFile("junit-multiple-test-cases-one-with-failure-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.MultipleTestCases", //$NON-NLS-1$
                testSuite.getTestSuiteName());
        assertEquals(5, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(1, testSuite.getFailureCount());
        assertEquals(1200, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(5, testClasses.length);

        for (int i = 0; i < testClasses.length; i++) {
            assertEquals(2, testClasses[i].getTimeTaken());
            assertEquals(1, testClasses[i].getTestCount());
            // The arguments 1 and false mean the class whose name ends in "1" must carry the
            // failure and every other class must report none.
            verifyTestClass(testClasses[i], 1, false);
        }
    }

    public void testParseMultipleTestCasesOneWithError() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(
                createLogFile("junit-multiple-test-cases-one-with-error-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.MultipleTestCases", //$NON-NLS-1$
                testSuite.getTestSuiteName());
        assertEquals(5, testSuite.getTestCount());
        assertEquals(1, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        assertEquals(1200, testSuite.getTimeTaken());

        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        assertEquals(5, testClasses.length);

        for (int i = 0; i < testClasses.length; i++) {
            assertEquals(2, testClasses[i].getTimeTaken());
            assertEquals(1, testClasses[i].getTestCount());
            // Passing true switches verifyTestClass to error checks; failure fields are then not
            // examined for any class.
            verifyTestClass(testClasses[i], 1, true);
        }
    }

    /**
     * Two suites in one file must come back as two entries; MultipleTestSuite1 is expected at
     * index 0 and MultipleTestSuite2 at index 1, so returning them in another order breaks the
     * test. Their classes and cases are not inspected.
     */
    public void testParseMultipleTestSuites() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-multiple-test-suites-log.xml")); //$NON-NLS-1$
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(2, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.MultipleTestSuite1", //$NON-NLS-1$
                testSuite.getTestSuiteName());
        assertEquals(1, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        assertEquals(1200, testSuite.getTimeTaken());

        testSuite = testSuites[1];
        assertEquals("com.ibm.team.build.internal.parser.data.tests.MultipleTestSuite2", //$NON-NLS-1$
                testSuite.getTestSuiteName());
        assertEquals(1, testSuite.getTestCount());
        assertEquals(0, testSuite.getErrorCount());
        assertEquals(0, testSuite.getFailureCount());
        assertEquals(1200, testSuite.getTimeTaken());
    }

    /**
     * Checks one class of the five-class fixtures. The problem class is picked by name suffix:
     * indexOfProblemCase 1 becomes "1", so a class name ending in 1 gets the problem checks and
     * every other class must show zero of that kind. Any name ending in those digits matches, such
     * as one ending in 11 for index 1. Only the kind chosen by isError is checked in either
     * branch.
     */
    private void verifyTestClass(JUnitParserTestClassData testClass, int indexOfProblemCase, boolean isError) {
        JUnitParserTestCaseData[] testCases = testClass.getTestCases();
        // Every class in these fixtures holds exactly one case, so only index 0 is examined.
        assertEquals(1, testCases.length);
        JUnitParserTestCaseData testCase = testCases[0];
        assertEquals(2, testCase.getTimeTaken());

        if (testClass.getTestClassName().endsWith(Integer.toString(indexOfProblemCase))) {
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
            if (isError) {
                // The message carries the case name so that a failing assertion shows which class
                // held the unexpected problem.
                assertEquals("Should be no errors in test case " + testCase.getName(), //$NON-NLS-1$
                        0, testClass.getErrorCount());
                assertFalse(testCase.isError());
                assertNull(testCase.getErrorData());
            } else {
                assertEquals("Should be no failures in test case " + testCase.getName(), //$NON-NLS-1$
                        0, testClass.getFailureCount());
                assertFalse(testCase.isFailure());
                assertNull(testCase.getFailureData());
            }
        }
    }

    /**
     * Passes the XML text itself to the constructor. An error element directly inside testsuite
     * fills the suite's error data: message and type come from its attributes, and the expected
     * trace is the type, a colon and space, the message, a newline and the element body. No test
     * classes exist, yet getTestClasses must return an empty array rather than null.
     */
    public void testParseTestSuiteWithError() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_ERROR);
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals(1, testSuite.getErrorCount());
        assertNotNull(testSuite.getErrorData());
        assertEquals(PROBLEM_MESSAGE, testSuite.getErrorData().getMessage());
        assertEquals(PROBLEM_TYPE, testSuite.getErrorData().getType());
        AssertionFailedError error = new AssertionFailedError(PROBLEM_MESSAGE);
        assertEquals(error.toString() + "\n" + TEST_SUITE_ERROR_DATA, testSuite.getErrorData().getStackTrace()); //$NON-NLS-1$
        assertNotNull(testSuite.getTestClasses());
        assertEquals(0, testSuite.getTestClasses().length);
    }

    /**
     * Same as above with an empty error body, so the expected trace ends right after the newline:
     * the newline is expected even when nothing follows it.
     */
    public void testParseTestSuiteWithNullErrorElement() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_NULL_ERROR_ELEMENT);
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        assertEquals(1, testSuite.getErrorCount());
        assertNotNull(testSuite.getErrorData());
        AssertionFailedError error = new AssertionFailedError(PROBLEM_MESSAGE);
        assertEquals(error.toString() + "\n", testSuite.getErrorData().getStackTrace()); //$NON-NLS-1$
        assertEquals(PROBLEM_MESSAGE, testSuite.getErrorData().getMessage());
        assertEquals(PROBLEM_TYPE, testSuite.getErrorData().getType());
        assertNotNull(testSuite.getTestClasses());
        assertEquals(0, testSuite.getTestClasses().length);
    }

    /**
     * Suite-level attribute problems are not thrown: parse() returns normally and the base class
     * helper checks the outcome, given the attribute name and the element name.
     */
    public void testParseTestSuiteWithMissingNameAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_MISSING_NAME_ATTRIBUTE);
        parser.parse();
        assertMissingAttributeError(parser, "name", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * An empty name counts as present but invalid, so it goes through the invalid-attribute helper
     * with the empty string as the offending value, unlike the missing case above.
     */
    public void testParseTestSuiteWithEmptyNameAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_EMPTY_NAME_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "name", "", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

    public void testParseTestSuiteWithMissingTestCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_MISSING_TEST_COUNT_ATTRIBUTE);
        parser.parse();
        assertMissingAttributeError(parser, "tests", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ 
    }

    /**
     * The offending value is handed to the helper as the attribute text -1, exactly as written in
     * the fixture.
     */
    public void testParseTestSuiteWithNegativeTestCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_TEST_COUNT_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "tests", "-1", "testsuite"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * The value a is not a number at all and is checked through the same invalid-attribute path as
     * the negative value.
     */
    public void testParseTestSuiteWithBadlyFormattedTestCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_TEST_COUNT_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "tests", "a", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestSuiteWithMissingErrorCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_MISSING_ERROR_COUNT_ATTRIBUTE);
        parser.parse();
        assertMissingAttributeError(parser, "errors", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void testParseTestSuiteWithNegativeErrorCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_ERROR_COUNT_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "errors", "-1", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestSuiteWithBadlyFormattedErrorCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_ERROR_COUNT_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "errors", "a", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestSuiteWithMissingFailureCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_MISSING_FAILURE_COUNT_ATTRIBUTE);
        parser.parse();
        assertMissingAttributeError(parser, "failures", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void testParseTestSuiteWithNegativeFailureCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_FAILURE_COUNT_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "failures", "-1", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestSuiteWithBadlyFormattedFailureCountAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_FAILURE_COUNT_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "failures", "a", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestSuiteWithMissingTimeTakenAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_MISSING_TIME_TAKEN_ATTRIBUTE);
        parser.parse();
        assertMissingAttributeError(parser, "time", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Negative decimal times are rejected just like negative counts; the helper is given the
     * attribute text -1.234 unchanged.
     */
    public void testParseTestSuiteWithNegativeTimeTakenAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_TIME_TAKEN_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "time", "-1.234", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestSuiteWithBadlyFormattedTimeTakenAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_TIME_TAKEN_ATTRIBUTE);
        parser.parse();
        assertInvalidAttributeError(parser, "time", "a", "testsuite"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

    /**
     * Testcase problems are read back through getParseErrors. An element with no attributes at all
     * still yields exactly one error, and that error is about name, not one error each for name,
     * classname and time.
     */
    public void testParseTestCaseWithNoAttributes() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_NO_ATTRIBUTES);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertMissingAttribute("name", "testcase", parseErrors[0]); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Each testcase test from here on breaks exactly one attribute of an otherwise complete
     * element inside a valid suite and expects exactly one recorded error.
     */
    public void testParseTestCaseWithMissingNameAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_MISSING_NAME_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertMissingAttribute("name", "testcase", parseErrors[0]); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void testParseTestCaseWithEmptyNameAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_EMPTY_NAME_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertInvalidAttribute("name", "", "testcase", parseErrors[0]); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void testParseTestCaseWithMissingClassNameAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_MISSING_CLASS_NAME_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertMissingAttribute("classname", "testcase", parseErrors[0]); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void testParseTestCaseWithEmptyClassNameAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_EMPTY_CLASS_NAME_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertInvalidAttribute("classname", "", "testcase", parseErrors[0]); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
    }

    public void testParseTestCaseWithMissingTimeTakenAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_MISSING_TIME_TAKEN_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertMissingAttribute("time", "testcase", parseErrors[0]); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void testParseTestCaseWithNegativeTimeTakenAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_NEGATIVE_TIME_TAKEN_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertInvalidAttribute("time", "-1.234", "testcase", parseErrors[0]); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

    /**
     * A non-numeric time is reported with its attribute text a as the offending value.
     */
    public void testParseTestCaseWithBadlyFormattedTimeTakenAttribute() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(TEST_PARSE_TEST_CASE_WITH_BADLY_FORMATTED_TIME_TAKEN_ATTRIBUTE);
        parser.parse();
        String[] parseErrors = parser.getParseErrors();
        assertEquals(1, parseErrors.length);
        assertInvalidAttribute("time", "a", "testcase", parseErrors[0]); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * The mock exposes the parser's element-context lookups so they can be called directly, with a
     * name taken from the base class; these tests expect null for an element in a position it may
     * not take.
     */
    public void testGetValidRootElementContextWithInvalidRoot() throws SAXParseException {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertNull(parser.getInvalidRootElementContext());
    }

    public void testGetValidChildElementContextWithInvalidParent() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertNull(parser.getInvalidChildElementContext());
    }

    /**
     * Arguments go child first, parent second, as the ignore tests below show: a testsuite nested
     * inside a testsuite gets no context.
     */
    public void testGetValidChildElementContextWithInvalidTestsuiteChild() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertNull(parser.getValidChildElementContext(parser.getTestsuiteContext(), parser.getTestsuiteContext()));
    }

    /**
     * Here a testsuite placed under a testcase gets no context.
     */
    public void testGetValidChildElementContextWithInvalidTestcaseChild() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertNull(parser.getValidChildElementContext(parser.getTestsuiteContext(), parser.getTestcaseContext()));
    }

    /**
     * properties under testsuite maps to the shared ignore context; assertSame demands that very
     * object, not merely an equal one.
     */
    public void testIgnoringTestsuiteProperties() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertSame(parser.getIgnoreContext(), parser.getValidChildElementContext(parser.getPropertiesContext(),
                parser.getTestsuiteContext()));
    }

    /**
     * system-out under testsuite is skipped through the same ignore context.
     */
    public void testIgnoringTestsuiteSystemOut() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertSame(parser.getIgnoreContext(), parser.getValidChildElementContext(parser.getSystemOutContext(),
                parser.getTestsuiteContext()));
    }

    /**
     * system-err is skipped the same way as system-out.
     */
    public void testIgnoringTestsuiteSystemErr() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertSame(parser.getIgnoreContext(), parser.getValidChildElementContext(parser.getSystemErrContext(), parser
                .getTestsuiteContext()));
    }

    /**
     * The assertion compares the exact message text of the XML parser, including the 100,000
     * limit, so a different parser implementation or limit setting changes the text and fails the
     * test.
     */
    public void testParseXXEVulnerableLog() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-XXE-nestedReference-log.xml")); //$NON-NLS-1$
        // The log file nests entity references to trigger the entity expansion limit
        try {
            parser.parse();
        } catch (SAXParseException exp) {
            // The entity expansion limit must stop the parse
            assertEquals(
                    exp.getMessage(),
                    "The parser has encountered more than \"100,000\" entity expansions in this document; this is the limit imposed by the application."); //$NON-NLS-1$
            // Returning here is the passing path; the fail call below catches a parse that
            // finishes without reaching the limit.
            return;
        }
        fail("The test shouldn't have reached the normal return flow"); //$NON-NLS-1$
    }

    /**
     * The declared entities must not change the result: the expected failure trace is the
     * exception line and a newline with nothing after it, so the test fails if any text ends up
     * after that newline. The arrays are indexed without length checks, so an empty one shows up
     * as an index error.
     */
    public void testParseGeneralEntitiesVulnerableLog() throws Exception {
        JUnitLogParser parser = new JUnitLogParser(createLogFile("junit-XXE-general-entities-log.xml")); //$NON-NLS-1$
        // The log file declares general entities
        parser.parse();
        JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

        assertNotNull(testSuites);
        assertEquals(1, testSuites.length);

        JUnitParserTestSuiteData testSuite = testSuites[0];
        JUnitParserTestClassData[] testClasses = testSuite.getTestClasses();
        JUnitParserTestClassData testClass = testClasses[0];
        JUnitParserTestCaseData[] testCases = testClass.getTestCases();
        JUnitParserTestCaseData testCase = testCases[0];
        AssertionFailedError error = new AssertionFailedError(PROBLEM_MESSAGE);

        assertEquals(error.toString() + "\n", testCase.getFailureData().getStackTrace()); //$NON-NLS-1$
    }

    /**
     * An element name the parser does not know yields no context at all.
     */
    public void testGetContextForElementWithUnknownElement() {
        MockJUnitLogParser parser = new MockJUnitLogParser(getTestName());
        assertNull(parser.getContextForUnknownElement());
    }

    /**
     * Java rejects reading a static field by simple name in an initializer placed before that
     * field's declaration, so the non-constant strings such as TEST_CASE_CLASS_NAME and the OPEN_
     * headers must stay declared above the fixtures that concatenate them.
     */
    private static String TEST_CASE_NAME = "JUnitLogTestCase"; //$NON-NLS-1$
    /**
     * Fully qualified name of this test class, used as the classname attribute of the testcase
     * fixtures.
     */
    private static String TEST_CASE_CLASS_NAME = JUnitLogParserTests.class.getName();
    private static String TEST_SUITE_NAME = "com.ibm.team.build.internal.parser.data.tests.TestSuite"; //$NON-NLS-1$
    /**
     * Body of the suite error element and also the last line of the trace expected from
     * junit-error-test-case-log.xml.
     */
    private static String TEST_SUITE_ERROR_DATA = "ErrorTestCase.TheActualError"; //$NON-NLS-1$
    /**
     * A header that passes every check: non-empty name, counts of 1, 0 and 0 and a time of 1.234.
     * The testcase fixtures wrap their element in it so that only the testcase attributes can
     * produce an error.
     */
    private static String OPEN_GOOD_TEST_SUITE = "<testsuite name=\"" + TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"0\" time=\"1.234\" >"; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Identical except errors="1", matching the single error element the two suite-error fixtures
     * contain.
     */
    private static String OPEN_ERROR_TEST_SUITE = "<testsuite name=\"" + TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"1\" time=\"1.234\" >"; //$NON-NLS-1$ //$NON-NLS-2$
    private static String CLOSE_TEST_SUITE = "</testsuite>"; //$NON-NLS-1$

    /**
     * Shared by the inline fixtures and the expected values; the expected traces start with
     * AssertionFailedError's class name, so PROBLEM_TYPE must stay that name for those comparisons
     * to hold.
     */
    private static final String PROBLEM_MESSAGE = "This is a test.";
    private static final String PROBLEM_TYPE = "junit.framework.AssertionFailedError";

    /**
     * Error-suite header wrapping an error element whose body is TEST_SUITE_ERROR_DATA, which the
     * test expects as the final line of the suite trace.
     */
    private static String TEST_PARSE_TEST_SUITE_WITH_ERROR = OPEN_ERROR_TEST_SUITE + "  <error message=\"" + //$NON-NLS-1$
            PROBLEM_MESSAGE + "\" type=\"" + PROBLEM_TYPE + "\">" + TEST_SUITE_ERROR_DATA + "</error>" + CLOSE_TEST_SUITE; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Same error element with an empty body, used to check the trace when there is no text to
     * append.
     */
    private static String TEST_PARSE_TEST_SUITE_WITH_NULL_ERROR_ELEMENT = OPEN_ERROR_TEST_SUITE
            + "  <error message=\"" //$NON-NLS-1$
            + PROBLEM_MESSAGE + "\" type=\"" + PROBLEM_TYPE + "\">" + "</error>" + CLOSE_TEST_SUITE; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Each suite fixture below drops or corrupts exactly one attribute of the good header, so
     * every validation test has a single cause: missing, negative (-1 or -1.234) or non-numeric
     * (a).
     */
    private static String TEST_PARSE_TEST_SUITE_WITH_MISSING_NAME_ATTRIBUTE = "<testsuite tests=\"1\" failures=\"0\" errors=\"0\" time=\"1.234\">" + //$NON-NLS-1$
            CLOSE_TEST_SUITE;
    private static String TEST_PARSE_TEST_SUITE_WITH_EMPTY_NAME_ATTRIBUTE = "<testsuite name=\"\" tests=\"1\" failures=\"0\" errors=\"0\" time=\"1.234\">" + //$NON-NLS-1$
            CLOSE_TEST_SUITE;
    private static String TEST_PARSE_TEST_SUITE_WITH_MISSING_TEST_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" failures=\"0\" errors=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_TEST_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"-1\" failures=\"0\" errors=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_TEST_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"a\" failures=\"0\" errors=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_MISSING_ERROR_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_ERROR_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"-1\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_ERROR_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"a\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_MISSING_FAILURE_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" errors=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_FAILURE_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"-1\" errors=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_FAILURE_COUNT_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"a\" errors=\"0\" time=\"1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_MISSING_TIME_TAKEN_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"0\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_NEGATIVE_TIME_TAKEN_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"0\" time=\"-1.234\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_SUITE_WITH_BADLY_FORMATTED_TIME_TAKEN_ATTRIBUTE = "<testsuite name=\"" + //$NON-NLS-1$
            TEST_SUITE_NAME + "\" tests=\"1\" failures=\"0\" errors=\"0\" time=\"a\">" + CLOSE_TEST_SUITE; //$NON-NLS-1$

    /**
     * Self-closing testcase with no attributes inside a valid suite, so only the testcase element
     * can be at fault.
     */
    private static String TEST_PARSE_TEST_CASE_WITH_NO_ATTRIBUTES = OPEN_GOOD_TEST_SUITE + "<testcase/>" //$NON-NLS-1$
            + CLOSE_TEST_SUITE;
    private static String TEST_PARSE_TEST_CASE_WITH_MISSING_NAME_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase classname=\"" //$NON-NLS-1$
            + TEST_CASE_CLASS_NAME + "\" time=\"1.234\"/>" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_CASE_WITH_EMPTY_NAME_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase name=\"\" classname=\"" //$NON-NLS-1$
            + TEST_CASE_CLASS_NAME + "\" time=\"1.234\"/>" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_CASE_WITH_MISSING_CLASS_NAME_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase name=\"" //$NON-NLS-1$
            + TEST_CASE_NAME + "\" time=\"1.234\"/>" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    private static String TEST_PARSE_TEST_CASE_WITH_EMPTY_CLASS_NAME_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase name=\"" //$NON-NLS-1$
            + TEST_CASE_NAME + "\" classname=\"\" time=\"1.234\"/>" + CLOSE_TEST_SUITE; //$NON-NLS-1$
    /**
     * Uses an explicit end tag instead of the self-closing form of the other testcase fixtures, so
     * the missing time is checked on that form of the element as well.
     */
    private static String TEST_PARSE_TEST_CASE_WITH_MISSING_TIME_TAKEN_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase name=\"" + TEST_CASE_NAME + "\" classname=\"" + TEST_CASE_CLASS_NAME + "\"></testcase>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + CLOSE_TEST_SUITE;
    private static String TEST_PARSE_TEST_CASE_WITH_NEGATIVE_TIME_TAKEN_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase name=\"" //$NON-NLS-1$
            + TEST_CASE_NAME + "\" classname=\"" + TEST_CASE_CLASS_NAME + "\" time=\"-1.234\"/>" + CLOSE_TEST_SUITE; //$NON-NLS-1$ //$NON-NLS-2$
    private static String TEST_PARSE_TEST_CASE_WITH_BADLY_FORMATTED_TIME_TAKEN_ATTRIBUTE = OPEN_GOOD_TEST_SUITE
            + "<testcase name=\"" //$NON-NLS-1$
            + TEST_CASE_NAME + "\" classname=\"" + TEST_CASE_CLASS_NAME + "\" time=\"a\"/>" + CLOSE_TEST_SUITE; //$NON-NLS-1$ //$NON-NLS-2$
}
