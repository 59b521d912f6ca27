/*
 * Binds localized user-interface text to Java fields through the Eclipse NLS mechanism. The first
 * time the class is initialized, its static block asks NLS to load the properties bundle named by
 * BUNDLE_NAME. NLS then copies each entry into the public static String field whose name equals
 * the entry's key. After that, callers read the fields directly as plain strings, with no lookup
 * method in between. The state is the set of static fields: NLS writes them once during class
 * initialization and callers read them afterwards, and the JVM runs that initialization before the
 * first read of any non-constant field.
 */
package com.ibm.team.enterprise.packaging.internal.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives the static block access to the initializeMessages helper; the class adds no
 * methods of its own, only the fields that the helper fills and a private constructor.
 */
public class Messages extends NLS {
    /**
     * NLS resolves this base name like a class-path resource, turning the dots into path
     * separators and adding the properties suffix, with locale-suffixed variants tried as well.
     * The properties file must therefore live in this same package, and moving either the class or
     * the file without updating this string leaves the fields without real text. Because this
     * field is private and final, NLS does not treat it as a message key.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.internal.ui.nls.messages";//$NON-NLS-1$
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        // Runs the private constructor once during class initialization; the constructor body is
        // empty, so the values that initializeMessages has just assigned are left as they are.
        new Messages();
    }

    /**
     * Private, so no instance can be made from outside; callers reach every text through the
     * static fields, and this constructor is called only from the static block above.
     */
    private Messages() {
    }

    /**
     * Each public static non-final String from here on is a message key. NLS reflects over the
     * class and sets each such field to the bundle entry with exactly the same, case-sensitive
     * name. A rename therefore needs the same rename in the properties file and in every
     * translated copy. Otherwise the field gets the NLS missing-message placeholder instead of
     * real wording, and a bundle key with no matching field is not exposed through this class.
     */
    public static String ZOS_PACKAGING_SCRIPT;
    public static String IBMI_PACKAGING_SAVEFILE_LIBRARY;
    public static String IBMI_PACKAGING_SAVEFILE_OPTIONS;
    public static String LUW_PACKAGING_BUILD_ROOT_DIR;
    /**
     * Error-message keys sit among the label keys with no structural difference. NLS fills every
     * field the same way, so whether a text is shown as an error depends only on the code that
     * reads it.
     */
    public static String IBMI_SAVEFILE_ERROR_MESSAGE;
    public static String ZOS_SCRIPT_ERROR_MESSAGE;
    public static String LUW_BUILD_ROOT_ERROR_MESSAGE;
    public static String ZOS_MISSING_BUILDDEF_ERROR_MESSAGE;
    public static String MISSING_SHIPLIST_FILE_ERROR_MESSAGE;
    public static String IBMI_PACKAGING_OPTION_ERROR_MESSAGE;
    public static String ZOS_NO_PACKAGING_OPTION_ERROR_MESSAGE;
    public static String UCD_NO_TOOLKIT_SCRIPT_ERROR_MESSAGE;
    public static String UCD_NO_COMPONENT_ERROR_MESSAGE;
    /**
     * Declaration order and the blank lines between groups carry no meaning, because NLS matches
     * purely by field name. Fields can be moved or regrouped freely without touching the bundle,
     * but renaming even one of them cannot be done that way.
     */
    public static String PACKAGING_WORKITEM_OPTION_LABEL;
    public static String PACKAGING_SECTION_BUILDDEF_LABEL;
    /**
     * This key, like every other, must appear in the bundle with exactly the field's spelling,
     * letter for letter. NLS does no normalization or approximate matching when it pairs fields
     * with entries.
     */
    public static String PACKACING_BUILDDEF_SELECTION_BUTTON_LABEL;
    public static String PACKAGING_HYPERLINK_JOB;
    public static String PACKAGING_HYPERLINK_JOB_FETCH;

    /**
     * Names such as PACKAGING_SECTION_SHIPLIST_LABEL and PACKAGING_SECTION_SHIPLIST_LABEL2 are
     * distinct keys. The trailing digit is part of the name, so each field needs its own entry in
     * the bundle.
     */
    public static String PACKAGING_SHIPLIST_OPTION_LABEL;
    public static String PACKAGING_SECTION_SHIPLIST_LABEL;
    public static String PACKAGING_SECTION_SHIPLIST_LABEL2;
    public static String PACKAGING_SECTION_OPTIONAL_SHIPLIST_LABEL;
    public static String PACKAGING_SECTION_EXCLUDE_LABEL;
    public static String PACKAGING_TIMESTAMP_OPTION_LABEL;
    
    /**
     * The values are assigned inside class initialization. The JVM's initialization rules make
     * those assignments visible to any thread that reads one of these fields once initialization
     * has finished.
     */
    public static String SCHEDULING_AND_WORKITEM_WARNING;
    public static String SCHEDULING_AND_WORKITEM_DIALOG_WARNING;
    
	/**
	 * The locale-specific file is chosen when the static block runs. The texts therefore reflect
	 * the default locale at the first use of the class, and changing the default locale later does
	 * not reload them.
	 */
	public static String PACKAGE_OPTIONS_SECTION;
    
    /**
     * Names in the ClassName_KEY form are ordinary keys as well. NLS does not read the prefix as a
     * namespace; it is simply part of the field name that the bundle entry must repeat.
     */
    public static String NewBuildDefinitionWizard_ADDITIONAL_TITLE;
    public static String NewPackagingWizard_WIZARD_TITLE;
    public static String TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE;
    public static String PackagingIncludeShiplistWizardPage_EXCLUDE_DESCRIPTION;
    public static String PackagingIncludeShiplistWizardPage_EXCLUDE_TITLE;
    public static String PackagingIncludeShiplistWizardPage_INCLUDE_DESCRIPTION;
    public static String PackagingIncludeShiplistWizardPage_INCLUDE_TITLE;
    public static String PackagingInitialPage_WIZARD_TITLE;
    public static String PackagingInitialPage_CREATE_SCRATCH;
    public static String PackagingInitialPage_CREATE_COPY;
    public static String PackagingInitialPage_PROCESS_AREA_LABEL;
    public static String TemplateDefinitionSelectionPage_GENERAL_INFO_DESC;
    public static String TemplateSelectionPage_LABEL_PACKAGE_PLATFORMS;
    public static String PackagingAdditionalConfigPage_DESCRIPTION;
    /**
     * Each field stays public, static and non-final because NLS only writes fields with those
     * modifiers. Declaring one final would need an initializer, and NLS would then skip it, so the
     * bundle value would never reach callers.
     */
    public static String PackagingConfigurationEditor_BUTTON_COMPLETEPACKAGE;
    public static String PackagingConfigurationEditor_BUTTON_PUBLISHMANIFEST;
    public static String PackagingConfigurationEditor_BUTTON_PUBLISHPACKAGE;
    public static String PackagingConfigurationEditor_BUTTON_PUBLISHINTERMEDIATES;
    public static String PackagingConfigurationEditor_BUTTON_AUTOCLEAN;
    public static String PackagingConfigurationEditor_BUTTON_CONCURRENTSAFE;
    public static String PackagingConfigurationEditor_BUTTON_DELETEOUTPUTS;
    public static String PackagingConfigurationEditor_BUTTON_DELETEOUTPUTS_DESC;
    public static String PackagingConfigurationEditor_BUTTON_UCD_PACKAGE_TYPE;
    public static String PackagingConfigurationEditor_BUTTON_UCD_PACKAGE_GENERATE;
    public static String PackagingConfigurationEditor_BUTTON_UCD_VERBOSE;
    public static String PackagingConfigurationEditor_BUTTON_UCD_RTC_BUILDMAP_INFO;
    public static String PackagingConfigurationEditor_BUTTON_UCD_DEFER_RTC_REPOSITORY_ADDRESS;
    public static String PackagingConfigurationEditor_BUTTON_UCD_APPLY_PREFIX;
    public static String PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION;
    /**
     * The numbered VERSION_NAME_CONVENTION variants are three separate keys. A further variant
     * would need both a new field here and a new entry in the bundle and its translations.
     */
    public static String PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION_1;
    public static String PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION_2;
    public static String PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION_3;
    /**
     * Each validation text has its own key, one per condition named in the field. Callers choose
     * which field to show, and this class only supplies the strings.
     */
    public static String PackagingConfigurationEditor_ERROR_APPLICATIONNAMEMISSING;
    public static String PackagingConfigurationEditor_ERROR_APPLICATIONNAMESPACES;
    public static String PackagingConfigurationEditor_ERROR_APPLICATIONNAMEQUOTES;
    public static String PackagingConfigurationEditor_ERROR_APPLICATIONVERSIONMISSING;
    public static String PackagingConfigurationEditor_ERROR_PACKAGEROOTDIRMISSING;
    public static String PackagingConfigurationEditor_ERROR_DOUBLEBYTECHARACTERS;
    public static String PackagingConfigurationEditor_SECTION_APPLICATION;
    public static String PackagingConfigurationEditor_TEXT_APPLICATION_DESCRIPTION;
    public static String PackagingConfigurationEditor_TEXT_APPLICATION_NAME;
    public static String PackagingConfigurationEditor_TEXT_APPLICATION_VERSION;
    public static String PackagingConfigurationEditor_TEXT_PACKAGE_POSTCOMMAND;
    public static String PackagingConfigurationEditor_TEXT_PACKAGE_PRECOMMAND;
    public static String PackagingConfigurationEditor_TEXT_PACKAGEROOT_DIR;
    public static String PackagingConfigurationEditor_TEXT_RESTOREMAPPINGFILE;
    public static String PackagingConfigurationEditor_TEXT_UCD_TOOLKIT_SCRIPTT;
    public static String PackagingConfigurationEditor_TEXT_UCD_COMPONENT;
    public static String PackagingConfigurationEditor_TEXT_UCD_VERSION_PREFIX;
    public static String PackagingConfigurationEditor_TEXT_UCD_VERSION_NAME_CONVENTION;
    public static String PackagingConfigurationEditor_TEXT_UCD_PROPERTY_MANIFEST_FILE;
    public static String PackagingConfigurationEditor_SECTION_INCLUDE_EXCLUDE_FILTERS_TITLE;
    /**
     * The _IBMi and _zOS suffixes make two independent keys with two bundle entries. Adding a
     * platform-specific text means adding one field and one entry for each platform.
     */
    public static String PackagingConfigurationEditor_SECTION_RESTOREMAPPING_DESCRIPTION_IBMi;
    public static String PackagingConfigurationEditor_SECTION_RESTOREMAPPING_DESCRIPTION_zOS;
    public static String PackagingConfigurationEditor_SECTION_PUBLISH_DESCRIPTION;
    public static String PackagingConfigurationEditor_SECTION_UCD_TITLE;
    public static String PackagingConfigurationEditor_SECTION_UCD_DESCRIPTION;
    public static String PackagingInitialPage_WIZARD_DESCRIPTION;
    public static String PackagingConfigurationEditor_PAGE_TITLE;
    public static String PackagingConfigurationEditor_PAGE_DESCRIPTION;
    /**
     * The PackagingNonSequentialConfigurationEditor_ keys follow the same exact-match rule, so the
     * long prefix must be reproduced character for character in the bundle.
     */
    public static String PackagingNonSequentialConfigurationEditor_ADD_BUTTON_TEXT;
    public static String PackagingNonSequentialConfigurationEditor_ASP_NAME_MUST_BE_SPECIFIED;
    public static String PackagingNonSequentialConfigurationEditor_ASP_NAME_NOT_VALID;
    public static String PackagingNonSequentialConfigurationEditor_AUTO_CLEAN_DESCRIPTION;
    public static String PackagingNonSequentialConfigurationEditor_BUILD_DEFINITION_DELETED_ERROR;
    public static String PackagingNonSequentialConfigurationEditor_EDIT_BUTTON_TEXT;
    public static String PackagingNonSequentialConfigurationEditor_ERROR_PARSING;
    public static String PackagingNonSequentialConfigurationEditor_EXCLUDE_COLUMN_LABEL;
    public static String PackagingNonSequentialConfigurationEditor_INCLUDE_COLUMN_LABEL;
    public static String PackagingNonSequentialConfigurationEditor_NAME_OF_AUXILIARY_STORAGE_POOL_GROUP;
    public static String PackagingNonSequentialConfigurationEditor_REMOVE_BUTTON_TEXT;
    public static String PackagingNonSequentialConfigurationEditor_RESTORE_MAPPING_TABLE_HIDDEN_LABEL;
    public static String PackagingNonSequentialConfigurationEditor_RUNNING_QUERY_JOB_NAME;
    public static String PackagingNonSequentialConfigurationEditor_SAVE_FILE_LIBARY_NAME_NOT_VALID;
    public static String PackagingNonSequentialConfigurationEditor_SAVE_FILE_OPTIONS_NOT_VALID;
    public static String PackagingNonSequentialConfigurationEditor_SET_AUXILIARY_STORAGE_POOL_GROUP;
    /**
     * The four VALIDATECONTAINERMAPPING keys differ only in their FROM/TO and LIBRARY/PDS parts.
     * Each is looked up separately, so a missing entry for one does not affect the other three.
     */
    public static String PackagingNonSequentialConfigurationEditor_ERROR_VALIDATECONTAINERMAPPING_FROMLIBRARY;
    public static String PackagingNonSequentialConfigurationEditor_ERROR_VALIDATECONTAINERMAPPING_FROMPDS;
    public static String PackagingNonSequentialConfigurationEditor_ERROR_VALIDATECONTAINERMAPPING_TOLIBRARY;
    public static String PackagingNonSequentialConfigurationEditor_ERROR_VALIDATECONTAINERMAPPING_TOPDS;
    public static String PackagingNonSequentialConfigurationEditor_CHMOD_PACKAGING_DIRECTORY;
    public static String PackagingNonSequentialConfigurationEditor_ERROR_NO_HFS_DIR;
    public static String PackagingNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR;
    public static String PackagingNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR_TOOLTIP;
    public static String PackagingRestoreMappingWizardPage_DESCRIPTION_IBMi;
    public static String PackagingRestoreMappingWizardPage_TITLE_IBMi;
    public static String PackagingRestoreMappingWizardPage_DESCRIPTION_zOS;
    public static String PackagingRestoreMappingWizardPage_TITLE_zOS;
    public static String PackagingWizardContext_PACKAGE_NAME_TEAM_AREA;
    public static String PackagingWorkItemSummaryWizardPage_QUERY_JOB_NAME;
    public static String PackagingWorkItemSummaryWizardPage_QUERYING_MSG_TEXT;
    public static String PackagingWorkItemSummaryWizardPage_UI_QUERY_UPDATE_JOB_NAME;
    /**
     * The NO_OUTPUTS_FOUND_TO_PACKAGE key and its _EMPTY_SHIPLIST and _EMPTY_WORKITEMS variants
     * are three separate strings. Any selection among them happens in the code that reads them,
     * not here.
     */
    public static String PackagingWorkItemWizardPage_NOT_SUPPORTED_PACKAGE_DEFINITION_FOR_WORK_ITEM_PACKAGING;
    public static String PackagingWorkItemWizardPage_NO_OUTPUTS_FOUND_TO_PACKAGE;
    public static String PackagingWorkItemWizardPage_NO_OUTPUTS_FOUND_TO_PACKAGE_EMPTY_SHIPLIST;
    public static String PackagingWorkItemWizardPage_NO_OUTPUTS_FOUND_TO_PACKAGE_EMPTY_WORKITEMS;
    public static String PackagingWorkItemWizardPage_INCLUDE_IMPACTED_OUTPUTS;
    public static String PackagingWorkItemWizardPage_SKIP_WI_SUMMARY;
    /**
     * A key needs no underscore or prefix; PackageDefinitionHeaderText is matched by its whole
     * name just like the longer keys around it.
     */
    public static String PackageDefinitionHeaderText;
    public static String PackagedObjectsTable_DELETE;
    public static String PackagedObjectsTable_CREATE_OR_UPDATE;
    public static String InitialPage_NO_PACKAGE_FOUND;
    public static String PACKAGES_NODE_LABEL;
    public static String NEW_PACKAGE_DEFINITION_ACTION_LABEL;
    /**
     * The BuildDomain and BuildDomainActionHelper keys share this class's single bundle, so their
     * entries belong in the same properties file as every other key here.
     */
    public static String BuildDomain_REQUEST_BUILD_ACTION_LABEL;
    public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_ACTIVITY;
    public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILDS_FOR_ENGINE;
    public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_QUEUE;
    public static String BuildDomainActionHelper_JOB_LABEL_OPEN_LATEST_BUILD;
    public static String BuildDomainActionHelper_NEW_BUILD_ENGINE;
    public static String BuildDomainActionHelper_NO_BUILDS_FOUND;
    public static String BuildDomainActionHelper_NO_BUILDS_TITLE;
    public static String BuildDomainActionHelper_NO_DEFINITION_FOUND;
    public static String BuildDomainActionHelper_OPEN_BUILD_DEFINITION;
    public static String BuildDomainActionHelper_OPEN_BUILD_ENGINE;
    public static String BuildDomainActionHelper_OPEN_LATEST_BUILD;
    public static String BuildDomainActionHelper_QUERY_NAME_BUILD_QUEUE;
    public static String BuildDomainActionHelper_QUERY_NAME_MULTIPLE;
    public static String BuildDomainActionHelper_SHOW_BUILDS;
    public static String BuildDomainActionHelper_TAG_QUERY_ACTION_NAME;
    public static String BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS;
    public static String BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION;
    /**
     * BUILD_ENGINE_BUSY and BUILD_ENGINE_IDLE are two separate keys whose texts come from two
     * separate bundle entries.
     */
    public static String BuildDomainContentProvider_BUILD_DOMAIN_NODE;
    public static String BuildDomainContentProvider_BUILD_ENGINE_BUSY;
    public static String BuildDomainContentProvider_BUILD_ENGINE_IDLE;
    public static String BuildDomainContentProvider_BUILD_ENGINE_NODE_LABEL;
    public static String BuildDomainContentProvider_BUILD_QUEUE_NODE_LABEL;
    public static String BuildDomainContentProvider_ALL_BUILDS_ON_ENGINE;
    public static String BuildDomainContentProvider_BUILDS_RUNNING_ON_ENGINE;
    public static String BuildDomainContentProvider_REFRESH_NODE_JOB_NAME;
    public static String BuildDomainItemChangeListener_JOB_LABEL;
    public static String BuildEngineQueryNode_WARNING;
    public static String BuildEnginesNode_BUILD_ENGINE_ACTIVITY_NODE_LABEL;
    public static String BuildEngineQueryNode_INACTIVE;
    public static String ConnectedProjectAreaRegistryHelper_UNKNOWN_PROJECT_AREA_NAME;
    public static String BuildDomainQueryNode_PROJECT_AREA_ORIGIN_NOT_SET_TO_REPOSITORY;
    public static String ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS;
    public static String PackageDefinitionActionHelper_CREATE_PACKAGE;
	/**
	 * Unlike its neighbours, this is a compile-time constant: NLS skips it because it is final,
	 * and the compiler copies its value into callers. Reading it therefore does not trigger the
	 * static block, and a change to the literal needs callers recompiled. The NON-NLS marker tells
	 * Eclipse's string externalization check not to flag the literal.
	 */
	public static final String PROPERTY_RESTORE_MAPPING_LIST = "team.package.restore.mapping"; //$NON-NLS-1$
	/**
	 * Normal NLS-filled keys resume after the constant. Every field from here to the end of the
	 * class is again public, static and non-final.
	 */
	public static String PackageDefinitionActionHelper_OPEN;
	public static String PackageDefinitionActionHelper_OPEN_LATEST_BUILD;
	public static String PackageDefinitionActionHelper_TAG_QUERY;
	public static String PackageDefinitionActionHelper_SHOW_RESULTS;
    /**
     * Names ending in _COLUMN_TEXT are keys like any other; the suffix gives them no special
     * handling by NLS.
     */
    public static String PDS_MEMBER_COLUMN_TEXT;
    public static String TARGET_PDS_COLUMN_TEXT;
    public static String PDS_COLUMN_TEXT;
    public static String LAST_MODIFIED_TIME_COLUMN_TEXT;
    public static String LASTPACKAGED_COLUMN_TEXT;
    public static String VERSION_COLUMN_TEXT;
    public static String APPLICATION_NAME_COLUMN_TEXT;
    public static String HOST_COLUMN_TEXT;
    public static String PACKAGE_NAME_COLUMN_TEXT;
    public static String LAST_DEPLOY_TIME_COLUMN_TEXT;
    public static String WORK_ITEM_NUMBER_COLUMN_TEXT;
    public static String OBJECT_NAME_COLUMN_TEXT;
    public static String OBJECT_TYPE_COLUMN_TEXT;
    public static String OBJECT_SUBTYPE_COLUMN_TEXT;
    public static String LIBRARY_COLUMN_TEXT;
    public static String FILENAME_COLUMN_TEXT;
    public static String DIRECTORY_COLUMN_TEXT;
    public static String TYPE_OF_CHANGE_COLUMN_TEXT;
    /**
     * The ONE_CONTRIBUTION, MULTIPLE_CONTRIBUTIONS, NO_APPNAME and NO_CONTRIBUTION forms are
     * separate keys. A translator must supply each one, because no code here derives one from
     * another.
     */
    public static String PackagedObjectsContributionProvider_SUMMARY_TITLE;
    public static String PackagedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS;
    public static String PackagedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION;
    public static String PackagedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS_NO_APPNAME;
    public static String PackagedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION_NO_APPNAME;
    public static String PackagedObjectsContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTION;
    public static String PackagedObjectsPage_APPLICATION_DESCRIPTION;
    public static String PackagedObjectsPage_TIMESTAMP;
    public static String PackagedObjects_SUMMARY_TITLE;
    public static String PackagedObjectsPage_APPLICATION_NAME;
    public static String PackagedObjectsPage_PACKAGE_LABEL;
    public static String PackagedObjectsPage_VERSION;
	public static String PackagedObjectsSummaryPage_SUMMARY_WORK_ITEM_NOT_CREATED;
	public static String PackagedObjectsPage_SUMMARY_TITLE;
	public static String PackagedObjectsPage_SUMMARY_WORK_ITEM;
	public static String PackagedObjectsTable_NO_OBJECTS_PACKAGED;
	public static String PackagedObjectsTable_DOUBLECLICK_HOVER_MSG;
    /**
     * The _LABEL keys are separate from the _COLUMN_TEXT keys above, even where the names overlap,
     * such as VERSION_LABEL and VERSION_COLUMN_TEXT; each reads its own bundle entry.
     */
    public static String VERSION_LABEL;
    public static String HOST_LABEL;
    public static String APPLICATION_NAME_LABEL;
    public static String DESCRIPTION_LABEL;
    public static String PACKAGE_TIMESTAMP_LABEL;
    public static String PACKAGE_OPTIONS_SECTION_TITLE;
	public static String OPEN_SUMMARY_WORK_ITEM;
	
    public static String TIMESTAMP_PACKAGE_OPTIONS_SECTION_TITLE;
	/**
	 * Error and label keys can be mixed within a group; only the exact field name links a field to
	 * its bundle entry.
	 */
	public static String SHIPLIST_FILTER_PATH_ERROR_MESSAGE;
	public static String LAST_PACKAGE_TIMESTAMP_ERROR_MESSAGE;
	public static String PACKAGE_BINARIES_NEWER_THAN_TIMESTAMP_LABEL;
	public static String SHIP_LIST_FILE_LABEL;
	public static String PackagedObjectsPage_HOSTNAME;
	public static String PackagedObjectsPage_PACKAGE_DIR;
	public static String PackagedObjectsTable_DOUBLECLICK_MSG;
	
	/**
	 * The PackageWorkItemDialog_ keys are filled by the same single initializeMessages call as
	 * every other key; no second bundle is loaded.
	 */
	public static String PackageWorkItemDialog_ACTION_TITLE;
	public static String PackageWorkItemDialog_ERROR_TITLE;
	public static String PackageWorkItemDialog_INCLUDE_CHILDREN_BUTTON;
	public static String PackageWorkItemDialog_FINISH_BUTTON;
    public static String PackageWorkItemDialog_DIALOG_TITLE;
    public static String PackageWorkItemDialog_DIALOG_DESCRIPTION;
    public static String PackageWorkItemDialog_PERSONALPACKAGING_TITLE;
    public static String PackageWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER_OUTPUTS;
    
    public static String PackageWorkItemWizardPage_JOBNAME_RESOLVEWORKITEM;
    public static String PackageWorkItemSummaryWizardPage_PAGE_DESCRIPTION;
    public static String PackageWorkItemSummaryWizardPage_SUMMARYTREE_LABEL;
	/**
	 * The EnterpriseConfigurationEditorDependency_ prefix is part of each key, so these two
	 * entries must carry that full prefix in the bundle.
	 */
	public static String EnterpriseConfigurationEditorDependency_TAB_PACKAGE;
	public static String EnterpriseConfigurationEditorDependency_TAB_OPTIONS;
	/**
	 * Mixed-case key endings such as AddGenericFilter and Library are matched case-sensitively.
	 * The bundle entry must use the same capitalization as the field.
	 */
	public static String AddEditShiplistFilterDialog_AddGenericFilter;
	public static String AddEditShiplistFilterDialog_SELECT_ALL_BUTTON_TEXT;
	public static String AddEditShiplistFilterDialog_SelectSpecificMembers;
	public static String AddEditShiplistFilterDialog_SelectSpecificMembersFromBuild;
	public static String AddEditShiplistFilterDialog_DataSetFiler;
	public static String AddEditShiplistFilterDialog_DESELECT_ALL_BUTTON_TEXT;
	public static String AddEditShiplistFilterDialog_ERROR_PARSING;
	public static String AddEditShiplistFilterDialog_EXCLUDE_SHIPLIST_DESC_IBMI;
	public static String AddEditShiplistFilterDialog_EXCLUDE_SHIPLIST_DESC_ZOS;
	public static String AddEditShiplistFilterDialog_INCLUDE_SHIPLIST_DESC_IBMI;
	public static String AddEditShiplistFilterDialog_INCLUDE_SHIPLIST_DESC_ZOS;
	public static String AddEditShiplistFilterDialog_INFO_MSG_PLUGINID;
	public static String AddEditShiplistFilterDialog_Library;
	public static String AddEditShiplistFilterDialog_MATCHED_MEMBERS_COLUMN_LABEL;
	public static String AddEditShiplistFilterDialog_MemberFilter;
	public static String AddEditShiplistFilterDialog_NO_BUILD_DEF_OPTION_IBMi;
	public static String AddEditShiplistFilterDialog_NO_BUILD_DEF_OPTION_ZOS;
	public static String AddEditShiplistFilterDialog_Object;
	public static String AddEditShiplistFilterDialog_QUERYING_MSG_TEXT;
	public static String AddEditShiplistFilterDialog_EMPTY_RESULTS_MSG_TEXT;;
	public static String AddEditShiplistFilterDialog_RUN_BUTTON_TEXT;
	public static String AddEditShiplistFilterDialog_RUNNING_QUERY_JOB_NAME;
	public static String AddEditShiplistFilterDialog_TITLE;
	public static String AddEditShiplistFilterDialog_Type;
	public static String AddEditShiplistFilterDialog_SelectSpecificObjects;
	public static String AddEditShiplistFilterDialog_SelectSpecificObjectsFromBuild;
	public static String AddEditShiplistFilterDialog_UI_UPDATE_JOB_NAME;
	public static String AddEditShiplistFilterDialog_ERROR_VALIDPDS;
	public static String AddEditShiplistFilterDialog_ERROR_VALIDLIBRARY;
	public static String AddEditShiplistFilterDialog_ERROR_VALUESMISSING_IBMI;
	public static String AddEditShiplistFilterDialog_ERROR_VALUESMISSING_ZOS;
	public static String AddEditShiplistFilterDialog_ERROR_PDSMISSING;
	public static String AddEditShiplistFilterDialog_ERROR_LIBRARYMISSING;
	public static String AddEditShiplistFilterDialog_ERROR_OBJECTMISSING;
	public static String AddEditShiplistFilterDialog_ERROR_TYPEMISSING;
	public static String AddEditShiplistFilterDialog_ERROR_MEMBERFILTERMISSING;
	public static String AddEditShiplistFilterDialog_ERROR_GENERICVALUEIBMI;
	public static String AddEditShiplistFilterDialog_ERROR_GENERICVALUEZOS;
	/**
	 * The _ZOS_ and _IBMi_ tooltip keys are pairs of independent strings. Adding or removing one
	 * side of a pair does not affect the other.
	 */
	public static String AddEditShiplistFilterDialog_ZOS_MEMBER_MUST_BE_SPECIFIC_OR_ASTERISK_ERROR;
	public static String AddEditShiplistFilterDialog_ZOS_Generic_Filter_Tooltip;
	public static String AddEditShiplistFilterDialog_IBMi_Generic_Filter_Tooltip;
	public static String AddEditShiplistFilterDialog_ZOS_SelectSpecific_Filter_Tooltip;
	public static String AddEditShiplistFilterDialog_IBMi_SelectSpecific_Filter_Tooltip;
	public static String AddEditShiplistFilterDialog_ZOS_DatasetFilter_Tooltip;
	public static String AddEditShiplistFilterDialog_IBMi_DatasetFilter_Tooltip;
	public static String AddEditShiplistFilterDialog_ERROR_PARSING_MEMBER_FILE;
	
	/**
	 * The AddEditHFSShiplistFilterDialog_ keys are separate from the AddEditShiplistFilterDialog_
	 * keys above. The extra HFS in the prefix makes every one of them a distinct bundle entry.
	 */
	public static String AddEditHFSShiplistFilterDialog_INCLUDE_SHIPLIST_DESC;
	public static String AddEditHFSShiplistFilterDialog_EXCLUDE_SHIPLIST_DESC;
	public static String AddEditHFSShiplistFilterDialog_Generic_Filter_Tooltip;
	public static String AddEditHFSShiplistFilterDialog_SelectSpecificObjectsFromBuild;
	public static String AddEditHFSShiplistFilterDialog_SelectSpecific_Filter_Tooltip;
	public static String AddEditHFSShiplistFilterDialog_Generic_Filter_Description;
	public static String AddEditHFSShiplistFilterDialog_Generic_Filter_Example_Label;
	public static String AddEditHFSShiplistFilterDialog_Generic_Filter_Example_Directory;
	public static String AddEditHFSShiplistFilterDialog_Generic_Filter_Directory;
	public static String AddEditHFSShiplistFilterDialog_Generic_Filter_Pattern;
	public static String AddEditHFSShiplistFilterDialog_Specific_Filter_Path_Filter_Label;
	public static String AddEditHFSShiplistFilterDialog_Specific_Filter_Path_Filter_Tooltip;
	public static String AddEditHFSShiplistFilterDialog_Specific_Filter_Table_Column;
	public static String AddEditHFSShiplistFilterDialog_ERROR_NO_PATTERN;
	public static String AddEditHFSShiplistFilterDialog_WARNING_ABSOLUTE_DIRECTORY;
	public static String AddEditHFSShiplistFilterDialog_NO_BUILD_DEF;
	
	/**
	 * These section keys, like all others, fall back to the NLS placeholder text when their entry
	 * is absent from the properties file for the active locale and from the base file.
	 */
	public static String COMMON_PACKAGE_OPTIONS_SECTION;
	public static String RPM_PACKAGE_OPTIONS_SECTION;
	public static String LPP_PACKAGE_OPTIONS_SECTION;
	
	/**
	 * The ISPACKAGERPM and ISPACKAGEINSTALLP names end differently and so need differently named
	 * bundle entries.
	 */
	public static String PackagingConfigurationEditor_BUTTON_ISPACKAGERPM;
	public static String PackagingConfigurationEditor_BUTTON_ISPACKAGEINSTALLP;
	
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_RELEASE;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_SUMMARY;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_LICENSE;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_GROUP;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_PREFIX;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_DESCRIPTION;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_ARCHITECTURE;
	
	/**
	 * The PREINSTALLCMD, POSTINSTALLCMD, PREDEINSTALLCMD and POSTDEINSTALLCMD keys are four
	 * separate entries. NLS fills each one independently.
	 */
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_PREINSTALLCMD;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_POSTINSTALLCMD;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_PREDEINSTALLCMD;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_POSTDEINSTALLCMD;
	
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_RPMPREREQ;
	public static String PackagingConfigurationEditor_TEXT_PACKAGE_LPPPREREQ;
	
	/**
	 * The schedule-property dialog and editor keys from here down are ordinary message fields,
	 * assigned during the same class initialization as the rest.
	 */
	public static String PackageImpactedObjectSchedulePropertyDialog_BUTTON_IMPACTEDOBJECTS;
	public static String PackageImpactedObjectSchedulePropertyDialog_TITLE;
	
	public static String PackageImpactedObjectSchedulePropertyEditor_PROPERTYLABEL_YES;
	public static String PackageImpactedObjectSchedulePropertyEditor_PROPERTYLABEL_NO;
	
	/**
	 * Three keys share the PackageTimestampSchedulePropertyDialog_ prefix, and each suffix is part
	 * of the exact name NLS looks up.
	 */
	public static String PackageTimestampSchedulePropertyDialog_TITLE;
	public static String PackageTimestampSchedulePropertyDialog_MESSAGE;
	public static String PackageTimestampSchedulePropertyDialog_LABEL_TIMESTAMP;
	
	/**
	 * The SHIPLIST and WORKITEM button keys here are distinct from the PROPERTYLABEL_SHIPLIST and
	 * PROPERTYLABEL_WORKITEM keys below. Each pair needs its own bundle entries.
	 */
	public static String PackageTypeSchedulePropertyDialog_TITLE;
	public static String PackageTypeSchedulePropertyDialog_MESSAGE;
	public static String PackageTypeSchedulePropertyDialog_BUTTON_SHIPLIST;
	public static String PackageTypeSchedulePropertyDialog_BUTTON_WORKITEM;
	
	public static String PackageTypeSchedulePropertyEditor_PROPERTYLABEL_SHIPLIST;
	public static String PackageTypeSchedulePropertyEditor_PROPERTYLABEL_WORKITEM;
	
	/**
	 * These two keys complete the schedule-property texts; like the rest they are read-only by
	 * convention, with NLS as the writer.
	 */
	public static String PackageWorkItemSchedulePropertyDialog_TITLE;
	public static String PackageWorkItemSchedulePropertyDialog_MESSAGE;
	
	/**
	 * The camel-case Ucd tooltip names are keys too. The bundle must spell them with the same
	 * capitalization, because a differently cased entry would leave these fields with the
	 * placeholder text.
	 */
	public static String UcdPackageGenerateTooltip;
	public static String UcdPropertyManifestTooltip;
	public static String UcdPackageIncludeBuildmapInfoTooltip;
	public static String UcdPackageDeferRepositoryAddressTooltip;
}
