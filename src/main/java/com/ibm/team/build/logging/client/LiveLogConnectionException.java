package com.ibm.team.build.logging.client;

/**
 * Signals that an exception representing an connection error to the live build
 * message relay has occurred.
 * 
 */
public class LiveLogConnectionException extends LiveLogClientException {

	/**
	 * Callers catching LiveLogClientException or TeamRepositoryException also catch this. The
	 * fixed value keeps the serialized form compatible.
	 */
	private static final long serialVersionUID = 5511175993641522667L;

	public LiveLogConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public LiveLogConnectionException(String message) {
		super(message);
	}

	public LiveLogConnectionException(Throwable cause) {
		super(cause);
	}
}
