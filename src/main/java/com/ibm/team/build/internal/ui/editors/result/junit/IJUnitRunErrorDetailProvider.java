package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.repository.common.IContent;

/**
 * Adds the error and failure content to the basic test details. A test can report an error, a
 * failure, or both.
 */
public interface IJUnitRunErrorDetailProvider extends IJUnitDetailProvider {
	/**
	 * @return true if the JUNit Test had errors
	 */
	public boolean isError();

	/**
	 * @return IContent that has the errors for this JUnit Test
	 */
	public IContent getErrorData();

	/**
	 * @return true if the JUnit Test had failures
	 */
	public boolean isFailure();

	/**
	 * @return IContent that has the failures for this JUnit Test
	 */
	public IContent getFailureData();

	/**
	 * A held detail string that callers read and write with the setter below.
	 */
	public String getDetailString();

	public void setDetailString(String details);
}
