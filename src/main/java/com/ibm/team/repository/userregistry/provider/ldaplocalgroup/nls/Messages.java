/*
 * Looks up localized strings: client strings go through ClientMessages, and server strings come
 * from a resource bundle loaded once when the class loads. A missing server key returns the key
 * wrapped in '!' marks. Before that, the lookup checks whether the key exists with the "_NoId."
 * prefix added or removed, and if so prints the mismatch and throws a RuntimeException.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * Provides strings from the messages bundles.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.repository.userregistry.provider.ldaplocalgroup.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key) {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }
    
    public static String getServerString(String key) {
        try {
            String value = RESOURCE_BUNDLE.getString(key);
            return value;
        } catch (MissingResourceException e) {
        	checkForWrongKey(key);
            return '!' + key + '!';
        }
    }
    
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean invert = key.startsWith(prefix);
		// Toggles the prefix: "A.B" is retried as "_NoId.A.B", and "_NoId.A.B" as "A.B".
		String newKey = invert ? key.substring(prefix.length()) : prefix + key;
		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
		}
	}

    private Messages() {
    }
}
