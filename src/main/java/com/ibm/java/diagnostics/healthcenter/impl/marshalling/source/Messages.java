/*
 * Looks up this package's localized strings in a resource bundle and returns the key wrapped in
 * exclamation marks, such as "!key!", when the key is missing.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.messages"; //$NON-NLS-1$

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
