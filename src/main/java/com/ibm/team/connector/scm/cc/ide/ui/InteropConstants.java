/*
 * Shared constants: plugin and view ids, the default build user, timing and tool folder values.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

/**
 * This class contains constants and ids used by the plugin.
 * 
 */
public final class InteropConstants 
{
	private InteropConstants()
	{
	}
	/**
	 * Compare with equals rather than ==, since new String() gives a distinct object; the manager
	 * also appends it to turn the sleep time into a string.
	 */
	public static final String EMPTY_STRING = new String();
	public static final int DEFAULT_SLEEP_TIME_INTERVAL = 120;
	public static final String CCTOOLS_INSTALL_FOLDER = "ccctools";
	
	public static final String PLUGIN_ID = "com.ibm.team.connector.scm.cc.ide.ui";
	public static final String SYNC_VIEW_ID = PLUGIN_ID + ".views.syncstreamview.SyncStreamView";
	public static final String PENDING_CHANGES_ID = "com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView";
	public static final String ECLIPSE_LAUNCHER = "eclipse.launcher";
	public static final String DEFAULT_BUILD_USERID = "ccsync";
}
