package com.ibm.team.jfs.baseline.service.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * getServerString() reads messages directly from the resource bundle. getClientString() delegates to the
 * NLS callout.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.ibm.team.jfs.baseline.service.internal.nls.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes, using the default locale; a missing bundle makes
     * getBundle throw, so the class fails to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * Call out to the (we hope initialized) NLS callout class.
     * @param key the message key
     * @return the localized message
     */
    public static String getClientString(String key)
    {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }

    /**
     * Get the server message from the resource bundle.
     * @param key the message key
     * @return the message, or the key surrounded by '!' if it is missing
     */
    public static String getServerString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key gives a visible marker instead of an exception, e.g. "foo" becomes
            // "!foo!". A null key still throws.
            return '!' + key + '!';
        }
    }
}
