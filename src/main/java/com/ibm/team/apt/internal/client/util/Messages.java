/*
 * Localized strings: the static block has NLS fill each public static String field from the
 * matching key in this package's messages bundle.
 */
package com.ibm.team.apt.internal.client.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.client.util.messages"; //$NON-NLS-1$

	private Messages() {
		// do not instantiate
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String Tags_NO_TAG_SPECIFIED;
}
