package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	/**
	 * Loaded when the class initializes. A missing bundle makes class initialization fail, and
	 * every later use of Messages fails with it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.service.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Messages SELF = new Messages();

	private Messages() {}

	/**
	 * Returns the translated string bundle for this client plug-in.
	 * This API may be called by a client application to provide strings for presentation to the end-user in the UI.
	 * This value corresponds to a {@link String} key defined in the bundle.
	 *
	 * @param key The identifier for a string in the bundle.
	 * 
	 * @return The translated string resource associated with the specified identifier.
	 */
	public static String getClientString(final String key) {
		try {
			// Client strings are resolved through ClientMessages. Server strings come from the
			// bundle loaded here.
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		}
		catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!', e.g. "!foo!", instead of throwing, so
			// the gap shows up in the UI.
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the translated string bundle for this server plug-in.
	 * This API may be called by a server extension to provide strings for presentation to the end-user in the UI.
	 * This value corresponds to a {@link String} key defined in the bundle.
	 *
	 * @param key The identifier for a string in the bundle.
	 * 
	 * @return The translated string resource associated with the specified identifier.
	 */
	public static String getServerString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
