package com.ibm.team.workitem.client.internal.util;

import org.eclipse.osgi.util.NLS;

/**
 * NLS message holder for this package. At class load, each public static String field is assigned
 * the bundle entry whose key equals the field name.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.client.internal.util.messages"; //$NON-NLS-1$

	public static String ResolvedAccessContext_PUBLIC;

	public static String ResolvedAccessContext_UNKNOWN_CONTEXT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
