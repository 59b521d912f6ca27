/*
 * Looks up localized strings in one message bundle: getClientString resolves a key against the
 * caller's locales through ClientMessages, while getServerString reads the bundle loaded once when
 * the class initializes.
 */
package com.ibm.team.rtc.web.internal.servlets;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.rtc.web.internal.servlets.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}
	
	public static String getClientString(String key, Enumeration<Locale> locales)
	{
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
	}
	
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, for example !foo! for foo,
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
