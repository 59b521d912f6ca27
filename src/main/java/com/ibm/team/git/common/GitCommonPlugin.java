package com.ibm.team.git.common;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;

/**
 * The Git integration's common plug-in: gives the log its components write to.
 */
public final class GitCommonPlugin {

	/** The plug-in id, also the name of its log. */
	public static final String PLUGIN_ID = "com.ibm.team.git.common"; //$NON-NLS-1$

	private static Log componentLogger;

	private GitCommonPlugin() {
		// static methods only
	}

	/**
	 * @return the log of the Git integration, made on first call
	 */
	public static synchronized Log getComponentLogger() {
		if (componentLogger == null) {
			componentLogger = LogFactory.getLog(PLUGIN_ID);
		}
		return componentLogger;
	}
}
