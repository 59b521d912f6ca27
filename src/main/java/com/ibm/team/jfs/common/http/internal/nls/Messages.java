package com.ibm.team.jfs.common.http.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages  {
	
	private static final String BUNDLE_NAME =
		"com.ibm.team.jfs.common.http.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once when the class initialises; if it is missing, the class fails to
	 * load instead of each lookup failing.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/*
	 * Looks the key up through ClientMessages.
	 */
	public static String getClientString(String key) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	/*
	 * Looks the key up directly in the resource bundle; a missing key is returned
	 * wrapped in '!' characters.
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "Foo" comes back as "!Foo!" instead of throwing, so callers
			// always get a displayable string.
			return '!' + key + '!';
		}
	}
}
