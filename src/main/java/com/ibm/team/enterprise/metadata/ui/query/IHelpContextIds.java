package com.ibm.team.enterprise.metadata.ui.query;

/**
 * A collection of constants representing help context IDs for use in generating
 * help pages.
 */
public interface IHelpContextIds {

    /**
     * Constant to be used as a prefix in building help context IDs.
     */
    public final static String PREFIX = "com.ibm.team.filesystem.ide.ui"; // $NON-NLS-1$

    /**
     * Each ID is PREFIX followed by a dot and a suffix. Help is resolved by the full string, so
     * changing PREFIX or a suffix changes which topic is found.
     */
    public static final String HELP_CONTEXT_EDITOR_CONDITIONS = PREFIX + ".editor_conditions"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_EDITOR_RESULT_LAYOUT = PREFIX + ".editor_resultLayout"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_DIALOG_SELECT_ATTRIBUTES = PREFIX + ".dialog_selectAttributes"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_VIEW_QUERY_RESULTS = PREFIX + ".view_queryResults"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_DIALOG_SELECT_STREAM = PREFIX + ".dialog_selectStream"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_WIZARD_NEW_ATTRIBUTE_PAGE1 = PREFIX + ".wizard_newAttributePage1"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_WIZARD_NEW_ATTRIBUTE_PAGE2 = PREFIX + ".wizard_newAttributePage2"; // $NON-NLS-1$

    public static final String HELP_CONTEXT_WIZARD_NEW_ATTRIBUTE_PAGE3 = PREFIX + ".wizard_newAttributePage3"; // $NON-NLS-1$
    
    public static final String HELP_CONTEXT_WIZARD_IMPACT_ANALYSIS_PAGE1 = PREFIX + ".wizard_impactAnalysisPage1"; // $NON-NLS-1$

}
