/*
 * Holds localized strings that NLS loads from the messages bundle into public static fields when
 * the class loads.
 */
package com.ibm.team.dashboard.internal.rcp.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.dashboard.internal.rcp.ui.messages"; //$NON-NLS-1$
	public static String ItemFilter;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
