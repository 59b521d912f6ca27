package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.oauth.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    /**
     * Returns a message for the client, looked up through ClientMessages.
     */
    public static String getClientString(String key) {
        // Client strings go through ClientMessages; server strings read the bundle directly.
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    
    /**
     * A server message is one that will be presented in a human viewable
     * interface, but the text is generated in the server.
     * @param key Message key.
     * @return The message string.
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // A missing key yields "!key!" instead of an exception, unless checkForWrongKey finds
            // the key in its other form.
            return '!' + key + '!';
        }
    }

    /**
     * Adds or removes the "_NoId." prefix. If that key exists, for example "_NoId.Foo" for "Foo",
     * it prints and throws; the throw is not caught here.
     */
    private static void checkForWrongKey(String key) {
        String prefix = "_NoId.";
        boolean prefixExists = key.startsWith(prefix);
        String newKey = prefixExists ? key.substring(prefix.length()) :  (prefix + key); 
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
            System.err.println(error);
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            // The alternate key does not exist either.
        }
    }
    
    private Messages() {
    }
}
