package com.ibm.team.enterprise.build.common;

/**
 * Build property names used by dependency builds.
 */
public interface IDependencyBuildConfigurationElement {
     /**
     * Builds default is <code>false</code>
     */
    public static final String PROPERTY_BUILDABLE_SUBSET = "team.enterprise.build.ant.buildableSubset"; //$NON-NLS-1$
    
    /**
     * Property to tell build engine to clean up subset at the end of build, IBuildConstants.CLEANUP_CHANGES_ONLY_SUBSET is set to changes.only; IBuildConstants.CLEANUP_ALL_SUBSET is set to all; IBuildConstants.CLEANUP_NO_SUBSET is set to none.
     */
    public static final String PROPERTY_BUILDABLE_SUBSET_CLEANUP_POLICY = "team.enterprise.build.subset.cleanupPolicy"; //$NON-NLS-1$
    
    /**
     * Builds default is <code>empty string</code>
     */
    public static final String PROPERTY_BUILDABLE_SUBSET_SLUG = "team.enterprise.build.ant.buildableSubsetSlug"; //$NON-NLS-1$
    
    /**
     * Flag to control whether the build engine will allow subset cleanup in non-streaming builds (eg personal builds), Stream preview build (Lab side), and stream pre-build (Dev side)
     * The default is <code>false</code>, which is not allowing subset cleanup.
     */
    public static final String PROPERTY_ALLOW_SUBSET_CLEANUP_IN_PERSONAL_BUILDS = "team.enterprise.build.subset.cleanup.allowedInPersonal"; //$NON-NLS-1$

    /**
     * Flag to control whether the build engine will allow subset cleanup in non-streaming scheduled/snapshot build (eg Scheduled build without streaming fix, snapshot builds from stream component owner), and stream preview/pre-build (Lab and Dev)
     * The default is <code>false</code>, which is not allowing subset cleanup.
     */
    public static final String PROPERTY_ALLOW_SUBSET_CLEANUP_IN_PREVIEW_BUILDS = "team.enterprise.build.subset.cleanup.allowedInPreview";  //$NON-NLS-1$
    
    /**
     * Builds default is <code>false</code>
     */
    public static final String PROPERTY_CHANGES_ONLY = "team.enterprise.build.ant.buildChangesOnly"; //$NON-NLS-1$
    
	/**
	 * Like every key here, this string is what build definitions store. Changing it means existing
	 * definitions set under the old key are no longer read.
	 */
	public static final String PROPERTY_CREATE_ALL_DEPENDENCY_SETS = "team.enterprise.build.ant.createAllDependencySets"; //$NON-NLS-1$
	
	/**
	 * Trust Dependency Scanner Outputs - This engine parameter is used to provide in-context help text (it represents the trustOutputs tri-state that appears in the Advanced Properties section of the ZOS Dependency Build Properties Wizard page and the IBMi Dependency Build Properties Wizard page).<br/>
	 * As the user hovers over the trustOutputs tri-state, this engine parameter is retrieved and display to the user within a tool tip text box.
	 */
	public static final String PROPERTY_TRUST_OUTPUTS = "team.enterprise.build.dependency.trustOutputs"; //$NON-NLS-1$

	/**
	 * Trust Dependency Scanner inputs - This engine parameter is used to provide in-context help text (it represents the trustInputs tri-state that appears in the Advanced Properties section of the ZOS Dependency Build Properties Wizard page and the IBMi Dependency Build Properties Wizard page).<br/>
	 * As the user hovers over the trustInputs tri-state, this engine parameter is retrieved and display to the user within a tool tip text box.
	 */
	public static final String PROPERTY_TRUST_INPUTS = "team.enterprise.build.dependency.trustInputs";  //$NON-NLS-1$

	/**
	 * List of Work Items - This is the list of work items to pass to the "Dynamic Create Deploy Workpackages" extended...<br/>
	 * contribution that will be invoked to generate the auto-edit report and/or a workpackage. The list of work items is provided as a semi-colon separated list of Work Item Numbers (ie. #;#;...#)<br/>
	 * <br/>
	 * The empty string is a valid reference, meaning no deployment work items have been linked to this build.
	 */
	public static final String PROPERTY_WORK_ITEM_LIST = "team.enterprise.build.work-item.list"; //$NON-NLS-1$

	/**
	 * Build file of ANT build - It will be used as the build file of ANT engine during the actual build process.
	 */
	public static final String PROPERTY_BUILD_FILE = "team.enterprise.build.ant.buildFile"; //$NON-NLS-1$

	/**
	 * Build targets of ANT build - They will be as the build targets of ANT engine during the actual build process.
	 */
	public static final String PROPERTY_BUILD_TARGETS = "team.enterprise.build.ant.targets"; //$NON-NLS-1$

	/**
	 * Ant home - Ant home directory.
	 */
	public static final String PROPERTY_ANT_HOME = "team.enterprise.build.ant.antHome"; //$NON-NLS-1$

	/**
	 * Ant arguments.
	 */
	public static final String PROPERTY_ANT_ARGS = "team.enterprise.build.ant.antArgs"; //$NON-NLS-1$

	/**
	 * Working directory.
	 */
	public static final String PROPERTY_WORKING_DIR = "team.enterprise.build.ant.workingDir"; //$NON-NLS-1$

	/**
	 * Java properties file.
	 */
	public static final String PROPERTY_PROPERTIES_FILE = "team.enterprise.build.ant.propertiesFile"; //$NON-NLS-1$

	/**
	 * Java VM arguments.
	 */
	public static final String PROPERTY_JAVA_VM_ARGS = "team.enterprise.build.ant.javaVMArgs"; //$NON-NLS-1$

	/**
	 * Java Home directory.
	 */
	public static final String PROPERTY_JAVA_HOME = "team.enterprise.build.ant.javaHome"; //$NON-NLS-1$

	/**
	 * Build all of the build map not just the build file names of ANT build map. This property is tri-state per properties wizard page field.
	 */
	public static final String PROPERTY_BUILD_ALL_ITEMS = "team.enterprise.build.ant.buildAllItems"; //$NON-NLS-1$
	
	/**
	 * Do a conditional build or not when invoking a Hybrid Ant Build.
	 */
	public static final String PROPERTY_CONDITIONAL_BUILD = "team.enterprise.build.ant.conditionalBuild"; //$NON-NLS-1$
	
	/**
	 * Generate MAPOUT or NOT for ANT build.
	 */
	public static final String PROPERTY_GENERATE_REPORTS = "team.enterprise.build.ant.generateReports"; //$NON-NLS-1$
	
	/**
	 * List of ANT build map when directly build mode is enabled. The list of ANT build maps is provided as a semi-colon separated list of build map paths (i.e. build map #; build map #,...,build map #)
	 * 
	 */
	public static final String PROPERTY_BUILD_ORDER = "team.enterprise.build.ant.buildOrder"; //$NON-NLS-1$
	
	/**
	 * Use the generate BLDSCRIPT or not.
	 */
	public static final String PROPERTY_USE_GENERATED = "team.enterprise.build.ant.useGeneratedBuildFile"; //$NON-NLS-1$

	/**
	 * Generate ANT build map or not.
	 */
	public static final String PROPERTY_CREATE_BUILD_MAPS = "team.enterprise.build.ant.createBuildMaps";   //$NON-NLS-1$
	
	/**
	 * The build which will be invoked in pre-build phase of ANT engine. It can be in the format without file extension like mybuild/build, regular or bypassed buildpaths like res/app1.xml, rpres/app2.xml.
	 */
	public static final String PROPERTY_PRE_BUILD_FILE = "team.enterprise.build.ant.preBuildFile"; //$NON-NLS-1$

	/**
	 * Property perfix for state content for stateVariable of properties the user wants to return from the pre-build script.
	 * User can separate properties by using ";" or "|", for example: fooP1;fooP2;fooP3 OR fooP1|fooP2|fooP3.
     * Note: there is a general property contains returns from both pre and post build script called com.ibm.team.enterprise.build.ant.BuildPropertyReturns
	 */
	public static final String PROPERTY_PRE_BUILD_PROPERTY_RETURNS = "team.enterprise.build.ant.preBuildPropReturns"; //$NON-NLS-1$
	
	/**
	 * The build which will be invoked in post-compile phase of ANT engine. It can be bildscr.xml, reports\bldscr.xml or res\bldscr.xml.
	 */
	public static final String PROPERTY_POST_COMPILE_FILE = "team.enterprise.build.ant.postCompileFile"; //$NON-NLS-1$

	/**
	 * There are optional return values set onto this property by the post-compile build which can be downloaded via "PostCompileReport" as well as embedded it into a return code value.
	 */
	public static final String PROPERTY_POST_COMPILE_RETURN = "team.enterprise.build.ant.postCompileReturn"; //$NON-NLS-1$

	/**
	 * If all or part of the build results are sent, their locations are contained in this property for post-compile/post-build phase. The results will be optionally sent by the post-compile and/or post-build build to a location for later retrieval. This property will be sent to the build for retrieval.
	 */
	public static final String PROPERTY_POST_COMPILE_PUBLISH = "team.enterprise.build.ant.postCompilePublish"; //$NON-NLS-1$
	
	/**
	 * The build which will be invoked in post-build phase of ANT engine. It can be bildscr.xml, reports\bldscr.xml or res\bldscr.xml.
	 */
	public static final String PROPERTY_POST_BUILD_FILE = "team.enterprise.build.ant.postBuildFile"; //$NON-NLS-1$

	/**
	 * This hold the names of the properties from the post-build script the user wants to return.<br/>
	 * User can separate properties by using ';' or '|', for example: fooP1;fooP2;fooP3 OR fooP1|fooP2|fooP3.
     * Note: there is a general property contains returns from both pre and post build script called com.ibm.team.enterprise.build.ant.BuildPropertyReturns
	 */
	public static final String PROPERTY_POST_BUILD_PROPERTY_RETURNS = "team.enterprise.build.ant.postBuildPropReturns"; //$NON-NLS-1$

	/**
	 * If flag is true, we will always run the post-build step after an ANT build
	 */
	public static final String PROPERTY_ALWAYS_RUN_POST_BUILD_FILE = "team.enterprise.build.ant.alwaysRunPostBuildFile"; //$NON-NLS-1$
	
	/**
	 * The list (event) or patterns (scheduled) of components that will be excluded when invoking build. <br/>
     * The list of work files is provided as a comma separated list of component path (i.e. Application/gencobol,Application/XMLgen)
	 */
	public static final String PROPERTY_EXCLUDED_COMPONENTS = "team.enterprise.build.excludedComponents"; //$NON-NLS-1$
	/**
	 * Only the property key is defined here; how its value is interpreted is not decided in this
	 * interface.
	 */
	public static final String PROPERTY_EXCLUDED_ARE_INCLUDED = "team.enterprise.build.excludedComponentsAreIncludes"; //$NON-NLS-1$

	/**
	 *  Property to resolve dependencies considering the build workspaces of additional configured flow targets.
	 */
	public static final String PROPERTY_ADDITIONAL_FLOWS_BUILD_WKS = "team.enterprise.build.dependency.resolveAdditionalFlowsDependencies" ; //$NON-NLS-1$
	
	/**
	 * Key string only; readers match it exactly, so its spelling must stay as is.
	 */
	public static final String PROPERTY_NEED_MIGRATED_COMPONENT = "team.enterprise.build.buildmaps.needMigrateComponent" ; //$NON-NLS-1$

	/**
	 * This property indicates that the user wishes to delete untrusted outputs whether they are marked for deletion or not.
	 */
	public static final String PROPERTY_NEED_TO_DELETE_OUTPUTS = "team.enterprise.build.dependency.needToDeleteOutputs" ; //$NON-NLS-1$

	/**
	 * This property is used to indicate when deleting untrusted outputs whether the beginning to delete or the end to delete as well as whether doing the deletion at current date or the date of the previous date. <br/>
	 * It a pair of property values separated by ";" as the format of BEGIN;true / END;false / BEGIN / ... 
	 * A pair of property values including 2 optional sub properties:"BEGIN/END" is used to describe when to do the deletion, and "true/false" is used to describe whether previous date is used.
	 * The value "true" to which is equivalent to user to setup Previous Date; The value "false" to which is equivalent to user to set Current Date.
	 * Actually the property value can just contain one sub property such as "BEGIN/END" or "true/false" and the uncovered sub property will get its default sub value programmedly.
	 */
	public static final String PROPERTY_REAL_TO_DELETE_OUTPUTS = "team.enterprise.build.dependency.realToDeleteOutputs" ; //$NON-NLS-1$
	
	
	/**
	 * This property is used to define how to update dependency data during preprocess phase with the number of files.
	 * The default number of files is 100(IBuildConstants.PREPROCESS_DEFAULT_NUMBER) to update dependency data with (F>100) or not.
	 * F doesnt use when setting value of this property as BUILD; if ALL, F is unlimited if setting value of this property as ALL.
	 */
	public static final String PROPERTY_PREPROCESS_BUILDABLE_NUMBER = "team.enterprise.build.dependency.preprocessUpdateF";		 //$NON-NLS-1$
	
	/**
	 * Property used to avoid dependency scanner query during processing
	 */
	public static final String PROPERTY_SKIP_IMPACTS_ALWAYS_BUILD_FILES = "team.enterprise.build.impacts.disableAlwaysBuildQueries";		 //$NON-NLS-1$
	/**
	 * Belongs to the same team.enterprise.build.impacts group as
	 * PROPERTY_SKIP_IMPACTS_ALWAYS_BUILD_FILES; each key is read independently.
	 */
	public static final String PROPERTY_SKIP_IMPACTS_INPUTS = "team.enterprise.build.impacts.disableInputQueries";		 //$NON-NLS-1$
	/**
	 * A third independent key in the team.enterprise.build.impacts group.
	 */
	public static final String PROPERTY_SKIP_IMPACTS_PARSER_OUTPUTS = "team.enterprise.build.impacts.disableParserOutputQueries";		 //$NON-NLS-1$
	
	/**
	 * Property used to provide hints to the build engine that may improve build performance in cases where historically unresolved output files are part of output set moves (added/updated/deleted) into the stream.
	 */
	public static final String SKIP_UNRESOLVED_BECOMING_RESOLVED="team.enterprise.build.skipUnresolvedBecomingResolved";		 //$NON-NLS-1$

	/**
	 * Property defines the mandatory subset which the build engine will always construct and add on to any other builds.<br/>
	 * This is a stream configuration property.
	 */
	public static final String PROPERTY_MANDATORY_SUBSET_SLUG = "team.enterprise.build.ant.mandatorySubset"; //$NON-NLS-1$

	/**
	 * Property allows the build engine to use the mandatory subset specified in a stream even if the build is for a personal build<br/>
	 * This is a stream configuration property.
	 */
	public static final String PROPERTY_MANDATORY_SUBSET_USE_IN_PERSONAL = "team.enterprise.build.ant.mandatorySubset.useInPersonal"; //$NON-NLS-1$
	
	/**
	 * Property that describes whether the mandatory subset being generated is something that should persisted or not.<br/>
	 * A system property of the build engine<br/>
	 * This is not a configuration item.
	 */
	public static final String PROPERTY_MANDATORY_SUBSET_IS_TRANSITORY = "team.enterprise.build.ant.mandatorySubsetIsTransitory"; //$NON-NLS-1$

	/**
	 * Property used to control with the clean up policy of the mandatory subset is.<br/>
	 * This is a stream configuration property and cannot be overridden.<br/>
	 * The policy can be BUILD_COMPLETED or BUILD_ACCEPTED. BUILD_COMPLETED states the mandatory subsets will be cleaned up as soon as the build completes.  BUILD_ACCEPTED states the mandatory subsets will be cleaned up only after the build is accepted.
	 */
	public static final String PROPERTY_MANDATORY_SUBSET_CLEANUP_POLICY = "team.enterprise.build.mandatorySubset.cleanupPolicy"; //$NON-NLS-1$

	/**
	 * Property that describes the set of visible properties in the common request page.<br/>
	 * This is a stream configuration property.<br/>
	 * It must be one of: default, none and everything. The values defining as follows <br/>
	 * <ul>
	 * <li>default means its value is depending on stream type, a value ‘every’ and a value ‘none’ will be set by stream type Personal, Pre-Build and Preview, LabManaged or Production respectively</li>
	 * <li>every means all of properties will be visible </li>
	 * <li>none means none of properties will be visible</li>
	 * </ul>
	 */
	public static final String PROPERTY_UI_REQUEST_OPTION_VISIBILITY = "team.enterprise.build.ui.requestOptionVisibility"; //$NON-NLS-1$

	/**
	 * Property tells scanner how many of processes to be run to scan input files.
	 */
	public static final String PROPERTY_BUILD_PROCESS_NUMBER = "team.enterprise.build.dependency.ProcessCount";   //$NON-NLS-1$
	
	/**
	 * Shares the team.enterprise.build.dependency prefix with PROPERTY_BUILD_PROCESS_NUMBER but is
	 * a separate key.
	 */
	public static final String PROPERTY_BUILD_PROCESS_TIMEOUT = "team.enterprise.build.dependency.ProcessTimeout";   //$NON-NLS-1$

	/**
	 * Property to turn off automatic buildmap generation. Value "true" means "turn off auto buildmap generation". Any other value or missing value -> "turn on auto buildmap generation"
	 */
	public static final String PROPERTY_NO_BUILDMAP = "team.enterprise.build.noBuildmap"; //$NON-NLS-1$
	
	/**
	 * This build property is set at the workspace or snapshot level to indicate that build path changes should NOT be considered when determining outputs that can be considered for selective scanning.
	 * <br>
	 * Example: "NONE" is treated as "consider build path changes for unresolved files only". Anything ignored includes the stream name, and optionally filters.
	 * <br>
	 * Example: "ignore.*:bld*:indb*" implies "ignore build path changes when *.ignore, *.bld, and *.indb files have changed" 
	 */
	public static final String IGNORE_BUILD_PATH_CHANGES_FOR_UNRESOLVED_FILES ="team.enterprise.build.ignoreBuildPathChanges"; //$NON-NLS-1$

	/**
	 * Property to skip a preprocessing of request when a build results in no outputs, where preprocessing would not be necessary if an agent performed it.<br/>
	 * Value true: Dependency set will be updated at a post-build result reconciliation codepath<br/>
	 * False: Default behavior to trigger dependency scanning in preprocessing.  This triggers a looping behavior on the request queue until the dependency set is updated.
	 */
	public static final String PROPERTY_SKIP_DEPENDENCY_DATA_UPDATE = "team.enterprise.build.skipDependencyDataUpdate"; //$NON-NLS-1$

	
}
