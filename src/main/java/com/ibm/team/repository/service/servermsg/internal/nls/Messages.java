/*
 * Looks up localized strings from the server message bundle for server-side use, or through
 * ClientMessages for client-side text.
 */
package com.ibm.team.repository.service.servermsg.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.servermsg.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}
	
	/**
	 * Returns the bundle text for a key, or for a missing key the key wrapped in exclamation
	 * marks, e.g. "foo" becomes "!foo!".
	 */
	public static String getServerString(String key) {
		String value;
		try {
			value = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			value = new StringBuilder().append('!').append(key).append('!')
					.toString();
		}
		return value;
	}

	public static String getClientString(String key) {
		// Delegates to ClientMessages with this class and bundle name.
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	    return value;
	}
}
