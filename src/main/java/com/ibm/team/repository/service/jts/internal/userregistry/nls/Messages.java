package com.ibm.team.repository.service.jts.internal.userregistry.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to support retrieval of externalized strings.
 */

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.jts.internal.userregistry.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Retrieves messages for use by the client.
	 * 
	 * @param aKey
	 *            key for the desired string
	 * @return the string for the given key.
	 */
	static public String getClientString(final String aKey) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, aKey);
	}

	/**
	 * Manages the retrieval of a message for the server side.
	 * 
	 * @param key
	 *            key for the desired string
	 * @return the string for the given key, or the key enclosed in '!' if
	 *         it cannot be found.
	 */
	static public String getServerString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Throw an exception if the key only differs from an existing
			// one by the "_NoId." prefix.
			checkForWrongKey(key);
			return new StringBuilder().append('!').append(key).append('!')
					.toString();
		}
	}

	/**
	 * Examines the message key to determine if it may be incorrect. If it
	 * starts without "_NoId.", then it is possible that the correct key is
	 * the given key prepended with "_NoId.". If so, a RunTimeException is
	 * thrown. This is to allow developers to catch formatting errors prior
	 * to releasing the code.
	 * 
	 * @param key
	 *            the key that could not be found.
	 */
	private static void checkForWrongKey(final String key) {
		final String SUBST_PREFIX = "_NoId."; //$NON-NLS-1$

		// If the given key already starts with "_NoId.", then this method
		// removes it; otherwise, it adds it preceding the key.
		boolean prefixExists = key.startsWith(SUBST_PREFIX);
		String newKey = prefixExists ? key.substring(SUBST_PREFIX.length())
				: (SUBST_PREFIX + key);

		// Check to see if this adding or removing the substituted prefix
		// gets us a key that can be found.
		try {
			RESOURCE_BUNDLE.getString(newKey);

			// The given key could not be found but this one can...throw
			// an exception.
			String error = String.format(
					"The message key \"%s\" is wrong.  It should be \"%s\".", //$NON-NLS-1$
					key, newKey); //$NON-NLS-1$
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// neither key could be found.
		}
	}

	/**
	 * Prevent instantiation
	 */
	private Messages() {
		// empty
	}
}
