package com.ibm.team.repotools.usermanagement.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    /**
     * Loaded once when the class initializes, so a missing bundle makes every use of this class
     * fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            "com.ibm.team.repotools.usermanagement.nls.messages"); //$NON-NLS-1$

    public static String getString(String key) {
        String returnedString;
        try {
            returnedString = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // A key with no counterpart falls back to a visible marker, so "foo" becomes "!foo!".
            returnedString = '!' + key + '!';
        }
        return returnedString;
    }

    /*
     * Detects bundle keys that were looked up with or without the "_NoId." prefix
     * when the bundle only holds the other form. It throws a RuntimeException when
     * the key is missing but its counterpart (prefix added or removed) exists.
     */
    private static void checkForWrongKey(String key) {
    	String prefix = "_NoId.";
    	boolean prefixExists = key.startsWith(prefix);
    	String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
	    try {
			RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".",  //$NON-NLS-1$
                    key, newKey);
            System.err.println(error); 
            // Plain RuntimeException, not MissingResourceException, so the catch below does not
            // swallow it.
            throw new RuntimeException(error);			
		} catch (MissingResourceException e) {
			// This is the expected case
		}
    }

    private Messages() {
    }

}
