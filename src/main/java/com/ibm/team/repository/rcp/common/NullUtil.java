package com.ibm.team.repository.rcp.common;

/**
 * Equality, hashing, ordering and strings of values that may be null.
 */
public final class NullUtil {

	private NullUtil() {
	}

	/**
	 * Whether both are null, or both are not null and equal.
	 */
	public static boolean equals(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		return o1.equals(o2);
	}

	/**
	 * The hash code of the object, and 0 for null.
	 */
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * Orders null before any value, and values by their natural order.
	 */
	public static <T extends Comparable<? super T>> int compare(T o1, T o2) {
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		return o1.compareTo(o2);
	}

	/**
	 * The string, and the empty string for null.
	 */
	public static String safeString(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}
}
