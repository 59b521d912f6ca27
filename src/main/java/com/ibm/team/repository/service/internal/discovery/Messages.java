package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.discovery.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Utility to get a client message.
     * 
     * @param key
     *            the message key
     * @return the message for the key.
     */
    public static String getClientString(String key)
    {
        final String message = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return message;
    }

    /**
     * Looks up server-side text in the local bundle. A missing key returns the key between
     * exclamation marks, for example "!Foo.Bar!", after checkForWrongKey has run.
     */
    public static String getServerString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            checkForWrongKey(key);
            return "!" + key + '!';
        }
        // do NOT catch common exceptions like NullPointer etc.
    }

    /**
     * Toggles the "_NoId." prefix: "A.b" is tried as "_NoId.A.b", and "_NoId.A.b" as "A.b". If the
     * toggled key exists, the method prints to stderr and throws RuntimeException. It returns
     * normally only when both forms are missing.
     */
    private static void checkForWrongKey(String key)
    {
        String keyPrefix = "_NoId."; //$NON-NLS-1$
        boolean keyPrefixPresent = key.startsWith(keyPrefix);
        String keyCorrected = keyPrefixPresent
                ? key.substring(keyPrefix.length())
                : keyPrefix + key;
        try
        {
            RESOURCE_BUNDLE.getString(keyCorrected);
            String message = String.format(
                    "The message key \"%s\" is wrong.  It should be \"%s\".", key, keyCorrected); //$NON-NLS-1$
            System.err.println(message);
            throw new RuntimeException(message);
        }
        catch (MissingResourceException nested)
        {
            // insist that the corrected key is also missing
        }
    }

    private Messages()
    {
    }
}
