/*
 * Looks up localized strings in the messages bundle. Lookups never throw for missing resources: a
 * missing bundle or key gives back the key wrapped in '!'.
 */
package com.ibm.ram.brinonix.policy.bundles;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	public static final String BUNDLE_NAME = "com.ibm.ram.brinonix.policy.bundles.messages";
	

	/**
	 * Only static lookups are offered, so instances cannot be created.
	 */
	private Messages() {}
	
	/**
	 * A null locale falls back to the default-locale lookup; for a missing key "X", the result is
	 * "!X!".
	 */
	public static String getString(String key, Locale locale) {
		if (locale != null) {
			try {
				ResourceBundle NLSStrings = ResourceBundle.getBundle(BUNDLE_NAME, locale);
				return NLSStrings.getString(key);				
			} catch (MissingResourceException mre) {
				return '!' + key + '!';
			}
		} else {
			return Messages.getString(key);
		}
	}
	
	public static String getString(String key) {
		try {
			ResourceBundle NLSStrings = ResourceBundle.getBundle(BUNDLE_NAME);
			return NLSStrings.getString(key);			
		} catch (MissingResourceException mre) {
			return '!' + key + '!';
		}
	}
}
