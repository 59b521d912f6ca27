/*
 * Defines, as plain String constants, the names under which build properties and a few environment
 * variables are looked up, so the build engine and other components read and test the same
 * entries. The interface has no methods: code either names a constant through the interface or
 * implements it to use the names unqualified. Every value is matched as exact text, so editing a
 * value, even only its case, stops it from meeting entries written under the old text. The
 * trailing NON-NLS marker tells Eclipse string externalization tools to leave each literal
 * untranslated, which a key must be.
 */
package com.ibm.team.enterprise.build.common;

/**
 * <p>
 * container constants and strings that may be picked up from the raw<br>
 * IBuildProperty n JaKE request file so that the build engine or other<br>
 * components can decide whether they should or should not take certain<br>
 * action<br>
 * 
 */
public interface IGenericBuildProperties {
    
    /**
     * These four values are upper-case with underscores rather than dotted like the keys that
     * follow, the usual shape of environment variable names, and they are matched by that exact
     * text.
     */
    public static final String ENV_CERTIFICATE = "JAZZ_CERTIFICATE"; //$NON-NLS-1$
    public static final String ENV_JAZZ_PASSWORD_FILE = "JAZZ_PASSWORD_FILE"; //$NON-NLS-1$
    public static final String ENV_JAZZ_USER = "JAZZ_USER"; //$NON-NLS-1$
    public static final String ENV_SMARTCARD = "JAZZ_SMARTCARD"; //$NON-NLS-1$
    
    /**
     * Buildable Subset Generator Dependency Build Properties
     */
    public static final String PROPERTY_BUILDABLE_SUBSET_IS_TEMPORARY = "isSubsetTemporary"; //$NON-NLS-1$
    /**
     * The two template keys differ only in the ibmi or zos segment, so using the constant for the
     * wrong platform looks up a different key without any error; like isSubsetTemporary above,
     * neither starts with team.enterprise.
     */
    public static final String PROPERTY_IBMI_DEPENDENCY_BUILD_TEMPLATE_ID = "com.ibm.team.enterprise.ibmi.build.dependency.template"; //$NON-NLS-1$
    public static final String PROPERTY_ZOS_DEPENDENCY_BUILD_TEMPLATE_ID = "com.ibm.team.enterprise.zos.build.dependency.template"; //$NON-NLS-1$

    /**
     * Dependency Build Properties
     */
    public static final String PROPERTY_ALLOW_CONCURRENT_TEAM_BUILDS = "team.enterprise.build.dependency.AllowConcurrentTeamBuilds"; //$NON-NLS-1$
    public static final String PROPERTY_ALLOW_NEGATIVE_RETURN_CODE = "team.enterprise.build.ant.allowNegativeReturnCode"; //$NON-NLS-1$
    public static final String PROPERTY_ALLOW_DELETE_OUTPUT_FEATURE_502TOOLKIT = "team.enterprise.build.allowDeleteOutputsOn502Toolkit"; //$NON-NLS-1$
    /**
     * This key, the full rebuild key and the reuse, reuse.fail and resultUuid keys further down
     * all begin with team.enterprise.build.dependency.rebuild, so a starts-with match on that text
     * catches all five.
     */
    public static final String PROPERTY_BINARY_REBUILD = "team.enterprise.build.dependency.rebuild.binary"; //$NON-NLS-1$
    public static final String PROPERTY_BPXWDYN_OPTIONS = "team.enterprise.build.ant.bpxwdyn.options"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_ALLOW_EARLY_TERMINATION = "team.enterprise.build.dependency.allowEarlyTerminate"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_COMPILE_DISABLE_GLOBAL_FILE_CACHE = "team.enterprise.build.disableGlobalFileSystemCache"; //$NON-NLS-1$
    /**
     * The two UUID keys differ only by the word State inside the text, so each must be read
     * through its own constant.
     */
    public static final String PROPERTY_BUILD_DEFINITION_STATE_UUID = "team.enterprise.buildDefinitionStateUUID"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_DEFINITION_UUID = "team.enterprise.buildDefinitionUUID"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_IGNORE_PREVENT_PB_WRONG_BUILDDEF = "team.enterprise.build.ignorePreventingPersonalBuildUsingWrongBuildDefinition"; //$NON-NLS-1$
    public static final String PROPERTY_ENABLE_ANT_TASK_STATS = "team.enterprise.build.toolkit.enableAntTaskStats"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_IMPACT_QUERY_MAX_FILE_CHANGES = "team.enterprise.build.dependency.impactQueryMaxFileChanges"; //$NON-NLS-1$
    /**
     * These four keys are short camel-case names with no dotted prefix, unlike most keys here;
     * buildLabel is also the start of buildLabelPrefix, so a starts-with test on the first matches
     * both.
     */
    public static final String PROPERTY_BUILD_LABEL = "buildLabel"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_LABEL_PREFIX = "buildLabelPrefix"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_REQUESTER_USER_ID = "buildRequesterUserId"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_RUN_AS_SIMPLE_ANT_JUNIT = "team.enterprise.build.dependency.runAsSimpleJUnit"; //$NON-NLS-1$
    /**
     * The simulation mode key is the exact start of the binary check key on the next line; an
     * equals test keeps them apart, but a starts-with test on the first would match both.
     */
    public static final String PROPERTY_BUILD_SIMULATION_MODE = "team.enterprise.build.ant.simulationMode"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_SIMULATION_BINARY_CHECK = "team.enterprise.build.ant.simulationModeBinaryCheck"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_START_TIME = "team.enterprise.build.start.time"; //$NON-NLS-1$
    /**
     * This template key sits under com.ibm.team.build.internal rather than team.enterprise, and is
     * a separate key from the ibmi and zos dependency template keys near the top.
     */
    public static final String PROPERTY_BUILD_TEMPLATE_ID = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_TOOLKIT_CAPABILITIES_AVAILABLE = "team.enterprise.build.toolkit.capabilitiesAvailable"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_TOOLKIT_CAPABILITIES_REQUIRED = "team.enterprise.build.toolkit.capabilitiesRequired"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_TOOLKIT_LNK_EXCLUDE_NAME_FILTER = "team.enterprise.build.toolkit.linkEditExcludeNameFilter"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_TEMP_REXX_DATASET_ALLOC_RETRY = "team.enterprise.build.tempRexxDatasetAllocRetry"; //$NON-NLS-1$
    public static final String PROPERTY_CHECK_ALL = "team.enterprise.build.ant.checkAll"; //$NON-NLS-1$
    public static final String PROPERTY_CLIENT_PATH = "team.enterprise.clientPath"; //$NON-NLS-1$
    public static final String PROPERTY_DEBUG_ISPF_GATEWAY = "team.enterprise.build.ant.debugISPFGateway"; //$NON-NLS-1$
    public static final String PROPERTY_DELETE_EXISTING_METADATA = "team.enterprise.build.ant.deleteExistingMetadata"; //$NON-NLS-1$
    /**
     * The URI and URL keys differ only in their last letter, so each value needs its own constant;
     * the last-modified key shares their team.enterprise.dependencyBaseline stem.
     */
    public static final String PROPERTY_DEPENDENCY_BASELINE_LAST_MODIFIED = "team.enterprise.dependencyBaselineLastModified"; //$NON-NLS-1$
    public static final String PROPERTY_DEPENDENCY_BASELINE_URI = "team.enterprise.dependencyBaselineURI"; //$NON-NLS-1$
    public static final String PROPERTY_DEPENDENCY_BASELINE_URL = "team.enterprise.dependencyBaselineURL"; //$NON-NLS-1$
    public static final String PROPERTY_DUAL_LOGGING = "team.enterprise.build.dualLogging"; //$NON-NLS-1$
    public static final String PROPERTY_ENABLE_HFS = "team.enterprise.build.hfsEnabled"; //$NON-NLS-1$
    /**
     * PROPERTY_FETCH_ALL in IFileAgentJazzScmConfigurationElement holds this same text, so both
     * constants name one key and changing either alone would split them.
     */
    public static final String PROPERTY_FETCH_ALL = "team.enterprise.build.ant.fetchAll"; //$NON-NLS-1$
    public static final String PROPERTY_FORCE_CHANGESET_ANALYSIS = "team.enterprise.build.dependency.forceChangeSetAnalysis"; //$NON-NLS-1$
    public static final String PROPERTY_FORCE_FULL_ANALYSIS = "team.enterprise.build.dependency.forceFullAnalysis"; //$NON-NLS-1$
    public static final String PROPERTY_FORCE_FULL_ANALYSIS_ALL_BUILDABLE_FILES = "team.enterprise.build.fullAnalysis.allBuildableFiles"; //$NON-NLS-1$
    public static final String PROPERTY_FORCE_METADATA_RESCAN = "team.enterprise.build.ant.forceMetadataRescan"; //$NON-NLS-1$
    public static final String PROPERTY_FORCE_USE_LOCAL = "team.enterprise.build.forcelocal"; //$NON-NLS-1$
    public static final String PROPERTY_FULL_MINIMUM_LOAD = "team.enterprise.build.ant.fullMinimumLoad"; //$NON-NLS-1$
    public static final String PROPERTY_FULL_REBUILD = "team.enterprise.build.dependency.rebuild.full"; //$NON-NLS-1$
    /**
     * The personal output directory key further down inserts personal before hfs, so the two are
     * separate keys even though both end in hfs.outputdir.
     */
    public static final String PROPERTY_HFS_OUTPUT_DIRECTORY = "team.enterprise.build.hfs.outputdir"; //$NON-NLS-1$
    public static final String PROPERTY_IGNORE_ALWAYS_LOAD_FILES = "team.enterprise.build.ignoreAlwaysLoadDuringFullAnalysis"; //$NON-NLS-1$
    public static final String PROPERTY_IGNORE_FILTER_NON_EE_PROJECTS = "team.enterprise.build.ignoreFilteringNonEEProjects"; //$NON-NLS-1$
    public static final String PROPERTY_LINK_EDIT_PARSER_IGNORE_SYSLIB = "team.enterprise.build.toolkit.simBuild.linkEditParser.ignoreSyslib"; //$NON-NLS-1$
    public static final String PROPERTY_LINK_EDIT_PARSER_SKIP_LKEPS_RC_NOTFOUND = "team.enterprise.build.toolkit.simBuild.linkEditParser.skipLKEPSrcMemberNotFound"; //$NON-NLS-1$
    public static final String PROPERTY_LOAD_ONLY_SELF = "team.enterprise.build.loadOnlySelf"; //$NON-NLS-1$
    public static final String PROPERTY_MAX_NUMBER_OUTPUTS = "team.enterprise.build.maxNumOutputs"; //$NON-NLS-1$
    public static final String PROPERTY_MY_ISPF_BIN_PATH = "team.enterprise.build.ant.myISPFBinPath"; //$NON-NLS-1$
    public static final String PROPERTY_NO_PREPROC_CACHE = "team.enterprise.build.dependency.noPreprocessorCache"; //$NON-NLS-1$
    public static final String PROPERTY_NO_SUCCESSFUL_TEAM_BUILD_SINCE_REBUILD = "team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild"; //$NON-NLS-1$
    public static final String PROPERTY_NOTHING_TO_BUILD = "team.enterprise.build.dependency.nothingToBuild"; //$NON-NLS-1$
    /**
     * These two use the ibmi.toolkit segment; the setASP and ASPName keys in
     * IFileAgentJazzScmConfigurationElement omit toolkit, so they are different keys despite the
     * shared ending.
     */
    public static final String PROPERTY_IASP_DESIGNATION = "team.enterprise.ibmi.toolkit.setASP"; //$NON-NLS-1$
    public static final String PROPERTY_IASP_SPECIFIC = "team.enterprise.ibmi.toolkit.ASPName"; //$NON-NLS-1$
    public static final String PROPERTY_SOURCE_PROMOTION_BUILD_RESULT = "team.enterprise.build.sourcePromotionBuildResult"; //$NON-NLS-1$
    public static final String PROPERTY_PERSONAL_HFS_OUTPUT_DIRECTORY = "team.enterprise.build.personal.hfs.outputdir"; //$NON-NLS-1$
    public static final String PROPERTY_PREVIEW_BUILD = "team.enterprise.build.dependency.previewBuild"; //$NON-NLS-1$
    public static final String PROPERTY_PROMOTION_BUILD = "team.enterprise.build.dependency.promotionBuild"; //$NON-NLS-1$
    /**
     * This key has no team.enterprise or com.ibm prefix at all, and neither does repositoryAddress
     * further down.
     */
    public static final String PROPERTY_PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$
    public static final String PROPERTY_PUBLISH_SAMPLE_FILES = "team.enterprise.build.toolkit.publishSampleFiles"; //$NON-NLS-1$
    public static final String PROPERTY_REBUILD_PREPROCESSING_REUSE = "team.enterprise.build.dependency.rebuild.reuse"; //$NON-NLS-1$
    public static final String PROPERTY_REBUILD_PREPROCESSING_REUSE_FAIL = "team.enterprise.build.dependency.rebuild.reuse.fail"; //$NON-NLS-1$
    public static final String PROPERTY_REBUILD_RESULT_UUID = "team.enterprise.build.dependency.rebuild.resultUuid"; //$NON-NLS-1$
    public static final String PROPERTY_REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$
    public static final String PROPERTY_RESOLVE_LOCALHOST = "team.enterprise.build.resolve.localhost"; //$NON-NLS-1$
    public static final String PROPERTY_REUSE_ISPF_SESSION = "team.enterprise.build.ant.reuseISPFSession"; //$NON-NLS-1$
    public static final String PROPERTY_SCAN_UNLOCK_WAIT_TIME = "team.enterprise.build.dependency.scan.streamUnlockWaitInMinutes"; //$NON-NLS-1$
    public static final String PROPERTY_SKIP_ERROR_WHEN_PROP_IN_OUTPUT_DATASET = "team.enterprise.build.ignoreErrorWhenPropertyInOutputDataset"; //$NON-NLS-1$
    public static final String PROPERTY_SKIP_FILE_AGENT = "team.enterprise.build.ant.skipFileAgent"; //$NON-NLS-1$
    public static final String PROPERTY_SKIP_FULL_ANALYSIS_AFTER_PROMOTION = "team.enterprise.build.skipFullAnalysisAfterPromotion"; //$NON-NLS-1$
    public static final String PROPERTY_SKIP_MVSEXEC = "team.enterprise.build.ant.skipMvsExec"; //$NON-NLS-1$
    public static final String PROPERTY_SKIP_SSI_CHECK = "team.enterprise.build.ant.skipSSICheck"; //$NON-NLS-1$
    public static final String PROPERTY_SNAPSHOT_ID = "team.enterprise.scm.snapshotId"; //$NON-NLS-1$
    public static final String PROPERTY_SUPPRESS_BUILDMAP_LINKS = "team.enterprise.build.suppressBuildMapLinks"; //$NON-NLS-1$
    /**
     * The two logging keys sit under team.enterprise.build.logging while the ddalloc and ddnames
     * keys below sit under team.enterprise.build.toolkit.trace, so the two groups share no common
     * prefix beyond team.enterprise.build.
     */
    public static final String PROPERTY_TRACING_LOGICALDEPENDENCYCALCULATOR = "team.enterprise.build.logging.LogincalDependencyCalculator"; //$NON-NLS-1$
    public static final String PROPERTY_TRACING_BUILDABLEFILESGENERATOR = "team.enterprise.build.logging.BuildableFilesGenerator"; //$NON-NLS-1$
    public static final String PROPERTY_TRACING_DDALLOC = "team.enterprise.build.toolkit.trace.ddalloc"; //$NON-NLS-1$
    public static final String PROPERTY_TRACING_DDNAMES = "team.enterprise.build.toolkit.trace.ddnames"; //$NON-NLS-1$
    public static final String PROPERTY_USER_BUILD = "team.enterprise.build.userbuild"; //$NON-NLS-1$
    public static final String PROPERTY_USE_REUSABLE_JVM = "team.enterprise.useBuildManager"; //$NON-NLS-1$
}
