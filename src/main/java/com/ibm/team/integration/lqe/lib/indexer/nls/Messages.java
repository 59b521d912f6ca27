package com.ibm.team.integration.lqe.lib.indexer.nls;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.indexer.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once, at class initialization, with the JVM default locale. If the bundle is absent,
	 * the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}
	
	/**
	 * A missing key returns the key wrapped in exclamation marks, unless the renamed key exists,
	 * which throws.
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key, Enumeration<Locale> locales) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
	}

	/**
	 * Throws a runtime exception with a message about a key naming error in the
	 * resource bundle if the key with or without the "_NoId." prefix exists
	 * in the resource bundle instead. Does nothing otherwise.
	 * 
	 * @param key
	 *            The key to check
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		
		// The current key starts with the prefix
		boolean prefixExists = key.startsWith(prefix);

		// Search for the key without the id prefix
		String newKey = prefixExists ? key.substring(prefix.length())
				: prefix + key;

		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String
					.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			// The error reaches standard error even when a caller catches the exception.
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// Expected...
		}
	}

}
