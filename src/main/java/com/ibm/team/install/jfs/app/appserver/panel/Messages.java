/*
 * Looks up localized strings by key from one resource bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.team.install.jfs.app.appserver.panel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to Externalized Strings
 * 
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.appserver.panel.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns a visible marker instead of throwing, so key Title gives
			// !Title!.
			return '!' + key + '!';
		}
	}
}
