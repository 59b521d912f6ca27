/*
 * Looks up message text by key in one fixed resource bundle, either through ClientMessages for
 * client text or directly for server text. A missing server key comes back as "!key!", unless
 * toggling the "_NoId." prefix finds a key, in which case the lookup throws.
 */
package com.ibm.team.repository.service.jts.shared.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.jts.shared.internal.nls.messages";
    /**
     * Loaded once at class initialisation; if the bundle cannot be found, initialising this class
     * fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key) {
        String message = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return message;
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // For example, a missing key "Foo" yields "!Foo!".
            return '!' + key + '!';
        }
    }

    // Fail loudly if the key is missing only because the _NoId. prefix was wrongly added or left out.
    private static void checkForWrongKey(String key) {
        String prefix = "_NoId.";
        boolean hasPrefix = key.startsWith(prefix);
        // "_NoId.X" is retried as "X", and "X" as "_NoId.X".
        String keyToTry = hasPrefix ? key.substring(prefix.length()) : (prefix + key);

        try {
            RESOURCE_BUNDLE.getString(keyToTry);
            String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, keyToTry);
            System.err.println(message);
            // This exception is not caught by the catch below, so it propagates out of
            // getServerString.
            throw new RuntimeException(message);
        } catch (MissingResourceException e) {
        }
    }

    private Messages() {
    }
}
