package com.ibm.team.teamconcert.install.server.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.teamconcert.install.server.ui.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes. A missing bundle makes the class fail to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
        // Do not instantiate
    }

    /**
     * @param key
     * @return The message corresponding to the key for this bundle. If the
     *         message is not available, returns the key surrounded with '!'
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key shows as !key! instead of throwing, so the page still renders.
            return '!' + key + '!';
        }
    }
}
