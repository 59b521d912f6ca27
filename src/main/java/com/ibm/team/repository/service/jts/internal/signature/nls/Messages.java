package com.ibm.team.repository.service.jts.internal.signature.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * NLS messages.
 */
public class Messages
{

    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.jts.internal.signature.nls.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded when the class initializes. If it is missing, the Messages class itself
     * fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Clients are allowed to use ClientMessages.
     * @param key
     * @return a localized string.
     */
    public static String getClientString( String key )
    {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    /**
     * Server-only components are allowed to use ResourceBundle directly.
     * @param key
     * @return a localized string.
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
            // A missing key comes back as "!key!" instead of throwing. For example, "A.B" becomes
            // "!A.B!".
            return '!' + key + '!';
        }
    }


    /**
     * @param key
     */
    private static void checkForWrongKey(String key)
    {
        String NOID = "_NoId."; //$NON-NLS-1$
        boolean isNoIdKey = key.startsWith(NOID);
        // This toggles the "_NoId." prefix: "A.B" is tried as "_NoId.A.B", and "_NoId.A.B" is
        // tried as "A.B".
        String newKey =  isNoIdKey ? key.substring(NOID.length()) : NOID + key;
        try
        {
            RESOURCE_BUNDLE.getString(newKey);
            String msg = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
            System.err.println(msg);
            // A plain RuntimeException is not a MissingResourceException, so it escapes the catch
            // below. A key with the wrong prefix therefore fails instead of returning "!key!".
            throw new RuntimeException(msg);
        }
        catch (MissingResourceException e)
        {
            // nothing to do
        }
    }

    private Messages()
    {
    }
}
