/*
 * Holds the localized strings of the JUnit result views as public static fields. When the class
 * loads, NLS fills them from the bundle named by BUNDLE_NAME, and each field name is looked up as
 * a key in that bundle.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle. Renaming or moving it without moving the file leaves the
     * fields without their text.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.junit.messages"; //$NON-NLS-1$
    public static String JUnitContributionProvider_MULTIPLE_ERRORS;
    public static String JUnitContributionProvider_MULTIPLE_FAILURES;
    public static String JUnitContributionProvider_MULTIPLE_TESTS;
    public static String JUnitContributionProvider_NO_TESTS;
    public static String JUnitContributionProvider_ONE_ERROR;
    public static String JUnitContributionProvider_ONE_FAILURE;
    public static String JUnitContributionProvider_ONE_TEST;
    public static String JUnitContributionProvider_SUMMARY_TEXT;
    public static String JUnitContributionProvider_SUMMARY_TITLE;
    public static String JUnitContributionProvider_PAGE_TITLE;
    
    public static String JUnitDetailBlock_CLASS_NAME_LABEL;
    public static String JUnitDetailBlock_METHOD_LABEL;
    public static String JUnitDetailBlock_TIME_TAKEN_LABEL;
    public static String JUnitDetailBlock_FIND_ACTION_LABEL;
    public static String JUnitDetailBlock_FIND_ACTION_TOOLTIP;
    public static String JUnitDetailBlock_FIND_ACTION_DESCRIPTION;
    public static String JUnitDetailBlock_COPY_STACK_TRACE_ACTION_LABEL;
    public static String JUnitDetailBlock_ERROR_DETAIL_LABEL;
    public static String JUnitDetailBlock_FAILURE_DETAIL_LABEL;
    public static String JUnitDetailBlock_FAILURE_TO_RETRIEVE_PROBLEM_DATA;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * A private constructor keeps other code from creating instances; the fields are only read
	 * statically.
	 */
	private Messages() {}
}
