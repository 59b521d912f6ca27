/*
 * Resolves message keys from one bundle, either through ClientMessages or through a bundle loaded
 * once when the class initializes.
 */
package com.ibm.team.jfs.sdk.search.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.jfs.sdk.search.internal.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Private so the class serves only static lookups.
	 */
	private Messages() {
	}

	public static String getClientString(final String key) {
		final String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}
	
	public static String getServerString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// An unknown key gives a marker instead of an exception, so "title" returns "!title!".
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
