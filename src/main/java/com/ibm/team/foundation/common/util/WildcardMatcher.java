package com.ibm.team.foundation.common.util;

/**
 * Matches text against a pattern in which <code>*</code> stands for any run of
 * characters and <code>?</code> for any one character; case is ignored.
 */
public class WildcardMatcher {

	private final String fLowerPattern;

	public WildcardMatcher(String pattern) {
		fLowerPattern = pattern == null ? "" : pattern.toLowerCase(); //$NON-NLS-1$
	}

	/**
	 * @return whether the whole text matches the pattern
	 */
	public boolean match(String text) {
		if (text == null) {
			return false;
		}
		String t = text.toLowerCase();
		String p = fLowerPattern;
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
