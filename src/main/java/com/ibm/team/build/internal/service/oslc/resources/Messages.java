/*
 * Looks up localized strings in the "messages" bundle of this package. Client strings are resolved
 * through ClientMessages; server strings come from a bundle loaded once when the class
 * initializes. A missing key yields the key wrapped in exclamation marks instead of an exception.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.service.oslc.resources.messages"; //$NON-NLS-1$
	/**
	 * If the bundle cannot be found, class initialization fails, so no method of this class can be
	 * used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE  = ResourceBundle.getBundle(BUNDLE_NAME);
	/**
	 * Passed to ClientMessages as the owning object for client lookups.
	 */
	private final static Messages SELF = new Messages();
	
	private Messages()
	{
	}

	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		}
		catch (MissingResourceException e) {
			// For key "Title" this returns "!Title!", which makes a missing entry visible in
			// output.
			return '!' + key + '!';
		}
	}

	public static String getServerString(String key)
	{
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
