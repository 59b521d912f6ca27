package com.ibm.team.repository.service.internal.util;

/**
 * Turns the simple patterns of the server's configuration (globs) into regular expressions.
 */
public final class RegularExpressionUtil {

	private static final String REGEX_SPECIAL_CHARACTERS = "\\^$.|+()[]{}"; //$NON-NLS-1$

	private RegularExpressionUtil() {
		super();
	}

	/**
	 * Converts a glob to a regular expression: <code>*</code> matches any run of characters
	 * (none too), <code>?</code> any one character, and every other character itself. The
	 * expression is not anchored: callers match it with lookingAt or find as they need.
	 * 
	 * @param glob the glob, not null
	 * @return the regular expression
	 */
	public static String convertGlobToRegex(String glob) {
		if (glob == null) {
			throw new IllegalArgumentException("glob must not be null"); //$NON-NLS-1$
		}
		StringBuilder regex = new StringBuilder(glob.length() + 8);
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '*') {
				regex.append(".*"); //$NON-NLS-1$
			} else if (c == '?') {
				regex.append('.');
			} else {
				if (REGEX_SPECIAL_CHARACTERS.indexOf(c) != -1) {
					regex.append('\\');
				}
				regex.append(c);
			}
		}
		return regex.toString();
	}
}
