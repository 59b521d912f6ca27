package com.ibm.team.repository.service.internal.setup.nls;

import com.ibm.team.repository.common.util.CommonMessages;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The texts of this package, from the bundle com.ibm.team.repository.service.internal.setup.nls.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.setup.nls.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text of the key in the locale of the client that the current request comes from.
	 */
	public static String getClientString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	/**
	 * The text of the key in the first of the given locales (the default locale when none is given).
	 */
	public static String getClientString(String key, Enumeration<Locale> locales) {
		Locale locale = locales.hasMoreElements() ? locales.nextElement() : Locale.getDefault();
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key, locale);
	}

}
