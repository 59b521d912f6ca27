package com.ibm.team.foundation.common.util;

/**
 * Matches text against a pattern in which <code>*</code> stands for any run of
 * characters and <code>?</code> for any one character; case is ignored unless asked otherwise.
 */
public class WildcardMatcher {

	private final String fPattern;
	private final boolean fIgnoreCase;

	public WildcardMatcher(String pattern) {
		this(pattern, true);
	}

	public WildcardMatcher(String pattern, boolean ignoreCase) {
		String p = pattern == null ? "" : pattern; //$NON-NLS-1$
		fIgnoreCase = ignoreCase;
		fPattern = ignoreCase ? p.toLowerCase() : p;
	}

	/**
	 * @return whether the whole text matches the pattern
	 */
	public boolean match(String text) {
		if (text == null) {
			return false;
		}
		String t = fIgnoreCase ? text.toLowerCase() : text;
		String p = fPattern;
		int ti = 0, pi = 0, star = -1, mark = 0;
		while (ti < t.length()) {
			if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == t.charAt(ti))) {
				ti++;
				pi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = ti;
			} else if (star >= 0) {
				pi = star + 1;
				ti = ++mark;
			} else {
				return false;
			}
		}
		while (pi < p.length() && p.charAt(pi) == '*') {
			pi++;
		}
		return pi == p.length();
	}
}
