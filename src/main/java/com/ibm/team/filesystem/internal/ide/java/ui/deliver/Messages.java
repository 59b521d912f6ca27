/*
 * Holds the localized strings used by the deliver advisors, detail providers and resolution
 * delegates; the static block fills each public static String field from the named bundle by
 * matching its name to a key, so renaming a field needs the same change to its key. The private
 * constructor keeps the class from being instantiated.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.ide.java.ui.deliver.messages"; //$NON-NLS-1$
	private Messages() {
	}
	
	public static String FailedTestsProblemResolutionDelegate_ERROR_DIALOG_TITLE;
	/**
	 * This and the next three are NLS.bind templates given the test class name as their single
	 * argument, so that name fills placeholder {0}.
	 */
	public static String FailedTestsProblemResolutionDelegate_EXCEPTION_LOCATING_CLASS_NAME;
	public static String FailedTestsProblemResolutionDelegate_UNABLE_TO_FIND_LAUNCHER_FOR_CLASS;
	public static String FailedTestsProblemResolutionDelegate_UNABLE_TO_FIND_RESOURCE_FOR_CLASS;
	public static String FailedTestsProblemResolutionDelegate_UNABLE_TO_FIND_TEST_CLASS;
	public static String ProhibitCompilationErrorsAdvisor_0;
	public static String ProhibitCompilationErrorsAdvisor_1;
	/**
	 * Message of the exception info returned when the marker lookup on a project fails.
	 */
	public static String ProhibitCompilationErrorsAdvisor_2;
	public static String ProhibitCompilationErrorsDetailProvider_0;
	public static String ProhibitCompilationErrorsDetailProvider_1;
	public static String ProhibitCompilationErrorsDetailProvider_2;
	public static String ProhibitCompilationErrorsDetailProvider_3;
	public static String ProhibitNonexternalizedStringsAdvisor_0;
	public static String ProhibitNonexternalizedStringsAdvisor_1;
	/**
	 * Progress task name used while a single file is checked.
	 */
	public static String ProhibitNonexternalizedStringsAdvisor_2;
	/**
	 * Bind template that receives the file's full workspace path as its one argument.
	 */
	public static String ProhibitNonexternalizedStringsAdvisor_3;
	public static String ProhibitNonexternalizedStringsDetailProvider_0;
	public static String ProhibitNonexternalizedStringsDetailProvider_1;
	public static String ProhibitNonexternalizedStringsDetailProvider_2;
	public static String ProhibitNonexternalizedStringsDetailProvider_3;
	public static String ProhibitUnusedImportsAdvisor_0;
	public static String ProhibitUnusedImportsAdvisor_1;
	public static String ProhibitUnusedImportsAdvisor_2;
	public static String ProhibitUnusedImportsAdvisor_3;
	public static String ProhibitUnusedImportsDetailProvider_0;
	public static String ProhibitUnusedImportsDetailProvider_1;
	public static String ProhibitUnusedImportsDetailProvider_2;
	public static String ProhibitUnusedImportsDetailProvider_3;
	public static String RequireTestRunAdvisor_0;
	public static String RequireTestRunAdvisor_1;
	public static String RequireTestRunAdvisor_2;
	public static String RequireTestRunAdvisor_3;
	public static String RequireTestRunAdvisor_4;
	public static String RequireTestRunAdvisor_5;
	public static String RequireTestRunAdvisor_TESTS_SHOULD_BE_RUN_LOCALLY;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
