/*
 * Looks up strings by key in a resource bundle loaded once when the class initializes.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.fulltext.common.internal.analysis.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// Do not instantiate
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, so "foo" gives "!foo!".
			return '!' + key + '!';
		}
	}
}
