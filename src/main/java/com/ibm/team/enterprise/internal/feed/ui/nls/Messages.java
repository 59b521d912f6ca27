/*
 * When the class loads, NLS fills each public static String field from the key of the same name in
 * the messages bundle, so field names must match those keys.
 */
package com.ibm.team.enterprise.internal.feed.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for the bundle com.ibm.team.enterprise.internal.feed.ui
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.feed.ui.nls.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String EnterpriseFeedConfigurer_DEFAULT_FEED_TITLE;
	public static String EnterpriseFeedConfigurer_DEFAULT_FEED_DESCRIPTION;
	
}
