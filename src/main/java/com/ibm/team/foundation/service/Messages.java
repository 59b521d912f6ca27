/*
 * Looks up localized strings by key from a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.ibm.team.foundation.service;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.foundation.service.messages";    //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing.
            return '!' + key + '!';
        }
    }
}
