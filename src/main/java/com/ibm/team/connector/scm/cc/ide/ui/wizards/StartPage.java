package com.ibm.team.connector.scm.cc.ide.ui.wizards;

/**
 * Enum containing the various pages that can be starting points for the wizard
 *
 */
public enum StartPage
{	
	/**
	 * DEFAULT_PAGE aliases this constant, so values() still returns six entries.
	 */
	CC_INFO_PAGE,
	CC_STREAM_PAGE,
	SEL_JAZZ_REPO_PAGE,
	JAZZ_WORKSPACE_NAME_PAGE,
	SEL_JAZZ_COMP_PAGE,
	CC_IMPORT_EXPORT_PROJECTS_PAGE;
	
	/* Default starting page */ 
	public static final StartPage DEFAULT_PAGE = CC_INFO_PAGE;
}
