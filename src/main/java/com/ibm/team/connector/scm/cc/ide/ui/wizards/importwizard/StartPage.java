package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

/**
 * The page to show when the wizard starts
 */
public enum StartPage {

    /** Default start page for the import wizard */
    CC_INFO_PAGE,

    /** ClearCase Storage Page */
    CC_STORAGE_PAGE,

    /** Select Jazz Repository page */
    SEL_JAZZ_REPO_PAGE,

    /** Jazz workspace name selection page */
    JAZZ_WORKSPACE_NAME_PAGE,

    /** Select Jazz Component page */
    SEL_JAZZ_COMP_PAGE,

    /** ClearCase import/export page */
    CC_IMPORT_EXPORT_PAGE;

    /** Default start page for the import wizard */
    public static final StartPage DEFAULT_PAGE = CC_INFO_PAGE;

}
