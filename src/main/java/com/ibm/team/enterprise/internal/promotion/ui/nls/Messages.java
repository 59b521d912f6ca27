/*
 * Supplies the promotion UI's user-visible text as public static String fields that the Eclipse
 * NLS mechanism fills from a properties bundle. The static initializer calls
 * NLS.initializeMessages once, when the class is first used. That call reads the bundle and
 * assigns each field the value of the key whose name matches the field's name exactly. Callers
 * then read the fields directly, with no lookup or instance at run time. Adding a message
 * therefore takes two matching edits: a field here and a key with the same name in the bundle.
 */
package com.ibm.team.enterprise.internal.promotion.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS follows the Eclipse message-class pattern. initializeMessages scans only the
 * fields declared by the class passed to it, here Messages.class, and reads them by reflection.
 * Nothing inherited from NLS is filled.
 */
public class Messages extends NLS {
	/**
	 * NLS turns this dotted base name into a resource path by replacing dots with slashes and
	 * adding locale suffixes plus ".properties". For a German-Germany locale it looks at
	 * messages_de_DE, then messages_de, then messages. A key found in a more specific file keeps
	 * that value, and the less specific files only fill keys still unset. The field is private and
	 * final, so the NLS field scan passes over it and never overwrites it. The NON-NLS marker
	 * tells Eclipse's string-externalization check that this literal is not for translation.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.promotion.ui.nls.messages"; //$NON-NLS-1$
	/**
	 * NLS fills a field only if it is public and static and not final. Marking any of these fields
	 * final, or making it non-public, makes the scan skip it, and it stays null. Until the static
	 * block has run every field is null, but the JVM runs class initialization before any outside
	 * read of a field completes.
	 */
	public static String PromotionConfigurationEditor_CONFIG_SECTION_TITLE;
  public static String PromotionConfigurationEditor_CONFIG_SECTION_DESCRIPTION;
  public static String PromotionConfigurationEditor_CONFIG_SOURCE_LABEL;
  public static String PromotionConfigurationEditor_CONFIG_TARGET_LABEL;
  public static String PromotionConfigurationEditor_CONFIG_BUTTON_BROWSE;
  public static String PromotionConfigurationEditor_CONFIG_COMPONENT_LABEL;
  public static String PromotionConfigurationEditor_CONFIG_BUTTON_SELECTALL;
  public static String PromotionConfigurationEditor_CONFIG_BUTTON_DESELECT;
  public static String PromotionConfigurationEditor_TARGET_SECTION_TITLE;
  public static String PromotionConfigurationEditor_TARGET_SECTION_DESCRIPTION;
  public static String PromotionConfigurationEditor_PLATFORM_SECTION_TITLE;
  public static String PromotionConfigurationEditor_TARGET_BUTTON_GENERATE;
  public static String PromotionConfigurationEditor_TARGET_BUTTON_CUSTOM;
  public static String PromotionConfigurationEditor_TARGET_BUILDFILE_LABEL;
  public static String PromotionConfigurationEditor_TARGET_BUILDFILE_DESCRIPTION;
  public static String PromotionConfigurationEditor_TARGET_BUILDTARGET_LABEL;
  /**
   * Each field's text comes only from its own key, even when several fields share a prefix. The
   * four fields ending in _REQUIRED each need their own entry in the bundle.
   */
  public static String PromotionConfigurationEditor_BUILD_FILE_REQUIRED;
  public static String PromotionConfigurationEditor_DESTINATION_DIR_REQUIRED;
  public static String PromotionConfigurationEditor_SOURCE_BUILDDEF_REQUIRED;
  public static String PromotionConfigurationEditor_TARGET_BUILDDEF_REQUIRED;
  public static String PromotionConfigurationEditor_ZOS_SCRIPT_LABEL;
  public static String PromotionConfigurationEditor_TEMPORARY_PDS_PREFIX_LABEL;
  public static String PromotionConfigurationEditor_TEMPORARY_PDS_PREFIX_TOOLTIP;
  public static String PromotionConfigurationEditor_TARGET_WORKINGDIR_LABEL;
  public static String PromotionConfigurationEditor_ERROR_NOBUILDRESULT;
  public static String PromotionConfigurationEditor_ERROR_NOBUILDRESULTCOMPONENTS;
  public static String PromotionConfigurationEditor_ERROR_ITEMNOTFOUND;
  public static String PromotionConfigurationEditor_NO_SNAPSHOT_TITLE;
  public static String PromotionConfigurationEditor_TARGET_WORKINGDIR_DESC;
  public static String PromotionConfigurationEditor_WARNING_NOCOMPONENTS;
  public static String PromotionConfigurationEditor_DIFFERENT_TEMPLATE_ERROR;
  public static String PromotionConfigurationEditor_IBMI_PRE_COMMAND_LABEL;
  public static String PromotionConfigurationEditor_IBMI_POST_COMMAND_LABEL;
  public static String PromotionConfigurationEditor_SKIP_TIMESTAMP_CHECK_LABEL;
  public static String PromotionConfigurationEditor_CREATE_SNAPSHOT_LABEL;
  public static String PromotionConfigurationEditor_BUTTON_BUILDMAPLINKS;
  public static String PromotionConfigurationEditor_SECTION_IBMI_PF;
  public static String PromotionConfigurationEditor_SECTION_IBMI_PF_DESCRIPTION;
  public static String PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_DEFAULT;
  public static String PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_MIGRATE;
  public static String PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_USRCMD;
  public static String PromotionConfigurationEditor_PF_USRCMD_NOT_VALID;
  
  /**
   * The SHORT and LONG hostname fields are separate keys. If only one of a pair is present in the
   * bundle, the other gets NLS's placeholder text rather than borrowing its partner's value.
   */
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_MISMATCH_SHORT;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_MISMATCH_LONG;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_SOURCE_MISMATCH_SHORT;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_SOURCE_MISMATCH_LONG;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_TARGET_MISMATCH_SHORT;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_TARGET_MISMATCH_LONG;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_INVALID_SHORT;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_INVALID_LONG;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_EMPTY_SHORT;
  public static String PromotionConfigurationEditor_ERROR_HOSTNAME_EMPTY_LONG;
  public static String PromotionConfigurationEditor_ERROR_GATEWAY_SCRIPT_EMPTY;
  public static String PromotionConfigurationEditor_ERROR_INVALID_DATASET_FORMAT;
  
  /**
   * When no key matches a field, NLS still assigns a non-null value: a "NLS missing message"
   * string naming the field and the bundle. For example, a bundle without
   * PromotionConfigurationEditor_JOBNAME_PENDING leaves that field holding the placeholder naming
   * PromotionConfigurationEditor_JOBNAME_PENDING and
   * com.ibm.team.enterprise.internal.promotion.ui.nls.messages, so the UI shows that text instead
   * of failing.
   */
  public static String PromotionConfigurationEditor_JOBNAME_FETCHCOMPONENTS;
  public static String PromotionConfigurationEditor_JOBNAME_PENDING;
  public static String PromotionConfigurationEditor_JOBNAME_RESOLVEBUILDDEF;
  public static String PromotionConfigurationEditor_STREAM_NOT_SUPPORT_SCANNING_WARNING;

  public static String PromotionConfigurationEditor_SCD_SCANNING_DIALOG_TITLE;
  public static String PromotionConfigurationEditor_SCD_SCANNING_DIALOG_PROMPT;
  public static String PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_JOB;
  public static String PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_FAILED;
  
  public static String PromotionConfigurationEditor_JOBNAME_LOAD_WI_PROMOTION_SETTINGS;
  
  /**
   * Field names are used verbatim as keys, including their class-style prefixes. Renaming a field
   * such as TeamArtifactsView_PROMOTION_NODE_LABEL in Java without renaming the key in every
   * locale's file makes the field fall back to placeholder text.
   */
  public static String TeamArtifactsView_PROMOTION_NODE_LABEL;

  public static String PromotionDefinition_NEW_PROMOTION_DEFINITION_ACTION_LABEL;

  public static String PromotionDefinition_NewPromotionWizard_WIZARD_TITLE;

  public static String PromotionDefinition_NewPromotionWizard_PROMOTION_CONTEXT_TEAM_AREA;
  
  public static String PromotionDefinition_TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE;

  public static String PromotionDefinition_TemplateDefinitionSelectionPage_GENERAL_INFO_DESC;
  
  public static String PromotionDefinition_TemplateSelectionPage_LABEL_PACKAGE_PLATFORMS;

  public static String PromotionDefinition_PromotionAdditionalConfigPage_DESCRIPTION;
  
  public static String PromotionConfigurationEditor_TAB_TITLE_GENERAL;
  
  public static String PromotionConfigurationEditor_TAB_TITLE_COMPONENT;
  
  public static String PromotionConfigurationEditor_TAB_TITLE_WORKITEM;

  public static String PromotionInitialPage_WIZARD_TITLE;
  
  public static String PromotionInitialPage_WIZARD_DESCRIPTION;
  
  public static String PromotionInitialPage_CREATE_SCRATCH;
  
  public static String PromotionInitialPage_CREATE_COPY;
  
  public static String PromotionInitialPage_PROCESS_AREA_LABEL;
  
  public static String InitialPage_NO_PROMOTION_FOUND;
  
  /**
   * Keys in the bundle that have no field here are never assigned to anything. Removing a field
   * therefore just leaves its key unread rather than causing an error.
   */
  public static String AntzConfigurationEditor_CONFIG_SECTION_TEXT;
  public static String AntzConfigurationEditor_CONFIG_SECTION_DESCRIPTION;
  public static String AntzConfigurationEditor_ANT_HOME_LABEL;
  public static String AntzConfigurationEditor_ANT_HOME_DESC;
  public static String AntzConfigurationEditor_ANT_ARGS_LABEL;
  public static String AntzConfigurationEditor_ANT_ARGS_DESC;
  public static String AntzConfigurationEditor_WORKING_DIR_LABEL;
  public static String AntzConfigurationEditor_WORKING_DIR_DESC;
  public static String AntzConfigurationEditor_JAVA_HOME_LABEL;
  public static String AntzConfigurationEditor_JAVA_HOME_DESC;
  public static String AntzConfigurationEditor_VM_ARGS_LABEL;
  public static String AntzConfigurationEditor_VM_ARGS_DESC;
  public static String AntzConfigurationEditor_PROPERTIES_LABEL;
  public static String AntzConfigurationEditor_PROPERTIES_DESC;
  
  /**
   * The JVM initializes this class once. Any thread that touches a field during that time waits
   * until the static block finishes, so no thread sees a half-filled set of messages.
   */
  public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;
  
  public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES;
  
  public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY;
  
  /**
   * The fields hold the raw bundle text. Any substitution of arguments into placeholders happens
   * where a caller formats the string, not here.
   */
  public static String FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X;
  
  // ----------------------------------------------------------------------
    // PromoteBuildResultDialog
    
    public static String PromoteBuildResultDialog_Label;
    
    /**
     * The values are read once, when the class is loaded. Changing the default locale afterwards
     * does not reload them, so the text stays in the locale that was in effect at first use.
     */
    public static String PromoteBuildResultDialog_Description;
    
    public static String PromoteBuildResultDialog_Description_Long;
    
    public static String PromoteBuildResultDialog_PromoteButtonLabel;
    
    public static String PromoteBuildResultDialog_PromoteMetadataCheckboxLabel;
    
    public static String PromoteBuildResultDialog_PromoteMetadataCheckboxDescription;
    
    public static String PromoteBuildResultDialog_PromoteSourceFilesCheckboxLabel;
    
    public static String PromoteBuildResultDialog_PromoteSourceFilesCheckboxDescription;
    
    public static String PromoteBuildResultDialog_RequestTargetBuildCheckboxLabel;
    
    public static String PromoteBuildResultDialog_RequestTargetBuildCheckboxDescription;
    
    public static String PromoteBuildResultDialog_SubsetSelectionWarning;
    
    public static String PromoteBuildResultDialog_NoSelectionError;
    
    public static String PromoteBuildResultDialog_Status_SourceCode;
    
    public static String PromoteBuildResultDialog_Status_Metadata;
    
    public static String PromoteBuildResultDialog_Status_TargetBuild;
    
    public static String PromoteBuildResultDialog_Status_Finished;
    
    /**
     * The key must match this field's mixed casing exactly, lowercase "dialog" included. Key
     * lookup is case-sensitive, so a key spelled PromoteBuildResultDialog_Status_TaskCompleted
     * would not fill this field.
     */
    public static String PromoteBuildResultdialog_Status_TaskCompleted;
    
    // ----------------------------------------------------------------------
    // PromoteMetadataOperation
    
    public static String PromoteMetadataOperation_Label;
    
    /**
     * A key present in the bundle with an empty value gives an empty string, not the
     * missing-message placeholder. An empty label therefore comes from the bundle, not from a
     * failed lookup.
     */
    public static String PromoteMetadataOperation_BuildResultLabel;
    
    // ----------------------------------------------------------------------
    // PromoteSourceFilesOperation
    
    public static String PromoteSourceFilesOperation_Label;
    
    // ----------------------------------------------------------------------
    // RequestTargetBuildOperation
    
    public static String RequestTargetBuildOperation_Label;
    
    public static String PromoteError_ContainNoSnapshot;
    
    public static String Promote_ErrorLabel;
    
    public static String Promote_ErrorMessage;
    
    public static String Promote_ErrorMessage2;
    
    // ----------------------------------------------------------------------
    // PromoteBuildResultDialog
    
    public static String PromoteBuildResultDialog_INIT_ERROR_TITLE;
    
    public static String PromoteBuildResultDialog_INIT_ERROR_TEXT;
    
    // ----------------------------------------------------------------------
    // PromoteLog
    
    public static String PromoteLog_StartOperation;
    
    public static String PromoteLog_EndOperation;
    
    public static String PromoteLog_ErrorRunningOperation;
    
    public static String PromoteLog_ID;
    
    public static String PromoteLog_Label;
    
    public static String PromoteLog_Status;
    
    public static String PromoteLog_URL;
    
    public static String PromoteLog_Name;
    
    public static String PromoteLog_SourceBuildDefinitionInfo;
    
    public static String PromoteLog_SourceBuildResultInfo;
    
    public static String PromoteLog_TargetBuildDefinitionInfo;
    
    public static String PromoteLog_TargetBuildResultInfo;
    
    public static String PromoteLog_SourceStreamInfo;
    
    public static String PromoteLog_TargetStreamInfo;
    
    public static String PromoteLog_SourceCodeDataPromotion;
    
    public static String PromoteLog_CompletePromotionLogName;
    
    public static String PromoteLog_CompletePromotionLogLabel;
    
    /**
     * These fields are shared mutable statics. An assignment from anywhere changes the text that
     * every later reader in the same class loader sees.
     */
    public static String PromotionAction_Component;
    public static String PromotionAction_WorkItems;
    public static String PromotionAction_ErrorDialog_Title;
    public static String PromotionAction_ConfirmationDialog_Title;
    public static String PromotionAction_ConfirmationDialog_Message_Stream;
    public static String PromotionAction_ConfirmationDialog_Message_Build;
    
    // ----------------------------------------------------------------------
    // PromotionBuildConfigurationEditor
    public static String PromotionBuildConfigurationEditor_ASP_MUST_BE_SPECIFIED;
    /**
     * A field added in Java only gets its value at the next class initialization. Adding the
     * matching key to the bundle alone does nothing until this class declares a field with the
     * same name.
     */
    public static String PromotionBuildConfigurationEditor_ASP_NAME_NOT_VALID;
    public static String PromotionBuildConfigurationEditor_ASP_NAME_TEXT_LABEL;
    public static String PromotionBuildConfigurationEditor_SET_ASP_BUTTON_TEXT;
   
    // ----------------------------------------------------------------------
    // PromotionWorkItemPreviewWizardPage 
    
    public static String PromotionWorkItemPreviewWizardPage_BUTTON_PREVIEW;
    
    /**
     * Fields within a section may appear in any order. NLS matches by name, not by position, so
     * reordering fields or keys does not change any value.
     */
    public static String PromotionWorkItemPreviewWizardPage_BUTTON_VIEW;
    
    public static String PromotionWorkItemPreviewWizardPage_BUTTON_EXPORT;
    
    public static String PromotionWorkItemPreviewWizardPage_BUTTON_REPORTFILE;
    
    public static String PromotionWorkItemPreviewWizardPage_DESCRIPTION;
    
    public static String PromotionWorkItemPreviewWizardPage_ERROR_NOREPORTFILE;
    
    public static String PromotionWorkItemPreviewWizardPage_ERROR_UNSUPPORTED_OUTPUTTYPE;
    
    public static String PromotionWorkItemPreviewWizardPage_ERROR_BROWSERINIT_MESSAGE;

    public static String PromotionWorkItemPreviewWizardPage_ERROR_BROWSERINIT_BUTTON;

    public static String PromotionWorkItemPreviewWizardPage_ERROR_OUTPUTFILE_EXIST;

    public static String PromotionWorkItemPreviewWizardPage_BUILDRESULTOUTPUT_TITLE;
    
    public static String PromotionWorkItemPreviewWizardPage_FILEDIALOG_SELECTFILE_REPORT;

    public static String PromotionWorkItemPreviewWizardPage_GROUP_PREVIEWOPTIONS;
    
    public static String PromotionWorkItemPreviewWizardPage_LABEL_OUTPUT;

    public static String PromotionWorkItemPreviewWizardPage_LABEL_PREVIEW;
    
    public static String PromotionWorkItemPreviewWizardPage_TEXT_REPORTFILE_DEST;
    
    public static String PromotionWorkItemPreviewWizardPage_TEXT_WRITETOFILE;
    
    public static String PromotionWorkItemPreviewWizardPage_TITLE;

    public static String PromotionWorkItemPreviewWizardPage_LABEL_GENERAL_ERRORS;
    
    public static String PromotionWorkItemPreviewWizardPage_LABEL_BUILDMAP_ERRORS;
    
    public static String PromotionWorkItemPreviewWizardPage_LABEL_CHANGESET_ERRORS;
    
    // ----------------------------------------------------------------------
    // PromotionWorkItemWizardPage 

    public static String PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_WI;
    
    /**
     * Each locale file may carry only some of the keys. Keys missing from a specific locale's file
     * take the value from the less specific file, and only keys missing from all of them get the
     * placeholder.
     */
    public static String PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_COMP;
    
    public static String PromotionWorkItemWizardPage_DESCRIPTION;
    
    public static String PromotionWorkItemWizardPage_GROUP_PROMOTION_OPTIONS;
    
    public static String PromotionWorkItemWizardPage_JOBNAME_RESOLVEWORKITEM;
    
    public static String PromotionWorkItemWizardPage_LABEL_FINISH;
    
    public static String PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN;
    
    public static String PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED;
    
    public static String PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS;
    
    public static String PromotionWorkItemWizardPage_TEXT_SOURCEONLY;
    
    public static String PromotionWorkItemWizardPage_TITLE;
    
    public static String WorkItemPromotionWizard_TITLE;
    
    public static String PromotionWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER_CHANGESETS;
    
    public static String PromotionWorkItemWizardPage_TEXT_IGNORECHANGES;
    
    public static String PromotionWorkItemWizardPage_DESC_IGNORECHANGES;
    
    public static String PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORFORIMPACTEDFILES;
    
    public static String PromotionWorkItemWizardPage_DESC_IGNOREVALIDATIONERRORFORIMPACTEDFILES;
    
    public static String PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORS;

    // ----------------------------------------------------------------------
    // PromotionWorkItemChangeSetAnalysisWizardPage
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_TITLE;
    
    /**
     * Keys are matched exactly, so a trailing space in a key name in the bundle would stop it
     * matching this field.
     */
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_DESC;

    public static String PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_NO_WORKITEM_ASSOCIATED;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_SELECT_A_WORKITEM;

    public static String PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_CHANGESET;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_VIEW_CHANGESETS_DESC;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_RUNNING_ANALYSIS_LABEL;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_ASSOCIATING_WORKITEMS_JOB;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_UPDATING_UI_JOB;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_ANALYSIS_ERROR;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_ANALYSIS_FAILED;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_NO_GAPS_FOUND;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_GAPS_FOUND;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_NO_WORK_ITEM_ASSOCIATED;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_RERUN_ANALYSIS_LINK;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_ASSOCIATE_WORK_ITEM_ERROR_TITLE;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_ASSOCIATE_WORK_ITEM_ERROR_DESC;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_GAPS_REMAIN;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_CHANGE_SET_NOT_IN_GAP;
    
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_RERUN_ANALYSIS_DESC;
    
    /**
     * The fields with no class-style prefix, such as PromotionFailedGapsFound, follow the same
     * rule. The key must be the bare field name.
     */
    public static String PromotionFailedGapsFound;
    
    public static String PromotionIgnoreBuildMapValidation;

    // ----------------------------------------------------------------------
    // PromotionWorkItemImpactedFilesWizardPage
    public static String PromotionWorkItemImpactedFilesWizardPage_QUERYING_IMPACTED_FILES;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_SHOW_FULL_PATHS_LABEL;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_IMPACTED_JOB;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_TITLE;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_DESCRIPTION;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_EXCLUDED_FILES_LABEL;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_INCLUDED_FILES_LABEL;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_QUERYING_SUMMARY;
    
    public static String PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_SUMMARY_JOB;
    
    // ----------------------------------------------------------------------
    // PromotionRequestBuildDialog
    
    public static String PromotionRequestBuildDialog_OPTIONS;
    
    /**
     * As with every field here, a missing key leaves placeholder text rather than null, so callers
     * do not need a null check before using the value.
     */
    public static String PromotionRequestBuildDialog_PREVIEW_BUILD_BUTTON;
    
    public static String PromotionRequestBuildDialog_PREVIEW_BUILD_DESCRIPTION;
    
    public static String PromotionRequestBuildDialog_NO_OPTIONS;
    
    public static String PromotionRequestBuildDialog_PREVIEW_BUILD_LABEL_PREFIX;
    
    public static String PromotionRequestBuildDialog_ERROR_NOCOMPONENTS;
    
    public static String PromotionRequestBuildDialog_SOURCE_BUILD_MISSING;
    
    // ----------------------------------------------------------------------
    // PromotionDefinitionActionHelper
    public static String PromotionDefinitionActionHelper_OPEN;
    
    /**
     * NLS fills these static fields once, without creating any instance. Code elsewhere reads them
     * as Messages.PromotionDefinitionActionHelper_OPEN and so on.
     */
    public static String PromotionDefinitionActionHelper_OPEN_LATEST_BUILD;
    
    public static String PromotionDefinitionActionHelper_TAG_QUERY;
    
    public static String PromotionDefinitionActionHelper_SHOW_RESULTS;
    
    // ----------------------------------------------------------------------
    // PromotionDefinitionSelectionDialog
    
    public static String PromotionDefinitionSelectionDialog_DefaultDesc;
    
    public static String PromotionDefinitionSelectionDialog_DefaultTitle;
    
    public static String PromotionDefinitionSelectionDialog_EmptyResultErrorMessage;
    
    public static String PromotionDefinitionSelectionDialog_FetchingMessage;
    
    public static String PromotionDefinitionSelectionDialog_ShowAllReposOption;
    
    public static String PromotionDefinitionSelectionDialog_ShowCurrentProcessOption;
    
    public static String PromotionDefinitionSelectionDialog_ShowCurrentRepoOption;

    // ----------------------------------------------------------------------
    // PromotionSelectDefinitionDialog
    
    public static String PromotionSelectDefinitionDialogTitle;
    
    public static String PromotionSelectDefinitionDialogDescription;
    
    //----------------------------------------------------------------------
    // PromotionConfigurationEditor
    public static String PromotionConfigurationEditor_WORKITEM_PROMOTION_TITLE;
    
    /**
     * These PromotionConfigurationEditor fields are declared apart from the earlier ones of the
     * same prefix, which has no effect on loading. Only the exact names matter.
     */
    public static String PromotionConfigurationEditor_COMPONENT_PROMOTION_TITLE;
    
    public static String PromotionConfigurationEditor_WORKITEM_PROMOTION_DESCRIPTION;
    
    
    //----------------------------------------------------------------------
    // PromotionWorkItemDefinitionSection
    public static String PromotionWorkItemDefinitionSection_DecideAll;
    
    public static String PromotionWorkItemDefinitionSection_EnableSetting;
    
    public static String PromotionWorkItemDefinitionSection_DecideInPromotion;
    
    /**
     * PromotionOverruleException has no section prefix. Its key in the bundle must be exactly this
     * bare name.
     */
    public static String PromotionOverruleException;
    
    //----------------------------------------------------------------------
    // PromotionBinaryOutputSection
    public static String PromotionBinaryOutputSection_Title;
    
    public static String PromotionBinaryOutputSection_Description;
    
    //----------------------------------------------------------------------
    // AbstractPromotionConfigurationEditor
    
    public static String PromotionConfigurationEditor_TAB_TYPE_ENABLE_BOTH;
    
    /**
     * Each of the three TAB_TYPE fields is a separate key. A bundle that defines only one or two
     * of them leaves the rest as placeholder text.
     */
    public static String PromotionConfigurationEditor_TAB_TYPE_ENABLE_WI;
    
    public static String PromotionConfigurationEditor_TAB_TYPE_ENABLE_COMP;
    
    public static String AbstractPromotionConfigurationEditor_SECTION_SCOPE_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_SECTION_TOOLKIT_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_SECTION_PROMOTION_TYPE_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_SECTION_ADVANCED_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_SECTION_ANT_CONFIGURATION_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_WI_PROMOTION_TYPE_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_USER_SPECIFIED_OPTION;
    
    public static String AbstractPromotionConfigurationEditor_ALWAYS_ENABLED;
    
    public static String AbstractPromotionConfigurationEditor_ALWAYS_DISABLED;
    
    public static String AbstractPromotionConfigurationEditor_PROMOTION_QUESTION_TITLE;
    
    public static String AbstractPromotionConfigurationEditor_CONFIRM_PUBLISH_BUILDMAP;
    
    public static String AbstractPromotionConfigurationEditor_WARN_PUBLISH_BUILDMAP;
    
    public static String AbstractPromotionConfigurationEditor_FETCH_SOURCE_AND_TARGET_JOB_LABEL;
    
    /**
     * The key must carry the same spelling as this field, DEIFNITION included. Changing the
     * field's spelling without changing the key in each locale's file would turn its value into
     * placeholder text.
     */
    public static String AbstractPromotionConfigurationEditor_ERROR_OPEN_BUILD_DEIFNITION;
    
    public static String AbstractPromotionConfigurationEditor_FETCH_SCD_SCANNING_STATUS_JOB_LABEL; 
    
    public static String AbstractPromotionConfigurationEditor_FETCH_BUILD_ENGINES_JOB_LABEL;
    
    public static String AbstractPromotionConfigurationEditor_WI_PROMOTION_OPTIONS_DESC;
    
    public static String AbstractPromotionConfigurationEditor_ERROR_INVALID_PROMOTION_TYPE;
    
    public static String AbstractPromotionConfigurationEditor_DESC_IGNORECHANGES;
    
    public static String AbstractPromotionConfigurationEditor_DESC_IGNOREVALIDATIONERRORFORIMPACTEDFILES;
    
    //----------------------------------------------------------------------
    // PromotedOutputsContributionProvider
    public static String PromotedOutputsContributionProvider_TITLE;
    /**
     * The TITLE and TEXT fields of each contribution-provider section are independent keys. A
     * missing one falls back on its own.
     */
    public static String PromotedOutputsContributionProvider_TEXT;
    
    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    // ComponentPromotionContributionProvider
    public static String ComponentPromotionContributionProvider_TITLE;
    public static String ComponentPromotionContributionProvider_TEXT;
    
    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    // WorkItemPromotionContributionProvider
    public static String WorkItemPromotionContributionProvider_TITLE;
    /**
     * A field added at the end of the class is filled the same way as the others. Declaration
     * order does not affect which key a field receives.
     */
    public static String WorkItemPromotionContributionProvider_TEXT;


  //----------------------------------------------------------------------
  // PromotionPreferencePage
  public static String PromotionPreferencePage_PROMPT_PUBLISHING_BUILD_MAP_LABEL;
	
	// SmartMessageDialog
  public static String SmartMessageDialog_PROMPT_LABEL;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		// This runs after initializeMessages, so every field is already set while this constructor
		// executes. The instance is not stored anywhere.
		new Messages();
	}

	/**
	 * Only code inside this class can construct it. Callers use the static fields, which need no
	 * instance.
	 */
	private Messages() {}
}
