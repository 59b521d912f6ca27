/*
 * Resolves message keys to localized text from a bundle loaded once, and returns the key wrapped
 * in exclamation marks when the key has no entry.
 */
package com.ibm.team.repotools.commands.upgrade.rm.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up NLS messages from the resource bundle.
 *
 */
public class Messages
{
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.commands.upgrade.rm.nls.messages"); //$NON-NLS-1$

    public static String getString(String key)
    {
        String s;
        try
        {
            s = RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // For example, key "foo" yields "!foo!", not an exception.
            s = '!' + key + '!';
        }
        return s;
    }

    /**
     * Only static lookups are offered.
     */
    private Messages()
    {
    }
}
