/*
 * Resolves message keys for this package against a resource bundle that is loaded once, when the
 * class is first initialized.
 */
package com.ibm.team.calm.foundation.server.internal.preview;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.server.internal.preview.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key returns, e.g., !foo! for key foo instead of throwing.
            return '!' + key + '!';
        }
    }
}
