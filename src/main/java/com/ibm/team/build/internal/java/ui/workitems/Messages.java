/*
 * Holds localized strings for the work item actions. The static block has NLS fill each public
 * static field from the messages bundle, matching each field name to a key.
 */
package com.ibm.team.build.internal.java.ui.workitems;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.java.ui.workitems.messages";//$NON-NLS-1$

	public static String CreateWorkItemFromJUnitTestAction_TESTSUITE_FAILURE;
	public static String CreateWorkItemFromJUnitTestAction_TESTCASE_FAILURE;
	public static String CreateWorkItemFromJUnitTestAction_CREATING_WORK_ITEM;
	public static String CreateWorkItemFromCompileAction_JOB_LABEL;
	public static String CreateWorkItemFromCompileAction_SUMMARY;
	public static String FindSimilarWorkItemsFromCompileAction_JOB_LABEL;
	public static String FindSimilarWorkItemsFromJUnitTestAction_JOB_LABEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated; only its static fields are
	 * used.
	 */
	private Messages() {
	}
}
