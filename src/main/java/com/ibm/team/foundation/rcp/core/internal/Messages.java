/*
 * Loads localized strings from the messages bundle into the public static fields when the class
 * initializes, giving the no-handler warning and read-state storing texts.
 */
package com.ibm.team.foundation.rcp.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.foundation.rcp.core.internal.messages"; //$NON-NLS-1$

	public static String HyperlinkHandlerRegistry_NO_HANDLER_FOUND;
	public static String PersistentReadStateMap_ERROR_STORING_READ_STATES;
	public static String PersistentReadStateMap_STORING_READ_STATES;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
