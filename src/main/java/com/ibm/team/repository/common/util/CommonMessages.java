package com.ibm.team.repository.common.util;

import com.ibm.team.repository.common.internal.InternalCommonMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of code that runs both in clients and in the server. In the server the texts are
 * given in the locale of the client whose request is served (through the provider the server sets in
 * {@link InternalCommonMessages}); elsewhere in the default locale.
 */
public class CommonMessages {

	private CommonMessages() {
	}

	/**
	 * @param receiver the class (or an object of the class) whose class loader holds the bundle
	 * @param bundleName the base name of the bundle
	 * @param key the key of the text
	 * @return the text of the key; a key (or bundle) that is missing is given back as "!key!"
	 */
	public static String getString(Object receiver, String bundleName, String key) {
		InternalCommonMessages.ICommonMessagesProvider provider = InternalCommonMessages.getServerMessages();
		if (provider != null) {
			return provider.getString(receiver, bundleName, key);
		}
		return getString(receiver, bundleName, key, Locale.getDefault());
	}

	/**
	 * Looks the text up in the given locale, whatever the provider.
	 *
	 * @param receiver the class (or an object of the class) whose class loader holds the bundle
	 * @param bundleName the base name of the bundle
	 * @param key the key of the text
	 * @param locale the locale of the text
	 * @return the text of the key; a key (or bundle) that is missing is given back as "!key!"
	 */
	public static String getString(Object receiver, String bundleName, String key, Locale locale) {
		Class<?> receiverClass = receiver instanceof Class<?> ? (Class<?>) receiver : receiver.getClass();
		try {
			return ResourceBundle.getBundle(bundleName, locale, receiverClass.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
