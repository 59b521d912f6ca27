package com.ibm.team.integration.lqe.lib.utils.nls;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Reads a message in the first of the client's locales that the bundle has, for the message
 * classes of the library's packages. The lookup is the one of
 * {@link com.ibm.team.integration.lqe.lib.metrics.nls.ClientMessages}.
 */
public class ClientMessages {

	private ClientMessages() {
		// static methods only
	}

	/**
	 * @param receiver the message class (or an instance), whose class loader finds the bundle
	 * @param bundleName the name of the bundle
	 * @param key the key of the message
	 * @param locales the client's locales, most wanted first
	 * @return the message
	 */
	public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales) {
		return com.ibm.team.integration.lqe.lib.metrics.nls.ClientMessages.getString(receiver, bundleName, key, locales);
	}
}
