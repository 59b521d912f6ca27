package com.ibm.team.build.sample.money.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Hashtable;

/**
 * This class describes a test suite result.
 *
 */
public class JUnitParserTestSuiteData {
	/**
	 * Counts and time are fixed at construction and never recomputed from added cases, so they can
	 * differ from the sums over the classes.
	 */
	private final String fTestSuiteName;
	private final int fTestCount;
	private final int fErrorCount;
	private final int fFailureCount;
	private final long fTimeTaken;
	private JUnitParserErrorData fErrorData;
	/**
	 * Hashtable order is unspecified, so getTestClasses can return classes in any order. Use
	 * getOrdinal for first-seen order.
	 */
	private Hashtable<String, JUnitParserTestClassData> fTestClasses= new Hashtable<String, JUnitParserTestClassData>();

	/**
	 * @param testSuiteName name of the test suite
	 * @param testCount the number of executed tests for this test suite
	 * @param failureCount the number of test failures for this test suite
	 * @param errorCount the number of test errors for this test suite
	 * @param timeTaken the time taken to run the complete test suite
	 */
	public JUnitParserTestSuiteData(String testSuiteName, int testCount, int failureCount, int errorCount, long timeTaken) {
		fTestSuiteName= testSuiteName;
		fTestCount= testCount;
		fFailureCount= failureCount;
		fErrorCount= errorCount;
		fTimeTaken= timeTaken;
	}

	/**
	 * Adds a test case to a test class in the test suite.
	 * @param testCase the test case to be added
	 * @throws IllegalArgumentException if testCase is invalid
	 */
	public void addTestCase(JUnitParserTestCaseData testCase) {
		ValidationHelper.validateNotNull("testCase", testCase); //$NON-NLS-1$

		String className= testCase.getTestClassName();
		// Cases are grouped by exact class name. Each new name gets ordinal size+1, so classes are
		// numbered 1, 2, 3 in order of first appearance.
		JUnitParserTestClassData testClass= fTestClasses.get(className);
		if (testClass == null) {
			testClass= new JUnitParserTestClassData(className, fTestClasses.size()+1);
			fTestClasses.put(className, testClass);
		}

		testClass.addTestCase(testCase);
	}

	/**
	 * @return the test classes of this test suite
	 */
	public JUnitParserTestClassData[] getTestClasses() {
		return fTestClasses.values().toArray(new JUnitParserTestClassData[fTestClasses.size()]);
	}

	/**
	 * @return the name of the test suite
	 */
	public String getTestSuiteName() {
		return fTestSuiteName;
	}

	/**
	 * @return the number of executed tests
	 */
	public int getTestCount() {
		return fTestCount;
	}

	/**
	 * @return the number of failed tests
	 */
	public int getFailureCount() {
		return fFailureCount;
	}

	/**
	 * @return the number of error tests
	 */
	public int getErrorCount() {
		return fErrorCount;
	}

	/**
	 * @return the time taken to run this test suite
	 */
	public long getTimeTaken() {
		return fTimeTaken;
	}

	/**
	 * @return the parsed error data for this test suite. If a parse error occurred return the data otherwise return null
	 */
	public JUnitParserErrorData getErrorData() {
		return fErrorData;
	}

	/**
	 * Set the parsed error data for this test suite. If a parse error occurred set <code>isError()</code> to <code>true</code>
	 * @param errorData the parsed error data for this test suite
	 */
	public void setErrorData(JUnitParserErrorData errorData) {
		fErrorData= errorData;
	}

	/**
	 * @return <code>true</code> if this test suite has errors
	 */
	public boolean isError() {
		if (getErrorData() != null) {
			return true;
		}
		return false;
	}
}
