/*
 * Holds localized message text, which NLS loads from the named properties bundle when the class is
 * first loaded.
 */
package com.ibm.team.install.jfs.rsadm.check.update;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages { 
	
	static final String BUNDLE_NAME = "com.ibm.team.install.jfs.rsadm.check.update.messages"; //$NON-NLS-1$
	
	/**
	 * NLS fills this from the bundle key with the same name, so renaming the field breaks the
	 * lookup.
	 */
	public static String CheckRecommendSideBySideInstallOverUpdate;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() { }

}
