/*
 * Looks up verifier messages in a single resource bundle that is loaded when the class
 * initializes. A missing key returns a placeholder, unless the key differs only by a "_NoId."
 * prefix from a key that does exist.
 */
package com.ibm.team.repository.service.internal.verifiers.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.verifiers.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // For example, a missing key "foo" returns "!foo!".
            return '!' + key + '!';
        }
    }

    private static void checkForWrongKey(String key) {
        final String common = "_NoId."; //$NON-NLS-1$
        final boolean startsWithNoId = 	key.startsWith(common);
        // The prefix is toggled: "_NoId.x" is retried as "x", and "x" is retried as "_NoId.x".
        final String fixedKey = startsWithNoId ? key.substring(common.length()) : common + key;
        try {
            RESOURCE_BUNDLE.getString(fixedKey);
            String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, fixedKey); //$NON-NLS-1$
            System.err.println(message);
            // The alternate key exists, so the caller used the wrong form. This exception is not a
            // MissingResourceException, so it escapes the catch and propagates out of getString.
            throw new RuntimeException(message);
        } catch (MissingResourceException e) {
            // the alternative key is missing as well, so the key is simply absent
        }
    }
}
