package com.ibm.team.http.cache;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads and writes dates in the date-time form of RFC 3339, such as
 * <code>2010-05-17T14:03:22Z</code> or <code>2010-05-17T14:03:22.250+02:00</code>.
 */
public final class RFC3339DateParser {

	/**
	 * Full date, 'T' (or 't'), time with optional fraction of a second, and 'Z' (or 'z') or an
	 * offset from UTC.
	 */
	private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder()
			.parseCaseInsensitive()
			.append(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
			.toFormatter();

	private RFC3339DateParser() {
	}

	/**
	 * @param dateString
	 *            an RFC 3339 date-time
	 * @return the date it names, or null when the string is no RFC 3339 date-time
	 */
	public static Date parseDateString(String dateString) {
		if (dateString == null) {
			return null;
		}
		try {
			return Date.from(OffsetDateTime.parse(dateString.trim(), PARSER).toInstant());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * @param date
	 *            the date to write
	 * @return the date as an RFC 3339 date-time in UTC, such as <code>2010-05-17T12:03:22.250Z</code>
	 */
	public static String format(Date date) {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(date.getTime()));
	}
}
