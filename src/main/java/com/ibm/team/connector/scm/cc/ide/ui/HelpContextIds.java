/*
 * Holds help context ids as string constants for views, wizard pages, tree browsers and sync
 * stream editor pages; each id is the plugin id followed by a page-specific suffix.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

public class HelpContextIds 
{
	/**
	 * Every id here is a literal rather than built from InteropConstants.PLUGIN_ID, so renaming
	 * the plugin means editing each string; the trailing NON-NLS marker keeps Eclipse string
	 * externalization from flagging these as text to translate.
	 */
	public static final String SYNC_VIEW_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.sync_view"; //$NON-NLS-1$
	public static final String CC_INFO_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_info_page"; //$NON-NLS-1$
	public static final String JAZZ_REPO_TEAMAREA_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.jazz_repo_teamarea_page"; //$NON-NLS-1$
	public static final String JAZZ_WORKSPACE_COMPONENT_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.jazz_workspace_component_page"; //$NON-NLS-1$
	public static final String CC_PATHS_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_paths_page"; //$NON-NLS-1$
	public static final String CC_IMPORT_PATHS_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_import_paths_page"; //$NON-NLS-1$
	public static final String CC_PATHS_TREE_BROWSER_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_paths_tree_browser"; //$NON-NLS-1$
	public static final String JAZZ_PATHS_TREE_BROWSER_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.jazz_paths_tree_browser"; //$NON-NLS-1$
	public static final String LAUNCH_CCSYNC_STEPS_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.launch_ccsync_steps_help"; //$NON-NLS-1$
	
	/**
	 * The three sync stream editor page ids drop the _HELP_ID ending that the other constant names
	 * carry.
	 */
	public static final String SYNC_STREAM_EDITOR_CLEARCASE_PAGE = "com.ibm.team.connector.scm.cc.ide.ui.sync_stream_editor_cc_page"; //$NON-NLS-1$
	public static final String SYNC_STREAM_EDITOR_GENERAL_PAGE = "com.ibm.team.connector.scm.cc.ide.ui.sync_stream_editor_general_page"; //$NON-NLS-1$
	public static final String SYNC_STREAM_EDITOR_JAZZ_PAGE = "com.ibm.team.connector.scm.cc.ide.ui.sync_stream_editor_jazz_page"; //$NON-NLS-1$
	public static final String CC_STORAGE_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_storage_page"; //$NON-NLS-1$
	public static final String JAZZ_CHANGE_SYNC_HOST_PAGE_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.jazz_change_sync_host_page"; //$NON-NLS-1$
	public static final String CC_IMPORTONLY_PATHS_TREE_BROWSER_HELP_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_importonly_paths_tree_browser"; //$NON-NLS-1$
	
	
	private HelpContextIds() 
	{
		// prevent instantiation
	}
}
