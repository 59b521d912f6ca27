package com.ibm.team.enterprise.build.common;

/**
 * <code>IGenericBuildProperties</code> defines EE build properties statically
 * by name
 */
public interface IGenericBuildProperties
{
	// EE Build preprocessor

	// Specified by the server to allow early discovery of the build template
	public static final String PROPERTY_IBMI_DEPENDENCY_BUILD_TEMPLATE_ID = "com.ibm.team.enterprise.ibmi.build.dependency.template";

	/**
	 * Pairs with the IBM i key above. RequestFlag.TEMPLATE_Z and TEMPLATE_I hold these two values,
	 * so changing either string changes which property RequestFlag.getFlag maps to those flags.
	 */
	public static final String PROPERTY_ZOS_DEPENDENCY_BUILD_TEMPLATE_ID = "com.ibm.team.enterprise.zos.build.dependency.template";

	/**
	 * Unlike most keys here, this one does not start with team.enterprise, so a prefix test on
	 * that string does not match it.
	 */
	public static final String PROPERTY_BUILD_TEMPLATE_ID = "com.ibm.team.build.internal.template.id";

	/**
	 * RequestFlag.FULL_MINIMUM_LOAD is declared with an empty property rather than this key, so
	 * RequestFlag.getFlag finds no flag for this name.
	 */
	public static final String PROPERTY_FULL_MINIMUM_LOAD = "team.enterprise.build.ant.fullMinimumLoad";

	public static final String PROPERTY_CHECK_ALL = "team.enterprise.build.ant.checkAll";

	public static final String PROPERTY_SKIP_MVSEXEC = "team.enterprise.build.ant.skipMvsExec";

	public static final String PROPERTY_DELETE_EXISTING_METADATA = "team.enterprise.build.ant.deleteExistingMetadata";

	public static final String PROPERTY_FORCE_METADATA_RESCAN = "team.enterprise.build.ant.forceMetadataRescan";

	/**
	 * RequestFlag.FETCH_ALL repeats this string as a literal instead of referring to this
	 * constant. Edit both together, or the flag stops matching the property.
	 */
	public static final String PROPERTY_FETCH_ALL = "team.enterprise.build.ant.fetchAll";

	public static final String PROPERTY_SKIP_FILE_AGENT = "team.enterprise.build.ant.skipFileAgent";

	public static final String PROPERTY_ALLOW_NEGATIVE_RETURN_CODE = "team.enterprise.build.ant.allowNegativeReturnCode";

	/**
	 * The deprecated RequestFlag.REBUILD_FULL has an empty property, so this key maps to no flag.
	 */
	public static final String PROPERTY_FULL_REBUILD = "team.enterprise.build.dependency.rebuild.full";

	public static final String PROPERTY_REBUILD_RESULT_UUID = "team.enterprise.build.dependency.rebuild.resultUuid";

	/**
	 * This name is a prefix of the ".fail" key below. Code that matches keys by prefix rather than
	 * by equality would pick up both.
	 */
	public static final String PROPERTY_REBUILD_PREPROCESSING_REUSE = "team.enterprise.build.dependency.rebuild.reuse";

	public static final String PROPERTY_REBUILD_PREPROCESSING_REUSE_FAIL = "team.enterprise.build.dependency.rebuild.reuse.fail";

	public static final String PROPERTY_BUILD_START_TIME = "team.enterprise.build.start.time";

	public static final String PROPERTY_SKIP_SSI_CHECK = "team.enterprise.build.ant.skipSSICheck";

	public static final String PROPERTY_PROMOTION_BUILD = "team.enterprise.build.dependency.promotionBuild";

	public static final String PROPERTY_REUSE_ISPF_SESSION = "team.enterprise.build.ant.reuseISPFSession";

	/**
	 * The deprecated RequestFlag.REBUILD_BINARY has an empty property and does not map to this
	 * name.
	 */
	public static final String PROPERTY_BINARY_REBUILD = "team.enterprise.build.dependency.rebuild.binary";

	public static final String PROPERTY_SCAN_UNLOCK_WAIT_TIME = "team.enterprise.build.dependency.scan.streamUnlockWaitInMinutes";

	public static final String PROPERTY_MY_ISPF_BIN_PATH = "team.enterprise.build.ant.myISPFBinPath";

	public static final String PROPERTY_DEBUG_ISPF_GATEWAY = "team.enterprise.build.ant.debugISPFGateway";

	public static final String PROPERTY_BPXWDYN_OPTIONS = "team.enterprise.build.ant.bpxwdyn.options";

	/**
	 * RequestFlag.PREVIEW_BUILD holds a literal copy of this value, so the two strings must stay
	 * identical.
	 */
	public static final String PROPERTY_PREVIEW_BUILD = "team.enterprise.build.dependency.previewBuild";
	/**
	 * RequestFlag.NOTHING_TO_BUILD refers to this constant, so renaming the value also changes the
	 * property that flag is linked to.
	 */
	public static final String PROPERTY_NOTHING_TO_BUILD = "team.enterprise.build.dependency.nothingToBuild";

	public static final String PROPERTY_RESOLVE_LOCALHOST = "team.enterprise.build.resolve.localhost";

	/**
	 * Build definition id
	 */
	public static final String PROPERTY_BUILD_DEFINITION_UUID = "team.enterprise.buildDefinitionUUID";

	/**
	 * Build definition state id
	 */
	public static final String PROPERTY_BUILD_DEFINITION_STATE_UUID = "team.enterprise.buildDefinitionStateUUID";

	/**
	 * Representation of the snapshot uuid as a string.
	 */
	public static final String PROPERTY_SNAPSHOT_ID = "team.enterprise.scm.snapshotId";

	/**
	 * Baseline repository URI identifier
	 */
	public static final String PROPERTY_DEPENDENCY_BASELINE_URI = "team.enterprise.dependencyBaselineURI";

	/**
	 * Dependency baseline URL
	 */
	public static final String PROPERTY_DEPENDENCY_BASELINE_URL = "team.enterprise.dependencyBaselineURL";

	/**
	 * Baseset last modification date.
	 */
	public static final String PROPERTY_DEPENDENCY_BASELINE_LAST_MODIFIED = "team.enterprise.dependencyBaselineLastModified";

	/**
	 * Switch to allow concurrent builds in the same stream
	 */
	public static final String PROPERTY_ALLOW_CONCURRENT_TEAM_BUILDS = "team.enterprise.build.dependency.AllowConcurrentTeamBuilds";

	/**
	 * Flag to force a full analysis
	 */
	public static final String PROPERTY_FORCE_FULL_ANALYSIS = "team.enterprise.build.dependency.forceFullAnalysis";

	/**
	 * Disables reuse of preprocessor results from the previous build as an
	 * alternate optimization to reuse the loaded files and preparation
	 * operations
	 */
	public static final String PROPERTY_NO_PREPROC_CACHE = "team.enterprise.build.dependency.noPreprocessorCache";

	/**
	 * Enables logging dual writes to the RTC build log and to the build
	 * listener output.
	 */
	public static final String PROPERTY_DUAL_LOGGING = "team.enterprise.build.dualLogging";

	/**
	 * Flag to force all outgoing changesets to be compared with previous
	 * snapshot
	 */
	public static final String PROPERTY_FORCE_CHANGESET_ANALYSIS = "team.enterprise.build.dependency.forceChangeSetAnalysis";

	/**
	 * Flag to indicate whether the build can be terminated early when nothing
	 * to build if the setting is defined in the build definition.
	 */
	public static final String PROPERTY_BUILD_ALLOW_EARLY_TERMINATION = "team.enterprise.build.dependency.allowEarlyTerminate";

	/**
	 * Threshold for limiting the number of matching files allowed in an Impact
	 * Analysis query on insitu by the ImpactsSearchPolicy during the
	 * processing of baseline dependent query expressions.
	 */
	public static final String PROPERTY_BUILD_IMPACT_QUERY_MAX_FILE_CHANGES = "team.enterprise.build.dependency.impactQueryMaxFileChanges";

	/**
	 * Flag to indicate that it is a simulation-mode build
	 */
	public static final String PROPERTY_BUILD_SIMULATION_MODE = "team.enterprise.build.ant.simulationMode";

	/**
	 * Flag to run EE binary check-in compare during simulation-mode build
	 */
	public static final String PROPERTY_BUILD_SIMULATION_BINARY_CHECK = "team.enterprise.build.ant.simulationModeBinaryCheck";

	/**
	 * Flag to indicate that the build definition should run as a simple Ant
	 * based JUnit TestCase.<br>
	 * This disables all of the features of the EE build that use dependency
	 * database.
	 */
	public static final String PROPERTY_BUILD_RUN_AS_SIMPLE_ANT_JUNIT = "team.enterprise.build.dependency.runAsSimpleJUnit";

	/**
	 * Flag to support build log only (not use BuildMap.xml to produce deep
	 * links from log entries)
	 */
	public static final String PROPERTY_SUPPRESS_BUILDMAP_LINKS = "team.enterprise.build.suppressBuildMapLinks";

	/** public uri root to provide absolute links to build artifacts */
	public static final String PROPERTY_PUBLIC_URI_ROOT = "server.webapp.url";

	// SCM Support
	public static final String PROPERTY_BUILD_RESULT_UUID = "buildResultUUID";

	/** indicates that the buildable subset is a temporary one (build separation) */
	public static final String PROPERTY_BUILDABLE_SUBSET_IS_TEMPORARY = "isSubsetTemporary";

	/**
	 * The repository to which the generated output items should be successfully
	 * checked in If absent it is disabled
	 */
	public static final String PROPERTY_REPOSITORY_ADDRESS = "repositoryAddress";

	/**
	 * The prefix used to construct labels for Team RTC workspaces i.e
	 * "BUILD_"
	 */
	public static final String PROPERTY_BUILD_LABEL_PREFIX = "buildLabelPrefix";

	public static final String PROPERTY_NO_SUCCESSFUL_TEAM_BUILD_SINCE_REBUILD = "team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild";

	// ---------------------------
	// properties used by zbb:
	// ---------------------------
	/** the capabilities required by command */
	public static final String PROPERTY_BUILD_TOOLKIT_CAPABILITIES_REQUIRED = "team.enterprise.build.toolkit.capabilitiesRequired";
	/** the available capabilities of the build toolkit implementation */
	public static final String PROPERTY_BUILD_TOOLKIT_CAPABILITIES_AVAILABLE = "team.enterprise.build.toolkit.capabilitiesAvailable";

	public static final String PROPERTY_BUILD_TOOLKIT_LINKEDIT_EXCLUDE_NAME_FILTER = "team.enterprise.build.toolkit.linkEditExcludeNameFilter";

	// -------------------------------------------------------------------------
	/**
	 * This property specifies if global file system cache is to be used. By
	 * default the global file system cache is enabled and used within the
	 * Compile Command. This does NOT pertain to load and build maps
	 */
	public static final String PROPERTY_BUILD_COMPILE_DISABLE_GLOBAL_FILE_RESOLVER_CACHE = "team.enterprise.build.disableGlobalFileSystemCache";
	// -------------------------------------------------------------------------
	/**
	 * This property specifies if dataset allocation cache is to be used. By
	 * default this cache is enabled within the allocate dataset and dd commands
	 */
	public static final String PROPERTY_BUILD_ALLOC_DISABLE_DATASET_CACHE = "team.enterprise.build.disableDatasetCache";
	// -------------------------------------------------------------------------
	/**
	 * This property specifies if dd allocation cache is to be used. By default
	 * this cache is enabled within the allocate dd commands
	 */
	public static final String PROPERTY_BUILD_ALLOC_DISABLE_DD_CACHE = "team.enterprise.build.disableDDCache";

	/**
	 * This property is used by the preprocessor to specify that the current
	 * buildresult had no files that were loaded. This informs the next personal
	 * build or promotion build that a full analysis is needed.
	 */
	public static final String PROPERTY_SKIP_FULL_ANALYSIS_AFTER_PROMOTION = "team.enterprise.build.skipFullAnalysisAfterPromotion";

	/**
	 * This property is used by the promotion build to denote the build result
	 * of the source of the promotion
	 */
	public static final String PROPERTY_SOURCE_PROMOTION_BUILD_RESULT = "team.enterprise.build.sourcePromotionBuildResult";

	// -------------------------------------------------------------------------
	/**
	 * This private system property allows for developer analysis of load
	 * statements within a Simulation Model build.
	 */

	public static final String SYSPROP_ENABLE_ANT_TASK_STATS = "team.enterprise.build.toolkit.enableAntTaskStats";
	// -------------------------------------------------------------------------
	/**
	 * This private system property allows for publishing only some sample
	 * files, to reduce features publishing scope.
	 */
	public static final String SYSPROP_PUBLISH_SAMPLE_FILES = "team.enterprise.build.toolkit.publishSampleFiles";

	/**
	 * Activate Logical Dependency Calculator logging (Control switch)
	 */
	public static final String PERFLOG_ENABLE_LOGICALDEPENDENCYCALCULATOR = "team.enterprise.build.logging.LogincalDependencyCalculator";

	/**
	 * Activate BuildableFilesGenerator logging (Control switch)
	 */
	public static final String PERFLOG_ENABLE_BUILDABLEFILESGENERATOR = "team.enterprise.build.logging.BuildableFilesGenerator";

	/*
	 * Custom login
	 */
	public static final String ENV_JAZZ_PASSWORD_FILE = "JAZZ_PASSWORD_FILE";

	/**
	 * Like ENV_JAZZ_PASSWORD_FILE, these values are bare upper-case names with no dotted
	 * namespace, a different form from every property key in this interface.
	 */
	public static final String ENV_JAZZ_USER = "JAZZ_USER";

	public static final String ENV_CERTIFICATE = "JAZZ_CERTIFICATE";

	public static final String ENV_SMARTCARD = "JAZZ_SMARTCARD";

	/**
	 * When set, the EE Build enablement will not filter non-EE projects for
	 * builds using an EE template.
	 */
	public static final String PROPERTY_IGNORE_FILTER_NON_EE_PROJECTS = "team.enterprise.build.ignoreFilteringNonEEProjects";

	/**
	 * When set, the EE Build preprocessor will not issue the
	 * impliedFetchComponents for the file systems when loading the changes for
	 * a Full Analysis build.
	 */
	public static final String PROPERTY_IGNORE_ALWAYS_LOAD_FILES = "team.enterprise.build.ignoreAlwaysLoadDuringFullAnalysis";

	/**
	 * Zbb build property for who requested the build.
	 */
	public static final String PROPERTY_BUILD_REQUESTER_USER_ID = "buildRequesterUserId";

	/**
	 * This property toggles the logic to preventatively prevent personal builds
	 * by users who have launched a build using the wrong Zbb template. When
	 * true, this logic will always build the files requested and will not check
	 * for conflicts with previous personal builds using different build
	 * definitions.
	 */
	public static final String PROPERTY_BUILD_IGNORE_PREVENT_PERSONAL_BUILD_USING_WRONG_BUILD_DEFINITION = "team.enterprise.build.ignorePreventingPersonalBuildUsingWrongBuildDefinition";

	/**
	 * Setting this property will cause the build toolkit to retry the allocate
	 * of REXX queries in the load each time after this many iterations to
	 * attempt to recover from Dataset not found for temp datasets.
	 */
	public static final String PROPERTY_BUILD_TEMP_REXX_DATASET_ALLOC_RETRY = "team.enterprise.build.tempRexxDatasetAllocRetry";

	/**
	 * Setting this property allows the EE Enablement accept the value of true
	 * and the 502 toolkit feature of using a deleteoutputs command, to capture
	 * both load and deleterequests of outputs during an EE Preprocessor run.
	 * The deleteoutputs command provides the best delete and rename results
	 * when it is the last input to an EE build preprocessor run.
	 */
	public static final String PROPERTY_ALLOW_DELETE_OUTPUT_FEATURE_ON_502_TOOLKIT = "team.enterprise.build.allowDeleteOutputsOn502Toolkit";

	/**
	 * Setting this property enable the Linkedit parser implementation to ignore
	 * entries from SYSLIB
	 */
	public static final String PROPERTY_LINK_EDIT_PARSER_IGNORE_SYSLIB = "team.enterprise.build.toolkit.simBuild.linkEditParser.ignoreSyslib";
}
