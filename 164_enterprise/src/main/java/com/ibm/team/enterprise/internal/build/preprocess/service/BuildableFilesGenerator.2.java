/*
 * Prepares the inputs for an enterprise dependency build and publishes the resulting XML files on
 * the current build result. init reads build properties into flags and checks the last build
 * result to decide whether earlier outputs can be trusted. It then resolves the workspace, runs a
 * fixed series of gathering steps and creates the temporary XML files. The changed-user-data step
 * adds file UUIDs to fFilesToPerformDependenySetCompareUUIDs, found by a SPARQL SELECT for
 * metadata modified since the previous successful build. The temporary files are created only in
 * init, so init has to run before createBuildableFilesFile or createTeamBuildComponentsFile, which
 * write, publish and then delete them.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.preprocess.service.IConfigurationPropertyProviderService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildableFilesUtilFactory;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.eclipse.osgi.util.NLS;

public class BuildableFilesGenerator extends AbstractBuildFileGenerator {
    public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

    protected IWorkspace fWorkspace;
    private IRepositoryItemService fRepositoryItemService;
    private IInternalTeamBuildService fInternalTeamBuildService;
    private IContentService fContentService;
    private IDependencyQueryService fDependencyQueryService;
    private IConfigurationPropertyProviderService fConfigurationPropertyProviderService;
    protected String fPrefix;
    private String fLoadDirectory;
    private String fWorkspaceUUID;
    private File fBuildableFile;
    private File fBuildableFile2;
    private File fTeamBuildComponentsFile;
    private IBuildRequest fBuildRequest;
    protected boolean fIsBuildChangesOnly;
    private boolean fIsCreateAllDependencySets;
    private boolean fIsCreateBuildMaps;
    protected boolean fIsTrustOutputs;
    private boolean fIsPreviewBuild;
    /**
     * Set only in init from the needToDeleteOutputs build property; stays false when that property
     * is absent.
     */
    private boolean fNeedToDeleteOutputs = false;
    /**
     * UUIDs of files whose dependency sets are to be compared;
     * gatherListOfFilesWithChangedUserData creates it if it is still null and adds to it.
     */
    protected Set<String> fFilesToPerformDependenySetCompareUUIDs;
    /**
     * Reset to an empty set in init before the gather steps run, so each init call starts with no
     * files to load.
     */
    private Set<FAFileInfo> fFilesToLoad;
    /**
     * Both output maps are stored by createBuildableFilesFile before the buildable files document
     * is built.
     */
    private Map<String, Set<IOutput>> fLangDefOutputs;
    private Map<String, Map<IOutput, String>> fLangDefOutputsWithDDName;
    protected BuildComponents fBuildComponents;
    private Set<String> fExcludedComponentUUIDs;
    protected VersionableCacheUtility fVersionableCacheUtility;
    private AbstractRTCBuildAgentParticipant fParentParticipant;
    protected IBuildableFilesUtil fBuildableFilesUtil;

    private boolean fIsIgnoreFilteringNonEEComponents;
    private boolean fIgnoreAlwaysLoadFiles;
    private boolean fIsConsiderOnlyOutgoingChangesetsInPersonalBuild;
    private boolean fIsSimulationMode;

    /**
     * When true, gatherListOfFilesWithChangedUserData returns before querying, leaving the compare
     * set as the earlier steps left it.
     */
    protected boolean fNoSnapshotComparison = false;

    private void init() throws Exception {
        enter("init"); //$NON-NLS-1$
        // Boolean.valueOf of an absent property is false, so the cache gets a backing HashMap
        // unless skipcache is exactly "true" ignoring case; in that case a null map is passed.
        if(!Boolean.valueOf(fBuildProperties.get("skipcache"))){ //$NON-NLS-1$
        	fVersionableCacheUtility = new VersionableCacheUtility(new HashMap<>());
        } else {
        	fVersionableCacheUtility = new VersionableCacheUtility(null);
        }
        this.fIsIgnoreFilteringNonEEComponents = Boolean.valueOf(this.fBuildProperties.get("team.enterprise.build.ignoreFilteringNonEEProjects")); //$NON-NLS-1$
        this.fPrefix = this.fBuildProperties.get("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$

        /*
         * Initializing this file agents variables.
         */
        fLoadDirectory = fBuildProperties.get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$

        /*
         * Checking to see if build is changes only or not.
         */
        if (fIsDependencyBasedBuild) {
            // These flags are read only for dependency-based builds; otherwise init leaves them at
            // their default false.
            fIsBuildChangesOnly = Boolean.valueOf(this.fBuildProperties.get("team.enterprise.build.ant.buildChangesOnly")); //$NON-NLS-1$
            fIsCreateAllDependencySets = Boolean.valueOf(this.fBuildProperties
                    .get("team.enterprise.build.ant.createAllDependencySets")); //$NON-NLS-1$
            this.fIgnoreAlwaysLoadFiles = Boolean.valueOf(this.fBuildProperties
                    .get("team.enterprise.build.ignoreAlwaysLoadDuringFullAnalysis")); //$NON-NLS-1$
            // Trust-outputs and preview are not read for a binary rebuild, so both stay false and
            // the trust check below is skipped.
            if(!fIsBinaryRebuild){
	            fIsTrustOutputs = Boolean.valueOf(
	                    fBuildProperties.get("team.enterprise.build.dependency.trustOutputs")).booleanValue(); //$NON-NLS-1$
	            fIsPreviewBuild = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.dependency.previewBuild")).booleanValue(); //$NON-NLS-1$
            }
            if (fIsPersonalDependencyBuild) {
				// For a personal dependency build this setting comes from the configuration
				// property provider service, not from the build properties.
				fIsConsiderOnlyOutgoingChangesetsInPersonalBuild = this.fConfigurationPropertyProviderService
                        .isConsiderOnlyOutgoingChangesetsInPersonalBuild();
            }
        	fIsSimulationMode = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.ant.simulationMode")).booleanValue(); //$NON-NLS-1$
        }
        // if we are trusting output then we need to check the last build (if any)
        // to see if there is something saying we should not trust output
        if (fIsTrustOutputs) {
        	// The current result is fetched with its contributions, definition, start time and
        	// requests, so that the previous build can be located from it.
        	IBuildResult currentResult = 
                    (IBuildResult) fRepositoryItemService.fetchItem(
                    	    fBuildRequest.getBuildResult(), 
                    	    new String[]{IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, 
                    	    			 IBuildResult.PROPERTY_BUILD_DEFINITION, 
                    	    			 IBuildResult.PROPERTY_BUILD_START_TIME,
                    	    			 IBuildResult.PROPERTY_BUILD_REQUESTS}); 
        	IBuildResult lastResult = fetchLastTeamBuildResult(currentResult);
        	// With no previous build, or no properties gathered from it, trust-outputs stays as
        	// the build property set it.
        	if (lastResult != null) {
        		Properties properties = gatherPropertiesFromBuildResult(lastResult);
        		if (properties != null) {
	        		// If the last build was a full or a binary rebuild, trust is turned off and
	        		// noSuccessfulBuildSinceRebuild is set to "true"; that is the same property
	        		// the else branch reads from the last result's properties.
	        		if (Boolean.parseBoolean(properties.getProperty("team.enterprise.build.dependency.rebuild.full")) ||  //$NON-NLS-1$
	        				Boolean.parseBoolean(properties.getProperty("team.enterprise.build.dependency.rebuild.binary"))) { //$NON-NLS-1$
	        			fIsTrustOutputs = false;
	        			fBuildLog.println(Messages.BuildableFilesGenerator_OVERRIDE_TRUST_FROM_REBUILD);
	            		fBuildProperties.put("team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild","true");//$NON-NLS-1$ //$NON-NLS-2$
	        		} else {
	        			// if the last build itself was an error and there was no successful build
	        			// since the last rebuild we should also not trust output
	        			if (lastResult.getStatus().equals(BuildStatus.ERROR) &&
	        				Boolean.parseBoolean(properties.getProperty("team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild")))	{ //$NON-NLS-1$
			    			fIsTrustOutputs = false;
			    			fBuildLog.println(Messages.BuildableFilesGenerator_OVERRIDE_TRUST_FROM_REBUILD);
			    			fBuildProperties.put("team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild","true");//$NON-NLS-1$ //$NON-NLS-2$
	        			}
	        		}
        		}
        	}
        }
        
        // check the createBuildMaps property at the jazzscm component on the build definition
        IBuildConfigurationElement element = fBuildRequest.getBuildDefinitionInstance()
                .getConfigurationElement("com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement"); //$NON-NLS-1$
        // Without the file agent SCM element, or without its createBuildMaps property, build maps
        // stay off unless this is a full rebuild.
        if (element != null) {
            IConfigurationProperty createBuildMapsProperty = element.getConfigurationProperty("team.enterprise.build.ant.createBuildMaps"); //$NON-NLS-1$
            if (createBuildMapsProperty != null) {
                fIsCreateBuildMaps = Boolean.valueOf(createBuildMapsProperty.getValue());
            }
        }
        // A full rebuild always creates build maps, whatever the definition says.
        if (fIsFullRebuild) {
            fIsCreateBuildMaps = true;
        }

        fWorkspaceUUID = fBuildProperties.get("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$

        /*
         * Getting the workspace.
         */
        if (fWorkspaceUUID != null) {
            // The handle is built from the UUID string in the properties; when that property is
            // absent, fWorkspace is not fetched here.
            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(fWorkspaceUUID), null);
            fWorkspace = (IWorkspace) fRepositoryItemService
                    .fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
        }
        // For a preview build the workspace is replaced by the one Utils.getWorkspaceStream
        // returns, and the workspaceUUID property is overwritten to match.
        if (fIsPreviewBuild) {
            fWorkspace = Utils.getWorkspaceStream(fWorkspace, this.fRepositoryItemService);
            fBuildProperties.put("team.enterprise.scm.workspaceUUID", fWorkspace.getItemId().getUuidValue()); //$NON-NLS-1$
        }

        /*
         * Checking to see if we need to delete outputs.
         */
        String needToDeleteOutputsValue = fBuildProperties.get("team.enterprise.build.dependency.needToDeleteOutputs"); //$NON-NLS-1$
        // An absent property is treated as false.
        fNeedToDeleteOutputs = (needToDeleteOutputsValue == null ? false : Boolean.valueOf(needToDeleteOutputsValue)
                .booleanValue());
        // The util is chosen by the platform name, and its object library cache is cleared each
        // time init runs.
        fBuildableFilesUtil = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(fPlatform.toString());
        fBuildableFilesUtil.clearObjectLibraryCache();
        
        /*
         * Initiate all the sets.
         */
        fFilesToLoad = new HashSet<FAFileInfo>();

        /*
         * Gathering the list of file that changed.
         */
        this.gatherListOfChangedFiles();

        // The gather steps run in this fixed order after fFilesToLoad is reset; the
        // changed-user-data step creates the compare UUID set if no earlier step has.
        this.gatherListOfImpactedFiles();

        this.gatherListOfParserOutputFilesToBuild();

        this.gatherListOfFilesWithPotentialChangedDependencies();
        this.gatherListOfFilesWithChangedUserData();
        this.gatherListOfPreviousParserOutputFiles();
        
        
        /*
         * Creating the buildable file.
         */
        fBuildableFile = File.createTempFile("buildableFiles", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
        fBuildableFile2 = File.createTempFile("buildableFiles2", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$

        /*
         * Creating the build components file.
         */
        fTeamBuildComponentsFile = File.createTempFile("buildComponents", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
        exit("init"); //$NON-NLS-1$
    }

    /**
     * Reuses the build components of the last successful build, refreshing each recorded revision
     * to its current value and replacing the buildable subset and excluded components with this
     * build's settings; the result becomes fBuildComponents.
     */
    private void gatherChangeSetAnalysisBuildComponents() throws Exception {
        IBuildResult currentResult = (IBuildResult) fRepositoryItemService
                .fetchItem(fBuildRequest.getBuildResult(),
        			new String[]{IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, 
	        					 IBuildResult.PROPERTY_BUILD_DEFINITION, 
	        					 IBuildResult.PROPERTY_BUILD_START_TIME,
	        					 IBuildResult.PROPERTY_BUILD_REQUESTS}); 
        // Element 0 of the returned array is cast to the previous successful build result.
        IBuildResult previousBuildResult = (IBuildResult) fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[0];

        BuildComponents oldBuildComponents = BuildComponentsUtil.fetchBuildComponentsFromBuildResult(
                previousBuildResult, fInternalTeamBuildService, fContentService, fBuildLog);
        // When the previous build has no stored components, fBuildComponents is left unchanged.
        if (oldBuildComponents != null) {
            Set<Map.Entry<String, String>> entrySet = null;

            // Set this build's language definition stateIDs
            entrySet = oldBuildComponents.getLangDefStateIDs().entrySet();

			// Each value is replaced through the entry view, so the map keeps its keys and now
			// holds this build's language definition state IDs; entries with a null or empty key
			// keep their old value.
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				if (key != null && key.length() > 0) {
					String stateID = getLanguageDefinitionStateId(key);
					entry.setValue(stateID);
				}
			}

            // Set this build's translator stateIDs
            entrySet = oldBuildComponents.getTranslatorStateIDs().entrySet();

			// Same in-place update for translators, with each key parsed as a UUID and given its
			// current translator revision.
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				if (key != null && key.length() > 0) {
					String stateID = this.fSystemDefinitionService.getTranslatorRevision(UUID.valueOf(key));
					entry.setValue(stateID);
				}
			}

            // Set this build's resource definition stateIDs
            entrySet = oldBuildComponents.getResourceDefStateIDs().entrySet();

			// Same in-place update for resource definitions, using their current revisions.
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				if (key != null && key.length() > 0) {
					String stateID = this.fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(key));
					entry.setValue(stateID);
				}

			}

            // Set this build's search path definition stateIDs
            entrySet = oldBuildComponents.getSearchPathDefStateIDs().entrySet();

			// Same in-place update for search path definitions, using their current revisions.
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				if (key != null && key.length() > 0) {
					String stateID = this.fSystemDefinitionService.getSearchPathRevision(UUID.valueOf(key));
					entry.setValue(stateID);
				}

			}

            // Old build components has a buildable subset name and the buildable subset property
            // was NOT set on the build definition, we need to remove the name and setBuildableSubsetRevision
            // on the build components
            // otherwise if we are using a buildable subset, lets update the revision since
            // it may have changed
            String bs = this.fBuildProperties.get("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
            String buildDefinition = this.fBuildProperties.get("team.enterprise.buildDefinitionUUID"); //$NON-NLS-1$
            // An empty or absent buildableSubset property clears both the subset name and its
            // revision.
            if (bs == null || bs.length() == 0 ) {
            	oldBuildComponents.setBuildableSubsetName(null);
            	oldBuildComponents.setBuildableSubsetRevision(null);
            } else { // bs is not null and not zero length
                String slug = null;
    			// An old-style slug is converted using the build definition UUID; otherwise the
    			// slug is derived from the property value and that UUID.
    			if (BuildableSubsetUtil.isOldSlug(bs)) {
    				slug = BuildableSubsetUtil.convertToNewSlug(bs, buildDefinition);
    			} else {
    				slug = BuildableSubsetUtil.getSlug(bs, buildDefinition);
    			}
                String data = this.getBuildableSubset(slug);

    			// If no subset data is found for the slug, the name and revision from the previous
    			// build are kept.
    			if(data != null) {
                    IBuildableSubset bSubset = new BuildableSubsetParser().parse(data);
                    this.fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_USING_BUILDABLE_SUBSET, bSubset.getLabel()));
                    String bsRevision = this.getBuildableSubsetRevision(slug);
                    oldBuildComponents.setBuildableSubsetName(bSubset.getLabel());
                    oldBuildComponents.setBuildableSubsetRevision(bsRevision);
                } 
            }
            // Set the excluded components
            oldBuildComponents.clearExcludedComponents();
            if (fExcludedComponentUUIDs != null && fExcludedComponentUUIDs.size() > 0) {
            	for (String uuid : fExcludedComponentUUIDs) {
            		oldBuildComponents.addExcludedComponent(uuid);
            	}
            }
            this.fBuildComponents = oldBuildComponents;
        } else {
            return;
        }
    }

    /**
     * Gather the list of changed user metadata after the previous build
     * 
     * @throws TeamRepositoryException
     */
    private void gatherListOfFilesWithChangedUserData() throws TeamRepositoryException {
        enter("gatherListOfFilesWithChangedUserData"); //$NON-NLS-1$
        // The set is created before the early returns, so it is never null after this method, even
        // when no query runs.
        if (fFilesToPerformDependenySetCompareUUIDs == null) {
            fFilesToPerformDependenySetCompareUUIDs = new HashSet<String>();
        }

        // Binary rebuilds, builds that are not changes-only, and runs with fNoSnapshotComparison
        // set add nothing here.
        if (fIsBinaryRebuild) {
            return;
        }
        if (!this.fIsBuildChangesOnly) {
            return;
        }

        if (this.fNoSnapshotComparison) {
            return;
        }

        IBuildResult currentResult = 
                (IBuildResult) fRepositoryItemService.fetchItem(
                	    fBuildRequest.getBuildResult(), 
                	    new String[]{IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, 
                	    			 IBuildResult.PROPERTY_BUILD_DEFINITION, 
                	    			 IBuildResult.PROPERTY_BUILD_START_TIME,
                	    			 IBuildResult.PROPERTY_BUILD_REQUESTS}); 
        IBuildResult previousBuildResult = (IBuildResult) fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[0];

        // Only metadata modified after the previous successful build's start time is selected.
        String query = getChangedUserDataQuery(previousBuildResult.getBuildStartTime());
        String results = fDependencyQueryService.runSELECTQuery(query);
        // A null query result, or one that parses to no rows, leaves the set as it was.
        if (results == null) {
            return;
        }
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            // The response text is parsed as UTF-8 bytes; any parse failure is rethrown as a
            // TeamBuildException carrying the cause.
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
            if (selectResults.size() == 0) {
                return;
            }
        } catch (Exception e) {
            throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_ErrorQueryingChangedUserData, e));
        }

        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            String fileUUID = null;
            for (Binding binding : bindings) {
                // Only the first binding named "resource" in each row is examined; the loop breaks
                // after it whether or not an item ID was found.
                if (!binding.getName().equals("resource")) { //$NON-NLS-1$
                    continue;
                }
                String resourceString = binding.getValue();
                int index = resourceString.indexOf("itemId="); //$NON-NLS-1$
                // Example: a value "…?itemId=_abc" yields "_abc", everything after the marker; a
                // value without the marker, or with it at position 0, leaves fileUUID null, so
                // that row adds nothing.
                if (index > 0) {
                    fileUUID = resourceString.substring(index + "itemId=".length()); //$NON-NLS-1$
                }
                break;
            }
            if (fileUUID != null) {
                // Set semantics drop duplicate UUIDs, including ones added by earlier steps.
                fFilesToPerformDependenySetCompareUUIDs.add(fileUUID);
            }
        }
        logger.debug("Number of files for dependency compare after looking for changed user data: " + fFilesToPerformDependenySetCompareUUIDs.size()); //$NON-NLS-1$

        if (fFilesToPerformDependenySetCompareUUIDs.size() > 0) {
            StringBuffer buffer = new StringBuffer("Dependency set compare file UUIDs="); //$NON-NLS-1$
            for (String UUID : fFilesToPerformDependenySetCompareUUIDs) {
                buffer.append(UUID + ","); //$NON-NLS-1$
            }
            
            // The last character is dropped to remove the trailing comma; e.g. UUIDs a and b give
            // "Dependency set compare file UUIDs=a,b".
            logger.debug(buffer.substring(0, buffer.length() - 1));
        }
        exit("gatherListOfFilesWithChangedUserData"); //$NON-NLS-1$
    }

    /**
     * Builds a SPARQL SELECT returning every resource that is part of the user metadata storage
     * under the public repository URL and was modified after the given time.
     */
    private String getChangedUserDataQuery(long buildStartTime) {
    	// The epoch milliseconds are formatted as an XSD dateTime so the FILTER can compare them
    	// against dc:modified as xsd:dateTime.
    	Timestamp t = new Timestamp( buildStartTime );
    	String buildStartTimeString = DateFormatterUtil.formatTimeXSD(t );
    	
        String isPartOf = fParentParticipant.getPublicRepositoryURL() + "storage"  + "/" + "team_enterprise_user_metadata";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX fn: <http://www.w3.org/2005/xpath-functions> \n"); //$NON-NLS-1$
        buffer.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n"); //$NON-NLS-1$

        buffer.append("SELECT ?resource \n"); //$NON-NLS-1$

        buffer.append("WHERE { \n  "); //$NON-NLS-1$
        buffer.append("?resource dc:isPartOf <" + isPartOf + "> .\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("?resource dc:modified ?modified .\n"); //$NON-NLS-1$
        // The comparison is strict, so metadata modified exactly at the build start time is not
        // returned.
        buffer.append("FILTER ( ?modified > \"" + buildStartTimeString + "\"^^xsd:dateTime ). \n"); //$NON-NLS-1$ //$NON-NLS-2$                             
        buffer.append("}\n"); //$NON-NLS-1$

        return buffer.toString();
    }

    /**
     * Stores the two output maps, builds the buildable files document, writes it to the temporary
     * file created in init, publishes it as a download and deletes that file.
     */
    public void createBuildableFilesFile(Map<String, Set<IOutput>> langDefOutputs,
            Map<String, Map<IOutput, String>> langDefOutputsWithDDName) throws Exception {
        enter("createBuildableFilesFile"); //$NON-NLS-1$
        fLangDefOutputs = langDefOutputs;
        fLangDefOutputsWithDDName = langDefOutputsWithDDName;

        /*
         * Creating the buildable File doc object.
         */
        createBuildableFilesDoc();

        /*
         * Creating the buildable files file.
         */
        createFileForBuildableFiles();

        publishDoc(fBuildableFile, "buildableFiles.xml", Messages.BuildableFilesGenerator_BUILDABLE_FILES_FILE_LABEL); //$NON-NLS-1$

        // Failing to delete the temporary file after publishing is reported as a
        // TeamBuildException.
        if (!fBuildableFile.delete()) {
            throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_FAILED_TO_DELETE, fBuildableFile
                    .getAbsolutePath()));
        }

        exit("createBuildableFilesFile"); //$NON-NLS-1$
    }

    /**
     * Returns the second temporary file created in init, not the one this class publishes.
     */
    public File getBuildableFile() {
        return fBuildableFile2;
    }

    /**
     * Attaches the file as a download on the current build result, under the given file name and
     * label.
     */
    private void publishDoc(File file, String fileName, String label) throws Exception {
        enter("publishDoc"); //$NON-NLS-1$
        DownloadPublisher dp = new DownloadPublisher();
        dp.publishDownload(fBuildRequest.getBuildResult(), fInternalTeamBuildService, fContentService, file,
                fileName, label);
        exit("publishDoc"); //$NON-NLS-1$
    }

    /**
     * Writes the components document to its temporary file, publishes it, adds an external link
     * contribution pointing at the build component report, and deletes the file.
     */
    private void createTeamBuildComponentsFile(BuildComponents buildComponents) throws Exception {
        enter("createTeamBuildComponentsFile"); //$NON-NLS-1$
        // Create the buildComponents xml document
        createTeamBuildComponentsDoc(buildComponents);
        // Create the teamBuildcomponents xml file
        createFileForTeamBuildComponents();
        //Create and publish the xml doc.
        publishDoc(fTeamBuildComponentsFile, "buildComponents.xml", Messages.BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL); //$NON-NLS-1$

        IBuildResultHandle resultHandle = this.fBuildRequest.getBuildResult();
        String publicUriRoot = this.fBuildProperties.get("server.webapp.url"); //$NON-NLS-1$
        // When server.webapp.url is absent or empty, the repositoryAddress property is used as the
        // URL root.
        if (publicUriRoot == null || publicUriRoot.length() == 0)
        {
        	publicUriRoot = this.fBuildProperties.get("repositoryAddress"); //$NON-NLS-1$
        }
        // The link ends with the current build result's UUID as the buildResultUUID query
        // parameter.
        String componentBuildReportURL = publicUriRoot + "/systemdefinition_rest/buildComponent?buildResultUUID=" + //$NON-NLS-1$
        							     this.fBuildRequest.getBuildResult().getItemId().getUuidValue();
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        // The link contribution is marked as not affecting the primary result and is grouped under
        // the external links reports name.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel("buildComponents.xml"); //$NON-NLS-1$
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, componentBuildReportURL);
        contribution.setComponentName(Messages.EXTERNAL_LINKS_REPORTS);
        fInternalTeamBuildService.addBuildResultContributionsWithoutProcess(resultHandle, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
        
        // As with the buildable files file, a failed delete of the temporary file ends the method
        // with a TeamBuildException.
        if (!fTeamBuildComponentsFile.delete()) {
            throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_FAILED_TO_DELETE, fTeamBuildComponentsFile
                    .getAbsolutePath()));
        }

        exit("createTeamBuildComponentsFile"); //$NON-NLS-1$
    }

}
