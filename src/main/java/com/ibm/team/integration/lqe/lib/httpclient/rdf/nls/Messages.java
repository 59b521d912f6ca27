/*
 * Builds user-facing message text from a resource bundle: the base text for a key is wrapped with
 * optional explanation and user-action entries, while a missing key returns the key between
 * exclamation marks, unless its "_NoId."-prefixed or unprefixed variant exists, which throws
 * instead.
 */
package com.ibm.team.integration.lqe.lib.httpclient.rdf.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.httpclient.rdf.nls.messages";

	private static final ResourceBundle	RESOURCE_BUNDLE					= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Each suffix lookup fails independently, so a key with only a ".useraction" entry still gets
	 * its action appended to the base text.
	 */
	private static String getServerExtendedString(final String key, final String origString) {
		String eMsg = origString;
		try {
			String explanation = RESOURCE_BUNDLE.getString(key + ".explanation");
			eMsg = MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerExplanation"), eMsg, explanation);
		} catch (final MissingResourceException e) {
			// return what we have so far
		}

		try {
			String action = RESOURCE_BUNDLE.getString(key + ".useraction");
			eMsg = MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerActions"), eMsg, action);
		} catch (final MissingResourceException e) {
			// return what we have so far
		}

		return eMsg;
	}

	public static String getServerString(final String key) {
		try {
			return getServerExtendedString(key, RESOURCE_BUNDLE.getString(key));
		} catch (final MissingResourceException e) {
			checkForWrongKey(key);
			// For example, a missing key "Foo" with no "_NoId.Foo" entry yields "!Foo!".
			return '!' + key + '!';
		}
	}

	// Fails loudly when the key only exists with or without the "_NoId." prefix.
	private static void checkForWrongKey(final String key) {
		String prefix = "_NoId.";
		final boolean prefixExists = key.startsWith(prefix);
		// "_NoId.Foo" becomes "Foo", and "Foo" becomes "_NoId.Foo".
		String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		try {
			RESOURCE_BUNDLE.getString(newKey);
		} catch (final MissingResourceException e1) {
			// Neither form exists, so the caller falls back to the marked key.
			return;
		}
		String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key,
				newKey);
		System.err.println(error);
		throw new RuntimeException(error);

	}

}
