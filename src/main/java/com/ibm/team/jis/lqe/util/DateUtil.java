package com.ibm.team.jis.lqe.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Collection of utility methods for manipulating date and time.
 *
 */
public class DateUtil {

	private static final SimpleTimeZone _gmtTimeZone = new SimpleTimeZone(0, "GMT"); //$NON-NLS-1$

	private static final SimpleTimeZone _gmtTimeZoneInternal = new SimpleTimeZone(0, "GMT"); //$NON-NLS-1$
	private static final SimpleTimeZone _utcTimeZoneInternal = new SimpleTimeZone(0, "UTC"); //$NON-NLS-1$

	/**
	 * The public formats are kept apart from the internal "...Internal" instances. The internal
	 * ones are used only inside synchronized methods.
	 */
	private static final SimpleDateFormat _ISO8601DateFormat;

	/**
	 * Formats and parses dates of the form yyyy-MM-dd'T'HH:mm:ss'Z' where Z is
	 * UTC. For example: "2009-10-31T19:43:35Z"
	 */
	static {
		_ISO8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH); //$NON-NLS-1$
		_ISO8601DateFormat.setTimeZone(_gmtTimeZoneInternal);
	}

	private static final SimpleDateFormat _RFC822DateFormat;

	/**
	 * Format and parses dates of the form EEE, dd MMM yyyy HH:mm:ss z where z
	 * corresponds to GMT
	 */
	static {
		_RFC822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH); //$NON-NLS-1$
		_RFC822DateFormat.setTimeZone(_gmtTimeZoneInternal);
	}

	private static final SimpleDateFormat _RFC3339DateFormat;

	/**
	 * Format and parses dates of the form yyyy-MM-dd'T'HH:mm:ss.SSSZ where Z is
	 * UTC. For example: "2009-10-31T19:43:35.062Z"
	 */
	static {
		_RFC3339DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH); //$NON-NLS-1$
		_RFC3339DateFormat.setTimeZone(_utcTimeZoneInternal);
	}

	private static final SimpleDateFormat _RFC850DateFormat;

	/**
	 * format and parses dates of the form: EEEE, dd-MMM-yy HH:mm:ss z EEEE =>
	 * Full name of day of week dd => 2-digit day of the month MMM => 3 digit
	 * month, first letter capitalized yy => 2-digit year HH => 2-digit hour, 24
	 * hour clock mm => minutes ss => seconds z => timezone designator
	 */
	static {
		_RFC850DateFormat = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.ENGLISH); //$NON-NLS-1$
		_RFC850DateFormat.setTimeZone(_gmtTimeZoneInternal);
	}

	private static final SimpleDateFormat _ANSICDateFormat;

	/**
	 * Format and parses dates of the form: EEE MMM d HH:mm:ss yyyy EEE => Day of
	 * week - 3 characters MMM => 3 digit month, first letter capitalized d =>
	 * day of month HH => hour, 24 hour clock mm => minutes ss => seconds yyyy =>
	 * 4 digit year
	 */
	static {
		_ANSICDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH); //$NON-NLS-1$
		_ANSICDateFormat.setTimeZone(_gmtTimeZoneInternal);
	}

	/**
	 * This instance is separate from the one the formats use, so changes made through this getter
	 * never reach them.
	 */
	public static SimpleTimeZone getGMTTimeZone() {
		return _gmtTimeZone;
	}

	private DateUtil() {
		// Throwing here also stops instances being created through reflection.
		throw new UnsupportedOperationException("Instance creation is not supported."); //$NON-NLS-1$
	}

	private static final SimpleDateFormat _ISO8601DateFormatInternal;
	private static final SimpleDateFormat _RFC822DateFormatInternal;

	private static final SimpleDateFormat _RFC3339DateFormatInternal;

	private static final SimpleDateFormat _XMLDateFormatInternal;
	private static final SimpleDateFormat _RFC850DateFormatInternal;

	private static final SimpleDateFormat _ANSICDateFormatInternal;

	private static final NumberFormat _millisecondFormatter;

	static {
		_ISO8601DateFormatInternal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH); //$NON-NLS-1$
		_ISO8601DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

		_RFC822DateFormatInternal = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH); //$NON-NLS-1$
		_RFC822DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

		_RFC3339DateFormatInternal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH); //$NON-NLS-1$
		_RFC3339DateFormatInternal.setTimeZone(_utcTimeZoneInternal);

		_XMLDateFormatInternal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH); //$NON-NLS-1$
		_XMLDateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

		// With "yy" the century is chosen so that the year falls within 80 years before and 20
		// years after the moment this format was created.
		_RFC850DateFormatInternal = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.ENGLISH); //$NON-NLS-1$
		_RFC850DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

		_ANSICDateFormatInternal = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH); //$NON-NLS-1$
		_ANSICDateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

		// The index is where the millisecond digits start in formatted text. In the pattern, 'S'
		// is at 22, but the two quote characters around T take no room in the text, so 22 - 2 =
		// 20. In "2009-10-31T19:43:35.062Z" the digits "062" begin at offset 20. This only holds
		// while every field before the fraction has a fixed width.
		_millisecondFormatter = new MillisecondFormatter(_RFC3339DateFormatInternal.toPattern().indexOf('S') - 2);
		// The seconds are parsed by this same formatter. Without integer-only parsing it would
		// read "35.062" as one decimal number and consume the fraction.
		_millisecondFormatter.setParseIntegerOnly(true);
		_RFC3339DateFormatInternal.setNumberFormat(_millisecondFormatter);
		// The public RFC 3339 format is given the same formatter object, so both instances scale
		// short fractions the same way.
		_RFC3339DateFormat.setNumberFormat(_millisecondFormatter);
	}

	/*
	 * This class is needed because the java.text.SimpleDateFormat parses dates
	 * that have less than 3 digits from the right side of the decimal point...
	 * but we want it to treat them as if there were three digits to the right of
	 * the decimal point. For example, we want "2010-03-31T17:48:07.1Z" to be
	 * parsed as 7 seconds and 100 milliseconds, not 7 seconds and 1 millisecond.
	 */
	private static class MillisecondFormatter extends DecimalFormat {

		private static final long serialVersionUID = -7625414499144258324L;
		final int index;

		public MillisecondFormatter(final int index) {
			super();
			// English symbols keep the digits and the decimal separator fixed whatever the default
			// locale is.
			setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
			this.index = index;
		}

		@Override
		public Number parse(final String text, final ParsePosition pos) {
			final int currIndex = pos.getIndex();

			final Number parsedNumber = super.parse(text, pos);

			// SimpleDateFormat calls this for every numeric field. Only the number that starts at
			// the fraction offset is rescaled; year, month, seconds and the rest pass through
			// unchanged, as do failed parses.
			if (parsedNumber == null || currIndex != index) {
				return parsedNumber;
			}

			// The position has moved past the digits just read, so this is their count. For ".1"
			// it is 1 and gives 100 ms; for ".12" it is 2 and gives 120 ms.
			final int digitCount = pos.getIndex() - currIndex;
			switch (digitCount) {
			case 1:
				return new Long(parsedNumber.intValue() * 100);
			case 2:
				return new Long(parsedNumber.intValue() * 10);
			case 3:
				return parsedNumber;
			default:
				// Four or more digits are scaled down and rounded. ".1234" gives round(1234 * 0.1)
				// = 123 ms, and ".1235" gives round(123.5) = 124 ms.
				return new Long(Math.round(parsedNumber.intValue() * Math.pow(10, 3 - digitCount)));
			}
		}

	}

	/**
	 * @param time
	 *            If null, an IllegalArgumentException will be thrown.
	 * @return The time as a String in the ISO8601 date/time format.
	 */
	public static synchronized String formatTimeISO8601(final Date time) {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		// The pattern writes 'Z' as literal text, so the output is only correct while the zone is
		// GMT. The zone is set again before every format.
		_ISO8601DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);
		return _ISO8601DateFormatInternal.format(time);
	}

	/**
	 * @param time
	 *            the time string to parse
	 * @return The parsed time as a Timestamp
	 * @throws ParseException if it could not be parsed
	 * @throws IllegalArgumentException if time is null.
	 */
	public static synchronized Timestamp parseTimeISO8601(final String time) throws ParseException {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		// This throws ParseException when the start of the text does not match. Text left over
		// after a match is ignored.
		final Date date = _ISO8601DateFormatInternal.parse(time);

		return new Timestamp(date.getTime());
	}

	/**
	 * @param time a Date to format
	 * @return The time as a String in the RFC822 date/time format.
	 * @throws IllegalArgumentException if time is null.
	 */
	public static synchronized String formatTimeRFC822(final Date time) {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		_RFC822DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);
		return _RFC822DateFormatInternal.format(time);
	}

	/**
	 * @param time
	 *            the time string to parse
	 * @return The parsed time as a Timestamp
	 * @throws ParseException if it could not be parsed
	 * @throws IllegalArgumentException if time is null.
	 */
	public static synchronized Timestamp parseTimeRFC822(final String time) throws ParseException {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		final Date date = _RFC822DateFormatInternal.parse(time);

		return new Timestamp(date.getTime());
	}

	/**
	 * @param time
	 *            the time string to parse
	 * @return parsed time as a Timestamp
	 * @throws ParseException if it could not be parsed
	 * @throws IllegalArgumentException if time is null.
	 */
	public static synchronized Timestamp parseTimeRFC850(final String time) throws ParseException {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		final Date date = _RFC850DateFormatInternal.parse(time);

		return new Timestamp(date.getTime());
	}

	/**
	 * @param time
	 *            the time string to parse
	 * @return The parsed time as a Timestamp
	 * @throws ParseException if it could not be parsed
	 * @throws IllegalArgumentException if time is null.
	 */
	public static synchronized Timestamp parseTimeANSIC(final String time) throws ParseException {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		final Date date = _ANSICDateFormatInternal.parse(time);

		return new Timestamp(date.getTime());
	}

	/**
	 * Parse a String that is expected to represent some time in HTTP's date/time
	 * format.
	 * 
	 * @param time
	 *            The string to parse.
	 * @return The parsed time, or null if it could not be parsed.
	 * @throws IllegalArgumentException if time is null.
	 */
	public static Timestamp parseTimeRFC2616(final String time) {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		try {
			// The three HTTP date forms are tried in turn, and the first one that parses wins.
			// Each attempt takes the class lock on its own.
			return parseTimeRFC822(time);
		} catch (ParseException e) {
			// This is ok so just continue on.
		}

		try {
			return parseTimeRFC850(time);
		} catch (ParseException e) {
			// This is ok so just continue on.
		}

		try {
			return parseTimeANSIC(time);
		} catch (ParseException e) {
			// This is ok so just continue on.
		}

		// Text that matches none of the three forms gives null rather than an exception.
		return null;
	}

	/**
	 * @param time
	 *            If null, an IllegalArgumentException will be thrown.
	 * @return The time as a String in the RFC3339 date/time format.
	 */
	public static synchronized String formatTimeRFC3339(final Date time) {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}
		// The trailing 'Z' is literal here too, so the zone must stay at UTC.
		_RFC3339DateFormatInternal.setTimeZone(_utcTimeZoneInternal);
		return _RFC3339DateFormatInternal.format(time);
	}

	/**
	 * @param time
	 *            the time string to parse
	 * @return The parsed time as a Timestamp
	 * @throws ParseException if it could not be parsed
	 * @throws IllegalArgumentException if time is null.
	 */
	public static synchronized Timestamp parseTimeRFC3339(final String time) throws ParseException {
		if (time == null) {
			throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
		}

		final Date date = _RFC3339DateFormatInternal.parse(time);

		return new Timestamp(date.getTime());
	}

	/**
	 * Every caller gets the same shared instance. It is not the internal instance that the
	 * synchronized methods lock around.
	 */
	public static SimpleDateFormat getISO8601DateFormat() {
		return _ISO8601DateFormat;
	}

	public static SimpleDateFormat getRFC822DateFormat() {
		return _RFC822DateFormat;
	}

	public static SimpleDateFormat getRFC3339DateFormat() {
		return _RFC3339DateFormat;
	}

	/**
	 * Format and parses dates of the form: EEEE, dd-MMM-yy HH:mm:ss z EEEE -->
	 * Full name of day of week dd --> 2-digit day of the month MMM --> 3 digit
	 * month, first letter capitalized yy --> 2-digit year HH --> 2-digit hour,
	 * 24 hour clock mm --> minutes ss --> seconds z --> timezone designator
	 * 
	 * @return the RFC850 date format
	 */
	public static SimpleDateFormat getRFC850DateFormat() {
		return _RFC850DateFormat;
	}

	/**
	 * Format and parses dates of the form:
	 * 
	 * EEE MMM d HH:mm:ss yyyy EEE --> Day of week - 3 characters MMM --> 3 digit
	 * month, first letter capitalized d --> day of month HH --> hour, 24 hour
	 * clock mm --> minutes ss --> seconds yyyy --> 4 digit year
	 * 
	 * @return the ANSIC date format
	 */
	public static SimpleDateFormat getANSICDateFormat() {
		return _ANSICDateFormat;
	}

	public static String getDisplayDateTime(final long timestamp, final Locale locale) {
		final Calendar now = Calendar.getInstance(locale);
		final Calendar ts = Calendar.getInstance(locale);
		final Date tsDate = new Date(timestamp);

		now.setTime(new Date());
		ts.setTime(tsDate);

		// The date is compared in the default time zone. A timestamp from today shows only the
		// short time; any other day shows the short date and time.
		if (ts.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
				&& ts.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& ts.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return SimpleDateFormat.getTimeInstance(DateFormat.SHORT, locale).format(tsDate);
		} else {
			return SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(tsDate);
		}
	}
}
