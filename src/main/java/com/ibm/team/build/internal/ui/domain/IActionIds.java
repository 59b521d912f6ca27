package com.ibm.team.build.internal.ui.domain;

/**
 * Defines identifiers for the actions which are contributed by the build domain 
 * model indirectly (rather than being contributed directly by a navigator's
 * plug-in XML).
 */
public interface IActionIds { 
    
    /**
     * Opens an editor for the build definition selected in the content tree. 
     */
    public static final String OPEN_BUILD_DEFINITION = "open.build.definition"; //$NON-NLS-1$
    
    /**
     * Opens an editor for the build engine selected in the content tree
     */
    public static final String OPEN_BUILD_ENGINE = "open.build.engine"; //$NON-NLS-1$
    
    /**
     * Opens an editor which shows the recent build activity for the selected build domain node.
     */
    public static final String SHOW_BUILD_ACTIVITY = "show.build.activity"; //$NON-NLS-1$
    
    /**
     * Prompts the user to enter a comment and requests a build for the currently selected
     * builds domain node
     */
    public static final String REQUEST_BUILD_FOR_TYPE = "request.build.type"; //$NON-NLS-1$
    
    /**
     * Requests a build directly for the currently selected build definition(s)
     */
    public static final String REQUEST_BUILD = "request.build"; //$NON-NLS-1$

    /**
     * Shows all of the builds for all of the build types that are in the selected Team areas.
     */
    public static final String SHOW_BUILDS_SELECTED_TEAMS = "show.builds.selected.teams"; //$NON-NLS-1$
    
    /**
     * Shows all of the builds for the currently selected build definition(s)
     */
    public static final String SHOW_BUILDS_SELECTED_TYPES = "show.builds.build.types"; //$NON-NLS-1$

    /**
     * Adds a filter to an existing build results view to restrict results to a single selected build engine
     */
    public static final String SHOW_BUILDS_BUILD_ENGINE = "show.builds.build.engine"; //$NON-NLS-1$

    /**
     * Display the build results view
     */
    public static final String SHOW_VIEW_BUILDS = "show.view.builds"; //$NON-NLS-1$
    
    /**
     * The identifier for the contribution that adds the "New" >"Build Engine" action menu items.
     */
    public static final String NEW_BUILD_ENGINE_ID = "new.build.engine"; //$NON-NLS-1$
    
    /**
     * General Tag and Definition query
     */
    public static final String TAG_QUERY = "show.builds.tag.and.definition"; //$NON-NLS-1$
    
    /**
     * Shows the build queue for the currently selected build engine node.
     */
    public static final String SHOW_BUILD_QUEUE = "show.build.queue"; //$NON-NLS-1$

    /**
     * Opens the latest build for the currently selected build definition.
     */
    public static final String OPEN_LATEST_BUILD = "open.latest.build"; //$NON-NLS-1$
    
    /**
     * The identifier for the new build folder action menu item.
     */
    public static final String NEW_BUILD_FOLDER = "new.build.folder"; //$NON-NLS-1$
    
    /**
     * The identifier for the move folder item action menu item.
      */
    public static final String MOVE_BUILD_ITEM_TO_FOLDER =  "move.build.items.to.folder"; //$NON-NLS-1$
    
    /**
     * Identifier for the action that toggles build folders. Like the other values here, it must
     * differ from every other identifier, since actions report these strings as their ids;
     * ShowBuildsWithTagAction.getId returns TAG_QUERY, for example.
     */
    public static final String TOGGLE_BUILD_FOLDERS = "toggle.build.folders"; //$NON-NLS-1$
    
}
