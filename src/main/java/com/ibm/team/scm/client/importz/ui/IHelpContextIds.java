/*
 * Defines the help context IDs for the import wizard pages, most of them built by appending a page
 * suffix to PREFIX.
 */
package com.ibm.team.scm.client.importz.ui;

public interface IHelpContextIds {
	public static final String PREFIX = "com.ibm.team.scm.client.importz"; //$NON-NLS-1$
	
	/**
	 * Written out in full instead of using PREFIX, though it has the same form as PREFIX plus
	 * ".userMappingPage".
	 */
	public static final String HELP_CONTEXT_USER_MAPPING_PAGE = "com.ibm.team.scm.client.importz.userMappingPage"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_ARCHIVE_FILE_PAGE = PREFIX + ".archiveFilePage"; //$NON-NLS-1$

	public static final String HELP_CONTEXT_CONFIGURE_IMPORT_PAGE = PREFIX + ".configureImportPage"; //$NON-NLS-1$

	public static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_IMPORT_PAGE = PREFIX + ".teamPlaceSelectionPage"; //$NON-NLS-1$
}
