/*
 * Fixed string ids for build and deployment actions; TAG_QUERY is the id
 * ShowBuildResultsWithTagAction returns from getId.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

/**
 * Ids of actions
 */
public interface IActionIds {

    public static final String OPEN_BUILD_DEFINITION = "open.build.definition"; //$NON-NLS-1$

    public static final String OPEN_BUILD_ENGINE = "open.build.engine"; //$NON-NLS-1$

    public static final String SHOW_BUILD_ACTIVITY = "show.build.activity"; //$NON-NLS-1$

    public static final String REQUEST_BUILD_FOR_TYPE = "request.build.type"; //$NON-NLS-1$

    public static final String REQUEST_BUILD = "request.build"; //$NON-NLS-1$

    public static final String SHOW_BUILDS_SELECTED_TEAMS = "show.builds.selected.teams"; //$NON-NLS-1$

    public static final String SHOW_BUILDS_SELECTED_TYPES = "show.builds.build.types"; //$NON-NLS-1$

    public static final String SHOW_BUILDS_BUILD_ENGINE = "show.builds.build.engine"; //$NON-NLS-1$

    public static final String SHOW_VIEW_BUILDS = "show.view.builds"; //$NON-NLS-1$

    public static final String NEW_BUILD_ENGINE_ID = "new.build.engine"; //$NON-NLS-1$

    /**
     * Returned by ShowBuildResultsWithTagAction.getId, so changing it changes how that action is
     * identified.
     */
    public static final String TAG_QUERY = "show.builds.tag.and.definition"; //$NON-NLS-1$

    public static final String SHOW_BUILD_QUEUE = "show.build.queue"; //$NON-NLS-1$

    public static final String OPEN_LATEST_BUILD = "open.latest.build"; //$NON-NLS-1$
}
