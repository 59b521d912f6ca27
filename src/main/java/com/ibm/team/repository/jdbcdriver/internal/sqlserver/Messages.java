/*
 * Looks up message text by key in a resource bundle loaded once when the class initializes. Keys
 * missing from the bundle come back marked instead of throwing.
 */
package com.ibm.team.repository.jdbcdriver.internal.sqlserver;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.repository.jdbcdriver.internal.sqlserver.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, so "foo" becomes "!foo!".
			return new StringBuilder(String.valueOf('!'))
					.append(key).append('!').toString();
		}
	}
}
