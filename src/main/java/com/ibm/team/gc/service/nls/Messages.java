package com.ibm.team.gc.service.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.Locale;

/**
 * The texts of this package, from the bundle com.ibm.team.gc.service.nls.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.gc.service.nls.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text (a pattern, unbound) of the key in the server's locale; a key the bundle does not
	 * have is given back as "!key!".
	 */
	public static String getServerFormatString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key, Locale.getDefault());
	}
}
