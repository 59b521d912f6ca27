package com.ibm.team.integration.core.common.http;

import java.util.Date;

import com.ibm.team.jis.lqe.util.DateUtil;

/**
 * Writes times in the forms of the HTTP code.
 */
public final class DateFormatterUtil {

	private DateFormatterUtil() {
	}

	/**
	 * @return the time in ISO 8601 form, in GMT, e.g. "2026-12-15T13:05:44Z"
	 * @see DateUtil#formatTimeISO8601(Date)
	 */
	public static String formatTimeISO8601(Date date) {
		return DateUtil.formatTimeISO8601(date);
	}
}
