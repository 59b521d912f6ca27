/*
 * Holds the localized strings for the actions of this package. Each string is a public static
 * field whose name matches a key in the bundle named by BUNDLE_NAME. During class initialization
 * NLS fills every field from that bundle, so callers read values such as
 * LoadActionBase_ErrorFindingRepo directly. Because field names act as the keys, renaming a field
 * without renaming its key in the bundle leaves that field without its text.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized Strings
 *
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS prefers locale-specific variants of it over the
     * default file.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.action.messages"; //$NON-NLS-1$

    /**
     * Fields that share a prefix belong to one action or dialog, and the suffix tells labels,
     * titles, messages and errors apart.
     */
    public static String AddConditionsAction_LABEL;

    public static String RemoveChildrenAction_LABEL;

    public static String RemoveConditionAction_LABEL;

    public static String OpenDependencyEditorAction_LABEL;

    public static String NewMetadataQueryAction_LABEL;

    public static String EditMetadataQueryAction_LABEL;

    public static String EditMetadataQueryAction_ERROR;

    public static String RunAction_LABEL;

    public static String RunQueryDialog_TITLE;

    public static String RunQuery_ERROR;

    public static String RunQuery_STREAMS_LOCKED_ERROR;

    public static String RunQuery_STREAMS_LOCKED_ERROR_2;

    public static String RunQuery_STREAMS_LOCKED_WARNING;

    public static String ERROR_FETCHING_ISCDQUERYDESCRIPTOR;

    public static String DeleteMetadataQueryAction_LABEL;

    public static String DeleteMetadataQueryAction_CONFIRM_TITLE;

    public static String DeleteMetadataQueryAction_CONFIRM_MESSAGE;

    public static String DeleteMetadataQueryAction_MESSAGE_LABEL;

    public static String DeleteMetadataQueryAction_ERROR;

    public static String DuplicateMetadataQueryAction_LABEL;

    public static String DuplicateMetadataQueryAction_COPYNAME1;

    public static String DuplicateMetadataQueryAction_COPYNAME2;

    public static String DuplicateMetadataQueryAction_ERROR;

    public static String ImpactAnalysisAction_LABEL;

    public static String OpenDefaultEditorAction_LABEL;

    public static String ResetMetadataAction_LABEL;

    public static String ResetMetadataAction_ConfirmReset;

    public static String ResetMetadataAction_ResetMessage;

    public static String UpdateMetadataAction_LABEL;

    public static String UpdateMetadataAction_ConfirmReset;

    public static String UpdateMetadataAction_ResetMessage;

    public static String RenameMetadataQueryAction_LABEL;

    public static String RenameMetadataQueryAction_ERROR;

    public static String RenameMetadataQueryAction_ERROR1;

    public static String RenameMetadataQueryAction_ERROR2;

    public static String RenameQueryDialog_TITLE;

    public static String RenameQueryDialog_MESSAGE;

    public static String SetStreamsForScanning_LABEL;

    public static String ResetMetadataAction_RescanOperation_LABEL;

    public static String ResetMetadataAction_RescanOperation_ERROR;

    public static String UpdateMetadataAction_Operation_LABEL;

    public static String UpdateMetadataAction_Operation_ERROR;

    public static String ShowRepositoryFileAction_LABEL;

    public static String OpenDefaultEditorAction_NoLocalFile_Title;

    public static String OpenDefaultEditorAction_NoLocalFile_Message;

    public static String OpenDefaultEditorAction_RepositoryFileError_Title;

    public static String OpenDefaultEditorAction_RepositoryFileError_Message;

    public static String OpenDefaultEditorAction_NoRepositoryConnection_Title;

    public static String OpenDefaultEditorAction_NoRepositoryConnection_Message;

    public static String SetStreamScanningFromSourceControlAction_SUCCESS_STREAMS;

    public static String SetStreamScanningFromSourceControlAction_IGNORE_STREAMS;

    public static String SetStreamScanningFromSourceControlAction_MESSAGE_TITLE;

    public static String SetStreamScanningFromSourceControlAction_ERROR_OCCURRED;

    public static String SetStreamScanningFromSourceControlAction_NO_STREAM_NEED_TO_BE_SET;

    /**
     * LoadWithDependenciesAction passes this to its superclass constructor as the action label.
     */
    public static String LoadWithDependenciesAction_LABEL;

    public static String SparseLoadAction_LABEL;
    /**
     * Used by LoadActionBase both as the logged message and as the dialog text when a load fails.
     */
    public static String LoadActionBase_ErrorWhileLoading;
    /**
     * Shown by LoadActionBase when no repository is found, and also the message of the exception
     * thrown by its unshare resolver.
     */
    public static String LoadActionBase_ErrorFindingRepo;
    /**
     * Shown with the underlying exception when the repository lookup or login fails.
     */
    public static String LoadActionBase_ErrorLoggingIn;
    /**
     * Formatted with NLS.bind, so the text takes the unshared file's local path as argument {0}.
     */
    public static String LoadActionBase_FileUnshared;
    /**
     * Shown when selected elements come from repositories with different ids.
     */
    public static String LoadActionBase_MultipleRepos;

    public static String SourceCodeData_ERROR_TITLE;

    public static String ImpactAnalysis_ERROR_TITLE;

    public static String ImpactAnalysis_ERROR_FILE_NOT_SHARED;
    
    public static String ImpactAnalysis_General_Error;

    public static String ImpactAnalysis_ERROR_NO_STREAM;

    public static String SourceCodeData_NO_READ_PERMISSION;

    // static initializer to ensure the strings are initialized before code runs.
    static {
        // Runs during class initialization, which the first access to any field triggers, so no
        // field can be read before it is filled.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
