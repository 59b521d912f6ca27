package com.ibm.team.repository.common.query;

/**
 * Thrown where a query or query model is asked for something it does not have, such as a
 * reference of a name its model does not know.
 */
public class QueryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QueryException(String message) {
		super(message);
	}

	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
