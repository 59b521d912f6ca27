/*
 * Gives static access to this package's localized strings. getServerString reads the default
 * bundle and, for a missing key, returns the key wrapped in '!' marks. The two getClientString
 * overloads pass either a request or a list of locales to ClientMessages.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.common.util.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.http.HttpRequest;

public class Messages {
	public static final String BUNDLE_NAME = "com.ibm.team.lpa.templates.internal.xml.handler.messages"; //$NON-NLS-1$
	/**
	 * Loaded once when the class is initialised; if the bundle cannot be found, getBundle throws
	 * and the class cannot be used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);


	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// For example, a missing key "Foo" yields "!Foo!", unless checkForWrongKey throws
			// first.
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key, HttpRequest request) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key,request);
	}	
	
    public static String getClientString(String key, Enumeration<Locale> locales) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
    }

	/**
	 * Toggles the "_NoId." prefix, so "_NoId.X" becomes "X" and "X" becomes "_NoId.X". If the
	 * toggled key exists, it prints an error and throws a RuntimeException; otherwise it returns
	 * quietly.
	 */
	private static void checkForWrongKey(String key)
	{
		String prefix = "_NoId.";
		boolean prefixExists = (key.startsWith(prefix));

		String newKey = (prefixExists) ? key.substring(prefix.length()) : prefix+key;

		try
		{
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e)
		{
			// Not sure what key ID is corect
		}
		return;
	}

	
	/**
	 * A private constructor keeps this class static-only.
	 */
	private Messages() {
	}
}
