package com.ibm.team.repository.service.compatibility.user.registry.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessor class for externalized strings
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.compatibility.user.registry.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes, so a missing bundle makes the class unusable.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// An unknown key yields "!key!" instead of an exception, so missing text shows in
			// output.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Do a bit of validation for any given message key.
	 * 
	 * Verify that the converse of the key exists in the resource bundle. <br>
	 * If it does then throw a RuntimeException detailing the correct key and
	 * the problem key.
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		
		// Toggles the prefix: "_NoId.foo" becomes "foo", and "foo" becomes "_NoId.foo".
		String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		
		try {
			RESOURCE_BUNDLE.getString(newKey);
			
			// this key exists, so it appears that we have the wrong key.
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			// Not caught below, so getServerString throws when only the prefix differs, rather
			// than returning the placeholder.
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// no key that we can think of was wrong
		}
	}
	
	private Messages() {
	}
}
