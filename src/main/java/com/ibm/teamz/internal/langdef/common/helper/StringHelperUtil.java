package com.ibm.teamz.internal.langdef.common.helper;

import com.ibm.team.enterprise.langdef.common.model.IStringHelper;

/**
 * Reads the String that a service hands back wrapped in a string helper (a report, a request ID).
 */
public class StringHelperUtil {

	private StringHelperUtil() {
		// static helpers only
	}

	/**
	 * @return the string the helper wraps, or null when there is no helper
	 */
	public static String toString(IStringHelper helper) {
		if (helper == null) {
			return null;
		}
		return helper.getString();
	}
}
