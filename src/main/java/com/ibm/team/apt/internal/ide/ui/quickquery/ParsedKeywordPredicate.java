/*
 * Parsed predicate consisting of a single keyword, optionally negated, plus its input span.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

public class ParsedKeywordPredicate extends ParsedAbstractPredicate {

	private final String fKeyword;

	public ParsedKeywordPredicate(String keyword, boolean negated, CharSequence input, int start, int end) {
		super(negated, input, start, end);
		fKeyword = keyword;
	}

	public String getKeyword() {
		return fKeyword;
	}
}
