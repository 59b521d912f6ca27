package com.ibm.team.rtc.cli.infrastructure.internal.util;

/**
 * Matches whole strings against a pattern in which <code>*</code> stands for any run of characters
 * (also none) and <code>?</code> for any one character.
 */
public class StringMatcher {

	private final String fPattern;
	private final boolean fIgnoreCase;
	private final boolean fIgnoreWildCards;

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
		int p = 0;
		int t = 0;
		int starP = -1;
		int starT = -1;
		while (t < text.length()) {
			if (p < fPattern.length() && fPattern.charAt(p) == '*') {
				starP = p++;
				starT = t;
			} else if (p < fPattern.length() && (fPattern.charAt(p) == '?' || same(fPattern.charAt(p), text.charAt(t)))) {
				p++;
				t++;
			} else if (starP >= 0) {
				// let the last star take one more character
				p = starP + 1;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < fPattern.length() && fPattern.charAt(p) == '*') {
			p++;
		}
		return p == fPattern.length();
	}

	private boolean same(char a, char b) {
		if (a == b) {
			return true;
		}
		return fIgnoreCase && (Character.toUpperCase(a) == Character.toUpperCase(b)
				|| Character.toLowerCase(a) == Character.toLowerCase(b));
	}
}
