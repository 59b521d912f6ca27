/*
 * Looks up localized strings in one resource bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.team.process.internal.service.migration;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.service.migration.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages(){}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing. For
            // example, "foo" gives "!foo!".
            return '!' + key + '!';
        }
    }
}
