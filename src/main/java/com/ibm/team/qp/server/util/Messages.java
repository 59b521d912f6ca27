/*
 * Looks up localized strings for the util package by key, through CommonMessages and the bundle
 * named below.
 */
package com.ibm.team.qp.server.util;

import com.ibm.team.repository.common.util.CommonMessages;

/**
 * Messages
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.server.util.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}
}
