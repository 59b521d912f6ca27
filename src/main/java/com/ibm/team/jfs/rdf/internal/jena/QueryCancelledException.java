/*
 * Checked exception signalling a cancelled query, carrying an arbitrary value supplied by the
 * thrower.
 */
package com.ibm.team.jfs.rdf.internal.jena;

public class QueryCancelledException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Object value;

	public QueryCancelledException(Object value) {
		super();
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

}
