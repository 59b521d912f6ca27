/*
 * Looks up localized message strings for the license component. Client strings are resolved
 * through ClientMessages using this class and the bundle name. Server strings are read from a
 * resource bundle that is loaded once, when the class initializes. When a server key is missing,
 * the code first checks whether a variant with the _NoId. prefix toggled exists, and only then
 * returns a placeholder.
 */
package com.ibm.team.repository.service.internal.license.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.license.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);
	
	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // For a missing key "foo" with no toggled variant, the result is "!foo!".
            return '!' + key + '!';
        }
    }

    /**
     * Toggles the _NoId. prefix: "a.b" becomes "_NoId.a.b" and "_NoId.a.b" becomes "a.b". If the
     * toggled key exists, the message is printed to stderr and a RuntimeException escapes
     * getServerString. Otherwise the MissingResourceException is swallowed and the caller returns
     * the placeholder.
     */
    private static void checkForWrongKey(String key) {
        String PREFIX = "_NoId.";
        boolean prefixExists = key.startsWith(PREFIX);
        String newKey = prefixExists ? key.substring(PREFIX.length()) : PREFIX + key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String msg = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
            System.err.println(msg);
            throw new RuntimeException(msg);
        } catch (MissingResourceException e2) {
        }
    }

    private Messages() {
	}
}
