/*
 * Looks up localized strings from one bundle, either through the server's ResourceBundle or
 * through ClientMessages with this class's SELF instance.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.service.resources.messages"; //$NON-NLS-1$
	private static final Messages SELF = new Messages();
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so "InfoResource.0" becomes
			// "!InfoResource.0!".
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// Client lookups mark a missing key the same way.
			return '!' + key + '!';
		}
	}

}
