/*
 * Serves localized strings from a bundle loaded once at class initialization.
 */
package com.ibm.team.fulltext.common.internal.query;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the localized strings of the query package.
 * 
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.fulltext.common.internal.query.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked rather than failing, e.g. "foo" yields "!foo!".
			return '!' + key + '!';
		}
	}
}
