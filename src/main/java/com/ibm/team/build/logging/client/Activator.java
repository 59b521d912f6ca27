package com.ibm.team.build.logging.client;

import org.apache.commons.logging.Log;

import com.ibm.team.repository.common.LogFactory;

/**
 * Logging of the live log client library.
 */
public class Activator {

	/**
	 * The id of the live log client library, the name of its logger.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.build.logging.client"; //$NON-NLS-1$

	public static Log getLog() {
		return LogFactory.getLog(PLUGIN_ID);
	}
}
