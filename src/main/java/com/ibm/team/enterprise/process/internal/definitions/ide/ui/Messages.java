/*
 * Holds localized strings that NLS fills from the messages bundle when the class loads, matching
 * each public static field to the key with the same name.
 */
package com.ibm.team.enterprise.process.internal.definitions.ide.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.process.internal.definitions.ide.ui.messages"; //$NON-NLS-1$

	public static String DefinitionsIdeUIPlugin_0;

	public static String FeedDomain_2;
	public static String FeedDomain_3;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
