/*
 * Looks up localized message strings from the upgrade messages bundle, either directly or through
 * ClientMessages with an optional locale.
 */
package com.ibm.team.repotools.commands.upgrade.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.repotools.commands.upgrade.nls.messages"; //$NON-NLS-1$


    /**
     * Loaded once when the class initializes, and if the bundle cannot be found, class
     * initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);


    public static String getString(String key) {
        String value;
        try {
            value = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, so key foo returns !foo!,
            // instead of throwing.
            value = '!' + key + '!';
        }
        return value;
    }


    public static String getClientString(String key) {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }


    public static String getClientString(String key, Locale locale) {
        // TODO: REVIEW raw types
        Vector v = new Vector(1);
        v.add(locale);
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key, v.elements());
        return value;
    }


    private Messages() {

    }

}
