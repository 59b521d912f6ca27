package com.ibm.rqm.service.util;

import com.ibm.rqm.adapter.library.util.AdapterUtil;

/**
 * Cuts texts to the sizes of the repository's string types, counted in UTF-8 bytes: a small
 * string holds 250 bytes, a medium string 1000, a large string 32768.
 */
public final class StringUtils {

	private static final String SMALL_STRING = "smallString"; //$NON-NLS-1$

	private static final String MEDIUM_STRING = "mediumString"; //$NON-NLS-1$

	private static final String LARGE_STRING = "largeString"; //$NON-NLS-1$

	private static final int LARGE_STRING_BYTES = 32768;

	private StringUtils() {
	}

	/**
	 * @return the text cut to a small string (null for null)
	 */
	public static String truncateSmall(String text) {
		return AdapterUtil.trimToSmallString(text);
	}

	/**
	 * @return the text cut to a medium string (null for null)
	 */
	public static String truncateMedium(String text) {
		return AdapterUtil.trimToMediumString(text);
	}

	/**
	 * @param stringType "smallString", "mediumString" or "largeString"
	 * @return the text cut to the size of that string type (null for null)
	 */
	public static String truncate(String text, String stringType) {
		if (SMALL_STRING.equals(stringType)) {
			return truncateSmall(text);
		}
		if (MEDIUM_STRING.equals(stringType)) {
			return truncateMedium(text);
		}
		if (LARGE_STRING.equals(stringType)) {
			return AdapterUtil.trim(text, LARGE_STRING_BYTES);
		}
		throw new IllegalArgumentException("unknown string type: " + stringType); //$NON-NLS-1$
	}
}
