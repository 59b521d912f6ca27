/*
 * Looks up strings in one resource bundle. If the lookup throws MissingResourceException, it
 * returns the key wrapped in exclamation marks instead.
 */
package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {
    
    private static final String BUNDLE_NAME = "com.ibm.team.git.common.internal.messages"; 
    private static final Messages SELF = new Messages();

	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		}  catch (MissingResourceException mre) {
			// missing keys are shown as !key!
		}
		// For example, a missing key "abc" yields "!abc!".
		return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
	}

}
