package com.ibm.team.jfs.discovery.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Holds the message bundle for this plug-in. Client strings are resolved through ClientMessages,
 * and server strings are read directly from the bundle loaded below.
 */
public class Messages {
    private Messages() {
    }

    private static final String BUNDLE_NAME = "com.ibm.team.jfs.discovery.internal.nls.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key)
    {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }

    public static String getClientString(String key, Locale locale)
    {
        // A null locale yields an empty enumeration. Capacity 1 fits the single optional locale.
        Vector<Locale> locales = new Vector<Locale>(1);
        if (locale != null)
        {
            locales.add(locale);
        }
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales.elements());
        return value;
    }

    public static String getServerString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Before the key is returned as "!Key!", a key that is only wrong by the "_NoId."
            // prefix throws instead.
            checkForWrongKey(key);
            return '!' + key + '!';
        }
    }

    /**
     * Sanity check for a key that was not found: if the same key with the
     * _NoId. prefix added or removed exists in the bundle, the key is wrong
     * and a RuntimeException is thrown.
     */
    private static void checkForWrongKey(String key) {
        final String prefix = "_NoId.";
        boolean prefixExists = key.startsWith(prefix);
        // The prefix is toggled: "_NoId.A" becomes "A", and "A" becomes "_NoId.A".
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix+key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            // Combination was found, so something is wrong with the key
            String error = String.format("The message key \"%s\" is wrong."
                + "  It should be \"%s\".", key, newKey);
            System.err.println(error);
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            // Combination was not found, so the key doesn't need to be changed
            return;
        }
    }
}
