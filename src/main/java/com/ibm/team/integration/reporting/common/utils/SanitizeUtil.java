/*
 * Rewrites caller-supplied values for a declared type before they go into SQL or SPARQL text. For
 * Boolean, Date, Integer and Timestamp it parses the value and returns only what that type's
 * formatter emits, so stray text around a valid value is dropped. Input that cannot be parsed
 * becomes a default (false, 0 or the current date) instead of an error. Both public entry points
 * call the same private converters and differ only in whether Timestamp is handled, and no state
 * is shared between calls.
 */
package com.ibm.team.integration.reporting.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SanitizeUtil {

    public static enum SanitizeValueType {
        Boolean, Date, Integer, String, Timestamp
    }

    private SanitizeUtil() {
    }

    /**
     * Boolean, Date, Integer and Timestamp values are rebuilt by their converters; String, like
     * any type without a branch, is returned unchanged.
     */
    public static String sanitizeSqlValue(String value, SanitizeValueType sanitizeValueType) {

        switch (sanitizeValueType) {
            case Boolean:
                return sanitizeBoolean(value);

            case Date:
                return sanitizeDate(value);

            case Integer:
                return sanitizeInteger(value);

            case Timestamp:
                return sanitizeTimestamp(value);
        }

        return value;
    }

    /**
     * Same as the SQL variant except that Timestamp has no branch, so timestamps are returned
     * exactly as given.
     */
    public static String sanitizeSparqlValue(String value, SanitizeValueType sanitizeValueType) {
        switch (sanitizeValueType) {
            case Boolean:
                return sanitizeBoolean(value);

            case Date:
                return sanitizeDate(value);

            case Integer:
                return sanitizeInteger(value);
        }

        return value;
    }

    private static String sanitizeBoolean(String booleanValue) {
        Boolean returnValue = false;
        try {
            // Boolean(String) yields true only for "true" in any letter case, so "TRUE" gives
            // "true" while "yes" or null gives "false".
            returnValue = new Boolean(booleanValue);
        } catch (Exception e) {
            returnValue = false;
        }

        return returnValue.toString();
    }

    private static String sanitizeDate(String dateValue) {
        // The formatter is local to the call, so no instance is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Starts at the current time, which is what gets formatted when parsing fails.
        Calendar sanitizedDate = Calendar.getInstance();
        try {
            // parse reads only a leading date, so text after a valid yyyy-MM-dd prefix is dropped,
            // and lenient parsing rolls an out-of-range month or day over into the next one.
            Date date = dateFormat.parse(dateValue);
            // test parsing the vale to ensure not sql injection attempt is made
            sanitizedDate.setTime(date);
        } catch (ParseException e) {
            // just initialise to the current date
        }

        return dateFormat.format(sanitizedDate.getTime());
    }

    private static String sanitizeInteger(String integerValue) {
        Integer returnValue = 0;
        try {
            // Any value that is not a plain decimal int, such as "12abc" or "99999999999", ends up
            // as "0", while "-7" stays "-7".
            returnValue = new Integer(integerValue);
        } catch (Exception e) {
            returnValue = 0;
        }

        return returnValue.toString();
    }

    private static String sanitizeTimestamp(String timestampValue) {

        // handle ISO formatted data and time
        String dateValue = timestampValue.replace('T', ' ');

        // The millisecond pattern is tried first; the fallback reassigns dateFormat to the
        // seconds-only pattern, so the output then carries no fraction.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

        Calendar sanitizedDate = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(dateValue);
            // test parsing the vale to ensure not sql injection attempt is made
            sanitizedDate.setTime(date);
        } catch (ParseException e) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = dateFormat.parse(dateValue);
                // test parsing the vale to ensure not sql injection attempt is made
                sanitizedDate.setTime(date);
            } catch (ParseException e1) {
                // Neither time pattern matched, so only a date (today's if that also fails) is
                // returned, and the time part is lost.
                return sanitizeDate(dateValue);
            }
        }

        return dateFormat.format(sanitizedDate.getTime());
    }

}
