/*
 * Looks up message text by key in the capabilities message bundle, which is loaded once at class
 * initialisation. A missing key is returned wrapped in exclamation marks, so key "a.b" gives
 * "!a.b!".
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.messages"; //$NON-NLS-1$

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
