/*
 * Holds the localized message strings for the JUnit build setup. The static block fills each
 * public field from the bundle entry whose key matches the field name, once, when the class is
 * loaded.
 */
package com.ibm.team.build.setup.junit.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Collects all NLS messages
 * 
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.setup.junit.internal.messages"; //$NON-NLS-1$
	public static String BuildContribution_NO_BUILD_TEMPLATE;
	public static String BuildContribution_NO_SCM_CONFIG;
	public static String BuildContribution_NO_TEAM_AREA;
	public static String BuildContribution_NO_WORKSPACE;
	public static String BuildContribution_PROGRESS;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
