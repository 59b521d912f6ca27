/*
 * Looks up localized strings from one resource bundle. getClientString goes through
 * ClientMessages, and getServerString reads the bundle loaded at class initialization. Both return
 * the key wrapped in exclamation marks when it is missing.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.service.utils.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    private static final Messages SELF = new Messages();

    private Messages() {
    }

    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // Example: a missing key "X.0" yields "!X.0!", which makes the gap visible instead of
            // throwing.
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return new StringBuilder().append('!').append(key).append('!').toString();
        }

    }

}
