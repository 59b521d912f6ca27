/*
 * Holds localized strings; the static block has NLS fill each public static String field from the
 * bundle matched by field name.
 */
package com.ibm.team.install.jfs.sadm.check.update;

import org.eclipse.osgi.util.NLS;

public class Messages {
	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.sadm.check.update.messages"; //$NON-NLS-1$

	public static String CheckRecommendSideBySideInstallOverUpdate;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
