/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class is
 * initialized.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{

	private static final String BUNDLE_NAME = "com.ibm.team.interop.service.managers.clearquest.common.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() 
	{
	}

	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch ( MissingResourceException e ) 
		{
			// A missing key yields the key wrapped in exclamation marks, so "abc" gives "!abc!"
			// instead of an exception.
			return '!' + key + '!';
		}
	}
}
