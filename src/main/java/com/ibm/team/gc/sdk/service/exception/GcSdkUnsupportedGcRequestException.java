package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.RdfErrorResponse;
import com.ibm.team.gc.sdk.service.internal.nls.Messages;

/**
 * Thrown when some parameters of http request are not valid.
 *
 * 
 * <br><br>!!! This interface is internal. Signatures are not allowed to change !!!<br>
 *
 */
public class GcSdkUnsupportedGcRequestException extends GcSdkGcApplicationErrorException {

	private static final long serialVersionUID = -4052556604394163320L;
	private static final String messageKey = "GcSdkGcApplicationErrorException.UnsupportedGcRequest";
	
	/**
	 * Built by the factory for a 400 status when the server error code did not select a more
	 * specific class.
	 */
	public GcSdkUnsupportedGcRequestException(int httpStatusCode) throws IllegalArgumentException {
		super(httpStatusCode, Messages.getClientString(messageKey));
	}
	
	/**
	 * Accepts only an RdfErrorResponse, so a JSON error body cannot be attached through this
	 * constructor.
	 */
	public GcSdkUnsupportedGcRequestException(int httpStatusCode, RdfErrorResponse errorResponse) throws IllegalArgumentException {
		super(httpStatusCode, errorResponse, Messages.getClientString(messageKey));
	}
	
	public int getErrorMessageCode() {
		return Messages.extractErrorCode(messageKey);
	}
	
}
