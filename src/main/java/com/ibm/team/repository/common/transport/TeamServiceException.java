package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.httpclient.Header;

/**
 * A service failed to do what it was asked; the HTTP status code tells how (500, internal server
 * error, unless another is given).
 */
public class TeamServiceException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private static final int INTERNAL_SERVER_ERROR = 500;

	private final int statusCode;

	private transient Header[] headers;

	public TeamServiceException(String message) {
		this(message, INTERNAL_SERVER_ERROR);
	}

	public TeamServiceException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/**
	 * @param headers the headers of the HTTP response that told of the failure
	 */
	public TeamServiceException(String message, int statusCode, Header[] headers) {
		this(message, statusCode);
		this.headers = headers;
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

	/**
	 * @return the headers of the HTTP response that told of the failure, or <code>null</code>
	 *         when the failure came with no response
	 */
	public Header[] getHeaders() {
		return headers;
	}
}
