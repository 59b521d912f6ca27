package com.ibm.team.process.internal.common;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;

/**
 * Logging of the common process library.
 */
public class InternalProcessCommon {

	/**
	 * The id of the common process library, the name of its logger.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.process.common"; //$NON-NLS-1$

	private static Log getLog() {
		return LogFactory.getLog(PLUGIN_ID);
	}

	public static void log(String message) {
		getLog().error(message);
	}

	public static void log(Throwable t) {
		getLog().error(t.getMessage(), t);
	}
}
