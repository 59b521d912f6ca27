package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static accessor for this package's localized strings. It cannot be instantiated.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.impl.datatruncation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * 
	 * @param key
	 *            the message key
	 * @return the correct message according to the active locale, with no
	 *         formatting
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" instead of throwing, so callers always get a
			// non-null string.
			return '!' + key + '!';
		}
	}
}
