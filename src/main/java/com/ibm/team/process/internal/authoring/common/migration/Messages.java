/*
 * Looks up localized migration messages by key. When a lookup fails, it returns the key wrapped in
 * exclamation marks instead of throwing.
 */
package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.common.migration.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Messages SELF = new Messages();
	
	private Messages() {
	}

	/**
	 * Client lookup goes through ClientMessages, with this class as the anchor; a missing key
	 * gives, for example, "!Migrator.0!".
	 */
	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Server lookup reads the bundle loaded once when the class initializes.
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
