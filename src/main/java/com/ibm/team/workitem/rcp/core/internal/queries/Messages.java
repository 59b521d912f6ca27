/*
 * Holds the translated strings for query views. When the class loads, the static block fills each
 * public String field from the bundle named by BUNDLE_NAME.
 */
package com.ibm.team.workitem.rcp.core.internal.queries;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.queries.messages"; //$NON-NLS-1$

	public static String QueriesManager_DEFAULT;
	public static String QueryView_UNSAVED_VIEW;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
