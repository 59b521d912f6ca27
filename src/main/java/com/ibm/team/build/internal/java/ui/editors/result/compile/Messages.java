/*
 * Holds the localized strings for the compile result pages as public static fields, which NLS
 * fills from the properties bundle below when the class loads. Each field is filled only from a
 * bundle key of the same name, so renaming a field requires renaming its key as well.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.java.ui.editors.result.compile.messages"; //$NON-NLS-1$

	/**
	 * A pattern that CompileSourceNode.getDetails binds with four arguments, in order: line
	 * number, problem type, message text and source text.
	 */
	public static String CompileSourceNode_PROBLEM_STRING;
	
	public static String CompileContributionProvider_MULTIPLE_ERRORS;
	public static String CompileContributionProvider_MULTIPLE_WARNINGS;
	public static String CompileContributionProvider_NO_COMPILES;
	public static String CompileContributionProvider_ONE_ERROR;
	public static String CompileContributionProvider_ONE_WARNING;
	public static String CompileContributionProvider_SUMMARY_TEXT;
	public static String CompileContributionProvider_SUMMARY_TITLE;
	public static String CompileContributionProvider_PAGE_TITLE;
	public static String CompilePackageNode_DEFAULT_PACKAGE_LABEL;

	public static String CompileResultsPage_OUTPUT_SECTION_DESCRIPTION;
	public static String CompileResultsPage_OUTPUT_SECTION_TITLE;
	public static String CompileResultsPage_ERRORS_BUTTON_TITLE;
	public static String CompileResultsPage_WARNINGS_BUTTON_TITLE;
	public static String CompileResultsPage_COMPILE_SECTION_TITLE;
	public static String CompileResultsPage_SUCCESSFUL_PROJECTS_FILTER_TOOLTIP;
	public static String CompileResultsPage_PROJECT_WITH_WARNINGS_FILTER_TOOLTIP;
	public static String CompileResultsPage_COMPONENT_NAME;
	public static String CompileResultsPage_PLUGIN_NAME;
	public static String CompileResultsPage_PACKAGE_NAME;
	public static String CompileResultsPage_FILENAME;
	
	public static String CompileDetailBlock_LINE_NUMBER;
	public static String CompileDetailBlock_RETRIEVING_PROBLEM_DETAILS;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		
		new Messages();
	}

	/**
	 * The private constructor keeps other classes from creating instances; the strings are used
	 * only through the static fields.
	 */
	private Messages() {}
}
