package com.ibm.team.integration.lqe.lib.utils;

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

public class DateUtil {
    /**
     * Format a time in the ISO 8601 representation.
     * <p>
     * The standard formatting uses the {@link #getGMTTimeZone() GMT timezone}.
     * </p>
     * 
     * @param time
     *            The time to format. Must not be <code>null</code>.
     * @return The formatted string. Never <code>null</code>.
     */
    public static synchronized String formatTimeISO8601(final Date time) {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }
        // The trailing 'Z' in the pattern is a literal, not a zone field, so the text is correct
        // only while the formatter runs in GMT. The zone is set again before every use.
        _ISO8601DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);
        return _ISO8601DateFormatInternal.format(time);
    }

    /**
     * Parse a given ISO 8601 representation of a time.
     * 
     * @param time
     *            The ISO 8601 representation. Must not be <code>null</code>.
     * @return The parsed date. Never <code>null</code> or an exception is thrown.
     * @throws ParseException
     *             If the value does not match the input specification.
     */
    public static synchronized Timestamp parseTimeISO8601(final String time) throws ParseException {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // Since 'Z' is literal, the fields are read in the formatter's GMT zone. Parsing stops
        // once the pattern is matched, so trailing text is ignored. Lenient parsing rolls
        // out-of-range fields over, for example month 13 into the next year.
        return (new Timestamp(_ISO8601DateFormatInternal.parse(time).getTime()));
    }

    /**
     * Format a time in the RFC 822 representation.
     * <p>
     * <b>Note:</b> Output is locale agnostic
     * </p>
     * 
     * <p>
     * The standard formatting uses the {@link #getGMTTimeZone() GMT timezone}.
     * </p>
     * 
     * @param time
     *            The time to format. Must not be <code>null</code>.
     * @return The formatted string. Never <code>null</code>.
     * @see DateUtil#formatTimeISO8601(Date)
     */
    public static synchronized String formatTimeRFC822(final Date time) {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        _RFC822DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);
        return _RFC822DateFormatInternal.format(time);
    }

    /**
     * Parse a given RFC 822 representation of a time.
     * 
     * @param time
     *            The RFC 822 representation. Must not be <code>null</code>.
     * @return The parsed date. Never <code>null</code> or an exception is thrown.
     * @throws ParseException
     *             If the value does not match the input specification.
     * @see DateUtil#parseTimeISO8601(String)
     */
    public static synchronized Timestamp parseTimeRFC822(final String time) throws ParseException {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // The z field reads a zone name or offset from the text, and that zone overrides the
        // formatter's GMT default.
        return (new Timestamp(_RFC822DateFormatInternal.parse(time).getTime()));

    }

    /**
     * Parse a given RFC 850 representation of a time.
     * 
     * @param time
     *            The RFC 850 representation. Must not be <code>null</code>.
     * @return The parsed date. Never <code>null</code> or an exception is thrown.
     * @throws ParseException
     *             If the value does not match the input specification.
     * @see DateUtil#parseTimeISO8601(String)
     */
    public static synchronized Timestamp parseTimeRFC850(final String time) throws ParseException {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // The two-digit yy year is placed in the window from 80 years before to 20 years after the
        // formatter was created.
        return (new Timestamp(_RFC850DateFormatInternal.parse(time).getTime()));

    }

    /**
     * Parse a given ANSI C representation of a time.
     * 
     * @param time
     *            The ANSI C representation. Must not be <code>null</code>.
     * @return The parsed date. Never <code>null</code> or an exception is thrown.
     * @throws ParseException
     *             If the value does not match the input specification.
     * @see DateUtil#parseTimeISO8601(String)
     */
    public static synchronized Timestamp parseTimeANSIC(final String time) throws ParseException {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // This format has no zone field, so the time is read as GMT.
        return (new Timestamp(_ANSICDateFormatInternal.parse(time).getTime()));

    }

    /**
     * Parse a given RFC2616 (section 3.3.2) representation of a time. This will return whichever format is provided.
     * 
     * @param time
     *            The RFC2616 representation. Must not be <code>null</code>.
     * @return The parsed date, or <code>null</code> if the value matches none of the RFC 822, RFC 850 and ANSI C formats.
     * @see DateUtil#parseTimeISO8601(String)
     */
    public static Timestamp parseTimeRFC2616(final String time) {

        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // RFC 822 is tried first, then RFC 850, then ANSI C, and the first that parses wins. Null,
        // not an exception, means none matched. This method is not synchronized itself, and each
        // attempt locks the class separately.
        try {
            return (parseTimeRFC822(time));
        } catch (ParseException pe) {
            try {
                return (parseTimeRFC850(time));
            } catch (ParseException pe2) {
                try {
                    return (parseTimeANSIC(time));
                } catch (ParseException pe3) {
                    return (null);
                }
            }
        }
    }

    /**
     * Format a time in the RFC 3339 representation, in the UTC timezone.
     * 
     * @param time
     *            The time to format. Must not be <code>null</code>.
     * @return The formatted string. Never <code>null</code>.
     */
    public static synchronized String formatTimeRFC3339(final Date time) {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // As with ISO 8601, the trailing 'Z' is literal, so the zone is pinned to UTC on each
        // call.
        _RFC3339DateFormatInternal.setTimeZone(_utcTimeZoneInternal);
        return _RFC3339DateFormatInternal.format(time);
    }

    /**
     * Parse a given RFC 3339 representation of a time.
     * 
     * @param time
     *            The RFC 3339 representation. Must not be <code>null</code>.
     * @return The parsed date. Never <code>null</code> or an exception is thrown.
     * @throws ParseException
     *             If the value does not match the input specification.
     */
    public static synchronized Timestamp parseTimeRFC3339(final String time) throws ParseException {
        if (time == null) {
            throw new IllegalArgumentException("time must not be null"); //$NON-NLS-1$
        }

        // The shared MillisecondFormatter reads the fraction, so fewer or more than three digits
        // still give milliseconds.
        return (new Timestamp(_RFC3339DateFormatInternal.parse(time).getTime()));
    }

    /**
     * Scales the parsed millisecond field to three digits when it has fewer or more digits.
     */
    private static class MillisecondFormatter extends DecimalFormat {
        private static final long serialVersionUID= -7625414499144258324L;
        /**
         * Offset in the input text where the millisecond digits start.
         */
        final int                 index;

        public MillisecondFormatter(final int index) {
            super();
            // English symbols keep digit parsing independent of the default locale.
            setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
            this.index= index;
        }

        @Override
        public Number parse(final String text, final ParsePosition pos) {
            final int currIndex= pos.getIndex();
            final Number parsedNumber= super.parse(text, pos);
            // SimpleDateFormat calls this for every numeric field. The position check singles out
            // the fraction, and year, hour and the other fields pass through unchanged.
            if (currIndex == index) {
                // Example: ".5" gives 500, ".25" gives 250, ".1234" gives 123 and ".1236" gives
                // 124, because of the rounding by 10^(3 - digits).
                final int digitCount= pos.getIndex() - currIndex;
                switch (digitCount) {
                    case 1:
                        return (new Long(parsedNumber.intValue() * 100));
                    case 2:
                        return (new Long(parsedNumber.intValue() * 10));
                    case 3:
                        return (parsedNumber);
                    default:
                        return (new Long(Math.round(parsedNumber.intValue() * Math.pow(10.0, 3 - digitCount))));
                }
            }
            return (parsedNumber);
        }
    }

    /**
     * Get the ISO 8601 timestamp formatter.
     * <p>
     * It is unwise to {@link DateFormat#setTimeZone(java.util.TimeZone) set the time zone} of a SimpleDateFormat retrieved this way since the instance is shared.
     * </p>
     * 
     * @return the formatter
     */
    public static SimpleDateFormat getISO8601DateFormat() {
        return (_ISO8601DateFormat);
    }

    /**
     * Get the RFC 822 timestamp formatter.
     * <p>
     * It is unwise to {@link DateFormat#setTimeZone(java.util.TimeZone) set the time zone} of a SimpleDateFormat retrieved this way since the instance is shared.
     * </p>
     * 
     * @return the formatter
     */
    public static SimpleDateFormat getRFC822DateFormat() {
        return (_RFC822DateFormat);
    }

    /**
     * Get the RFC 3339 timestamp formatter.
     * <p>
     * It is unwise to {@link DateFormat#setTimeZone(java.util.TimeZone) set the time zone} of a SimpleDateFormat retrieved this way since the instance is shared.
     * </p>
     * 
     * @return the formatter
     */
    public static SimpleDateFormat getRFC3339DateFormat() {
        return (_RFC3339DateFormat);
    }

    /**
     * Get the RFC 850 timestamp formatter.
     * <p>
     * It is unwise to {@link DateFormat#setTimeZone(java.util.TimeZone) set the time zone} of a SimpleDateFormat retrieved this way since the instance is shared.
     * </p>
     * 
     * @return the formatter
     */
    public static SimpleDateFormat getRFC850DateFormat() {
        return (_RFC850DateFormat);
    }

    /**
     * Get the ANSI C timestamp formatter.
     * <p>
     * It is unwise to {@link DateFormat#setTimeZone(java.util.TimeZone) set the time zone} of a SimpleDateFormat retrieved this way since the instance is shared.
     * </p>
     * 
     * @return the formatter
     */
    public static SimpleDateFormat getANSICDateFormat() {
        return (_ANSICDateFormat);
    }

    /**
     * Get the GMT TimeZone.
     * 
     * @return The GMT TimeZone
     */
    public static SimpleTimeZone getGMTTimeZone() {
        return (_gmtTimeZone);
    }

    /**
     * A SimpleTimeZone with zero offset and no daylight savings
     */
    private static final SimpleTimeZone _gmtTimeZone             = new SimpleTimeZone(0, "GMT");                                                                               //$NON-NLS-1$

    /**
     * A TimeZone with zero offset and no daylight savings
     */
    private final static SimpleTimeZone _gmtTimeZoneInternal     = new SimpleTimeZone(0, "GMT");                                                                               //$NON-NLS-1$
    /* A TimeZone with zero offset and the UTC id */
    private final static SimpleTimeZone _utcTimeZoneInternal     = new SimpleTimeZone(0, "UTC");                                                                               //$NON-NLS-1$

    /**
     * The public getters return these instances to callers without any locking. The _Internal
     * instances below are used only inside the synchronized methods, because SimpleDateFormat
     * keeps parse state.
     */
    private static final SimpleDateFormat _ISO8601DateFormat;

    static {

        _ISO8601DateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);                                                                           //$NON-NLS-1$
        _ISO8601DateFormat.setTimeZone(_gmtTimeZoneInternal);
    }

    private static final SimpleDateFormat _RFC822DateFormat;

    static {

        _RFC822DateFormat= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);                                                                          //$NON-NLS-1$
        _RFC822DateFormat.setTimeZone(_gmtTimeZoneInternal);

    }

    private static final SimpleDateFormat _RFC3339DateFormat;

    static {

        _RFC3339DateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);                                                                        //$NON-NLS-1$
        _RFC3339DateFormat.setTimeZone(_utcTimeZoneInternal);

    }

    private static final SimpleDateFormat _RFC850DateFormat;

    static {

        _RFC850DateFormat= new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.ENGLISH);                                                                           //$NON-NLS-1$
        _RFC850DateFormat.setTimeZone(_gmtTimeZoneInternal);

    }

    private static final SimpleDateFormat _ANSICDateFormat;

    static {

        _ANSICDateFormat= new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);                                                                               //$NON-NLS-1$
        _ANSICDateFormat.setTimeZone(_gmtTimeZoneInternal);

    }

    private final static NumberFormat   _millisecondFormatter;

    private final static SimpleDateFormat _ISO8601DateFormatInternal;

    static {

        _ISO8601DateFormatInternal= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);                                                                    //$NON-NLS-1$
        _ISO8601DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

    }

    private final static SimpleDateFormat _RFC822DateFormatInternal;

    static {

        _RFC822DateFormatInternal= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);                                                                   //$NON-NLS-1$
        _RFC822DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

    }

    private final static SimpleDateFormat _RFC3339DateFormatInternal;

    static {

        _RFC3339DateFormatInternal= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);                                                                 //$NON-NLS-1$
        _RFC3339DateFormatInternal.setTimeZone(_utcTimeZoneInternal);

    }

    private final static SimpleDateFormat _XMLDateFormatInternal;

    static {

        _XMLDateFormatInternal= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);                                                                           //$NON-NLS-1$
        _XMLDateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

    }

    private final static SimpleDateFormat _RFC850DateFormatInternal;

    static {

        _RFC850DateFormatInternal= new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.ENGLISH);                                                                    //$NON-NLS-1$
        _RFC850DateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

    }

    private final static SimpleDateFormat _ANSICDateFormatInternal;

    static {

        _ANSICDateFormatInternal= new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);                                                                        //$NON-NLS-1$
        _ANSICDateFormatInternal.setTimeZone(_gmtTimeZoneInternal);

    }

    static { // one shared millisecond formatter for both RFC 3339 formats

        // 'S' is at index 22 of the pattern, but the two quotes around T are in the pattern and
        // not in the text. The text up to and including the dot is 20 characters, so the
        // milliseconds start at index 20. This holds only while both RFC 3339 patterns stay the
        // same up to the fraction.
        _millisecondFormatter= new MillisecondFormatter(_RFC3339DateFormatInternal.toPattern().indexOf('S') - 2);
        // Without integer-only parsing, the seconds field would take ".678" as a decimal fraction.
        // The literal dot in the pattern would then fail to match.
        _millisecondFormatter.setParseIntegerOnly(true);
        _RFC3339DateFormatInternal.setNumberFormat(_millisecondFormatter);
        // Both RFC 3339 formatters share this one instance. The formatter from
        // getRFC3339DateFormat therefore rescales fractions too, and shares number-format state
        // with the internal one.
        _RFC3339DateFormat.setNumberFormat(_millisecondFormatter);
    }

    /**
     * Get a display format for the date/time for use in the UI. Only the time is shown for today, otherwise the date and time.
     * 
     * @param timestamp
     *            - The timestamp in UTC
     * @param locale
     *            - The specific locale, null for the default
     * @param timezoneOffset
     *            - The client timezone offset in minutes, subtracted from the timestamp; null for none
     */
    public static String getDisplayDateTime(long timestamp, Locale locale, Integer timezoneOffset) {
        final Calendar ts= locale != null ? Calendar.getInstance(locale) : Calendar.getInstance();
        ts.setTimeZone(_utcTimeZoneInternal);
        ts.setTime(new Date(timestamp));

        if (timezoneOffset != null) {
            int minute= ts.get(Calendar.MINUTE);
            // Calendar is lenient, so a minute below 0 or above 59 rolls into hours and days. With
            // offset 300, 14:10 UTC becomes 09:10, and 02:00 UTC becomes 21:00 on the previous
            // day.
            ts.set(Calendar.MINUTE, minute + timezoneOffset * -1);
        }

        SimpleDateFormat shortTime= ((locale != null) ? (SimpleDateFormat)SimpleDateFormat.getTimeInstance(DateFormat.SHORT, locale) : (SimpleDateFormat)SimpleDateFormat.getTimeInstance(DateFormat.SHORT));
        // The calendar already holds the shifted time, so both formatters are pinned to UTC and
        // print its fields without a second conversion.
        shortTime.setTimeZone(_utcTimeZoneInternal);
        SimpleDateFormat shortDateTime= ((locale != null) ? (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale) : (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
        shortDateTime.setTimeZone(_utcTimeZoneInternal);

        final Calendar now= locale != null ? Calendar.getInstance(locale) : Calendar.getInstance();
        now.setTimeZone(_utcTimeZoneInternal);
        now.setTime(new Date());
        // Today means the same day, month and year as the current UTC date.
        if (!(ts.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && ts.get(Calendar.MONTH) == now.get(Calendar.MONTH) && ts.get(Calendar.YEAR) == now.get(Calendar.YEAR))) {
            // this is not today...format in date time
            return shortDateTime.format(ts.getTime());
        }
        return shortTime.format(ts.getTime());
    }

    private DateUtil() {
        // Throws so that no instance can be created, even through reflection.
        throw new UnsupportedOperationException("Instance creation is not supported."); //$NON-NLS-1$
    }
}
