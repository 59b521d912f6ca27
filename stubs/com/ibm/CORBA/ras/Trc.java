// Stand-in for the trace facility of IBM's ORB (com.ibm.CORBA.ras; no registry serves it), handing on to java.util.logging.
package com.ibm.CORBA.ras;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Trace points of the ORB's classes. Each call names the trace level (where it has one), the
 * parts of the message, and, as its last two arguments, the class and the method (with its line)
 * that trace. The records go to the java.util.logging logger "com.ibm.CORBA": the levels FINE,
 * FINER and FINEST as the logging levels of the same names, warnings as WARNING, first-failure
 * reports as SEVERE.
 */
public final class Trc {

	/** Trace levels, from least to most detailed. */
	public static final int FINE = 1, FINER = 2, FINEST = 3;

	private static final Logger LOGGER = Logger.getLogger("com.ibm.CORBA"); //$NON-NLS-1$

	private Trc() {
	}

	private static Level level(int level) {
		switch (level) {
		case FINE:
			return Level.FINE;
		case FINER:
			return Level.FINER;
		default:
			return Level.FINEST;
		}
	}

	/** Whether any tracing is on. */
	public static boolean enabled() {
		return LOGGER.isLoggable(Level.FINE);
	}

	/** Whether tracing of this level is on. */
	public static boolean enabled(int level) {
		return LOGGER.isLoggable(level(level));
	}

	/** Entry of a method. */
	public static void begin(int level, Object... parts) {
		log(level(level), "ENTRY", parts); //$NON-NLS-1$
	}

	/** Entry of a method, with one argument. */
	public static void begin1(int level, Object... parts) {
		log(level(level), "ENTRY", parts); //$NON-NLS-1$
	}

	/** Entry of a method, with two arguments. */
	public static void begin2(int level, Object... parts) {
		log(level(level), "ENTRY", parts); //$NON-NLS-1$
	}

	/** Exit of a method, with its result where one is given. */
	public static void complete(int level, Object... parts) {
		log(level(level), "RETURN", parts); //$NON-NLS-1$
	}

	/** A trace message. */
	public static void info(int level, Object... parts) {
		log(level(level), null, parts);
	}

	/** A warning; a leading level argument is taken as part of the call, not of the message. */
	public static void warn(Object... parts) {
		if (parts.length > 0 && parts[0] instanceof Integer) {
			Object[] rest = new Object[parts.length - 1];
			System.arraycopy(parts, 1, rest, 0, rest.length);
			parts = rest;
		}
		log(Level.WARNING, null, parts);
	}

	/** A first-failure report of an exception or message. */
	public static void ffdc(Object... parts) {
		log(Level.SEVERE, "FFDC", parts); //$NON-NLS-1$
	}

	private static void log(Level level, String kind, Object[] parts) {
		if (!LOGGER.isLoggable(level)) {
			return;
		}
		int n = parts.length;
		String sourceClass = n >= 2 ? String.valueOf(parts[n - 2]) : null;
		String sourceMethod = n >= 1 ? String.valueOf(parts[n - 1]) : null;
		StringBuilder message = new StringBuilder(kind == null ? "" : kind); //$NON-NLS-1$
		Throwable thrown = null;
		for (int i = 0; i < n - 2; i++) {
			Object part = parts[i];
			if (part instanceof Throwable && thrown == null) {
				thrown = (Throwable) part;
			}
			if (message.length() > 0) {
				message.append(' ');
			}
			message.append(part);
		}
		LogRecord record = new LogRecord(level, message.toString());
		record.setLoggerName(LOGGER.getName());
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setThrown(thrown);
		LOGGER.log(record);
	}
}
