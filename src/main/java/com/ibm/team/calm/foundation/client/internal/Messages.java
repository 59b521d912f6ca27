/*
 * Looks up localized strings in a resource bundle loaded once when the class initializes. A
 * missing key returns the key between exclamation marks, such as "!RESTClient_ERROR_ACCESSING!",
 * instead of throwing.
 */
package com.ibm.team.calm.foundation.client.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.client.internal.messages";

    private static final ResourceBundle RESOURCE_BUNDLE;
    static {
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private Messages() {}
    
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
