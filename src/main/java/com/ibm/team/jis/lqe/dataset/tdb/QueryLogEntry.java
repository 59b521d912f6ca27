/*
 * Wraps the text of a logged query, which must not be null.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

public class QueryLogEntry {
	protected final String _query;


	public QueryLogEntry(String query) {
		if (query == null) {
			throw new IllegalArgumentException("query must not be null");
		}
		_query = query;
	}

	public String getQuery(int limit) {
		// A limit of -1 means no limit. Otherwise text longer than the limit is cut to limit-3
		// characters plus "...": a limit of 10 on 15 characters gives 7 characters plus "...".
		return (limit == -1 || _query.length() <= limit) ? _query : _query.substring(0, limit - 3) + "...";
	}

	public String getQueryId() {
		// Hex form of String.hashCode, so equal query texts share an id.
		return Integer.toHexString(_query.hashCode());
	}

	@Override
    public String toString() {
		return super.toString();
	}
	
	
};
