package com.ibm.team.jis.lqe.nls;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Server-side strings come from one bundle loaded for the JVM default locale. Client strings are
 * resolved per call through ClientMessages.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.jis.lqe.nls.messages"; //$NON-NLS-1$

    /**
     * Loaded during class initialisation. If the bundle is missing, the class itself fails to
     * initialise.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages() {
        
    }
    
    // For server code
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            return '!' + key + '!';
        }
    }
    
    /**
     * Returns the string corresponding to the given key, computed for the client's 
     * preferred locale (as conveyed in the request headers). This method should be used
     * to translate strings that will be seen by a user.
     * 
     * @param key the message key
     * @param request the request used to determine the client's locales
     * @return localised message (or an English message, if no translation was found)
     */
	public static String getClientString(String key, HttpServletRequest request) {
        // Messages.class is the receiver, so the bundle is looked up through this class's loader.
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, ClientMessages.getLocales(request));
    }
    
    /**
     * Returns the string corresponding to the given key, computed for the first entry from the list of 
     * given locales. This method should be used to translate strings that will be seen by a user.
     * 
     * @param key the message key
     * @param locales the user's language preferences are represented in the first element of the list.
     * @return localised message (or an English message, if no translation was found)
     */
    public static String getClientString(String key, List<Locale> locales) {
        // The list order is taken as preference order.
        Enumeration<Locale> enumeration = Collections.enumeration(locales);
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, enumeration );
    }

    /**
     * Returns the string corresponding to the given key, computed for the first of the given
     * locales that has a translation (as a request's getLocales() gives them, in preference order).
     * 
     * @param key the message key
     * @param locales the user's language preferences, most preferred first
     * @return localised message (or an English message, if no translation was found)
     */
    public static String getClientString(String key, Enumeration<Locale> locales) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
    }

    /**
     * Same check as in ClientMessages but against the server bundle, and the error is also printed
     * to standard error.
     */
    private static void checkForWrongKey(String key) {
        String prefix  = "_NoId."; //$NON-NLS-1$
        boolean prefixExists = key.startsWith(prefix);
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);

            // The new key exists in the bundle, which means that the original key given is wrong...
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
            System.err.println(error);
            throw new RuntimeException(error);
        } catch (MissingResourceException mre) {
            // We got a MissingResourceException again, so don't try again
        }
    }
}
