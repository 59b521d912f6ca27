/*
 * Holds the localized strings for the build definition dialogs; the static block fills every
 * public static String field from the resource bundle when the class is first loaded.
 */
package com.ibm.team.build.internal.ui.dialogs.definitions;

import org.eclipse.osgi.util.NLS;

/**
 * Definitions for build definition dialogs
 */
public class BuildDefinitionDialogMessages extends NLS {

    /**
     * Base name that NLS resolves to a properties file; each field below receives the value of the
     * key with its own name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionDialogMessages"; //$NON-NLS-1$

    public static String FetchBuildDefinitionStatusRecordsJob_0;
    public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY;
    public static String FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X;
    public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES;
    public static String FetchBuildDefinitionStatusRecordsJob_NOT_LOGGED_IN_TO_SOME_REPOSITORIES;
    public static String FetchBuildDefinitionStatusRecordsJob_NOT_CONNECTED_TO_PROJECT_AREAS;
    public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;

    /**
     * BuildDefinitionSelectionDialog uses these: the title and prompts in its constructors, the
     * no-builds text as its empty-list message, and the fetching text as the placeholder element
     * shown until results arrive.
     */
    public static String BuildDefinitionSelectionDialog_TITLE;
    public static String BuildDefinitionSelectionDialog_NO_BUILDS_FOUND_MESSAGE;
    public static String BuildDefinitionSelectionDialog_PROMPT_SINGLE_SELECT;
    public static String BuildDefinitionSelectionDialog_PROMPT_MULTI_SELECT;
    public static String BuildDefinitionSelectionDialog_FETCHING_MESSAGE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BuildDefinitionDialogMessages.class);
        new BuildDefinitionDialogMessages();
    }

    /**
     * Private, so the strings are reached only through the static fields.
     */
    private BuildDefinitionDialogMessages() {
    }

}
