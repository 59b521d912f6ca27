/*
 * Looks up localized query messages by key from a resource bundle loaded once, when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, such as !foo!, instead
 * of throwing.
 */
package com.ibm.team.build.internal.service.oslc.query;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.service.oslc.query.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!')
					.toString();
		}
	}
}
