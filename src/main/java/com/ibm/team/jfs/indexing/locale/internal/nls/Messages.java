package com.ibm.team.jfs.indexing.locale.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An accessor for shared and server-side translations.
 * <p>
 * Client code should <em>not</em> access the {@link #getServerString(String)}
 * method as it does not get mapped to a page locale appropriate for the
 * request, but instead to a locale appropriate for the server.
 * 
 * @see com.ibm.team.repository.service.ClientMessages
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.jfs.indexing.locale.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, at class initialization. If it cannot be found, getBundle throws
	 * and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the translation of the specified key String.
	 * 
	 * @param key The key corresponding to a message String
	 * @return A translated message for the client.
	 */
	public static String getClientString(String key) {
		// This resolves through ClientMessages for the request, not through the server-locale
		// RESOURCE_BUNDLE.
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	/**
	 * Returns the translation of the specified key String.
	 * 
	 * @param key The key corresponding to a message String
	 * @return A translated, server-specific message.
	 */
	public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key yields the key wrapped in '!' instead of an exception, e.g. "!Foo!",
            // so the gap shows in the text.
            return '!' + key + '!';
        }
	}
}
