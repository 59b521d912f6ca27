package com.ibm.team.enterprise.build.logging.toolkit.listener;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class to work with national language support framework for
 * the plugin.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.logging.toolkit.listener.messages";

	/**
	 * NLS.initializeMessages fills this field from the bundle key with the same name. It must stay
	 * public, static and non-final.
	 */
	public static String LiveLogEnterpriseBuildListener_BUILD_STEP_START;

	static {
		// Initialize resource bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

} // Messages
