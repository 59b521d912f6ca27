/*
 * Looks up localized strings in one fixed message bundle through ClientMessages, passing a single
 * private instance as the lookup owner.
 */
package com.ibm.team.reports.workitem.service.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.reports.workitem.service.internal.nls.messages"; //$NON-NLS-1$

	private static final Messages SELF=new Messages();
	
	private Messages() {
	}

	public static String getString(String key) {
		try {
			return ClientMessages.getString(SELF,BUNDLE_NAME,key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks instead of throwing, so
			// "title" gives "!title!".
			return('!' + key + '!');
		}
	}	

}
