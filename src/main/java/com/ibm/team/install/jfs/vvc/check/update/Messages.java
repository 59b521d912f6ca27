/*
 * Holds localized strings that NLS fills from the bundle when the class loads.
 */
package com.ibm.team.install.jfs.vvc.check.update;

import org.eclipse.osgi.util.NLS;

public class Messages {

	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.vvc.check.update.messages"; //$NON-NLS-1$
	
	/**
	 * Filled from the bundle entry with this same key name.
	 */
	public static String CheckRecommendSideBySideInstallOverUpdate;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
}
