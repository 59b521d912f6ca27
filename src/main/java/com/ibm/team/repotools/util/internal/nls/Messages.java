package com.ibm.team.repotools.util.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	/**
	 * The location of the message resources.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.repotools.util.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * The resource bundle.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		String result;
		try {
			result = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" instead of throwing, so an absent message shows
			// up visibly in the output.
			result = '!' + key + '!';
		}
		return result;
	}

	/**
	 * Constructor for the {@link Messages} class.
	 */
	private Messages() {
	}
}
