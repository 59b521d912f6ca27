package com.ibm.team.rtc.cli.infrastructure.internal.util;

import com.ibm.team.foundation.common.util.WildcardMatcher;

/**
 * Matches whole strings against a pattern in which <code>*</code> stands for any run of characters
 * (also none) and <code>?</code> for any one character.
 */
public class StringMatcher {

	private final String fPattern;
	private final boolean fIgnoreCase;
	private final boolean fIgnoreWildCards;
	private final WildcardMatcher fMatcher;

	/**
	 * @param pattern the pattern
	 * @param ignoreCase whether case is ignored
	 * @param ignoreWildCards whether <code>*</code> and <code>?</code> are plain characters, so
	 *            that only the same string matches
	 */
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		if (pattern == null) {
			throw new IllegalArgumentException();
		}
		fPattern = pattern;
		fIgnoreCase = ignoreCase;
		fIgnoreWildCards = ignoreWildCards;
		fMatcher = new WildcardMatcher(pattern, ignoreCase);
	}

	/**
	 * Tells whether the whole text matches the pattern; <code>null</code> matches nothing.
	 */
	public boolean match(String text) {
		if (text == null) {
			return false;
		}
		if (fIgnoreWildCards) {
			return fIgnoreCase ? fPattern.equalsIgnoreCase(text) : fPattern.equals(text);
		}
		return fMatcher.match(text);
	}
}
