/*
 * Looks up NLS message strings from a single bundle. Client strings are fetched through
 * ClientMessages, and server strings are read directly from the bundle, which is loaded once when
 * the class initializes.
 */
package com.ibm.team.repository.service.mqtt.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accesses internationalized NLS messages for the platform
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.mqtt.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
        // Do not instantiate
    }

    public static String getClientString(String key) {
        String string = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return string;
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing, so
            // key "foo" gives "!foo!".
            return '!' + key + '!';
        }
    }
}
