/*
 * Holds this package's translatable user-facing texts as public static String fields, one per key
 * in a properties bundle. On first use of the class, its static initializer calls
 * NLS.initializeMessages with BUNDLE_NAME and this class. The Eclipse NLS loader then uses
 * reflection to give each field the value whose key equals the field's exact name. Callers read
 * the fields directly; there are no methods and no call order beyond the class being loaded, which
 * the JVM does on first access. The private constructor leaves the class as a holder of static
 * state only.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Dotted base name that NLS turns into a resource path under the class loader. It resolves to
     * messages.properties in this same package, and locale variants such as messages_de.properties
     * are tried first for the default locale. Moving this class or renaming the properties file
     * means changing this constant to match; otherwise no field receives its translated text. The
     * trailing $NON-NLS-1$ marker only tells Eclipse's string externalization tooling that this
     * literal is itself not a message to translate.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.rcp.core.internal.messages"; //$NON-NLS-1$

	
	/**
	 * Each field name is the lookup key itself: NLS matches the properties key
	 * AbstractLinkStateChangeOp_0 to this field character for character. Renaming a field without
	 * renaming its key, or the other way round, breaks the pairing. Fields must stay public,
	 * static and non-final because the loader assigns them by reflection after class loading, and
	 * a final field would not be assigned. A field whose key is missing from the bundle gets a
	 * missing-message placeholder from NLS instead of staying null.
	 */
	public static String AbstractLinkStateChangeOp_0;
	public static String AbstractStateChangeOp_0;
	public static String AbstractStateChangeOp_1;
	/**
	 * The part before the underscore means nothing to NLS. AcceptHunksOperation_0 and
	 * AcceptHunksOperation_1 are two separate keys that only share leading characters, and each is
	 * loaded and translated on its own.
	 */
	public static String AcceptHunksOperation_0;
	public static String AcceptHunksOperation_1;
	public static String ActiveWorkspaceManager_UpdateJobName;
	public static String AutoCommitManager_Errors;
	public static String AutoCommitManager_ProgressMessage;
	public static String ApoRepositoryProvider_ConnectingProjectSubTask;
	public static String ApoRepositoryProvider_DisconnectProjectSubTask;
	/**
	 * Numeric suffixes are part of the key and need not be contiguous: this group runs from 1 to 6
	 * and then jumps to 9. A new text needs a suffix not yet used with this prefix, plus a
	 * matching key added to the properties file. Two fields with the same name will not compile,
	 * and a bundle key with no field is simply never read through this class.
	 */
	public static String ApplyHunkOp_1;
	public static String ApplyHunkOp_2;
	public static String ApplyHunkOp_3;
	public static String ApplyHunkOp_4;
	public static String ApplyHunkOp_5;
	public static String ApplyHunkOp_6;
	public static String ApplyHunkOp_9;
	public static String ApplyPatchUtil_0;
	public static String ApplyPatchUtil_1;
	public static String ApplyPatchUtil_2;
	public static String ApplyPatchUtil_3;
	public static String ApplyStateChangeOp_6;
	public static String ApplyStateChangeOp_7;
	public static String ApplyStateChangeOp_8;
	/**
	 * Descriptive upper-case suffixes such as INCOMING or WORKITEM_LIST_GENERATOR are just as much
	 * plain key text as the numbers elsewhere. Mixing both styles in one class is allowed because
	 * NLS compares only the complete field name.
	 */
	public static String BaseChangeLogEntryVisitor_INCOMING;
	public static String BaseChangeLogEntryVisitor_MULTIPLE_WORKITEM_NUMBERS_AND_SINGLE_NAME;
	public static String BaseChangeLogEntryVisitor_OUTGOING;
	public static String BaseChangeLogEntryVisitor_WORKITEM_LIST_GENERATOR;
	public static String BaseChangeLogEntryVisitor_WORKITEM_NUMBER_AND_SUMMARY;
	public static String CancelRemoteChangesOperation_0;
	public static String CancelRemoteChangesOperation_3;
	public static String CancelRemoteChangesOperation_4;
	public static String CancelRemoteChangesOperation_5;
	public static String CancelRemoteChangesOperation_6;
	public static String ChangeLogCustomizer_UNRESOLVED_PATH;
	public static String ChangeSetNode_0;
	public static String ChangeSetNode_1;
	/**
	 * ChangeSetNode_10 sits between _1 and _2 because the list follows string sort order, not
	 * numeric order. NLS assigns by name, so where a declaration sits in the class has no effect
	 * on which text it receives.
	 */
	public static String ChangeSetNode_10;
	public static String ChangeSetNode_2;
	public static String ChangeSetNode_3;
	public static String ChangeSetNode_4;
	public static String ChangeSetNode_7;
	public static String ChangeSetNode_9;
	/**
	 * The CommitUtil entries come before ClearFileContentsOp, out of alphabetical order.
	 * Declaration order is irrelevant to loading, so a new field can go anywhere in the class
	 * body, provided it has no initializer of its own.
	 */
	public static String CommitUtil_0;
	public static String CommitUtil_1;
	public static String CommitUtil_2;
	public static String ClearFileContentsOp_1;
	public static String CompareToNode_10;
	public static String CompareToNode_11;
	public static String CompareToNode_12;
	public static String CompareToNode_16;
	public static String CompareToNode_4;
	public static String CompareToNode_6;
	public static String CompareToNode_7;
	public static String CompareToNode_8;
	public static String CompareToNode_9;
	public static String ComponentBaselineSetUtil_ProgressMessage;
	public static String ComponentBaselineUtil_ProgressMessage;
	public static String ComponentBaselineUtil_ProgressMessageInitialization;
	/**
	 * One of the larger numbered groups, with gaps such as 6, 8, 9 and then 31, 33. When adding a
	 * text here, search for the full candidate name first rather than reading the numbers in
	 * sequence, because the entries are not in numeric order: _31 follows _3 and _4 follows _39.
	 */
	public static String ComponentSyncContext_1;
	public static String ComponentSyncContext_2;
	public static String ComponentSyncContext_3;
	public static String ComponentSyncContext_31;
	public static String ComponentSyncContext_33;
	public static String ComponentSyncContext_34;
	public static String ComponentSyncContext_38;
	public static String ComponentSyncContext_39;
	public static String ComponentSyncContext_4;
	public static String ComponentSyncContext_40;
	public static String ComponentSyncContext_41;
	public static String ComponentSyncContext_42;
	public static String ComponentSyncContext_43;
	public static String ComponentSyncContext_44;
	public static String ComponentSyncContext_45;
	public static String ComponentSyncContext_46;
	public static String ComponentSyncContext_47;
	public static String ComponentSyncContext_48;
	public static String ComponentSyncContext_49;
	public static String ComponentSyncContext_5;
	public static String ComponentSyncContext_50;
	public static String ComponentSyncContext_51;
	public static String ComponentSyncContext_52;
	public static String ComponentSyncContext_53;
	public static String ComponentSyncContext_54;
	public static String ComponentSyncContext_55;
	public static String ComponentSyncContext_56;
	public static String ComponentSyncContext_57;
	public static String ComponentSyncContext_6;
	public static String ComponentSyncContext_61;
	public static String ComponentSyncContext_8;
	public static String ComponentSyncContext_9;
	/**
	 * A prefix can carry both descriptive and numbered suffixes, as with
	 * ComponentSyncManager_JobName here and the numbered ComponentSyncModel keys that follow. Each
	 * is still resolved independently by its full name.
	 */
	public static String ComponentSyncManager_JobName;
	public static String ComponentSyncModel_0;
	public static String ComponentSyncModel_16;
	public static String ComponentSyncModel_22;
	public static String ComponentSyncModel_23;
	public static String ComponentSyncModel_24;
	public static String ComponentSyncModel_25;
	public static String ComponentSyncModel_26;
	public static String ComponentSyncModel_27;
	public static String ComponentSyncModel_28;
	public static String ComponentSyncModel_29;
	public static String ComponentSyncModel_3;
	public static String ComponentSyncModel_4;
	public static String ComponentSyncUtil_AcceptChangeSetsJobName;
	public static String ComponentSyncUtil_AcceptJobName;
	public static String ComponentSyncUtil_AcceptPatchJobName;
	public static String ComponentSyncUtil_CheckinErrorMessage;
	public static String ComponentSyncUtil_CheckinProgress;
	public static String ComponentSyncUtil_ErrorMessage;
	public static String ContentPropertiesPreferenceManager_FileNamesAndExtensions;
	public static String ConflictItemNode_0;
	public static String CoreUtil_NO_FILE_OR_FOLDER;
	public static String CoreUtil_REFRESHING_PATH;
	public static String CoreUtil_REFRESHING_TO_PATH;
	public static String CreateEmptyFileOp_0;
	public static String CreateFolderOp_0;
	public static String DeleteFolderOp_0;
	public static String DeleteLinkOp_0;
	public static String EclipseChangeLogEntryVisitor_BASELINE_NAME_CREATOR;
	public static String EclipseChangeLogEntryVisitor_BASELINE_NAME_DATE;
	public static String EclipseChangeLogEntryVisitor_BASELINE_NAME_MISSING;
	public static String EclipseChangeLogEntryVisitor_BASELINE_NUMBER_NAME;
	public static String EclipseChangeLogEntryVisitor_BASELINE_TITLE;
	public static String EclipseChangeLogEntryVisitor_CHANGESET_AND_CREATOR;
	public static String EclipseChangeLogEntryVisitor_CHANGESET_AND_DATE;
	public static String EclipseChangeLogEntryVisitor_COMPONENT;
	public static String EclipseChangeLogEntryVisitor_COMPONENT_ADDED;
	public static String EclipseChangeLogEntryVisitor_COMPONENT_REMOVED;
	public static String EclipseChangeLogEntryVisitor_MISSING_CHANGESET_COMMENT;
	public static String EclipseChangeLogEntryVisitor_WORKITEM_TEXT_AND_CHANGESET_COMMENT;
	/**
	 * Nine keys with suffixes 0 through 8 and no gaps. Like every other field, each is assigned
	 * once during class initialization and keeps that value unless some code later writes to the
	 * public field.
	 */
	public static String EclipseFileStorage_0;
	public static String EclipseFileStorage_1;
	public static String EclipseFileStorage_2;
	public static String EclipseFileStorage_3;
	public static String EclipseFileStorage_4;
	public static String EclipseFileStorage_5;
	public static String EclipseFileStorage_6;
	public static String EclipseFileStorage_7;
	public static String EclipseFileStorage_8;
	public static String EclipseWorkspaceCommitOperation_ProgressMessage;
	public static String EclipseWorkspaceDeliverOperation_0;
	public static String EclipseWorkspaceMergeLoadMutator_0;
	public static String EclipseWorkspaceMergeLoadMutator_1;
	public static String EclipseWorkspaceMergeLoadMutator_10;
	public static String EclipseWorkspaceMergeLoadMutator_2;
	public static String EclipseWorkspaceMergeLoadMutator_3;
	public static String EclipseWorkspaceMergeLoadMutator_4;
	public static String EclipseWorkspaceMergeLoadMutator_5;
	public static String EclipseWorkspaceMergeLoadMutator_7;
	public static String EclipseWorkspaceMergeLoadMutator_8;
	public static String EclipseWorkspaceMergeLoadMutator_9;
	public static String EclipseWorkspaceMergeLoadMutator_ProgressMessage;
	public static String EclipseWorkspaceMergeLoadOperation_0;
	public static String EclipseWorkspaceMutator_0;
	public static String EclipseWorkspaceMutator_1;
	public static String EclipseWorkspaceMutator_10;
	public static String EclipseWorkspaceMutator_11;
	public static String EclipseWorkspaceMutator_12;
	public static String EclipseWorkspaceMutator_13;
	public static String EclipseWorkspaceMutator_14;
	public static String EclipseWorkspaceMutator_15;
	public static String EclipseWorkspaceMutator_2;
	public static String EclipseWorkspaceMutator_3;
	public static String EclipseWorkspaceMutator_4;
	public static String EclipseWorkspaceMutator_5;
	public static String EclipseWorkspaceMutator_6;
	public static String EclipseWorkspaceMutator_7;
	public static String EclipseWorkspaceMutator_8;
	public static String EclipseWorkspaceRestoreOperation_0;
	public static String EclipseWorkspaceRestoreOperation_1;
	/**
	 * EventManager_12 and EventManager_15 are listed before EventManager_2 because of string
	 * ordering. Finding the right key depends on its exact spelling, not on its place in the
	 * sequence.
	 */
	public static String EventManager_12;
	public static String EventManager_15;
	public static String EventManager_2;
	public static String EventManager_21;
	public static String EventManager_3;
	public static String EventManager_4;
	public static String EventManager_6;
	public static String EventManager_7;
	public static String EventManager_9;
	public static String ExternalCompareToolManager_CONTENT_ASSIST_LABELS_8;
	public static String ExternalCompareToolsUtil_0;
	public static String ExternalCompareToolsUtil_1;
	public static String ExternalCompareToolsUtil_2;
	public static String ExternalCompareToolsUtil_3;
	public static String ExternalCompareToolsUtil_4;
	public static String FileContentMerger_0;
	public static String FileContentMerger_1;
	public static String FileStorageUtil_0;
	/**
	 * FilesystemRestClient keys are split between two places in this class: here, and again just
	 * after the LocalConfiguration group. NLS assigns by name, so the split has no effect on
	 * loading, but a search for every text with this prefix has to cover both places.
	 */
	public static String FilesystemRestClient_0;
	public static String FilesystemRestClient_1;
	/**
	 * The problem message for the failed status when trying to convert sandboxes and a workspace exception was thrown
	 */
	public static String FilesystemRestClient_COMBINE_STATUS;
	/**
	 * Progress message when trying to convert sandboxes
	 */
	public static String FilesystemRestClient_CONVERTING_SANDBOX_STATUS;
	/**
	 * The reason text for a status when trying to remove directories from a workspace and one of the directories
	 * could not be deregistered
	 */
	public static String FilesystemRestClient_COULD_NOT_DEREGISTER_FOLDER;
	/**
	 * The reason text for a status when trying register a directory as a sandbox and it could not be locked
	 * on the repository side
	 */
	public static String FilesystemRestClient_COULD_NOT_LOCK_DIRECTORY;
	/**
	 * The progress message when deregistering a directory 
	 */
	public static String FilesystemRestClient_DEREGISTERING_SANDBOX;
	/**
	 * Both GET_IGNORE_RULES keys are loaded the same way as their documented neighbours. A
	 * descriptive suffix still has to match the properties key exactly, including case, since the
	 * match is case-sensitive.
	 */
	public static String FilesystemRestClient_GET_IGNORE_RULES_RUNNING_ON_DIRECTORY;
	public static String FilesystemRestClient_GET_IGNORE_RULES_TASKNAME;
	/**
	 * The progress status text when gathering repositories for auto-sharing
	 */
	public static String FilesystemRestClient_GETTING_REPO_LIST;
    public static String FilesystemRestClient_LOCK_ON_SANDBOX_FAILED;
    public static String FilesystemRestClient_JUST_ONE_OWNER_VERIFICATION__FAILED;
    public static String FilesystemRestClient_SANDBOX_ALREADY_OWNED;
	
	/**
	 * The largest group, with suffixes from 0 to 183 and many gaps. Because of string sort order,
	 * FilesystemHTMLGenerator_14 appears after _139 and _15 after _149. To check whether a suffix
	 * such as 161 exists, search for the full name instead of scanning; here _160 is followed
	 * directly by _162.
	 */
	public static String FilesystemHTMLGenerator_0;
	public static String FilesystemHTMLGenerator_1;
	public static String FilesystemHTMLGenerator_100;
	public static String FilesystemHTMLGenerator_102;
	public static String FilesystemHTMLGenerator_103;
	public static String FilesystemHTMLGenerator_104;
	public static String FilesystemHTMLGenerator_105;
	public static String FilesystemHTMLGenerator_106;
	public static String FilesystemHTMLGenerator_107;
	public static String FilesystemHTMLGenerator_111;
	public static String FilesystemHTMLGenerator_112;
	public static String FilesystemHTMLGenerator_113;
	public static String FilesystemHTMLGenerator_114;
	public static String FilesystemHTMLGenerator_115;
	public static String FilesystemHTMLGenerator_116;
	public static String FilesystemHTMLGenerator_117;
	public static String FilesystemHTMLGenerator_118;
	public static String FilesystemHTMLGenerator_119;
	public static String FilesystemHTMLGenerator_120;
	public static String FilesystemHTMLGenerator_121;
	public static String FilesystemHTMLGenerator_122;
	public static String FilesystemHTMLGenerator_123;
	public static String FilesystemHTMLGenerator_124;
	public static String FilesystemHTMLGenerator_125;
	public static String FilesystemHTMLGenerator_126;
	public static String FilesystemHTMLGenerator_127;
	public static String FilesystemHTMLGenerator_128;
	public static String FilesystemHTMLGenerator_129;
	public static String FilesystemHTMLGenerator_130;
	public static String FilesystemHTMLGenerator_131;
	public static String FilesystemHTMLGenerator_132;
	public static String FilesystemHTMLGenerator_133;
	public static String FilesystemHTMLGenerator_134;
	public static String FilesystemHTMLGenerator_135;
	public static String FilesystemHTMLGenerator_136;
	public static String FilesystemHTMLGenerator_137;
	public static String FilesystemHTMLGenerator_138;
	public static String FilesystemHTMLGenerator_139;
	public static String FilesystemHTMLGenerator_14;
	public static String FilesystemHTMLGenerator_140;
	public static String FilesystemHTMLGenerator_141;
	public static String FilesystemHTMLGenerator_142;
	public static String FilesystemHTMLGenerator_143;
	public static String FilesystemHTMLGenerator_144;
	public static String FilesystemHTMLGenerator_145;
	public static String FilesystemHTMLGenerator_146;
	public static String FilesystemHTMLGenerator_147;
	public static String FilesystemHTMLGenerator_148;
	public static String FilesystemHTMLGenerator_149;
	public static String FilesystemHTMLGenerator_15;
	public static String FilesystemHTMLGenerator_150;
	public static String FilesystemHTMLGenerator_151;
	public static String FilesystemHTMLGenerator_152;
	public static String FilesystemHTMLGenerator_153;
	public static String FilesystemHTMLGenerator_154;
	public static String FilesystemHTMLGenerator_155;
	public static String FilesystemHTMLGenerator_156;
	public static String FilesystemHTMLGenerator_157;
	public static String FilesystemHTMLGenerator_158;
	public static String FilesystemHTMLGenerator_159;
	public static String FilesystemHTMLGenerator_16;
	public static String FilesystemHTMLGenerator_160;
	public static String FilesystemHTMLGenerator_162;
	public static String FilesystemHTMLGenerator_163;
	public static String FilesystemHTMLGenerator_164;
	public static String FilesystemHTMLGenerator_165;
	public static String FilesystemHTMLGenerator_166;
	public static String FilesystemHTMLGenerator_167;
	public static String FilesystemHTMLGenerator_168;
	public static String FilesystemHTMLGenerator_169;
	public static String FilesystemHTMLGenerator_17;
	public static String FilesystemHTMLGenerator_170;
	public static String FilesystemHTMLGenerator_171;
	public static String FilesystemHTMLGenerator_172;
	public static String FilesystemHTMLGenerator_173;
	public static String FilesystemHTMLGenerator_174;
	public static String FilesystemHTMLGenerator_175;
	public static String FilesystemHTMLGenerator_176;
	public static String FilesystemHTMLGenerator_177;
	public static String FilesystemHTMLGenerator_178;
	public static String FilesystemHTMLGenerator_179;
	public static String FilesystemHTMLGenerator_180;
	public static String FilesystemHTMLGenerator_181;
	public static String FilesystemHTMLGenerator_182;
	public static String FilesystemHTMLGenerator_183;
	public static String FilesystemHTMLGenerator_19;
	public static String FilesystemHTMLGenerator_20;
	public static String FilesystemHTMLGenerator_21;
	public static String FilesystemHTMLGenerator_22;
	public static String FilesystemHTMLGenerator_23;
	public static String FilesystemHTMLGenerator_24;
	public static String FilesystemHTMLGenerator_25;
	public static String FilesystemHTMLGenerator_26;
	public static String FilesystemHTMLGenerator_27;
	public static String FilesystemHTMLGenerator_28;
	public static String FilesystemHTMLGenerator_29;
	public static String FilesystemHTMLGenerator_30;
	public static String FilesystemHTMLGenerator_32;
	public static String FilesystemHTMLGenerator_33;
	public static String FilesystemHTMLGenerator_34;
	public static String FilesystemHTMLGenerator_35;
	public static String FilesystemHTMLGenerator_37;
	public static String FilesystemHTMLGenerator_38;
	public static String FilesystemHTMLGenerator_39;
	public static String FilesystemHTMLGenerator_40;
	public static String FilesystemHTMLGenerator_41;
	public static String FilesystemHTMLGenerator_42;
	public static String FilesystemHTMLGenerator_43;
	public static String FilesystemHTMLGenerator_44;
	public static String FilesystemHTMLGenerator_45;
	public static String FilesystemHTMLGenerator_46;
	public static String FilesystemHTMLGenerator_47;
	public static String FilesystemHTMLGenerator_49;
	public static String FilesystemHTMLGenerator_50;
	public static String FilesystemHTMLGenerator_51;
	public static String FilesystemHTMLGenerator_52;
	public static String FilesystemHTMLGenerator_53;
	public static String FilesystemHTMLGenerator_54;
	public static String FilesystemHTMLGenerator_55;
	public static String FilesystemHTMLGenerator_56;
	public static String FilesystemHTMLGenerator_57;
	public static String FilesystemHTMLGenerator_59;
	public static String FilesystemHTMLGenerator_61;
	public static String FilesystemHTMLGenerator_63;
	public static String FilesystemHTMLGenerator_64;
	public static String FilesystemHTMLGenerator_65;
	public static String FilesystemHTMLGenerator_66;
	public static String FilesystemHTMLGenerator_67;
	public static String FilesystemHTMLGenerator_68;
	public static String FilesystemHTMLGenerator_69;
	public static String FilesystemHTMLGenerator_71;
	public static String FilesystemHTMLGenerator_73;
	public static String FilesystemHTMLGenerator_74;
	public static String FilesystemHTMLGenerator_75;
	public static String FilesystemHTMLGenerator_76;
	public static String FilesystemHTMLGenerator_77;
	public static String FilesystemHTMLGenerator_78;
	public static String FilesystemHTMLGenerator_80;
	public static String FilesystemHTMLGenerator_81;
	public static String FilesystemHTMLGenerator_82;
	public static String FilesystemHTMLGenerator_83;
	public static String FilesystemHTMLGenerator_84;
	public static String FilesystemHTMLGenerator_85;
	public static String FilesystemHTMLGenerator_86;
	public static String FilesystemHTMLGenerator_87;
	public static String FilesystemHTMLGenerator_88;
	public static String FilesystemHTMLGenerator_89;
	public static String FilesystemHTMLGenerator_90;
	public static String FilesystemHTMLGenerator_91;
	public static String FilesystemHTMLGenerator_92;
	public static String FilesystemHTMLGenerator_93;
	public static String FilesystemHTMLGenerator_94;
	public static String FilesystemHTMLGenerator_95;
	public static String FilesystemHTMLGenerator_96;
	public static String FilesystemHTMLGenerator_97;
	public static String FilesystemHTMLGenerator_98;
	public static String FilesystemHTMLGenerator_99;
	/**
	 * These two COMMENT_HISTORY fields close the generator group with descriptive suffixes. They
	 * resolve through the same bundle and the same reflective pass as the numbered entries above.
	 */
	public static String FilesystemHTMLGenerator_COMMENT_HISTORY_COMMENT_AUTHOR_DATE;
	public static String FilesystemHTMLGenerator_COMMENT_HISTORY_INTROLABEL;
	/**
	 * LocalConfiguration_39 is declared between _12 and _14, out of numeric and string order. Its
	 * position makes no difference, because each field receives its text purely by matching its
	 * own name.
	 */
	public static String LocalConfiguration_6;
	public static String LocalConfiguration_7;
	public static String LocalConfiguration_10;
	public static String LocalConfiguration_11;
	public static String LocalConfiguration_12;
	public static String LocalConfiguration_39;
	public static String LocalConfiguration_14;
	public static String LocalConfiguration_16;
	public static String LocalConfiguration_17;
	public static String LocalConfiguration_20;
	public static String LocalConfiguration_21;
	public static String LocalConfiguration_23;
	public static String LocalConfiguration_24;
	public static String LocalConfiguration_27;
	public static String LocalConfiguration_28;
	public static String LocalConfiguration_30;
	public static String LocalConfiguration_31;
	public static String LocalConfiguration_33;
	public static String LocalConfiguration_34;
	public static String LocalConfiguration_36;
	public static String LocalConfiguration_37;
	public static String LocalConfiguration_38;
	/**
	 * The second part of the FilesystemRestClient keys. They are loaded together with the first
	 * part in the same single initialization pass, since NLS treats every qualifying static field
	 * of the class alike, wherever it appears.
	 */
	public static String FilesystemRestClient_REFRESH_ROOT_DIRECTORY;
	public static String FilesystemRestClient_REGISTER_STATUS;
	public static String FilesystemRestClient_SPECIFIC_PROBLEM_FOR_DIRECTORY;
	public static String FilesystemUtil_CouldNotCreateFolder;
	public static String FolderManipulationUtil_0;
	/**
	 * The underscore inside the FSD_IgnoreManagerEventConnector prefix is not a separator to NLS.
	 * The key is the whole identifier, for example FSD_IgnoreManagerEventConnector_3, and the
	 * properties entry must spell it exactly that way.
	 */
	public static String FSD_IgnoreManagerEventConnector_0;
	public static String FSD_IgnoreManagerEventConnector_1;
	public static String FSD_IgnoreManagerEventConnector_2;
	public static String FSD_IgnoreManagerEventConnector_3;
	public static String FSD_IgnoreManagerEventConnector_4;
	public static String FSD_IgnoreManagerEventConnector_5;
	public static String HistoryReverseChangesAction_0;
	public static String HistoryReverseChangesAction_1;
	public static String IgnoreOperation_ErrorMessageComponents;
	public static String IgnoreOperation_FINDING_FILES_AND_DIRECTORIES_TO_REFRESH;
	public static String IgnoreOperation_FindingChangesProgressMessage;
	public static String IgnoreOperation_FindingIgnoresProgressMessage;
	public static String IgnoreOperation_GetUndoListProgressMessage;
	public static String IgnoreOperation_IGNORE_OPERATION_FAILED;
	public static String IgnoreOperation_RemovingIgnoresProgressMessage;
	public static String IgnoreOperation_SubTask;
	public static String IgnoreOperation_UpdatingProgressMessage;
	public static String IgnoresUtil_LOOKING_FOR_IGNORED_FILES_OR_FOLDERS_ON_LOCAL_DISK;
	public static String IgnoresUtil_PROGRESS_MESSAGE;
	public static String LinkedResourceIgnoreProvider_0;
	public static String LinkedResourceIgnoreProvider_1;
	public static String LoadFileUtil_0;
	public static String LoadFileUtil_1;
	public static String LoadFileUtil_2;
	public static String LoadFileUtil_3;
	public static String LoadFileUtil_PATH_IS_SYMBOLIC_LINK;
	public static String LoadUtil_1;
	public static String LocalChangeSource_2;
	public static String LocalChangeSource_3;
	public static String LocalChangeSource_4;
	public static String LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList;
	public static String LocalSynchronizationManager_JobName;
	public static String LockCache_0;
	public static String LockCache_1;
	public static String ModelMutator_0;
	public static String ModelMutator_1;
	public static String ModelMutator_2;
	public static String ModelMutator_3;
	public static String ModelUtil_5;
	public static String ModelUtil_7;
	public static String MoveDeleteHook_0;
	public static String MultiComponentSyncContext_0;
	public static String MovableResource_0;
	public static String MovableResource_1;
	public static String MovableResource_NoShareableForTargetPath;
	public static String MoveFileOp_1;
	public static String MoveFileOp_2;
	public static String MoveFileOp_3;
	public static String MoveFileOp_4;
	public static String OfflineManager_2;
	public static String OfflineManager_3;
	public static String OfflineManager_4;
	public static String OfflineManager_ErrorsOccurred;
	/**
	 * Suffixes here appear as 1, 2, 20, 21, 3, 6, 8, 9 and then 10 to 19. The mixed order comes
	 * from sorting and has no runtime effect, but it makes gaps such as 4, 5, 7 and 18 easy to
	 * miss when choosing a new suffix.
	 */
	public static String OpenConflictInExternalCompareOperation_1;
	public static String OpenConflictInExternalCompareOperation_2;
	public static String OpenConflictInExternalCompareOperation_20;
	public static String OpenConflictInExternalCompareOperation_21;
	public static String OpenConflictInExternalCompareOperation_3;
	public static String OpenConflictInExternalCompareOperation_6;
	public static String OpenConflictInExternalCompareOperation_8;
	public static String OpenConflictInExternalCompareOperation_9;
	public static String OpenConflictInExternalCompareOperation_10;
	public static String OpenConflictInExternalCompareOperation_11;
	public static String OpenConflictInExternalCompareOperation_12;
	public static String OpenConflictInExternalCompareOperation_13;
	public static String OpenConflictInExternalCompareOperation_14;
	public static String OpenConflictInExternalCompareOperation_15;
	public static String OpenConflictInExternalCompareOperation_16;
	public static String OpenConflictInExternalCompareOperation_17;
	public static String OpenConflictInExternalCompareOperation_19;
	public static String OpenShareableInExternalCompareOperation_1;
	public static String OpenShareableInExternalCompareOperation_3;
	public static String OpenShareableInExternalCompareOperation_5;
	public static String OpenShareableInExternalCompareOperation_8;
	public static String OpenFileItemInExternalCompareOperation_1;
	public static String OpenFileItemInExternalCompareOperation_4;
	public static String OutOfSyncCache_0;
	public static String OutOfSyncCache_1;
	public static String PatchModel_0;
	public static String PatchModel_1;
	public static String PatchModel_JobName;
	public static String ProjectCreator_0;
	public static String RefreshUtil_0;
	public static String ResourceContentExaminer_0;
	public static String ResourceContentExaminer_1;
	public static String ResourceFileStore_0;
	public static String ResourceSharingManager_0;
	public static String ResourceUtil_0;
	public static String ResourceUtil_1;
	public static String RestoreFileOperation_0;
	public static String RestoreFileOperation_1;
	public static String RestoreFileOperation_2;
	public static String RestoreFileOperation_3;
	public static String SandboxClaimer_STORING_DIRECTORY_PATH;
	public static String SandboxPersistence_0;
	public static String ShareableResource_0;
	public static String ShareableResource_1;
	public static String ShareableResource_2;
	public static String ShareableResource_3;
	public static String ShareableResource_4;
	public static String ShareableResource_5;
	public static String ShareableResource_6;
	public static String ShareUtil_0;
	public static String ShareUtil_7;
	public static String ShareUtil_8;
	public static String ShareUtil_DELETING_IGNORE_FILE;
	public static String ShareUtil_EXCEPTION_WHILE_LOCKED;
	public static String ShareUtil_FAILED_TO_PURGE_IGNORES;
	public static String ShareUtil_FAILURE_CREATING_IGNORE_RULE;
	public static String ShareUtil_PURGING_IGNORES_FROM_PROJECT;
	public static String SuspendedNode_0;
	public static String SyncViewDTOUtil_0;
	public static String SyncViewDTOUtil_1;
	public static String TargettedPatchOp_0;
	public static String UndoChangesUtil_0;
	public static String UserLockCache_0;
	public static String VerbatimChangeLogEntryVisitor_BASELINE_MESSAGE;
	public static String VerbatimChangeLogEntryVisitor_CHANGE_SET_MESSAGE;
	public static String VerbatimChangeLogEntryVisitor_COMPONENT_MESSAGE;
	public static String VerbatimChangeLogEntryVisitor_INCOMING;
	public static String VerbatimChangeLogEntryVisitor_OUTGOING;
	public static String VerbatimChangeLogEntryVisitor_ROOT_MESSAGE;
	public static String VerbatimChangeLogEntryVisitor_UNKNOWN_TYPE_MESSAGE;
	public static String VerbatimChangeLogEntryVisitor_VERSIONABLE_MESSAGE;
	public static String VerbatimChangeLogEntryVisitor_WORK_ITEM_MESSAGE;
	public static String VerifyOutOfSyncUtil_0;
	public static String VerifyOutOfSyncUtil_1;
	public static String VerifyOutOfSyncUtil_2;
	
	//HistoryCategorizer
    public static String HistoryBin_IN_MORE_THAN_ONE_DAY;
    /**
     * The HistoryBin keys are named by time span rather than numbered. Each still maps to exactly
     * one bundle entry, so a new span needs both a field here and a matching key, or the field
     * shows the missing-message placeholder.
     */
    public static String HistoryBin_IN_N_DAYS;
    public static String HistoryBin_IN_N_HOURS;
    public static String HistoryBin_IN_N_MINUTES;
    public static String HistoryBin_IN_ONE_DAY;
    public static String HistoryBin_IN_ONE_HOUR; 
    public static String HistoryBin_IN_ONE_MINUTE;
    public static String HistoryBin_LAST_WEEK;
    public static String HistoryBin_MORE_THAN_ONE_DAY_AGO;
    public static String HistoryBin_N_DAYS_AGO;
    public static String HistoryBin_N_HOURS_AGO;
    public static String HistoryBin_N_MINUTES_AGO;
    public static String HistoryBin_NEXT_WEEK;
    public static String HistoryBin_NOW;
    public static String HistoryBin_ONE_DAY_AGO;
    public static String HistoryBin_ONE_HOUR_AGO;
    public static String HistoryBin_ONE_MINUTE_AGO;
    public static String HistoryBin_TOMORROW;
    public static String HistoryBin_YESTERDAY;

    /**
     * HistoryItem_LAST_WEEK and HistoryBin_LAST_WEEK, like the two YESTERDAY fields, are distinct
     * keys with independent texts because the prefix is part of the name. Changing one translation
     * leaves the other untouched.
     */
    public static String HistoryItem_0;
    public static String HistoryItem_BEFORE_LAST_YEAR;
    public static String HistoryItem_EARLIER_THIS_MONTH;
    public static String HistoryItem_EARLIER_THIS_WEEK;
    public static String HistoryItem_EARLIER_THIS_YEAR;
    public static String HistoryItem_LAST_MONTH; 
    public static String HistoryItem_LAST_WEEK;
    public static String HistoryItem_LAST_YEAR;
    public static String HistoryItem_UNKNOWN_DATE;
    public static String HistoryItem_YESTERDAY;
    public static String WorkspaceUpdateUtil_FINDSHAREABLES_ERROR;
    public static String WorkspaceUpdateUtil_POPULATING_RESULT_FOR_REMOTE_WORKSPACE;
    public static String WorkspaceUpdateUtil_POPULATING_RESULT_FOR_REMOTE_WORKSPACE_AND_COMPONENT;
    public static String WorkspaceUpdateUtil_POPULATING_RESULT_OBJECT;
    /**
     * Static field initializers and static blocks run in textual order. None of these fields has
     * an initializer, so the static block below is what sets them. If a field were given an
     * initializer, NLS would overwrite that value whenever its key is present in the bundle.
     */
    public static String WorkItemNode_0;
    
    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Keeps the class from being instantiated; every value lives in the static fields set during
     * class initialization. The JVM runs the static initializer once, under its
     * class-initialization lock, before the first read of any field. Any thread therefore sees the
     * loaded texts without extra synchronization, as long as nothing writes to the fields later.
     */
    private Messages() {}
}
