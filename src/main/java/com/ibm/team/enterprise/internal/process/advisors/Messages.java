package com.ibm.team.enterprise.internal.process.advisors;

import org.eclipse.osgi.util.NLS;

/**
 * An accessor for the messages of the work item states advisor
 */
public class Messages extends NLS {

	/**
	 * NLS fills each public static String field from the bundle key of the same name, so field
	 * names must match the keys.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.process.advisors.messages"; //$NON-NLS-1$

	public static String RequireWorkItemStatesAdvisor_ERROR_SUMMARY;
	public static String RequireWorkItemStatesAdvisor_ERROR_DESCRIPTION;
	public static String RequireWorkItemStatesAdvisor_ERROR_DESCRIPTION_2;
	public static String RequireWorkItemStatesAdvisor_STATE_MESSAGE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Holds only static fields, so no instances are created.
	 */
	private Messages() {
	}

}
