/*
 * Looks up localized strings from one resource bundle that is loaded once when the class
 * initializes. Server strings are read straight from that bundle, while client strings are
 * delegated to ClientMessages with this class and the same bundle name.
 */
package com.ibm.team.repository.service.internal.webui.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.webui.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Get server message
     */
    public static String getServerString(String key) {
        String value;
        try {
            value = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!Foo.Bar!", instead of
            // an exception.
            value = '!' + key + '!';
        }
        return value;
    }

    /**
     * Get client message
     */
    public static String getClientString(String key) {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }

    /**
     * Constructor made private to prevent instantiation.
     */
    private Messages() {
    }
}
