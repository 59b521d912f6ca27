package com.ibm.team.vvc.server.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The log of a class of the configuration management server, over a log4j logger named after the
 * class. Messages with arguments are formatted as their callers write them: trace and debug
 * messages with java.util.Formatter patterns ("%s"), info, warn and error messages with
 * MessageFormat patterns ("{0}"). A message without arguments is logged as it is.
 */
public class ServerLog {

	private final Logger fLogger;

	private ServerLog(Logger logger) {
		fLogger = logger;
	}

	/**
	 * @return the log named after the class
	 */
	public static ServerLog getLog(Class<?> clazz) {
		return new ServerLog(Logger.getLogger(clazz));
	}

	/**
	 * @return the message, a line break and the stack trace of the throwable, as one text; the
	 *         message alone when there is no throwable
	 */
	public static String buildReport(Throwable throwable, String message) {
		if (throwable == null) {
			return message;
		}
		StringWriter buffer = new StringWriter(256);
		PrintWriter writer = new PrintWriter(buffer);
		if (message != null) {
			writer.append(message);
			writer.append('\n');
		}
		throwable.printStackTrace(writer);
		writer.flush();
		return buffer.toString();
	}

	public boolean isTraceEnabled() {
		return fLogger.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return fLogger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return fLogger.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return fLogger.isEnabledFor(Level.WARN);
	}

	public boolean isErrorEnabled() {
		return fLogger.isEnabledFor(Level.ERROR);
	}

	public void trace(String format, Object... args) {
		if (fLogger.isTraceEnabled()) {
			fLogger.trace(formatted(format, args));
		}
	}

	public void debug(String format, Object... args) {
		if (fLogger.isDebugEnabled()) {
			fLogger.debug(formatted(format, args));
		}
	}

	public void info(String pattern, Object... args) {
		if (fLogger.isInfoEnabled()) {
			fLogger.info(bound(pattern, args));
		}
	}

	public void warn(String pattern, Object... args) {
		if (isWarnEnabled()) {
			fLogger.warn(bound(pattern, args));
		}
	}

	/**
	 * Logs the message (which may be null) with the throwable and its stack trace.
	 */
	public void warn(Throwable throwable, String pattern, Object... args) {
		if (isWarnEnabled()) {
			fLogger.warn(pattern == null ? null : bound(pattern, args), throwable);
		}
	}

	public void error(String pattern, Object... args) {
		if (isErrorEnabled()) {
			fLogger.error(bound(pattern, args));
		}
	}

	/**
	 * Logs the message with the throwable and its stack trace.
	 */
	public void error(String message, Throwable throwable) {
		if (isErrorEnabled()) {
			fLogger.error(message, throwable);
		}
	}

	/**
	 * Logs the message (which may be null) with the throwable and its stack trace.
	 */
	public void error(Throwable throwable, String pattern, Object... args) {
		if (isErrorEnabled()) {
			fLogger.error(pattern == null ? null : bound(pattern, args), throwable);
		}
	}

	private static String formatted(String format, Object[] args) {
		if (args == null || args.length == 0) {
			return format;
		}
		return String.format(format, args);
	}

	private static String bound(String pattern, Object[] args) {
		if (args == null || args.length == 0) {
			return pattern;
		}
		return MessageFormat.format(pattern, args);
	}
}
