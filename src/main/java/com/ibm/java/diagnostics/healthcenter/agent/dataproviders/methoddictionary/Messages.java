package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key message key
	 * @return the message, or the key wrapped in '!' if it is missing
	 */
	public static String getString(String key) {
		// A missing key never throws here; the caller gets "!key!" back, so an absent message
		// still shows which key was asked for.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
