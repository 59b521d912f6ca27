/*
 * Operators a quick query attribute can support, each carrying its one-character token; is tests
 * membership in the given operators.
 */
package com.ibm.team.apt.ide.ui.quickquery;

public enum QuickQueryOperator {
	DEFAULT(":"),
	SUBTREE("~"),
	EQ("="),
	LT("<"),
	GT(">")
	;

	private final String fToken;

	private QuickQueryOperator(String token) {
		fToken= token;
	}

	public String getToken() {
		return fToken;
	}
	public boolean is(QuickQueryOperator... set) {
		for (final QuickQueryOperator op : set) {
			if(op==this) return true;
		}
		return false;
	}
}
