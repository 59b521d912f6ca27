package com.ibm.team.integration.auth.sdk;

/**
 * A client registration call on the authorization server failed: the error code and the HTTP
 * status that tell why, with a message for the developer.
 */
public class RegistrationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final int status;

	/**
	 * @param developerMessage what went wrong, for the developer
	 * @param errorCode the error code, e.g. "_registration_notfound"
	 * @param status the HTTP status of the failure
	 */
	public RegistrationException(String developerMessage, String errorCode, int status) {
		super(developerMessage);
		this.errorCode = errorCode;
		this.status = status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getStatus() {
		return status;
	}
}
