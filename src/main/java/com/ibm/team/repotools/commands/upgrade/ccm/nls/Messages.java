package com.ibm.team.repotools.commands.upgrade.ccm.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads (type safe) messages from a resource bundle and handles missing resources.
 */
public class Messages  {
	/**
	 * The resource bundle used by the Messages class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle("com.ibm.team.repotools.commands.upgrade.ccm.nls.messages");

	/**
	 * Gets the given key from the resource bundle, returning a
	 * visible token ("!key!") if an error is encountered.
	 *
	 * @param key the key to retrieve from the bundle
	 * @return the value corresponding to the given key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns "!key!" instead of throwing, so the absent entry shows in the
			// output and callers never get null.
			return '!' + key + '!';
		}
	}

	/**
	 * Only static access is intended.
	 */
	private Messages() {
		// Prevents instantiation of this class
	}
}
