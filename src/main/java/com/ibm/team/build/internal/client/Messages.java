/*
 * Holds the build client's localized operation names as public static String fields, which a
 * static initializer fills from a properties bundle when the class first loads. Callers read the
 * fields directly; no lookup method exists, so a message is available as soon as any field is
 * touched.
 */
package com.ibm.team.build.internal.client;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages for the build client
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS resolves it through the class loader and picks the
     * best locale variant of that file.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.client.messages"; //$NON-NLS-1$

    /**
     * NLS assigns each field by reflection from the bundle key with the same name, so renaming a
     * field without renaming its key breaks the match; a key missing from the bundle leaves the
     * field holding a placeholder message rather than null.
     */
    public static String TeamBuildClient_SET_LAST_CONTACT_TIME_OPERATION_NAME;
    public static String AbstractTeamBuildClient_START_BUILD_ACTIVITY_OPERATION_NAME;
    public static String AbstractTeamBuildClient_END_BUILD_ACTIVITY_OPERATION_NAME;
    public static String AbstractTeamBuildClient_DELETE_BUILD_RESULT_OPERATION_NAME;
    public static String AbstractTeamBuildClient_DELETE_BUILD_ENGINE_OPERATION_NAME;
    public static String AbstractTeamBuildClient_DELETE_BUILD_DEFINITION_OPERATION_NAME;
    public static String AbstractTeamBuildClient_DELETE_JUNIT_TEST_SUITE_OPERATION_NAME;
    public static String AbstractTeamBuildClient_DELETE_JUNIT_TEST_CLASS_OPERATION_NAME;
	public static String AbstractTeamBuildClient_DELETE_COMPILE_CONTRIBUTION_OPERATION_NAME;
	public static String AbstractTeamBuildClient_DELETE_COMPILE_PACKAGE_OPERATION_NAME;
	public static String AbstractTeamBuildClient_MOVE_BUILD_ITEMS_TO_FOLDER_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_BUILD_RESULT_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_BUILD_DEFINITION_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_BUILD_ENGINE_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_BUILD_FOLDER_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_BUILD_FOLDER_ENTRY_OPERATION_NAME;
    public static String AbstractTeamBuildClient_DELETE_BUILD_FOLDER_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_JUNIT_TEST_SUITE_OPERATION_NAME;
    public static String AbstractTeamBuildClient_SAVE_JUNIT_TEST_CLASS_OPERATION_NAME;
	public static String AbstractTeamBuildClient_SAVE_COMPILE_CONTRIBUTION_OPERATION_NAME;
	public static String AbstractTeamBuildClient_SAVE_COMPILE_PACKAGE_OPERATION_NAME;
	public static String TeamBuildRecordClient_SAVE_BUILD_DEFINITION_PROCESS_RUNNABLE_NAME;
    public static String TeamBuildRequestClient_ABANDON_BUILD_OPERATION_NAME;
    public static String TeamBuildRequestClient_CANCEL_BUILD_REQUEST_OPERATION_NAME;
    public static String TeamBuildRequestClient_COMPLETE_BUILD_OPERATION_NAME;
    public static String TeamBuildRequestClient_GET_NEXT_REQUEST_OPERATION_NAME;
    public static String TeamBuildRequestClient_REQUEST_BUILD_OPERATION_NAME;
    public static String TeamBuildRequestClient_START_BUILD_OPERATION_NAME;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    /**
     * Private so no outside code creates instances; all state is in the static fields.
     */
    private Messages() {}
}
