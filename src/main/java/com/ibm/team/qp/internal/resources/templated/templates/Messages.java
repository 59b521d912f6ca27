/*
 * Resolves localized strings by key from the templates messages bundle via CommonMessages;
 * IndexPageContext exposes an instance under messages.
 */
package com.ibm.team.qp.internal.resources.templated.templates;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages
{
	private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.resources.templated.templates.messages"; //$NON-NLS-1$

	public static String getString(String key)
	{
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
