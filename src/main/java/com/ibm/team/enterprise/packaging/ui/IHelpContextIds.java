package com.ibm.team.enterprise.packaging.ui;

/**
 * A centralised place for UI help context Ids.
 * 
 */
@SuppressWarnings("nls")
public interface IHelpContextIds {

    /**
     * Base path for help context IDs
     */
    public static final String PREFIX = "com.ibm.team.build.ui"; //$NON-NLS-1$

    /**
     * The help context for the wizard
     */
    public static final String HELP_CONTEXT_PACKAGING_WORK_ITEM_SELECTION_WIZARD = PREFIX + ".wizard_enterprise_package_workitem_selection"; //$NON-NLS-1$

    /**
     * The help context for the summary page
     */
    public static final String HELP_CONTEXT_PACKAGING_WORK_ITEM_SUMMARY_WIZARD = PREFIX + ".wizard_enterprise_package_workitem_summary"; //$NON-NLS-1$

}
