/*
 * Holds the connector UI's user-facing strings as public static fields, filled once from a
 * properties bundle when the class is first initialized. Eclipse's NLS.initializeMessages, called
 * in the static initializer, matches each field name to the bundle key of the same name and
 * assigns that key's text. Callers therefore just read a field such as
 * Messages.JazzInfo_NO_REPOS_FOUND_MSG. Adding a message means adding both a field here and a key
 * with the identical name in the bundle. If one side is renamed without the other, the field gets
 * NLS's missing-message text instead of the intended wording.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets initializeMessages fill the fields reflectively. The fields must stay
 * public, static and non-final for that assignment to work, and any read of a field first triggers
 * the static initializer, so callers never see them unset.
 */
public class Messages extends NLS {
  /**
   * Base name of the bundle in dotted form. NLS turns it into a resource path, appends .properties
   * and also looks for locale-specific variants, so it has to match the bundle's package and file
   * name exactly.
   */
  private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.wvcm.messages"; //$NON-NLS-1$

  /**
   * Each field name, including its prefix such as CCProvider_ or InteropStreams_, is the lookup
   * key itself. Keep the spelling identical to the bundle key, even odd spellings like CHEKING, or
   * the lookup fails.
   */
  public static String CCProvider_ADDING_ALL_CC_STREAMS_ERROR;
  public static String CCProvider_CREATING_CC_PROVIDER_ERROR;
  public static String CCProvider_FETCHING_STREAM_TASK;
  public static String CCProvider_FINDING_ALL_CC_STREAMS_ERROR;
  public static String CCProvider_FINDING_CC_STREAM_ERROR;
  public static String CCProvider_FINDING_CC_ATTYPE_TASK;
  public static String InteropCallback_LOGIN_FAILED_EXCEPTION;
  public static String InteropStreams_CANT_CREATE_PASSWORD_FILE_ERROR;
  public static String InteropStreams_CANT_DELETE_SYNC_STREAM_ERROR;
  public static String InteropStreams_CANT_DISPLAY_HISTORY_INFO;
  public static String InteropStreams_CANT_GET_CC_PROVIDER_ERROR;
  public static String InteropStreams_CANT_GET_RESOURCE_ID_ERROR;
  public static String InteropStreams_CANT_GET_VERSIONHISTORY_FOR_RESOURCE_ERROR;
  public static String InteropStreams_CANT_GET_WORKSPACE_PATH_ERROR;
  public static String InteropStreams_CANT_OPEN_LATEST_SYNC_DETAILS_INFO;
  public static String InteropStreams_CANT_REMOVE_SYNC_RESOURCE_ERROR;
  public static String InteropStreams_CANT_START_SYNC_ENGINE_ERROR;
  public static String InteropStreams_CHANGING_CC_STREAM_TASK;
  public static String InteropStreams_CHEKING_INTEROPSTREAM_LOCKED_TASK;
  public static String InteropStreams_COMPUTING_CLONE_ROOTS_TASK;
  public static String InteropStreams_CONVERTING_CLONE_ROOTS_ERROR;
  public static String InteropStreams_CONVERTING_PATHS_TO_VERSIONHISTORIES_TASK;
  public static String InteropStreams_CONVERTING_STRING_PATH_ERROR;
  public static String InteropStreams_CONVERTING_STRING_PATH_TASK;
  public static String InteropStreams_CREATING_NEW_CC_WORKSPACE_TASK;
  public static String InteropStreams_CREATING_NEW_MERGE_WORKSPACE_ERROR;
  public static String InteropStreams_CREATING_OTHER_SYNC_WORKSPACE_ERROR;
  public static String InteropStreams_DELETING_SYNC_STREAM_TASK;
  public static String InteropStreams_ERROR_WHILE_CONVERTING_PATHS_EXCEPTION;
  public static String InteropStreams_ERROR_WHILE_FETCHING_CC_WORKSPACE;
  public static String InteropStreams_ERROR_WHILE_FETCHING_THIS_SYNC_WS;
  public static String InteropStreams_ERROR_WHILE_IMPORTING_PROJECTS_ERROR;
  public static String InteropStreams_ERROR_WHILE_INIT_CONNECTOR_ALGORITHM;
  public static String InteropStreams_ERROR_WHILE_SHOWING_LATEST_SYNC_DETAILS;
  public static String InteropStreams_ERROR_WHILE_SYNCING_STREAMS_ERROR;
  public static String InteropStreams_EXCEPTION_WHILE_CHECKING_IMPORTONLY_ERROR;
  public static String InteropStreams_EXCEPTION_WHILE_CHECKING_LOCKED_ERROR;
  public static String InteropStreams_EXCEPTION_WHILE_REFRESHING_INTEROPSTREAM_OBJECT_ERROR;
  public static String InteropStreams_EXPORTING_PROJECTS_ERROR;
  public static String InteropStreams_EXPORTING_PROJECTS_TASK;
  public static String InteropStreams_FETCH_JAZZ_WORKSPACE_TASK;
  public static String InteropStreams_FETCHING_CC_PATHS_TASK;
  public static String InteropStreams_FETCHING_CC_PROVIDER_TASK;
  public static String InteropStreams_FETCHING_CC_STREAM_ERROR;
  public static String InteropStreams_FETCHING_CC_STREAM_TASK;
  public static String InteropStreams_FETCHING_CC_VIEW_INFO_TASK;
  public static String InteropStreams_FETCHING_CC_VIEW_TASK;
  public static String InteropStreams_FETCHING_CLONE_ROOTS_ERROR;
  public static String InteropStreams_FETCHING_JAZZ_CLONE_WORKSPACE_TASK;
  public static String InteropStreams_FETCHING_JAZZ_INTERNAL_WORKSPACE_TASK;
  public static String InteropStreams_FETCHING_JAZZ_MERGE_WORKSPACE_TASK;
  public static String InteropStreams_FETCHING_JAZZ_PATHS;
  public static String InteropStreams_FETCHING_JAZZ_STREAM_ERROR;
  public static String InteropStreams_FETCHING_JAZZ_STREAM_TASK;
  public static String InteropStreams_FETCHING_JAZZ_SYNC_STREAM_TASK;
  public static String InteropStreams_FETCHING_OTHER_INITARGS_ERROR;
  public static String InteropStreams_FETCHING_OTHER_PROVIDER_ERROR;
  public static String InteropStreams_FETCHING_OTHER_PROVIDER_TASK;
  public static String InteropStreams_FETCHING_OTHER_SYNC_WORKSPACE_TASK;
  public static String InteropStreams_FETCHING_SYNC_WORKSPACE_ERROR;
  public static String InteropStreams_FETCHING_THIS_MERGE_WORKSPACE_TASK;
  public static String InteropStreams_FETCHING_THIS_PROVIDER_ERROR;
  public static String InteropStreams_FETCHING_THIS_PROVIDER_TASK;
  public static String InteropStreams_IMPORT_FOLDER_MUST_EXIST_EXCEPTION;
  /**
   * The $explanation and $useraction suffixes are part of the key, and NLS matches them literally.
   * These companion texts therefore load as independent strings alongside their base message.
   */
  public static String InteropStreams_IMPORT_FOLDER_MUST_EXIST_EXCEPTION$explanation;
  public static String InteropStreams_IMPORT_FOLDER_MUST_EXIST_EXCEPTION$useraction;
  public static String InteropStreams_IMPORTING_PROJECTS_TASK;
  public static String InteropStreams_INIT_CONNECTOR_ALGORITHM_TASK;
  public static String InteropStreams_INVALID_SYNC_USER_PASSWORD_ERROR;
  public static String InteropStreams_LOOKUP_BUILD_DEFN_ERROR;
  public static String InteropStreams_NO_SYNC_DEFN_FOUND_ERROR;
  public static String InteropStreams_NO_SYNC_OPS_RUN_INFO;
  public static String InteropStreams_REFRESH_CONNECTOR_TASK;
  public static String InteropStreams_REMOVING_SYNC_FILES_FROM_STREAM_TASK;
  public static String InteropStreams_SETTING_CC_STREAM_ERROR;
  public static String InteropStreams_SETTING_CC_SYNC_STREAM_TASK;
  public static String InteropStreams_SETTING_THIS_INITARGS_ERROR;
  public static String InteropStreams_STARTING_SYNC_ENGINE_PROCESS_TASK;
  public static String InteropStreams_SYNCING_STREAMS_TASK;
  public static String InteropStreams_UNRESERVING_CC_STREAM_ERROR;
  public static String InteropStreams_WARNING_MESSAGES_FOUND_MSG;
  /**
   * The export-folder message uses the same three-key pattern as the import-folder one, so each of
   * the three keys needs its own entry in the bundle.
   */
  public static String InteropStreams_EXPORT_FOLDER_MUST_EXIST_EXCEPTION;
  public static String InteropStreams_EXPORT_FOLDER_MUST_EXIST_EXCEPTION$explanation;
  public static String InteropStreams_EXPORT_FOLDER_MUST_EXIST_EXCEPTION$useraction;
  public static String InteropStreams_ERROR_WHILE_FETCHING_BUILD_CLIENT_STATUS;
  public static String JazzInfo_FETCHING_JAZZ_INFO_TASK;
  public static String JazzInfo_NO_REPOS_FOUND_MSG;
  public static String JazzInfo_NO_TEAM_AREAS_FOUND_MSG;
  public static String JazzProvider_ADDING_ALL_JAZZ_STREAMS_ERROR;
  public static String JazzProvider_CREATING_JAZZ_PROVIDER_ERROR;
  public static String JazzProvider_FETCHING_JAZZ_STREAMS_TASK;
  public static String JazzProvider_FILTERING_CLONE_STREAMS_TASK;
  public static String JazzProvider_FINDING_ALL_JAZZ_STREAMS_ERROR;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor blocks instantiation, so the class is used only through its static
   * fields.
   */
  private Messages() {
  }
}
