/*
 * Looks up localized strings from one message bundle, either through the client message service or
 * from a resource bundle loaded once at class initialization.
 */
package com.ibm.team.jfs.search.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.jfs.search.internal.nls.messages"; //$NON-NLS-1$

    /**
     * If the bundle cannot be found, class initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getClientString(String key) {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }
    
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key such as "foo" returns "!foo!" instead of throwing.
            return '!' + key + '!';
        }
    }
}
