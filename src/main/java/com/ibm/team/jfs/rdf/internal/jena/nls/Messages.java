/*
 * Looks up localized strings. getClientString delegates to ClientMessages, and getServerString
 * reads a bundle loaded once when the class initializes. A key missing from that bundle comes back
 * wrapped in exclamation marks instead of raising an exception.
 */
package com.ibm.team.jfs.rdf.internal.jena.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.jfs.rdf.internal.jena.nls.messages";
    
    private Messages() {
        //Cannot be created
    }

    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, the missing key "foo" returns "!foo!".
            return '!' + key + '!';
        }
    }
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
}
