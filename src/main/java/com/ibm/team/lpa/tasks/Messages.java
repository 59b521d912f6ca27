/*
 * Looks up strings in the com.ibm.team.lpa.tasks.messages bundle. getServerString uses the
 * default-locale bundle, and the client variants delegate to ClientMessages with either a request
 * or an explicit list of locales. A missing server key is returned as "!key!", after a check for a
 * near-miss key.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.common.util.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.http.HttpRequest;

public class Messages {
	
	public static final String BUNDLE_NAME = "com.ibm.team.lpa.tasks.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
	
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			// A missing key such as "Foo.BAR" returns "!Foo.BAR!", unless checkForWrongKey has
			// already thrown.
			return '!' + key + '!';
		}
	}
	
	public static String getClientString(String key, HttpRequest req) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, req);
	}
	
	public static String getClientString(String key, Enumeration<Locale> locales) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
	}
	
	private static void checkForWrongKey(String key) {
		final String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		// Toggles the "_NoId." prefix: "_NoId.X" is retried as "X", and "X" is retried as
		// "_NoId.X".
		String newKey = prefixExists ? key.substring(prefix.length()) : (prefix + key);
		
		try {
			RESOURCE_BUNDLE.getString(newKey);
		} catch (MissingResourceException e) {
			return;
		}
		String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
		System.err.println(error);
		// If the toggled key exists, the caller used the wrong form. It then fails loudly with a
		// RuntimeException instead of returning the "!key!" placeholder.
		throw new RuntimeException(error);
	}

	private Messages() {
	}
}
