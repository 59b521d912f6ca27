package com.ibm.team.build.internal.common.helper;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Texts for durations and points in time, as the build's editors, reports and the server's pages
 * show them. The texts come from the bundle timeformat.properties beside this class, in the
 * default locale or the one given.
 */
public class TimeFormatHelper {

    /** What a duration of -1 (unknown) reads as. */
    public static final String NEGATIVE_TIME_STRING = "--"; //$NON-NLS-1$

    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.common.helper.timeformat"; //$NON-NLS-1$

    private static final long MILLISECONDS_PER_SECOND = 1000L;
    private static final long MILLISECONDS_PER_MINUTE = 60L * MILLISECONDS_PER_SECOND;
    private static final long MILLISECONDS_PER_HOUR = 60L * MILLISECONDS_PER_MINUTE;
    private static final long HOURS_PER_DAY = 24L;

    private TimeFormatHelper() {
    }

    private static String text(Locale locale, String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    private static String text(Locale locale, String key, Object... bindings) {
        return NLS.bind(text(locale, key), bindings);
    }

    /** "1 hour" or "3 hours", by the unit's key stem (HOUR, MINUTE, SECOND, MILLISECOND, DAY). */
    private static String count(Locale locale, String unit, long value) {
        return value == 1 ? text(locale, "ONE_" + unit) : text(locale, "X_" + unit + "S", Long.toString(value)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : Long.toString(value); //$NON-NLS-1$
    }

    /**
     * A duration in words: milliseconds below one second, else hours (not folded into days),
     * minutes and seconds, leaving out leading units that are zero ("1 hour, 2 minutes, 5 seconds",
     * "2 minutes, 0 seconds", "5 seconds"). -1 gives {@link #NEGATIVE_TIME_STRING}.
     */
    public static String formatTime(long timeInMilliseconds) {
        Locale locale = Locale.getDefault();
        if (timeInMilliseconds == -1) {
            return NEGATIVE_TIME_STRING;
        }
        if (timeInMilliseconds == 0) {
            return text(locale, "ZERO_SECONDS"); //$NON-NLS-1$
        }
        if (timeInMilliseconds < MILLISECONDS_PER_SECOND) {
            return count(locale, "MILLISECOND", timeInMilliseconds); //$NON-NLS-1$
        }
        long hours = timeInMilliseconds / MILLISECONDS_PER_HOUR;
        long minutes = (timeInMilliseconds / MILLISECONDS_PER_MINUTE) % 60;
        long seconds = (timeInMilliseconds / MILLISECONDS_PER_SECOND) % 60;
        String secondsText = count(locale, "SECOND", seconds); //$NON-NLS-1$
        if (hours > 0) {
            return text(locale, "HOURS_MINUTES_SECONDS", count(locale, "HOUR", hours), count(locale, "MINUTE", minutes), secondsText); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (minutes > 0) {
            return text(locale, "MINUTES_SECONDS", count(locale, "MINUTE", minutes), secondsText); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return secondsText;
    }

    /**
     * A duration in short form, milliseconds shown below one second.
     * 
     * @see #formatAbbreviatedTime(long, boolean)
     */
    public static String formatAbbreviatedTime(long timeInMilliseconds) {
        return formatAbbreviatedTime(timeInMilliseconds, true);
    }

    /**
     * A duration in short form: "350 ms" (below one second, when milliseconds are shown), "5 s",
     * "2 m 05 s", "1 h 02 m 05 s"; the hours are those within the day. -1 gives
     * {@link #NEGATIVE_TIME_STRING}.
     */
    public static String formatAbbreviatedTime(long timeInMilliseconds, boolean showMilliseconds) {
        Locale locale = Locale.getDefault();
        if (timeInMilliseconds == -1) {
            return NEGATIVE_TIME_STRING;
        }
        long seconds = (timeInMilliseconds / MILLISECONDS_PER_SECOND) % 60;
        long minutes = (timeInMilliseconds / MILLISECONDS_PER_MINUTE) % 60;
        long hours = (timeInMilliseconds / MILLISECONDS_PER_HOUR) % HOURS_PER_DAY;
        if (timeInMilliseconds < MILLISECONDS_PER_SECOND && showMilliseconds) {
            return text(locale, "X_MS", Long.toString(timeInMilliseconds)); //$NON-NLS-1$
        }
        if (timeInMilliseconds < MILLISECONDS_PER_MINUTE) {
            return text(locale, "X_S", Long.toString(seconds)); //$NON-NLS-1$
        }
        if (timeInMilliseconds < MILLISECONDS_PER_HOUR) {
            return text(locale, "X_M_X_S", Long.toString(minutes), twoDigits(seconds)); //$NON-NLS-1$
        }
        return text(locale, "X_H_X_M_X_S", Long.toString(hours), twoDigits(minutes), twoDigits(seconds)); //$NON-NLS-1$
    }

    /**
     * Elapsed time as a stopwatch shows it: "01:02:05", with whole days before it ("1 day 01:01:01").
     */
    public static String formatStopwatchTime(long timeInMilliseconds) {
        Locale locale = Locale.getDefault();
        long seconds = (timeInMilliseconds / MILLISECONDS_PER_SECOND) % 60;
        long minutes = (timeInMilliseconds / MILLISECONDS_PER_MINUTE) % 60;
        long totalHours = timeInMilliseconds / MILLISECONDS_PER_HOUR;
        long days = totalHours / HOURS_PER_DAY;
        String clock = text(locale, "STOPWATCH_TIME", twoDigits(totalHours % HOURS_PER_DAY), twoDigits(minutes), twoDigits(seconds)); //$NON-NLS-1$
        if (days > 0) {
            return text(locale, "STOPWATCH_DAYS_TIME", count(locale, "DAY", days), clock); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return clock;
    }

    /**
     * A point in time as a long date and short time, in the default locale and time zone.
     */
    public static String getDateString(long timeMillis) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(timeMillis));
    }

    /**
     * How far the date is from now, in words.
     * 
     * @see #getReadableTimeDif(Date, long)
     */
    public static String getReadableTimeDif(Date date) {
        return getReadableTimeDif(date, System.currentTimeMillis());
    }

    /**
     * How far the date is from now, in words of the given locale.
     * 
     * @see #getReadableTimeDif(Date, long)
     */
    public static String getReadableTimeDif(Date date, Locale locale) {
        return readableTimeDif(date, System.currentTimeMillis(), locale);
    }

    /**
     * How far the date is from the given time, in words: "now" under one second, "3 hours, 2
     * minutes ago" or "in 5 minutes" up to a day (whole hours and minutes; "less than a minute"
     * below one minute), and the date itself beyond 24 hours. A null date gives "".
     */
    public static String getReadableTimeDif(Date dateToCompare, long currentTimeInMilliseconds) {
        return readableTimeDif(dateToCompare, currentTimeInMilliseconds, Locale.getDefault());
    }

    private static String readableTimeDif(Date date, long now, Locale locale) {
        if (date == null) {
            return ""; //$NON-NLS-1$
        }
        long difference = now - date.getTime();
        boolean past = difference > 0;
        difference = Math.abs(difference);
        long hours = difference / MILLISECONDS_PER_HOUR;
        long minutes = (difference / MILLISECONDS_PER_MINUTE) % 60;
        if (difference < MILLISECONDS_PER_SECOND) {
            return text(locale, "NOW"); //$NON-NLS-1$
        }
        if (hours > HOURS_PER_DAY) {
            String when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                    locale == null ? Locale.getDefault() : locale).format(date);
            return text(locale, past ? "ON_DATE_PAST" : "ON_DATE_FUTURE", when); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String span;
        if (hours > 0) {
            span = minutes > 0 && hours < HOURS_PER_DAY
                    ? text(locale, "HOURS_MINUTES", count(locale, "HOUR", hours), count(locale, "MINUTE", minutes)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    : count(locale, "HOUR", hours); //$NON-NLS-1$
        } else if (minutes > 0) {
            span = count(locale, "MINUTE", minutes); //$NON-NLS-1$
        } else {
            span = text(locale, "LESS_THAN_ONE_MINUTE"); //$NON-NLS-1$
        }
        return text(locale, past ? "AGO" : "IN", span); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
