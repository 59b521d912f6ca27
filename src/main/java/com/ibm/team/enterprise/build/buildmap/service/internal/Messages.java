/*
 * Holds localized error message fields that NLS fills from the named messages bundle when the
 * class loads; the private constructor keeps callers from creating instances.
 */
package com.ibm.team.enterprise.build.buildmap.service.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.buildmap.service.internal.messages"; //$NON-NLS-1$

	// Errors:
	public static String MigrationInProgressUUID;
	public static String MigrationInProgressID;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}
}
