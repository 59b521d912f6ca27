package com.ibm.team.build.logging.client;

/**
 * Signals that an exception representing an illegal configuration for the
 * underlying live build log client has occured.
 * 
 */
public class LiveLogConfigurationException extends LiveLogClientException {

	/**
	 * Callers catching LiveLogClientException or TeamRepositoryException also catch this. The
	 * fixed value keeps the serialized form compatible.
	 */
	private static final long serialVersionUID = 7669310885453261874L;

	public LiveLogConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public LiveLogConfigurationException(String message) {
		super(message);
	}

	public LiveLogConfigurationException(Throwable cause) {
		super(cause);
	}
}
