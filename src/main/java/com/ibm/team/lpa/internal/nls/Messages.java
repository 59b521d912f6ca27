package com.ibm.team.lpa.internal.nls;

import com.ibm.team.lpa.common.util.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.http.HttpRequest;

/**
 * Message handling for this bundle.
 */
public class Messages {
    public static final String BUNDLE_NAME = "com.ibm.team.lpa.internal.nls.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    /**
     * Get a server string based on a key in this module's resources.  This method should only be used if the code
     * is running on the server.
     * @param key the key of the string
     * @return the string
     */
    public static String getServerString(final String key) {
        // A missing key is returned as "!key!", so "X.y" gives "!X.y!". This happens only if
        // checkForWrongKey finds no variant of the key with the prefix toggled.
        try {
            return RESOURCE_BUNDLE.getString(key);

        } catch (final MissingResourceException e) {
            checkForWrongKey(key);
            return '!' + key + '!';
        }
    }

    /**
     * Get a message based on a key in this module's resources.
     * @param key the key of the message
     * @param request the request whose locales to match
     * @return the message
     */
    public static String getClientString(final String key, final HttpRequest request) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, request);
    }

    /**
     * Get a message based on a key in this module's resources.
     * @param key the key of the message
     * @param locales locales to match
     * @return the message
     */
    public static String getClientString(final String key, final Enumeration<Locale> locales) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
    }
    
    /**
     * Fails with a RuntimeException when the key is missing only because its "_NoId." prefix is
     * wrong. The same message is also printed to standard error.
     */
    private static void checkForWrongKey(final String key) {
        final String _NoId = "_NoId."; //$NON-NLS-1$
        final boolean prefixed = key.startsWith(_NoId);
        final String newKey;
        if (prefixed) {
            // Strips the prefix, so "_NoId.X.y" is checked as "X.y". Otherwise the prefix is
            // added.
            newKey = key.substring(_NoId.length());
        } else {
            newKey = _NoId + key;
        }
        boolean existsWithoutNoId;
        try {
            /* Check whether the key exists with the "_NoId." prefix toggled */
            RESOURCE_BUNDLE.getString(newKey);
            existsWithoutNoId = true;
        } catch (final MissingResourceException e) {
            existsWithoutNoId = false;
        }
        if (existsWithoutNoId) {
            final String errorMessage = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
            System.err.println(errorMessage);
            throw new RuntimeException(errorMessage);
        }
    }

    private Messages() {
    }
}
