/*
 * Looks up localized text: client strings through ClientMessages, server strings from a bundle
 * loaded once when the class initializes. A server key absent from the bundle comes back wrapped
 * in '!' marks, but first checkForWrongKey looks up the same key with the "_NoId." prefix added or
 * removed. If that key exists, it prints an error and throws a RuntimeException.
 */
package com.ibm.team.repository.internal.service.auth.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.repository.internal.service.auth.nls.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key) {
        String value= ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }

	public static String getServerString(String key) {
    	try {
    		return RESOURCE_BUNDLE.getString(key);
    	} catch (MissingResourceException e) {
    		checkForWrongKey(key);
    		// For example, a missing key "foo" yields "!foo!".
    		return '!' + key + '!';
    	}
    }
    
    private static void checkForWrongKey(String key) {
    	final String NO_ID_PREFIX = "_NoId."; //$NON-NLS-1$
    	boolean isPrependedWithPrefix = key.startsWith(NO_ID_PREFIX);
    	// Toggles the prefix: "_NoId.x" becomes "x", and "x" becomes "_NoId.x".
    	String otherKey = isPrependedWithPrefix ? key.substring(NO_ID_PREFIX.length()) : NO_ID_PREFIX + key;
    	// Look for the opposite key
    	try {
    		RESOURCE_BUNDLE.getString(otherKey);
    		
    		String errorMessage = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, otherKey); //$NON-NLS-1$
    		System.err.println(errorMessage);
    		if (true) {
				throw new RuntimeException(errorMessage);
			}
		} catch (MissingResourceException e) {
			// ignore
		}
    }

    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private Messages(){}
}
