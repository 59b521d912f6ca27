package com.ibm.team.enterprise.common;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A server log of one class that can also write to the build log of the running thread ("dual
 * logging"). A thread turns dual logging on with {@link #init(PrintWriter)}, giving its build log,
 * and off with {@link #clear()}; a logger can turn it on or off for itself with
 * {@link #setDualLogging(boolean)}.
 */
public class EnterpriseLog {

	private static final ThreadLocal<PrintWriter> BUILD_LOG = new ThreadLocal<PrintWriter>();

	private final Log log;

	/** Null while the logger follows the thread's setting. */
	private Boolean dualLogging;

	public EnterpriseLog(Class<?> clazz) {
		log = LogFactory.getLog(clazz);
	}

	/**
	 * Turns dual logging on for the running thread, writing to the given build log.
	 */
	public static void init(PrintWriter buildLog) {
		BUILD_LOG.set(buildLog);
	}

	/**
	 * @return the build log of the running thread, or null when dual logging is not on for it
	 */
	public static PrintWriter get() {
		return BUILD_LOG.get();
	}

	/**
	 * Turns dual logging off for the running thread.
	 */
	public static void clear() {
		BUILD_LOG.remove();
	}

	/**
	 * @return the server log this logger writes to
	 */
	public Log getCcmLog() {
		return log;
	}

	public boolean isDualLoggingEnabled() {
		return dualLogging != null ? dualLogging.booleanValue() : get() != null;
	}

	public void setDualLogging(boolean enabled) {
		dualLogging = Boolean.valueOf(enabled);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public void debug(Object message) {
		debug(message, null);
	}

	public void debug(Object message, Throwable t) {
		if (log.isDebugEnabled()) {
			log.debug(message, t);
			toBuildLog(message, t);
		}
	}

	public void info(Object message) {
		info(message, null);
	}

	public void info(Object message, Throwable t) {
		log.info(message, t);
		toBuildLog(message, t);
	}

	public void warn(Object message) {
		warn(message, null);
	}

	public void warn(Object message, Throwable t) {
		log.warn(message, t);
		toBuildLog(message, t);
	}

	public void error(Object message) {
		error(message, null);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
		toBuildLog(message, t);
	}

	/**
	 * Writes the message to the thread's build log when it has one, else to the server log.
	 */
	public void log(String message) {
		PrintWriter buildLog = get();
		if (buildLog != null) {
			buildLog.println(message);
		} else {
			log.info(message);
		}
	}

	private void toBuildLog(Object message, Throwable t) {
		PrintWriter buildLog = get();
		if (buildLog != null && isDualLoggingEnabled()) {
			buildLog.println(message);
			if (t != null) {
				t.printStackTrace(buildLog);
			}
		}
	}
}
