/*
 * Looks up localized text in the messages bundle, which is loaded once when the class initializes.
 * A missing key returns the key wrapped in exclamation marks, for example !abc!, instead of
 * throwing.
 */
package com.ibm.team.server.monitoring.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.server.monitoring.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
																.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
