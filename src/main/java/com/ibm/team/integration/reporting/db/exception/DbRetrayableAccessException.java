package com.ibm.team.integration.reporting.db.exception;

/**
 * A DbAccessException after which the same access may be tried again, e.g. when no pooled
 * connection became free in time.
 */
public class DbRetrayableAccessException extends DbAccessException {

	private static final long serialVersionUID = 1L;

	public DbRetrayableAccessException(String message) {
		super(message);
	}

}
