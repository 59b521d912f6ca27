package com.ibm.rqm.print.render.fop.xml.util;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package, from the bundle com.ibm.rqm.print.render.fop.xml.util.messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.rqm.print.render.fop.xml.util.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text of the key in the given locale, with the arguments bound; a key the bundle does not
	 * have is given back as "!key!".
	 */
	public static String getString(Locale locale, String key, Object... args) {
		String text = CommonMessages.getString(Messages.class, BUNDLE_NAME, key, locale);
		return args == null || args.length == 0 ? text : NLS.bind(text, args);
	}
}
