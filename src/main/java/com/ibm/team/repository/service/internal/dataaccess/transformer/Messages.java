/*
 * Looks up localized server message strings by key in one resource bundle; a missing key comes
 * back wrapped in exclamation marks unless a prefix-toggled variant of it exists.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.dataaccess.transformer.messages"; //$NON-NLS-1$
	/**
	 * Loaded once when the class initializes, so a missing bundle fails every later call.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch (MissingResourceException e) {         
			checkForWrongKey(key);
			// A missing key "abc" yields "!abc!".
			return '!' + key + '!';
		}
	}

	private static void checkForWrongKey(String key) {
		String prefix = "_NoId.";
		boolean prefixExists= key.startsWith(prefix);
		// Toggles the prefix: "_NoId.abc" becomes "abc", and "abc" becomes "_NoId.abc".
		String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		try {
			RESOURCE_BUNDLE.getString(newKey);
		} catch (MissingResourceException x) {
			// this is correct; does not exist either.
			return;
		}
		// New Key variation works just fine.  Write error to stderr and throw exception.
		final String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
		System.err.println(error);
		// Reached only when the toggled key exists.
		throw new RuntimeException(error);
	}

    private Messages()
    {
    }
}
