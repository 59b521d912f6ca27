/*
 * Wraps one log4j logger behind static methods that take String.format patterns. Each method
 * checks its level first, so formatting and stack trace rendering are skipped when that level is
 * off. The error overloads that take an exception write the message, a newline and the full stack
 * trace into one string and log it as a single entry.
 */
package com.ibm.team.vvc.sdk.internal;

import com.ibm.team.vvc.sdk.VvcSdk;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;

/**
 * Helper class for standardized logging.
 */
public class Logger
{
    /**
     * Shared by every method and looked up once, when the class loads, under the name of VvcSdk's
     * package.
     */
    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(VvcSdk.class.getPackage()
        .getName());

    public static final boolean isDebugEnabled()
    {
        return LOGGER.isDebugEnabled();
    }

    public static final void debug(final String format, Object... args)
    {
        if (LOGGER.isDebugEnabled())
        {
            // If the arguments don't match the pattern, as in debug("%d", "x"), String.format
            // throws, but only when debug is enabled.
            LOGGER.debug(String.format(format, args));
        }
    }

    public static final void info(final String format, Object... args)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(String.format(format, args));
        }
    }

    public static final void warn(final String format, Object... args)
    {
        if (LOGGER.isEnabledFor(Level.WARN))
        {
            LOGGER.warn(String.format(format, args));
        }
    }

    public static final void error(final String format, Object... args)
    {
        if (LOGGER.isEnabledFor(Level.ERROR))
        {
            LOGGER.error(String.format(format, args));
        }
    }

    public static final void error(final Exception exception, final String format, Object... args)
    {
        if (LOGGER.isEnabledFor(Level.ERROR))
        {
            final StringWriter buffer = new StringWriter(256);
            PrintWriter writer = new PrintWriter(buffer);
            writer.format(format, args);
            writer.append('\n');
            exception.printStackTrace(writer);
            // The flush moves everything still held in the PrintWriter into the StringWriter
            // before toString reads it.
            writer.flush();
            LOGGER.error(buffer.toString());
        }
    }

    public static final void error(final Exception exception)
    {
        if (LOGGER.isEnabledFor(Level.ERROR))
        {
            final StringWriter buffer = new StringWriter(256);
            PrintWriter writer = new PrintWriter(buffer);
            exception.printStackTrace(writer);
            writer.flush();
            LOGGER.error(buffer.toString());
        }
    }
}
