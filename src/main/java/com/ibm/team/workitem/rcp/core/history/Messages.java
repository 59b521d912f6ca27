/*
 * Holds localized strings that NLS fills in when the class loads, from the bundle named by
 * BUNDLE_NAME.
 */
package com.ibm.team.workitem.rcp.core.history;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.history.messages";//$NON-NLS-1$

	public static String HistoryManager_DEFERRED_STORE_WORKITEM_HISTORY;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
}
