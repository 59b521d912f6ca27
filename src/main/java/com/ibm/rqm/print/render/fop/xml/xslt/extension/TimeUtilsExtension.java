/*
 * Static helpers called from XSLT stylesheets turn xs:date, xs:time and xs:dateTime strings into
 * locale-formatted text, and render durations and day counts as localized labels. Each public
 * format method fixes a DateFormat style and delegates to a private helper. The helper returns an
 * empty string for missing input, resolves the locale through a shared cache, parses the string
 * with the shared DatatypeFactory and formats the resulting instant with FastDateFormat. Duration
 * methods parse begin and end, subtract their milliseconds and join hour, minute, second and
 * millisecond labels from Messages.
 */
package com.ibm.rqm.print.render.fop.xml.xslt.extension;

import com.ibm.rqm.common.string.StringUtils;
import com.ibm.rqm.print.render.fop.xml.util.Messages;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * This class provides a set of static methods for formatting date and time strings.  The formatting methods in this
 * class exist simply to serve as an extension to XSLT 1.0, which does not have built-in date/time formatting support.
 * This class formats date and time strings, using {@link FastDateFormat}, in the specified locale.
 */
public class TimeUtilsExtension {

    /** The logger that is used for this class */
    private static final Log logger = LogFactory.getLog(TimeUtilsExtension.class.getName());
    /**
     * Created once in the static block below, and every parsing path uses it; if creation fails,
     * the error is logged and the field stays null.
     */
    private static DatatypeFactory datatypeFactory;
    /**
     * Lazily filled by resolve, mapping a locale id string to its Locale so each id is split and
     * built only once.
     */
    private static final Map<String, Locale> localeMap = new HashMap<String, Locale>(50);

    static {

        try {
            datatypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            logger.error("An exception was thrown while trying to create a new instance of the "
                    + "DatatypeFactory.  As a result, date strings will not be formatted in"
                    + " PDFs.", e);
        }
    }

    /**
     * Splits the id on hyphens: "en-US" gives language "en" and country "US", "fr" gives language
     * only, and parts after a second hyphen are ignored; the result is cached under the original
     * id.
     */
    private static Locale resolve(String localeId) {

        Locale locale = localeMap.get(localeId);
        if (locale == null) {
            // An id with no hyphen, such as "en_US", yields one element and is passed whole as the
            // language.
            String[] split = localeId.split("-");
            if (split.length > 1) {
                locale = new Locale(split[0], split[1]);
            } else {
                locale = new Locale(split[0]);
            }
            localeMap.put(localeId, locale);
        }
        return locale;
    }

    /**
     * Formats an XML date (xs:date) in the specified locale format default date format style
     *
     * @param lengthId
     *            The format style can be DateFormat.SHORT, DateFormat.MEDIUM DateFormat.LONG or DateFormat.FULL
     * @param xmlDate
     *            The xs:date string to be formatted
     * @param localeId
     *            The locale in Java platform format
     *
     * @return A formatted date string
     */
    private static String formatDate(int lengthId, String xmlDate, String localeId) {

        // Null or empty input returns "" before the locale or the factory is touched, so the
        // stylesheet prints nothing.
        if (xmlDate == null || xmlDate.length() < 1) {
            return "";
        }

        Locale locale = resolve(localeId);
        FastDateFormat formater = FastDateFormat.getDateInstance(lengthId, locale);

        // The xs:date is parsed into an XMLGregorianCalendar, converted to a GregorianCalendar,
        // and its Date instant is formatted in the locale's chosen style.
        Calendar calendar = datatypeFactory.newXMLGregorianCalendar(xmlDate).toGregorianCalendar();
        return formater.format(calendar.getTime());
    }

    /**
     * Each public wrapper fixes one DateFormat style, from SHORT up to FULL, and passes the rest
     * through unchanged.
     */
    public static String formatShortDate(String xmlDate, String localeId) {
        return formatDate(DateFormat.SHORT, xmlDate, localeId);
    }

    public static String formatMediumDate(String xmlDate, String localeId) {
        return formatDate(DateFormat.MEDIUM, xmlDate, localeId);
    }

    public static String formatLongDate(String xmlDate, String localeId) {
        return formatDate(DateFormat.LONG, xmlDate, localeId);
    }

    public static String formatFullDate(String xmlDate, String localeId) {
        return formatDate(DateFormat.FULL, xmlDate, localeId);
    }

    /**
     * Set to Date(0) in the default time zone; formatTime reads only its YEAR to detect time-only
     * values whose missing date fields were filled with the epoch.
     */
    private static final Calendar epoch = Calendar.getInstance();
    static {
        epoch.setTime(new Date(0));
    }

    /**
     * Follows the same steps as formatDate, but with a time-style formatter.
     */
    private static String formatTime(int lengthId, String xmlTime, String localeId) {
        if (xmlTime == null || xmlTime.length() < 1) {
            return "";
        }

        Locale locale = resolve(localeId);
        FastDateFormat formater = FastDateFormat.getTimeInstance(lengthId, locale);

        Calendar calendar = datatypeFactory.newXMLGregorianCalendar(xmlTime).toGregorianCalendar();

        // Some processors assign the epoch to the missing date fields of time-only
        // xs:times, others assign the current date. In order to handle the time in the
        // correct calendar, set the date to the current date if it is a time-only timestamp.
        if (calendar.get(Calendar.YEAR) == epoch.get(Calendar.YEAR)) {
            // Only year, month and day are replaced, while the parsed hour, minute and second stay
            // as they were.
            Calendar now = Calendar.getInstance();
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        }

        return formater.format(calendar.getTime());
    }

    public static String formatShortTime(String xmlTime, String localeId) {
        return formatTime(DateFormat.SHORT, xmlTime, localeId);
    }

    public static String formatMediumTime(String xmlTime, String localeId) {
        return formatTime(DateFormat.MEDIUM, xmlTime, localeId);
    }

    public static String formatLongTime(String xmlTime, String localeId) {
        return formatTime(DateFormat.LONG, xmlTime, localeId);
    }

    public static String formatFullTime(String xmlTime, String localeId) {
        return formatTime(DateFormat.FULL, xmlTime, localeId);
    }

    private static String formatDateTime(int dateStyle, int timeStyle, String xmlDateTime,
            String localeId) {
        // When StringUtils reports the value as not set, "" is returned, as in the date and time
        // helpers.
        if (StringUtils.isNotSet(xmlDateTime)) {
            return "";
        }
        Locale locale = resolve(localeId);
        // Date and time styles are chosen independently, for example a MEDIUM date with a SHORT
        // time.
        FastDateFormat formater = FastDateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);

        Calendar calendar = datatypeFactory.newXMLGregorianCalendar(xmlDateTime)
                .toGregorianCalendar();
        return formater.format(calendar.getTime());
    }

    public static String formatMediumDateLongTime(String xmlDateTime, String localeId) {
        return formatDateTime(DateFormat.MEDIUM, DateFormat.LONG, xmlDateTime, localeId);
    }

    public static String formatMediumDateShortTime(String xmlDateTime, String localeId) {
        return formatDateTime(DateFormat.MEDIUM, DateFormat.SHORT, xmlDateTime, localeId);
    }

    public static String formatMediumDateMediumTime(String xmlDateTime, String localeId) {
        return formatDateTime(DateFormat.MEDIUM, DateFormat.MEDIUM, xmlDateTime, localeId);
    }

    /**
     * The result is end minus begin in milliseconds, and it is negative when end comes before
     * begin.
     */
    private static long calcDurationInMillis(String begin, String end) {
        Calendar b = datatypeFactory.newXMLGregorianCalendar(begin).toGregorianCalendar();
        Calendar e = datatypeFactory.newXMLGregorianCalendar(end).toGregorianCalendar();

        // return duration in msec
        return e.getTimeInMillis() - b.getTimeInMillis();
    }

    /**
     * Zero or negative durations give the zero-seconds label. Otherwise, 9,650,100 ms splits into
     * 2 hr (9,650,100/3,600,000), 40 min (2,450,100/60,000), 50 sec (9,650 % 60) and 100 msec.
     * Zero components are skipped, and the non-zero ones are joined by single spaces.
     */
    public static String formatTimeEstimate(long durationMillis, String localeId) {
        Locale locale = resolve(localeId);
        if (durationMillis <= 0) {
            return Messages.getString(locale, "labelNumberSec", new Object[] { 0 }); // 0 sec
        }
        // The divisions are on longs and already truncate, so Math.floor receives whole numbers.
        int hours = (int)Math.floor(durationMillis / (60*60*1000));
        int minutes = (int)Math.floor((durationMillis % (60*60*1000)) / (60*1000));
        int seconds = (int)Math.floor((durationMillis / 1000) % 60);
        int millis = (int)(durationMillis % 1000);
        StringBuilder formattedTimeEstimate = new StringBuilder();
        if (hours != 0) {
            formattedTimeEstimate.append(Messages.getString(locale, "labelNumberHr", new Object[] {Integer.toString(hours)})); // 2 hr
        }
        if (minutes != 0) {
            // A space is added only between parts, never before the first.
            if (formattedTimeEstimate.length() > 0) {
                formattedTimeEstimate.append(" ");
            }
            formattedTimeEstimate.append(Messages.getString(locale, "labelNumberMin", new Object[] {minutes})); //40 min
        }
        if (seconds != 0) {
            if (formattedTimeEstimate.length() > 0) {
                formattedTimeEstimate.append(" ");
            }
            formattedTimeEstimate.append(Messages.getString(locale, "labelNumberSec", new Object[] {seconds})); // 50 sec
        }
        if (millis != 0) {
            if (formattedTimeEstimate.length() > 0) {
                formattedTimeEstimate.append(" ");
            }
            formattedTimeEstimate.append(Messages.getString(locale, "labelNumberMsec", new Object[] {millis})); // 100 msec
        }
        return formattedTimeEstimate.toString();
    }

    /**
     * If either end is not set, "" is returned; otherwise the full difference, milliseconds
     * included, is formatted.
     */
    public static String formatTimeEstimate(String begin, String end, String localeId) {
        if (StringUtils.isNotSet(begin) || StringUtils.isNotSet(end)) {
            return "";
        }
        return formatTimeEstimate(calcDurationInMillis(begin, end), localeId);
    }

    public static String formatTimeEstimateNoMillis(String begin, String end, String localeId) {
        if (StringUtils.isNotSet(begin) || StringUtils.isNotSet(end)) {
            return "";
        }
        // Rounds up to whole seconds: 1,200 ms gives ceil(1.2)=2, which becomes 2000 and "2 sec",
        // while -1,500 ms gives ceil(-1.5)=-1, which becomes -1000 and the zero-seconds label.
        double milliseconds = calcDurationInMillis(begin, end);
        double rounded = 1000 * Math.ceil(milliseconds/1000);
        return formatTimeEstimate((long)rounded, localeId);
    }

    /**
     * Both strings are parsed by Joda-Time, and the count is inclusive: two instants on the same
     * day give 0 whole days plus 1, so "1" is passed to personDays.
     */
    public static String personDaysBetween(String beginStr, String endStr, String localeId) {
        DateTime begin = DateTime.parse(beginStr);
        DateTime end = DateTime.parse(endStr);
        Days d = Days.daysBetween(begin, end);
        int days = d.getDays() + 1; // add one because the number of days between two dates doesn't count the first day
        return personDays(String.valueOf(days), localeId);
    }

    /**
     * The day count arrives as a string and is inserted unchanged into the labelNumberDay message
     * for the resolved locale.
     */
    public static String personDays(String days, String localeId) {
        Locale locale = resolve(localeId);
        return Messages.getString(locale, "labelNumberDay", new Object[] {days}); // Four days ...
    }

}
