/*
 * Looks up localized strings by key through ClientMessages, using one private instance and a fixed
 * bundle name.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.datawarehouse.service.workitem.internal.nls.Messages"; //$NON-NLS-1$

	private Messages() {
		// cannot create new instance
	}

	private static final Messages SELF = new Messages();

	public static String getString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// A missing key such as foo comes back as !foo!, so callers keep running while the gap
			// is marked.
			return '!' + key + '!';
		}
	}
}
