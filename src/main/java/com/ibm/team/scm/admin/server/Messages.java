/*
 * Looks up localized strings by key in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.ibm.team.scm.admin.server;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.scm.admin.server.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key never throws; it comes back wrapped in exclamation marks, so
            // "SanityUtil.0" becomes "!SanityUtil.0!".
            return '!' + key + '!';
        }
    }
}
