package com.ibm.team.process.internal.authoring.service.migration;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message lookup for the migration package. A missing key yields "!key!" instead of an exception,
 * so the gap shows in the output.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.service.migration.messages";//$NON-NLS-1$

    /**
     * Loaded when the class initializes; if the bundle cannot be found, class initialization fails
     * rather than any single lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private static final Messages SELF = new Messages();

    private Messages() { /* singleton */
    }

    /**
     * 
     * @param key The key
     * @return The message with the given key from the client 
     * resource bundle or a place holder if the message could not be found.
     */
    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * 
     * @param key The key
     * @return The message with the given key from the server 
     * resource bundle or a place holder if the message could not be found.
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
