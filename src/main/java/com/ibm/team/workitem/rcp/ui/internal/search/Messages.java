/*
 * NLS message holder for the search page; initializeMessages fills each public static field from
 * the bundle key with the same name.
 */
package com.ibm.team.workitem.rcp.ui.internal.search;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.search.messages";//$NON-NLS-1$
	public static String WorkItemSearchPage_CONTAINING_ID_OR_TEXT;
	public static String WorkItemSearchPage_CHOOSE_PA;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
