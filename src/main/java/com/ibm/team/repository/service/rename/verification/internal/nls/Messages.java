/*
 * Looks up localized message strings from one resource bundle, loaded once when the class
 * initializes. Server lookups read that bundle directly, while client lookups pass this class and
 * the same bundle name to ClientMessages.
 */
package com.ibm.team.repository.service.rename.verification.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.rename.verification.internal.nls.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getServerString(String key)
    {
        String value;
        try
        {
            value = RESOURCE_BUNDLE.getString(key);
        }
        catch(MissingResourceException e)
        {
            // A missing key yields the key wrapped in exclamation marks, so "abc" returns "!abc!"
            // instead of throwing.
            value = (new StringBuilder()).append('!').append(key).append('!').toString();
        }
        return value;
    }

	public static String getClientString(String aKey) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, aKey);
    }

}
