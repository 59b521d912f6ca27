package com.ibm.team.repository.service.compatibility.contributor.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings for this bundle.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.compatibility.contributor.internal.nls.messages"; //$NON-NLS-1$
    /**
     * Loaded once at class initialization.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    /*
     * utility class could not be instantiated.
     */
    private Messages() {
    }

    /**
     * Used to obtain the message string for the client bundle corresponding to the specified key.
     * 
     * @param key
     *            the identifier for the message
     * @return the message string
     */
    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    /**
     * Used to obtain the message string for the server bundle corresponding to the specified key.
     * 
     * @param key
     *            the identifier for the message
     * @return the message string
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // Missing keys render as "!key!" so gaps show in the UI.
            return '!' + key + '!';
        }
    }

    /**
     * A key that is missing only because its "_NoId." prefix is wrong fails loudly rather than
     * showing a placeholder.
     */
    private static void checkForWrongKey(String key) {
        final String NoId = "_NoId."; //$NON-NLS-1$
        boolean hasPrefix = key.startsWith(NoId);
        // Toggles the "_NoId." prefix: "_NoId.Save" becomes "Save", and "Save" becomes
        // "_NoId.Save".
        String newKey = hasPrefix ? key.substring(NoId.length()) : NoId + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
        } catch (MissingResourceException e) {
            // expected
            return;
        }
        String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
        System.err.println(message);
        // Thrown only when the toggled key exists in the bundle.
        throw new RuntimeException(message);
    }

}
