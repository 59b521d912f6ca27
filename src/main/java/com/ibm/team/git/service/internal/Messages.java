/*
 * Looks up message text by key in one resource bundle, for the server directly or for clients
 * through ClientMessages. A missing key returns the key wrapped in exclamation marks instead of
 * throwing.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.git.service.internal.messages";

	/**
	 * Loaded when the class initializes, so a missing bundle stops the class from loading.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final Messages SELF = new Messages();

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Key "foo" with no entry yields "!foo!".
			return '!' + key + '!'; 
		}
	}
	
	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// as a fall back display the key surrounded by ! !
			return '!' + key + '!'; 
		}
	}

}
