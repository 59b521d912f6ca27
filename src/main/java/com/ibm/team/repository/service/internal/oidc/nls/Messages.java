/*
 * Looks up localized strings in one resource bundle loaded when the class initialises. Server
 * lookups read the bundle directly and turn a missing key into the key wrapped in exclamation
 * marks, e.g. "!foo!"; client lookups are handed to ClientMessages.
 */
package com.ibm.team.repository.service.internal.oidc.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.oidc.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class,BUNDLE_NAME, key);
	}

	private Messages() {
	}
}
