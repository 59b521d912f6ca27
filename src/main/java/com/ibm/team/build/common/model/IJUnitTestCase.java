package com.ibm.team.build.common.model;

import com.ibm.team.repository.common.IContent;

/**
 * The result of one test case of a JUnit test class.
 */
public interface IJUnitTestCase {

	String getName();

	void setName(String name);

	String getClassName();

	void setClassName(String className);

	/**
	 * @return the place of the test case in its class
	 */
	int getOrdinal();

	void setOrdinal(int ordinal);

	/**
	 * @return how long the test took (milliseconds)
	 */
	long getTimeTaken();

	void setTimeTaken(long timeTaken);

	/**
	 * @return whether the test ended with an error (an exception it did not expect)
	 */
	boolean isError();

	void setError(boolean error);

	/**
	 * @return whether the test failed (an assertion did not hold)
	 */
	boolean isFailure();

	void setFailure(boolean failure);

	/**
	 * @return the output of the error, or null
	 */
	IContent getErrorData();

	void setErrorData(IContent errorData);

	/**
	 * @return the output of the failure, or null
	 */
	IContent getFailureData();

	void setFailureData(IContent failureData);
}
