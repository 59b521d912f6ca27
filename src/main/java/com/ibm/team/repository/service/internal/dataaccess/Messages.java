package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a central place to put all of the literals that will appear
 * in exception messages in the data access layer on the server. 
 */
public class Messages {
    
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.dataaccess.messages"; //$NON-NLS-1$

    /**
     * Loaded during class initialization; a missing bundle makes this class fail to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Looks up the message for the given key in the server bundle.
     * 
     * @param key
     *            The message key.
     * @return The message, or the key enclosed in '!' when the key does not exist.
     */
    public static String getServerString(String key) {
        try {
            String s = RESOURCE_BUNDLE.getString(key);
            return s;
        } catch (MissingResourceException e) {

            // This may throw a RuntimeException instead of returning the placeholder below.
            checkForWrongKey(key);
            
            return '!' + key + '!';
        }
    }
    
    /**
     * Wrapper around ClientMessages.  
     */
    public static String getClientString(String key){
    	String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    	return value;
    }
    
    /**
     * Toggles the "_NoId." prefix. "foo" is checked as "_NoId.foo", and "_NoId.foo" as "foo". If
     * that other form exists, the RuntimeException is thrown out of this method, because the catch
     * below handles only MissingResourceException.
     */
    private static void checkForWrongKey(String key) {
        final String pfx = "_NoId.";
        boolean keyHasPrefix = key.startsWith(pfx);
        String alternativeKey = keyHasPrefix ? key.substring(pfx.length()) : pfx + key;
        try {
            RESOURCE_BUNDLE.getString(alternativeKey);
            String diagnostic = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, alternativeKey);
            System.err.println(diagnostic);
            throw new RuntimeException(diagnostic);
        } catch (MissingResourceException e) {
            // The alternative key does not exist either, so the key is not
            // simply misprefixed; carry on.
        }
    }

    private Messages() {
        // This constructor is never intended to be called. 
    }
}
