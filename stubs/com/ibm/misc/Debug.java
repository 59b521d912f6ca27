// Stand-in for the IBM JDK's helper classes com.ibm.misc (no registry serves them).
package com.ibm.misc;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Traces entries, exits, text and exceptions of a component through java.util.logging, under a logger
 * named after the component. {@link #getInstance(String)} gives null when that logger does not log
 * at level FINER, so that callers skip building trace text.
 */
public class Debug {

	private final Logger logger;

	private Debug(Logger logger) {
		this.logger = logger;
	}

	/** The tracer of the component, or null when its tracing is off. */
	public static Debug getInstance(String component) {
		Logger l = Logger.getLogger(component == null || component.isEmpty() ? "com.ibm.misc.Debug" : component);
		return l.isLoggable(Level.FINER) ? new Debug(l) : null;
	}

	private static String describe(Object o) {
		if (o instanceof byte[])
			return new HexDumpEncoder().encode((byte[])o);
		if (o instanceof Object[])
			return Arrays.deepToString((Object[])o);
		return String.valueOf(o);
	}

	/** Entry into a method; the type is a trace category of the caller's own. */
	public void entry(long type, String className, String method) {
		logger.logp(Level.FINER, className, method, "ENTRY [" + type + "]");
	}

	public void entry(long type, String className, String method, Object... args) {
		logger.logp(Level.FINER, className, method, "ENTRY [" + type + "] " + describe(args));
	}

	public void exit(long type, String className, String method) {
		logger.logp(Level.FINER, className, method, "RETURN [" + type + "]");
	}

	public void exit(long type, String className, String method, Object result) {
		logger.logp(Level.FINER, className, method, "RETURN [" + type + "] " + describe(result));
	}

	public void text(long type, String className, String method, String text) {
		logger.logp(Level.FINER, className, method, "[" + type + "] " + text);
	}

	public void exception(long type, String className, String method, Throwable t) {
		logger.logp(Level.FINER, className, method, "THROW [" + type + "]", t);
	}
}
