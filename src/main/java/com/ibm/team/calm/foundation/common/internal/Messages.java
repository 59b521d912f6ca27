/*
 * Resolves localized strings by key from this package's messages bundle, delegating the lookup to
 * CommonMessages.
 */
package com.ibm.team.calm.foundation.common.internal;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.common.internal.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
