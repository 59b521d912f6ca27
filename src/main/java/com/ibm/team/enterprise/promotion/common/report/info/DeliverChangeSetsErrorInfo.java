package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IWorkspace;

/**
 * Implements IErrorInfo directly rather than extending ErrorInfo. There is no message pattern; the
 * text comes entirely from the exception.
 */
public class DeliverChangeSetsErrorInfo implements IErrorInfo {
	
	// Error information
	private IWorkspace targetStream;
	private Throwable exception;

	/**
	 * @param targetStream
	 * @param exception
	 */
	public DeliverChangeSetsErrorInfo(IWorkspace targetStream, Throwable exception) {
		this.targetStream = targetStream;		
		this.exception = exception;
	}

	/**
	 * Get the error message to be reported.
	 * @return the exception message
	 */
	public String getErrorMessage() {
		// Requires a non-null exception. The result can be null when the exception carries no
		// message.
		return exception.getLocalizedMessage();
}

}
