/*
 * Looks up localized strings in one bundle: server strings come from a bundle loaded once at class
 * initialization for the default locale, while client strings are resolved by ClientMessages from
 * a request or a list of locales. A missing server key returns "!key!" once checkForWrongKey has
 * tried the key with its "_NoId." prefix toggled.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.common.util.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.http.HttpRequest;

public class Messages {

	public static final String BUNDLE_NAME = "com.ibm.team.lpa.templates.internal.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			return '!' + key + '!';
		}
	}
	
	public static String getClientString(String id, HttpRequest request) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, id, request);
	}
	
	public static String getClientString(String id, Enumeration<Locale> locales) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, id, locales);
	}
	
	/**
	 * If the toggled key exists, for example "Foo" missing but "_NoId.Foo" present, it prints the
	 * correct key and throws a RuntimeException that getServerString does not catch; if neither
	 * exists it returns quietly.
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean hasPrefix = key.startsWith(prefix);
		String theRightKey = hasPrefix ? key.substring(prefix.length())
				: prefix + key;
		try {
			RESOURCE_BUNDLE.getString(theRightKey);
			String message = String.format(
					"The message key \"%s\" is wrong.  It should be \"%s\".", key, //$NON-NLS-1$
					theRightKey);
			System.err.println(message);
			throw new RuntimeException(message);
		} catch (MissingResourceException e) {
			// the alternative key does not exist either, just return
			return;
		}
	}

	private Messages() {}
}
