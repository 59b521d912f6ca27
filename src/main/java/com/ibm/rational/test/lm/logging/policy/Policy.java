/*
 * Logs an exception through a Severity and returns it so the caller can throw it in one statement.
 * Missing severity, class, method or catalog id get defaults, and a given cause is attached before
 * trace output, then log output, is emitted.
 */
package com.ibm.rational.test.lm.logging.policy;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;

public final class Policy {

	private static final Class<Policy> CLASS = Policy.class;
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rational.test.lm.logging");

	@Deprecated
	public static <T extends Throwable> T wrapAndLogThrowable(
			Severity sev, /* @Null */ T newEx,
			/* @Null */ Class<?> clazz, /* @Null */ String method,
			/* @Null */ String catalogId, /* @Null */ Throwable cause ) {

		// Entry trace; the finally block traces again on exit, even if emission throws.
		g_logger.trace(CLASS, "wrapAndLogThrowable", null);

		try {

			// Guard against unfilled arguments.
			if( sev == null ) { sev = Severity.ERROR; }
			if( clazz == null ) { clazz = CLASS; }
			if( method == null || method.equals( "" ) ) { method = "<unknown>"; }
			if( catalogId == null || catalogId.equals( "" ) ) { catalogId = "GENERIC_ERROR"; }

			// The cause is dropped when newEx is null, and the method then returns null.
			if( newEx != null && cause != null ) {
				newEx.initCause( cause );
			}

			// Now do the trace and logs.
			sev.emitTraceOutput( clazz, method, catalogId, newEx );
			sev.emitLogOutput( clazz, method, catalogId, newEx );

			return newEx;

		} finally {
			g_logger.trace(CLASS, "wrapAndLogThrowable", null);
		}
	}

	// No instances.
	private Policy() {}

} // Policy.
