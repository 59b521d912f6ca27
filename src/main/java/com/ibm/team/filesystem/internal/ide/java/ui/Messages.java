/*
 * Fills the public static String fields from the named message bundle, matching field name to key,
 * at class load.
 */
package com.ibm.team.filesystem.internal.ide.java.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.ide.java.ui.messages";//$NON-NLS-1$

	private Messages() {
	}

	public static String DefinitionsIdeUIPlugin_0;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
