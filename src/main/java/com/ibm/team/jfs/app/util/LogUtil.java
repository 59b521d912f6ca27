package com.ibm.team.jfs.app.util;

import java.util.Arrays;
import java.util.IllegalFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A commons-logging log for a class whose messages are java.util.Formatter patterns ("%s", "%d")
 * filled from the arguments. A message is formatted only when its level is enabled; a message
 * given without arguments is logged as it stands.
 */
public class LogUtil {

	private static final String ENTER = "enter: "; //$NON-NLS-1$
	private static final String LEAVE = "leave: "; //$NON-NLS-1$

	private final Log log;

	public LogUtil(Class<?> clazz) {
		this.log = LogFactory.getLog(clazz);
	}

	/**
	 * The underlying log, for callers that log through it directly.
	 */
	public Log getLog() {
		return log;
	}

	public void trace(String format, Object... args) {
		if (log.isTraceEnabled()) {
			log.trace(format(format, args));
		}
	}

	/**
	 * Logs, at trace level, entry to the method that the message names.
	 */
	public void traceEnter(String format, Object... args) {
		if (log.isTraceEnabled()) {
			log.trace(ENTER + format(format, args));
		}
	}

	/**
	 * Logs, at trace level, the return from the method that the message names.
	 */
	public void traceLeave(String format, Object... args) {
		if (log.isTraceEnabled()) {
			log.trace(LEAVE + format(format, args));
		}
	}

	public void debug(String format, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(format(format, args));
		}
	}

	/**
	 * Logs the message with the throwable's stack trace; a "%s" in the message is filled with the
	 * throwable.
	 */
	public void debug(String message, Throwable t) {
		if (log.isDebugEnabled()) {
			log.debug(format(message, t), t);
		}
	}

	public void info(String format, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(format(format, args));
		}
	}

	public void info(String message, Throwable t) {
		if (log.isInfoEnabled()) {
			log.info(format(message, t), t);
		}
	}

	public void warn(String format, Object... args) {
		if (log.isWarnEnabled()) {
			log.warn(format(format, args));
		}
	}

	public void error(String format, Object... args) {
		if (log.isErrorEnabled()) {
			log.error(format(format, args));
		}
	}

	public void error(String message, Throwable t) {
		if (log.isErrorEnabled()) {
			log.error(format(message, t), t);
		}
	}

	/**
	 * Fills the pattern from the arguments. A pattern that does not fit its arguments is logged
	 * as it stands, followed by the arguments.
	 */
	private static String format(String format, Object... args) {
		if (format == null || args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format + ' ' + Arrays.toString(args);
		}
	}
}
