/*
 * Holds localized labels; the static block fills each public static field from the named bundle,
 * matching fields by name, when loaded.
 */
package com.ibm.team.jface.viewerutilities;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.jface.viewerutilities.messages"; //$NON-NLS-1$
	
	public static String ContextMenuHelper_NEW;
	public static String ContextMenuHelper_NEW_KEY;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
