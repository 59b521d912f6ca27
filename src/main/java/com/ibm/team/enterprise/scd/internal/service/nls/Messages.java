/*
 * Looks up localized strings in the service message bundle through one private instance; a missing
 * key returns the key wrapped in exclamation marks, such as "!Foo!", instead of throwing.
 */
package com.ibm.team.enterprise.scd.internal.service.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.scd.internal.service.nls.messages"; //$NON-NLS-1$
	private static final Messages SELF = new Messages();
	
	private Messages() {
		//do nothing
	}
	
	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
}
