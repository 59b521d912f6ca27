/*
 * Exception for a GC server error whose server error code says the resource does not exist.
 * GcApplicationErrorExceptionFactory compares the parsed code with getServerErrorCode and builds
 * this class through the two-argument constructor. Both the message text and the numeric code come
 * from the one message key.
 */
package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.AbstractErrorResponse;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

public class GcSdkGcNotFoundException extends GcSdkGcApplicationErrorException {

	private static final long serialVersionUID = -8398274732371510686L;
	private static final String messageKey = "GcSdkGcApplicationErrorException.GcNotFound"; //$NON-NLS-1$
	
	public GcSdkGcNotFoundException(int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));
	}
	
	/**
	 * The superclass throws IllegalArgumentException when errorResponse or its error report is
	 * null.
	 */
	public GcSdkGcNotFoundException(int httpStatusCode, AbstractErrorResponse errorResponse) throws IllegalArgumentException {
		super(httpStatusCode, errorResponse, Messages.getClientString(messageKey));
	}

	public static String getServerErrorCode () {
		return "RESOURCE_DOES_NOT_EXIST";
	}
	
	public String getSubStatus() {
		return getServerErrorCode();
	}
	
	public int getErrorMessageCode() {
		return Messages.extractErrorCode(messageKey);
	}

}
