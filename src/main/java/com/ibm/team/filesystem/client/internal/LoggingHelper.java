package com.ibm.team.filesystem.client.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * Writes statuses and failures of the file system client to the log.
 */
public class LoggingHelper {

	private LoggingHelper() {
	}

	/**
	 * @return the log of the given class
	 */
	public static Log getLog(Class<?> owner) {
		return LogFactory.getLog(owner);
	}

	/**
	 * Logs the status in the log of the plug-in it names.
	 */
	public static void log(IStatus status) {
		log(status.getPlugin(), status);
	}

	/**
	 * Logs the status in the named log.
	 */
	public static void log(String logName, IStatus status) {
		com.ibm.team.repository.rcp.core.internal.LoggingHelper.log(logName, status);
	}

	/**
	 * Logs the failure in the log of the file system client.
	 */
	public static void log(Throwable e) {
		log(FileSystemStatus.getStatusFor(e));
	}

	/**
	 * Logs the failure in the named log.
	 */
	public static void log(String logName, Throwable e) {
		log(logName, FileSystemStatus.getStatusFor(e));
	}

	/**
	 * Logs an error with the given message and cause in the named log.
	 */
	public static void error(String logName, String message, Throwable e) {
		com.ibm.team.repository.rcp.core.internal.LoggingHelper.error(logName, message, e);
	}
}
