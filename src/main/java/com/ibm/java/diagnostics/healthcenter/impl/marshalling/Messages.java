package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.team.repository.common.util.CommonMessages;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package, from the bundle com.ibm.java.diagnostics.healthcenter.impl.marshalling.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.impl.marshalling.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text of the key in the locale of the client whose request is served (elsewhere the
	 * default locale), with the arguments bound; a key the bundle does not have is given back as
	 * "!key!".
	 */
	public static String getString(String key, Object... args) {
		return bind(CommonMessages.getString(Messages.class, BUNDLE_NAME, key), args);
	}

	private static String bind(String text, Object[] args) {
		return args == null || args.length == 0 ? text : NLS.bind(text, args);
	}
}
