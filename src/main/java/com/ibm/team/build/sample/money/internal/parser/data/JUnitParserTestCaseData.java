package com.ibm.team.build.sample.money.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

/**
 * This class describes a testcase result as created by the parser.
 *
 */
public class JUnitParserTestCaseData {
	private String fTestCaseName;
	private String fTestClassName;
	private long fTimeTaken;

	/**
	 * Zero until JUnitParserTestClassData assigns the 1-based position of the case in its class.
	 */
	private int fOrdinal;

	private JUnitParserFailureData fFailureData;
	private JUnitParserErrorData fErrorData;

	/**
	 * Name and class name must be non-empty. timeTaken is stored as given; MSTestParser passes
	 * milliseconds.
	 */
	public JUnitParserTestCaseData(String testName, String testClassName, long timeTaken) throws IllegalArgumentException {
		ValidationHelper.validateNotEmpty("testName", testName); //$NON-NLS-1$
		ValidationHelper.validateNotEmpty("testClassName", testClassName); //$NON-NLS-1$

		fTestCaseName= testName;
		fTestClassName= testClassName;
		fTimeTaken= timeTaken;
	}
	/**
	 * @return the name of the test case
	 */
	public String getName() {
		return fTestCaseName;
	}

	/**
	 * @return the name of the test class
	 */
	public String getTestClassName() {
		return fTestClassName;
	}

	/**
	 * @return the time to run the test
	 */
	public long getTimeTaken() {
		return fTimeTaken;
	}

	/**
	 * @return the ordinal of the test case within the test class
	 */
	public int getOrdinal() {
		return fOrdinal;
	}

	public void setOrdinal(int ordinal) {
		fOrdinal= ordinal;
	}

	/**
	 * @return the failure data if a failure occurred; otherwise, <code>null</code>
	 */
	public JUnitParserFailureData getFailureData() {
		return fFailureData;
	}

	/**
	 * Set the failure data. If the test case has failed set <code>isFailure()</code>
	 * to <code>true</code>.
	 * @param failureData the failure data
	 */
	public void setFailureData(JUnitParserFailureData failureData) {
		// A non-null value makes isFailure return true; passing null clears it.
		fFailureData = failureData;
	}

	/**
	 * @return <code>true</code> if the test case failed
	 */
	public boolean isFailure() {
		if (getFailureData() != null) {
			return true;
		}
		return false;
	}
	
	public JUnitParserErrorData getErrorData() {
		return fErrorData;
	}

	/**
	 * Set the error data. If the test case has error set <code>isError()</code>
	 * to <code>true</code>.
	 * @param errorData the error data
	 */
	public void setErrorData(JUnitParserErrorData errorData) {
		// A non-null value makes isError return true; passing null clears it.
		fErrorData = errorData;
	}

	/**
	 * @return <code>true</code> if the test case had an error
	 */
	public boolean isError(){
		if (getErrorData() != null){
			return true;
		}
		return false;
	}
}
