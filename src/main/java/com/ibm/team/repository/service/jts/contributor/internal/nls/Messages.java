package com.ibm.team.repository.service.jts.contributor.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("nls")
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.jts.contributor.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded at class initialization, so a missing bundle makes every use of this class fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Looks up a client-side string through {@link ClientMessages}.
	 * @param key the key to the string you want
	 * @return the string corresponding to the key
	 */
	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

	/**
	 * Looks up a string in this package's resource bundle for use on the server side.
	 * 
	 * @param key
	 * @return value of the given key, or !key! if the key is missing
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// Reached only when neither spelling exists, e.g. "foo" returns "!foo!".
			return '!' + key + '!';
		}
	}
	
	/*
	 * Checks whether the missing key exists in the bundle with the "_NoId." prefix added or removed,
	 * and if so reports the correct key and throws a RuntimeException.
	 */
	private static void checkForWrongKey(String key) {
		String addOn = "_NoId.";
		boolean keyHasAddOn = key.startsWith(addOn);
		// Tries the other spelling of the key, e.g. "foo" becomes "_NoId.foo" and "_NoId.foo"
		// becomes "foo".
		String keyToTest = keyHasAddOn ? key.substring(addOn.length()) : addOn + key;
		try {
			RESOURCE_BUNDLE.getString(keyToTest);
			String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, keyToTest);
			System.err.println(message);
			// The catch below takes only MissingResourceException, so this exception reaches the
			// caller of getServerString.
			throw new RuntimeException(message);
		} catch (MissingResourceException e) {
			// continue along, since this was expected.  
		}
	}

	private Messages() {
		
	}
}
