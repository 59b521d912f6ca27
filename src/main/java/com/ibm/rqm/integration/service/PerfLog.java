package com.ibm.rqm.integration.service;

import org.apache.commons.logging.Log;

import com.ibm.team.repository.common.LogFactory;

/**
 * Logs how long the integration service's requests and their steps take. Request times are
 * logged at debug level of the log "com.ibm.rqm.integration.service.PerfLog", the times of the
 * steps within a request at trace level.
 */
public final class PerfLog {

	private static final Log LOG = LogFactory.getLog(PerfLog.class);

	private PerfLog() {
	}

	/**
	 * @return whether request times are logged
	 */
	public static boolean isEnabled() {
		return LOG.isDebugEnabled();
	}

	/**
	 * @return whether the times of the steps within a request are logged
	 */
	public static boolean isDetailEnabled() {
		return LOG.isTraceEnabled();
	}

	/**
	 * Logs the time of an operation.
	 */
	public static void log(String operation, long millis) {
		if (isEnabled()) {
			LOG.debug(operation + ": " + millis + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Logs the time of an operation on a resource type.
	 */
	public static void log(String resourceType, String operation, long millis) {
		if (isEnabled()) {
			LOG.debug(resourceType + " " + operation + ": " + millis + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Logs the time of a step within an operation on a resource type.
	 */
	public static void logDetail(String resourceType, String step, long millis) {
		if (isDetailEnabled()) {
			LOG.trace(resourceType + " " + step + ": " + millis + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
