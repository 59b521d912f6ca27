/*
 * Looks up localized message strings from one resource bundle, either through ClientMessages or
 * directly from the bundle, which is loaded when the class initializes.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.diagnostics.basic.internal.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}
	
	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

	/**
	 * A missing key returns the key wrapped in exclamation marks, after first checking whether a
	 * prefixed or unprefixed variant of it exists.
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}
	
	/**
	 * Toggles the _NoId. prefix: for a missing key Foo, if _NoId.Foo exists this prints and throws
	 * a RuntimeException naming the correct key; otherwise it returns quietly.
	 */
	private static void checkForWrongKey(String key) {
		String tag = "_NoId."; //$NON-NLS-1$
		boolean beginsWithTag = key.startsWith(tag);
		final String newKey;
		if (beginsWithTag) {
			newKey = key.substring(tag.length());
		} else {
			newKey = tag + key;
		}
		
		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			//Message not found, as expected
		}
	}
}
