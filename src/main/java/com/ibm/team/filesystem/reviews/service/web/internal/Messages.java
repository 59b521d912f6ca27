/*
 * Looks up localized strings from one resource bundle; a missing key returns wrapped in
 * exclamation marks, so key foo gives !foo! instead of throwing.
 */
package com.ibm.team.filesystem.reviews.service.web.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages
{
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.service.internal.messages"; //$NON-NLS-1$

	private static final Messages SELF = new Messages();

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
