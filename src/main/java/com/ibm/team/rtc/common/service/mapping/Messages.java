/*
 * Looks up localized strings in the "messages" bundle of this package: client strings go through
 * ClientMessages, and server strings come from a ResourceBundle loaded when the class initializes.
 */
package com.ibm.team.rtc.common.service.mapping;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.ibm.team.rtc.common.service.mapping.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.rtc.common.service.mapping.messages");

    public static String getClientString(String key)
    {
        String value = ClientMessages.getString(Messages.class, "com.ibm.team.rtc.common.service.mapping.messages", key);
        return value;
    }

    public static String getServerString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
        }
        // A missing server key returns the key wrapped in "!", so "FOO" becomes "!FOO!" instead of
        // an exception.
        return '!' + key + '!';
    }

    private Messages()
    {
    }
}
