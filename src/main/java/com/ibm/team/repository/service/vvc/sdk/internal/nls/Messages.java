/*
 * Looks up localized text in one resource bundle, either directly with optional argument binding
 * for server-side messages or through ClientMessages for client-side ones.
 */
package com.ibm.team.repository.service.vvc.sdk.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages {

	private static final String	 BUNDLE_NAME	     = "com.ibm.team.repository.service.vvc.sdk.internal.nls.messages"; //$NON-NLS-1$
	/**
	 * Loaded once when the class initializes, so a missing bundle fails there rather than on each
	 * lookup.
	 */
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getServerString(String key, Object... vars) {
		String value;
		try {
			value = RESOURCE_BUNDLE.getString(key);
			// Only binds when arguments are given.
			if (vars.length > 0) {
				value = NLS.bind(value, vars);
			}
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, e.g. "!foo!", instead of
			// throwing.
			value = '!' + key + '!';
		}
		return value;
	}


	public static String getClientString(String key) {
		String value;
		value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}

}
