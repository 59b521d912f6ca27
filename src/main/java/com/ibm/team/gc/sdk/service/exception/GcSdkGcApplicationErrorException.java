package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.AbstractErrorResponse;
import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * This exception is thrown from the REST client when the GC server returns an error code with an empty or malformed body or if it is unable to process the request for some reason.
 * 
 * <br><br>!!! This interface is internal. Signatures are not allowed to change !!!<br>
 * 
 */
public abstract class GcSdkGcApplicationErrorException extends JfsHttpException {

	private static final long serialVersionUID = 8648823325978068390L;
	/**
	 * Stays null when built through the constructors without an error response. The getters below
	 * then return null.
	 */
	protected AbstractErrorResponse errorResponse = null;
	
	protected GcSdkGcApplicationErrorException(int httpStatusCode, String message) throws IllegalArgumentException {
		super(httpStatusCode, message);
	}
	
	/**
	 * Rejects a null response or one without an error report. This keeps getGcMessage and
	 * getDetailedGcMessage able to dereference it.
	 */
	protected GcSdkGcApplicationErrorException(int httpStatusCode, AbstractErrorResponse errorResponse, String message) throws IllegalArgumentException {
		super(httpStatusCode, message);		
		if (errorResponse != null && errorResponse.getErrorReport() != null) {
			this.errorResponse = errorResponse;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Same as the (int, String) constructor with the arguments in the other order.
	 */
	protected GcSdkGcApplicationErrorException(String message, int errorCode) {
		super(errorCode, message);
	}
	
	/**
	 * Returns the error message of the GC server error description
	 * 
	 * @return
	 * 			the error message, or null if no error response is present
	 */
	
	public String getGcMessage() {
		if (errorResponse != null) {
			return errorResponse.getErrorMessage();
		}
		return null;
	}
	
	/**
	 * Returns the detailed error message of the GC server
	 * error description
	 * @return
	 * 			detailed error description, or null if no error response is present
	 */
	public String getDetailedGcMessage() {
		if (errorResponse != null) {
			return errorResponse.getDetailedErrorMessage();
		}
		return null;
	}
	
	/**
	 * -1 means no message code. Subclasses override this to extract the code from their message
	 * key.
	 */
	public int getErrorMessageCode() {
		return -1;
	}
	
}
