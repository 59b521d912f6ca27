/*
 * Looks up localized message text by key in one resource bundle, through CommonMessages, for the
 * renderers' validation errors.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.views.services.internal.data.renderers.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
