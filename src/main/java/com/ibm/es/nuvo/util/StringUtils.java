package com.ibm.es.nuvo.util;

/**
 * Tests of strings the search engine shares.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True when the string is null or has no characters.
	 */
	public static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
