/*
 * Resolves localized strings from a resource bundle that is loaded once, when the class
 * initializes. A missing key never throws; it returns the key wrapped in '!', for example
 * "!Foo.Bar!".
 */
package com.ibm.team.repotools.rcp.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.rcp.internal.nls.messages"); //$NON-NLS-1$

	public static String getString(String key) {
		String value;
		try {
			value = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			StringBuilder builder = new StringBuilder();
			builder.append('!');
			builder.append(key);
			builder.append('!');
			value = builder.toString();
		}
		return value;
	}

	private Messages() {
	}
	
}
