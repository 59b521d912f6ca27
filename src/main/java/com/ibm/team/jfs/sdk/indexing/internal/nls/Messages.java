/*
 * Looks up localized strings by key: client strings go through ClientMessages with this bundle
 * name, and server strings are read from a bundle loaded once when the class initializes.
 */
package com.ibm.team.jfs.sdk.indexing.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.jfs.sdk.indexing.internal.nls.messages";
	private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is not an error here: the key comes back wrapped in exclamation marks,
			// so "title" yields "!title!".
			return '!' + key + '!';
		}
	}
}
