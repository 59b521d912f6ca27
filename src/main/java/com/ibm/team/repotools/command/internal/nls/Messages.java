/*
 * Looks up localized message text in one resource bundle. A missing key yields a "!key!"
 * placeholder, unless the key is missing only because its "_NoId." prefix was added or left out.
 * In that case the mismatch is printed and thrown.
 */
package com.ibm.team.repotools.command.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.command.internal.nls.messages"); //$NON-NLS-1$
      
    public static String getString(String key) {
        try {
            String message = RESOURCE_BUNDLE.getString(key);
            return message;
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // For the missing key "abc" the placeholder is "!abc!".
            String value = new StringBuilder().append('!').append(key).append('!').toString();
            return value;
        }
    }
    
    private static void checkForWrongKey(String key) {
        final String prefix = "_NoId."; //$NON-NLS-1$
        boolean prefixExists = key.startsWith(prefix);
        String newKey;
        // Toggles the prefix: "_NoId.X" is retried as "X", and "X" as "_NoId.X".
        if (prefixExists) {
            newKey = key.substring(prefix.length());
        } else {
            newKey = new StringBuilder().append(prefix).append(key).toString();
        }
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String text = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$ 
            System.err.println(text);
            // This RuntimeException is not a MissingResourceException, so the catch below lets it
            // pass to the caller of getString.
            throw new RuntimeException(text);
        } catch (MissingResourceException e) {
            // All is well: message key wasn't found
        }
    }
    
    private Messages() {
    }
    
}
