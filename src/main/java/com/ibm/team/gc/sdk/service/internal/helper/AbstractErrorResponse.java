package com.ibm.team.gc.sdk.service.internal.helper;

import com.ibm.team.jfs.app.error.IErrorReport;

import org.apache.http.HttpResponse;

public abstract class AbstractErrorResponse {
	protected IErrorReport errorReport;
	
	protected AbstractErrorResponse() { }
	
	public AbstractErrorResponse(HttpResponse resp) throws IllegalArgumentException {}

	/**
	 * Get {@link IErrorReport} object.
	 * @return the error report 
	 */
	public IErrorReport getErrorReport() {
		return errorReport;
	}
	
	/**
	 * Easy way to get detail error messages
	 * 
	 * @return detail error message
	 */
	public String getDetailedErrorMessage() {
		return errorReport.getDetailedMessage();
	}
	
	/**
	 * Easy way to get a generic error message
	 * 
	 * @return error message
	 */
	public String getErrorMessage() {
		return errorReport.getMessage();
		
	}
	
	/**
	 * Easy way to get the server error code stored in substatus
	 * 
	 * @return server error code
	 */
	public String getServerErrorCode() {
		return errorReport.getSubStatus();
	}
	
}
