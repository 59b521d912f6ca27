package com.ibm.team.filesystem.common.internal.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * Helpers for strings.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(String value) {
		return org.apache.commons.lang3.StringUtils.isEmpty(value);
	}

	/**
	 * @return the elements' strings with the separator between each two
	 */
	public static String join(Collection<?> elements, String separator) {
		return org.apache.commons.lang3.StringUtils.join(elements, separator);
	}

	/**
	 * @return the elements' strings with the separator between each two
	 */
	public static String join(Object[] elements, String separator) {
		return join(Arrays.asList(elements), separator);
	}
}
