/*
 * Looks up localized strings from one bundle, returning the key wrapped in exclamation marks when
 * it is missing, e.g. key X gives !X!.
 */
package com.ibm.team.calm.foundation.sample.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.sample.service.internal.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private static final Messages SELF;

    static {
        SELF = new Messages();
    }

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Looks up through ClientMessages, passing the SELF instance and bundle name, instead of the
     * RESOURCE_BUNDLE used by getString.
     */
    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
