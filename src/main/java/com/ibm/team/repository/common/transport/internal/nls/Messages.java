package com.ibm.team.repository.common.transport.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *	Accessor for the messages bundle of this package.
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.common.transport.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes. If the bundle cannot be found, getBundle throws and
	 * the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Answer the server message text for the given key.
	 * 
	 * @param key java.lang.String
	 * @return java.lang.String
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException ex) {
			// If the key exists in the bundle only with the "_NoId." prefix toggled, this throws a
			// RuntimeException instead of returning the marked key.
			checkForWrongKey(key);			
			// A missing key comes back marked, e.g. "foo" gives "!foo!", so it stands out in
			// output.
			return '!' + key + '!';
		}
	}

	/**
	 * Answer the client message text for the given key.
	 * 
	 * @param key java.lang.String
	 * @return java.lang.String
	 */
	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
	
	/**
	 * Answer the client message text for the given key and locale.
	 * 
	 * @param key java.lang.String
	 * @param locale java.util.Locale
	 * @return java.lang.String
	 */
	public static String getClientString(String key, Locale locale) {
		// The overload takes an Enumeration of locales, so a one-element Vector supplies it.
		Vector<Locale> v = new Vector<Locale>(1);
		v.add(locale);
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, v.elements());
	}

	/**
	 * Checks for a wrongly defined key and issues an appropriate error if found.
	 * A key may be wrongly specified with or without the "_NoId." prefix.
	 * If the key with the prefix toggled exists in the bundle, an error
	 * naming the correct key is printed, and a runtime exception is thrown 
	 * to allow easy detection of the problem. 
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		String newKey = "";
		// For example, "_NoId.foo" is checked as "foo", and "foo" is checked as "_NoId.foo".
		if (prefixExists) {
			newKey = key.substring(prefix.length());
		} else {
			newKey = prefix + key;
		}
		
		try {
			// Only whether the key exists matters; the value is discarded.
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException ex) {
			// the alternative key does not exist either, so the key is not mistyped
		}
	}

	private Messages() {
	}
}
