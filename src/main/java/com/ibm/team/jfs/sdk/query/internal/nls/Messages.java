/*
 * Looks up localized text from one message bundle: client strings go through ClientMessages, while
 * server strings come from a bundle loaded once when the class initializes.
 */
package com.ibm.team.jfs.sdk.query.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * String table
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.jfs.sdk.query.internal.nls.messages";

	/**
	 * If the bundle cannot be found, getBundle throws here and class initialization fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// Empty
	}

	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a marked string instead of an exception, so key "title" returns
			// "!title!".
			return '!' + key + '!';
		}
	}
}
