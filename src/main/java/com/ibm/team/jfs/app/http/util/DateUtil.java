package com.ibm.team.jfs.app.http.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Formats and parses the date forms of HTTP headers (RFC 822, RFC 2616), of feeds (RFC 3339)
 * and ISO 8601, all in GMT. The work is done by the query engine's date helpers, which this
 * class joins under the name its callers use.
 */
public class DateUtil {

	private DateUtil() {
		// static methods only
	}

	public static String formatTimeISO8601(Date time) {
		return com.ibm.team.jis.lqe.util.DateUtil.formatTimeISO8601(time);
	}

	public static Timestamp parseTimeISO8601(String time) throws ParseException {
		return com.ibm.team.jis.lqe.util.DateUtil.parseTimeISO8601(time);
	}

	public static String formatTimeRFC822(Date time) {
		return com.ibm.team.jis.lqe.util.DateUtil.formatTimeRFC822(time);
	}

	public static Timestamp parseTimeRFC822(String time) throws ParseException {
		return com.ibm.team.jis.lqe.util.DateUtil.parseTimeRFC822(time);
	}

	/**
	 * @return the time of an HTTP date header in any of the three forms RFC 2616 allows
	 *         (RFC 822, RFC 850, ANSI C), or null when it is in none of them
	 */
	public static Timestamp parseTimeRFC2616(String time) {
		return com.ibm.team.jis.lqe.util.DateUtil.parseTimeRFC2616(time);
	}

	public static String formatTimeRFC3339(Date time) {
		return com.ibm.team.jis.lqe.util.DateUtil.formatTimeRFC3339(time);
	}

	public static Timestamp parseTimeRFC3339(String time) throws ParseException {
		return com.ibm.team.jis.lqe.util.DateUtil.parseTimeRFC3339(time);
	}
}
