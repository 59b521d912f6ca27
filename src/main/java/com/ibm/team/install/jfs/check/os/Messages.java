package com.ibm.team.install.jfs.check.os;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the operating system checks, from the bundle com.ibm.team.install.jfs.check.os.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.check.os.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text of the key in the default locale, with the arguments bound. A key the bundle does
	 * not have gives null, so that a check can leave out the optional parts of a message (its
	 * explanation and user action).
	 */
	public static String getString(String key, Object... args) {
		String text;
		try {
			text = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
		return args == null || args.length == 0 ? text : NLS.bind(text, args);
	}
}
