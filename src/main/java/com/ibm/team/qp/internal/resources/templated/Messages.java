/*
 * Resolves localized strings by key from this package's messages bundle through CommonMessages,
 * which receives Messages.class and the bundle name.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages
{
	private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.resources.templated.messages"; //$NON-NLS-1$

	private Messages()
	{
		// Do not instantiate
	}

	public static String getString(String key)
	{
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
