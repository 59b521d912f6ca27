/*
 * Looks up scanner-service message strings by key in one fixed bundle. When the lookup throws
 * MissingResourceException, the key comes back wrapped in exclamation marks, so "X" becomes "!X!".
 */
package com.ibm.team.enterprise.metadata.scanner.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

/**
 * NLS helper class
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.scanner.service.helper.messages"; //$NON-NLS-1$

	private static final Messages SELF = new Messages();

	private Messages() {
	}

	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
}
