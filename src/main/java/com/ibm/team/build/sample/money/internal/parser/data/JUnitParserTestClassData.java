package com.ibm.team.build.sample.money.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * This class describe a test class result.
 *
 */
public class JUnitParserTestClassData {
	private String fTestClassName;
	private int fTestCount= 0;
	private int fErrorCount= 0;
	private int fFailureCount= 0;
	private long fTimeTaken;
	private int fOrdinal;
	/**
	 * Keeps test cases in the order they were added.
	 */
	private List<JUnitParserTestCaseData> fTestCases= new LinkedList<JUnitParserTestCaseData>();

	/**
	 * @param className the test class name
	 * @param ordinal the ordinal for this class
	 */
	public JUnitParserTestClassData(String className, int ordinal) {
		ValidationHelper.validateNotEmpty("className", className); //$NON-NLS-1$

		fTestClassName= className;
		fOrdinal= ordinal;
	}

	/**
	 * Each added case gets an ordinal equal to the count after adding it, so the third case gets
	 * 3. One case can count as both an error and a failure. Times are summed, so cases of 100, 250
	 * and 0 give 350.
	 */
	public void addTestCase(JUnitParserTestCaseData testCase) {
		ValidationHelper.validateNotNull("testCase", testCase); //$NON-NLS-1$

		fTestCases.add(testCase);
		// Overwrites any ordinal the case already had.
		testCase.setOrdinal(fTestCases.size());

		fTestCount++;
		if (testCase.isError()) {
			fErrorCount++;
		}
		if (testCase.isFailure()) {
			fFailureCount++;
		}

		fTimeTaken += testCase.getTimeTaken();
	}

	/**
	 * @return the name of the test class
	 */
	public String getTestClassName() {
		return fTestClassName;
	}

	/**
	 * @return the number of executed tests within this test class
	 */
	public int getTestCount() {
		return fTestCount;
	}

	/**
	 * @return the number of failed tests within this test class
	 */
	public int getFailureCount() {
		return fFailureCount;
	}

	/**
	 * @return the number of error tests within this test class
	 */
	public int getErrorCount() {
		return fErrorCount;
	}

	/**
	 * @return time taken to run this test class
	 */
	public long getTimeTaken() {
		return fTimeTaken;
	}

	/**
	 * @return the ordinal of the test class
	 */
	public int getOrdinal() {
		return fOrdinal;
	}

	public JUnitParserTestCaseData[] getTestCases() {
		// Returns a copy in add order; changing it does not affect this class.
		return fTestCases.toArray(new JUnitParserTestCaseData[fTestCases.size()]);
	}

}
