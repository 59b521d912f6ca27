package com.ibm.team.qp.crossproject.web.internal.app;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	/**
	 * Base name of the bundle that holds the page title and description keys used by the index
	 * page.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.qp.crossproject.web.internal.app.messages"; //$NON-NLS-1$
	
	private Messages() {
	}

	/**
	 * Get a (localized) string
	 * 
	 * @param key
	 *            the key to get the localized string for
	 * @return String the localized string
	 */
	public static String getString(String key) {
		// The bundle is resolved relative to Messages.class.
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

}
