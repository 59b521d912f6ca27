package com.ibm.team.repository.common.transport;

/**
 * The request is not valid: the HTTP status is 400 (bad request) unless another is given.
 */
public class BadRequestException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	private static final int STATUS = 400;

	public BadRequestException() {
		super(null, STATUS);
	}

	public BadRequestException(String message) {
		super(message, STATUS);
	}

	public BadRequestException(String message, int statusCode) {
		super(message, statusCode);
	}

	public BadRequestException(String message, Throwable cause) {
		super(message, cause, STATUS);
	}

	public BadRequestException(String message, Throwable cause, int statusCode) {
		super(message, cause, statusCode);
	}
}
