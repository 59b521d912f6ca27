package com.ibm.team.enterprise.promotion.common.report.info;

/**
 * Base error holding a message. Subclasses treat errorMessage as an NLS pattern and bind their own
 * values in getErrorMessage.
 */
public class ErrorInfo implements IErrorInfo {
	// Error message
	protected String errorMessage;
	
	public ErrorInfo(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Get the error message to be reported.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
