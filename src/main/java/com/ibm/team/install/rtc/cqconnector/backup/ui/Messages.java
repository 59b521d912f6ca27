/*
 * Looks up localized strings for the backup pages by key, from a resource bundle loaded once when
 * the class initializes.
 */
package com.ibm.team.install.rtc.cqconnector.backup.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.install.rtc.cqconnector.backup.ui.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
					BUNDLE_NAME);

	private Messages() {
		// do not instantiate
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of an exception,
			// so the page still renders and the gap shows.
			return '!' + key + '!';
		}
	}

}
