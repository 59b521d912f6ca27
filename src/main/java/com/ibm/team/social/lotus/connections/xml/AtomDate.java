package com.ibm.team.social.lotus.connections.xml;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * A date as the Atom syndication format writes it (RFC 3339 date-time, e.g.
 * <code>2008-05-20T13:45:10.123Z</code>), used for the published and updated elements of the
 * entries sent to and read from the social server.
 */
public class AtomDate {

	private static final DateTimeFormatter OUTPUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC); //$NON-NLS-1$

	private final Date fDate;

	public AtomDate(Date date) {
		fDate = new Date(date.getTime());
	}

	/**
	 * @return the date in UTC, with milliseconds, as RFC 3339 text
	 */
	public String getValue() {
		return OUTPUT.format(fDate.toInstant());
	}

	public String toString() {
		return getValue();
	}

	/**
	 * Reads an RFC 3339 date-time: a zone of <code>Z</code> or <code>+hh:mm</code>, with or without
	 * fractions of a second; a lower-case <code>t</code> or <code>z</code> is taken as well.
	 *
	 * @param value the text of an Atom date element
	 * @return the date
	 * @throws NumberFormatException if the text is null or no RFC 3339 date-time
	 */
	public static Date parse(String value) {
		if (value == null) {
			throw new NumberFormatException("null"); //$NON-NLS-1$
		}
		String text = value.trim().toUpperCase();
		try {
			OffsetDateTime dateTime = OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
			return Date.from(dateTime.toInstant());
		} catch (DateTimeParseException e) {
			try {
				return Date.from(Instant.parse(text));
			} catch (DateTimeParseException e2) {
				NumberFormatException nfe = new NumberFormatException(value);
				nfe.initCause(e);
				throw nfe;
			}
		}
	}

}
