/*
 * Exception for a GC request that produced no results. GcApplicationErrorExceptionFactory creates
 * it from a bare HTTP 404 status, which also happens when a parsed response has status 404 but no
 * matching server error code. The message comes from this class's key unless a caller supplies its
 * own text.
 */
package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.RdfErrorResponse;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

/**
 * The request returned no results.
 * 
 * <br>
 * <br>
 * !!! This interface is internal. Signatures are not allowed to change !!!<br>
 * 
 */
public class GcSdkGcRequestNoResultsException extends GcSdkGcApplicationErrorException {

	private static final long serialVersionUID = -3800325292162767565L;

	private static final String messageKey = "GcSdkGcApplicationErrorException.GcRequestNoResults"; //$NON-NLS-1$

	public GcSdkGcRequestNoResultsException(int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));
	}

	/**
	 * Lets a subclass pass its own localized message instead of this class's key, as the
	 * contribution-results variant does.
	 */
	public GcSdkGcRequestNoResultsException(int httpStatusCode, String message) throws IllegalArgumentException {
		super(httpStatusCode, message);
	}
	
	/**
	 * Accepts only an RdfErrorResponse; the superclass rejects a null response or one without an
	 * error report.
	 */
	public GcSdkGcRequestNoResultsException(int httpStatusCode, RdfErrorResponse errorResponse) throws IllegalArgumentException {
		super(httpStatusCode, errorResponse, Messages.getClientString(messageKey));
	}
	
	public int getErrorMessageCode() {
		return Messages.extractErrorCode(messageKey);
	}
}
