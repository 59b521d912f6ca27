package com.ibm.team.integration.core.common.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes times in the forms of the HTTP code.
 */
public final class DateFormatterUtil {

	private static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$

	private DateFormatterUtil() {
	}

	/**
	 * @return the time in ISO 8601 form, in UTC, e.g. "2026-12-15T13:05:44.000Z"
	 */
	public static String formatTimeISO8601(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		return format.format(date);
	}
}
