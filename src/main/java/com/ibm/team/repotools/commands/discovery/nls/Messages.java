package com.ibm.team.repotools.commands.discovery.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repotools.commands.discovery.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes; a missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Get a message string from the specific bundle.
	 * 
	 * @param key
	 *            the key in the bundle.
	 * @return the message corresponding to the key.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!', for example
			// "!UpdateFriendCommand.SuccessFriendUpdated!", instead of an exception.
			return '!' + key + '!';
		}
	}

	/**
	 * Get a message string from the currently used client bundle with the default locale.
	 *
	 * @param key the key in the bundle.
	 * @return the message corresponding to the key.
	 */
	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	/**
	 * Get a message string from the currently used client bundle for the given locale.
	 */
	public static String getClientString(String key, Locale locale) {
		// ClientMessages takes an Enumeration of locales, so the single locale is wrapped in a
		// one-element Vector.
		Vector<Locale> v = new Vector<Locale>(1);
		v.add(locale);
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, v.elements());
	}

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private Messages() {
	}
}
