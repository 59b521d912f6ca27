package com.ibm.team.repotools.rcp.usermanagement.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of the <code>com.ibm.team.repotools.rcp.usermanagement</code>
 * plug-in.
 */
public class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.rcp.usermanagement.nls.messages"); //$NON-NLS-1$

	/**
	 * Returns the value for the given key in this message bundle.
	 * @param key id of the message
	 * @return translated text
	 */
	public static String getString(String key) {
		String result;
		try {
			result = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// A missing key yields marked text instead of failing, e.g. "foo" becomes "!foo!".
			result = '!' + key + '!';
		}
		return result;
	}

	/**
	 * Test if the key is wrong (the same key with the prefix toggled exists)
	 * and throw runtime exception if it is the case.
	 * @param key just used key
	 */
	private static void checkForWrongKey(String key) {
		String noId = "_NoId."; //$NON-NLS-1$
		boolean removePrefix = key.startsWith(noId);
		// Toggles the prefix, e.g. "_NoId.a" becomes "a" and "a" becomes "_NoId.a".
		String oldKey = removePrefix ? key.substring(noId.length()) : noId + key;
		// The RuntimeException thrown here is not a MissingResourceException, so it escapes this
		// handler and getString.
		try {
			// test if the old key works
			RESOURCE_BUNDLE.getString(oldKey);
			String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, oldKey); //$NON-NLS-1$
			System.err.println(message);
			// throw only, if we have the right old key
			throw new RuntimeException(message);
		} catch (MissingResourceException e) {
			// do nothing
		}
	}

	private Messages() {
	}

}
