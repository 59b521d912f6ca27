/*
 * Resolves message keys from a resource bundle loaded once when the class is initialized. Server
 * lookups return the bundle text, formatted with arguments when they are given. A missing key
 * returns "!key!", but only after checkForWrongKey confirms that the key with the "_NoId." prefix
 * toggled is also absent.
 */
package com.ibm.team.repository.service.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.nls.messages"; //$NON-NLS-N$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); 

    // Looks the key up through ClientMessages.getString() instead of RESOURCE_BUNDLE.getString().
    public static String getClientString(String key) {
    	String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    	return value;
    }

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}

	public static String getServerString(String key, Object... args) {
		try {
			String msg = RESOURCE_BUNDLE.getString(key);
            // NLS.bind fills the {0}, {1}, … placeholders in the message with args in order.
            return NLS.bind(msg, args);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}

    private static void checkForWrongKey(String key) {
        String prefix = "_NoId."; //$NON-NLS-N$
        boolean prefixExists = key.startsWith(prefix);
        // For example, "Foo" is retried as "_NoId.Foo", and "_NoId.Foo" is retried as "Foo".
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-N$
            System.err.println(error);
            // This RuntimeException is not caught by the MissingResourceException handler below,
            // so it propagates out of getServerString.
            throw new RuntimeException(error);
        } catch (MissingResourceException e2) {
            // do nothing
        }
    }

    private Messages() {
	}
}
