/*
 * Looks up localized strings in one message bundle, either through the client helper or through a
 * bundle loaded by this class; an unknown key returns the key wrapped in exclamation marks, so a
 * failed "title" lookup gives "!title!".
 */
package com.ibm.team.process.internal.authoring.common;

import com.ibm.team.process.internal.authoring.common.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.common.messages";//$NON-NLS-1$

	/**
	 * Loaded during class initialization, so if the bundle cannot be found, the first use of this
	 * class fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final Messages SELF = new Messages();

	private Messages() {
	}

	public static String getClientString(final String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getServerString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
