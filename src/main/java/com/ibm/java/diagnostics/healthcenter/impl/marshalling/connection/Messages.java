/*
 * Looks up localized text for this package from its resource bundle. A missing key returns the key
 * wrapped in exclamation marks, so "foo" becomes "!foo!", rather than throwing.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
