package com.ibm.team.jfs.app.query;

/**
 * A query string that does not follow the query syntax. Unchecked: the query parsers throw it from
 * helpers that declare nothing.
 */
public class InvalidQuerySyntax extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public InvalidQuerySyntax(String message) {
		super(message);
	}
}
