/*
 * Looks up localized message strings by key from the bundle named in BUNDLE_NAME through
 * CommonMessages, with this class passed as the owner.
 */
package com.ibm.team.qp.crossproject.services.internal.query;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.crossproject.services.internal.query.messages"; //$NON-NLS-1$


	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

}
