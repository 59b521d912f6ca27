package com.ibm.team.repository.service.diagnostics.properties.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.diagnostics.properties.internal.nls.messages"; //$NON-NLS-1$

    /**
     * Loaded once at class initialization, so a missing bundle fails the first use of this class.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    /**
     * Checks whether the key differs from an existing key only by the
     * '<code>_NoId.</code>' prefix.
     * <p>
     * If the key has the '<code>_NoId.</code>' prefix on it and a key without
     * that prefix exists in the resource bundle, then the key is considered an
     * error.
     * <p>
     * If a key does not have that prefix and a key with that prefix exists in
     * the resource bundle, then the key is also considered an error and the
     * exception message names the prefixed key.
     * 
     * @param key
     *            the key used to lookup the value.
     * @throws RuntimeException
     *             if the key is considered an error.
     */
    private static void checkForWrongKey(String key) {
        final String BOGUS_PREFIX = "_NoId."; //$NON-NLS-1$
        boolean bogusKey = key.startsWith(BOGUS_PREFIX);
        // "_NoId.foo" is checked as "foo", and "foo" as "_NoId.foo".
        String newKey = bogusKey ? key.substring(BOGUS_PREFIX.length())
                : BOGUS_PREFIX + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String error = String
                    .format(
                            "The message key \"%s\" is wrong.  It should be \"%s\".", //$NON-NLS-1$
                            key, newKey);
            System.err.println(error);
            // A plain RuntimeException is not a MissingResourceException, so the catch below lets
            // it through to the caller.
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            // No alternate key exists, so the key is not a misspelled variant.
        }
    }

    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Throws only when the prefixed or unprefixed variant of the key exists.
            checkForWrongKey(key);
            // A missing key yields a visible placeholder instead of an exception, e.g. "foo" gives
            // "!foo!".
            return '!' + key + '!';
        }
    }

    private Messages() {
    }
}
