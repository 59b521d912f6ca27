/*
 * Loads localized strings from the named bundle into same-named static fields when the class
 * initializes.
 */
package com.ibm.team.install.jfs.sadm.version.match.check;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.sadm.version.match.check.messages"; //$NON-NLS-1$
	/**
	 * Bound with the offering's name and version.
	 */
	public static String IncompatibleVersion;

	static {
		//	initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
