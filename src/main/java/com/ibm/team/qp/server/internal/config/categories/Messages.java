/*
 * Resolves message keys for the categories package through CommonMessages, reading the same bundle
 * as the parent package's Messages class.
 */
package com.ibm.team.qp.server.internal.config.categories;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.server.internal.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
