/*
 * Holds the localized strings for this package. The static initializer has NLS fill each public
 * static String field from the messages bundle entry whose key matches the field name.
 */
package com.ibm.team.build.internal.ui.workitems;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.workitems.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Bound with two arguments: the build label and the test class name.
	 */
	public static String CreateWorkItemFromJUnitTestAction_TESTSUITE_FAILURE; 

	/**
	 * Bound with an array of three: the build label, the test class name and the test name.
	 */
	public static String CreateWorkItemFromJUnitTestAction_TESTCASE_FAILURE;

	public static String WorkItemHelper_JOB_LABEL_CREATING_WORK_ITEM;

	public static String CreateWorkItemFromJUnitTestAction_CREATING_WORK_ITEM;

	public static String CreateWorkItemFromCompileAction_JOB_LABEL;

	/**
	 * Bound with one argument, either the node name or the build label.
	 */
	public static String CreateWorkItemFromCompileAction_SUMMARY;

	public static String FindSimilarWorkItemsFromCompileAction_JOB_LABEL;

	public static String FindSimilarWorkItemsFromJUnitTestAction_JOB_LABEL; 

	public static String WorkItemHelper_JOB_LABEL_LINKING;
	
	

}
