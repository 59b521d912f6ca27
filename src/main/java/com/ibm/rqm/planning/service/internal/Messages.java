package com.ibm.rqm.planning.service.internal;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package, from the bundle com.ibm.rqm.planning.service.internal.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.rqm.planning.service.internal.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text of the key in the locale of the client whose request is served (elsewhere the
	 * default locale), with the arguments bound; a key the bundle does not have is given back as
	 * "!key!".
	 */
	public static String getClientString(String key, Object... args) {
		return bind(CommonMessages.getString(Messages.class, BUNDLE_NAME, key), args);
	}

	/**
	 * @return whether the bundle (in the default locale) has the key
	 */
	public static boolean hasKey(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), Messages.class.getClassLoader()).containsKey(key);
		} catch (MissingResourceException e) {
			return false;
		}
	}

	private static String bind(String text, Object[] args) {
		return args == null || args.length == 0 ? text : NLS.bind(text, args);
	}
}
