/*
 * Fills the static string fields from the messages bundle when the class loads, giving the
 * side-by-side check its error text.
 */
package com.ibm.team.install.jfs.rsadm.ext.check.update;

import org.eclipse.osgi.util.NLS;

public class Messages {
	
	private Messages() {
		// do not instantiate
	}
	
	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.rsadm.ext.check.update.messages"; //$NON-NLS-1$
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	public static String CheckRecommendSideBySideInstallOverUpdate;
}
