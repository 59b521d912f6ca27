/*
 * Looks up localized client strings in the utils messages bundle; a missing key comes back wrapped
 * in exclamation marks, such as !GONE!, instead of throwing.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.common.utils.messages"; //$NON-NLS-1$

	private static final Messages SELF= new Messages();

	private Messages() {
	}
	
	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException ex) {
			return '!' + key + '!';
		}
	}
}
