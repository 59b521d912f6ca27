/*
 * Looks up localized strings by key in the package's messages bundle, delegating to CommonMessages
 * with this class and the bundle name.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.internal.proposals.messages"; //$NON-NLS-1$
	
	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
