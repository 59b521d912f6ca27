/*
 * Looks up localized strings in the helper message bundle. If a key is missing, it returns the key
 * wrapped in exclamation marks, e.g. "!foo!".
 */
package com.ibm.team.enterprise.internal.metadata.collection.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {
private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.metadata.collection.helper.messages";//$NON-NLS-1$
	
private static final Messages SELF = new Messages();

	private Messages() {}

	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}

}
