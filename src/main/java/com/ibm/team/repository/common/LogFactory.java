package com.ibm.team.repository.common;

import java.util.logging.Logger;

import org.apache.commons.logging.Log;

/**
 * Gives the logs of the repository: commons-logging logs for messages, and java.util.logging
 * loggers for tracing.
 */
public class LogFactory {

	private LogFactory() {
		// static methods only
	}

	/**
	 * @return the log of the given name
	 */
	public static Log getLog(String name) {
		return org.apache.commons.logging.LogFactory.getLog(name);
	}

	/**
	 * @return the log named after the class
	 */
	public static Log getLog(Class<?> clazz) {
		return org.apache.commons.logging.LogFactory.getLog(clazz);
	}

	/**
	 * @return the trace logger named after the class
	 */
	public static Logger getTrace(Class<?> clazz) {
		return Logger.getLogger(clazz.getName());
	}
}
