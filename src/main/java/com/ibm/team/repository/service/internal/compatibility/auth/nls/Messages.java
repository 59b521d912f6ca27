/*
 * Looks up message strings: client strings go through ClientMessages, while server strings come
 * from a bundle loaded once at class initialization. A missing server key yields a marked
 * placeholder, unless the key differs from a real one only by the "_NoId." prefix, which throws
 * instead.
 */
package com.ibm.team.repository.service.internal.compatibility.auth.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.compatibility.auth.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }      

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // A missing key "foo" returns "!foo!".
            return '!' + key + '!';
        }
    }

    private static void checkForWrongKey(String key) {
        String prefix = "_NoId.";
        boolean prefixExists = key.startsWith(prefix);
        // Toggles the prefix: "_NoId.x" becomes "x", and "x" becomes "_NoId.x".
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            // Reaching here means the toggled key exists, so the caller's key has the wrong form.
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); 
            System.err.println(error);
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            //The prefix didn't make a difference (after already trying without the prefix), so just move on.
        }
    }

    private Messages() {
        // do not instantiate
    }
}
