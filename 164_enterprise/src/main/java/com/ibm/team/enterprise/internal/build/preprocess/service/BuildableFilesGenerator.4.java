/*
 * Collects the source files to build for one build request into fBuildableFilesForWorkspace, keyed
 * by component name, then by top-level project folder name, with a list of BuildableFile for each
 * project. Files come either from a buildable subset, whose XML is looked up by slug and parsed
 * into file descriptors, or from a walk of every non-excluded workspace component. Both paths read
 * each project's library and resource definition properties and record their revisions and names
 * in fBuildComponents before passing files on to processFile or processSubFolders. The subset path
 * also records deleted source files and, when fNeedToDeleteOutputs is set, the build-map outputs
 * to remove. Separately, calculateAlwaysLoadFiles and gatherFilesMarkedAlwaysLoad gather
 * always-load files, and the methods read the service, map and set fields directly, so those must
 * be assigned before any of them runs.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.build.preprocess.fileagent.FileAgentOperationListUtil;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.osgi.util.NLS;

public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

    /**
     * Shared by every instance; used here only for the debug line written when an output is added
     * to fDeletedOutputs.
     */
    public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

    protected IWorkspace fWorkspace;

    private IRepositoryItemService fRepositoryItemService;

    protected IServerSideVersionedContentService fServerSideVersionedContentService;

    protected IScmService fSCMService;

    private IBuildMapService fBuildMapService;

    private IInternalTeamBuildService fInternalTeamBuildService;

    private IContentService fContentService;

    /**
     * Component name to project (top-level folder) name to the files found in that project; both
     * populate methods create one inner map per component and add project lists to it.
     */
    protected Map<String, Map<String, List<BuildableFile>>> fBuildableFilesForWorkspace;

    private IBuildRequest fBuildRequest;

    /**
     * UUID strings of changed files that are now marked always load; calculateAlwaysLoadFiles adds
     * them to the inherited load list.
     */
    private Set<String> fChangedFilesUUIDsToLoad;

    /**
     * UUID strings of changed files that are no longer marked always load;
     * calculateAlwaysLoadFiles removes them from the inherited load list.
     */
    private Set<String> fChangedFilesUUIDsToNotLoad;

    /**
     * Filled lazily by calculateAlwaysLoadFiles so that files from the same component reuse one
     * configuration utility.
     */
    protected Map<IComponentHandle, IConfigurationUtility> fCachedConfigurationUtilities;

    /**
     * Keyed by file item UUID, so a deleted file listed more than once in a subset is recorded
     * only once.
     */
    protected Map<String, IDeletedBuildableFile> fDeletedFileUUIDs;

    /**
     * Outputs to remove; the contains check before each add, together with the set itself, keeps
     * one entry per equal IDeletedOutputFile.
     */
    protected Set<IDeletedOutputFile> fDeletedOutputs = new HashSet<IDeletedOutputFile>();

    /**
     * When true, processFilesFromBuildableSubset looks up the build-map outputs of every subset
     * file, deleted or not, and adds them to fDeletedOutputs.
     */
    private boolean fNeedToDeleteOutputs = false;

    /**
     * Always-load file infos; an entry is added only when it has a source resource definition and
     * no equal entry is already present.
     */
    private Set<FAFileInfo> fFilesToLoad;

    /**
     * Set by the first call of getBuildableFileDescriptors that reaches a parsed subset, and
     * returned by every later call, whatever its argument.
     */
    private List<IBuildableFileDesc> fBuildableFileDescs;

    protected BuildComponents fBuildComponents;

    /**
     * UUID strings of components that populateBuildableFilesWithAllPrograms skips; null means none
     * are excluded.
     */
    private Set<String> fExcludedComponentUUIDs;

    /**
     * When true, processProjects treats every top-level folder as a project without asking
     * isInterestedProject.
     */
    private boolean fIsIgnoreFilteringNonEEComponents;

    /**
     * When true, calculateAlwaysLoadFiles skips the previous build result and starts from an empty
     * load list, so only the changed files marked to load are used.
     */
    private boolean fIsConsiderOnlyOutgoingChangesetsInPersonalBuild;
    
    /**
     * Build result whose recorded load files seed calculateAlwaysLoadFiles; it is null until
     * assigned.
     */
    private IBuildResult fPreviousBuildResult = null;

    /*
     * Calculates the list of always load files: the load files recorded in the previous build result, minus the files
     * changed to no longer be loaded, plus the files changed to be loaded.
     */
    private void calculateAlwaysLoadFiles() throws Exception {

        // Stays null when only outgoing change sets count; the null check below then replaces it
        // with an empty list.
        List<String> filesToBeLoaded =null;

        if(!fIsConsiderOnlyOutgoingChangesetsInPersonalBuild){
            // Only the listed properties are fetched from the current build result before it is
            // handed to the last-successful-build lookup.
            IBuildResult currentResult = (IBuildResult) fRepositoryItemService.fetchItem(fBuildRequest.getBuildResult(), new String[] {
                    IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, IBuildResult.PROPERTY_BUILD_DEFINITION,
                    IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_REQUESTS });

            IBuildResult result = (IBuildResult) fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[0];

            // The load list is read from fPreviousBuildResult and may come back null, which the
            // next step handles.
            filesToBeLoaded = FileAgentOperationListUtil.fetchLoadFilesFromBuildResult(fPreviousBuildResult,fInternalTeamBuildService,fContentService, fBuildLog);
        }

        if (filesToBeLoaded == null) {
            filesToBeLoaded = new ArrayList<String>();
        }

        //Remove all files that are marked with always load up to point of last successful build but are in changeset and are modified to not be loaded any more
        filesToBeLoaded.removeAll(fChangedFilesUUIDsToNotLoad);

        //Add all files that are marked with always load in the changeset
        for(String fileUUID : fChangedFilesUUIDsToLoad){
            // The contains check keeps the list free of repeats. Example: inherited [A, B],
            // not-to-load {B}, to-load {B, C} gives [A] after the removal, then [A, B, C].
            if(!filesToBeLoaded.contains(fileUUID)){
                filesToBeLoaded.add(fileUUID);
            }
        }

        // Each UUID becomes a file item handle with no state id, and the workspace is then asked
        // which components hold it.
        for (String fileUUID : filesToBeLoaded) {
            IComponentHandle componentHandle = null;
            IVersionableHandle versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(fileUUID), null);

            // find the component of the fileagent file
            IComponentHandle[] components = fSCMService.getComponentsContainingVersionable(fWorkspace, versionableHandle,
                    null, null);
    
            // A file found in no component is no longer in the workspace and is skipped silently;
            // a file in more than one component stops the whole calculation with an exception
            // naming the UUID and the count.
            if (components.length == 0) {
                continue;
            } 
            else if (components.length != 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE,
                        new String[] { fileUUID, Integer.toString(components.length) }));
    
            } else {
                componentHandle = components[0];
            }
    
            // Utilities are cached per component handle, so a component shared by many always-load
            // files is set up once.
            IConfigurationUtility configUtil = fCachedConfigurationUtilities.get(componentHandle);
            if (configUtil == null) {
                configUtil =  new ConfigurationUtility(componentHandle, fSCMService, fServerSideVersionedContentService, fWorkspace);
                fCachedConfigurationUtilities.put(componentHandle, configUtil);
            }
    
            // A null item is skipped; otherwise its file info is built with the same configuration
            // utility.
            IVersionable v = configUtil.fetchCompleteItem(versionableHandle);
            if (v != null) {
                FAFileInfo fi = gatherFileInfo(v, configUtil);
                // Files without a source resource definition are never loaded, and the contains
                // check relies on FAFileInfo equality to avoid duplicates.
                if (fi.hasSourceResourceDefinition() && ! fFilesToLoad.contains(fi)) {
                    fFilesToLoad.add(fi);
                }
            }
        }
    }

    /**
     * Gathers all of the files marked always load from the workspace
     * 
     * @throws TeamRepositoryException
     */
    private void gatherFilesMarkedAlwaysLoad() throws Exception {
        enter("gatherFilesMarkedAlwaysLoad"); //$NON-NLS-1$
        // Every component of the workspace is scanned, with no exclusion check and no use of the
        // configuration cache.
        IComponentHandle[] componentHandles = fSCMService.getComponentsForWorkspace(fWorkspace, null);
        IConfigurationUtility configuration = null;
        
        for (IComponentHandle componentHandle : componentHandles) {
            // A fresh configuration utility is built for each component on every call.
            configuration = new ConfigurationUtility(componentHandle, fSCMService,  fServerSideVersionedContentService,
                    fWorkspace);
            if (configuration != null) {
                gatherAllFilesFromComponent(configuration,true);
            }
        }
        exit("gatherFilesMarkedAlwaysLoad"); //$NON-NLS-1$
    }

    /**
     * Gets the buildable file descriptors referenced by a buildable subset.
     * 
     * @param buildableSubsetValue
     *            buildable subset slug
     * @return a list of buildable file descriptors for files in the subset
     * 
     * @throws Exception
     */
    private List<IBuildableFileDesc> getBuildableFileDescriptors(String buildableSubsetValue) throws Exception {

        // Once cached, the descriptors are returned unchanged, so a second call with a different
        // subset value still gets the first subset's files.
        if (fBuildableFileDescs != null) {
            return fBuildableFileDescs;
        }

        // get a valid slug from the buildable subset definition
        String buildableSubsetSlug;
        // The build definition UUID qualifies the slug, so the same subset value can resolve to
        // different subsets under different definitions.
        String buildDefinitionUUID = fBuildProperties.get("team.enterprise.buildDefinitionUUID"); // get the UUID from the raw build properties //$NON-NLS-1$
        // Values in the old slug format are converted, and any other value is normalized through
        // getSlug; both use the definition UUID.
        if (BuildableSubsetUtil.isOldSlug(buildableSubsetValue)) {
            buildableSubsetSlug = BuildableSubsetUtil.convertToNewSlug(buildableSubsetValue, buildDefinitionUUID);
        } else {
            buildableSubsetSlug = BuildableSubsetUtil.getSlug(buildableSubsetValue, buildDefinitionUUID);
        }

        enter("populateBuildableFilesWithBuildableSubset - slug=" + buildableSubsetSlug); //$NON-NLS-1$

        String buildableSubsetXML = getBuildableSubset(buildableSubsetSlug);

        // A missing or empty subset is logged and yields null without caching anything, so a later
        // call tries the lookup again.
        if (buildableSubsetXML == null || buildableSubsetXML.length() == 0) {
            fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NO_BUILDABLE_SUBSET, buildableSubsetSlug));
            return null;
        }

        // The parsed label is logged and stored together with the revision, so the build records
        // which state of the subset it used.
        IBuildableSubset buildableSubset = new BuildableSubsetParser().parse(buildableSubsetXML);

        fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_USING_BUILDABLE_SUBSET, buildableSubset.getLabel()));

        String revision = getBuildableSubsetRevision(buildableSubsetSlug);
        fBuildComponents.setBuildableSubsetName(buildableSubset.getLabel());
        fBuildComponents.setBuildableSubsetRevision(revision);

        // The descriptors are cached before the size check, so an empty subset returns null here
        // but an empty list on any later call.
        fBuildableFileDescs = buildableSubset.getBuildableFileDescs();
        if (fBuildableFileDescs.size() == 0) {
            fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NO_PROGRAMS_IN_SUBSET, buildableSubset.getLabel()));
            return null;
        } else {
            return fBuildableFileDescs;
        }
    }

    /**
     * Populate the buildable files with the files specified in the supplied buildable subset definition.
     * 
     * @param buildableSubsetValue
     *            buildable subset slug
     * @throws TeamRepositoryException
     * @throws Exception
     */
    private void populateBuildableFilesWithBuildableSubset(String buildableSubsetValue) throws Exception {

        enter("populateBuildableFilesWithBuildableSubset - " + buildableSubsetValue); //$NON-NLS-1$

        // A null result means there is no subset or it has no files; nothing is added, and the
        // method still logs its exit.
        List<IBuildableFileDesc> fileDescs = getBuildableFileDescriptors(buildableSubsetValue);

        if (fileDescs != null) {
            // Repository exceptions pass through as they are; any other failure while processing
            // is replaced by a build exception that carries only the generic subset message.
            try {
                processFilesFromBuildableSubset(fileDescs);
    
            } catch (TeamRepositoryException e) {
                // Rethrow TeamRepository exceptions unchanged.
                throw e;
            } catch (Exception e) {
                // Throw exception with custom error message if an error occurs when getting buildable files.
                throw new TeamBuildException(Messages.BuildableFilesGenerator_ERROR_PROCESSING_SUBSET);
            }
        }
        exit("populateBuildableFilesWithBuildableSubset"); //$NON-NLS-1$
    }

    /**
     * Processes the list of files in the buildable subset
     * 
     * @param fileDescs
     *            buildable file descriptors that are referenced by the subset
     * @throws TeamRepositoryException
     */
    private void processFilesFromBuildableSubset(List<IBuildableFileDesc> fileDescs) throws Exception {
        enter("processFilesFromBuildableSubset"); //$NON-NLS-1$
        // Per-call caches keyed by component UUID string, so each component named by the
        // descriptors is fetched and set up once.
        Map<String, IComponent> components = new HashMap<String, IComponent>();
        Map<String, ConfigurationUtility> configs = new HashMap<String, ConfigurationUtility>();
        // One set shared by every file in this call and passed to each processFile call.
        Set<UUID> nonzOSSrcFolders = new HashSet<UUID>();

        for (IBuildableFileDesc fileDesc : fileDescs) {
            IComponent component = null;
            ConfigurationUtility configuration = null;
            Map<String, List<BuildableFile>> componentMap = null;
            // On a component's first appearance, its name is fetched, a configuration utility is
            // built, and a new project map is put under that name in fBuildableFilesForWorkspace;
            // later descriptors of the same component reuse all three.
            if (components.containsKey(fileDesc.getComponentId())) {
                component = components.get(fileDesc.getComponentId());
                configuration = configs.get(fileDesc.getComponentId());
                componentMap = fBuildableFilesForWorkspace.get(component.getName());
            } else {
                IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
                        UUID.valueOf(fileDesc.getComponentId()), null);
                component = (IComponent) fRepositoryItemService.fetchItem(componentHandle,
                        new String[] { IComponent.NAME_PROPERTY });
                components.put(fileDesc.getComponentId(), component);
                configuration = new ConfigurationUtility(componentHandle, fSCMService,
                        fServerSideVersionedContentService, fWorkspace, fRepositoryItemService);
                configs.put(fileDesc.getComponentId(), configuration);
                componentMap = new HashMap<String, List<BuildableFile>>();
                fBuildableFilesForWorkspace.put(component.getName(), componentMap);
            }
            IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(fileDesc.getFileItemId()), null);
            // The file is resolved through its component's configuration, so its state is the one
            // in the build workspace.
            IFileItem file = (IFileItem) fetchVersionable(configuration, fileItemHandle);

            // Deletion is checked before anything else, because deleted files still contribute
            // outputs and source-delete records below.
            boolean fileIsDeleted = configuration.isDeletedVersionable(file);
            // build map entries to delete
            if (fNeedToDeleteOutputs) {
                String fileUUID = file.getItemId().getUuidValue();
                // Outputs are looked up for this file UUID under the current build definition; a
                // null result adds nothing.
                Set<IOutput> outputs = fBuildMapService.getBuildMapOutputs(fileUUID, fBuildProperties.get("team.enterprise.buildDefinitionUUID"));//$NON-NLS-1$
                if (outputs != null) {
                    // Output type is kept only for the ibmi platform value; on any other platform
                    // it is passed as null.
                    boolean isIBMiTemplate = fPlatform == ISystemDefinition.Platform.ibmi;

                    for (IOutput output : outputs) {
                        IBuildFile buildFile = (IBuildFile) output.getArtifact();
                        // Owner UUID is kept only for files that are not deleted.
                        IDeletedOutputFile deletedOutputFile = DeleteFilesUtils.createDeletedOuputFile(
                                buildFile.getBuildFile(), buildFile.getBuildPath(),
                                isIBMiTemplate ? buildFile.getOutputType() : null, buildFile.getSequential(),
                                fileIsDeleted ? null : fileUUID);
                        if (!fDeletedOutputs.contains(deletedOutputFile)) { // do not add duplicate
                            fDeletedOutputs.add(deletedOutputFile);
                            logger.debug("Adding the output(" + buildFile.getBuildFile() + " : " + buildFile.getBuildPath() + ") to the deleted output list."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$                                               
                        }
                    }
                }

            }

            // A deleted file is recorded under its descriptor UUID, named by its file name or by
            // its item UUID when the name is null or empty, and then skipped, so it never becomes
            // a buildable file.
            if (fileIsDeleted) {
                String name = file.getItemId().getUuidValue(); // default to id if
                // no name is
                // available
                String fileName = file.getName();
                if (fileName != null && fileName.length() > 0)
                    name = fileName;
                // get source files to delete
                String fileUUID = fileDesc.getFileItemId();
                if (!fDeletedFileUUIDs.containsKey(fileUUID)) { // do not add duplicate
                    fDeletedFileUUIDs.put(fileUUID, DeleteFilesUtils.createDeletedBuildableFile(fileUUID, name));
                }
                continue;
            }

            // A file with no parent folder is logged by name and skipped.
            IFolderHandle folderHandle = file.getParent();
            if (folderHandle == null) {
                String name = file.getItemId().getUuidValue();
                if (file.getName() != null && !file.getName().equals(""))
                    name = file.getName();
                fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NO_PARENT_ERROR, name));
                continue;
            }

            IFolder folder = (IFolder) fetchVersionable(configuration, folderHandle);

            // The project is the top-level folder of the file's path, and its name keys the file
            // list within the component map.
            IFolder project = getProject(folder, configuration);
            String projectName = project.getName();

            ArrayList<BuildableFile> bfiles = null;

            // Files of the same project share one list, which is created and registered on first
            // use.
            if (componentMap.containsKey(projectName)) {
                bfiles = (ArrayList<BuildableFile>) componentMap.get(projectName);
            } else {
                bfiles = new ArrayList<BuildableFile>();
                componentMap.put(projectName, bfiles);
            }
            // Up to three properties are checked: the source and object libraries on the project
            // and the resource definition on the file's own folder; each that passes
            // verifyResourceDefinitionPlatform records its revision and system definition name in
            // fBuildComponents and its UUID in resourceProperties.
            boolean resourceDefinitionFound = false;

            HashMap<String, String> resourceProperties = new HashMap<String, String>();

            String sourceLibUUID = (String) project.getUserProperties().get(
                    "team.enterprise.source.library"); //$NON-NLS-1$
            // IBM i Compilable Source libs
            if ((sourceLibUUID != null) && (sourceLibUUID.length() > 0)
                    && (verifyResourceDefinitionPlatform(sourceLibUUID, project, null, configuration.getComponentHandle()))) {
                resourceDefinitionFound = true;
                String sourceLibStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(sourceLibUUID));
                // Now we need the actual sysdef name for the resource definition.
                String sourceLibDefName = this.getResourceSysDefName(sourceLibUUID);
                fBuildComponents.getResourceDefStateIDs().put(sourceLibUUID, sourceLibStateId);
                fBuildComponents.getResourceDefNames().put(sourceLibUUID, sourceLibDefName);
                resourceProperties.put("team.enterprise.source.library", sourceLibUUID); //$NON-NLS-1$
            }

            // IBM i Object libs
            String objectLibUUID = (String) project.getUserProperties().get(
                    "team.enterprise.object.library"); //$NON-NLS-1$
            if ((objectLibUUID != null) && (objectLibUUID.length() > 0)
                    && (verifyResourceDefinitionPlatform(objectLibUUID, project, null, configuration.getComponentHandle()))) {
                resourceDefinitionFound = true;
                String objectLibStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(objectLibUUID));
                // Now we need the actual sysdef name for the resource definition.
                String objectLibDefName = this.getResourceSysDefName(objectLibUUID);
                fBuildComponents.getResourceDefStateIDs().put(objectLibUUID, objectLibStateId);
                fBuildComponents.getResourceDefNames().put(objectLibUUID, objectLibDefName);
                resourceProperties.put("team.enterprise.object.library", objectLibUUID); //$NON-NLS-1$
            }

            // Lastly check for an actual Resource Definition (everyone)
            String resourceDefUUID = (String) folder.getUserProperties().get(
                    "team.enterprise.resource.definition"); //$NON-NLS-1$
            // Unlike the library checks, this one reads the immediate parent folder and passes the
            // project as the extra argument.
            if ((resourceDefUUID != null) && (resourceDefUUID.length() > 0)
                    && (verifyResourceDefinitionPlatform(resourceDefUUID, folder, project, configuration.getComponentHandle()))) {
                resourceDefinitionFound = true;
                String datasetDefStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(resourceDefUUID));
                // Now we need the actual sysdef name for the resource definition.
                String datasetDefName = this.getResourceSysDefName(resourceDefUUID);
                fBuildComponents.getResourceDefStateIDs().put(resourceDefUUID, datasetDefStateId);
                fBuildComponents.getResourceDefNames().put(resourceDefUUID, datasetDefName);
                resourceProperties.put("team.enterprise.resource.definition", resourceDefUUID); //$NON-NLS-1$
            }

            // With none of the three found, the file is logged and skipped; its project list,
            // already registered above, stays in the map even if it remains empty.
            if (!resourceDefinitionFound) {
                fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NO_DSD_SPECIFIED_FOR_FILE_IN_SUBSET,
                        file.getName(), folder.getName()));
                continue;
            }
            // The immediate folder name travels with the resource properties into processFile,
            // which appends to the project's list.
            resourceProperties.put("parent.name", folder.getName()); //$NON-NLS-1$
            // Process the file.
            processFile(file, configuration, bfiles, resourceProperties, true, nonzOSSrcFolders);
        }
        exit("processFilesFromBuildableSubset"); //$NON-NLS-1$
    }

    /**
     * Gets a project for a given folder
     * 
     * @param folder
     * @param configurationUtility
     * 
     * @return project
     * 
     * @throws TeamRepositoryException
     */
    private IFolder getProject(IFolder folder, IConfigurationUtility configurationUtility) throws TeamRepositoryException {
        // The walk climbs parent handles to the root and returns the folder one level below it.
        // Example: for COBOL in ProjA under the root, the loop reads ProjA then the root and
        // returns ProjA; the passed folder itself is never returned.
        enter("getProject"); //$NON-NLS-1$
        IFolderHandle parentHandle = folder.getParent();
        IFolder parentFolder = null;
        IFolder oldParentFolder = null;
        while (parentHandle != null) {
            oldParentFolder = parentFolder;
            parentFolder = (IFolder) fetchVersionable(configurationUtility, parentHandle);
            parentHandle = parentFolder.getParent();
        }
        exit("getProject"); //$NON-NLS-1$
        return oldParentFolder;
    }

    /**
     * Populates the buildable files with all of the programs in the workspace
     * 
     * @throws TeamRepositoryException
     * @throws Exception
     */
    private void populateBuildableFilesWithAllPrograms() throws Exception {
        enter("populateBuildableFilesWithAllPrograms"); //$NON-NLS-1$
        // Every workspace component is visited; its name is fetched before the exclusion check so
        // the log message can name it.
        IComponentHandle[] componentHandles = fSCMService.getComponentsForWorkspace(fWorkspace, null);
        IConfigurationUtility configuration = null;

        for (IComponentHandle componentHandle : componentHandles) {
            configuration = new ConfigurationUtility(componentHandle, fSCMService, fServerSideVersionedContentService, fWorkspace);
            // check excluded components
            IComponent comp = (IComponent) fRepositoryItemService.fetchItem(componentHandle,
                    new String[] { IComponent.NAME_PROPERTY });

            // Exclusion compares the component UUID string; an excluded component gets no entry in
            // fBuildableFilesForWorkspace.
            if (fExcludedComponentUUIDs != null && fExcludedComponentUUIDs.contains(componentHandle.getItemId().getUuidValue())) {
                fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_EXCLUDED_COMPONENTS_IGNORED,
                        new Object[] { comp.getName() }));
            } else {
                if (configuration != null) {
                    // The root's children are the candidate projects; a null map leaves the
                    // component without an entry.
                    Map<String, IVersionableHandle> childrenMap = configuration.childEntriesForRoot();

                    if (childrenMap != null) {
                        Map<String, List<BuildableFile>> componentMap = new HashMap<String, List<BuildableFile>>();
                        // Each kept component gets a new project map keyed by its name, which
                        // replaces any earlier map under the same name.
                        fBuildableFilesForWorkspace.put(comp.getName(), componentMap);
                        processProjects(configuration, childrenMap, componentMap);
                    }
                }
            }
        }
        exit("populateBuildableFilesWithAllPrograms"); //$NON-NLS-1$
    }

    /**
     * Processes all of the candidate projects for the component to determine if they contain buildable files
     * 
     * @param config
     * @param childrenMap
     * @param componentMap
     * 
     * @throws Exception
     */
    private void processProjects(IConfigurationUtility config, Map<String, IVersionableHandle> childrenMap,
            Map<String, List<BuildableFile>> componentMap) throws Exception {
        enter("processProjects"); //$NON-NLS-1$
        // One set shared across all projects of this component and passed into every
        // processSubFolders call.
        Set<UUID> nonzOSSrcFolders = new HashSet<UUID>();
        // All top-level items are fetched in one batch; only folders among them are treated as
        // projects.
        List<IVersionable> projects = fetchVersionables(config, new ArrayList<>(childrenMap.values()));
    
        for (IVersionable v : projects) {
            if (v instanceof IFolderHandle) {
                // Each project's children are fetched up front so isInterestedProject can inspect
                // them and processSubFolders can reuse them.
                Map<String, IVersionableHandle> subFolderMap = config.childEntries((IFolderHandle) v);
                List<IVersionable> subFolders = fetchVersionables(config, new ArrayList<>(subFolderMap.values()));
                
                if (fIsIgnoreFilteringNonEEComponents || isInterestedProject((IFolder) v, subFolders, config)) {
                    
                    // Unlike the subset path, no resource definition is required here; a project
                    // passing the filter is always registered, even with neither library property
                    // set.
                    ArrayList<BuildableFile> bfiles = new ArrayList<BuildableFile>();
                    // scm project
                    HashMap<String, String> resourceProperties = new HashMap<String, String>();
        
                    String sourceLibUUID = (String) v.getUserProperties().get(
                            "team.enterprise.source.library"); //$NON-NLS-1$
                    // IBM i Compilable Source libs
                    if ((sourceLibUUID != null) && (sourceLibUUID.length() > 0)
                            && (verifyResourceDefinitionPlatform(sourceLibUUID, v, null, config.getComponentHandle()))) {
                        String sourceLibStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(sourceLibUUID));
                        // Now we need the actual sysdef name for the resource definition.
                        String sourceLibDefName = this.getResourceSysDefName(sourceLibUUID);
                        fBuildComponents.getResourceDefStateIDs().put(sourceLibUUID, sourceLibStateId);
                        fBuildComponents.getResourceDefNames().put(sourceLibUUID, sourceLibDefName);
                        resourceProperties.put("team.enterprise.source.library", sourceLibUUID); //$NON-NLS-1$
        
                    }
        
                    // IBM i Object libs
                    String objectLibUUID = (String) v.getUserProperties().get(
                            "team.enterprise.object.library"); //$NON-NLS-1$
                    if ((objectLibUUID != null) && (objectLibUUID.length() > 0)
                            && (verifyResourceDefinitionPlatform(objectLibUUID, v, null, config.getComponentHandle()))) {
        
                        String objectLibStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(objectLibUUID));
        
                        // Now we need the actual sysdef name for the resource definition.
                        String objectLibDefName = this.getResourceSysDefName(objectLibUUID);
        
                        fBuildComponents.getResourceDefStateIDs().put(objectLibUUID, objectLibStateId);
                        fBuildComponents.getResourceDefNames().put(objectLibUUID, objectLibDefName);
                        resourceProperties.put("team.enterprise.object.library", objectLibUUID); //$NON-NLS-1$
                    }
        
                    // The list is registered before it is filled, so processSubFolders adds files
                    // to the same list the component map holds.
                    componentMap.put(v.getName(), bfiles);
                    processSubFolders(config, v, subFolders, bfiles, true, null, resourceProperties,nonzOSSrcFolders);
                }
            }
        }
    
        exit("processProjects"); //$NON-NLS-1$
    }

}
