package com.ibm.team.integration.lqe.lib.metrics.nls;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.metrics.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization in the JVM default locale. If the bundle is absent,
	 * class initialization fails and every later use of Messages throws.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @return the string from the default (non-locale) bundle, aka resource
	 *         'service string'
	 */
	public static String getServerString(String key) {
		// Server strings are not localized per client; a missing key returns "!key!" unless
		// checkForWrongKey throws.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}

    /**
     * Use this method to look up localized messages on the client. If the message could not be found, then this
     * method will fall back to English. If that fails, it will return a clearly identifiable "!" message.
     * See {@link ClientMessages} for details. 
     * 
     * @param key The key for the client message
     * @param localeList - A list of locales ordered from most to least preferred. Must not be null.
     * @return the string for the specified resource in best locale match
     */
    public static String getClientString(String key, List<Locale> localeList) {
        // Uses Messages.class to find the class loader and passes no prefix.
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, Collections.enumeration(localeList));        
    }

    private static void checkForWrongKey(String key)
    {
        // Look for the key in the bundle with the "_NoId." prefix toggled.  If it's
        // there, that means the wrong key was used, and it should fail.
        String prefix = "_NoId.";
        boolean prefixExists = key.startsWith(prefix);
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try
        {
            RESOURCE_BUNDLE.getString(newKey);
            String error =
                String.format(
                    "The message key \"%s\" is wrong.  " + "It should be \"%s\".", key, newKey);
            // Also printed to stderr, so the mistake is visible even if the exception is caught.
            System.err.println(error);
            throw new RuntimeException(error);
        } catch(MissingResourceException dontCare)
        {
            // It isn't in the resource bundle.  All should be okay.
        }
    }
	
}
