/*
 * Looks up localized strings in the named resource bundle through ClientMessages, passing a single
 * private instance with the bundle name, and returns the key wrapped in exclamation marks when the
 * bundle lacks it.
 */
package com.ibm.team.datawarehouse.service.build.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {
    
    private static final String BUNDLE_NAME = "com.ibm.team.datawarehouse.service.build.internal.nls.Messages";
    private static final Messages SELF = new Messages();
    
    private Messages() {
    }

    public static String getString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

}
