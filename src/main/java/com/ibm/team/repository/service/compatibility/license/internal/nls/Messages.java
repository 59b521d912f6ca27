/*
 * Looks up localized strings from one bundle: client strings go through ClientMessages, while
 * server strings come from a bundle loaded once. A missing server key returns the key wrapped in
 * exclamation marks, after checking whether toggling the _NoId. prefix would match a real key.
 */
package com.ibm.team.repository.service.compatibility.license.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings({ "nls", "hiding" })
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.compatibility.license.internal.nls.messages"; //$NON-NLS-1$

    // Loaded during class initialization, so a missing bundle makes that initialization fail.
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key) {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);

        return value;
    }
    
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            return '!' + key + '!';
        }
    }
    
    private static void checkForWrongKey(String key) {
        final String prefix = "_NoId.";
        final boolean prefixExists = key.startsWith(prefix);
        final String newKey;

        if (prefixExists) {
            newKey = key.substring(prefix.length());
        } else {
            // For example, abc becomes _NoId.abc, and _NoId.abc becomes abc.
            newKey = prefix + key;
        }
        
        try {
            RESOURCE_BUNDLE.getString(newKey);
            final String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
            System.err.println(error);
            // Only MissingResourceException is caught, so this escapes getServerString and no
            // !key! is returned.
            throw new RuntimeException(error);
        }
        catch(MissingResourceException e) {
            /* it's okay if the key was unknown, since it means the 
             * message key that we built was not an id.  Thus, we won't
             * complain
             */
        }
    }

    private Messages() {
    }
}
