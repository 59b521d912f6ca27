/*
 * Supplies localized text for the system definition service: the static block fills the public
 * string fields from the messages bundle when the class loads, and three lookups fetch strings by
 * key. The client lookups go through ClientMessages, using the private SELF instance with the
 * bundle name; the server lookup reads a bundle loaded once. Any missing key yields the key
 * wrapped in exclamation marks instead of an exception.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.systemdefinition.service.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class load for the JVM default locale, so server strings do not follow a
	 * client's locale.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private static final Messages SELF = new Messages();

	private Messages() {
	}

	// Common strings
	public static String SystemDefinitionService_ERROR_DELETE;
	public static String SystemDefinitionService_ERROR_RETRIEVE;
	public static String SystemDefinitionService_ERROR_UPDATE;
	public static String SystemDefinitionService_ERROR_REVISION;
	public static String SystemDefinitionService_ERROR_QUERY;
	public static String SystemDefinitionService_FILE_NO_EXT;
	public static String SystemDefinitionService_MULTIPLE_DEFAULT_LANGUAGE_DEFINITION;
	public static String SystemDefinitionService_SaveTranslatorNewerClientRequired;

	public static String SystemDefinitionMappingService_NO_PERMISSION_TO_SAVE;
	
	public static String SystemDefinitionService_CANT_DISPLAY_SYSDEF_IN_EXTERNAL_BROWSER;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(
				"com.ibm.team.enterprise.internal.systemdefinition.service.nls.messages", Messages.class); //$NON-NLS-1$
	}

	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (java.util.MissingResourceException e) {
			// A missing key "FOO" returns "!FOO!", which keeps the gap visible in the output.
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key, Vector<Locale> locales) {
		// A null locale list falls back to the single-argument lookup rather than failing.
		if (locales == null)
			return getClientString(key);
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key,
					locales.elements());
		} catch (java.util.MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (java.util.MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
