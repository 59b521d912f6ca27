package com.ibm.team.install.jfs.rhapsodydm.check.update;

import org.eclipse.osgi.util.NLS;

public class Messages {
	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.rhapsodydm.check.update.messages";//$NON-NLS-1$

	private Messages() {
	}

	static {
		// Binds each public static String to the bundle key of the same name; rename both
		// together.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/***
	 * Message reported when an update is attempted over an already installed
	 * offering, recommending a side-by-side install instead.
	 */
	public static String CheckRecommendSideBySideInstallOverUpdate;
	
}
