/*
 * Looks up localized messages: server strings come from a bundle loaded once at class load, and
 * client strings go through ClientMessages under the same bundle name.
 */
package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.interop.service.managers.workitem.internal.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String getClientString(String key) {
		String message = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return message;
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks instead of throwing, e.g. X
			// becomes !X!.
			return '!' + key + '!';
		}
	}
}
