package com.ibm.team.reports.client.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.reports.client.internal.nls.messages";

	/**
	 * Loaded once when the class initialises; if the bundle cannot be found, getBundle throws and
	 * the class fails to initialise.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Only static access is intended, so no instances can be made.
	 */
	private Messages() {
	}

	/**
	 * Get the string from the resource bundle for the given key.
	 * 
	 * @param key
	 *            the key
	 * @return the string from the bundle, or the key enclosed in '!' if it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!', e.g. "title" gives "!title!", so gaps
			// show in the UI instead of failing. A null key is not caught here.
			return '!' + key + '!';
		}
	}
}
