package com.ibm.team.repository.common.serialize.internal.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.common.serialize.internal.nls.messages"; //$NON-NLS-1$
	/**
	 * Loaded at class initialization, so a missing bundle makes this class unusable.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getClientString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
	
	/**
	 * Returns the message for the given key, or the key enclosed in '!'
	 * if no message is found.
	 * 
	 * @param key A message key
	 * @return the String message
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}

	private static void checkForWrongKey(String key) {
		String prefix = "_NoId.";
		boolean prefixExists = key.startsWith(prefix);
		// The alternate key toggles the "_NoId." prefix: "A.b" is tried as "_NoId.A.b", and
		// "_NoId.A.b" is tried as "A.b".
		String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		// If the alternate key exists, a RuntimeException escapes to the caller instead of the
		// "!key!" fallback, because only MissingResourceException is caught here.
		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// Nothing; newKey also wasn't found.
		}
	}

	private Messages() {}
}
