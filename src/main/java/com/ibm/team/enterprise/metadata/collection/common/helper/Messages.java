/*
 * Looks up localized strings in one resource bundle through CommonMessages, passing the single
 * SELF instance along with the bundle name.
 */
package com.ibm.team.enterprise.metadata.collection.common.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages
{
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.collection.common.helper.messages"; //$NON-NLS-1$
    private static final Messages SELF = new Messages();

    private Messages()
    {

    }

    public static String getCommonString(String key)
    {

        try
        {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e)
        {
            // A missing key returns the key wrapped in exclamation marks, e.g.
            // "!ValidationHelper.0!", instead of throwing.
            return "!" + key + '!'; //$NON-NLS-1$
        }

    }
}
