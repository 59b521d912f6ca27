/*
 * Loads localized strings from the http.messages bundle into the public static fields of the same
 * names. NLS fills them in the static initializer, the first time the class is used.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.http;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.bugzilla.http.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor: only the static fields are used.
	 */
	private Messages() {
	}

	public static String SetupLazySSL_NO_SSL;
	
	public static String CookieLoginOperation_LOGIN_FAILED;
	
	public static String BugzillaOperations_RETRIEVING_ATTACHMENT;

	public static String BugzillaOperations_PLEASE_LOG_IN;

	public static String BugzillaOperations_RETRIEVING_BUG;

}
