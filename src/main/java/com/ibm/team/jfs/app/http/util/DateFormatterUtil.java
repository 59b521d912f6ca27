package com.ibm.team.jfs.app.http.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Formats and parses dates as XML Schema dateTime values (as RDF and feeds carry them) and in the
 * HTTP date forms. The HTTP and ISO 8601 forms are those of {@link DateUtil}.
 */
public class DateFormatterUtil {

	private static final String XSD_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$

	private static final DatatypeFactory DATATYPE_FACTORY;
	static {
		try {
			DATATYPE_FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private DateFormatterUtil() {
		// static methods only
	}

	/**
	 * @return a new format of XML Schema dateTime values in UTC with milliseconds, such as
	 *         "2026-12-15T01:30:00.000Z"
	 */
	public static SimpleDateFormat getXSDDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(XSD_PATTERN, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		return format;
	}

	/**
	 * @return the time as an XML Schema dateTime value in UTC (see {@link #getXSDDateFormat()})
	 */
	public static String formatTimeXSD(Date time) {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}
		return getXSDDateFormat().format(time);
	}

	/**
	 * Parses any XML Schema dateTime value: with or without fractional seconds, in UTC ("Z"), at
	 * an offset, or without a zone (then taken as UTC).
	 *
	 * @throws ParseException if the text is no dateTime value
	 */
	public static Timestamp parseTimeXSD(String time) throws ParseException {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}
		try {
			return new Timestamp(DATATYPE_FACTORY.newXMLGregorianCalendar(time.trim())
					.toGregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ENGLISH, null).getTimeInMillis()); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			ParseException pe = new ParseException("Not an xsd:dateTime value: " + time, 0); //$NON-NLS-1$
			pe.initCause(e);
			throw pe;
		}
	}

	public static String formatTimeISO8601(Date time) {
		return DateUtil.formatTimeISO8601(time);
	}

	public static SimpleDateFormat getISO8601DateFormat() {
		return com.ibm.team.jis.lqe.util.DateUtil.getISO8601DateFormat();
	}

	public static String formatTimeRFC822(Date time) {
		return DateUtil.formatTimeRFC822(time);
	}

	public static Timestamp parseTimeRFC822(String time) throws ParseException {
		return DateUtil.parseTimeRFC822(time);
	}

	public static SimpleDateFormat getRFC822DateFormat() {
		return com.ibm.team.jis.lqe.util.DateUtil.getRFC822DateFormat();
	}

	public static Timestamp parseTimeRFC3339(String time) throws ParseException {
		return DateUtil.parseTimeRFC3339(time);
	}
}
