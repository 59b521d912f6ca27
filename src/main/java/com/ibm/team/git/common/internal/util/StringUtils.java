package com.ibm.team.git.common.internal.util;

/**
 * String tests shared by the Git integration.
 */
public final class StringUtils {

	private StringUtils() {
		// static methods only
	}

	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean IsNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * @return true if both strings are null or both are equal
	 */
	public static boolean areEqual(String first, String second) {
		if (first == null) {
			return second == null;
		}
		return first.equals(second);
	}
}
