package com.ibm.es.nuvo.logging;

/**
 * The loggers the search engine's classes share.
 */
public final class Loggers {

	/** The engine's message log, the parent of the per-class "com.ibm.es.nuvo." loggers. */
	public static final ExtendedLogger logger = ExtendedLogger.getLogger("com.ibm.es.nuvo"); //$NON-NLS-1$

	private Loggers() {
	}
}
