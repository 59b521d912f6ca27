/*
 * Returns localized strings by key from the com.ibm.team.qp.app.messages bundle, with the lookup
 * done by CommonMessages.
 */
package com.ibm.team.qp.app;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.app.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
