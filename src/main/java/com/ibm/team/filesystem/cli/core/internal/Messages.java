package com.ibm.team.filesystem.cli.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.cli.core.internal.messages"; //$NON-NLS-1$

    public static String AliasUtil_4;

    public static String AliasUtil_5;

    public static String ClientConfiguration_COULD_NOT_DETERMINE_REPOSITORY;

    public static String ClientConfiguration_INVALID_ARGS;

    public static String CommonOptions_PASSWORD_HELP;

    public static String CommonOptions_URI_HELP;

    public static String CommonOptions_USERNAME_HELP;

    public static String CommonOptions_VERBOSE_HELP;

    public static String PendingChangesUtil_101;

    public static String PendingChangesUtil_105;

    public static String PendingChangesUtil_1051;

    public static String PendingChangesUtil_116;

    public static String PendingChangesUtil_13;

    public static String PendingChangesUtil_131;

    public static String PendingChangesUtil_132;

    public static String PendingChangesUtil_133;

    public static String PendingChangesUtil_134;

    public static String PendingChangesUtil_136;

    public static String PendingChangesUtil_137;

    public static String PendingChangesUtil_143;

    public static String PendingChangesUtil_143_1;

    public static String PendingChangesUtil_144;

    public static String PendingChangesUtil_144_1;

    public static String PendingChangesUtil_18;

    public static String PendingChangesUtil_18_1;

    public static String PendingChangesUtil_2;

    public static String PendingChangesUtil_26;

    public static String PendingChangesUtil_27;

    public static String PendingChangesUtil_36;

    public static String PendingChangesUtil_38;

    public static String PendingChangesUtil_49;

    public static String PendingChangesUtil_52;

    public static String PendingChangesUtil_6;

    public static String PendingChangesUtil_61;

    public static String PendingChangesUtil_69;

    public static String PendingChangesUtil_7;

    public static String PendingChangesUtil_74;

    public static String PendingChangesUtil_75;

    public static String PendingChangesUtil_80;

    public static String PendingChangesUtil_81;

    public static String PendingChangesUtil_85;

    public static String PendingChangesUtil_9;

    public static String PendingChangesUtil_ADDED;

    public static String PendingChangesUtil_ADDED_BY;

    public static String PendingChangesUtil_ADDITION;

    public static String PendingChangesUtil_CHANGED;

    public static String PendingChangesUtil_CHANGESET_INFO;

    public static String PendingChangesUtil_CHANGESET_INFO_WITH_WI;

    public static String PendingChangesUtil_CHANGE_REQUESTS;

    public static String PendingChangesUtil_COMP_LISTING_FOR_CS;

    public static String PendingChangesUtil_CONTENT_MODIFIED;

    public static String PendingChangesUtil_CONTENT_TYPE_DETAIL;

    public static String PendingChangesUtil_CREATED_BY_1;

    public static String PendingChangesUtil_CREATED_BY_2;

    public static String PendingChangesUtil_CURRENT_PORT;

    public static String PendingChangesUtil_DELETION;

    public static String PendingChangesUtil_DIRECTORY;

    public static String PendingChangesUtil_ENCODING_DETAIL;

    public static String PendingChangesUtil_EXECUTABLE_TOGGLED;

    public static String PendingChangesUtil_FETCH_CHANGESETS_FOR_BASELINE_FAILURE;

    public static String PendingChangesUtil_FILE;

    public static String PendingChangesUtil_GET_BASELINES_FAILURE;

    public static String PendingChangesUtil_GET_CHANGESETS_FAILURE;

    public static String PendingChangesUtil_HIDDEN_CHANGES;

    public static String PendingChangesUtil_INACCESSIBLE_CHANGES;

    public static String PendingChangesUtil_INCOMING;

    public static String PendingChangesUtil_LINE_DELIMITER_DETAIL;

    public static String PendingChangesUtil_LOGIN_FAILURE;

    public static String PendingChangesUtil_MODIFIED;

    public static String PendingChangesUtil_MOVED;

    public static String PendingChangesUtil_MOVE_TYPE_DEPENDENT;

    public static String PendingChangesUtil_MOVE_TYPE_ORPHAN;

    public static String PendingChangesUtil_NO_TARGET_URI;

    public static String PendingChangesUtil_ONE_HIDDEN_CHANGE;

    public static String PendingChangesUtil_OUTGOING;

    public static String PendingChangesUtil_PATH_MOVED;

    public static String PendingChangesUtil_PATH_NAME;

    public static String PendingChangesUtil_PENDING_PORTS;

    public static String PendingChangesUtil_PREFIX_CHANGESET_INFO;

    public static String PendingChangesUtil_PROPERTY_DESCRIPTION;

    public static String PendingChangesUtil_REFRESH_LOCAL_FAILURE;

    public static String PendingChangesUtil_REMOTE_COMPONENT;

    public static String PendingChangesUtil_REMOVED;

    public static String PendingChangesUtil_RENAMED;

    public static String PendingChangesUtil_REPO_LOOKUP_FAILURE;

    public static String PendingChangesUtil_SOME_COMPONENTS_ARE_OUT_OF_SYNC;

    public static String PendingChangesUtil_SOURCE;

    public static String PendingChangesUtil_SYMBOLIC_LINK_CHANGED;

    public static String PendingChangesUtil_SourceAndTargetWsUrlWithRepoInfo;

    public static String PendingChangesUtil_TARGET;

    public static String PendingChangesUtil_TYPE_ABSENT;

    public static String PendingChangesUtil_TYPE_ASCENDANT;

    public static String PendingChangesUtil_TYPE_DEPENDENT;

    public static String PendingChangesUtil_TYPE_DUPLICATE;

    public static String PendingChangesUtil_TYPE_ORPHAN;

    public static String PendingChangesUtil_UNABLE_TO_GET_WORKSPACE_DETAILS;

    public static String PendingChangesUtil_UNKNOWN;

    public static String PendingChangesUtil_UNREACABLE_WORKSPACE;

    public static String PendingChangesUtil_WS_DESC;

    public static String PendingChangesUtil_WS_IN_CONTEXT;

    public static String RepoUtil_0;

    public static String RepoUtil_10;

    public static String RepoUtil_11;

    public static String RepoUtil_12;

    public static String RepoUtil_120;

    public static String RepoUtil_121;

    public static String RepoUtil_123;

    public static String RepoUtil_124;

    public static String RepoUtil_125;

    public static String RepoUtil_14;

    public static String RepoUtil_146;

    public static String RepoUtil_167;

    public static String RepoUtil_3;

    public static String RepoUtil_4;

    public static String RepoUtil_5;

    public static String RepoUtil_7;

    public static String RepoUtil_8;

    public static String RepoUtil_9;

    public static String RepoUtil_97;

    public static String RepoUtil_99;

    public static String RepoUtil_ACCESS_GROUP_NOT_FOUND;

    public static String RepoUtil_ALREADY_LOGGED_IN;

    public static String RepoUtil_AMBIGUOUS_BASELINE;

    public static String RepoUtil_AMBIGUOUS_COMPONENT;

    public static String RepoUtil_AMBIGUOUS_WORKSPACE_STREAM;

    public static String RepoUtil_AMIGUOUS_SNAPSHOT;

    public static String RepoUtil_BASELINE_NOT_FOUND;

    public static String RepoUtil_BASELINE_NOT_FOUND_IN_COMP;

    public static String RepoUtil_CANNOT_DETERMINE_REPO_URI;

    public static String RepoUtil_CANNOT_DETERMINE_REPO_URI2;

    public static String RepoUtil_CANNOT_DETERMINE_VERSION_IDS;

    public static String RepoUtil_CANNOT_DETERMINE_VERSION_STATE;

    public static String RepoUtil_CANNOT_FETCH_OWNER;

    public static String RepoUtil_COMP_NOT_FOUND;

    public static String RepoUtil_CS_FETCH_FAILED;

    public static String RepoUtil_CS_FETCH_FAILURE;

    public static String RepoUtil_CS_NOT_FOUND;

    public static String RepoUtil_FAILED_TO_GET_CONTENT;

    public static String RepoUtil_FILE_IDS_INCONSISTENT;

    public static String RepoUtil_FILE_PATH_DOES_NOT_EXIST;

    public static String RepoUtil_FILE_PATH_NOT_SHARED;

    public static String RepoUtil_INVALID_CONTRIBUTOR;

    public static String RepoUtil_INVALID_ITEM;

    public static String RepoUtil_INVALID_ITEM_HELP;

    public static String RepoUtil_INVALID_OWNERTYPE;

    public static String RepoUtil_INVALID_REPO_SELECTOR;

    public static String RepoUtil_MaxResultNumberFormatException;

    public static String RepoUtil_NOT_LOGGED_INTO_REPO;

    public static String RepoUtil_NO_PERMISSION_FOR_ITEM;

    public static String RepoUtil_REPO_ID_DISPLAY_TEXT;

    public static String RepoUtil_RemoteItemFailure;

    public static String RepoUtil_RemoteItemNotFound;

    public static String RepoUtil_UNABLE_TO_FETCH_BASELINES;

    public static String RepoUtil_UNABLE_TO_FETCH_COMPONENTS;

    public static String RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR;

    public static String RepoUtil_UNABLE_TO_FETCH_ITEM;

    public static String RepoUtil_UNABLE_TO_FETCH_ITEMS;

    public static String RepoUtil_UNABLE_TO_FETCH_PROJECTAREAS;

    public static String RepoUtil_UNABLE_TO_FETCH_SNAPSHOTS;

    public static String RepoUtil_UNABLE_TO_FETCH_TEAMAREAS;

    public static String RepoUtil_UNABLE_TO_FETCH_WORKSPACES;

    public static String RepoUtil_UNABLE_TO_GET_PROPERTIES;

    public static String RepoUtil_UNABLE_TO_GET_SANDBOX_PATHS;

    public static String RepoUtil_UNKNOWN_WORKSPACE_STREAM;

    public static String RepoUtil_UNMATCHED_SNAPSHOT;

    public static String RepoUtil_VERSION_CONTENT_DELETED;

    public static String RepoUtil_WI_FETCH_FAILED;

    public static String RepoUtil_WorkspaceOrStream;

    public static String SubcommandUtil_12;

    public static String SubcommandUtil_UNEXPECTED_ITEM_TYPE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
