/*
 * Loads localized strings for this package; NLS.initializeMessages fills each public static String
 * field from the bundle key of the same name.
 */
package com.ibm.team.build.internal.client.iterator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.client.iterator.messages"; //$NON-NLS-1$
	public static String BuildResultRecordIterator_MAX_RECORD_ITERATION_EXCEEDED;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}
}
