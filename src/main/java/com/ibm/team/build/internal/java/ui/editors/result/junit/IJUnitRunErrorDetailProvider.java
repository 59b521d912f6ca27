package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.repository.common.IContent;

public interface IJUnitRunErrorDetailProvider extends IJUnitDetailProvider {

	/**
	 * @return Returns true if the failure is an error
	 */
	public boolean isError();
	
	/**
	 * @return Returns the content for the error
	 */
	public IContent getErrorData();
	
	/**
	 * @return Returns true if the failure is a failure
	 */
	public boolean isFailure();
	
	/**
	 * @return Returns the content for the failure
	 */
	public IContent getFailureData();
	
	/**
	 * Text shown for this failure or error; callers may replace it through setDetailString.
	 */
	public String getDetailString();
	
	public void setDetailString(String detailString);
	
	
}
