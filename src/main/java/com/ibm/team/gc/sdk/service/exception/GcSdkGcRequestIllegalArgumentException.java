/*
 * Exception for a GC server error reporting invalid request parameters.
 * GcApplicationErrorExceptionFactory picks it when the parsed server error code equals
 * getServerErrorCode, checking it before the not-found and not-local codes. The localized message
 * and getErrorMessageCode both come from the same message key through Messages.
 */
package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.AbstractErrorResponse;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

/**
 * Parameters of REST request are not valid.
 */
public class GcSdkGcRequestIllegalArgumentException extends GcSdkGcApplicationErrorException {

	private static final long serialVersionUID = 4036405137020881410L;
	private static final String messageKey = "GcSdkGcApplicationErrorException.GcRequestIllegalArgument"; //$NON-NLS-1$
	
	public GcSdkGcRequestIllegalArgumentException(int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));
	}
	
	public GcSdkGcRequestIllegalArgumentException(int httpStatusCode, AbstractErrorResponse errorResponse) throws IllegalArgumentException {
		super(httpStatusCode, errorResponse, Messages.getClientString(messageKey));
	}
	
	/**
	 * Static, so the factory can compare a parsed code before any instance exists; getSubStatus
	 * returns the same string.
	 */
	public static String getServerErrorCode () {
		return "ILLEGAL_ARGUMENTS";  //$NON-NLS-1$
	}
	
	public String getSubStatus() {
		return getServerErrorCode();
	}
	
	public int getErrorMessageCode() {
		return Messages.extractErrorCode(messageKey);
	}

}
