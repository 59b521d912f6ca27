package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.nls.Messages;

/**
 * The request returned no contribution results.
 * 
 * <br>
 * <br>
 * !!! This interface is internal. Signatures are not allowed to change !!!<br>
 * 
 */
public class GcSdkGcRequestNoContributionResultsException extends GcSdkGcRequestNoResultsException {

	private static final long serialVersionUID = -3800325292162767565L;
	private static final String messageKey = "GcSdkGcApplicationErrorException.GcRequestNoContributionResults"; //$NON-NLS-1$

	/**
	 * Goes through the message-only parent constructor, so no error response is ever attached and
	 * the GC message getters return null.
	 */
	public GcSdkGcRequestNoContributionResultsException(int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));		
	}

	public int getErrorMessageCode() {
		return Messages.extractErrorCode(getMessage());
	}
}
