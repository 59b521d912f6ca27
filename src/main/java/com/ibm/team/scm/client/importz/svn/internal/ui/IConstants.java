/*
 * Shared string identifiers for the SVN import plug-in, namely its plug-in id, a wizard banner
 * image path and help context ids that append a page suffix to the plug-in id.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

public interface IConstants {

	public static final String PLUGIN_ID = "com.ibm.team.scm.client.importz.svn"; //$NON-NLS-1$

	public static final String IMG_IMPORT_BANNER = "icons/wizban/imprt_svn_dmp_wizban.gif"; //$NON-NLS-1$

	// Help content id
	public static final String HELP_CONTEXT_CONFIGURE_IMPORT_PAGE = PLUGIN_ID + ".configureImportPage"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_ENTER_FOLDERS_PAGE = PLUGIN_ID + ".enterFoldersPage"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_SELECT_FOLDERS_PAGE = PLUGIN_ID + ".selectFoldersPage"; //$NON-NLS-1$

}
