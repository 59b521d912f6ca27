/*
 * Signals malformed query text. Because it is an IllegalArgumentException, it is unchecked, so
 * callers need not declare it.
 */
package com.ibm.team.build.internal.service.oslc.query;

public class InvalidQuerySyntax extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public InvalidQuerySyntax(String msg) {
		super(msg);
	}

}
