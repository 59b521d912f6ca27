package com.ibm.team.repository.common.transport;

/**
 * The service asked for is not available: the HTTP status is 503 (service unavailable) unless another is given.
 */
public class ServiceNotAvailableException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	private static final int STATUS = 503;

	public ServiceNotAvailableException() {
		super(null, STATUS);
	}

	public ServiceNotAvailableException(String message) {
		super(message, STATUS);
	}

	public ServiceNotAvailableException(String message, int statusCode) {
		super(message, statusCode);
	}

	public ServiceNotAvailableException(String message, Throwable cause) {
		super(message, cause, STATUS);
	}

	public ServiceNotAvailableException(String message, Throwable cause, int statusCode) {
		super(message, cause, statusCode);
	}
}
