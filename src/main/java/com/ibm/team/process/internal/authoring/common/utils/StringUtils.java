package com.ibm.team.process.internal.authoring.common.utils;

/**
 * String helpers of the process authoring code.
 */
public class StringUtils {

	protected StringUtils() {
		// static methods only
	}

	/**
	 * @param s a string, or <code>null</code>
	 * @return <code>true</code> if the string is <code>null</code> or has no characters
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @param s a string
	 * @return the string without the double quotes around it; a string that isn't quoted is
	 *         returned as it is
	 */
	public static String trimQuotes(String s) {
		if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
			return s.substring(1, s.length() - 1);
		return s;
	}

	/**
	 * @param s a string
	 * @return the string in double quotes
	 */
	public static String quote(String s) {
		return new StringBuilder(s.length() + 2).append('"').append(s).append('"').toString();
	}
}
