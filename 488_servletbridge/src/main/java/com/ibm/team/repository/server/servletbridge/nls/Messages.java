/*
 * Resolves message keys for a servlet request by passing this bundle's base name and this class to
 * ClientMessages.
 */
package com.ibm.team.repository.server.servletbridge.nls;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.server.servletbridge.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization, so a missing bundle makes getBundle throw
	 * MissingResourceException there.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getClientString(String key, HttpServletRequest request) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, request);
	}
}
