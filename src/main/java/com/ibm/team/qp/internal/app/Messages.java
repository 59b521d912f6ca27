/*
 * Resolves localized strings, such as the index page titles and descriptions, from the
 * com.ibm.team.qp.internal.app.messages bundle through CommonMessages. The private constructor
 * prevents instances.
 */
package com.ibm.team.qp.internal.app;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.app.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
