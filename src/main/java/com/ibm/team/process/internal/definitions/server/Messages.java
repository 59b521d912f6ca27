/*
 * Looks up localized strings by key in one fixed resource bundle through ClientMessages, passing
 * the single SELF instance as owner. A key missing from the bundle yields the key wrapped in
 * exclamation marks, e.g. "!Foo.1!", instead of an exception.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.definitions.server.messages"; //$NON-NLS-1$

    private static final Messages SELF = new Messages();
    
    private Messages() {
    }
    
    public static String getClientString(String key) {
        try {
            String res = ClientMessages.getString(SELF, BUNDLE_NAME, key);
            return res;
        } catch (MissingResourceException e) {
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }
}
