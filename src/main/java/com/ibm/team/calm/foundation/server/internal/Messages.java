/*
 * Looks up localized strings in this package's message bundle through ClientMessages, using a
 * private singleton as the lookup anchor. A missing key does not throw; the key comes back wrapped
 * in exclamation marks, so key X gives "!X!".
 */
package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.server.internal.messages"; //$NON-NLS-1$
	
	private static final Messages SELF = new Messages();

	private Messages() {
	}

	public static String getClientString(String key){
        try
        {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
	}
	
	/**
     * Returns a string from the resource bundle for the specified locale.
     */
    public static String getClientString(String key, Locale locale)
    {
        try
        {
            // A null locale leaves the enumeration empty, leaving the locale choice to
            // ClientMessages.
            Vector<Locale> locales = new Vector<Locale>(1);
            if (locale != null)
            {
                locales.add(locale);
            }
            return ClientMessages.getString(SELF, BUNDLE_NAME, key, locales.elements());
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
