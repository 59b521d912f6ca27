/*
 * Looks up localized strings by key in a fixed message bundle through ClientMessages, passing one
 * private instance of this class along with the bundle name.
 */
package com.ibm.team.reports.service.birt.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.reports.service.birt.internal.nls.messages"; //$NON-NLS-1$

	private static final Messages SELF= new Messages();

	private Messages() {
    }
	
	/**
	 * Returns the message bundle string corresponding to the given
	 * message bundle key
	 */
	public static String getString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks rather than as an error, so
			// "ReportEngine.1" yields "!ReportEngine.1!".
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
