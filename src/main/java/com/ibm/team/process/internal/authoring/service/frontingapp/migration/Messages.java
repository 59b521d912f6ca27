package com.ibm.team.process.internal.authoring.service.frontingapp.migration;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to access localized messages.
 * 
 */
public class Messages {
    private static final String BUNDLE_NAME =
        "com.ibm.team.process.internal.authoring.service.frontingapp.migration.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initialises, for the JVM default locale. A missing bundle makes
     * class initialisation fail, not just a single lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Single instance, passed to ClientMessages.getString together with the bundle name.
     */
    private static final Messages SELF = new Messages();

    private Messages() {
        // empty to prevent instantiation
    }

    /**
     * Returns a string for use on the client-side
     * 
     * @param key The key to find
     * @return The client-side, localized, translated string or a string that
     *         includes the key, surrounded by '!', if the string cannot be
     *         found
     */
    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between '!' marks, e.g. "!foo!", so untranslated text
            // shows up instead of throwing.
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }

    /**
     * Returns a string for use on the server-side
     * 
     * @param key The key to find
     * @return The server-side, localized, translated string or a string that
     *         includes the key, surrounded by '!', if the string cannot be
     *         found
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }
}
