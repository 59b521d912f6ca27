package com.ibm.team.enterprise.internal.build.preprocess.service.nls;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.ProcessAreaMessages;
import com.ibm.team.repository.common.util.CommonMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.build.preprocess.service.nls.messages"; //$NON-NLS-1$

    public static String ACTIVITY_LABEL_AcceptingChanges;

    public static String ACTIVITY_LABEL_AcquiringStreamLock;

    public static String ACTIVITY_LABEL_AntzParticipant;

    public static String ACTIVITY_LABEL_BaselineBlock;

    public static String ACTIVITY_LABEL_CheckLoadDirectory;

    public static String ACTIVITY_LABEL_CheckRTCEEAntLibrary;

    public static String ACTIVITY_LABEL_CollectingBuildableFiles;

    public static String ACTIVITY_LABEL_CreatingBuildableFilesList;

    public static String ACTIVITY_LABEL_CreatingDeletedBuildableFilesList;

    public static String ACTIVITY_LABEL_CreatingSourceDataBaseline;

    public static String ACTIVITY_LABEL_GenerateMandatorySubsetFile;

    public static String ACTIVITY_LABEL_GenerateSubsetFile;

    public static String ACTIVITY_LABEL_GenerateUserAddedFile;

    public static String ACTIVITY_LABEL_GeneratingFileAgentOperations;

    public static String ACTIVITY_LABEL_GeneratingMacroDefs;

    public static String ACTIVITY_LABEL_InitializingSimulationRegistry;

    public static String ACTIVITY_LABEL_PreprocessParticipant;

    public static String ACTIVITY_LABEL_ProcessBuildableFilesAndOutputsActivity;

    public static String ACTIVITY_LABEL_StartAntzBuild;

    public static String ACTIVITY_LABEL_TransferBuildProperties;

    public static String ACTIVITY_LABEL_TransferBuildableFileList;

    public static String ACTIVITY_LABEL_TransferDeletedBuildableFileList;

    public static String ACTIVITY_LABEL_TransferFAOperationList;

    public static String ACTIVITY_LABEL_TransferGeneratedBuildFile;

    public static String ACTIVITY_LABEL_TransferMacroDefs;

    public static String ACTIVITY_LABEL_TransferMainBuildFile;

    public static String ACTIVITY_LABEL_TransferSimulationRegistry;

    public static String ACTIVITY_LABEL_UpdatingDependencyData;

    public static String AbstractBuildFileGenerator_1;

    public static String AbstractBuildFileGenerator_2;

    public static String AbstractBuildFileGenerator_4;

    public static String AbstractPreprocessService_111;

    public static String AbstractPreprocessService_112;

    public static String AbstractPreprocessService_17;

    public static String AbstractPreprocessService_18;

    public static String AbstractPreprocessService_60;

    public static String AbstractPreprocessService_63;

    public static String AbstractPreprocessService_64;

    public static String AbstractPreprocessService_67;

    public static String AbstractPreprocessService_99;

    public static String AntBuildParticipant_BUILD_PROPERTIES_FILE_LABEL;

    public static String AntBuildParticipant_GENERATED_BUILD_FILE_LABEL;

    public static String AntBuildParticipant_MAIN_BUILD_FILE_LABEL;

    public static String AntBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT;

    public static String AntDependencyBuildAgentParticipant_BUILD_CAPABILITIES_REQUIRED;

    public static String AntDependencyPreBuildAgentParticipant_CANNOT_RUN_CONCURRENT_BUILD_ERROR;

    public static String AntDependencyPreBuildAgentParticipant_StreamDoesNotSupportSCDScanning;

    public static String AntPreBuildParticipant_SIMULATION_REGISTRY_FILE_LABEL;

    public static String AntzBuildAgentParticipant_NO_LANG_DEFS_FOR_GENERATED_BUILD_FILE;

    public static String BuildCapabilitiesUtil_CONDITIONAL_SYSDEF_SUPPORT;

    public static String BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT;

    public static String BuildCapabilitiesUtil_INSTREAMDD_SUPPORT;

    public static String BuildCapabilitiesUtil_LOG_LOADING_SUPPORT;

    public static String BuildCapabilitiesUtil_SEQUENTIAL_SUPPORT;

    public static String BuildCapabilitiesUtil_SIMULATION_SUPPORT;

    public static String BuildCapabilitiesUtil_TRANSLATOR_OUTPUT_RENAMING;

    public static String BuildCapabilitiesUtil_ZOS_LINKEDIT_SUPPORT;

    public static String BuildComponentsGenerator_1;

    public static String BuildComponentsGenerator_7;

    public static String BuildResultUtil_CANNOT_FIND_DOWNLOADED_CONTRIBUTION;

    public static String BuildResultUtil_CANNOT_FIND_FILE_FROM_BUILD_RESULT;

    public static String BuildSubsetCleanupUtil_FILES_REMOVED;

    public static String BuildSubsetCleanupUtil_REPORT_NOT_FOUND;

    public static String BuildSubsetCleanupUtil_SUBSET_DELETE;

    public static String BuildSubsetCleanupUtil_SUBSET_NOT_FOUND;

    public static String BuildableFilesGenerator_0;

    public static String BuildableFilesGenerator_1;

    public static String BuildableFilesGenerator_ALWAYS_BUILD_FILE;

    public static String BuildableFilesGenerator_BUILDABLE_FILES_FILE_LABEL;

    public static String BuildableFilesGenerator_BUILD_COMPONENTS_CHANGED;

    public static String BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL;

    public static String BuildableFilesGenerator_BUILD_MAP_INFO;

    public static String BuildableFilesGenerator_BUILD_PROPERTIES_EXCEPTION;

    public static String BuildableFilesGenerator_BUILD_SUBSET_FILE_LABEL;

    public static String BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_ANALYSIS;

    public static String BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_BUILD;

    public static String BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_SNAPSHOT;

    public static String BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_TRUST_OUTPUT;

    public static String BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_REBUILD;

    public static String BuildableFilesGenerator_CHANGES_IGNORED;

    public static String BuildableFilesGenerator_CHANGES_IGNORED_FOR_EXCLUDED_COMPONENTS;

    public static String BuildableFilesGenerator_CHANGE_IGNORED;

    public static String BuildableFilesGenerator_CONSIDER_ALL_CHANGESETS_IN_PERSONALBUILD;

    public static String BuildableFilesGenerator_CONSIDER_OUTGOING_CHANGESETS_IN_PERSONALBUILD;

    public static String BuildableFilesGenerator_DELETED_BUILDABLE_FILES_FILE_LABEL;

    public static String BuildableFilesGenerator_DEPENDENCIES_CHANGED;

    public static String BuildableFilesGenerator_DEPENDENCY_SET_CHANGED;

    public static String BuildableFilesGenerator_DIFFERENT_STREAM;

    public static String BuildableFilesGenerator_ERROR_CALCULATING_DELTA;

    public static String BuildableFilesGenerator_ERROR_GATHERING_CHANGE_SETS;

    public static String BuildableFilesGenerator_ERROR_PROCESSING_SUBSET;

    public static String BuildableFilesGenerator_EXCLUDED_COMPONENTS_IGNORED;

    public static String BuildableFilesGenerator_ErrorQueryingChangedUserData;

    public static String BuildableFilesGenerator_ErrorQueryingNewFileImpact;

    public static String BuildableFilesGenerator_FAILED_TO_DELETE;

    public static String BuildableFilesGenerator_FILE_CHANGED;

    public static String BuildableFilesGenerator_INVALID_FILE_PATH;

    public static String BuildableFilesGenerator_INVALID_FILE_PATH_ROOT;

    public static String BuildableFilesGenerator_LD_DOES_NOT_EXIST;

    public static String BuildableFilesGenerator_LanguageDefinitionNotSet;

    public static String BuildableFilesGenerator_MANDATORY_SUBSET_FILE_LABEL;

    public static String BuildableFilesGenerator_NOTHING_TO_BUILD;

    public static String BuildableFilesGenerator_NOT_ZFOLDER;

    public static String BuildableFilesGenerator_NO_BUILDABLE_FILES_FOR_SUBSET;

    public static String BuildableFilesGenerator_NO_BUILDABLE_FILES_FOR_WORKSPACE;

    public static String BuildableFilesGenerator_NO_BUILDABLE_SUBSET;

    public static String BuildableFilesGenerator_NO_BUILD_COMPONENTS_XML;

    public static String BuildableFilesGenerator_NO_BUILD_MAP;

    public static String BuildableFilesGenerator_NO_COMMENT;

    public static String BuildableFilesGenerator_NO_CURRENT_SNAPSHOT;

    public static String BuildableFilesGenerator_NO_DSD_FOR_FOLDER;

    public static String BuildableFilesGenerator_NO_DSD_FOR_FOLDER_WITH_DETAILS;

    public static String BuildableFilesGenerator_NO_DSD_SPECIFIED_FOR_FILE_IN_SUBSET;

    public static String BuildableFilesGenerator_NO_LD_FOR_BUILDABLE_SUBSET_FILE;

    public static String BuildableFilesGenerator_NO_MANDATORY_SUBSET;

    public static String BuildableFilesGenerator_NO_OBJECT_LIBRARY;

    public static String BuildableFilesGenerator_NO_PARENT_ERROR;

    public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT1;

    public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT2;

    public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL;

    public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL_2;

    public static String BuildableFilesGenerator_NO_PROGRAMS_IN_SUBSET;

    public static String BuildableFilesGenerator_NO_SOURCE_LIBRARY;

    public static String BuildableFilesGenerator_OVERRIDE_TRUST_FROM_REBUILD;

    public static String BuildableFilesGenerator_PARSER_OUTPUTS_FILE_NAME;

    public static String BuildableFilesGenerator_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS;

    public static String BuildableFilesGenerator_PERFORM_FULL_DEPENDENCY_ANALYSIS;

    public static String BuildableFilesGenerator_PROJECT_INACCESSIBLE;

    public static String BuildableFilesGenerator_PROPERTY_MISSING;

    public static String BuildableFilesGenerator_Preprocessed_Buildable_Files;

    public static String BuildableFilesGenerator_ResourceDefinitionNotSet;

    public static String BuildableFilesGenerator_SKIPPED_FILE_IMPACTS;

    public static String BuildableFilesGenerator_SystemDefinitionInvalid;

    public static String BuildableFilesGenerator_SystemDefinitionInvalid2;

    public static String BuildableFilesGenerator_SystemDefinitionInvalid3;

    public static String BuildableFilesGenerator_SystemDefinitionInvalid4;

    public static String BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE;

    public static String BuildableFilesGenerator_USER_ADDED_FILES_LABEL;

    public static String BuildableFilesGenerator_USING_BUILDABLE_SUBSET;

    public static String BuildableFilesGenerator_USING_MANDATORY_SUBSET;

    public static String BuildableFilesGenerator_WARNING_PREVIOUS_PARSER_OUTPUTS_FETCH_ERROR;

    public static String BuildableFilesGenerator_WORKSPACE_DOES_NOT_FLOW_TO_STREAM;

    public static String BuildableFilesGenerator_WORKSPACE_IN_PREVIOUS_RESULT_DELETED;

    public static String BuildableFilesReader_0;

    public static String BuildableFilesReader_1;

    public static String BuildableFilesReader_2;

    public static String BuildableFilesReader_4;

    public static String BuildableFilesReader_5;

    public static String BuildableFilesReader_6;

    public static String ChangeSetAnalyzer_1;

    public static String DeletedBFilesGenerator_1;

    public static String DeletedBFilesGenerator_6;

    public static String DeletedBFilesGenerator_7;

    public static String ENTERPRISE_PREPROCESS_ACT_SKIP_PROMOBUILD_ANALYSIS;

    public static String ENTERPRISE_PREPROCESS_ALL_SUBSET_CHANGED;

    public static String ENTERPRISE_PREPROCESS_ALL_TMPSUBSET_CHANGED;

    public static String EXCLUDED_COMPONENTS_HAVE_CHANGED;

    public static String EXTERNAL_LINKS_REPORTS;

    public static String EntepriseBuildDocsReader_0;

    public static String EntepriseBuildPreprocessActivity_ActivityException;

    public static String EntepriseBuildPreprocessActivity_ActivityInfoError;

    public static String EntepriseBuildPreprocessActivity_ActivityPreReqsError;

    public static String EntepriseBuildPreprocessActivity_ActivityReqsException;

    public static String EntepriseBuildPreprocessActivity_AnalysisComputation;

    public static String EntepriseBuildPreprocessActivity_BComponentsReportLabel;

    public static String EntepriseBuildPreprocessActivity_BFilesGenerationLabel;

    public static String EntepriseBuildPreprocessActivity_BFilesReportGenerationLabel;

    public static String EntepriseBuildPreprocessActivity_BFilesReuseLabel;

    public static String EntepriseBuildPreprocessActivity_ChangesComputation;

    public static String EntepriseBuildPreprocessActivity_ComputingInformation;

    public static String EntepriseBuildPreprocessActivity_DepDataUpdate;

    public static String EntepriseBuildPreprocessActivity_ErrorCopyingBuildComponentFile;

    public static String EntepriseBuildPreprocessActivity_ErrorCopyingSimulationRegistry;

    public static String EntepriseBuildPreprocessActivity_GenerateEmptyAnalysisReportLabel;

    public static String EntepriseBuildPreprocessActivity_ImpactsComputation;

    public static String EntepriseBuildPreprocessActivity_LangOutputsGenerationLabel;

    public static String EntepriseBuildPreprocessActivity_NotFoundError;

    public static String EntepriseBuildPreprocessActivity_NotFoundMessage;

    public static String EntepriseBuildPreprocessActivity_ParserOutputsGenActivity;

    public static String EntepriseBuildPreprocessActivity_ParserOutputsGenLabel;

    public static String EntepriseBuildPreprocessActivity_PreprocessingSubsetLabel;

    public static String EntepriseBuildPreprocessActivity_ReuseError;

    public static String EntepriseBuildPreprocessActivity_ReusingPreprocessingLabel;

    public static String EntepriseBuildPreprocessActivity_ScanRequestInfo;

    public static String EntepriseBuildPreprocessActivity_TranferLangOutputsActivity;

    public static String EntepriseBuildPreprocessActivity_WrongOptionsException;

    public static String EnterpriseBuildAnalyzer_1;

    public static String EnterpriseBuildAnalyzer_12;

    public static String EnterpriseBuildAnalyzer_2;

    public static String EnterpriseBuildAnalyzer_3;

    public static String EnterpriseBuildAnalyzer_32;

    public static String EnterpriseBuildAnalyzer_50;

    public static String EnterpriseBuildAnalyzer_54;

    public static String EnterpriseBuildAnalyzer_58;

    public static String EnterpriseBuildPreprocessRegistry_0;

    public static String EnterpriseBuildPreprocessRegistry_1;

    public static String EnterpriseBuildPreprocessRequest_0;

    public static String EnterpriseBuildPreprocessRequest_10;

    public static String EnterpriseBuildPreprocessRequest_12;

    public static String EnterpriseBuildPreprocessService_0;

    public static String EnterpriseBuildPreprocessService_1;

    public static String EnterpriseBuildPreprocessService_23;

    public static String EnterpriseBuildPreprocessService_25;

    public static String EnterpriseBuildPreprocessService_42;

    public static String EnterpriseBuildPreprocessService_48;

    public static String EnterpriseBuildPreprocessService_49;

    public static String EnterpriseBuildPreprocessService_50;

    public static String EnterpriseBuildPreprocessService_51;

    public static String EnterpriseBuildPreprocessService_52;

    public static String EnterpriseBuildPreprocessService_55;

    public static String EnterpriseBuildPreprocessService_56;

    public static String EnterpriseBuildPreprocessService_59;

    public static String EnterpriseBuildPreprocessService_68;

    public static String EnterpriseBuildPreprocessService_69;

    public static String EnterpriseBuildPreprocessService_93;

    public static String EnterpriseBuildPreprocessService_COMPONENT_NOT_IN_WKS;

    public static String FileAgentAcceptOperations_ITEM_NOT_A_WORKSPACE;

    public static String FileAgentAcceptOperations_NO_WORKSPACE_FOUND;

    public static String FileAgentAcceptOperations_USER_LACKS_READ_ACCESS;

    public static String FileAgentJazzScmPreBuildAgentParticipant_ACCEPTING;

    public static String FileAgentJazzScmPreBuildAgentParticipant_CHECKING_FOR_CHANGES;

    public static String FileAgentJazzScmPreBuildAgentParticipant_FOUND_CHANGES;

    public static String FileAgentJazzScmPreBuildAgentParticipant_JAZZ_USER_NOT_SPECIFIED;

    public static String FileAgentJazzScmPreBuildAgentParticipant_NO_CHANGES;

    public static String FileAgentJazzScmPreBuildAgentParticipant_SNAPSHOT_LABEL;

    public static String FileAgentOperationsGenerator_15;

    public static String FileAgentOperationsGenerator_6;

    public static String FileAgentOperationsGenerator_FA_OPS_LIST_FILE_LABEL;

    public static String FixStorageAreaIndexTask_2;

    public static String FixStorageAreaIndexTask_5;

    public static String FixStorageAreaIndexTask_8;

    public static String FixStorageAreaIndexTask_9;

    public static String FullSubsetAnalyzer_1;

    public static String FullWorkspaceAnalyzer_0;

    public static String InvalidPropertyValueException_INVALID_PROPERTY_VALUE;

    public static String LANGUAGE_DEFINITION_LISTS_NOT_MATCH;

    public static String LOG_TRANSLATOR_SKIPPED;

    public static String LangDefOutputsGenerator_1;

    public static String LangDefOutputsGenerator_7;

    public static String MacroDefsGenerator_3;

    public static String MacroDefsGenerator_9;

    public static String MacroDefsGenerator_MACRO_DEFS_FILE_LABEL;

    public static String MissingPropertyException_MISSING_PROPERTY;

    public static String MissingTranslatorPropertyException_MISSING_PROPERTY;

    public static String PREVIEW_BUILD_REPORT_LABEL;

    public static String PREVIEW_BUILD_REPORT_LABEL_1;

    public static String ParserOutputsGenerator_2;

    public static String ParserOutputsGenerator_8;

    public static String PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor_ErrorDescription;

    public static String PreventPersonalBuildFromUsingWrongBuildDefinitionAdvisor_ErrorSummary;

    public static String RESOURCE_DEFINITION_LISTS_NOT_MATCH;

    public static String SEARCH_PATH_LISTS_NOT_MATCH;

    public static String SUBSET_HAS_CHANGED;

    public static String SYSTEM_DEFINITION_HAS_CHANGED;

    public static String ServerSideSystemDefinitionCache_TYPE_NOT_SUPPORTED;

    public static String SimulationRegistryGenerator_3;

    public static String TRANSLATOR_LISTS_NOT_MATCH;

    public static String TeamzPreprocessPreBuildAgentParticipant_10;

    public static String TeamzPreprocessPreBuildAgentParticipant_11;

    public static String TeamzPreprocessPreBuildAgentParticipant_12;

    public static String TeamzPreprocessPreBuildAgentParticipant_13;

    public static String TeamzPreprocessPreBuildAgentParticipant_3;

    public static String TeamzPreprocessPreBuildAgentParticipant_4;

    public static String TeamzPreprocessPreBuildAgentParticipant_BUILD_REPORT;

    public static String TeamzPreprocessPreBuildAgentParticipant_TERMINATE_EARLY;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

    /**
     * The text of the key in the locale of the client whose request is served (elsewhere the
     * default locale); a key the bundle does not have is given back as "!key!".
     */
    public static String getCommonString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    /**
     * The text of the key in the locale of the given process area's project area, from the same
     * bundle; a missing key is not turned into "!key!" here.
     */
    public static String getProcessAreaString(String key, IProcessAreaHandle area, IRepositoryItemService itemService) {
        return ProcessAreaMessages.getString(Messages.class, BUNDLE_NAME, key, area, itemService);
    }
}
