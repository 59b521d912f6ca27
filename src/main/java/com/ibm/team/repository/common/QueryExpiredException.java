package com.ibm.team.repository.common;

/**
 * The results of a query are no longer kept: the query must be run again.
 */
public class QueryExpiredException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public QueryExpiredException(String message) {
		super(message);
	}

	public QueryExpiredException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueryExpiredException(Throwable cause) {
		super(cause);
	}
}
