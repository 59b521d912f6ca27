/*
 * Resolves message ids from the planning nls bundle; an id missing from the bundle comes back
 * wrapped in exclamation marks, so "X" yields "!X!".
 */
package com.ibm.team.datawarehouse.service.planning.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.datawarehouse.service.planning.internal.nls.messages";//$NON-NLS-1$

	private static final Messages	SELF	= new Messages();
    
	private Messages() {
	}
    
	public static String getString(String msg_id) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, msg_id);
		} catch (MissingResourceException e) {
			return '!' + msg_id + '!';
		}
	}
}
