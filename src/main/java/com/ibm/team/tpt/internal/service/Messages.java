/*
 * Looks up server text by key in a resource bundle loaded once when the class initializes, and
 * passes client text lookups to ClientMessages with the same bundle name.
 */
package com.ibm.team.tpt.internal.service;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.tpt.internal.service.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }
    public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so "FOO" becomes "!FOO!"
			// rather than throwing.
			return '!' + key + '!';
		}
	}

	/**
	 * Get the client side string
	 * @param key
	 * @return the localized client string
	 */
    public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
