/*
 * Looks up localized strings for the visitors in this package from the messages bundle named
 * below, through CommonMessages.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.expression;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.services.internal.visitor.expression.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
