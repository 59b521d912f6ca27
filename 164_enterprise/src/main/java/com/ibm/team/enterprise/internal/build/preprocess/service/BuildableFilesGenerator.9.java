/*
 * Decides which buildable files of a workspace need a build and gives each one a dependency set.
 * The files are held in a map from build component to project to file list.
 * updateBuildableFilesWithDependencyBuildData marks files for rebuild and logs the reason. It
 * first calls haveBuildComponentsChanged, which compares the current components and properties
 * with the last successful build to decide whether every dependency set must be recomputed and
 * compared. The other two update methods cover simpler cases. One rebuilds every file using a self
 * dependency set. The other reuses the build maps of an earlier build result. All three update the
 * shared fFoundProgramToBuild flag and write into fBuildProperties.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.service.IBuildMapRestService;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildResultUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Extends AbstractBuildFileGenerator, which supplies fBuildProperties, fBuildLog, the enter/exit
 * tracing calls and flags such as fIsPersonalDependencyBuild and fIsFullRebuild.
 */
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {
    protected IWorkspace fWorkspace;
    private IRepositoryItemService fRepositoryItemService;
    protected IDependencySetService fDependencySetService;
    private IBuildMapService fBuildMapService;
    private IBuildMapRestService fBuildMapRestService;
    private IInternalTeamBuildService fInternalTeamBuildService;
    private IContentService fContentService;
    protected String fPrefix;
    // build component name -> project name -> buildable files
    protected Map<String, Map<String, List<BuildableFile>>> fBuildableFilesForWorkspace;
    private IBuildRequest fBuildRequest;
    /**
     * When false, updateBuildableFilesWithDependencyBuildData marks every file for rebuild with
     * reason -1 and does no comparisons.
     */
    protected boolean fIsBuildChangesOnly;
    /**
     * When true, every candidate file's dependency set is recomputed and compared with its build
     * map, and haveBuildComponentsChanged is not called.
     */
    private boolean fIsCreateAllDependencySets;
    protected boolean fIsTrustOutputs;
    /**
     * Item UUIDs of files changed directly; among impacted files these get reason 1 instead of 2.
     */
    protected Set<String> fChangedFileUUIDs;
    /**
     * Item UUIDs of files that changed or whose dependencies changed; a file in this set is
     * rebuilt before any other test is made.
     */
    protected Set<String> fImpactedFileUUIDs;
    /**
     * Item UUIDs of files impacted by a changed parser output; these get reason 3.
     */
    protected Set<String> fParserOutputFilesToBuildUUIDs;
    /**
     * Item UUIDs of files whose dependency set must be compared even when the other sets do not
     * mark them.
     */
    protected Set<String> fFilesToPerformDependenySetCompareUUIDs;
    protected BuildComponents fBuildComponents;
    protected VersionableCacheUtility fVersionableCacheUtility;
    /**
     * Reset at the start of updateBuildableFilesWithDependencyBuildData and set whenever a file is
     * marked for rebuild; it decides whether the nothing-to-build property is written.
     */
    private boolean fFoundProgramToBuild;
    /**
     * Incremented once for each file that updateBuildableFilesWithDependencyBuildData marks for
     * rebuild; updateBuildableFilesWithBasicDependencyDataForBuildMaps does not change it.
     */
    protected int fNumOfProgramsToBuild;
    protected IBuildableFilesUtil fBuildableFilesUtil;
    /**
     * Filled by haveBuildComponentsChanged with the components read from the last successful build
     * result.
     */
    private BuildComponents fLastSuccessfulBuildComponents;
    /**
     * When true in a changes-only build, every dependency set is compared without calling
     * haveBuildComponentsChanged.
     */
    protected boolean fPreviousSubsetNotUsedInCurrentBuild;
    /**
     * When true, haveBuildComponentsChanged skips all checks and returns false.
     */
    private boolean fIsConsiderOnlyOutgoingChangesetsInPersonalBuild;

    /**
     * When true, the impacted and parser-output sets are ignored, and every file that has a build
     * map gets its dependency set recomputed and compared.
     */
    protected boolean fNoSnapshotComparison = false;

    /**
     * Reads the build.properties file stored as a contribution of the given build result.
     * 
     * @return the properties, or null if there is no such file, it is empty or cannot be read
     */
    private Properties gatherPropertiesFromBuildResult(IBuildResult previousResult) throws TeamRepositoryException {
        enter("gatherPropertiesFromBuildResult");//$NON-NLS-1$

        // Only artifact contributions are fetched; the build.properties file is looked for among
        // them by file name.
        IBuildResultContribution[] previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult,
                new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
        // With no contributions the method falls through to the final null return.
        if (previousContributions.length > 0) {
            for (IBuildResultContribution contribution : previousContributions) {
                String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                // Only the first contribution named build.properties is read; it either returns,
                // or ends the loop through break, so later contributions are never examined.
                if ("build.properties".equals(fileName)) { //$NON-NLS-1$
                    IContent content = contribution.getExtendedContributionData();
                    // 8192 is only the initial buffer size; the stream grows to hold the whole
                    // content.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
                    // A failure here is outside the try block, so it propagates as
                    // TeamRepositoryException instead of being logged.
                    fContentService.retrieveContent(content, outputStream);
                    // Content stored without a character encoding is decoded as UTF-8.
                    String encoding = content.getCharacterEncoding();
                    if (encoding == null) {
                        encoding = "UTF-8"; //$NON-NLS-1$
                    }
                    String fileContent = ""; //$NON-NLS-1$
                    try {
                        fileContent = outputStream.toString(encoding);
                        // Empty content leaves the loop and returns null at the exit marked (3).
                        if (fileContent.equals("")) { //$NON-NLS-1$
                            break;
                        }
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(fileContent.getBytes()));
                        exit("gatherPropertiesFromBuildResult(1)"); //$NON-NLS-1$
                        return p;
                    }
                    catch (Exception e) {
                        fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_BUILD_PROPERTIES_EXCEPTION, e.getLocalizedMessage()));
                        exit("gatherPropertiesFromBuildResult(2) - null"); //$NON-NLS-1$
                        return null;
                    }
                }
            }
            exit("gatherPropertiesFromBuildResult(3) - null"); //$NON-NLS-1$
            return null;
        }
        exit("gatherPropertiesFromBuildResult(4) - null"); //$NON-NLS-1$
        return null;
    }

    /**
     * Compares the build components and the dependency impacting properties of the last
     * successful build with the current ones.
     * 
     * @return true if they differ or there is nothing to compare against
     */
    private boolean haveBuildComponentsChanged(BuildComponents newBuildComponents) throws IllegalArgumentException,
            TeamRepositoryException {
        enter("haveBuildComponentsChanged");//$NON-NLS-1$

        // For a personal build that considers only outgoing change sets, no comparison is made and
        // the result is false, so dependency sets are not all compared.
        if (!fIsConsiderOnlyOutgoingChangesetsInPersonalBuild) {
            // The current result is fetched with its contributions, definition, start time and
            // requests so that the last successful result of the same definition can be found.
            IBuildResult currentResult = (IBuildResult)fRepositoryItemService.fetchItem(fBuildRequest.getBuildResult(),
                    new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
                            IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME,
                            IBuildResult.PROPERTY_BUILD_REQUESTS});
            // Element 0 of the returned array is the previous build result.
            IBuildResult previousBuildResult = (IBuildResult)fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[0];
            // With no earlier successful build there is nothing to compare, so true makes the
            // caller recompute and compare every dependency set.
            if (previousBuildResult == null) {
                exit("haveBuildComponentsChanged(1) - true"); //$NON-NLS-1$
                return true;
            }

            // Kept in a field so the last successful components stay available after this method
            // returns.
            fLastSuccessfulBuildComponents = BuildComponentsUtil.fetchBuildComponentsFromBuildResult(previousBuildResult,
                    fInternalTeamBuildService, fContentService, fBuildLog);
            if (fLastSuccessfulBuildComponents == null) {
                fBuildLog.println(Messages.BuildableFilesGenerator_NO_BUILD_COMPONENTS_XML);
                exit("haveBuildComponentsChanged(2) - true"); //$NON-NLS-1$
                return true;
            }
            if (!isBuildComponentsMatch(fLastSuccessfulBuildComponents, newBuildComponents)) {
                fBuildLog.println(Messages.BuildableFilesGenerator_BUILD_COMPONENTS_CHANGED);
                exit("haveBuildComponentsChanged(3) - true"); //$NON-NLS-1$
                return true;
            }

            // Only properties recorded in the old build are checked, so a property that is new in
            // the current definition does not count as a change here.
            List<IBuildProperty> oldProperties = getBuildRequest(previousBuildResult).getBuildDefinitionInstance().getProperties();
            boolean isOldTeamzBuildResult = isOldTeamzBuildResult(oldProperties);
            for (IBuildProperty oldProperty : oldProperties) {
                String name = oldProperty.getName();
                String newPropertyValue = null;
                // properties of old teamz build results are mapped to their team.enterprise names
                name = isOldTeamzBuildResult ? getCorrespondingTeamEnterpriseProperty(name) : name;
                newPropertyValue = fBuildProperties.get(name);
                // A property counts as changed only if it is dependency impacting and its current
                // value is missing or different. For example, an impacting property with old value
                // A and current value B returns true, while one that is not impacting is skipped
                // whatever its value.
                if ((newPropertyValue != null && newPropertyValue.equals(oldProperty.getValue()))
                        || !isDependencyImpactingProperty(oldProperty, name)) {
                    continue;
                }
                // The first differing property is logged by name and ends the check.
                fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_PROPERTY_MISSING, name));
                exit("haveBuildComponentsChanged(4) - true"); //$NON-NLS-1$
                return true;
            }
        }
        exit("haveBuildComponentsChanged(5) - false"); //$NON-NLS-1$
        return false;
    }

    /**
     * Only the first property named with the template id is examined: true if its value is the
     * teamz dependency template, false otherwise, and also false when no such property exists.
     */
    private boolean isOldTeamzBuildResult(List<IBuildProperty> buildProperties) {
        for (IBuildProperty buildProperty : buildProperties) {
            if (buildProperty.getName().equals("com.ibm.team.build.internal.template.id")) { //$NON-NLS-1$
                return buildProperty.getValue().equals("com.ibm.teamz.build.dependency.template"); //$NON-NLS-1$
            }
        }
        return false;
    }

    /**
     * Maps an old teamz property name to the team.enterprise name it is compared against in the
     * current build.
     */
    private String getCorrespondingTeamEnterpriseProperty(String enterpriseProperty) {
        // The prefix property has a different name in the new scheme, so it is mapped explicitly
        // instead of by substitution.
        if (enterpriseProperty.equals("teamz.scm.dataset.prefix")) { //$NON-NLS-1$
            return "team.enterprise.scm.resourcePrefix"; //$NON-NLS-1$
        }
        if (enterpriseProperty.startsWith("teamz.")) { //$NON-NLS-1$
            // String.replace substitutes every occurrence; for example, "teamz.foo" becomes
            // "team.enterprise.foo".
            return enterpriseProperty.replace("teamz.", "team.enterprise."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return enterpriseProperty;
    }

    /**
     * @return the request of the given build result that requested the build, or null if there is none
     */
    protected IBuildRequest getBuildRequest(IBuildResult buildResult) throws TeamRepositoryException {
        enter("getBuildRequest");//$NON-NLS-1$

        // The handles are fetched with only the definition instance and the build action, which
        // are all that callers of this method read.
        IBuildRequestHandle[] buildRequestHandles = (IBuildRequestHandle[])buildResult.getBuildRequests().toArray();
        IItem[] buildRequests = fRepositoryItemService.fetchItems(buildRequestHandles,
                new String[] {IBuildRequest.PROPERTY_BUILD_DEFINITION_INSTANCE, IBuildRequest.PROPERTY_BUILD_ACTION});
        IBuildRequest buildRequest = null;
        // If several requests carry the request-build action, the last one in the array is
        // returned.
        for (IItem request : buildRequests) {
            IBuildRequest br = (IBuildRequest)request;
            // The null check skips handles whose items could not be fetched.
            if (request != null && br.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                buildRequest = br;
            }
        }
        exit("getBuildRequest - " + buildRequest); //$NON-NLS-1$
        return buildRequest;
    }

    /**
     * Marks the buildable files that must be rebuilt and sets their dependency sets.
     * In a full build every file is rebuilt. Otherwise only changed or impacted files,
     * files without a build map and files whose dependency set has changed are rebuilt.
     * 
     * @throws Exception
     */
    private void updateBuildableFilesWithDependencyBuildData() throws Exception {
        enter("updateBuildableFilesWithDependencyBuildData");//$NON-NLS-1$

        // When true, every file not already marked by an earlier test gets its dependency set
        // recomputed and compared with its build map.
        boolean compareAllDependencySets = false;
        fFoundProgramToBuild = false;

        if (fIsCreateAllDependencySets) {
            // Create ALL dependency sets
            compareAllDependencySets = true;
        }
        else {
           // Full builds, personal builds and builds without snapshot comparison keep the false
           // default unless fIsCreateAllDependencySets is set.
           if (fIsBuildChangesOnly && !fIsPersonalDependencyBuild && !fNoSnapshotComparison) {
              // A previous subset that was not used in this build forces a full comparison, and
              // the more costly component check is then skipped.
              compareAllDependencySets = fPreviousSubsetNotUsedInCurrentBuild;
              if (!compareAllDependencySets)
                 compareAllDependencySets = haveBuildComponentsChanged(fBuildComponents);
           }
        }

        // Reused across files; it holds the last build map fetched by either branch below.
        IBuildMap buildMap = null;
               
        // Files are visited component by component and then project by project.
        Iterator <String> componentIterator = fBuildableFilesForWorkspace.keySet().iterator();
        while (componentIterator.hasNext()) {
            String componentName = componentIterator.next();
            Map <String, List<BuildableFile>> componentMap = fBuildableFilesForWorkspace.get(componentName);

     	    Iterator<String> it = componentMap.keySet().iterator();
            while (it.hasNext()) {
                String projectName = it.next();
                List <BuildableFile> files = componentMap.get(projectName);
                for (BuildableFile bfile : files) {
                    IDependencySet dependencySet = null;
                    
                    // Reason codes set below: -1 full build, 1 changed, 2 dependencies changed, 3
                    // parser output changed, 4 no build map, 5 dependency set differs.
                    if (!fIsBuildChangesOnly) {
	                	 // in a full build, everything should be marked as changed.   
                		 bfile.setRebuild(true);
	                	 dependencySet = getDependencySet(bfile);
	                	 bfile.setReason(-1);
                         fFoundProgramToBuild = true;
	                     fNumOfProgramsToBuild++;
	                }
	                else {
	                	 // The tests are ordered, and the first one that matches decides the
	                	 // reason: impacted, then parser output, then missing build map, then
	                	 // dependency-set comparison.
	                	 if (!fNoSnapshotComparison && fImpactedFileUUIDs.contains(bfile.getVersionable().getItemId().getUuidValue())) {
	                		// file was either changed or another items dependency changed (impacted)

	                        bfile.setRebuild(true);
	                        dependencySet = getDependencySet(bfile);
		                    fFoundProgramToBuild = true;
	                        fNumOfProgramsToBuild++;	                        
		                    
		                    
		                    // A file that is impacted but not directly changed gets reason 2.
		                    if (fChangedFileUUIDs.contains(bfile.getVersionable().getItemId().getUuidValue())) {
		                    	bfile.setReason(1);
		                    	fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_FILE_CHANGED,bfile.getName()));
		                    }
		                    else {
		                    	bfile.setReason(2);
		                    	fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED,bfile.getName()));		                    	
		                    }
	                    }
	                    else if (!fNoSnapshotComparison && fParserOutputFilesToBuildUUIDs.contains(bfile.getVersionable().getItemId().getUuidValue())) {
		                     // file is impacted by a changed parser output
		                     fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED,bfile.getName()));		                    	
		                     // Without a full comparison, the inputs of the previous build map
		                     // serve as the dependency set, which avoids recomputing it. With a
		                     // full comparison, the dependency set is recomputed.
		                     if (!compareAllDependencySets) {                                         
		                            // get the old build map
		                        buildMap = fBuildMapRestService.getBuildMap(bfile.getVersionable().getItemId().getUuidValue(), 
		                                fBuildProperties.get("team.enterprise.buildDefinitionUUID")); //$NON-NLS-1$
		                        // The previous build map is kept on the file so later steps can
		                        // use it.
		                        bfile.setPreviousBuildMap(buildMap);
                                // use old build map inputs as the dependency set
		                            Set<IInput> inputs = buildMap.getInputs();
                                List<IBuildFile> dependencies = new ArrayList<IBuildFile>();
                                for (IInput input : inputs) {
                                   dependencies.add((IBuildFile)input.getArtifact());
                                }
		                        dependencySet = new DependencySet(dependencies);
		                    }
		                    else {
	                           dependencySet = getDependencySet(bfile);
	                        }
		                     bfile.setRebuild(true);
	                         fFoundProgramToBuild = true;
		                     fNumOfProgramsToBuild++;
		                     bfile.setReason(3);                            		                	
	                     }                	                   
	                     else if (!fBuildMapService.exists(bfile.getVersionable().getItemId().getUuidValue(), 
		                		  fBuildProperties.get("team.enterprise.buildDefinitionUUID"))) { //$NON-NLS-1$
		                	 
		                     fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NO_BUILD_MAP,bfile.getName()));		                    		                	 
	                         
	                     	 // build map does not exist
		                     dependencySet = getDependencySet(bfile);
		                     
		                     bfile.setRebuild(true);
	                         fFoundProgramToBuild = true;
		                     fNumOfProgramsToBuild++;
		                     bfile.setReason(4);
	                     }
		                 else if (fNoSnapshotComparison || compareAllDependencySets ||
	                    		      fFilesToPerformDependenySetCompareUUIDs.contains(bfile.getVersionable().getItemId().getUuidValue())) {
	                        // calculate the new dependency set and compare it to the old build map.
	                        // expensive step
	                    	if (dependencySet == null)
	                    	    dependencySet = getDependencySet(bfile);

	                        // fetch the old build map
	                        buildMap = fBuildMapRestService.getBuildMap(bfile.getVersionable().getItemId().getUuidValue(), 
	                                fBuildProperties.get("team.enterprise.buildDefinitionUUID")); //$NON-NLS-1$
	                        // The build map is also kept on the file even when the comparison
	                        // finds no change.
	                        bfile.setPreviousBuildMap(buildMap);
	                        
	                        // if dependency sets have changed, mark the file for rebuild
	                        IStatus status = DependencySetUtil.compareDependencies2(bfile.getName(),
	                                                                               dependencySet, 
	                                                                               buildMap, 
	                                                                               fNoSnapshotComparison);
	                                	   
	                        // A non-OK status means the dependencies differ; its message, logged
	                        // next, gives the difference.
	                        if (!status.isOK()) {
	                            fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCY_SET_CHANGED,bfile.getName()));
	                            fBuildLog.println(status.getMessage());
	                    		bfile.setRebuild(true);
	                            fFoundProgramToBuild = true;
	                            fNumOfProgramsToBuild++;
	                    		bfile.setReason(5);
	                        }
	                    }                       
		            }
			
	                // set dependencySet so it can be written out or refreshed.
		            bfile.setDependencySet(dependencySet);		            
            }
	    }
    }
        
    // if nothing to build and trust outputs mode is on, set the nothing to build property.
    if (!fFoundProgramToBuild && fIsTrustOutputs) {
        // The flag is written as the string "true" only when no file was marked and outputs are
        // trusted; otherwise the property is left unchanged.
        fBuildProperties.put("team.enterprise.build.dependency.nothingToBuild",Boolean.TRUE.toString()); //$NON-NLS-1$
        fBuildLog.println(Messages.BuildableFilesGenerator_NOTHING_TO_BUILD);
    }
    exit("updateBuildableFilesWithDependencyBuildData"); //$NON-NLS-1$
}

/**
 * Marks every file for rebuild with reason -1 and gives it a self dependency set, without checking
 * for changes. It sets fFoundProgramToBuild but leaves fNumOfProgramsToBuild unchanged.
 */
private void updateBuildableFilesWithBasicDependencyDataForBuildMaps() throws Exception {
    enter("updateBuildableFilesWithBasicDependencyDataForBuildMaps");//$NON-NLS-1$
    
    Iterator <String> componentIterator = fBuildableFilesForWorkspace.keySet().iterator();
    while (componentIterator.hasNext()) {
        String componentName = componentIterator.next();
        Map <String, List<BuildableFile>> componentMap = fBuildableFilesForWorkspace.get(componentName);
        Iterator<String> it = componentMap.keySet().iterator();
        while (it.hasNext()) {
            String projectName = it.next();
            List <BuildableFile> files = componentMap.get(projectName);
            for (BuildableFile bfile : files) {
                // The versionable cache is shared with the other dependency set computations of
                // this build.
                IDependencySet dependencySet = fDependencySetService.buildSelfDependencySet(bfile.getVersionable(), bfile.getComponentHandle(), fWorkspace,
                        fBuildProperties, fVersionableCacheUtility.getVersionableCache()); 
                
                // For a full rebuild, the self dependency set is also adjusted using the resource
                // prefix and the system definition service.
                if (fIsFullRebuild) {
                    fBuildableFilesUtil.updateDependencySetForFullRebuild(dependencySet, fPrefix, fSystemDefinitionService);
                }
                bfile.setRebuild(true);
                fFoundProgramToBuild = true;
                bfile.setReason(-1);
        
                // set dependencySet so it can be written out
                bfile.setDependencySet(dependencySet);
            }
        }
    }
    exit("updateBuildableFilesWithBasicDependencyDataForBuildMaps"); //$NON-NLS-1$
}


    /**
     * Sets the dependency set and previous build map of each buildable file from the build map
     * of the original build result, and removes the files that have no such build map.
     * If the original prefix differs from the current one, the resource prefix variable in
     * the output data set names is replaced by the original prefix.
     */
    private void updateBuildableFilesWithOriginalBuildMapData() throws Exception {
        enter("updateBuildableFilesWithOriginalBuildMapData");//$NON-NLS-1$

        // Holds the UUID of the earlier build result whose build maps are reused for this rebuild.
        String buildResultUUID = fBuildProperties.get("team.enterprise.build.dependency.rebuild.resultUuid"); //$NON-NLS-1$
        IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(
                UUID.valueOf(buildResultUUID), null);

        Iterator <String> componentIterator = fBuildableFilesForWorkspace.keySet().iterator();
        while (componentIterator.hasNext()) {
            String componentName = componentIterator.next();
            Map <String, List<BuildableFile>> componentMap = fBuildableFilesForWorkspace.get(componentName);
            Iterator<String> it = componentMap.keySet().iterator();
            while (it.hasNext()) {
                String projectName = it.next();
                List <BuildableFile> files = componentMap.get(projectName);
                List <BuildableFile> toRemove = new ArrayList<BuildableFile>();
                for (BuildableFile bfile : files) {
                    // Each file's build map is read from the earlier result by the file's
                    // buildable UUID.
                    IBuildMap originalBuildMap = BuildResultUtil.fetchBuildMapFromBuildResult(buildResultHandle,
                                                                                              bfile.getBuildableFileUUID(),
                                                                                              fInternalTeamBuildService,
                                                                                              fBuildMapService);
                    if (originalBuildMap != null) {
                        // use the inputs of the original build map as the dependency set
                        Set<IInput> inputs = originalBuildMap.getInputs();
                        List<IBuildFile> dependencies = new ArrayList<IBuildFile>();
                        for (IInput input : inputs) {
                            dependencies.add((IBuildFile)input.getArtifact());
                        }
                        IDependencySet dependencySet = new DependencySet(dependencies);
                        // Files are not marked for rebuild here; their dependency set and previous
                        // build map come from the original build.
                        bfile.setRebuild(false);
                        bfile.setDependencySet(dependencySet);
                        bfile.setPreviousBuildMap(originalBuildMap);
                        
                        String originalPrefix = fBuildProperties.get("team.enterprise.scm.resource.originalprefix"); //$NON-NLS-1$
                        
                        // Output names are rewritten only when an original prefix is given and
                        // differs from the current one. For example, with original prefix PROD,
                        // "${team.enterprise.scm.resourcePrefix}.OBJ" becomes "PROD.OBJ".
                        if ((originalPrefix != null) && (!originalPrefix.equals(fPrefix))) {

                            Set<IOutput> outputs = originalBuildMap.getOutputs();
                            for (IOutput output : outputs) {
                                IBuildFile buildFile = (IBuildFile)output.getArtifact();
                                String dataSetName = buildFile.getDataSetName();
                                if (dataSetName.indexOf("${team.enterprise.scm.resourcePrefix}") >= 0) { //$NON-NLS-1$
                                    dataSetName = dataSetName.replace("${team.enterprise.scm.resourcePrefix}", originalPrefix); //$NON-NLS-1$
                                    // This changes the build file inside the build map that was
                                    // just set as the file's previous build map, so later readers
                                    // see the rewritten name.
                                    buildFile.setDataSetName(dataSetName);
                                }                                
                            }
                        }
                    }
                    else {
                        // Files are collected here and removed after the loop, because removing
                        // from the list during the for-each loop would throw
                        // ConcurrentModificationException.
                        toRemove.add(bfile); 
                    }
                }
                if (toRemove.size() > 0) {
                    for (BuildableFile file : toRemove) {
                        files.remove(file);
                    }
                }
            }
        }
        exit("updateBuildableFilesWithOriginalBuildMapData"); //$NON-NLS-1$
    }

}
