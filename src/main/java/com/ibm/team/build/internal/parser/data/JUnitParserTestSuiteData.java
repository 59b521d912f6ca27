package com.ibm.team.build.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Hashtable;

/**
 * This class holds all the data for a parsed JUnit test suite.
 */
public class JUnitParserTestSuiteData {
    private final String fTestSuiteName;
    /**
     * These counts are stored as given. They may differ from the number of test cases actually
     * added.
     */
    private final int fTestCount;
    private final int fErrorCount;
    private final int fFailureCount;
    private final long fTimeTaken;
    private JUnitParserErrorData fErrorData;
    /**
     * Keyed by test class name. Each class is created on the first test case that names it.
     */
    private Hashtable<String, JUnitParserTestClassData> fTestClasses = new Hashtable<String, JUnitParserTestClassData>();

    /**
     * Constructor for a test suite.
     * 
     * @param testSuiteName Name of the test suite.
     * @param testCount Number of tests in the test suite.
     * @param failureCount Number of failures in the test suite.
     * @param errorCount Number of errors in the test suite.
     * @param timeTaken Time taken to execute the test suite in milliseconds.
     * @throws IllegalArgumentException Thrown if the test suite name is not valid.
     */
    public JUnitParserTestSuiteData(String testSuiteName, int testCount, int failureCount, int errorCount, long timeTaken) throws IllegalArgumentException {
        ValidationHelper.validateNotEmpty("testSuiteName", testSuiteName); //$NON-NLS-1$

        fTestSuiteName = testSuiteName;
        fTestCount = testCount;
        fFailureCount = failureCount;
        fErrorCount = errorCount;
        fTimeTaken = timeTaken;
    }

    /**
     * Add a test case to the test suite.
     * 
     * @param testCase Test case data to add.
     */
    public void addTestCase(JUnitParserTestCaseData testCase) {
        ValidationHelper.validateNotNull("testCase", testCase); //$NON-NLS-1$

        String className = testCase.getTestClassName();
        JUnitParserTestClassData testClass = fTestClasses.get(className);
        if (testClass == null) {
            // Add the new class with an index based on the number of test classes currently being stored.
            testClass = new JUnitParserTestClassData(className, (fTestClasses.size() + 1));
            fTestClasses.put(className, testClass);
        }
        testClass.addTestCase(testCase);
    }

    /**
     * Get the test classes for this test suite.
     * 
     * @return Array containing the test classes.
     */
    public JUnitParserTestClassData[] getTestClasses() {
        // Hashtable iteration order is unspecified, so this array is not in insertion order. Use
        // the class index to order it.
        return fTestClasses.values().toArray(new JUnitParserTestClassData[fTestClasses.size()]);
    }

    /**
     * Get the name of the test suite.
     * 
     * @return Test suite name.
     */
    public String getTestSuiteName() {
        return fTestSuiteName;
    }

    /**
     * Get the number of tests that occurred in the test suite.
     * 
     * @return Number of tests.
     */
    public int getTestCount() {
        return fTestCount;
    }

    /**
     * Get the number of failures that occurred in the test suite.
     * 
     * @return Number of failures.
     */
    public int getFailureCount() {
        return fFailureCount;
    }

    /**
     * Get the number of errors that occurred in the test suite.
     * 
     * @return Number of errors.
     */
    public int getErrorCount() {
        return fErrorCount;
    }

    /**
     * Get the time taken for the test suite to finish.
     * 
     * @return Time taken in milliseconds.
     */
    public long getTimeTaken() {
        return fTimeTaken;
    }

    /**
     * Get any error associated with this test suite.
     * 
     * @return JUnitParserErrorData error data or null if there were no error.
     */
    public JUnitParserErrorData getErrorData() {
        return fErrorData;
    }

    /**
     * Set error data for the test suite.
     * 
     * @param errorData JUnitParserErrorData error data to set.
     */
    public void setErrorData(JUnitParserErrorData errorData) {
        fErrorData = errorData;
    }

    /**
     * Determine if there were any errors for this test suite
     * 
     * @return True if there was an error, otherwise false.
     */
    public boolean isError() {
        // This is based only on suite-level error data, not on the error count.
        if (getErrorData() != null) {
            return true;
        }
        return false;
    }
}
