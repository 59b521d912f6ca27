/*
 * Prepares a build's source tree before the build runs. It reads team.scm.* properties from the
 * build definition instance, can accept incoming changes into the build workspace, and loads that
 * workspace's files into a fetch destination directory. shouldBuild can skip a build when only
 * changed builds are wanted and the incoming check counts no changes. preBuild checks the load
 * policy settings, resolves and guards the destination, and records workspace and snapshot
 * contributions on the build result. It then deletes, or registers and checks, the destination
 * sandbox before choosing one of three load calls. FileSystemCore is started inside a try, and its
 * finally block removes the corruption listener and shuts the core down, so every startUp is
 * matched by a shutDown.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.engine.AbstractPreBuildParticipant;
import com.ibm.team.build.internal.publishing.WorkItemPublisher;
import com.ibm.team.build.internal.scm.AcceptReport;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class JazzScmPreBuildParticipant extends AbstractPreBuildParticipant {
    /**
     * Read once when the class loads. Boolean.parseBoolean gives true only for "true" in any
     * letter case, so a missing property or any other value leaves renaming off.
     */
    private static final boolean RENAME_BEFORE_DELETE = Boolean.parseBoolean(System.getProperty("team.scm.renameBeforeDelete", "false")); //$NON-NLS-1$//$NON-NLS-2$
    /**
     * Captured when the class initialises, before setScmMaxContentThreads can change the platform
     * setting. A negative thread count later restores this first value instead of whatever an
     * earlier build left behind.
     */
    public static final int DEFAULT_MAX_CONTENT_THREADS = SCMPlatform.getMaxContentThreads();
    

    /**
     * Returns false only when team.scm.buildOnlyIfChanges is exactly "true" (case-sensitive,
     * unlike the Boolean.valueOf getters below), the workspace UUID is non-empty, and the incoming
     * check counts zero changes. Every other combination, including an empty workspace UUID, falls
     * through to true.
     */
    @Override
    public boolean shouldBuild(IProgressMonitor monitor) throws Exception {
    	IBuildProperty buildProperty = getBuildRequest().getBuildDefinitionInstance().getProperty("team.scm.buildOnlyIfChanges");
        if (buildProperty != null && buildProperty.getValue().equals("true")) {
        	buildProperty = getBuildRequest().getBuildDefinitionInstance().getProperty("team.scm.workspaceUUID");
        	if(buildProperty != null && buildProperty.getValue().length() > 0) {
        		// The descriptor is built from the raw UUID string alone. Its name is fetched only
        		// for the log message before the incoming check runs.
        		BuildWorkspaceDescriptor workspace = new BuildWorkspaceDescriptor(getTeamRepository(), buildProperty.getValue(), null);
	            RepositoryManager repositoryManager = getRepositoryManager();
	            log(NLS.bind(Messages.JazzScmPreBuildParticipant_CHECKING_FOR_CHANGES, workspace.getWorkspace(repositoryManager, monitor).getName()));
	            // Only the accepted-changes count of the report is used to decide the result.
	            AcceptReport report = SourceControlUtility.checkForIncoming(repositoryManager, workspace, monitor);
	            int changes = report.getChangesAcceptedCount();
	            if (changes > 0) {
	                log(NLS.bind(Messages.JazzScmPreBuildParticipant_FOUND_CHANGES, changes));
	            }
	            else {
	                log(Messages.JazzScmPreBuildParticipant_NO_CHANGES);
	            }
	            // For example, a count of 3 logs the found-changes message and returns true, while
	            // 0 logs the no-changes message and returns false.
	            if (changes > 0) {
	                return true;
	            }
	            else {
	                return false;
	            }
        	}
        }
        
        // Always "build"
        return true;
    }    

    @Override
    public BuildStatus preBuild(IProgressMonitor monitor) throws Exception {
        // The complete build result is fetched up front because isPersonalBuild and getLabel are
        // read from it later, when deciding whether to accept and when naming the snapshot.
        IBuildResult result = (IBuildResult)getTeamRepository().itemManager()
                .fetchCompleteItem(getBuildRequest().getBuildResult(), 1, monitor);
        ITeamBuildClient buildClient = (ITeamBuildClient)getTeamRepository().getClientLibrary(ITeamBuildClient.class);
        // Without this configuration element the whole body is skipped and the method returns OK,
        // so no workspace, destination or validation logic runs.
        IBuildConfigurationElement configurationElement = getBuildRequest().getBuildDefinitionInstance()
                .getConfigurationElement("com.ibm.team.build.jazzscm");
        // If there isn't a configuration element for the "Jazz SCM pre build
        // participant". Do not take action.
        if (configurationElement != null) {
            // Get workspace uuid
            String workspaceUuid = getWorkspaceUuid(getBuildRequest().getBuildDefinitionInstance());
            // The default getFetchDestination falls back to the canonical working directory and
            // never returns null. The null check below therefore matters only for an overriding
            // subclass.
            String fetchDestination = getFetchDestination(getBuildRequest().getBuildDefinitionInstance());
            String componentLoadRuleUuids = getComponentLoadRuleUuids(getBuildRequest().getBuildDefinitionInstance());
            boolean includeComponents = getIncludeComponents(getBuildRequest().getBuildDefinitionInstance());
            String componentUuids = getLoadComponentUuids(getBuildRequest().getBuildDefinitionInstance());
            boolean deleteNeeded = getDeleteBeforeFetch(getBuildRequest().getBuildDefinitionInstance());
            boolean createFoldersForComponents = getCreateFoldersForComponents(getBuildRequest().getBuildDefinitionInstance());
            boolean preserveFileTimestamps = getPreserveFileTimestamps(getBuildRequest().getBuildDefinitionInstance());            
            // Stays false when no load policy is set. This keeps the XML load-rule check and the
            // single-rule load path switched off, so the older combined load path is used.
            boolean isLoadPolicyPropertyUseLoadRules = false;
            boolean expandKeywords = getExpandKeywords(getBuildRequest().getBuildDefinitionInstance());
            
            //Validate load policy
            boolean isLoadPolicyPropertySet = getIsLoadPolicySet(getBuildRequest().getBuildDefinitionInstance());                     
            // Load policy validation runs before the workspace UUID check. An invalid
            // team.scm.loadPolicy value therefore fails the build even when no workspace is
            // configured.
            if (isLoadPolicyPropertySet) {
            	//Validate load policy value
	            validateLoadPolicy(getBuildRequest().getBuildDefinitionInstance());
	            //Check if load policy value is: useLoadRules
	            isLoadPolicyPropertyUseLoadRules = getIsLoadPolicyIsLoadRules(getBuildRequest().getBuildDefinitionInstance());
	            //The component load config is only validated when load rules are not used
	            validateComponentLoadConfigValue(getBuildRequest().getBuildDefinitionInstance(),!isLoadPolicyPropertyUseLoadRules);
	            //Check that at most one load rule file is specified
	            if (isLoadPolicyPropertyUseLoadRules) {
	            	// Rejects more than one load rule file here, before any repository work,
	            	// because the useLoadRules path below loads with a single rule.
	            	validateLoadRuleUUIDsForLoadPolicyUseLoadRules(componentLoadRuleUuids);
	            }
            }
            
            // do nothing if no workspace was provided
            if( workspaceUuid == null ) {
                return BuildStatus.OK;
            }
            if (fetchDestination == null) {
                return BuildStatus.OK;
            }
            // Both paths are made canonical so that relative segments and links resolve before the
            // prefix comparison.
            File fetchDestinationFile = new File(fetchDestination);
            Path fetchDestinationPath = new Path(fetchDestinationFile.getCanonicalPath());
            File workingDirectory = new File(System.getProperty("user.dir"));
            Path workingDirectoryPath = new Path(workingDirectory.getCanonicalPath());
            // isPrefixOf is true when the destination equals or contains the working directory.
            // With destination /build and user.dir /build/work, a requested delete is refused,
            // because it would remove the directory the process runs in.
            if (deleteNeeded && fetchDestinationPath.isPrefixOf(workingDirectoryPath)) {
                throw new TeamBuildException(NLS.bind(
                        Messages.JazzScmPreBuildParticipant_DELETE_WHEN_FETCH_DIR_EQUALS_WORKING_DIR,
                        fetchDestinationFile.getCanonicalPath()));
            }
            BuildWorkspaceDescriptor workspace = new BuildWorkspaceDescriptor(getTeamRepository(), workspaceUuid, null);
            // Start build activity
            String parentActivityId = buildClient.startBuildActivity(result,
                    Messages.JazzScmPreBuildParticipant_PRE_BUILD_ACTIVITY, null, false, monitor);
            // Reports corruption only for events whose root equals the canonical destination path.
            // Events for other sandboxes are ignored. It is added just before loading and removed
            // in the finally block.
            ICorruptCopyFileAreaListener corruptSandboxListener = new ICorruptCopyFileAreaListener() {
                public void corrupt(ICorruptCopyFileAreaEvent event) {
                    if (event.isCorrupt() && event.getRoot().equals(fetchDestinationPath)) {
                        JazzScmPreBuildParticipant.this.log(NLS.bind(Messages.JazzScmPreBuildParticipant_CORRUPT_SANDBOX_DURING_LOAD, fetchDestinationPath.toOSString()));
                    }
                }
            };
            // Everything after FileSystemCore.startUp sits in this try, so the finally block's
            // shutDown runs even when validation, deletion or loading throws.
            try {
                // Start File System Core
                FileSystemCore.startUp();
                RepositoryManager repositoryManager = getRepositoryManager();
                // Add workspace contribution
                addWorkspaceContribution(workspace.getWorkspace(repositoryManager, monitor), result, getTeamRepository(), monitor);
                IWorkspaceConnection workspaceConnection = workspace.getConnection(repositoryManager, false, monitor);
                
                // The XML format check needs the workspace connection to read the load rule file.
                // It runs before any deletion or load, so a non-XML rule file fails the build with
                // the destination untouched.
                if(isLoadPolicyPropertySet && isLoadPolicyPropertyUseLoadRules) {
                	//Validate that components defined within the load rules are in XML format
                	ComponentLoadRules componentLoadRules = new ComponentLoadRules(componentLoadRuleUuids);
                	boolean isLoadRulesInXMLFormat = componentLoadRules.isLoadRulesInXMLFormat(
								workspaceConnection, monitor);                		
                	if(!isLoadRulesInXMLFormat) {                	
		                throw new TeamBuildException(NLS.bind(
		                        Messages.JazzScmPreBuildParticipant_XML_LOAD_RULES_REQUIRED,"team.scm.loadPolicy","useLoadRules")); //$NON-NLS-1$ 
                    }                	  
                }
                
                // Components the connection cannot read are only counted in the log and do not
                // stop the build.
                if (!workspaceConnection.getUnreadableComponents().isEmpty()) {
                    log(NLS.bind(Messages.JazzScmPreBuildParticipant_HIDDEN_COMPONENTS,
                            workspaceConnection.getName(), workspaceConnection.getUnreadableComponents().size()));
                }
                // Becomes true only after an accept has run. The same flag is passed to whichever
                // updateFileCopyArea call is chosen below.
                boolean synchronizeLoad = false;
                // check if we should accept before fetch.
                // do not accept for personal builds
                boolean acceptBeforeFetch = getAcceptBeforeFetch(getBuildRequest().getBuildDefinitionInstance());
                // Personal builds never accept, even when team.scm.acceptBeforeFetch is true.
                // synchronizeLoad then stays false for them.
                if (!result.isPersonalBuild() && acceptBeforeFetch) {
                    log(NLS.bind(Messages.JazzScmPreBuildParticipant_ACCEPTING, workspaceConnection.getName()));
                    buildClient.startBuildActivity(result,
                            Messages.JazzScmPreBuildParticipant_ACTIVITY_ACCEPTING_CHANGES, parentActivityId,
                            true, monitor);
                    // The snapshot name is the build definition id, an underscore and the result
                    // label. For example, id "nightly" and label "42" give "nightly_42".
                    String snapshotName = new StringBuilder(String.valueOf(getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId())).append("_").append(result.getLabel()).toString(); 
                    performAccept(workspace, snapshotName, result, getTeamRepository(), monitor);
                    // set synchronizeLoad to true
                    synchronizeLoad = true;
                }
                ISharingManager manager = FileSystemCore.getSharingManager();
                // Now we are ready to fetch
                ISandbox sandbox = manager.getSandbox(new PathLocation(fetchDestinationPath), false);

                // If the fetch destination already exists and the user has not specified that they want a fresh
                // load directory, register it with the Jazz source control sandbox manager if needed and
                // check if it is corrupt. A corrupt sandbox gets deleted.
                if(fetchDestinationFile.exists() && !deleteNeeded) {
                    if(!sandbox.isRegistered()) {
                        manager.register(sandbox, false, monitor);
                    }
                    if(sandbox.isCorrupted(monitor)) {
                        deleteNeeded = true;
                        log(NLS.bind(Messages.JazzScmPreBuildParticipant_INITIALLY_CORRUPT_SANDBOX,
                                fetchDestinationFile.getCanonicalPath()));
                    }
                }
                
                
                // The sandbox is deregistered before its files are removed.
                if (deleteNeeded) {
                    log(NLS.bind(Messages.JazzScmPreBuildParticipant_DELETING_DESTINATION, fetchDestinationFile.getCanonicalPath()));
                    File toDelete = fetchDestinationFile;
                    manager.deregister(sandbox, monitor);
                    // With renaming on, "src" becomes "src.<current millis>" in the same parent,
                    // and the renamed tree is deleted instead. If the rename fails, this is logged
                    // and the original path is deleted directly.
                    if(RENAME_BEFORE_DELETE) {
                        String alternateName = new StringBuilder(String.valueOf(toDelete.getName())).append(".").append(System.currentTimeMillis()).toString(); //$NON-NLS-1$
                        File renamedFile = new File(toDelete.getParentFile(), alternateName);
                        if(toDelete.renameTo(renamedFile)) {
                            toDelete = renamedFile;
                        } else {
                            log(NLS.bind(Messages.JazzScmPreBuildParticipant_COULD_NOT_RENAME, toDelete, renamedFile));
                        }
                    }
                    // Both checks are needed. After a successful rename, toDelete points at the
                    // renamed copy, so the original destination path must separately be shown to
                    // be gone.
                    boolean deleteSucceeded = delete(toDelete, monitor);
                    if(!deleteSucceeded || fetchDestinationFile.exists()) {
                        throw new TeamBuildException(NLS.bind(Messages.JazzScmPreBuildParticipant_UNABLE_TO_DELETE, fetchDestinationFile.getCanonicalPath()));
                    }
                }
                ((SharingManager)FileSystemCore.getSharingManager()).addListener(corruptSandboxListener);
                log(NLS.bind(Messages.JazzScmPreBuildParticipant_FETCHING, fetchDestinationFile.getCanonicalPath()));
                // The thread limit is applied before loading. A negative or invalid property value
                // resolves to the class-load default.
                setScmMaxContentThreads(getMaxScmContentThreads(getBuildRequest().getBuildDefinitionInstance()));
                buildClient.startBuildActivity(result,
                        Messages.JazzScmPreBuildParticipant_ACTIVITY_FETCHING, parentActivityId,
                        true, monitor);
                
                // With no load policy set, both the load rules and the component list are passed
                // together. This is the only branch where both are used.
                if (!isLoadPolicyPropertySet) {
	                Collection<ILoadRule2> loadRules = new ComponentLoadRules(componentLoadRuleUuids).getLoadRules(workspaceConnection, monitor);
	                Collection<IComponentHandle> components = new LoadComponents(getTeamRepository(), componentUuids).getComponentHandles();
	                SourceControlUtility.updateFileCopyArea(workspaceConnection, 
	                	fetchDestinationFile.getCanonicalPath(), includeComponents, components, synchronizeLoad,
	                		loadRules, createFoldersForComponents, preserveFileTimestamps, expandKeywords, monitor);
                } else if(isLoadPolicyPropertyUseLoadRules) {
                	// validateLoadRuleUUIDsForLoadPolicyUseLoadRules has already ensured at most
                	// one rule file, so only the first rule is taken.
                	Collection<ILoadRule2> loadRules = new ComponentLoadRules(componentLoadRuleUuids).getLoadRules(workspaceConnection, monitor);
                	// loadRule stays null when the collection is null or empty, and null is then
                	// passed to the single-rule load call.
                	ILoadRule2 loadRule = null;
                	//At this point, we already know there is only 1 load rule file provided (if any)
                	//Extract the 1st load rule, so collection can be converted to the ILoadRule2
                	if(loadRules != null) {
	                	Iterator<ILoadRule2> loadRuleIterator = loadRules.iterator();
	                	if(loadRuleIterator.hasNext()) {
	                		loadRule = loadRuleIterator.next();
	                	}
                	}
                    SourceControlUtility.updateFileCopyArea(workspaceConnection, 
                    	fetchDestinationFile.getCanonicalPath(), synchronizeLoad,
                    	loadRule, preserveFileTimestamps, monitor);
                } else { //use componentLoadConfig 
                	// Reached only when the policy is useComponentLoadConfig, whose value
                	// validateComponentLoadConfigValue has already limited to loadAllComponents or
                	// excludeSomeComponents.
                	boolean isComponentLoadConfigPropertyLoadAllComponents = getIsComponentLoadConfigLoadAllComponents(getBuildRequest().getBuildDefinitionInstance());
                	if(isComponentLoadConfigPropertyLoadAllComponents) {                		
                		// For loadAllComponents, includeComponents is forced to false and both the
                		// component and load-rule lists are empty, so the
                		// team.scm.includeComponents and team.scm.loadComponents properties are
                		// ignored.
                		SourceControlUtility.updateFileCopyArea(workspaceConnection, 
                        	fetchDestinationFile.getCanonicalPath(), false, Collections.EMPTY_LIST, 
                            synchronizeLoad, Collections.EMPTY_LIST, createFoldersForComponents, 
                            preserveFileTimestamps, expandKeywords, monitor);
                	} else { //excludeSomeComponents                		
                		// For excludeSomeComponents, the configured component UUIDs and
                		// includeComponents flag are used, with an empty load-rule list.
                		Collection<IComponentHandle> components = new LoadComponents(getTeamRepository(), componentUuids).getComponentHandles();
                		SourceControlUtility.updateFileCopyArea(workspaceConnection, 
                        	fetchDestinationFile.getCanonicalPath(), includeComponents, components, 
                            synchronizeLoad, Collections.EMPTY_LIST, createFoldersForComponents, 
                            preserveFileTimestamps, expandKeywords, monitor);
                	}                	
                }        
                
                // Complete the build activity
                buildClient.completeBuildActivity(result, parentActivityId, monitor);
            }
            finally {
                ((SharingManager)FileSystemCore.getSharingManager()).removeListener(corruptSandboxListener);
                // shutDown is wrapped in its own try so an exception from it is only printed to
                // the build log. Otherwise, by Java's rules, it would replace any exception
                // already thrown from the try block.
                try {
                    FileSystemCore.shutDown();
                }
                catch(Exception e) {
                    e.printStackTrace(getBuildLog());
                }
            }
        }

        // OK is also returned when the configuration element is missing. Failures inside preBuild
        // surface as exceptions, not as a status.
        return BuildStatus.OK;
    }
    
    /**
     * Returns quietly for a null or empty UUID string, so having no rule file is allowed. It
     * throws only when ComponentLoadRules lists more than one file. For example, two files give an
     * error naming team.scm.loadPolicy and useLoadRules.
     */
    private void validateLoadRuleUUIDsForLoadPolicyUseLoadRules(String componentLoadRuleUuids) throws IllegalArgumentException, TeamBuildException {
    	//will return NPE if arguments are null, which is what we want to prevent        
    	if(componentLoadRuleUuids == null) {
    		return;
    	}
    	if(componentLoadRuleUuids.isEmpty()) {
    		return;
    	}
    	ComponentLoadRules loadRules = new ComponentLoadRules(componentLoadRuleUuids);
    	//Only a single load rule file is allowed with this load policy
    	if(loadRules.getLoadRuleFiles().size() > 1) {                			
        	throw new TeamBuildException(NLS.bind(
                    Messages.JazzScmPreBuildParticipant_MORE_THAN_ONE_LOAD_RULE_FILE_SPECIFIED,"team.scm.loadPolicy","useLoadRules")); //$NON-NLS-1$
    	} 
    }

    /**
     * Zero and positive counts go to the platform unchanged. Any negative count, such as the -1
     * from getMaxScmContentThreads, restores DEFAULT_MAX_CONTENT_THREADS.
     */
    protected void setScmMaxContentThreads(int numThreads){
        if (numThreads >= 0) 
            SCMPlatform.setMaxContentThreads(numThreads);
        else
            SCMPlatform.setMaxContentThreads(DEFAULT_MAX_CONTENT_THREADS);
    }
    
    /**
     * This is a protected hook so a subclass can replace how the destination is removed. preBuild
     * still checks afterwards that the path no longer exists.
     */
    protected boolean delete(File file, IProgressMonitor monitor) throws Exception {
        return deleteUsingJavaIO(file, monitor);
    }

    /**
     * First tries a plain delete. The result is true when that succeeds or the file is already
     * absent. Otherwise a directory has its children deleted recursively, with their individual
     * results ignored, and the final delete of this file decides the return value.
     */
    private boolean deleteUsingJavaIO(File file, IProgressMonitor monitor) throws IOException {
        if (!file.delete() && file.exists()){
            if (file.isDirectory()){
                File[] children = file.listFiles();
                if (children != null){
                    for (File child : children){
                        deleteUsingJavaIO(child, monitor);
                    }
                }else{
                    // When the children cannot be listed, the failure is only logged. The delete
                    // below then normally fails for a non-empty directory and returns false.
                    log(NLS.bind(Messages.JazzScmPreBuildParticipant_LIST_FILES_ERROR, file.getCanonicalPath()));
                }
            }
            return file.delete();
        }

        return true;
    }

    private void performAccept(BuildWorkspaceDescriptor workspace, String snapshotName,
            IBuildResultHandle resultHandle, ITeamRepository teamRepository, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The progress budget is 100 units: 85 for the accept and 5 for each of the three snapshot
        // steps. When no snapshot is returned, the last 15 units are never consumed.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        AcceptReport acceptReport = SourceControlUtility.acceptAllIncoming(getRepositoryManager(), workspace, snapshotName, progress.newChild(85));
        int acceptCount = acceptReport.getChangesAcceptedCount();
        // team.scm.changesAccepted is added only for a positive count. After an accept with no
        // changes, later steps do not see the property at all.
        if (acceptCount > 0) {
            getBuildProperties().put("team.scm.changesAccepted", String.valueOf(acceptCount)); //$NON-NLS-1$
        }
        IBaselineSet snapshot = acceptReport.getSnapshot();
        // team.scm.snapshotUUID, the snapshot contribution and both snapshot associations are all
        // skipped when the report has no snapshot.
        if (snapshot != null) {
            getBuildProperties().put("team.scm.snapshotUUID", snapshot.getItemId().getUuidValue()); //$NON-NLS-1$
            addSnapshotContribution(snapshot, resultHandle, teamRepository, progress.newChild(5));
            SourceControlUtility.associateBuildResultToSnapshot(teamRepository, snapshot,
                    resultHandle, null, progress.newChild(5));
            // The iteration argument is the team.scm.customIteration value, or null when that
            // property is unset or empty.
            SourceControlUtility.associateIterationToSnapshot(teamRepository, snapshot,
                    resultHandle, getCustomIteration(getBuildRequest().getBuildDefinitionInstance()), null, progress.newChild(5));
        }
        WorkItemPublisher workItemPublisher = new WorkItemPublisher();
        // Work items for the accepted change sets are published whether or not a snapshot was
        // created.
        workItemPublisher.publish(resultHandle, acceptReport.getAcceptChangeSets(), teamRepository);
    }

    /**
     * Attaches the workspace to the build result as a "buildWorkspace" contribution, labelled with
     * the workspace name. Because it does not impact the primary result, it does not change the
     * result's status.
     */
    private void addWorkspaceContribution(IWorkspace workspace, IBuildResultHandle resultHandle,
            ITeamRepository teamRepository, IProgressMonitor monitor) throws IllegalArgumentException,
            TeamRepositoryException {
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildWorkspace"); //$NON-NLS-1$
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(workspace.getName());
        contribution.setExtendedContribution(workspace);
        ITeamBuildClient client = (ITeamBuildClient)getTeamRepository().getClientLibrary(ITeamBuildClient.class);
        client.addBuildResultContribution(resultHandle, contribution, monitor);
    }

    /**
     * Same shape as addWorkspaceContribution, but with type "buildSnapshot" and the snapshot name
     * placed into a message label.
     */
    private void addSnapshotContribution(IBaselineSet snapshot, IBuildResultHandle resultHandle,
            ITeamRepository teamRepository, IProgressMonitor monitor) throws IllegalArgumentException,
            TeamRepositoryException {
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(NLS.bind(Messages.JazzScmPreBuildParticipant_SNAPSHOT_LABEL, snapshot.getName()));
        contribution.setExtendedContribution(snapshot);
        ITeamBuildClient client = (ITeamBuildClient)getTeamRepository().getClientLibrary(ITeamBuildClient.class);
        client.addBuildResultContribution(resultHandle, contribution, monitor);
    }

    /**
     * Returns null for a missing or empty property, which preBuild treats as having no workspace
     * to load.
     */
    private String getWorkspaceUuid(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty workspaceUuidProperty = buildDefinitionInstance.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( workspaceUuidProperty == null || workspaceUuidProperty.getValue().length() <= 0 ) {
            return null;
        }
        return workspaceUuidProperty.getValue();
    }

    /**
     * Returns null for a missing or empty property. The value is passed unparsed to
     * ComponentLoadRules.
     */
    private String getComponentLoadRuleUuids(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty workspaceUuidProperty = buildDefinitionInstance.getProperty("team.scm.componentLoadRules"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( workspaceUuidProperty == null || workspaceUuidProperty.getValue().length() <= 0 ) {
            return null;
        }
        return workspaceUuidProperty.getValue();
    }

    /**
     * An empty or missing property gives the canonical working directory. Otherwise both slash
     * styles are replaced with File.separator, so on Unix "out\\src/x" becomes "out/src/x". A
     * relative result stays relative until preBuild makes it canonical.
     */
    protected String getFetchDestination(IBuildDefinitionInstance buildDefinitionInstance) throws IOException {
        IBuildProperty fetchDestinationProperty = buildDefinitionInstance.getProperty("team.scm.fetchDestination"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( fetchDestinationProperty == null || fetchDestinationProperty.getValue().length() <= 0 ) {
            File currentDirectory = new File(System.getProperty("user.dir")); //$NON-NLS-1$
            return currentDirectory.getCanonicalPath();
        }else{
            String retn = convertToPlatformSeparator(fetchDestinationProperty.getValue());
            return retn;
        }
    }

    /**
     * Boolean.valueOf makes "TRUE" true but "yes" or "1" false. A missing or empty property also
     * gives false.
     */
    private boolean getAcceptBeforeFetch(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty acceptBeforeFetchProperty = buildDefinitionInstance.getProperty("team.scm.acceptBeforeFetch"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( acceptBeforeFetchProperty == null || acceptBeforeFetchProperty.getValue().length() <= 0 ) {
            // return false which is the default
            return false;
        }
        return Boolean.valueOf(acceptBeforeFetchProperty.getValue());
    }

    /**
     * Same default-false parsing as getAcceptBeforeFetch. The value is used by the no-policy and
     * excludeSomeComponents loads.
     */
    private boolean getIncludeComponents(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty includeComponentsProperty = buildDefinitionInstance.getProperty("team.scm.includeComponents"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( includeComponentsProperty == null || includeComponentsProperty.getValue().length() <= 0 ) {
            // return false which is the default
            return false;
        }
        return Boolean.valueOf(includeComponentsProperty.getValue());
    }

    /**
     * Returns null for a missing or empty property. Otherwise the raw string is handed to
     * LoadComponents.
     */
    private String getLoadComponentUuids(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty componentUUIDProperty = buildDefinitionInstance.getProperty("team.scm.loadComponents"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( componentUUIDProperty == null || componentUUIDProperty.getValue().length() <= 0 ) {
            return null;
        }
        return componentUUIDProperty.getValue();
    }

    /**
     * Same default-false parsing. A true value also triggers the working-directory guard in
     * preBuild.
     */
    private boolean getDeleteBeforeFetch(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty deleteDestinationProperty = buildDefinitionInstance.getProperty("team.scm.deleteDestinationBeforeFetch"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if( deleteDestinationProperty == null || deleteDestinationProperty.getValue().length() <= 0 ) {
            // return false which is the default
            return false;
        }
        return Boolean.valueOf(deleteDestinationProperty.getValue());
    }

    /**
     * Same default-false parsing. The flag reaches every load call except the useLoadRules one.
     */
    private boolean getCreateFoldersForComponents(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty createFoldersProperty = buildDefinitionInstance.getProperty("team.scm.createFoldersForComponents"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if (createFoldersProperty == null || createFoldersProperty.getValue().length() <= 0) {
            // return false which is the default
            return false;
        }
        return Boolean.valueOf(createFoldersProperty.getValue());
    }
    
    /**
     * Same default-false parsing. The flag is passed to all three load calls.
     */
    private boolean getPreserveFileTimestamps(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty preserveFileTimestampsProperty = buildDefinitionInstance.getProperty("team.scm.preserveFileTimestamps"); //$NON-NLS-1$
        if (preserveFileTimestampsProperty == null || preserveFileTimestampsProperty.getValue().length() <= 0) {
            return false;
        }
        return Boolean.valueOf(preserveFileTimestampsProperty.getValue());
    }
    
    /**
     * Same default-false parsing, read from team.scm.expandKeywords.
     */
    private boolean getExpandKeywords(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty preserveFileTimestampsProperty = buildDefinitionInstance.getProperty("team.scm.expandKeywords"); //$NON-NLS-1$
        // need to ensure the property is set and it has some non-empty value
        if (preserveFileTimestampsProperty == null || preserveFileTimestampsProperty.getValue().length() <= 0) {
            // return false which is the default
            return false;
        }
        return Boolean.valueOf(preserveFileTimestampsProperty.getValue());
    }
    
    /**
     * Returns -1 when the property is unset, which means the platform default. "8" gives 8. "-2"
     * is logged as negative but still returned, and setScmMaxContentThreads then maps it to the
     * default. "abc" is logged as invalid and gives -1.
     */
    private int getMaxScmContentThreads(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty maxContentThreadsProperty = buildDefinitionInstance.getProperty( "team.scm.maxContentThreads"); //$NON-NLS-1$
        final int defaultScmMaxContentThreads = -1;
        int threads = defaultScmMaxContentThreads; // negative value means use platform default
        if ( maxContentThreadsProperty != null && maxContentThreadsProperty.getValue().length() > 0) {
            String maxContentThreadsStr =  maxContentThreadsProperty.getValue();
            try {
                threads = Integer.parseInt(maxContentThreadsStr);
                if ( threads < 0) {
                    log( NLS.bind(Messages.JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_NEGATIVE, maxContentThreadsStr, "team.scm.maxContentThreads")); //$NON-NLS-1$
                }
            }catch(NumberFormatException e) {
                log( NLS.bind(Messages.JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_INVALID, maxContentThreadsStr, "team.scm.maxContentThreads")); //$NON-NLS-1$
                threads = defaultScmMaxContentThreads;
            }
        }
        return threads;
    }
    
    /**
     * True only when the trimmed value is exactly "loadAllComponents", with case significant.
     * Unset, blank or any other value gives false.
     */
    private boolean getIsComponentLoadConfigLoadAllComponents(IBuildDefinitionInstance buildDefinitionInstance) {
    	IBuildProperty loadAllComponentsProperty = buildDefinitionInstance.getProperty( "team.scm.componentLoadConfig"); //$NON-NLS-1$
    	if(loadAllComponentsProperty == null || (loadAllComponentsProperty.getValue() == null || loadAllComponentsProperty.getValue().trim().isEmpty()) ) {    		
    		return false;
    	}
    	switch(loadAllComponentsProperty.getValue().trim()) {
		case "loadAllComponents":
			return true;
		default:
			return false;
		}
    	
    }
    
    /**
     * True only when the trimmed team.scm.loadPolicy value is exactly "useLoadRules".
     */
    private boolean getIsLoadPolicyIsLoadRules(IBuildDefinitionInstance buildDefinitionInstance) {
    	IBuildProperty useLoadRulesProperty = buildDefinitionInstance.getProperty( "team.scm.loadPolicy"); //$NON-NLS-1$
    	if(useLoadRulesProperty == null || (useLoadRulesProperty.getValue() == null || useLoadRulesProperty.getValue().trim().isEmpty()) ) {    		
    		return false;
    	}
    	switch(useLoadRulesProperty.getValue().trim()) {
		case "useLoadRules":
			return true;
		default:
			return false;
		} 
    	
    }
    
    /**
     * A value made only of whitespace counts as unset. preBuild then skips all load policy
     * validation and uses the combined load path.
     */
    private boolean getIsLoadPolicySet(IBuildDefinitionInstance buildDefinitionInstance) {    	
    	IBuildProperty isLoadPolicyPropertySet = buildDefinitionInstance.getProperty( "team.scm.loadPolicy"); //$NON-NLS-1$
    	if(isLoadPolicyPropertySet == null || (isLoadPolicyPropertySet.getValue() == null || isLoadPolicyPropertySet.getValue().trim().isEmpty()) ) {    		
    		return false;
    	}
    	return true;
    }
    
    /**
     * The check applies only when the flag is true, that is, when the policy is
     * useComponentLoadConfig. A blank value throws with an empty last argument. A value other than
     * the two accepted names throws with the original, untrimmed text.
     */
    private void validateComponentLoadConfigValue(IBuildDefinitionInstance buildDefinitionInstance, boolean isLoadPolicyUseComponentLoadConfig) throws TeamBuildException {    	    	
    	IBuildProperty isLoadAllComponentsPropertySet = buildDefinitionInstance.getProperty( "team.scm.componentLoadConfig"); //$NON-NLS-1$
    	
    	if(!isLoadPolicyUseComponentLoadConfig) {
    		return; //move on to other checks
    	}    		    	
    		    			 
    	  
    	if(isLoadAllComponentsPropertySet == null 
    			|| isLoadAllComponentsPropertySet.getValue() == null 
    			|| isLoadAllComponentsPropertySet.getValue().trim().isEmpty()
    	   ) {
    		throw new TeamBuildException(NLS.bind(
                    Messages.JazzScmPreBuildParticipant_INVALID_COMPONENT_CONFIGURATION_VALUE,
                    		new String[] {
                    				"loadAllComponents",
                    				"excludeSomeComponents",
                    				"team.scm.componentLoadConfig",
                    				""	
                    		}));   	    		
    	}    	
    	
		// Matching uses the trimmed value and is case-sensitive, so " loadAllComponents " passes
		// but "LoadAllComponents" throws.
		switch(isLoadAllComponentsPropertySet.getValue().trim()) {
		case "loadAllComponents":
			return;
		case "excludeSomeComponents":                			
			return;			
		default:
			throw new TeamBuildException(NLS.bind(
                    Messages.JazzScmPreBuildParticipant_INVALID_COMPONENT_CONFIGURATION_VALUE,
                    		new String[] {
                    				"loadAllComponents",
                    				"excludeSomeComponents",
                    				"team.scm.componentLoadConfig",
                    				isLoadAllComponentsPropertySet.getValue()	
                    		}));        	
		}    
    	
    }
    
    //Ensure load policy is valid
    private void validateLoadPolicy(IBuildDefinitionInstance buildDefinitionInstance) throws TeamBuildException {       
    	
    	// An unset or blank policy is accepted silently, because preBuild only calls this method
    	// after getIsLoadPolicySet returns true. Trimmed "useLoadRules" and
    	// "useComponentLoadConfig" pass, and any other value throws with the untrimmed text.
    	IBuildProperty loadPolicyPropertySet = buildDefinitionInstance.getProperty( "team.scm.loadPolicy"); //$NON-NLS-1$    	
        if(loadPolicyPropertySet == null 
			|| loadPolicyPropertySet.getValue() == null 
			|| loadPolicyPropertySet.getValue().trim().isEmpty()
		   ) {     	
        	return;                        	
       	}    	
    
    	switch(loadPolicyPropertySet.getValue().trim()) {
		case "useLoadRules":
			return;
		case "useComponentLoadConfig":                			
			return;			
		default:
			throw new TeamBuildException(NLS.bind(
                    Messages.JazzScmPreBuildParticipant_INVALID_LOAD_POLICY_VALUE,
                    		new String[] {
                    				"useLoadRules",
                    				"useComponentLoadConfig",
                    				"team.scm.loadPolicy",
                    				loadPolicyPropertySet.getValue()	
                    		}));        	
		}    
    	
    }

    /**
     * Returns null for a missing or empty property. The value is used only when associating the
     * build result's iteration with an accepted snapshot.
     */
    private String getCustomIteration(IBuildDefinitionInstance buildDefinitionInstance) {
        IBuildProperty customIterationProperty = buildDefinitionInstance.getProperty("team.scm.customIteration");   //$NON-NLS-1$ $NON-NLS-2$
        // need to ensure the property is set and it has some non-empty value
        if( customIterationProperty == null || customIterationProperty.getValue().length() <= 0 ) {
            return null;
        }
        return customIterationProperty.getValue();
    }
    
    /**
     * Both forward and back slashes become File.separator, so the path uses the host's separator
     * on every platform. A null path gives null.
     */
    private String convertToPlatformSeparator(String path) {
    	String finalPath = null;
    	if(path !=null) {
    		finalPath = path.replace("/", File.separator); //$NON-NLS-1$
    		finalPath = finalPath.replace("\\", File.separator); //$NON-NLS-1$
    	}
        return finalPath;
    }
}
