/*
 * Supplies localized strings for this package: getClientString goes through ClientMessages with
 * this class and the bundle name, while getServerString reads the server-side bundle directly.
 */
package com.ibm.team.interop.service.internal.mapping;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.interop.service.internal.mapping.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getClientString(String key) {
		String value = ClientMessages
				.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a marked placeholder instead of an exception, so key FOO gives
			// !FOO!.
			return '!' + key + '!';
		}
	}

}
