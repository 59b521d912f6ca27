/*
 * Looks up localized strings in one bundle: getClientString goes through ClientMessages, while
 * getServerString reads the bundle loaded once at class initialization. Both return the key
 * wrapped in "!" when it is missing, e.g. "!abc!".
 */
package com.ibm.team.dashboard.service.internal.home;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	@SuppressWarnings("nls")
	private static final String BUNDLE_NAME = "com.ibm.team.dashboard.service.internal.home.messages";

	/**
	 * Loaded when the class is initialized; if the bundle cannot be found, getBundle throws and
	 * the class cannot be used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final Messages SELF = new Messages();

	private Messages() { super(); }

	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
	
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
