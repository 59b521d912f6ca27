package com.ibm.team.jfs.sdk.baseline.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.jfs.sdk.baseline.internal.nls.messages"; //$NON-NLS-1$

    /**
     * Loaded once at class initialization for the default locale; if the bundle is absent, first
     * use of either method fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * String retrieval method for use by client code.  This method delegates to
     * {@link ClientMessages#getString(Class, String, String)} to perform the
     * retrieval.
     * @param key the key to lookup 
     * @return the localized text
     */
    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    /**
     * String retrieval method suitable for server-side code.  This method reads
     * the resource bundle directly.
     * @param key the key to lookup 
     * @return the string, or the key wrapped in '!' if it is missing
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key marked with '!' rather than throwing; a null key still
            // throws NullPointerException.
            return '!' + key + '!';
        }
    }
}
