package com.ibm.rqm.common.string;

/**
 * Helpers for texts.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return whether the text has no content: null, empty or only white space
	 */
	public static boolean isNotSet(String text) {
		return text == null || text.trim().length() == 0;
	}
}
