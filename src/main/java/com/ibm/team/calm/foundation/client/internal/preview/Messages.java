/*
 * Looks up strings in the preview messages bundle, which is loaded once when the class
 * initialises, and returns a missing key wrapped in exclamation marks, such as !key!.
 */
package com.ibm.team.calm.foundation.client.internal.preview;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.client.internal.preview.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString (String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
