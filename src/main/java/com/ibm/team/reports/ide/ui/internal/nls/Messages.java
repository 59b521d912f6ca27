/*
 * Looks up localized UI strings from one resource bundle loaded once when the class initialises.
 */
package com.ibm.team.reports.ide.ui.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.reports.ide.ui.internal.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks instead of failing.
			return '!' + key + '!';
		}
	}
}
