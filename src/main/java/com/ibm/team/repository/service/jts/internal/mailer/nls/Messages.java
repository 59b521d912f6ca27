package com.ibm.team.repository.service.jts.internal.mailer.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up client side and server side strings from the mailer string table.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.jts.internal.mailer.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// Throws instead of returning the marker when the key only exists in its other prefix
			// form.
			checkForWrongKey(key);
			// A missing key comes back as "!key!", so it shows up in output without failing.
			return '!' + key + '!';
		}
	}

	// Fails loudly when the key only exists with the "_NoId." prefix added or removed.
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId.";
		boolean prefixExists = key.startsWith(prefix);

		// For example, "_NoId.title" is retried as "title", and "title" as "_NoId.title".
		String newKey = (prefixExists) ? key.substring(prefix.length()) : (prefix + key);
		try {
			RESOURCE_BUNDLE.getString(newKey);
		}
		catch (MissingResourceException e) {
			return;
		}

		String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
		System.err.println(error);
		throw new RuntimeException(error);
	}

	private Messages() {
	}

}
