/*
 * Looks up strings in the repair package's messages bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.team.repository.migration.internal.repair;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.migration.internal.repair.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A char plus a String concatenates as text, so a missing key "x" returns "!x!".
            return '!' + key + '!';
        }
    }
}
