/*
 * Looks up a string by key in this package's message bundle through the shared message helper, and
 * falls back to the key wrapped in exclamation marks when the lookup fails.
 */
package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.interop.common.internal.impl.messages"; //$NON-NLS-1$
	
	private static final Messages SELF = new Messages();

	private Messages() {
	}
	
	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		}
		catch (MissingResourceException e) {
			// A missing key such as "abc" returns "!abc!" instead of throwing.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}

}
