/*
 * Looks up localized strings from one resource bundle. Client strings go through ClientMessages
 * with this class's single instance, and server strings are read directly from the bundle. A
 * missing key returns the key wrapped in '!' marks.
 */
package com.ibm.team.process.internal.service.synchronization.utils;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.service.synchronization.utils.messages"; //$NON-NLS-1$
    
    /**
     * The bundle loads once, when the class initializes. If the bundle is absent, class
     * initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);
    
    private static final Messages SELF = new Messages();

    private Messages() {
    }
    
    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // For example, a missing key "X.0" returns "!X.0!".
            return '!' + key + '!';
        }
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
