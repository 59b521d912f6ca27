package com.ibm.team.enterprise.build.preprocess.service.tests;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildableFilesUtilFactory;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A subclass created for easy of testing that opens up methods and data members
 */
public class BuildableFilesGenerator extends com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFilesGenerator {

	// Flag that indicates to set the build definitions doc from
	// the content template, or if needed, do the default generation
	private boolean isUseGeneratedBuildFile = false;
	
	
	// When set, retrieveSystemDefinitionBasedOnType only looks up system definitions in this array by UUID.
	// This list will be returned by getPredefinedSystemDefinitions()
	private ISystemDefinition[] predefinedSystemDefinitions;
	

	/**
	 * Constructor
	 * 
	 * @param repositoryItemService             The IRepositoryItem service
	 * @param scmService                        The handle to the SCM service
	 * @param serverSideVersionedContentService The handle to the SCM server side version service
	 * @param dependencySetService              The handle to the Dependency set service
	 * @param buildMapService                   The handle to the BuildMap service
	 * @param systemDefinitionService           The handle to the SystemDefinition service
	 * @param buildProperties                   The build properties as a Map of key - value pairs
	 * @param buildDefinition                   The IBuildDefinition for the build
	 * @param platform                          The platform of the build
	 */
	public BuildableFilesGenerator(
			IRepositoryItemService repositoryItemService, 
			IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService,
			IDependencySetService dependencySetService,
			IBuildMapService buildMapService, 
			IServerSideSystemDefinitionService systemDefinitionService,
			Map<String, String> buildProperties,
			IBuildDefinition buildDefinition, 
			ISystemDefinition.Platform platform) throws IllegalArgumentException, TeamRepositoryException {
		// Passes null for the predefined system definitions, so
		// retrieveSystemDefinitionBasedOnType always falls back to the superclass lookup for
		// instances built this way.
		this(
				repositoryItemService, 
				scmService, 
				serverSideVersionedContentService,
				dependencySetService,
				buildMapService, 
				systemDefinitionService,
				buildProperties,
				buildDefinition, 
				platform,
				null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param repositoryItemService             The IRepositoryItem service
	 * @param scmService                        The handle to the SCM service
	 * @param serverSideVersionedContentService The handle to the SCM server side version service
	 * @param dependencySetService              The handle to the Dependency set service
	 * @param buildMapService                   The handle to the BuildMap service
	 * @param systemDefinitionService           The handle to the SystemDefinition service
	 * @param buildProperties                   The build properties as a Map of key - value pairs
	 * @param buildDefinition                   The IBuildDefinition for the build
	 * @param platform                          The platform of the build
	 * @param predefinedSystemDefinitions       If not null, the only system definitions the overridden retrieveSystemDefinitionBasedOnType method looks up by UUID
	 */
	public BuildableFilesGenerator(
			IRepositoryItemService repositoryItemService, 
			IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService,
			IDependencySetService dependencySetService,
			IBuildMapService buildMapService, 
			IServerSideSystemDefinitionService systemDefinitionService,
			Map<String, String> buildProperties,
			IBuildDefinition buildDefinition, 
			ISystemDefinition.Platform platform, 
			ISystemDefinition[] predefinedSystemDefinitions) throws IllegalArgumentException, TeamRepositoryException {
		// Services this test subclass does not exercise are passed as null. The log writer wraps a
		// StringWriter, so build log text stays in memory and never reaches a file or console.
		super(	repositoryItemService, 
				scmService, 
				serverSideVersionedContentService,
				new ServerSideSystemDefinitionCache(systemDefinitionService, "translator"),
				dependencySetService,
				null,
				buildMapService,
				null,
				null,
				null,
				null,
				systemDefinitionService,
				null,
				null,
				null,
				buildProperties,
				null,
				buildDefinition,
				null,
				false,
				new PrintWriter(new StringWriter())
				
		);
		// These fields are assigned after super() returns, so they replace whatever the superclass
		// constructor set.
		fPrefix = "TEST";
		// fPlatform must be set before the next statement, which calls toString() on it; a null
		// platform therefore fails construction with a NullPointerException.
		fPlatform = platform;
		
		fBuildableFilesUtil  = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(fPlatform.toString());
		
		// Starts with an empty language definition map rather than inheriting anything from the
		// superclass constructor.
		fLangDefUUIDs = new HashMap<>();
		this.predefinedSystemDefinitions = predefinedSystemDefinitions;
	}
	
	/**
	 * Expose the protected gatherParserOutputFilesToBuildWork method in super class
	 * 
	 * @param filesBeingBuiltUUIDs
	 * @throws TeamBuildException 
	 */
	public void gatherParserOutputFilesToBuildWork(Set<String> filesBeingBuiltUUIDs, Set<String> parserOutputFilesToBuildUUIDs) throws TeamBuildException {
		// The addAll below reads this field after the superclass call, so it must not be null.
		if(fParserOutputFilesToBuildUUIDs == null ){
			fParserOutputFilesToBuildUUIDs = new HashSet<String>();
		}
		super.gatherParserOutputFilesToBuildWork(filesBeingBuiltUUIDs);
		// Results reach the caller only through a non-null set passed in; for a null argument they
		// go into a local set that is dropped on return.
		if(parserOutputFilesToBuildUUIDs == null){
			parserOutputFilesToBuildUUIDs = new HashSet<String>();
		}
		parserOutputFilesToBuildUUIDs.addAll(fParserOutputFilesToBuildUUIDs);
	}
	
	/**
	 * Expose calculateBuildableFiles in super class
	 */
	public int calculateBuildableFiles(IWorkspace workspace, List<String> newFileUUIDs, Map<String, Map<String, List<BuildableFile>>> buildableFilesForWorkspace) throws Exception {
		// All per-run state is replaced on each call, so repeated calls on one instance never see
		// sets or caches left by an earlier run.
		fWorkspace = workspace;
		fBuildableFilesForWorkspace = buildableFilesForWorkspace;
		fBuildableFilesUtil  = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(fPlatform.toString());
		
		fLangDefUUIDs = new HashMap<>();
		fImpactedFileUUIDs = new HashSet<String>();
		fCachedConfigurationUtilities = new HashMap<UUID, IConfigurationUtility>();
        fBuildComponents = new BuildComponents();
        fChangedFileUUIDs = new HashSet<String>();
        fParserOutputFilesToBuildUUIDs = new HashSet<String>();
        fFilesToPerformDependenySetCompareUUIDs = new HashSet<String>();	
        
        // Copying into a set collapses duplicate UUIDs; a null list throws a NullPointerException
        // from addAll.
        fNewFileUUIDs = new HashSet<String>();
        fNewFileUUIDs.addAll(newFileUUIDs);
        
		super.calculateBuildableFiles();
		// The count is whatever the superclass calculation left in fNumOfProgramsToBuild.
		return fNumOfProgramsToBuild;
	}
	
	/**
	 * Always returns null; the three-argument overload below is the one that builds a dependency
	 * set.
	 */
	protected IDependencySet createDependencySet(BuildableFile bf) throws Exception {
		return null;
	}
	
	/**
	 * Build the dependency set of the given buildable file in the given workspace
	 * @throws Exception 
	 */
	protected IDependencySet createDependencySet(BuildableFile bf, IWorkspace workspace, Map<String, Map<String, List<BuildableFile>>> buildableFilesForWorkspace) throws Exception {
		// Resets the same per-run state as calculateBuildableFiles, so each call starts fresh.
		fWorkspace = workspace;
		fBuildableFilesForWorkspace = buildableFilesForWorkspace;
		fBuildableFilesUtil  = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(fPlatform.toString());
		
		fLangDefUUIDs = new HashMap<>();
		fImpactedFileUUIDs = new HashSet<String>();
		fCachedConfigurationUtilities = new HashMap<UUID, IConfigurationUtility>();
        fBuildComponents = new BuildComponents();
        fChangedFileUUIDs = new HashSet<String>();
        fParserOutputFilesToBuildUUIDs = new HashSet<String>();
        fFilesToPerformDependenySetCompareUUIDs = new HashSet<String>();	
		
		// A new, empty versionable cache for every call means nothing fetched by a previous call
		// is reused.
		fVersionableCacheUtility = new VersionableCacheUtility(new HashMap<UUID, IVersionable>());
		IDependencySet ds = fDependencySetService.buildDependencySetWithLogging(bf.getVersionable(), 
		                                                              bf.getLanguageDefinition().getUuid(), 
		                                                              bf.getComponentHandle(), 
		                                                              fWorkspace, 
		                                                              fBuildProperties, 
		                                                              fVersionableCacheUtility.getVersionableCache(), 
		                                                              fBuildLog, 
		                                                              fFilesNoDependecnyCache);
		
		return ds;
	}

	/**
	 * Expose processFile method in super class for testing
	 * 
	 * @param v The versionable to process
	 * 
	 * @param config The IConfigurationUtility of the component
	 * 
	 * @param bfiles The list of BuildableFiles
	 * 
	 * @return The build components gathered while processing the file
	 */
	public BuildComponents processFileVerifyingBuildComponents(IVersionable v, IConfigurationUtility config, List<BuildableFile> bfiles, Map<String, String> resourceProperties, boolean buildableSubset) throws Exception {
		// A fresh instance ensures the returned object holds only what this single processFile
		// call gathered.
		fBuildComponents = new BuildComponents();
		
		// This set is not returned, so any folders collected into it are discarded.
		Set<UUID> nonzOSSrcFolders = new HashSet<UUID>();
		
		super.processFile(v, config, bfiles, resourceProperties, buildableSubset, nonzOSSrcFolders);
		
		return fBuildComponents;
	}
	
	
	/**
	 * Set if the build definitions doc needs a generated value
	 * If the doc is based on a template, no default values are needed
	 **/
	public void setIsUseGeneratedBuildFile(boolean isUseGeneratedBuildFile) {
		this.isUseGeneratedBuildFile = isUseGeneratedBuildFile;
	}

	/**
     * Returns if the build definitions doc should use a template or default values are needed
     * 
     * @return       True if a generated doc value is needed; otherwise, False
     */
	protected boolean isUseGeneratedBuildFile() {
		return isUseGeneratedBuildFile;
	}
	
	/**
	 * Set the fBuildOrderList from the given language definition UUIDs
	 * 
	 * @param langdefUuids
	 */
	public void setBuildOrderList(List<String> langdefUuids){
	    // Replaces any earlier list instead of appending to it; a null argument leaves an empty
	    // build order.
	    fBuildOrderList = new ArrayList<String>();
	    if(langdefUuids != null){
	        fBuildOrderList.addAll(langdefUuids);
	    }
	}
	
	
	/**
	 * Is the given "buildProperty" is dependency impacting based on its name
	 */
	public boolean isDependencyImpactingProperty(IBuildProperty buildProperty){
	    // Uses the property's own name as the name to test, so the property must not be null.
	    return isDependencyImpactingProperty(buildProperty, buildProperty.getName());
	}
	
	/** 
	 * Expose isBuildComponentsMatch in super class
	 */
	@Override
	public boolean isBuildComponentsMatch(BuildComponents oldBuildComponents, BuildComponents buildComponents) {
		return super.isBuildComponentsMatch(oldBuildComponents, buildComponents);
	}

	/**
	 * When predefined definitions are set, the lookup matches on UUID alone, ignores type and
	 * never falls back to the superclass. An unknown UUID, or an empty array, yields null.
	 */
	@Override
	protected ISystemDefinition retrieveSystemDefinitionBasedOnType(String uuidValue, String type) {
		if (predefinedSystemDefinitions != null) {
			for(ISystemDefinition systemDefinition : predefinedSystemDefinitions){
				if(uuidValue.equals(systemDefinition.getUuid())){
					return systemDefinition;
				}
			}
			
			return null;
		}
		
		return super.retrieveSystemDefinitionBasedOnType(uuidValue, type);
	}
	/**
	 * Returns the stored array itself, so changes to its elements are visible to later lookups.
	 */
	public ISystemDefinition[] getPredefinedSystemDefinitions() {
		return predefinedSystemDefinitions;
	}

}
