/*
 * Loads the plug-in's translated user-facing strings into static fields once, through Eclipse NLS.
 * Each public static String field is filled from the resource bundle entry whose key has the same
 * name. Other classes read the fields directly, and ViewManager formats some of them with
 * NLS.bind. Adding a message needs both a field here and a matching key in the bundle.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

import org.eclipse.osgi.util.NLS;

/**
 * This file manages translated messages.
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle, the messages properties files in this package, looked up
     * with locale variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.messages"; //$NON-NLS-1$


    /**
     * These fields must stay public, static and non-final, because NLS assigns them by reflection.
     * A field with no matching key gets a text saying the message is missing, not null.
     */
    public static String ClearCaseInteropManager_SETTINGUP_JAZZ_BUILD_ENV_ERROR;
    
    public static String ClearCaseInteropManager_CANT_LOGIN_REPO_DUE_TO_ERROR;

    public static String ClearCaseInteropManager_FETCHING_WORKSPACE_CONN_ERROR;

    public static String ClearCaseInteropManager_FETCHING_WORKSPACE_CONN_MSG;

    public static String ClearCaseInteropManager_LOADING_WORKSPACE_ERROR;

    public static String ClearCaseInteropManager_LOADING_WORKSPACE_MSG;

    public static String ClearCaseInteropManager_LOGIN_OP_CANCELED_BY_USER_ERROR;

    public static String ClearCaseInteropManager_SEARCHING_WORKSPACE_ERROR;
    
    /**
     * The name prefix shows which class uses the message. For example,
     * StreamWrapper_CANT_GET_FULLY_QUAL_NAME_ERROR is shown when reading the fully qualified name
     * fails.
     */
    public static String InteropPlugin_ERROR_OCCURRED_WHILE_TASK_ERROR;
    
    public static String InteropPlugin_CANT_CHECK_LICENSE_ERROR;

    public static String InteropPlugin_CANT_GET_IP_ADDRESS_ERROR;

    public static String InteropPlugin_CHECKING_USER_LICENSE_TASK;
    
    public static String InteropPlugin_NO_REPO_LICENSE_ERROR;
    
    /**
     * The InteropStatus entries form a grid of the operations initialize, synchronize, import and
     * export against states such as finished, succeeded, pending, active, blocked and canceled.
     */
    public static String InteropStatus_CANT_FETCH_SYNC_ENGINE_NAME_ERROR;
    
    public static String InteropStatus_CANT_GET_SYNC_ENGINE_STATUS_ERROR;

    public static String InteropStatus_MERGE_REQUIRED_MSG;
    
    public static String InteropStatus_INITIALIZE_FINISHED_STATE_MSG;

    public static String InteropStatus_SYNCHRONIZE_FINISHED_STATE_MSG;

    public static String InteropStatus_IMPORT_FINISHED_STATE_MSG;

    public static String InteropStatus_EXPORT_FINISHED_STATE_MSG;

    public static String InteropStatus_INITIALIZE_SENDOVER_BLOCKED_MSG;

    public static String InteropStatus_SYNCHRONIZE_SENDOVER_BLOCKED_MSG;

    public static String InteropStatus_IMPORT_SENDOVER_BLOCKED_MSG;

    public static String InteropStatus_EXPORT_SENDOVER_BLOCKED_MSG;

    public static String InteropStatus_INITIALIZE_SUCCEEDED_MSG;

    public static String InteropStatus_SYNCHRONIZE_SUCCEEDED_MSG;

    public static String InteropStatus_IMPORT_SUCCEEDED_MSG;

    public static String InteropStatus_EXPORT_SUCCEEDED_MSG;

    public static String InteropStatus_INITIALIZE_PENDING_MSG;

    public static String InteropStatus_SYNCHRONIZE_PENDING_MSG;

    public static String InteropStatus_IMPORT_PENDING_MSG;

    public static String InteropStatus_EXPORT_PENDING_MSG;

    public static String InteropStatus_INITIALIZE_ACTIVE_MSG;
    
    public static String InteropStatus_INITIALIZE_CANCELED_STATE_MESSAGE;

    public static String InteropStatus_SYNCHRONIZE_ACTIVE_MSG;
    
    public static String InteropStatus_SYNCHRONIZE_CANCELED_STATE_MESSAGE;

    public static String InteropStatus_IMPORT_ACTIVE_MSG;

    public static String InteropStatus_IMPORT_CANCELED_STATE_MESSAGE;

    public static String InteropStatus_EXPORT_ACTIVE_MSG;

    public static String InteropStatus_EXPORT_CANCELED_STATE_MESSAGE;

    public static String InteropStatus_INITIALIZE_BLOCKED_MSG;

    public static String InteropStatus_SYNCHRONIZE_BLOCKED_MSG;

    public static String InteropStatus_IMPORT_BLOCKED_MSG;

    public static String InteropStatus_EXPORT_BLOCKED_MSG;

    public static String InteropStatus_UNKNOWN_DATE_MSG;
    
    public static String StreamWrapper_CANT_GET_FULLY_QUAL_NAME_ERROR;

    public static String SynchronizedStream_ERROR_OCCURRED_WHILE_TASK_ERROR;

    public static String SynchronizedStream_FETCHING_CC_WORKSPACE_TASK_MSG;

    public static String SynchronizedStream_FETCHING_INTEROP_TASK_MSG;

    public static String SynchronizedStream_FETCHING_JAZZ_PROVIDER_TASK_MSG;

    public static String SynchronizedStream_FETCHING_JAZZ_STREAM_TASK_MSG;

    public static String SynchronizedStream_NO_VALUE_MSG;

    public static String SynchronizedStream_UNKNOWN_STATUS_MSG;

    /**
     * These four are passed to NLS.bind with the view id, so their text can hold a {0} placeholder
     * that receives the id.
     */
    public static String ViewManager_FAILED_ACTIVATE_VIEW_ERROR;

    public static String ViewManager_FAILED_FIND_VIEW_ERROR;

    public static String ViewManager_FAILED_VIEW_TOP_ERROR;

    public static String ViewManager_FAILED_VIEW_VISIBLE_ERROR;

    /**
     * This runs on first use of the class, so every field is filled before any caller can read
     * one.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class holds only static data.
     */
    private Messages()
    {
    }
}
