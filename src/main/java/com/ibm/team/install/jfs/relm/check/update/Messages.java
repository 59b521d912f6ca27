/*
 * Holds localized message text, filled in when the class loads from the resource bundle named
 * below.
 */
package com.ibm.team.install.jfs.relm.check.update;

import org.eclipse.osgi.util.NLS;

public class Messages {
	private Messages() {
		
	}
	
	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.relm.check.update.messages";
	static {
		// NLS sets each public static String field to the bundle entry whose key matches the field
		// name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	// Message shown when the check fails
	public static String CheckRecommendSideBySideInstallOverUpdate;
}
