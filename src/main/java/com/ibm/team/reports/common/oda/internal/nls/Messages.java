/*
 * Looks up localized strings from one resource bundle that is loaded once when the class
 * initializes. A missing key comes back wrapped in exclamation marks instead of throwing, e.g. key
 * title gives !title!.
 */
package com.ibm.team.reports.common.oda.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.reports.common.oda.internal.nls.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);
	private Messages() {}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
