/*
 * Holds the translated texts of the build UI actions as public static String fields. The static
 * initializer passes this class to NLS.initializeMessages, which fills each field from the bundle
 * key with the same name. Callers read a field directly wherever a label, tooltip, title or
 * message is shown.
 */
package com.ibm.team.build.internal.ui.actions;

import org.eclipse.osgi.util.NLS;

public class BuildUIActionMessages extends NLS {

    /**
     * The base name of the properties bundle, written dotted like a class name. The properties
     * file has to sit at this path for the fields to be filled.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.actions.buildUIActionMessages"; //$NON-NLS-1$

    /**
     * The _0 and _1 suffixes are part of the bundle keys, so the texts are looked up under these
     * exact names.
     */
    public static String AbstractRepositoryActionDelegate_0;

    public static String BuildFolderActionDelegate_ENABLE_FOLDERS_MOVE_CONFIRMATION_MESSAGE;

    public static String BuildFolderActionDelegate_ENABLE_FOLDERS_NEW_FOLDER_CONFIRMATION_MESSAGE;

    public static String BuildFolderActionDelegate_ENABLE_FOLDERS_TITLE;

    public static String CopyToClipboardAction_FileMenuText;

    public static String CopyToClipboardAction_LinkMenuText;

    public static String DeleteBuildDefinitionActionDelegate_CANT_DELETE;

    public static String DeleteBuildDefinitionActionDelegate_DELETE_PROBLEM;

    public static String DeleteBuildEngineActionDelegate_0;

    public static String DeleteBuildEngineActionDelegate_1;

    public static String DeleteBuildFolderActionDelegate_CONFIRMATION_MESSAGE;

    public static String DeleteBuildFolderActionDelegate_FOLDER_DELETE_FAILED;

    public static String DeleteBuildFolderActionDelegate_JOB_TITLE;

    public static String DeleteBuildResultActionDelegate_RESULT_DELETE_NOT_ALLOWED;

    public static String EditBuildDefinitionActionDelegate_FETCHING_TEAM_AREA;

    public static String EditBuildFolderActionDelegate_JOB_TITLE;

    public static String NewBuildFolderActionDelegate_DEFAULT_FOLDER_NAME;

    public static String NewBuildFolderActionDelegate_LABEL_NEW_BUILD_FOLDER;

    public static String NewTeamBuildActionDelegate_ACTION_ID;

    public static String NewTeamBuildActionDelegate_LABEL_NEW_BUILD_DEFINITION;

    public static String OpenFileAction_OPEN;

    public static String OpenFileAction_OPEN_FILE_IN_EDITOR_TOOLTIP;

    public static String OpenURLAction_OPEN_URL_TOOLTIP;

    public static String RemoveBuildDefinitionActionDelegate_0;

    public static String RemoveBuildDefinitionActionDelegate_1;

    public static String RemoveBuildResultsActionDelegate_0;

    public static String RemoveBuildResultsActionDelegate_1;

    public static String SaveFileAction_SAVE_AS;

    public static String SaveRepositoryFileAction_SAVE_AS_TOOLTIP;

    public static String SaveURLAction_SAVE_AS_TOOLTIP;

    public static String SaveURLAction_SAVE_LINK_AS;

    public static String SubscribeToFeedAction_ERROR_ACTIVATING_VIEW;

    public static String SubscribeToFeedAction_ERROR_ACTIVATING_VIEW_MESSAGE;

    public static String SubscribeToFeedAction_SUBSCRIBE_TO_FEED;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BuildUIActionMessages.class);
    }

    /**
     * Private, so the class is only ever used through its static fields and never instantiated.
     */
    private BuildUIActionMessages() {
    }
}
