package com.ibm.team.repository.service.compatibility.internal.mailer.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.compatibility.internal.mailer.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
		
	/**
	 * Gets a string from the client's resource bundle.
	 * Client uses should use this.
	 */
	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

	/**
	 * Gets a string from the server's resource bundle.
	 * <em>Internal, server only</em> implementations should use this.
	 */
	public static String getServerString(String key) {
		String message;
		try {
			message = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// A missing key yields a marker rather than an exception, e.g. "foo" gives "!foo!".
			message = '!' + key + '!';
		}
		return message;
	}
	
	/**
	 * Checks and reports if the specified key does not exist, but needs a missing prefix or
	 * includes an extraneous prefix.
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		// Toggles the prefix, e.g. "_NoId.A" becomes "A" and "A" becomes "_NoId.A".
		String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
			System.err.println(error);
			// This is not a MissingResourceException, so it escapes the catch below and out of
			// getServerString, failing the lookup only when the toggled key exists.
			throw new RuntimeException(error);
		} catch (MissingResourceException ee) {
			// the alternative key is missing as well
		}
	}
	
	private Messages() {
		// Cannot create an instance
	}
}
