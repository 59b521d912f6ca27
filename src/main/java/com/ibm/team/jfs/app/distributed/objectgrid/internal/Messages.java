/*
 * Looks up server messages by key in a resource bundle loaded once when the class initializes,
 * returning the key wrapped in '!' when it is missing.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages retrieval enabling placeholder messages
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.jfs.app.distributed.objectgrid.internal.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // The char and String concatenate, so key "X.1" gives "!X.1!".
            return '!' + key + '!';
        }
    }
}
