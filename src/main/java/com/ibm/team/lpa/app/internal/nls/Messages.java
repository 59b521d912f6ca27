package com.ibm.team.lpa.app.internal.nls;

import com.ibm.team.lpa.common.util.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;

/**
 * NLS Message utility.
 */
public class Messages {
    /** Name of the ResourceBundles location */
    public static final String BUNDLE_NAME = "com.ibm.team.lpa.app.internal.nls.messages";

    /** Resource bundle for the messages class */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Translate the server-side message. If translation is missing, the key is returned wrapped with "!".
     */
    public static String getServerString(String key) {
        // A missing key never reaches the caller as an exception. It comes back as "!key!" so gaps
        // show in the output, unless checkForWrongKey throws first.
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Runs before the fallback so that a key existing only in its other "_NoId." form
            // fails loudly instead of showing as "!key!".
            checkForWrongKey(key);
            return '!' + key + '!';
        }
    }

    public static String getClientString(String key, Enumeration<Locale> locales) {
        String msg = null;
        if (locales != null) {
            msg = ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
        } else {
            msg = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        }
        return msg;
    }

    public static String getClientString(String key, HttpRequest request) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, request);
    }

    public static String getClientString(String key, HttpServletRequest request) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, request);
    }

    public static String getClientString(String key) {
        return getClientString(key, (Enumeration<Locale>) null);
    }

    // Fails loudly when the key only exists with (or without) the "_NoId." prefix.
    private static void checkForWrongKey(String key) {
        String prefix = "_NoId."; //$NON-NLS-1$
        boolean prefixExists = key.startsWith(prefix);
        // Toggles the prefix, e.g. "_NoId.Foo" becomes "Foo" and "Foo" becomes "_NoId.Foo".
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
            System.err.println(error);
            // Only MissingResourceException is caught below. This throw escapes, and the empty
            // catch is the normal path where neither form exists.
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
        }
    }

    // utility class: no instances
    private Messages() {
    }
}
