/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class initializes.
 */
package com.ibm.team.fulltext.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.fulltext.common.messages"; //$NON-NLS-1$ 

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it comes back wrapped in exclamation marks, so "foo"
			// becomes "!foo!".
			return '!' + key + '!';
		}
	}
}
