/*
 * Resolves localized strings from one bundle name in two ways: through a resource bundle loaded
 * when the class initializes, or through ClientMessages for client-facing text.
 */
package com.ibm.team.foundation.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.foundation.service.internal.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private static final Messages SELF = new Messages();

	private Messages() {
	}

	public static String getClientString(String key) {
		try {
			// SELF is the instance handed to ClientMessages along with the bundle name; a missing
			// key returns the key wrapped in exclamation marks instead of throwing.
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
