/*
 * Loads localized strings from the package's messages bundle into the static String fields when
 * the class first initializes.
 */
package com.ibm.team.install.jfs.check.options;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.check.options.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	/**
	 * Filled by NLS from the bundle entry whose key matches this field name.
	 */
	public static String CheckMigrationOptions_ContextRootConflict;
}
