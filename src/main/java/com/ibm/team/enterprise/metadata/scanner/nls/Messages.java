/*
 * Resolves display strings for this package by key from one bundle. The client lookups can honor a
 * list of preferred locales, while the server lookup reads the bundle loaded at class
 * initialization. Every lookup turns MissingResourceException into "!key!".
 */
package com.ibm.team.enterprise.metadata.scanner.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * NLS support 
 *
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.scanner.nls.messages"; //$NON-NLS-1$
	/**
	 * Loaded once, with the default locale, when the class initializes. If the bundle is absent,
	 * getBundle throws and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final Messages SELF = new Messages();

	private Messages()
	{
	}

	public static String getClientString(String key)
	{
		try
		{
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key, Vector<Locale> locales)
	{
		// A null locale list falls back to the single-argument lookup.
		if (locales == null)
			return getClientString(key);

		try
		{
			return ClientMessages.getString(SELF, BUNDLE_NAME, key, locales.elements());
		} catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public static String getServerString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

}
