package com.ibm.team.enterprise.internal.buildablesubset.common.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

@SuppressWarnings({"unused"})
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.buildablesubset.common.helper.messages"; //$NON-NLS-1$

    private static final Messages SELF = new Messages();

    private Messages() {
        /* private to inhibit instantiation */
    }

    /**
     * Returns a localized string from the messages file of the Common plug-in.
     * 
     * @param key
     *            The key.
     * @return The String.
     */
    public static String getCommonString(String key) {
    	try {
    		return CommonMessages.getString(SELF, BUNDLE_NAME, key);
    	}
    	catch(MissingResourceException e) {
    		// A missing key yields the key wrapped in exclamation marks, so "Foo.1" gives
    		// "!Foo.1!", and callers get a string instead of an exception.
    		return new StringBuilder().append('!').append(key).append('!').toString();
    	}
    }
}
