package com.ibm.team.jfs.app.query;

/**
 * A query string that does not follow the query syntax.
 */
public class InvalidQuerySyntax extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidQuerySyntax(String message) {
		super(message);
	}
}
