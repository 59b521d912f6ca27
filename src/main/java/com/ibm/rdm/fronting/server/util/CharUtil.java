package com.ibm.rdm.fronting.server.util;

/**
 * Checks on character strings.
 */
public class CharUtil {

	private CharUtil() {
	}

	/**
	 * @return <code>true</code> when the string is <code>null</code>, empty, or holds only
	 *         white space
	 */
	public static boolean isNullOrBlank(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
