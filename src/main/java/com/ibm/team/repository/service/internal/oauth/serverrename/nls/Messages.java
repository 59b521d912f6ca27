/*
 * Looks up localized message strings by key: client strings through ClientMessages, server strings
 * from a bundle loaded once at class initialization. A missing server key returns the key wrapped
 * in '!' marks, unless the key with its "_NoId." prefix toggled exists, in which case an exception
 * is thrown.
 */
package com.ibm.team.repository.service.internal.oauth.serverrename.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.oauth.serverrename.nls.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}
	
	
	/** String used in the client */
	public static String getClientString(String key) {
		String rc = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return rc;
	}
	
	/** String used in the server */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return "!" + key + '!'; //$NON-NLS-1$
		}
	}
	
	private static void checkForWrongKey(String key) {
		final String noKeyPrefix = "_NoId."; //$NON-NLS-1$
		final boolean noKey = key.startsWith(noKeyPrefix);
		// Toggles the prefix both ways: "_NoId.foo" suggests "foo", and "foo" suggests
		// "_NoId.foo".
		final String suggestedKey = noKey ? key.substring(noKeyPrefix.length()) : (noKeyPrefix + key);
		try {
			RESOURCE_BUNDLE.getString(suggestedKey);
			String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, suggestedKey); //$NON-NLS-1$
			// Yes, complain in a visible way
			System.err.println(message);
			// The catch below handles only MissingResourceException, so this exception escapes
			// getServerString instead of the '!' fallback being returned.
			throw new RuntimeException(message);
		} catch (MissingResourceException e) {
			// No such suggested key exists - ignore
		}
	}

}
