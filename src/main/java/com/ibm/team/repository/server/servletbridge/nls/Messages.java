/*
 * Resolves keys from a single bundle. Client text goes through ClientMessages using the request's
 * locales. Server text uses a bundle loaded once for the default locale and is formatted with
 * MessageFormat only when arguments are given.
 */
package com.ibm.team.repository.server.servletbridge.nls;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.server.servletbridge.nls.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getClientString(String key, HttpServletRequest request) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key, request);
		return value;
	}

	public static String getServerString(String key, Object ... args) {
		String msg;
		if (!RESOURCE_BUNDLE.containsKey(key)) {
			// An unknown key yields "{!key}" instead of throwing.
			msg = "{!" + key + "}";
		} else {
			msg = RESOURCE_BUNDLE.getString(key);
			if (args.length > 0) {
				msg = MessageFormat.format(msg, args);
			}
		}
		return msg;
	}

}
