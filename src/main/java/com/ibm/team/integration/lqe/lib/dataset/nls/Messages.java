package com.ibm.team.integration.lqe.lib.dataset.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package, from the bundle com.ibm.team.integration.lqe.lib.dataset.nls.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.dataset.nls.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text of the key in the server's locale, with the arguments bound; a key the bundle does
	 * not have is given back as "!key!".
	 */
	public static String getServerString(String key, Object... args) {
		return bind(CommonMessages.getString(Messages.class, BUNDLE_NAME, key, Locale.getDefault()), args);
	}

	private static String bind(String text, Object[] args) {
		return args == null || args.length == 0 ? text : NLS.bind(text, args);
	}
}
