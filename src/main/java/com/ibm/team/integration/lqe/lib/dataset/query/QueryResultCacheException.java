package com.ibm.team.integration.lqe.lib.dataset.query;

/**
 * A query result could not be read from, written to or removed from the result cache.
 */
public class QueryResultCacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryResultCacheException(Throwable cause) {
		super(cause);
	}
}
