/*
 * Looks up localized message strings by key from the bundle named by BUNDLE_NAME, using
 * CommonMessages with this class.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

}
