/*
 * Help context ids for the import wizard pages. Each id is the plug-in prefix plus a page suffix;
 * ConfigureImportProcessingPage returns the configure-import id from getHelpContextId.
 */
package com.ibm.team.scm.client.importz.internal.ui;

public interface IHelpContextIds {
    public static final String PREFIX = "com.ibm.team.scm.client.importz"; //$NON-NLS-1$;

    public static final String HELP_CONTEXT_USER_MAPPING_PAGE = PREFIX + ".userMappingPage"; //$NON-NLS-1$;
    public static final String HELP_CONTEXT_ARCHIVE_FILE_PAGE = PREFIX + ".archiveFilePage"; //$NON-NLS-1$;
    public static final String HELP_CONTEXT_CONFIGURE_IMPORT_PAGE = PREFIX + ".configureImportPage"; //$NON-NLS-1$;
    public static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_IMPORT_PAGE = PREFIX
            + ".teamPlaceSelectionPage"; //$NON-NLS-1$;
}
