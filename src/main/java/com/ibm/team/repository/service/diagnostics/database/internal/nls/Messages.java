package com.ibm.team.repository.service.diagnostics.database.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.diagnostics.database.internal.nls.messages"; //$NON-NLS-1$

    /**
     * If the bundle is missing, class initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key) {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }

    /**
     * Returns the untranslated string for a server message.  A key that does not
     * exist yields the key wrapped in '!' characters.
     *
     * @param key The message key.
     * @return untranslated string.
     */
    public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// e.g. a missing key "title" returns "!title!".
			return '!' + key + '!';
		}
    }
    
	private static void checkForWrongKey(String key) {
		// Fails if the key exists only with the "_NoId." prefix added or removed.
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		// Toggles the prefix: "_NoId.a" becomes "a", and "a" becomes "_NoId.a".
		String newKey = (prefixExists) ? key.substring(prefix.length()) : prefix + key;
		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			// Not caught below, so this reaches the caller of getServerString instead of the
			// "!key!" fallback.
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// This can swallow the exception on purpose.
		}
	}

    private Messages() {
        //  Prevent instantiation
    }
}
