package com.ibm.team.repository.service.internal.webui.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates messages belonging to webui.
 */
public class Messages
{
    private static final String      BUNDLE_NAME     = "com.ibm.team.repository.service.internal.webui.nls.messages";   //$NON-NLS-1$

    /**
     * Loaded once, when the class is first used, in the JVM default locale. If the bundle cannot
     * be found, getBundle throws and class initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    
    /**
     * Translates a string with the given key into the language in which the server is running.
     */
    public static String getServerString(String key)  {
        String translation;
        try {
            translation = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e)
        {
            // A missing key returns the key wrapped in exclamation marks, so "title" becomes
            // "!title!". An untranslated string then shows up on screen instead of throwing.
            translation = '!' + key + '!';
        }
        return translation;
    }
    
    /**
     * Translates a string with the given key into the language of the client locale.
     * The responsibility for ensuring that the element under translation is only
     * returned to the client of that locale is up to the method which actually
     * returns the Json object to the client.
     */
    public static String getClientString(String key)  {
        String translation = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return translation;
    }
    
    private Messages()
    {
    }
}
