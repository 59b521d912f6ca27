package com.ibm.team.build.internal.ui.helper;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.build.internal.ui.BuildUIMessages;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * Format utility methods.
 */
public class TimeFormatHelper {

    /**
     * Returned by formatTime and formatAbbreviatedTime only when the input is exactly -1.
     */
    public static final String NEGATIVE_TIME_STRING = "--"; //$NON-NLS-1$

    private static final long MILLISECONDS_PER_SECOND = 1000;
    private static final long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;
    private static final long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;
    private static final long HOURS_PER_DAY = 24;

    /**
     * Formats a duration with singular and plural messages. Below one second it shows
     * milliseconds. Otherwise it shows hours (not folded into days), minutes and seconds, and
     * leading zero units are left out. For example, 3,725,000 ms gives 1 hour, 2 minutes, 5
     * seconds.
     */
    public static String formatTime(long timeInMilliseconds) {
        if (timeInMilliseconds == -1) {
            return NEGATIVE_TIME_STRING;
        } else if (timeInMilliseconds == 0) {
            // Special case for when timeInMilliseconds = 0 since some of the
            // code below treats 0 as a nonplural
            return BuildUIMessages.TimeFormatUtil_ZERO_SECONDS;
        }

        if (timeInMilliseconds < 1000) {
            return timeInMilliseconds == 1 ?
                BuildUIMessages.TimeFormatUtil_ONE_MILLISECOND :
                NLS.bind(BuildUIMessages.TimeFormatUtil_X_MILLISECONDS, new Long(timeInMilliseconds));
        }

        // The sub-second remainder is truncated, so 1,999 ms shows as one second.
        long seconds = (timeInMilliseconds / MILLISECONDS_PER_SECOND) % 60;
        String secondsString = seconds == 1 ?
                BuildUIMessages.TimeFormatUtil_ONE_SECOND :
                NLS.bind(BuildUIMessages.TimeFormatUtil_X_SECONDS, new Long(seconds));

        long minutes = (timeInMilliseconds / MILLISECONDS_PER_MINUTE) % 60 ;
        String minutesString = minutes == 1 ? 
                BuildUIMessages.TimeFormatUtil_ONE_MINUTE :
                NLS.bind(BuildUIMessages.TimeFormatUtil_X_MINUTES, new Long(minutes));

        long hours = timeInMilliseconds / MILLISECONDS_PER_HOUR;
        String hoursString = hours == 1 ? 
                BuildUIMessages.TimeFormatUtil_ONE_HOUR :
                NLS.bind(BuildUIMessages.TimeFormatUtil_X_HOURS, new Long(hours));

        // Once hours are shown, minutes and seconds are shown too, even when they are zero.
        if (hours > 0) {
            return NLS.bind(BuildUIMessages.TimeFormatUtil_HOURS_MINUTES_SECONDS, new Object[] {hoursString, minutesString, secondsString});
        } else {
            if (minutes > 0) {
                return NLS.bind(BuildUIMessages.TimeFormatUtil_MINUTES_SECONDS, minutesString, secondsString);
            } else {
                return secondsString;
            }
        }
    }

    public static String formatAbbreviatedTime(long timeInMilliseconds) {
        return formatAbbreviatedTime(timeInMilliseconds, true);
    }

    /**
     * Compact form. Hours are taken modulo 24, so whole days are not shown. For example, 3,725,000
     * ms gives "1", "02", "05". If showMilliseconds is false, inputs under one second fall through
     * to the seconds branch and show 0.
     */
    public static String formatAbbreviatedTime(long timeInMilliseconds, boolean showMilliseconds) {
        if (timeInMilliseconds == -1) {
            return NEGATIVE_TIME_STRING;
        }

        long timeInSeconds = timeInMilliseconds / 1000;
        long seconds = timeInSeconds % 60;

        long timeInMinutes = timeInSeconds / 60;
        long minutes = timeInMinutes % 60;

        long timeInHours = timeInMinutes / 60;
        long hours = timeInHours % 24;

        // Seconds are zero-padded only when minutes are also shown, and minutes only when hours
        // are also shown.
        String secondsString = seconds < 10 && timeInMilliseconds >= MILLISECONDS_PER_MINUTE ? "0%d" : "%d"; //$NON-NLS-1$ //$NON-NLS-2$
        String minutesString = minutes < 10 && timeInMilliseconds >= MILLISECONDS_PER_HOUR ? "0%d" : "%d"; //$NON-NLS-1$ //$NON-NLS-2$
        String hoursString = "%d"; //$NON-NLS-1$

        if (timeInMilliseconds < 1000 && showMilliseconds) {
            return NLS.bind(BuildUIMessages.TimeFormatUtil_X_MS, timeInMilliseconds);
        } else if (timeInMilliseconds < MILLISECONDS_PER_MINUTE) {
            return NLS.bind(BuildUIMessages.TimeFormatUtil_X_S, String.format(secondsString, seconds));
        } else if (timeInMilliseconds < MILLISECONDS_PER_HOUR) {
            return NLS.bind(BuildUIMessages.TimeFormatUtil_X_M_X_S, String.format(minutesString, minutes), String.format(secondsString, seconds));
        } else {
            return NLS.bind(BuildUIMessages.TimeFormatUtil_X_H_X_M_X_S, new String[] {String.format(hoursString, hours), String.format(minutesString, minutes), String.format(secondsString, seconds)});
        }
    }

    /**
     * Hours, minutes and seconds are always two digits, and full days are shown separately. For
     * example, 90,061,000 ms gives 1 day with 01:01:01.
     */
    public static String formatStopwatchTime(long timeInMilliseconds) {
        long startTimeInSeconds = timeInMilliseconds / MILLISECONDS_PER_SECOND;
        long seconds = startTimeInSeconds % 60;

        long startTimeInMinutes = startTimeInSeconds / 60;
        long minutes = startTimeInMinutes % 60;

        long startTimeInHours = startTimeInMinutes / 60;
        long hours = startTimeInHours % HOURS_PER_DAY;

        long startTimeInDays = startTimeInHours / HOURS_PER_DAY;

        String secondsString = seconds < 10 ? "0%d" : "%d"; //$NON-NLS-1$ //$NON-NLS-2$
        String minutesString = minutes < 10 ? "0%d" : "%d"; //$NON-NLS-1$ //$NON-NLS-2$
        String hoursString = hours < 10 ? "0%d" : "%d"; //$NON-NLS-1$ //$NON-NLS-2$

        if (startTimeInDays > 0) {
            String dayString = startTimeInDays == 1 ? BuildUIMessages.TimeFormatUtil_ONE_DAY : NLS.bind(BuildUIMessages.TimeFormatUtil_X_DAYS, Long.valueOf(startTimeInDays));
            return NLS.bind(BuildUIMessages.TimeFormatUtil_STOPWATCH_TIME_XX_DAYS_XX_XX_XX, new Object[] {dayString, String.format(hoursString, hours), String.format(minutesString, minutes), String.format(secondsString, seconds)}); 
        } else {
            return NLS.bind(BuildUIMessages.TimeFormatUtil_STOPWATCH_TIME_XX_XX_XX, new Object[] {String.format(hoursString, hours), String.format(minutesString, minutes), String.format(secondsString, seconds)});
        }
    }

    /**
     * Long date and short time, in the default locale and time zone.
     */
    public static String getDateString(long timeMillis) {
        GregorianCalendar startDate = new GregorianCalendar();
        startDate.setTimeInMillis(timeMillis);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        return dateFormat.format(startDate.getTime());
    }

    /**
     * A null date gives an empty string. A positive difference means the date is in the past, and
     * a zero difference takes the future branch. The absolute difference is split into whole
     * hours, leftover minutes and leftover seconds. For example, 3,725,000 ms gives 1, 2, 5.
     */
    public static String getReadableTimeDif(Date dateToCompare, long currentTimeInMilliseconds) {
        if (dateToCompare == null) {
            return ""; //$NON-NLS-1$
        }

        long then = dateToCompare.getTime();
        long dif = currentTimeInMilliseconds - then;
        boolean isPast = dif > 0;

        if (!isPast){
            dif = -(dif); //make it positive for ease of calculations
        }

        long numHours = getHours(dif);

        long difMinutes = dif - (numHours * MILLISECONDS_PER_HOUR);
        long numMinutes = getMinutes(difMinutes);

        long difSeconds = difMinutes - (numMinutes * MILLISECONDS_PER_MINUTE);

        long numSeconds = getSeconds(difSeconds);

        return createString(numHours, numMinutes, numSeconds, isPast, dateToCompare);
    }

    private static String createString(long numHours, long numMinutes, long numSeconds, boolean isPast, Date actualDate){
        String message = ""; //$NON-NLS-1$
        // Differences under one second show as "now". Otherwise the seconds only decide between
        // "now" and the less-than-a-minute message.
        if ((numHours == 0 && numMinutes == 0 && numSeconds == 0)) {
            message = BuildUIMessages.TimeFormatUtil_NOW;
        } else if(isPast){
            // Only more than 24 whole hours switches to showing the actual date. Anything from
            // 24:00:00 up to 24:59:59 gets the 24-hour message.
            if (numHours>HOURS_PER_DAY) {
                message = NLS.bind(BuildUIMessages.TimeFormatUtil_MORE_THAN_X_DAYS_AGO, DateFormat.getDateTimeInstance().format(actualDate));
            } else if(numHours==HOURS_PER_DAY){
                message = BuildUIMessages.TimeFormatUtil_24_HOURS_AGO;
            } else if(numHours>1){
                if(numMinutes>1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_X_HOURS_X_MINUTES_AGO, new Long(numHours), new Long(numMinutes));
                }else if(numMinutes==1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_X_HOURS_ONE_MINUTE_AGO, new Long(numHours));
                }else{
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_X_HOURS_AGO, new Long(numHours));
                }
            }else if(numHours==1){
                if(numMinutes>1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_ONE_HOUR_X_MINUTES_AGO, new Long(numMinutes));
                }else if (numMinutes==1){
                    message = BuildUIMessages.TimeFormatUtil_ONE_HOUR_ONE_MINUTE_AGO;
                }else{
                    message = BuildUIMessages.TimeFormatUtil_ONE_HOUR_AGO;
                }
            }else{
                if(numMinutes>1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_X_MINUTES_AGO, new Long(numMinutes));
                }else if(numMinutes==1){
                    message = BuildUIMessages.TimeFormatUtil_ONE_MINUTE_AGO;
                }else{
                    message = BuildUIMessages.TimeFormatUtil_LESS_THAN_ONE_MINUTE_AGO;
                }
            }

        }else{
            if (numHours>HOURS_PER_DAY) {
                message = NLS.bind(BuildUIMessages.TimeFormatUtil_MORE_THAN_X_DAYS, DateFormat.getDateTimeInstance().format(actualDate));
            } else if(numHours==HOURS_PER_DAY){
                message = BuildUIMessages.TimeFormatUtil_IN_24_HOURS;
            } else if(numHours>1){
                if(numMinutes>1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_IN_X_HOURS_X_MINUTES, new Long(numHours), new Long(numMinutes));
                }else if(numMinutes==1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_IN_X_HOURS_ONE_MINUTE, new Long(numHours));
                }else{
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_IN_X_HOURS, new Long(numHours));
                }
            }else if(numHours==1){
                if(numMinutes>1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_IN_ONE_HOUR_X_MINUTES, new Long(numMinutes));
                }else if (numMinutes==1){
                    message = BuildUIMessages.TimeFormatUtil_IN_ONE_HOUR_ONE_MINUTE;
                }else{
                    message = BuildUIMessages.TimeFormatUtil_IN_ONE_HOUR;
                }
            }else{
                if(numMinutes>1){
                    message = NLS.bind(BuildUIMessages.TimeFormatUtil_IN_X_MINUTES, new Long(numMinutes));
                }else if(numMinutes==1){
                    message = BuildUIMessages.TimeFormatUtil_IN_ONE_MINUTE;
                }else{
                    message = BuildUIMessages.TimeFormatUtil_IN_LESS_THAN_ONE_MINUTE;
                }
            }
        }

        return message;
    }

    public static String getReadableTimeDif(Date date) {
        long now = System.currentTimeMillis();
        return getReadableTimeDif(date, now);
    }

    private static long getSeconds(long dif) {
        return dif / MILLISECONDS_PER_SECOND;
    }

    private static long getMinutes(long dif) {
        return dif / MILLISECONDS_PER_MINUTE;
    }

    private static long getHours(long dif) {
        return dif / MILLISECONDS_PER_HOUR;
    }

    /**
     * Convert 24 hour time to its 12 hour equivalent
     * @param hourIn24HourFormat hour expressed as a number from 0-23. Between 12 am and 12 pm the hour is simply the 24 hour format
     * value, for 12 pm to 12 am the hour is the 24 hour format minus 12 (and the AM/PM string would be PM). For 0 am, which is
     * midnight, the hour returned is 12. This is because in 12 hour time, you say "It is 12 am" at midnight
     * @return 12 hour version of the time
     */
    public static int get12HourFrom24HourFormat(int hourIn24HourFormat) {
        // No range check is made. Hour 12 stays 12, and 13 to 23 become 1 to 11.
        if(hourIn24HourFormat == 0) {
            // Special case, in 24 hour time this is 0 am, but in 12 hour time it is
            // 12 am.  Converting 0 to 12 using the general algorithm below would
            // produce 0 am.
            return 12;
        } else if(hourIn24HourFormat <= 12) {
            // Between 12 am and 12 pm, 12 hour time is the same as 24 hour time
            return hourIn24HourFormat;
        } else {
            return hourIn24HourFormat - 12;
        }
    }

    /**
     * Returns the AM or PM string based on the given hour
     */
    public static String getAmPmFrom24HourFormat(int hourIn24HourFormat) {
        // Hours 0 to 11 are AM, and 12 or more are PM.
        if(hourIn24HourFormat < 12) {
            return BuildUIMessages.BuildScheduleControl_BUILD_TIME_AM;
        } else {
            return BuildUIMessages.BuildScheduleControl_BUILD_TIME_PM;
        }
    }

    /**
     * Returns whether the 24-hour time format is used in the given locale.
     * If a 12-hour time format is used then the format will have an 'a' (for the AM/PM label) unless it is escaped with
     * a single quote.
     */
    public static boolean getUses24HourFormat(Locale locale) {
        // Uses the locale's ICU short time pattern.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        if(format instanceof SimpleDateFormat) {
            SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
            String pattern = simpleFormat.toPattern();
            // The pattern might have a non-escaped AM/PM label
            if(indexOfUnescaped(pattern, 'a') == -1) {
                return true;
            } else {
                return false;
            }
        } else {
            // Assume 24 hour time, it seems likely that a Gregorian calendar would have a
            // simple date format
            return true;
        }
    }

    /**
     * Returns whether the AM or PM string appears first in time strings for the given locale.
     */
    public static boolean getAmPmAppearsFirst(Locale locale) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        if(format instanceof SimpleDateFormat) {
            SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
            String pattern = simpleFormat.toPattern();
            // Only lowercase 'h' is looked for, so a pattern that uses another hour letter returns
            // false.
            int aIndex = indexOfUnescaped(pattern, 'a');
            int hIndex = indexOfUnescaped(pattern, 'h');
            if(aIndex != -1 && hIndex != -1) {
                if(aIndex < hIndex) {
                    return true;
                }
            }
        }
        // If the format couldn't be determined then assume it is false
        return false;
    }

    /**
     * Utility method to return the index of the character c in the String pattern that is not
     * directly preceded by a single quote. Returns -1 if not found.
     */
    private static int indexOfUnescaped(String pattern, char c) {
        // A match counts as escaped only if the character right before it is a single quote. After
        // an escaped match, the search resumes one position later.
        int i=0;
        // Skip occurrences escaped by a preceding single quote
        while(true) {
            i = pattern.indexOf(c, i);
            if(i==-1) {
                return -1;
            } else if(i>0 && pattern.charAt(i-1)=='\'') {
                i++;
            } else {
                return i;
            }
        }
    }
}
