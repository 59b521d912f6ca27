/*
 * Looks up shared strings by key in a resource bundle through CommonMessages. Instead of throwing,
 * it returns a marked key when a string cannot be found.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.teamz.internal.buildablesubset.service.helper.messages"; //$NON-NLS-1$
	
	private Messages() {}
	
	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		}
		catch (MissingResourceException e) {
			// For a missing key such as "ValidationHelper.0", this returns "!ValidationHelper.0!",
			// a visible marker rather than an exception.
			return new StringBuilder(String.valueOf('!')).append(key).append('!') .toString();
		}
	}
	
	private static final Messages SELF = new Messages();
}
