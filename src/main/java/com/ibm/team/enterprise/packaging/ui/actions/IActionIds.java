package com.ibm.team.enterprise.packaging.ui.actions;

/**
 * Action identifiers used for keybindings or menus.
 */
public interface IActionIds {
	/**
	 * Open a build definition action ID.
	 */
	public static final String OPEN_BUILD_DEFINITION = "open.build.definition"; //$NON-NLS-1$

	/**
	 * Open a build engine action ID.
	 */
	public static final String OPEN_BUILD_ENGINE = "open.build.engine"; //$NON-NLS-1$

	/**
	 * Show build activity action ID.
	 */
	public static final String SHOW_BUILD_ACTIVITY = "show.build.activity"; //$NON-NLS-1$

	/**
	 * Request a build for particular build definition type action ID.
	 */
	public static final String REQUEST_BUILD_FOR_TYPE = "request.build.type"; //$NON-NLS-1$

	/**
	 * Request build action id.
	 */
	public static final String REQUEST_BUILD = "request.build"; //$NON-NLS-1$
	
	/**
	 * Show builds for selected teams action ID.
	 */
	public static final String SHOW_BUILDS_SELECTED_TEAMS = "show.builds.selected.teams"; //$NON-NLS-1$

	/**
	 * Show build definitions for selected build definition types action ID.
	 */
	public static final String SHOW_BUILDS_SELECTED_TYPES = "show.builds.build.types"; //$NON-NLS-1$

	/**
	 * Show build activity for specific build engine action ID.
	 */
	public static final String SHOW_BUILDS_BUILD_ENGINE = "show.builds.build.engine"; //$NON-NLS-1$
	
	/**
	 * Show a builds view action ID.
	 */
	public static final String SHOW_VIEW_BUILDS = "show.view.builds"; //$NON-NLS-1$

	/**
	 * New build engine action ID.
	 */
	public static final String NEW_BUILD_ENGINE_ID = "new.build.engine"; //$NON-NLS-1$

	/**
	 * Show builds for a given definition with a given tag ID.
	 */
	public static final String TAG_QUERY = "show.builds.tag.and.definition"; //$NON-NLS-1$

	/**
	 * Show build queue for a build engine action ID.
	 */
	public static final String SHOW_BUILD_QUEUE = "show.build.queue"; //$NON-NLS-1$
	
	/**
	 * Open latest build result ID.
	 */
	public static final String OPEN_LATEST_BUILD = "open.latest.build";	 //$NON-NLS-1$	
}
