/*
 * Resolves message keys for this package's HTTP errors against the bundle named in BUNDLE_NAME,
 * through CommonMessages.
 */
package com.ibm.team.qp.server.internal.config;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.server.internal.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
