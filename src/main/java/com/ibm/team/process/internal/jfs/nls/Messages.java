/*
 * Looks up client message keys in this package's messages bundle, letting ClientMessages pick the
 * locale and fall back to English.
 */
package com.ibm.team.process.internal.jfs.nls;

import com.ibm.team.process.internal.jfs.utils.ClientMessages;

import java.util.MissingResourceException;

@SuppressWarnings("nls")
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.jfs.nls.messages";

    /**
     * Sole instance, passed as receiver so ClientMessages finds the bundle through the class
     * loader that loaded Messages.
     */
    private static final Messages SELF = new Messages();

    private Messages() {
    }

    public static String getClientString(String key) {
        try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);	
        }
        catch (MissingResourceException e) {
            // A failed lookup returns the key between exclamation marks, e.g. "title" becomes
            // "!title!", so the caller gets visible text instead of an exception.
            return '!' + key + '!';
        }
    }

}
