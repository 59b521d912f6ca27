/*
 * Looks up localized message texts by key in this package's messages bundle, through
 * CommonMessages.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.services.internal.values.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
