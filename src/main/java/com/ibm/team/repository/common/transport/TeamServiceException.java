package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service failed to do what it was asked; the HTTP status code tells how (500, internal server
 * error, unless another is given).
 */
public class TeamServiceException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private static final int INTERNAL_SERVER_ERROR = 500;

	private final int statusCode;

	public TeamServiceException(String message) {
		this(message, INTERNAL_SERVER_ERROR);
	}

	public TeamServiceException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public TeamServiceException(String message, Throwable cause) {
		this(message, cause, INTERNAL_SERVER_ERROR);
	}

	public TeamServiceException(String message, Throwable cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public TeamServiceException(Throwable cause) {
		super(cause);
		this.statusCode = INTERNAL_SERVER_ERROR;
	}

	/**
	 * @return the HTTP status code of the failure
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
