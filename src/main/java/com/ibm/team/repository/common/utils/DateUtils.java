package com.ibm.team.repository.common.utils;

import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses times in the text forms of ISO 8601 / RFC 3339
 * (<code>2010-08-20T19:18:16.100Z</code>) and RFC 822 (<code>Fri, 20 Aug 2010 19:18:16 GMT</code>).
 * Times are written in GMT. The formats are kept per thread, since a SimpleDateFormat may not be
 * shared between threads.
 */
public class DateUtils {

	private static final TimeZone GMT = TimeZone.getTimeZone("GMT"); //$NON-NLS-1$

	private static final String RFC3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$

	private static final String RFC822_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z"; //$NON-NLS-1$

	private static ThreadLocal<SimpleDateFormat> rfc3339 = new ThreadLocal<SimpleDateFormat>();

	private static ThreadLocal<SimpleDateFormat> iso8601 = new ThreadLocal<SimpleDateFormat>();

	private static ThreadLocal<SimpleDateFormat> rfc822 = new ThreadLocal<SimpleDateFormat>();

	private DateUtils() {
		// static methods only
	}

	/**
	 * @return the GMT time zone, in which times are written
	 */
	public static TimeZone getGMTTimeZone() {
		return GMT;
	}

	/**
	 * @return this thread's RFC 3339 format; it reads fractions of seconds of any length, rounded
	 *         to the millisecond, and offsets given as Z or as +hh:mm / -hh:mm
	 */
	public static SimpleDateFormat getRFC3339DateFormat() {
		SimpleDateFormat format = rfc3339.get();
		if (format == null) {
			format = new RFC3339DateFormat();
			rfc3339.set(format);
		}
		format.setTimeZone(GMT);
		return format;
	}

	/**
	 * @return this thread's ISO 8601 format, which reads and writes as the RFC 3339 one does
	 */
	public static SimpleDateFormat getISO8601DateFormat() {
		SimpleDateFormat format = iso8601.get();
		if (format == null) {
			format = new RFC3339DateFormat();
			iso8601.set(format);
		}
		format.setTimeZone(GMT);
		return format;
	}

	/**
	 * @return this thread's RFC 822 format
	 */
	public static SimpleDateFormat getRFC822DateFormat() {
		SimpleDateFormat format = rfc822.get();
		if (format == null) {
			format = new SimpleDateFormat(RFC822_PATTERN, Locale.ENGLISH);
			rfc822.set(format);
		}
		format.setTimeZone(GMT);
		return format;
	}

	/**
	 * Drops the formats kept for this thread.
	 */
	public static void clearThreadLocal() {
		rfc3339.remove();
		iso8601.remove();
		rfc822.remove();
	}

	public static String formatTimeRFC3339(Date date) {
		return getRFC3339DateFormat().format(date);
	}

	public static Timestamp parseTimeRFC3339(String text) throws ParseException {
		return new Timestamp(getRFC3339DateFormat().parse(text).getTime());
	}

	public static String formatTimeISO8601(Date date) {
		return getISO8601DateFormat().format(date);
	}

	public static Timestamp parseTimeISO8601(String text) throws ParseException {
		return new Timestamp(getISO8601DateFormat().parse(text).getTime());
	}

	public static String formatTimeRFC822(Date date) {
		return getRFC822DateFormat().format(date);
	}

	public static Timestamp parseTimeRFC822(String text) throws ParseException {
		SimpleDateFormat format = getRFC822DateFormat();
		try {
			return new Timestamp(format.parse(text).getTime());
		} finally {
			// parsing a zone name sets the zone of the format: set it back
			format.setTimeZone(GMT);
		}
	}

	/**
	 * The RFC 3339 format: written with three digits of fraction in GMT, read with any fraction
	 * and offset.
	 */
	private static class RFC3339DateFormat extends SimpleDateFormat {

		private static final long serialVersionUID = 1L;

		RFC3339DateFormat() {
			super(RFC3339_PATTERN, Locale.ENGLISH);
			setTimeZone(GMT);
		}

		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			setTimeZone(GMT);
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public Date parse(String text, ParsePosition pos) {
			int start = pos.getIndex();
			int[] at = { start };
			try {
				int year = digits(text, at, 4);
				expect(text, at, '-');
				int month = digits(text, at, 2);
				expect(text, at, '-');
				int day = digits(text, at, 2);
				char t = charAt(text, at[0]);
				if (t != 'T' && t != 't' && t != ' ') {
					throw new IllegalArgumentException();
				}
				at[0]++;
				int hour = digits(text, at, 2);
				expect(text, at, ':');
				int minute = digits(text, at, 2);
				expect(text, at, ':');
				int second = digits(text, at, 2);
				long millis = 0;
				if (charAt(text, at[0]) == '.' || charAt(text, at[0]) == ',') {
					at[0]++;
					int begin = at[0];
					while (Character.isDigit(charAt(text, at[0]))) {
						at[0]++;
					}
					if (at[0] == begin) {
						throw new IllegalArgumentException();
					}
					millis = Math.round(Double.parseDouble("0." + text.substring(begin, at[0])) * 1000); //$NON-NLS-1$
				}
				int offsetMinutes;
				char z = charAt(text, at[0]);
				if (z == 'Z' || z == 'z') {
					at[0]++;
					offsetMinutes = 0;
				} else if (z == '+' || z == '-') {
					at[0]++;
					int offsetHours = digits(text, at, 2);
					if (charAt(text, at[0]) == ':') {
						at[0]++;
					}
					offsetMinutes = offsetHours * 60 + digits(text, at, 2);
					if (z == '-') {
						offsetMinutes = -offsetMinutes;
					}
				} else {
					throw new IllegalArgumentException();
				}
				Calendar calendar = new GregorianCalendar(GMT, Locale.ENGLISH);
				calendar.clear();
				calendar.set(year, month - 1, day, hour, minute, second);
				long time = calendar.getTimeInMillis() + millis - offsetMinutes * 60000L;
				pos.setIndex(at[0]);
				return new Date(time);
			} catch (RuntimeException e) {
				pos.setIndex(start);
				pos.setErrorIndex(at[0]);
				return null;
			}
		}

		private static char charAt(String text, int index) {
			return index < text.length() ? text.charAt(index) : '\0';
		}

		private static void expect(String text, int[] at, char c) {
			if (charAt(text, at[0]) != c) {
				throw new IllegalArgumentException();
			}
			at[0]++;
		}

		private static int digits(String text, int[] at, int count) {
			int value = 0;
			for (int i = 0; i < count; i++) {
				char c = charAt(text, at[0]);
				if (!Character.isDigit(c)) {
					throw new IllegalArgumentException();
				}
				value = value * 10 + (c - '0');
				at[0]++;
			}
			return value;
		}
	}
}
