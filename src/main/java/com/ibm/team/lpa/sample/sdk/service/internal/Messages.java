/*
 * Looks up text for messages in a single properties bundle, either directly through the
 * ResourceBundle loaded at class initialization or through ClientMessages with this class's
 * instance and the bundle name. Neither route fails on an unknown key: both return the key wrapped
 * in exclamation marks instead.
 */
package com.ibm.team.lpa.sample.sdk.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.lpa.sample.sdk.service.internal.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private static final Messages SELF = new Messages();

    private Messages() {

    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For a missing key such as X the caller gets "!X!", so the gap shows in the output
            // rather than as an exception.
            return '!' + key + '!';
        }
    }

    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
