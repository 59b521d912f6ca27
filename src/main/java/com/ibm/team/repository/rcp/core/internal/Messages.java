/*
 * Holds localized message strings as static fields, which NLS fills from the messages properties
 * bundle when the class is initialized.
 */
package com.ibm.team.repository.rcp.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.rcp.core.internal.messages"; //$NON-NLS-1$
	public static String PrefSerializableRegistry_0;
	public static String PrefSerializableRegistry_1;
	public static String StatusUtil_3;
	public static String StreamReference_0;
	public static String ScalarQuery_0;
	public static String ProgressAnalyzer_10;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps this a holder of static strings only.
	 */
	private Messages() {
	}
}
