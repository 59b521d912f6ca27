/*
 * Looks up localized strings in this package's messages bundle, server strings straight from the
 * ResourceBundle and client strings through ClientMessages with this singleton. A missing key
 * returns the key wrapped in '!', so "X" gives "!X!".
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.jfs.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings({ "nls" })
public class Messages {
	private static final String BUNDLE_NAME= "com.ibm.team.process.internal.authoring.jfs.resources.messages"; //$NON-NLS-1$

	private static final Messages SELF= new Messages();

	// Loaded when the class is initialized; if the bundle cannot be found, class initialization
	// fails.
	private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}

	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
