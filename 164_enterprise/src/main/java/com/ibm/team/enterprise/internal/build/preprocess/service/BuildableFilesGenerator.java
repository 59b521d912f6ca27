/*
 * Prepares the buildable-files list for a dependency build and returns the command that ships it
 * to the build agent. generateCmds runs the phases in order: init, the build order lookup, a
 * choice between change set analysis and full analysis, the buildable-files/outputs extensions,
 * and a sanity pass over deleted outputs. Both analysis paths fill the same fields, such as the
 * buildable-file maps, the build components and the deleted files and outputs. The extensions and
 * the sanity pass then read and change those fields. canDoChangeSetAnalysis has side effects,
 * since it builds fBuildComponents, so it must run before either analysis path.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.preprocess.service.IConfigurationPropertyProviderService;
import com.ibm.team.enterprise.build.preprocess.service.IProcessBuildableFilesAndOutputs;
import com.ibm.team.enterprise.build.preprocess.service.ProcessBuildableFilesAndOutputsExtensionFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.service.IBuildMapRestService;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Document;

public class BuildableFilesGenerator extends AbstractBuildFileGenerator {  
	
	/**
	 * When true, change set analysis is only allowed if
	 * fIsConsiderOnlyOutgoingChangesetsInPersonalBuild is also true, both for forced and automatic
	 * selection.
	 */
	protected boolean fNoSnapshotComparison = false;
	private static final String PREV_BUILD_MAP_TAG = "prevBuildMap";

	private static final String BUILDABLE_FILES_PREFIX = "buildableFiles";  /* final File for use by ANT*/
	private static final String BUILDABLE_FILES_2_PREFIX = "buildableFiles2"; /* temp file that will be transfered */
	private static final String XML_EXTENSION = ".xml";
	/**
	 * Destination file name on the agent; generateCmds appends it to fLoadDirectory.
	 */
	public static final String BUILDABLE_FILES_FILE_NAME = BUILDABLE_FILES_PREFIX + XML_EXTENSION;
	public static final String BUILDABLE_FILES_FILE_NAME2 = BUILDABLE_FILES_2_PREFIX + XML_EXTENSION;
	public static final String FILE_SEPARATOR = "/";

	public static final String BUILDABLE_NS = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";
	public static final String BF_PREFIX = "bf:";
	
	public static final String OUTPUTS_PREFIX = "outputs:"; 
	
	private static final String XMLNS_PREFIX = "xmlns"; //$NON-NLS-1$ 
	private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$ 
	private static final String DEPENDENCY_SET_PREFIX = "ds"; //$NON-NLS-1$
	private static final String DEPENDENCY_SET_NAMESPACE = "http://www.ibm.com/team/enterprise/build/dependencyset/1.0/"; //$NON-NLS-1$ 
	
	private static final String USER_VARIABLE_PREFIX = "team.enterprise.build.var."; //$NON-NLS-1$
	private static final String COLON = ":"; //$NON-NLS-1$ 
	
	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

	protected IWorkspace fWorkspace;
	private IRepositoryItemService fRepositoryItemService;
	protected IServerSideVersionedContentService fServerSideVersionedContentService;
	protected IScmService fSCMService;
	protected IDependencySetService fDependencySetService;
	private IBuildMapService fBuildMapService;
	private IBuildMapRestService fBuildMapRestService;
	private IInternalTeamBuildService fInternalTeamBuildService;
	private IContentService fContentService;
	private IQueryService fQueryService;
	private IDependencyQueryService fDependencyQueryService;	
	private IConfigurationPropertyProviderService fConfigurationPropertyProviderService; 
	
	protected String fPrefix;
	private String fLoadDirectory;
	private String fWorkspaceUUID;
	
	// Map <lang def uuid, Map<comp uuid, List <buildable files>>> 
	protected Map<String, Map<String, List<BuildableFile>>> fBuildableFilesForWorkspace;
	
	// Map <lang def uuid, lang def lang def uuid>
	protected Map<String, String> fLangDefUUIDs;

	private Document fBuildableFilesDoc;

	// buildableFiles.xml
	private File fBuildableFile;
	
	// buildableFiles2.xml
	private File fBuildableFile2;

	// List of components to be loaded into the workspace.
	private Document fTeamBuildComponentsDoc;

	private File fTeamBuildComponentsFile;
	
	private File fTempFile;

	/**
	 * Source of the build definition instance read by isUseGeneratedBuildFile; also handed to
	 * populateTeamBuildComponents and to the extensions.
	 */
	private IBuildRequest fBuildRequest;

	/**
	 * Must be true for change set analysis, whether forced or chosen automatically.
	 */
	protected boolean fIsBuildChangesOnly;

	/**
	 * When true, canDoChangeSetAnalysis rejects change set analysis unless it is forced.
	 */
	private boolean fIsCreateAllDependencySets;

	/**
	 * Only consulted by fullAnalysis, and only when the build is neither a binary rebuild nor
	 * dependency based.
	 */
	private boolean fIsCreateBuildMaps;
	
	/**
	 * Required for change set analysis on both the forced and the automatic path.
	 */
	protected boolean fIsTrustOutputs;

	private boolean fIsPreviewBuild;
	
	// set of UUIDs of changed files
	protected Set<String> fChangedFileUUIDs;
	private Map<String, IVersionableHandle> fChangedFiles;
	
	// set of UUIDs of FA files that changed since last build.
	private Set<String> fChangedFilesUUIDsToLoad;

	// set of UUIDs of FA files that changed since last build but shouldn't be loaded.
	private Set<String> fChangedFilesUUIDsToNotLoad;

	// configuration utility for each component handle in the workspace
	protected Map<IComponentHandle, IConfigurationUtility> fCachedConfigurationUtilities;

	// contains changed files and files that impact the changed files
	protected Set<String> fImpactedFileUUIDs;

	// contains those files which are newer by TS than their corresponding Build Map.
	protected Set<String> fParserOutputFilesToBuildUUIDs;
	
	// contains list of files (FA UUIDs) that have been created since previous build
	protected Set<String> fNewFileUUIDs;
	
	// contains map of fileUUIDs to IDeletedBuildableFiles
	protected Map<String, IDeletedBuildableFile> fDeletedFileUUIDs;	
	
	// contains all deleted outputs
	protected Set<IDeletedOutputFile> fDeletedOutputs = new HashSet<IDeletedOutputFile>();
	
	private boolean fNeedToDeleteOutputs = false;
	protected boolean fContainedDeletedOutputs = false;

	// contains changed files and files that impact the changed files
	// and are eligible to dependencyset compare.
	protected Set<String> fFilesToPerformDependenySetCompareUUIDs;

	// contains files and properties needed to perform full analysis
	private Set<FAFileInfo> fFilesToLoad;

	private List<IBuildableFileDesc> fBuildableFileDescs;

	// Map<itemUUID, Set<workitemUUID>> - work items associated with a file
	private Map<String, Set<String>> fBuildableFileWorkItems;
	
	// Map <lang def uuid, Set<output element> > 
	private Map<String, Set<IOutput>> fLangDefOutputs;
	
	// Map <lang def uuid, Map<output element, dd name> > 
	private Map<String, Map<IOutput, String>> fLangDefOutputsWithDDName;

	protected BuildComponents fBuildComponents;

	/**
	 * Picks which error message fullAnalysis throws when nothing is buildable.
	 */
	private boolean fBuildingSubset;

	private Set<String> fPromotedComponentUUIDs;

	private Set<String> fExcludedComponentUUIDs;

	protected VersionableCacheUtility fVersionableCacheUtility;

	/**
	 * Collects and binds the services that extensions ask for; the constructor takes an
	 * AntDependencyPreBuildAgentParticipant here.
	 */
	private AbstractRTCBuildAgentParticipant fParentParticipant;

	/**
	 * Reset to false at the start of each analysis; if it is still false after change set
	 * analysis, the build is marked as having nothing to build.
	 */
	private boolean fFoundProgramToBuild;
	
	protected int fNumOfProgramsToBuild;
	
	protected IBuildableFilesUtil fBuildableFilesUtil;

	protected List<String> fBuildOrderList;
	
	private BuildComponents fLastSuccessfulBuildComponents;
	
	private static String objectLibrarySuffix = null;
	
	/**
	 * Stays null unless gatherFilesFromPreviousSubset fills it; generateCmds skips the
	 * parser-output step while it is null.
	 */
	private Set<String> fFilesInPreviousSubset;

	private static List<String> DEPENDENCY_IMPACTED_PROPERTIES = Arrays.asList(new String[] {
	    "team.enterprise.scm.resourcePrefix" //$NON-NLS-1$
	});
	
	/**
	 * Set by canDoChangeSetAnalysis when the previous build used a subset and this one does not;
	 * in that case full analysis is forced.
	 */
	protected boolean fPreviousSubsetNotUsedInCurrentBuild;
	
	// Time in millis for the last time we checked if a build was abandoned on server 
	private long fLastCheckForAbandonedBuild = 0;
	
	// Number of millis between checks for abandoned build
	private static long FREQUENCY_OF_ABANDONED_BUILD_CHECKS = 5000; // 5 seconds

	private boolean fIsIgnoreFilteringNonEEComponents;

	/**
	 * Its item UUID is the build definition key passed to isOutputReferred in the sanity pass.
	 */
	private IBuildDefinition fBuildDefinition;

	private boolean fIgnoreAlwaysLoadFiles;
	
	/**
	 * Lets change set analysis go ahead even when fNoSnapshotComparison is true.
	 */
	private boolean fIsConsiderOnlyOutgoingChangesetsInPersonalBuild;

	private boolean fIsSimulationMode;

	protected Set<String> fPreviousParserOutputs;

	private Map<String, String> languageDefinitionStateCache;
	/**
	 * Passed as-is to isOutputReferred for every deleted output; starts as null.
	 */
	private Set<String> fFilesBeingBuildUUIDs = null;

	private static final String DISABLE_DELETION_SANITY_CHECKS_ARG = "team.enterprise.output.deletion.disable.sanity.checks";
	/**
	 * Read once when the class loads; Boolean.parseBoolean is case-insensitive, so only "true" in
	 * any case disables the deletion sanity pass, and a missing or other value keeps it on.
	 */
	private static final boolean DISABLE_DELETION_SANITY_CHECKS = Boolean.parseBoolean( System.getProperty(DISABLE_DELETION_SANITY_CHECKS_ARG, "false") );

	public BuildableFilesGenerator(
			IRepositoryItemService repositoryItemService,
			IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService,
			ServerSideSystemDefinitionCache translatorCache,
			IDependencySetService dependencySetService,
			IBuildMapRestService buildMapRestService,
			IBuildMapService buildMapService,
			IInternalTeamBuildService internalTeamBuildService,
			IContentService contentService,
			IQueryService queryService,
			IBuildableSubsetService buildableSubsetService,
			IServerSideSystemDefinitionService systemDefinitionService,
			IDependencyQueryService dependencyQueryService,
			IConfigurationPropertyProviderService configurationPropertyProviderService,
			IBuildRequest buildRequest,
			Map<String, String> buildProperties,
			BuildComponents originalBuildComponents,
			IBuildDefinition buildDefinition, 
			AntDependencyPreBuildAgentParticipant parentParticipant,
			boolean isPersonalBuild,
			PrintWriter buildLog
			) throws IllegalArgumentException, TeamRepositoryException {
		
		// The superclass gets the system definition service, caches, subset service, components,
		// properties, personal-build flag and log; the rest is stored in this class's own fields.
		super(systemDefinitionService, translatorCache, buildableSubsetService, originalBuildComponents, buildProperties, isPersonalBuild, buildLog );
		fParentParticipant = parentParticipant;
		fRepositoryItemService = repositoryItemService;
		fSCMService = scmService;
		fServerSideVersionedContentService = serverSideVersionedContentService;
		fDependencySetService = dependencySetService;
		fBuildMapRestService = buildMapRestService;
		fBuildMapService = buildMapService;
		fInternalTeamBuildService = internalTeamBuildService;
		fContentService = contentService;
		fQueryService = queryService;
		fDependencyQueryService = dependencyQueryService;
		fConfigurationPropertyProviderService = configurationPropertyProviderService;
		fBuildLog = buildLog;
		fBuildRequest = buildRequest; 
		fBuildDefinition = buildDefinition;
		fBuildProperties = buildProperties;
		fOriginalBuildComponents = originalBuildComponents;
   }
	
	/**
	 * Recorded by generateCmds for the rest of the run.
	 */
	private String fActivityId = null;
	
	private static final String ITEM_ID_SLUG = "itemId="; //$NON-NLS-1$
	
	/**
	 * The order is fixed: analysis must finish before the extensions run, and the extensions must
	 * finish before the sanity pass, so that the deletion list handed to the agent is the final
	 * filtered one.
	 */
	public BuildAgentCmdBlock generateCmds(String activityId) throws Exception {
		enter("generateCmds"); //$NON-NLS-1$
		
		fActivityId = activityId;

		// init() runs first, before any phase reads the state.
		init();
		
		checkAbandoned();

		// Retrieve build order from the setting
		getBuildOrderList();
		
		checkAbandoned();

		// This call is not a pure test: it replaces fBuildComponents and may gather components and
		// set fPreviousSubsetNotUsedInCurrentBuild, so it must be evaluated exactly once.
		if( canDoChangeSetAnalysis() ) {
			checkAbandoned();
			changeSetAnalysis();
		} else {
			checkAbandoned();
			
			// Full-analysis path only; parser outputs from the previous subset are gathered only
			// if that subset's file list was actually obtained.
			if( shouldAttemptCollectParserOutputFilesFromPreviousSubset() ){
				gatherFilesFromPreviousSubset();
				if( fFilesInPreviousSubset != null ){
					gatherParserOutputFilesToBuildWork(fFilesInPreviousSubset, false);
				}
			}

			checkAbandoned();
			fullAnalysis();
		}

		// Add the extension point extender to process buildable / outputs
		logger.debug("Add the extension point extender to process the buildable files and deleted outputs list."); //$NON-NLS-1$
		// Runs after either analysis, so extensions see the populated buildable-file maps and
		// deletion sets rather than empty ones.
		handleBuildableAndOutputsExtensionPoint();
		
		// Runs after the extensions, so deleted outputs that an extension adds are also checked
		// against references.
		handleSantiyCheckForDeletedOutputs();
		
		// transfer the buildable files list to the load directory
		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
		cmdBlock.setWorkingDir(FILE_SEPARATOR);
		cmdBlock.setFilePath(fBuildableFile2.getCanonicalPath());
		cmdBlock.setNeedDeleteFile(true);		
		cmdBlock.setDestinationPath(fLoadDirectory + FILE_SEPARATOR + BUILDABLE_FILES_FILE_NAME);		
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferBuildableFileList);
		
		exit("generateCmds"); //$NON-NLS-1$

		return cmdBlock;
	}
	
	// Sanity check to prevent over-deletion 
	private void handleSantiyCheckForDeletedOutputs() {
		
		if( DISABLE_DELETION_SANITY_CHECKS ) return;
		if( fDeletedOutputs == null || fDeletedOutputs.isEmpty() ) return;
		
		// IBM i builds get a platform-specific flag for the reference check.
		boolean isIBMiTemplate = fPlatform == ISystemDefinition.Platform.ibmi;
		List<IDeletedOutputFile> removedList = new ArrayList<IDeletedOutputFile>();
		for( IDeletedOutputFile deletedOutput : fDeletedOutputs ){
			
			if( isOutputReferred(fBuildDefinition.getItemId().getUuidValue(),
					fFilesBeingBuildUUIDs, deletedOutput, isIBMiTemplate) ) {
				removedList.add(deletedOutput);
			}
		}
		
		// Matches are collected first and removed after the loop, because removing from the
		// HashSet while iterating over it would throw ConcurrentModificationException.
		fDeletedOutputs.removeAll(removedList);
		
	}

	/**
	 * Handles the Buildable and Outputs extension point 
	 * @throws TeamRepositoryException 
	 */
	private void handleBuildableAndOutputsExtensionPoint() throws TeamRepositoryException {
		List<IProcessBuildableFilesAndOutputs> extensions = ProcessBuildableFilesAndOutputsExtensionFactory.getInstance().getExtensions();

		if (extensions != null && !extensions.isEmpty()) {
			Map<String, Object> toRegisterServices = new HashMap<String, Object>();
			// Removes duplicate service names across extensions, so each name is added to the
			// register map only once.
			Set<String> alreadyLoaded = new HashSet<String>();
			for(IProcessBuildableFilesAndOutputs ext : extensions) {
				// A registry failure is logged and skips the rest of that extension's service
				// names; the other extensions still get processed and still run in the second
				// pass.
				try {
					for (String serviceName : ext.getRequiredServices()) {
						if (!alreadyLoaded.contains(serviceName)) {
							fParentParticipant.addRequiredServiceToRegisterMap(serviceName, toRegisterServices);
							alreadyLoaded.add(serviceName);
						}
					}
				} catch (TeamServiceRegistryException e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}
			// Binding happens once for all collected services, and only if there is at least one.
			if (!toRegisterServices.isEmpty()) {
				fParentParticipant.bindRequiredServices(toRegisterServices);
			}
			
			for(IProcessBuildableFilesAndOutputs ext : extensions) {
				ext.processBuildableAndDeletedOutputs(fBuildableFilesForWorkspace, 
				fDeletedOutputs, 
				fDeletedFileUUIDs, 
				fBuildRequest,
				fBuildDefinition, 
				fWorkspace, 
				fBuildProperties,
				logger,
				Collections.emptyMap(), fParentParticipant);
			}
		}
	}
	
	/**
	 * The force property is parsed with Boolean.valueOf, so an absent value or anything other than
	 * "true" means no force. When force is requested, four checks run in order, and the first one
	 * that fails logs its reason and returns false. Only when all four pass does setting
	 * forceFullAnalysis as well throw. For example, a binary rebuild with both properties set
	 * returns false instead of throwing.
	 */
	protected boolean isForceChangeSetAnalysis() throws TeamRepositoryException {	
	    
		String propValue = fBuildProperties.get( "team.enterprise.build.dependency.forceChangeSetAnalysis"); //$NON-NLS-1$
		
 		boolean forceChangeSetAnalysis = Boolean.valueOf( propValue );
 		
 		if( forceChangeSetAnalysis ) {
 			// Check whether to honor the force. If any of the following true then the force is ignored
			if (        fIsBinaryRebuild || fIsFullRebuild ) {
				fBuildLog.println(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_REBUILD); 
				return false;
			} else if ( !fIsTrustOutputs ) {
				fBuildLog.println(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_TRUST_OUTPUT); 
				return false;
			} else if ( !fIsBuildChangesOnly ) {
				fBuildLog.println(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_BUILD); 
				return false;
			} else if ( fNoSnapshotComparison && !fIsConsiderOnlyOutgoingChangesetsInPersonalBuild ) {
				fBuildLog.println(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_SNAPSHOT); 
				return false;
			}
			
			// If both force FA and force CA are set then throw an exception
			boolean forceFullAnalysis = Boolean.valueOf( fBuildProperties.get( "team.enterprise.build.dependency.forceFullAnalysis") ); //$NON-NLS-1$
			if (forceFullAnalysis) {
				throw new TeamRepositoryException(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_ANALYSIS); 
			}
 		} 
 		
 		return forceChangeSetAnalysis;
	}

	/**
	 * A fresh BuildComponents is created on every call. A forced request returns true right away,
	 * skipping the subset and component-change checks. Otherwise every condition in initialTest
	 * must hold. The previous build's subset must also still be in use, and the gathered
	 * components must match the last build's.
	 */
	private boolean canDoChangeSetAnalysis() throws Exception {
		
		fBuildComponents = new BuildComponents();
		
		if( isForceChangeSetAnalysis() ) {
			gatherChangeSetAnalysisBuildComponents();
			return true;
		}

		boolean forceFullAnalysis = Boolean.valueOf( fBuildProperties.get( "team.enterprise.build.dependency.forceFullAnalysis") ); //$NON-NLS-1$
			
		// Make certain trust outputs is enabled and the Build Type is Incremental or Personal and NOT: 1)Build Map 2)Binary Rebuild 3)Full Rebuild.

		boolean initialTest = (       !forceFullAnalysis 
				&& fIsTrustOutputs
				&& fIsDependencyBasedBuild 
				&& fIsBuildChangesOnly 
				&& (!fNoSnapshotComparison || fIsConsiderOnlyOutgoingChangesetsInPersonalBuild)
				&& !fIsBinaryRebuild 
				&& !fIsFullRebuild
				&& !fIsCreateAllDependencySets
				&& (fBuildProperties.get("team.enterprise.build.dependency.promotionBuild") == null)); //$NON-NLS-1$

		if( !initialTest ){
			return false;
		}
		
		// If the previous build used a buildable subset and this one does not,
		// a full analysis is needed.
		String currentSubset = fBuildProperties.get( "team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
		String previousSubset = getPreviousBuildSubset();
		// Values that are blank after trimming count as absent. For example, a previous subset
		// "subsetA" and a current value of "  " give true, so full analysis is used.
		fPreviousSubsetNotUsedInCurrentBuild = ((previousSubset != null) && !previousSubset.trim().equals("")) && //$NON-NLS-1$
		                                             ((currentSubset == null) || currentSubset.trim().equals(""));  //$NON-NLS-1$
		if( fPreviousSubsetNotUsedInCurrentBuild ){
			return false;
		}
		
		// Components are gathered into the fresh fBuildComponents even if the comparison then
		// fails; fullAnalysis later replaces them with a new instance.
		gatherChangeSetAnalysisBuildComponents();

		// Change set analysis only if the build components did not change since the last build
		if( initialTest && !haveBuildComponentsChanged(fBuildComponents) ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reuses the fBuildComponents gathered by canDoChangeSetAnalysis instead of creating new ones.
	 * The per-analysis maps and counters are reset before calculateBuildableFiles fills them.
	 */
	private void changeSetAnalysis() throws Exception {
		fBuildLog.println(Messages.BuildableFilesGenerator_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS); 

		fBuildableFilesForWorkspace = new HashMap<String, Map<String, List<BuildableFile>>>();
		fLangDefUUIDs = new HashMap<String, String>();
		fFoundProgramToBuild = false;
		fNumOfProgramsToBuild = 0;
		fCachedConfigurationUtilities = new HashMap<IComponentHandle, IConfigurationUtility>();

		calculateBuildableFiles(); 
		
		// Writes the nothingToBuild flag into the shared build properties as the string "true".
		if ( !fFoundProgramToBuild && fIsTrustOutputs ) {
			fBuildProperties.put("team.enterprise.build.dependency.nothingToBuild", Boolean.TRUE.toString()); //$NON-NLS-1$
			fBuildLog.println(Messages.BuildableFilesGenerator_NOTHING_TO_BUILD);
		}

		// The components are completed first, then the always-load files are worked out, and only
		// then is the components file written, so that the file holds the final set.
		fBuildableFilesUtil.populateTeamBuildComponents(fBuildComponents, fBuildRequest, fBuildProperties, fSystemDefinitionService, translatorCache);
		calculateAlwaysLoadFiles();
		createTeamBuildComponentsFile(fBuildComponents);
	}

	/**
	 * Starts from a new BuildComponents, which throws away anything gathered during the change set
	 * analysis check.
	 */
	private void fullAnalysis() throws Exception {
		fBuildLog.println(Messages.BuildableFilesGenerator_PERFORM_FULL_DEPENDENCY_ANALYSIS); 

		fBuildableFilesForWorkspace = new HashMap<String, Map<String, List<BuildableFile>>>();
		fLangDefUUIDs = new HashMap<String, String>();
		fBuildComponents = new BuildComponents();
		fFoundProgramToBuild = false;
		fNumOfProgramsToBuild = 0;
		
		populateBuildableFiles();

		// This fails the build only when there is nothing at all to do: no language definitions
		// with buildable files, no deleted files, no deleted outputs, and a generated build file
		// is in use. fDeletedFileUUIDs must be non-null by this point.
		if ( getLangDefUUIDs().isEmpty() && fDeletedFileUUIDs.size() == 0 && fDeletedOutputs.size() == 0 && isUseGeneratedBuildFile()) {	
			if ( fBuildingSubset ) {
				throw new TeamBuildException(Messages.BuildableFilesGenerator_NO_BUILDABLE_FILES_FOR_SUBSET); 	
			} else {
				throw new TeamBuildException(Messages.BuildableFilesGenerator_NO_BUILDABLE_FILES_FOR_WORKSPACE); 	
			}
		}

		// The branches are exclusive and checked in this order. A binary rebuild writes the
		// original components, a dependency-based build writes freshly populated components, and a
		// build-map build writes the original components only on a full rebuild. In any other case
		// no components file is written.
		if( fIsBinaryRebuild ){
			updateBuildableFilesWithOriginalBuildMapData();
			createTeamBuildComponentsFile(fOriginalBuildComponents);
		} else if( fIsDependencyBasedBuild ){
			fBuildableFilesUtil.populateTeamBuildComponents(fBuildComponents, fBuildRequest, fBuildProperties, fSystemDefinitionService, translatorCache);
			updateBuildableFilesWithDependencyBuildData();
			createTeamBuildComponentsFile(fBuildComponents);
		} else if( fIsCreateBuildMaps ){
			updateBuildableFilesWithBasicDependencyDataForBuildMaps();
			if( fIsFullRebuild ){
				createTeamBuildComponentsFile(fOriginalBuildComponents);
			}
		}
	}
	
	/**
	 * Checks whether the dependency build configuration uses the generated build file.
	 * @return
	 */
	protected boolean isUseGeneratedBuildFile() {
		IBuildConfigurationElement element = fBuildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
		if (element == null) {
			element = fBuildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
		}
		IConfigurationProperty useGeneratedBuildFileProperty = element.getConfigurationProperty("team.enterprise.build.ant.useGeneratedBuildFile"); //$NON-NLS-1$
		
		if (useGeneratedBuildFileProperty == null) {
			return false;
		}
		
		return Boolean.valueOf(useGeneratedBuildFileProperty.getValue());
	}
	
	/**
	 * Entry and exit traces differ only in their "+" or "-" prefix, which lets debug logs pair
	 * them.
	 */
	private void enter(String methodName){
		logger.debug("+BuildableFilesGenerator." + methodName); //$NON-NLS-1$
	}
	
	private void exit(String methodName){
		logger.debug("-BuildableFilesGenerator." + methodName); //$NON-NLS-1$
	}

}
