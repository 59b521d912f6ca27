/*
 * Holds the localized strings for the query editor; when the class loads, NLS.initializeMessages
 * fills each public static String field from the properties bundle, matching keys to field names.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Messages file for the query editor.
 */
public class Messages extends NLS {

	/**
	 * Base name of the bundle, resolved on the class path as a messages properties file in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.editor.messages"; //$NON-NLS-1$

    /**
     * Each field name must equal its key in the properties file, because NLS assigns values by
     * field name.
     */
    public static String INTERNAL_ERROR;
    public static String QueryConditionsPage_TAB_NAME;
    public static String QueryEditorInput_TOOLTIP;
    public static String QueryEditorInput_NEW_NAME;
    public static String QueryEditor_SAVE_ERROR;
    public static String QueryEditor_NAME_VALIDATION_ACTIONREQUEST;
    public static String QueryEditor_STREAM_SCOPE_VALIDATION_ERROR;
    public static String QueryEditor_STREAM_SCOPE_VALIDATION_ACTIONREQUEST;
    public static String QueryEditor_SAVE_JOB_NAME;
    public static String QueryEditor_SAVE_PROBLEM;
    public static String QueryConditionsPage_LINKS_INTRO;
    public static String QueryConditionsPage_BASIC_MODE_LINK;
    public static String QueryConditionsPage_BASIC_MODE_DESCRIPTION;
    public static String QueryConditionsPage_ADVANCED_MODE_LINK;
    public static String QueryConditionsPage_ADVANCED_MODE_DESCRIPTION;
    public static String QueryConditionsPage_REMEMBER_CHOICE_LABEL;

    public static String QueryResultLayoutPage_RESULT_LAYOUT_TAB_NAME;
    public static String QueryResultLayoutPage_COLUMNS_SECTION_NAME;
    public static String QueryResultLayoutPage_SORTING_SECTION_NAME;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
