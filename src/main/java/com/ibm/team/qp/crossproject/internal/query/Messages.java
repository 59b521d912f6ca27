package com.ibm.team.qp.crossproject.internal.query;

import com.ibm.team.repository.common.util.CommonMessages;

/**
 * Reads localized strings from this package's messages bundle, for example
 * CrossProjectExpressionBuilder.INVALID_ATTRIBUTE.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.crossproject.internal.query.messages"; //$NON-NLS-1$

	/**
	 * @param key The String key to look up in the bundle
	 * @return The String in the bundle
	 */
	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
