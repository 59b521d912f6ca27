/*
 * Looks up localized strings by key in this REST package's messages bundle through CommonMessages,
 * relative to this class.
 */
package com.ibm.team.qp.crossproject.services.internal.rest;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages 
{
	private static final String BUNDLE_NAME = "com.ibm.team.qp.crossproject.services.internal.rest.messages"; //$NON-NLS-1$
	
	public static String getString(String key) 
	{
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
	
}
