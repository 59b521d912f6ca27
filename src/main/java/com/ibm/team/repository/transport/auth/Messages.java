package com.ibm.team.repository.transport.auth;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the messages of the client's authentication with the server.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.transport.auth.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * The text of the key; a key the bundle does not have is given back marked as "!key!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
