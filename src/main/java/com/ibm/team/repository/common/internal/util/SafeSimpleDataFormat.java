package com.ibm.team.repository.common.internal.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The date formats of dates sent between client and server. A {@link SimpleDateFormat} may not be
 * shared between threads, so {@link #DATE_FORMATS} hands out a new format on each
 * <code>get</code>: its first element is the format dates are written in, the others are also
 * accepted when reading.
 */
public final class SafeSimpleDataFormat {

	private static final String UTC = "UTC"; //$NON-NLS-1$

	/** the patterns, the one dates are written in first; those ending in 'Z' are in UTC */
	private static final String[] PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss'.'SSSZ", //$NON-NLS-1$
		"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", //$NON-NLS-1$
		"yyyy-MM-dd'T'HH:mm:ssZ", //$NON-NLS-1$
		"yyyy-MM-dd'T'HH:mm:ss'Z'", //$NON-NLS-1$
		"yyyy-MM-dd" //$NON-NLS-1$
	};

	/**
	 * The date formats (each a new {@link SimpleDateFormat}), the one dates are written in first.
	 */
	public static final List DATE_FORMATS = new AbstractList() {
		@Override
		public Object get(int index) {
			String pattern = PATTERNS[index];
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			if (pattern.endsWith("'Z'")) { //$NON-NLS-1$
				format.setTimeZone(TimeZone.getTimeZone(UTC));
			}
			return format;
		}

		@Override
		public int size() {
			return PATTERNS.length;
		}
	};

	private SafeSimpleDataFormat() {
		// static helpers only
	}

	/**
	 * Reads a date in the first of the {@link #DATE_FORMATS} that reads all of the string.
	 *
	 * @throws IllegalArgumentException if none does
	 */
	public static Date convertStringToDate(String dateString) {
		for (int i = 0; i < DATE_FORMATS.size(); i++) {
			SimpleDateFormat format = (SimpleDateFormat) DATE_FORMATS.get(i);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(dateString, position);
			if (date != null && position.getIndex() == dateString.length()) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + dateString); //$NON-NLS-1$
	}
}
