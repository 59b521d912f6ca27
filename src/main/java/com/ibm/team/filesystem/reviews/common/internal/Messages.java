/*
 * Looks up localized strings in a single resource bundle that is loaded once when the class
 * initializes.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.reviews.common.internal.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key foo returns !foo!, making the gap visible instead of throwing.
			return '!' + key + '!';
		}
	}
}
