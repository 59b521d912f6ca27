/*
 * Looks up localized renderer messages by key in this package's resource bundle, through
 * CommonMessages.
 */
package com.ibm.team.qp.views.services.data.renderers;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.views.services.data.renderers.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
