/*
 * Logs an error message and exception through the FoundationLog obtained for this plug-in's
 * identifier, PLUGIN_ID.
 */
package com.ibm.team.foundation.client.internal;

import com.ibm.team.foundation.common.util.FoundationLog;

public class FoundationClientPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.foundation.client"; //$NON-NLS-1$
	
	public static void log(String message, Exception x) {
		FoundationLog log = FoundationLog.getLog(PLUGIN_ID);
		log.error(message, x);
	}
	
}
