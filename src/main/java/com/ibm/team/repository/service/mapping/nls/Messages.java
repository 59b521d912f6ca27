/*
 * Looks up localized strings by key in one bundle. Server strings come straight from that bundle,
 * and client strings are resolved through ClientMessages with the same bundle name.
 */
package com.ibm.team.repository.service.mapping.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.mapping.nls.messages"; //$NON-NLS-1$
	/**
	 * Loaded once when the class initializes. If the bundle cannot be found, initialization of
	 * this class fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	public static String getServerString(String key) {
		String value;
		try {
			value = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of failing, so the key "foo" yields "!foo!".
			value = '!' + key + '!';
		}
		return value;
	}
	
	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;	
	}

	private Messages() {
	}
}
