/*
 * Holds localized progress strings for full-text searches; NLS fills these public static fields
 * from the messages bundle when the class loads.
 */
package com.ibm.team.fulltext.client.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.fulltext.client.internal.messages"; //$NON-NLS-1$

	public static String FullTextClientLibraryImpl_DUPLICATE_SEARCH_PROGRESS;
	public static String FullTextClientLibraryImpl_RELATED_SEARCH_PROGRESS;
	public static String FullTextClientLibraryImpl_TEXT_SEARCH_PROGRESS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
