package com.ibm.team.filesystem.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

/** All the message externalized strings are accessed using this class for convenience. */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.service.internal.messages"; //$NON-NLS-1$
	/**
	 * The private constructor keeps this the only instance. It is handed to ClientMessages
	 * together with the bundle name.
	 */
	private static final Messages SELF = new Messages();
	private Messages() { // Prevents this class from being instantiated
	}

	/** Get the formatting string with the given key. */
	public static String getString(final String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (final MissingResourceException e) {
			// A missing key yields "!key!" instead of an exception, so absent strings show up
			// visibly.
			return '!' + key + '!';
		}
	}
}
