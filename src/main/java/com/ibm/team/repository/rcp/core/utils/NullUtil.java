package com.ibm.team.repository.rcp.core.utils;

/**
 * Equality and strings of values that may be null.
 */
public final class NullUtil {

	private NullUtil() {
	}

	/**
	 * Whether both are null, or both are not null and equal.
	 */
	public static boolean equals(Object o1, Object o2) {
		return com.ibm.team.repository.rcp.common.NullUtil.equals(o1, o2);
	}

	/**
	 * The string, and the empty string for null.
	 */
	public static String safeString(String s) {
		return com.ibm.team.repository.rcp.common.NullUtil.safeString(s);
	}
}
