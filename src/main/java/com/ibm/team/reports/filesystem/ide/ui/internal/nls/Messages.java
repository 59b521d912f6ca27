/*
 * Looks up display strings by key in a resource bundle that is loaded once, when the class is
 * initialised.
 */
package com.ibm.team.reports.filesystem.ide.ui.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.reports.filesystem.ide.ui.internal.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing.
			return '!' + key + '!';
		}
	}
}
