package com.ibm.team.apt.internal.common.util;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import com.ibm.icu.util.Calendar;

/**
 * Helpers for the dates of planning. A day is stored as its high noon in GMT (12:00 GMT), which
 * falls on the same date in every time zone from GMT-11 to GMT+11.
 */
public final class Dates {

	private static final com.ibm.icu.util.TimeZone GMT = com.ibm.icu.util.TimeZone.getTimeZone("GMT"); //$NON-NLS-1$

	private Dates() {
	}

	/**
	 * Compares two dates, either of which may be <code>null</code>: a missing date comes before
	 * every date, and two missing dates are equal.
	 */
	public static int compareTo(Date d1, Date d2) {
		return com.ibm.team.foundation.common.internal.util.Dates.compareTo(d1, d2);
	}

	/**
	 * @return the date as a timestamp (the date itself if it is one), or <code>null</code> for
	 *         <code>null</code>
	 */
	public static Timestamp toTimestamp(Date date) {
		if (date == null) {
			return null;
		}
		if (date instanceof Timestamp) {
			return (Timestamp) date;
		}
		return new Timestamp(date.getTime());
	}

	/**
	 * @return high noon in GMT of the day on which the date falls in the default time zone, or
	 *         <code>null</code> for <code>null</code>
	 */
	public static Date setGMTHighNoon(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		setGMTHighNoon(calendar);
		return calendar.getTime();
	}

	/**
	 * Moves the calendar to high noon in GMT of the day that it shows (in its own time zone); the
	 * calendar keeps its time zone.
	 */
	public static void setGMTHighNoon(Calendar calendar) {
		Calendar noon = Calendar.getInstance(GMT);
		noon.clear();
		noon.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
		calendar.setTimeInMillis(noon.getTimeInMillis());
	}

	/**
	 * @return the time zone of the id, or <code>null</code> if the id names none
	 */
	public static TimeZone getTimeZone(String id) {
		if (id == null) {
			return null;
		}
		TimeZone timeZone = TimeZone.getTimeZone(id);
		// an id that names no zone gives GMT
		if ("GMT".equals(timeZone.getID()) && !"GMT".equals(id)) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		return timeZone;
	}
}
