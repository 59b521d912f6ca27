/*
 * Resolves localized text by key from one fixed resource bundle through ClientMessages, passing a
 * single private instance of this class.
 */
package com.ibm.team.datawarehouse.service.scm.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.datawarehouse.service.scm.internal.nls.messages"; //$NON-NLS-1$

    private static final Messages SELF = new Messages();

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // A key the bundle lacks comes back wrapped in exclamation marks, so "title" gives
            // "!title!".
            return '!' + key + '!';
        }
    }

}
