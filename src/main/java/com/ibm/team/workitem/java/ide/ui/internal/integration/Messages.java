/*
 * Holds the localized strings for these integration actions. The static block fills each public
 * static field from the bundle named by BUNDLE_NAME, matching field names to keys, so renaming a
 * field needs the same change to its key.
 */
package com.ibm.team.workitem.java.ide.ui.internal.integration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.java.ide.ui.internal.integration.messages"; //$NON-NLS-1$

	public static String CreateWorkItemFromTest_METHOD_NAME;
	public static String CreateWorkItemFromTest_TEST_FAILED;
	public static String FindSimilarWorkItemsFromTest_SIMILAR_WI_TEST;
	public static String FindSimilarWorkItemsFromTest_TEST_FAILED;
	public static String CreateWorkItemFromThread_UNKNOWN_LINE;
	public static String TaskQuickFixProcessor_NEW_WORK_ITEM;
	public static String TaskQuickFixProcessor_RESOURCE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
