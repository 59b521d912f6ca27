/*
 * Looks up localized message text: server strings come from a resource bundle loaded once when the
 * class initializes, while client strings are delegated to ClientMessages under the same bundle
 * name.
 */
package com.ibm.team.interop.service;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle for the OJaz service.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.interop.service.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getClientString(String key) {
    	String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    	return value;
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks rather than throwing, so
            // callers still get visible text.
            return '!' + key + '!';
        }
    }
}
