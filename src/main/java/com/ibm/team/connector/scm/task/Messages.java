/*
 * Exposes localized task message strings, which NLS fills from the properties bundle when the
 * class loads.
 */
package com.ibm.team.connector.scm.task;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.task.messages"; //$NON-NLS-1$
	public static String ConnectorTasks_ACTION;
	public static String ConnectorTasks_SYNC_STREAM_LOC_STRING;


	static {
		// Bundle keys are bound to static fields of the same name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
