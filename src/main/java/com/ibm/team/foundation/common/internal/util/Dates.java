package com.ibm.team.foundation.common.internal.util;

import java.util.Date;

/**
 * Helpers for dates.
 */
public final class Dates {

	private Dates() {
	}

	/**
	 * Compares two dates, either of which may be <code>null</code>; <code>null</code> comes
	 * before any date.
	 *
	 * @return a negative number, zero or a positive number as <code>d1</code> is before, the
	 *         same as or after <code>d2</code>
	 */
	public static int compareTo(Date d1, Date d2) {
		if (d1 == d2) {
			return 0;
		}
		if (d1 == null) {
			return -1;
		}
		if (d2 == null) {
			return 1;
		}
		return d1.compareTo(d2);
	}
}
