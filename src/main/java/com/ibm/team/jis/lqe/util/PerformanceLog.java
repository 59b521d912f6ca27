package com.ibm.team.jis.lqe.util;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trace log for indexing metrics. Messages written here can be
 * parsed back with {@link #getMetric(String)}.
 */
public final class PerformanceLog {
    /**
     * This is a static-only class. Throwing here also stops reflective instantiation.
     */
    private PerformanceLog() {
        throw new UnsupportedOperationException();
    }

    private static final Log log = LogFactory.getLog(PerformanceLog.class);

    /** Message prefix for logging base indexing metrics */
    public static final String BASE_MSG_START = "BaseIndexing  ";

    /**
     * Both prefixes end in two spaces, and REGEX expects exactly two spaces before "Start:", so
     * any new prefix must keep that spacing.
     */
    private static final String MSG = "Start: {0} Stop: {1} Count: {2}";

    /** Message prefix for logging change log performance metrics */
    public static final String CR_MSG_START = "ChangeLogs  ";

    /** Matches a message written by either log method */
    private static final String REGEX = "\\w+  Start: (\\d+) Stop: (\\d+) Count: (\\d+)";

    /**
     * Log base indexing metrics.
     * 
     * @param start
     *            - Start value
     * @param stop
     *            - Stop value
     * @param count
     *            - Count value
     */
    public static void logBaseIndexing(long start, long stop, long count) {
        // MessageFormat groups digits by locale, so in an English locale 1234567 is logged as
        // "1,234,567"; getMetric strips the commas again.
        PerformanceLog.log.trace(MessageFormat.format(PerformanceLog.BASE_MSG_START + PerformanceLog.MSG, start, stop, count));
    }

    /**
     * Log change log metrics.
     * 
     * @param start
     *            - Start value
     * @param stop
     *            - Stop value
     * @param count
     *            - Count value
     */
    public static void logChangeLogs(long start, long stop, long count) {
        PerformanceLog.log.trace(MessageFormat.format(PerformanceLog.CR_MSG_START + PerformanceLog.MSG, start, stop, count));
    }

    /**
     * Parses a log message emitted either by {@link #logBaseIndexing(long, long, long)} or
     * {@link #logChangeLogs(long, long, long)}.
     * 
     * @param message
     *            - Log message to parse
     * 
     * @return Object encapsulating the properties in the message
     */
    public static final Metric getMetric(String message) {
        // Compiled again on every call.
        Pattern pattern = Pattern.compile(REGEX);

        // Account for comma separated values
        Matcher matcher = pattern.matcher(message.replaceAll(",", ""));

        // find() allows text before the prefix, such as a timestamp added by the logger. With a
        // grouping separator other than a comma, no match is found and the method returns null.
        if (matcher.find()) {

            // NumberFormatException covers digit runs too large for a long. Every failure returns
            // null, the same as no match.
            try {
                Metric m = new Metric();
                m.start = Long.parseLong(matcher.group(1));
                m.stop = Long.parseLong(matcher.group(2));
                m.count = Long.parseLong(matcher.group(3));
                return m;
            }

            catch (IllegalStateException e) {
                return null;
            }

            catch (IndexOutOfBoundsException e) {
                return null;
            }

            catch (NumberFormatException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Values encapsulated in a single log message
     * 
     */
    public static final class Metric {
        public long start;

        public long stop;

        public long count;
    }

}
