/*
 * Supplies the translated text of the promotion user interface as public static String fields that
 * the Eclipse NLS framework fills in. The static initializer passes the bundle base name and this
 * class to NLS.initializeMessages. That call reads the matching properties file and assigns each
 * field the value stored under a key spelled exactly like the field's name. Class initialization
 * runs before any field can be read, so callers just read a field, with no setup call and no
 * lookup of their own.
 */
package com.ibm.team.enterprise.internal.promotion.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Every String field below doubles as a properties key. NLS sets these fields by reflection and
 * skips any field that is not public and static, or that is final. Adding final or narrowing the
 * visibility would therefore leave that field unassigned.
 */
public class Messages extends NLS {
    
    /**
     * The dotted base name is resolved like a class name. NLS looks for messages.properties in the
     * com/ibm/team/enterprise/internal/promotion/ui/nls folder, together with locale variants such
     * as messages_de.properties, and falls back to the base file. The NON-NLS marker only tells
     * Eclipse's string externalization check that this literal itself is not translatable.
     * Changing the string or moving the file breaks every lookup at once.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.promotion.ui.nls.messages"; //$NON-NLS-1$

    /**
     * Renaming any field means renaming its key in every messages properties file, because the
     * lookup uses the field name verbatim and is case-sensitive. A field with no matching key is
     * not left null; NLS gives it a placeholder text naming the missing key.
     */
    public static String PromotionConfigurationEditor_CONFIG_SECTION_TITLE;
    public static String PromotionConfigurationEditor_CONFIG_SECTION_DESCRIPTION;
    public static String PromotionConfigurationEditor_CONFIG_SOURCE_LABEL;
    public static String PromotionConfigurationEditor_CONFIG_TARGET_LABEL;
    public static String PromotionConfigurationEditor_CONFIG_BUTTON_BROWSE;
    public static String PromotionConfigurationEditor_CONFIG_COMPONENT_LABEL;
    public static String PromotionConfigurationEditor_CONFIG_BUTTON_SELECTALL;
    public static String PromotionConfigurationEditor_CONFIG_BUTTON_DESELECT;
    
    /**
     * This group and the next few share the PromotionConfigurationEditor_ prefix with the block
     * above. The prefix is only part of each key's name; NLS gives it no grouping meaning, so
     * fields can be reordered freely.
     */
    public static String PromotionConfigurationEditor_TARGET_SECTION_TITLE;
    public static String PromotionConfigurationEditor_TARGET_SECTION_DESCRIPTION;
    public static String PromotionConfigurationEditor_PLATFORM_SECTION_TITLE;
    public static String PromotionConfigurationEditor_TARGET_BUTTON_GENERATE;
    public static String PromotionConfigurationEditor_TARGET_BUTTON_CUSTOM;
    public static String PromotionConfigurationEditor_TARGET_BUILDFILE_LABEL;
    public static String PromotionConfigurationEditor_TARGET_BUILDFILE_DESCRIPTION;
    public static String PromotionConfigurationEditor_TARGET_BUILDTARGET_LABEL;
    /**
     * The four keys ending in _REQUIRED sit side by side. Each one is a separate properties entry,
     * so a wording change to one does not affect the others.
     */
    public static String PromotionConfigurationEditor_BUILD_FILE_REQUIRED;
    public static String PromotionConfigurationEditor_DESTINATION_DIR_REQUIRED;
    public static String PromotionConfigurationEditor_SOURCE_BUILDDEF_REQUIRED;
    public static String PromotionConfigurationEditor_TARGET_BUILDDEF_REQUIRED;
    public static String PromotionConfigurationEditor_ZOS_SCRIPT_LABEL;
    public static String PromotionConfigurationEditor_TARGET_WORKINGDIR_LABEL;
    
    /**
     * A blank line separates this field from its neighbours, but it is looked up the same way;
     * spacing and ordering in this class have no effect on loading.
     */
    public static String PromotionConfigurationEditor_ERROR_NOBUILDRESULT;
    
    public static String PromotionConfigurationEditor_ERROR_NOBUILDRESULTCOMPONENTS;
    public static String PromotionConfigurationEditor_ERROR_ITEMNOTFOUND;
    public static String PromotionConfigurationEditor_NO_SNAPSHOT_TITLE;
	public static String PromotionConfigurationEditor_TARGET_WORKINGDIR_DESC;
    public static String PromotionConfigurationEditor_WARNING_NOCOMPONENTS;

    public static String PromotionConfigurationEditor_DIFFERENT_TEMPLATE_ERROR;

    /**
     * This pair of PRE and POST command labels must both exist in the properties file. Otherwise
     * each missing one shows its placeholder text instead of a label.
     */
    public static String PromotionConfigurationEditor_IBMI_PRE_COMMAND_LABEL;
    public static String PromotionConfigurationEditor_IBMI_POST_COMMAND_LABEL;

    public static String PromotionConfigurationEditor_SKIP_TIMESTAMP_CHECK_LABEL;
    
    public static String PromotionConfigurationEditor_CREATE_SNAPSHOT_LABEL;

    
    // build map links
    public static String PromotionConfigurationEditor_BUTTON_BUILDMAPLINKS;
    
    // ibmi
    public static String PromotionConfigurationEditor_SECTION_IBMI_PF;
    /**
     * Fields declared after a line comment are loaded exactly like the rest; the comments above
     * only group the declarations for readers.
     */
    public static String PromotionConfigurationEditor_SECTION_IBMI_PF_DESCRIPTION;

    /**
     * These three keys differ only in their last segment (DEFAULT, MIGRATE, USRCMD). Copying one
     * to make a fourth requires a new properties entry with the same full spelling.
     */
    public static String PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_DEFAULT;
    public static String PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_MIGRATE;
    public static String PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_USRCMD;
   
    public static String PromotionConfigurationEditor_PF_USRCMD_NOT_VALID;
    
    /**
     * The hostname messages come in _SHORT and _LONG pairs, each half being its own key. Adding a
     * new pair means adding two fields and two properties entries.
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
    /**
     * Unlike the hostname keys above it, this key has no _SHORT or _LONG partner, so it is a
     * single entry.
     */
    public static String PromotionConfigurationEditor_ERROR_GATEWAY_SCRIPT_EMPTY;

    // job names
    public static String PromotionConfigurationEditor_JOBNAME_FETCHCOMPONENTS;
    /**
     * The JOBNAME_ keys here and JOBNAME_LOAD_WI_PROMOTION_SETTINGS further down are ordinary
     * message fields. Nothing in this class ties them together beyond their names.
     */
    public static String PromotionConfigurationEditor_JOBNAME_PENDING;
    public static String PromotionConfigurationEditor_JOBNAME_RESOLVEBUILDDEF;
    
    /**
     * Some declarations from here on are indented with tabs instead of spaces. Java ignores the
     * difference, and it has no effect on which key each field receives.
     */
    public static String PromotionConfigurationEditor_STREAM_NOT_SUPPORT_SCANNING_WARNING;
    public static String PromotionConfigurationEditor_SCD_SCANNING_DIALOG_TITLE;
	public static String PromotionConfigurationEditor_SCD_SCANNING_DIALOG_PROMPT;
	public static String PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_JOB;
	public static String PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_FAILED;
	public static String PromotionConfigurationEditor_JOBNAME_LOAD_WI_PROMOTION_SETTINGS;
    
    /**
     * From here the prefixes change (TeamArtifactsView_, PromotionDefinition_, and others), yet
     * all of these fields are still read from the same single bundle named by BUNDLE_NAME.
     */
    public static String TeamArtifactsView_PROMOTION_NODE_LABEL;

    public static String PromotionDefinition_NEW_PROMOTION_DEFINITION_ACTION_LABEL;
    
    /**
     * A trailing space after the semicolon is whitespace only; the key is the identifier
     * PromotionDefinition_NewPromotionWizard_WIZARD_TITLE.
     */
    public static String PromotionDefinition_NewPromotionWizard_WIZARD_TITLE; 
    public static String PromotionDefinition_NewPromotionWizard_PROMOTION_CONTEXT_TEAM_AREA;
    
    public static String PromotionDefinition_TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE;
    public static String PromotionDefinition_TemplateDefinitionSelectionPage_GENERAL_INFO_DESC;
    public static String PromotionDefinition_TemplateSelectionPage_LABEL_PACKAGE_PLATFORMS;
    
    public static String PromotionDefinition_PromotionAdditionalConfigPage_DESCRIPTION; 
    
    /**
     * The three TAB_TITLE_ keys sit next to the later TAB_TYPE_ENABLE_ keys only by prefix. Each
     * is looked up on its own.
     */
    public static String PromotionConfigurationEditor_TAB_TITLE_GENERAL;
    public static String PromotionConfigurationEditor_TAB_TITLE_COMPONENT;
    public static String PromotionConfigurationEditor_TAB_TITLE_WORKITEM;
    
    public static String PromotionInitialPage_WIZARD_TITLE;
    public static String PromotionInitialPage_WIZARD_DESCRIPTION;
    public static String PromotionInitialPage_CREATE_SCRATCH;
    public static String PromotionInitialPage_CREATE_COPY;
    public static String PromotionInitialPage_PROCESS_AREA_LABEL;
    /**
     * This key starts with InitialPage_, not PromotionInitialPage_ like its neighbours. The
     * properties entry must use exactly this shorter name.
     */
    public static String InitialPage_NO_PROMOTION_FOUND;
    
    //ant configuation section text
    public static String AntzConfigurationEditor_CONFIG_SECTION_TEXT ;
    /**
     * The AntzConfigurationEditor_ block pairs each _LABEL key with a _DESC key. Both halves have
     * to be present in the properties file for each pair to show real text.
     */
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
     * The FetchBuildDefinitionStatusRecordsJob_ keys are separate entries. Whether any of their
     * values carry substitution arguments depends only on the properties file, not on this class.
     */
    public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;
    public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES;
    public static String FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY;
    public static String FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X;
    
    /**
     * PromoteBuildResultDialog_Description and PromoteBuildResultDialog_Description_Long are two
     * distinct keys. Neither value is derived from the other.
     */
    public static String PromoteBuildResultDialog_Label;
    public static String PromoteBuildResultDialog_Description;
    public static String PromoteBuildResultDialog_Description_Long;
    
    public static String PromoteBuildResultDialog_PromoteButtonLabel;
    
    public static String PromoteBuildResultDialog_PromoteMetadataCheckboxLabel;
    public static String PromoteBuildResultDialog_PromoteMetadataCheckboxDescription;
    
    public static String PromoteBuildResultDialog_PromoteSourceFilesCheckboxLabel;
    public static String PromoteBuildResultDialog_PromoteSourceFilesCheckboxDescription;
    
    public static String PromoteBuildResultDialog_RequestTargetBuildCheckboxLabel;
    public static String PromoteBuildResultDialog_RequestTargetBuildCheckboxDescription;
    
    /**
     * Keys from here on mix letter casing within one prefix (Status_SourceCode,
     * SubsetSelectionWarning), and the properties keys must match each spelling exactly.
     */
    public static String PromoteBuildResultDialog_SubsetSelectionWarning;
    public static String PromoteBuildResultDialog_NoSelectionError;
    
    public static String PromoteBuildResultDialog_Status_SourceCode;
    public static String PromoteBuildResultDialog_Status_Metadata;
    public static String PromoteBuildResultDialog_Status_TargetBuild;
    public static String PromoteBuildResultDialog_Status_Finished;
    
    /**
     * This key is spelled PromoteBuildResultdialog_ with a lower-case d. The lookup is
     * case-sensitive, so its properties entry must use that same casing, not the
     * PromoteBuildResultDialog_ spelling used just above.
     */
    public static String PromoteBuildResultdialog_Status_TaskCompleted;
    
    public static String PromoteMetadataOperation_Label;
    public static String PromoteMetadataOperation_BuildResultLabel;
    
    public static String PromoteSourceFilesOperation_Label;
    
    public static String RequestTargetBuildOperation_Label;
    
    /**
     * PromoteError_ and Promote_ keys are short prefixes, each its own entry. Promote_ErrorMessage
     * and Promote_ErrorMessage2 are unrelated lookups, not an indexed series.
     */
    public static String PromoteError_ContainNoSnapshot;
    public static String Promote_ErrorLabel;
    public static String Promote_ErrorMessage;
    public static String Promote_ErrorMessage2;
    
    public static String PromoteBuildResultDialog_INIT_ERROR_TITLE;
    public static String PromoteBuildResultDialog_INIT_ERROR_TEXT;
    
    /**
     * Each PromoteLog_ field is one key. Reordering or inserting fields in this list does not
     * shift any values, because the mapping is by name, not by position.
     */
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
    /**
     * The two CompletePromotionLog keys follow the same _Name and _Label pairing seen in
     * PromoteLog_Name and PromoteLog_Label above.
     */
    public static String PromoteLog_CompletePromotionLogName;
    public static String PromoteLog_CompletePromotionLogLabel;
    
    /**
     * The PromotionAction_ keys include separate _Stream and _Build confirmation messages under
     * one dialog prefix, so each needs its own entry.
     */
    public static String PromotionAction_Component;
    public static String PromotionAction_WorkItems;
    public static String PromotionAction_ErrorDialog_Title;
    public static String PromotionAction_ConfirmationDialog_Title;
    public static String PromotionAction_ConfirmationDialog_Message_Stream;
    public static String PromotionAction_ConfirmationDialog_Message_Build;
    
    /**
     * The PromotionBuildConfigurationEditor_ ASP keys are unrelated to the
     * PromotionConfigurationEditor_ keys despite the similar prefix. Only the full field name
     * matters.
     */
    public static String PromotionBuildConfigurationEditor_ASP_MUST_BE_SPECIFIED;
    public static String PromotionBuildConfigurationEditor_ASP_NAME_NOT_VALID;
    public static String PromotionBuildConfigurationEditor_ASP_NAME_TEXT_LABEL;
    public static String PromotionBuildConfigurationEditor_SET_ASP_BUTTON_TEXT;
    
    /**
     * The PromotionWorkItemPreviewWizardPage_ block is the longest single prefix group. Any field
     * left out of the properties file shows a placeholder instead of text.
     */
    public static String PromotionWorkItemPreviewWizardPage_BUTTON_PREVIEW;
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
    
    
    /**
     * The blank lines before this block are only spacing; the loading done by the static
     * initializer covers every public static String field regardless of where it sits.
     */
    public static String PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_WI;
    public static String PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_COMP;
    public static String PromotionWorkItemWizardPage_DESCRIPTION;
    public static String PromotionWorkItemWizardPage_GROUP_PROMOTION_OPTIONS;
    public static String PromotionWorkItemWizardPage_LABEL_FINISH;
    public static String PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN;
    public static String PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED;
    public static String PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS;
    public static String PromotionWorkItemWizardPage_TEXT_SOURCEONLY;
    public static String PromotionWorkItemWizardPage_TITLE;
    
    public static String WorkItemPromotionWizard_TITLE;
    
    public static String PromotionWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER_CHANGESETS;
    
    /**
     * The TEXT_ and DESC_ keys here pair an option's text with its description. The similarly
     * named PromotionBuildConfigurationEditor_DESC_ keys further down are separate entries.
     */
    public static String PromotionWorkItemWizardPage_TEXT_IGNORECHANGES;
    public static String PromotionWorkItemWizardPage_DESC_IGNORECHANGES;
    public static String PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORFORIMPACTEDFILES;
    public static String PromotionWorkItemWizardPage_DESC_IGNOREVALIDATIONERRORFORIMPACTEDFILES;
    public static String PromotionWorkItemWizardPage_TEXT_IGNOREVALIDATIONERRORS;

    /**
     * The PromotionWorkItemChangeSetAnalysisWizardPage_ keys include several job, tooltip and
     * error texts, each a separate properties entry.
     */
    public static String PromotionWorkItemChangeSetAnalysisWizardPage_TITLE;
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
     * These two fields and PromotionOverruleException below have no underscore segment. The
     * properties keys are just these bare names.
     */
    public static String PromotionFailedGapsFound;
    public static String PromotionIgnoreBuildMapValidation;
    
    /**
     * The PromotionWorkItemImpactedFilesWizardPage_ keys include two UPDATING_UI_ job texts, told
     * apart only by their suffix.
     */
    public static String PromotionWorkItemImpactedFilesWizardPage_QUERYING_IMPACTED_FILES;
    public static String PromotionWorkItemImpactedFilesWizardPage_SHOW_FULL_PATHS_LABEL;
    public static String PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_IMPACTED_JOB;
    public static String PromotionWorkItemImpactedFilesWizardPage_TITLE;
    public static String PromotionWorkItemImpactedFilesWizardPage_DESCRIPTION;
    public static String PromotionWorkItemImpactedFilesWizardPage_EXCLUDED_FILES_LABEL;
    public static String PromotionWorkItemImpactedFilesWizardPage_INCLUDED_FILES_LABEL;
    public static String PromotionWorkItemImpactedFilesWizardPage_QUERYING_SUMMARY;
    public static String PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_SUMMARY_JOB;
    
    /**
     * The PromotionRequestBuildDialog_ keys are resolved from the same bundle as everything else;
     * no second bundle is involved.
     */
    public static String PromotionRequestBuildDialog_OPTIONS;
    public static String PromotionRequestBuildDialog_PREVIEW_BUILD_BUTTON;
    public static String PromotionRequestBuildDialog_PREVIEW_BUILD_DESCRIPTION;
    public static String PromotionRequestBuildDialog_NO_OPTIONS;
    public static String PromotionRequestBuildDialog_PREVIEW_BUILD_LABEL_PREFIX;
    public static String PromotionRequestBuildDialog_ERROR_NOCOMPONENTS;
    public static String PromotionRequestBuildDialog_SOURCE_BUILD_MISSING;
    
    /**
     * The PromotionDefinitionActionHelper_ keys are four independent entries, each needing its own
     * line in the properties file.
     */
    public static String PromotionDefinitionActionHelper_OPEN;
    public static String PromotionDefinitionActionHelper_OPEN_LATEST_BUILD;
    public static String PromotionDefinitionActionHelper_TAG_QUERY;
    public static String PromotionDefinitionActionHelper_SHOW_RESULTS;
    
    /**
     * The PromotionDefinitionSelectionDialog_ keys are followed by PromotionSelectDefinitionDialog
     * keys with no separating underscore. Both spellings must appear verbatim in the properties
     * file.
     */
    public static String PromotionDefinitionSelectionDialog_DefaultDesc;
    public static String PromotionDefinitionSelectionDialog_DefaultTitle;
    public static String PromotionDefinitionSelectionDialog_EmptyResultErrorMessage;
    public static String PromotionDefinitionSelectionDialog_FetchingMessage;
    public static String PromotionDefinitionSelectionDialog_ShowAllReposOption; 
    public static String PromotionDefinitionSelectionDialog_ShowCurrentProcessOption;
    public static String PromotionDefinitionSelectionDialog_ShowCurrentRepoOption;
    public static String PromotionSelectDefinitionDialogTitle;
    public static String PromotionSelectDefinitionDialogDescription;
    public static String PromotionConfigurationEditor_WORKITEM_PROMOTION_TITLE;
    public static String PromotionConfigurationEditor_COMPONENT_PROMOTION_TITLE;
    public static String PromotionConfigurationEditor_WORKITEM_PROMOTION_DESCRIPTION;
    
    /**
     * These fields mix the PromotionWorkItemDefinitionSection_ and
     * PromotionBuildConfigurationEditor_ prefixes in one run; order does not matter to the lookup.
     */
    public static String PromotionWorkItemDefinitionSection_DecideAll;
    public static String PromotionWorkItemDefinitionSection_EnableSetting;
    public static String PromotionWorkItemDefinitionSection_DecideInPromotion;
    public static String PromotionBuildConfigurationEditor_DESC_IGNORECHANGES;
    public static String PromotionBuildConfigurationEditor_DESC_IGNOREVALIDATIONERRORFORIMPACTEDFILES;
    
    public static String PromotionOverruleException;
    
    /**
     * Title and Description for the same section are separate keys with a shared prefix.
     */
    public static String PromotionBinaryOutputSection_Title;
    public static String PromotionBinaryOutputSection_Description;
    
    /**
     * The last three keys differ only in the suffix after TAB_TYPE_ENABLE_. Adding another variant
     * needs both a field here and a matching properties entry.
     */
    public static String PromotionConfigurationEditor_TAB_TYPE_ENABLE_BOTH;
    public static String PromotionConfigurationEditor_TAB_TYPE_ENABLE_WI;
    public static String PromotionConfigurationEditor_TAB_TYPE_ENABLE_COMP;
    
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    /**
     * The private constructor keeps other classes from creating instances. All the data lives in
     * the static fields, which the static initializer fills once per class loader when the class
     * is initialized.
     */
    private Messages() {}
    
}
