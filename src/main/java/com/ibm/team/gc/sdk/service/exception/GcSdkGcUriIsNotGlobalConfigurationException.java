package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.AbstractErrorResponse;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

/**
 * The requested URI does not belong to a Global Configuration.
 * 
 * <br>
 * <br>
 * !!! This interface is internal. Signatures are not allowed to change !!!<br>
 * 
 */
public class GcSdkGcUriIsNotGlobalConfigurationException extends GcSdkGcApplicationErrorException {

	private static final long serialVersionUID = -6149776932141937842L;
	/**
	 * One key supplies both the localized message and the code returned by getErrorMessageCode.
	 */
	private static final String messageKey = "GcSdkGcApplicationErrorException.GcUriIsNotGlobalConfiguration";
	
	public GcSdkGcUriIsNotGlobalConfigurationException (int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));
	}
	
	public GcSdkGcUriIsNotGlobalConfigurationException (int httpStatusCode, AbstractErrorResponse errorResponse) throws IllegalArgumentException {
		super(httpStatusCode, errorResponse, Messages.getClientString(messageKey));
	}

	/**
	 * Static so the factory can match without an instance. A server error code equal to this
	 * string selects this class whatever the HTTP status.
	 */
	public static String getServerErrorCode () {
		return "RESOURCE_NOT_LOCAL";  //$NON-NLS-1$
	}
	
	/**
	 * Same fixed code, reachable from an instance.
	 */
	public String getSubStatus() {
		return getServerErrorCode();
	}
	
	public int getErrorMessageCode() {
		return Messages.extractErrorCode(messageKey);
	}
}
