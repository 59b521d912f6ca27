package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.AbstractErrorResponse;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

/**
 * This exception is thrown from the client when the GC server returns with HTTP 500 - internal error.
 *
 * 
 * <br><br>!!! This interface is internal. Signatures are not allowed to change !!!<br>
 *
 */
public class GcSdkGcApplicationInternalErrorException extends GcSdkGcApplicationErrorException {

	private static final long serialVersionUID = 1797394593081922369L;
	/**
	 * One key serves both the localized message and the code from getErrorMessageCode, so renaming
	 * it changes both.
	 */
	private static final String messageKey = "GcSdkGcApplicationErrorException.GcApplicationInternalError"; //$NON-NLS-1$
	
	/**
	 * Used by the factory for every unmapped status, always with 500.
	 */
	public GcSdkGcApplicationInternalErrorException(int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));
	}
	
	/**
	 * Used by the factory when the error report says 500 and no known server error code matched.
	 */
	public GcSdkGcApplicationInternalErrorException(int httpStatusCode, AbstractErrorResponse errorResponse) throws IllegalArgumentException {
		super(httpStatusCode, errorResponse, Messages.getClientString(messageKey));
	}
	
	public int getErrorMessageCode() {
		return Messages.extractErrorCode(messageKey);
	}

}
