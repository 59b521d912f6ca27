/*
 * Drives the SCM daemon's filesystem REST client through a user's workspace life cycle: it creates
 * and loads a workspace into a file area, shares folders, checks in local edits, and completes,
 * discards or suspends change sets. It also accepts and delivers with conflict resolution, and
 * creates baselines, compare sessions, components, loads and unloads. State is shared through
 * userState.details. createWorkspaceLocal and createComponent write the workspace, component and
 * root folder ids there, and most later calls read them back, so a workspace must be created
 * first. Most mutating requests get backups turned off through setBackupHandler and pending
 * changes ignored through pendingChangesIgnore. Most result DTOs then go through checkResultDTO,
 * which throws when flagged list results are non-empty.
 */
package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBackupDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInShareablesRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentChange;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConfigurationChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConflictsToResolve;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliverDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliverWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDiscardChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetStructuralChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoad;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadComponentVersionables;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOpenCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveAsMerged;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShareRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsStructuredResultOptions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSuspendChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnload;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceAccept;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceComponent;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceReplaceWithWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceTarget;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredBaselineUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.PutWorkspaceResultDTO;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.model.impl.ItemHandleImpl;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.DeliveryIntroducesConflictsException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.OutstandingConflictsException;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ItemInfoData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One instance serves one RTCUserState. The REST client it holds comes from the daemon stored in
 * that state's details, so the daemon must already be running when the constructor runs.
 */
public class CreateFileAreaChangesTask implements ICreateFileAreaChangesTask {
	/**
	 * Replaced by refresh(); every request in the class goes through this reference.
	 */
	private IFilesystemRestClient client;
	private String repoUrl;
	/**
	 * Counts successful check-ins made through this instance. It numbers the change set comment
	 * built in getCheckinParms, so the first check-in is labelled "Change set 0".
	 */
	private int totalChangeSetCount;

	/**
	 * The same RepositoryDetails object as userState.details, so writes made here, such as the new
	 * workspace id, are visible to any other holder of that state.
	 */
	private RTCUserState.RepositoryDetails details;
	/**
	 * Copy of details.fileArea taken at construction. checkin and getCheckinParms use this copy,
	 * while load, unload and createWorkspaceLocal read details.fileArea directly, so a later
	 * change to details.fileArea is not seen by check-in.
	 */
	private String detailsFileArea;

	/**
	 * Selects the branch taken in createWorkspaceLocal: the seed given to postWorkspace, whether a
	 * flow target is set afterwards, and whether a component is added before loading.
	 */
	private enum CreateWorkspaceType {
		FROM_STREAM, // Creating workspace from a parent stream
		FROM_OTHER, // Creating workspace from an existing workspace as opaquely as possible
		NO_STREAM // Creating workspace without a parent stream
	};

	/**
	 * Supplies the details, the monitor, the team repository and the change generator used by most
	 * methods.
	 */
	private RTCUserState userState = null;
	
	private static Integer workspaceLock = 0;	// lock ensuring we synchronize workspace creation
	private static Integer workspaceId = 0;	// Each workspace will have a unique index into name to avoid conflicts in creation

	/**
	 * Read only in createWorkspaceLocal. Because it is public and static, setting it changes
	 * component selection for every instance in the process.
	 */
	public static Boolean loadAllComponents = false;	// If true will load any found component, else only the matching ones
	
	// Methods whose non-empty list results are treated as errors
    private static HashMap<String, Boolean> checkList = null;
    
    // Methods whose results are not treated as errors
    private static HashMap<String, Boolean> ignoreList = null;

    /**
     * Monitor used only by initializeCheckResultDTO while it fills checkList and ignoreList.
     */
    private static Integer checkListLock = 1;

    // Generate a string stamp for workspace names
    private static StringUtils su = StringUtils.factory();

    // Level for logging error or results of JSON calls
    public static LogLevel CSS_LogLevel = LogLevel.FINER;
    
    /*
     * Initialize the lists of result methods examined by checkResultDTO
     */
    static {
    	// Runs once, when the class is loaded, so both maps exist before any checkResultDTO call.
    	// checkResultDTO calls containsKey on them without a null check.
    	initializeCheckResultDTO();
    }

    // Common initialization for class logic
    public CreateFileAreaChangesTask(RTCUserState state) throws TeamRepositoryException {
    	// The state is kept first because details, the daemon and repoUrl are all read through it.
    	userState = state;
    	details = userState.details;
		detailsFileArea = details.fileArea;

		// Fails with TeamRepositoryException when no daemon client is available, so no instance
		// exists without a client.
		client = getFSRestClient();
		repoUrl = userState.baseUserState.repoUrl;
		
		// Each new instance restarts change set numbering at zero, even for a workspace that
		// already has check-ins.
		totalChangeSetCount = 0;
	}
	
    // Refresh the JSON connection to the SCM daemon 
	// This is in general used AFTER you have restarted the daemon
	public void refresh() throws TeamRepositoryException {
		// Same lookup as in the constructor, so it throws when the restarted daemon has no client
		// yet.
		client = getFSRestClient();
	}
	
	// Get the REST client of the SCM daemon started through the setup task
	// If the daemon is not available, this fails
	private IFilesystemRestClient getFSRestClient() throws TeamRepositoryException {		
		// details.daemon is held as a general type and cast here. A null daemon and a daemon that
		// returns a null client both lead to the exception below.
		ScmDaemon daemon = (ScmDaemon) details.daemon;
		IFilesystemRestClient client =  (daemon != null) ? daemon.getClient() : null;
		if (client != null) {
			return client;
		}
		throw new TeamRepositoryException("Cannot find IFilesystemRestClient. Ensure that you've started the daemon through the Setup task");
	}

	/**
	 * Each REST call asks for the monitor at call time, so a monitor replaced in the base user
	 * state takes effect on the next call.
	 */
	private IProgressMonitor monitor() {
		return userState.baseUserState.getMonitor();
	}

	/**
	 * The counter is static, so numbering runs across all instances in the process. For user
	 * "alice" and the third call in the process the name is "alice_<stamp>_3_WS".
	 */
	public String generateWorkspaceName(String username) {
        synchronized(workspaceLock) {
        	workspaceId = workspaceId + 1;
        }
        
        // The date stamp alone may repeat between calls, so the counter keeps names apart.
        String name = username + "_" + su.dateStamp() + "_" + workspaceId + "_WS";

		return name;
	}

	/**
	 * Create a workspace for this userState from the parent stream of the userState
	 */
	@Override
	public void createWorkspaceFromStreamAndLoad(String workspacePrefix, String componentNameSuffix, boolean load) throws Exception {		
			// Thin entry point; the parent stream id in details seeds the new workspace.
			createWorkspaceLocal(CreateWorkspaceType.FROM_STREAM, workspacePrefix, componentNameSuffix, load);	
	}

	@Override
	public void createWorkspaceFromOther(String workspacePrefix, String componentNameSuffix, boolean load) throws Exception {		
			// Like the stream variant, but seeds from a named workspace and then points the
			// clone's flow target at the stream.
			createWorkspaceLocal(CreateWorkspaceType.FROM_OTHER, workspacePrefix, componentNameSuffix, load);	
	}

	/**
	 * Create a workspace for this userState with NO parent stream
	 */
	@Override
	public void createWorkspaceAndLoad(String workspacePrefix, String componentNameSuffix) throws Exception {	
		// The NO_STREAM path always loads, because load is passed as true.
		createWorkspaceLocal(CreateWorkspaceType.NO_STREAM, workspacePrefix, componentNameSuffix, true);		
	}

	/**
	 * Looks up a workspace by exact name with the search kind set to 2. When several match, the
	 * first handle returned wins; when none match, the result is null.
	 */
	@Override
	public IWorkspace findNamedWorkspace(String selector, ITeamRepository repo) throws TeamRepositoryException {
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setExactName(selector);
		criteria.setKind(2);
		// Integer.MAX_VALUE as the limit asks for every match, though only the first is used.
		List<IWorkspaceHandle> foundWorkspaceHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, null);
		if (foundWorkspaceHandles.size() != 0) {
			// Resolving through a workspace connection fetches the full workspace item, which the
			// caller needs for its item id.
			IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(foundWorkspaceHandles.get(0), monitor());
			return wc.getResolvedWorkspace();
		}
		return null;
	}

	/**
	 * Create a workspace for this userState with or without a parent stream
	 * The load argument indicated whether or not it should be loaded
	 * The workspace information will be saved at userState.details.
	 * @param workspacePrefix - The new workspace is named with this prefix followed by "-workspace"
	 * @param componentNameSuffix - RTC component name or name suffix for component to load, or null 
	 * @param load boolean true to load the workspace into a filearea
	 * @throws Exception
	 */
	private void createWorkspaceLocal(CreateWorkspaceType caller, String workspacePrefix, String componentNameSuffix, boolean load) throws Exception {
				
		// The configured clone source wins; an empty or missing value falls back to the user's
		// workspace name. This is read before details.workspaceName is overwritten below, so the
		// fallback is the previous workspace, not the one being created.
		String sourceWorkspace = RTCConfiguration.getString("PARM_WORKSPACE_CLONE_SOURCE");		
		if (sourceWorkspace == null || sourceWorkspace.length() == 0) {
			sourceWorkspace = details.workspaceName; // Use the default workspace for the user
		}
		// The new item is a workspace, not a stream, named from the prefix; with prefix "perf1" it
		// becomes "perf1-workspace".
		ParmsPostWorkspace parms = new ParmsPostWorkspace();
		
		parms.isStream = false;
		parms.name = workspacePrefix + "-workspace";
		// Recorded before the server call, so details hold the new name even if creation fails.
		details.workspaceName = parms.name;

		parms.repositoryUrl = repoUrl;

		// Workspace to be added
		ParmsWorkspace parmsWorkspace = new ParmsWorkspace();
		parmsWorkspace.repositoryUrl = repoUrl;

		if (caller != CreateWorkspaceType.NO_STREAM) {
			// The parent stream or workspace used to create this workspace
			parmsWorkspace.workspaceItemId = details.streamdId;
	
			if (caller == CreateWorkspaceType.FROM_OTHER){
				// A missing source workspace is an error for FROM_OTHER, since there is nothing
				// else to seed from.
				IWorkspace otherWorkspace = null;
				if (sourceWorkspace != null) {
						otherWorkspace = findNamedWorkspace(sourceWorkspace, userState.teamRepository);
				}
				if (otherWorkspace == null) {
					throw new Exception("Unable to find source workspace " + (sourceWorkspace != null ? sourceWorkspace : "(null)"));
				}
				ParmsWorkspace parmsOther = new ParmsWorkspace();
				parmsOther.repositoryUrl = repoUrl;
				// The seed is the found workspace's UUID string, so the clone copies that
				// workspace's configuration instead of the stream's.
				parmsOther.workspaceItemId = otherWorkspace.getItemId().getUuidValue();
				parms.seed = parmsOther;
			} else {
				// FROM_STREAM seeds directly from the parent stream.
				parms.seed = parmsWorkspace;				
			}
		}

		// Creates the workspace; the returned DTO supplies the new item id and the component list
		// used for loading.
		WorkspaceDetailsDTO workspaceDTO = client.postWorkspace(parms, monitor());
		
		if (caller == CreateWorkspaceType.NO_STREAM) {
			// NO_STREAM had no seed, so the parameter object gets the new id only now.
			parmsWorkspace.workspaceItemId = workspaceDTO.getItemId();
		} 
		else if (caller == CreateWorkspaceType.FROM_OTHER){
			// The clone was seeded from another workspace, so its flow target is set to the stream
			// here. This lets later accept and deliver calls run against the stream.
			ParmsWorkspaceTarget parmsTarget = new ParmsWorkspaceTarget();

			ParmsWorkspace parmsClonedWorkspace = new ParmsWorkspace();
			parmsClonedWorkspace.repositoryUrl = repoUrl;
			parmsClonedWorkspace.workspaceItemId = workspaceDTO.getItemId();

			ParmsWorkspace parmsStreamWorkspace = new ParmsWorkspace();
			parmsStreamWorkspace.repositoryUrl = repoUrl;
			parmsStreamWorkspace.workspaceItemId = details.streamdId;

			parmsTarget.activeWorkspace = parmsClonedWorkspace;
			parmsTarget.targetWorkspace = parmsStreamWorkspace;

			client.postSetWorkspaceTarget(parmsTarget, monitor());
		}
		
		BaseTask.taskInfoLog(LogLevel.FINE, "Create new workspace named: " + parms.name 
				+ " componentNameSuffix: " + (componentNameSuffix != null ? componentNameSuffix : "null")
				+ " in stream " + details.streamName);

		ParmsLoad parmsLoad = new ParmsLoad();
		// Turns off backups on the load request before it is sent.
		setBackupHandler(parmsLoad);

		// add a component for workspaces without a stream
		if (caller == CreateWorkspaceType.NO_STREAM) {
			// A workspace with no stream has no components, so one named "Core" is added before
			// anything can be loaded.
			String componentName = "Core";
			BaseTask.taskInfoLog(LogLevel.FINER, "Add component named: " + componentName);
	
			ParmsPutWorkspace parmsPutWorkspace = new ParmsPutWorkspace();
			parmsPutWorkspace.workspace = parmsWorkspace;
			parmsPutWorkspace.configurationChanges = new ParmsConfigurationChanges();
			parmsPutWorkspace.configurationChanges.components = new ParmsComponentChange[] { new ParmsComponentChange() };
			parmsPutWorkspace.configurationChanges.components[0].cmd = "addComponent";
			parmsPutWorkspace.configurationChanges.components[0].name = componentName;

			PutWorkspaceResultDTO result = client.postPutWorkspace(parmsPutWorkspace, monitor());
			// A failure to add the component throws here, before any load is attempted.
			checkResultDTO("createWorkspaceLocal", result);

			// The put result carries the updated workspace, including the new component, so the
			// loop below sees it.
			workspaceDTO = result.getWorkspace();

			// Sized to the full component count even though only matching components are placed in
			// it.
			parmsLoad.componentVersionablesToLoad = new ParmsLoadComponentVersionables[workspaceDTO.getComponents().size()];
		} else {
			parmsLoad.componentVersionablesToLoad = new ParmsLoadComponentVersionables[workspaceDTO.getComponents().size()];
			// Replaces the stream-seed object, so load and activate address the new workspace
			// rather than the stream.
			parmsWorkspace = new ParmsWorkspace();
			parmsWorkspace.repositoryUrl = repoUrl;
			parmsWorkspace.workspaceItemId = workspaceDTO.getItemId();
		}

		int i = 0;
		String firstComponentId = null;
		String firstComponentName = null;
		String rootFolderId = null;

		// Every component is recorded in componentIdList whether or not it is loaded, so
		// findComponent can later locate any of them by suffix.
		for(WorkspaceComponentDTO component: workspaceDTO.getComponents()) {
			String name = component.getName();		
			details.componentIdList.put(component.getName(), component.getItemId());
			// loadAllComponents overrides the filter. With suffix "_A", "Comp_A" loads and
			// "Comp_B" does not. With a null suffix, every name not starting with "Component_"
			// loads.
			boolean loadComponent = loadAllComponents 
					||((componentNameSuffix != null) ? name.endsWith(componentNameSuffix) : !name.startsWith("Component_"));
			if (loadComponent) {
				ParmsLoadComponentVersionables c = new ParmsLoadComponentVersionables();
	
				c.workspace = parmsWorkspace;
				c.componentItemId = component.getItemId();
				c.sandboxPath = details.fileArea;
				c.folderItemIds = null;
	
				// Fills slots in order; i counts only the selected components.
				parmsLoad.componentVersionablesToLoad[i++] = c;
				
				// The first selected component becomes the current component for share, check-in,
				// baseline and compare calls.
				if (firstComponentId == null) {
					firstComponentId = component.getItemId();
					firstComponentName = component.getName();
					rootFolderId = component.getRootFolder();
				}
				BaseTask.taskInfoLog(LogLevel.FINER, "Load component name: " + component.getName()
						+ " in filearea " + details.fileArea);
			}
		}
		// With load false nothing is copied to disk, but the workspace is still activated below.
		if (load) {
			LoadResultDTO result = client.postLoadCFA(parmsLoad, monitor());
			checkResultDTO("createWorkspaceLocal", result);
		}
		ParmsActivate parmsActivate = new ParmsActivate();
		parmsActivate.workspaces = new ParmsWorkspace[] { parmsWorkspace };

		// Activation runs in both cases, after any load.
		client.postActivate(parmsActivate, monitor());

		details.repoUrl = repoUrl;
		// From here details point at the new workspace and its first selected component; when
		// nothing was selected, the component fields become null.
		details.workspaceId = workspaceDTO.getItemId();
		details.componentId = firstComponentId;
		details.componentName = firstComponentName;
		details.rootFolderId = rootFolderId;
		// The check runs after details are updated, so on this failure details already name the
		// new workspace. It throws only when a suffix was given and no component matched it.
		if (details.componentName == null && componentNameSuffix != null) {
			throw new Exception("Unable to find components in " + details.streamName + " (" + details.repoUrl + ") that end with " + componentNameSuffix);
		}
	}

	/**
	 * Share a workspace item as a new folder into the currently loaded component
	 * 
	 * @param workspaceId
	 * @param componentId
	 * @param newFolderName
	 * @param fileArea
	 * @param rootFolderId
	 * @throws TeamRepositoryException
	 */
	@Override
	public void share(String workspaceId, String componentId, String newFolderName, String fileArea, String rootFolderId)
			throws TeamRepositoryException {

		// Builds one share request that places the named item under the given parent folder of the
		// component in the workspace.
		ParmsShare 		parms 	= new ParmsShare();

		ParmsShareRequest request = new ParmsShareRequest();
		// Only one item is shared per call.
		request.itemsToShare = new String[] { newFolderName };
		BaseTask.taskInfoLog(LogLevel.FINER, "Sharing folders " + request.itemsToShare[0] + "\n" 
				+ "Root Folder Id " + rootFolderId + " into folder" + newFolderName + fileArea);

		ParmsWorkspace	parmsWorkspace = new ParmsWorkspace();
		parmsWorkspace.repositoryUrl = repoUrl;
		parmsWorkspace.workspaceItemId = workspaceId;

		request.workspace = parmsWorkspace;
		request.sandboxPath = fileArea;
		request.componentItemId = componentId;
		// The parent folder is usually the component root recorded by createWorkspaceLocal or
		// createComponent.
		request.parentFolderItemId = rootFolderId;

		parms.shareRequests = new ParmsShareRequest[] { request };
		// Backups are turned off before the share is posted.
		setBackupHandler(parms);
		
		// Posted with a null monitor, unlike most calls, so no progress is reported for the share.
		ShareResultDTO result = client.postShare(parms, null);
		checkResultDTO("share", result);
	}

	/**
	 * Share folder contents into parent folder, using the context folder and fileArea associated with the caller
	 */
	@Override
	public void share() throws TeamRepositoryException {
		// Shares details.contextFolderName into the current component's root folder.
		share(details.workspaceId, details.componentId,
				details.contextFolderName,
				details.fileArea,
				details.rootFolderId);
	}

	/**
	 * Share a new folder and contents into a parent folder
	 */
	@Override
	public void shareNew(String[] args) throws TeamRepositoryException {
		// An empty array does nothing. A non-empty one must have at least two elements, since
		// args[1] is the path prefix; with args[1] = "dir/" the shared item is
		// "dir/alice_<stamp>_foldershare".
		if(args.length != 0) {
			String folderName = details.username + "_" + su.dateStamp() + "_" + "folder";

			share(details.workspaceId, details.componentId,
					args[1]+ folderName + "share",
					details.fileArea,
					details.rootFolderId);
		}
	}
	
	/**
	 * Check in all the changes in the file area named by details.fileArea
	 * with the recomputeLocalChanges
	 */
	@Override
	public void checkin(String workspaceId, String componentId, Set<String> relativePaths) throws TeamRepositoryException {

		// Local changes are recomputed first so that the daemon sees edits made on disk before
		// they are checked in.
		ParmsRecomputeLocalChanges parm = new ParmsRecomputeLocalChanges();
		parm.sandboxPath = detailsFileArea;
		// An empty set leaves paths unset, which recomputes the whole sandbox.
		if (!relativePaths.isEmpty()) {
			parm.paths = relativePaths.toArray(new String[0]);
		}
		try {
			// Any failure of the narrowed call falls back to a full recompute; if that second call
			// fails too, its exception propagates.
			client.getRecomputeLocalChanges(parm, monitor());
		} catch (Exception e) {
			// Retry over the whole sandbox
			parm.paths = null;
			client.getRecomputeLocalChanges(parm, monitor());
		}
			
		ParmsWorkspace workspace = new ParmsWorkspace();
		workspace.repositoryUrl = repoUrl;
		workspace.workspaceItemId = workspaceId;

		// Null when the file area is not a directory; then nothing is checked in and the counter
		// stays unchanged.
		ParmsCheckInChanges parmsCheckin = getCheckinParms(workspace, componentId, relativePaths);

		if (parmsCheckin != null) {
			setBackupHandler(parmsCheckin);
			CheckInResultDTO result = client.postCheckInChanges(parmsCheckin, monitor());
			checkResultDTO("checkin", result);
			// Incremented only after checkResultDTO passes, so a failed check-in does not advance
			// the numbering.
			totalChangeSetCount += 1;
		}
	}

	/**
	 * Builds a check-in request for the file area, or null when that path is not a directory.
	 * firstComponentId is not read here.
	 */
	private ParmsCheckInChanges getCheckinParms(ParmsWorkspace parmsWorkspace, String firstComponentId, Set<String> relativePaths)
			throws TeamRepositoryException {
		File fileAreaDir = new File(detailsFileArea);
		if (fileAreaDir.isDirectory()) {
			ParmsCheckInChanges parmsCheckin = new ParmsCheckInChanges();
			parmsCheckin.paths = new ParmsCheckInShareablesRequest[] {
					new ParmsCheckInShareablesRequest() };

			// With counter 3 and component "Core" the comment is "Change set 3 Core on <stamp>".
			// The name comes from userState.details at call time.
			parmsCheckin.paths[0].newChangeSetComment = "Change set " + totalChangeSetCount + " "
					+ userState.details.componentName + " " + "on " + su.dateStamp();

			parmsCheckin.paths[0].sandboxPath = detailsFileArea;

			// With no explicit paths, every top-level entry of the file area is checked in except
			// names starting with ".jazz".
			if (relativePaths.isEmpty()) {
			parmsCheckin.paths[0].resourcesToCheckIn = fileAreaDir
					.list(new FilenameFilter() {
						public boolean accept(File dir,String name) {
							if (name.startsWith(".jazz"))
								return false;
							return true;
						}
					});
			} else {
				// Explicit paths are passed as given, relative to the sandbox.
				parmsCheckin.paths[0].resourcesToCheckIn = relativePaths.toArray(new String[0]);
			}
			return parmsCheckin;
		}
		return null;
	}

	/**
	 * Complete all active change sets of the component in the workspace
	 * @param contextId of the workspace requesting checkin
	 * @param componentId
	 * @throws TeamRepositoryException
	 */
	@Override
	public void closeChangeSets(String contextId, String componentId) throws TeamRepositoryException {

		// Refreshes the sync view, collects the active outgoing change sets of one component in
		// one workspace, and completes them in one call. Nothing is posted when none are active.
		SyncViewDTO syncView = client.getRefreshSyncView(monitor());

		List<String> active = new ArrayList<String>();

		for (WorkspaceSyncDTO workspaceSync : syncView.getWorkspaces()) {

			if (workspaceSync.getWorkspaceItemId().equals(contextId)) {
				for (ComponentSyncDTO componentSync : workspaceSync.getComponents()) {
					if (componentSync.getComponentItemId().equals(componentId)) {
						List<ChangeSetSyncDTO> changeSetSyncs = 
								componentSync.getOutgoingChangeSetsAfterBasis();
						for (ChangeSetSyncDTO cs : changeSetSyncs) {
							if (cs.isIsActive()) {
								active.add(cs.getChangeSetItemId());
							} 
						} 
					} 
				}	
			}
		}

		// Skipping the call on an empty list avoids posting a request with no ids.
		if (active.size() > 0) {
			ParmsCompleteChangeSets parms = new ParmsCompleteChangeSets();

			parms.changeSetItemIds = active.toArray(new String[0]);

			parms.workspace = new ParmsWorkspace();
			parms.workspace.repositoryUrl = repoUrl;
			parms.workspace.workspaceItemId = contextId;

			client.postCompleteChangeSets(parms, monitor());

		}
	}

	/**
	 * Discard all the activeChangeSets and outgoing changeSets in a workspace
	 * @param contextId workspace itemid uuid
	 * @param componentId
	 * @throws TeamRepositoryException
	 */
	@Override
	public void discardChangeSets(String contextId, String componentId) throws TeamRepositoryException {

		// Works on the refreshed view. Every outgoing change set of the component is discarded,
		// and active ones are completed first.
		SyncViewDTO syncView = getSyncViewAndCleanUp(contextId);

		List<String> outgoing = new ArrayList<String>();
		List<String> active = new ArrayList<String>();

		for (WorkspaceSyncDTO workspaceSync : syncView.getWorkspaces()) {
			if (workspaceSync.getWorkspaceItemId().equals(contextId)) {
				for (ComponentSyncDTO componentSync : workspaceSync.getComponents()) {
					if (componentSync.getComponentItemId().equals(componentId)) {
						List<ChangeSetSyncDTO> changeSetSyncs = componentSync.getOutgoingChangeSetsAfterBasis();
						for (ChangeSetSyncDTO cs : changeSetSyncs) {
							// outgoing gets every change set and active gets only the active
							// subset, so active ids appear in both lists.
							outgoing.add(cs.getChangeSetItemId());
							if (cs.isIsActive()) {								
								active.add(cs.getChangeSetItemId());								
							} 
						}   
					}       
				}           
			}               
		}                   

		// Active change sets are completed before the discard call, so the discard only sees
		// completed sets.
		if (active.size() > 0) {
			ParmsCompleteChangeSets parms = new ParmsCompleteChangeSets();

			parms.changeSetItemIds = active.toArray(new String[0]);

			parms.workspace = new ParmsWorkspace();
			parms.workspace.repositoryUrl = repoUrl;
			parms.workspace.workspaceItemId = contextId;

			client.postCompleteChangeSets(parms, monitor());

		}

		if (outgoing.size() > 0) {
			ParmsDiscardChangeSets parms = new ParmsDiscardChangeSets();

			parms.changeSetItemIds = outgoing.toArray(new String[0]);

			parms.workspace = new ParmsWorkspace();
			parms.workspace.repositoryUrl = repoUrl;
			parms.workspace.workspaceItemId = contextId;
			
			setBackupHandler(parms);

			// Pending local changes are not kept when change sets are removed.
			parms.pendingChangesDilemmaHandler = pendingChangesIgnore();

			DiscardResultDTO result = client.postDiscardChangeSets(parms, monitor());
			checkResultDTO("discardChangeSets", result);
		} else {
			// Having nothing to discard is reported as an exception, so callers see a failure even
			// though the workspace is unchanged.
			throw new TeamRepositoryException("WARNING: Discard found no outgoing changesets in " + details.componentName);
		}
	}

	/**
	 * Suspend all changesets in the specified workspace
	 * @param contextId
	 * @param componentId
	 * @throws TeamRepositoryException
	 */
	@Override
	public void suspendChangeSets(String contextId, String componentId) throws TeamRepositoryException {

		// Same collection as discardChangeSets. Active change sets are completed, then all
		// outgoing ones are suspended and at once resumed.
		SyncViewDTO syncView = getSyncViewAndCleanUp(contextId);

		List<String> outgoing = new ArrayList<String>();
		List<String> active = new ArrayList<String>();

		for (WorkspaceSyncDTO workspaceSync : syncView.getWorkspaces()) {
			if (workspaceSync.getWorkspaceItemId().equals(contextId)) {
				for (ComponentSyncDTO componentSync : workspaceSync.getComponents()) {
					if (componentSync.getComponentItemId().equals(componentId)) {
						List<ChangeSetSyncDTO> changeSetSyncs = componentSync.getOutgoingChangeSetsAfterBasis();
						for (ChangeSetSyncDTO cs : changeSetSyncs) {
							outgoing.add(cs.getChangeSetItemId());
							if (cs.isIsActive()) {								
								active.add(cs.getChangeSetItemId());								
							} 
						}   
					}       
				}           
			}               
		}                   

		// Completion must come first, in the same order as in discardChangeSets.
		if (active.size() > 0) {
			ParmsCompleteChangeSets parms = new ParmsCompleteChangeSets();
			parms.changeSetItemIds = active.toArray(new String[0]);

			parms.workspace = new ParmsWorkspace();
			parms.workspace.repositoryUrl = repoUrl;
			parms.workspace.workspaceItemId = contextId;

			client.postCompleteChangeSets(parms, monitor());
		}

		if (outgoing.size() > 0) {
			ParmsSuspendChangeSets parms = new ParmsSuspendChangeSets();
			parms.changeSetItemIds = outgoing.toArray(new String[0]);

			parms.workspace = new ParmsWorkspace();
			parms.workspace.repositoryUrl = repoUrl;
			parms.workspace.workspaceItemId = contextId;

			setBackupHandler(parms);

			parms.pendingChangesDilemmaHandler = pendingChangesIgnore();

			SuspendResultDTO result = client.postSuspendChangeSets(parms, monitor());
			// The suspend result is checked before the resume, so a failed suspend never reaches
			// the resume step.
			checkResultDTO("suspendChangeSets", result);

			// Now try to resume
			try {
				// Resumes the very same ids, so a successful run leaves the workspace with the
				// change sets it started with.
				ParmsResumeChangeSets parmsResume = new ParmsResumeChangeSets();

				parmsResume.changeSetItemIds = outgoing.toArray(new String[0]);

				parmsResume.workspace = new ParmsWorkspace();
				parmsResume.workspace.repositoryUrl = repoUrl;
				parmsResume.workspace.workspaceItemId = contextId;

				setBackupHandler(parmsResume);
				parmsResume.pendingChangesDilemmaHandler = pendingChangesIgnore();
			
				ResumeResultDTO result2 = client.postResumeChangeSets(parmsResume, monitor());
				checkResultDTO("suspendChangeSets", result2);

			} catch(NWayConflictUnsupportedException e) {

				String resumeFailure = "Unable to resume changeset because of " + e.getMessage();
				
				// Now try discarding
				ParmsDiscardChangeSets parmsDiscard = new ParmsDiscardChangeSets();

				parmsDiscard.changeSetItemIds = outgoing.toArray(new String[0]);

				parmsDiscard.workspace = new ParmsWorkspace();
				parmsDiscard.workspace.repositoryUrl = repoUrl;
				parmsDiscard.workspace.workspaceItemId = contextId;

				DiscardResultDTO result3;
				try {
					setBackupHandler(parmsDiscard);
					parmsDiscard.pendingChangesDilemmaHandler = pendingChangesIgnore();
					result3 = client.postDiscardChangeSets(parmsDiscard, monitor());
				} catch(Exception e2) {
					// A discard failure is reported together with the resume failure, with the
					// discard exception as the cause.
					throw new TeamRepositoryException(resumeFailure + "\n" + "Unable to discard changeset because of " + e2.getMessage(), e2);
				}
				// The discard result is still checked, and any flagged error there is thrown
				// before the message below.
				checkResultDTO("suspendChangeSets", result3);

				// Even a successful discard ends in an exception, so callers learn that the resume
				// failed.
				throw new TeamRepositoryException(resumeFailure + "\n" + "Succeeded in discarding changeset");
			}
		} else {
			// As in discardChangeSets, an empty outgoing list is reported as an exception.
			throw new TeamRepositoryException("WARNING: Suspend found no outgoing changesets in " + details.componentName);
		}
	}

	/**
	 * Accept and deliver from workspace to stream
	 * @param workspaceId
	 * @param targetWorkspaceId
	 * @param componentId
	 * @throws TeamRepositoryException
	 */
	@Override
	public void acceptAndDeliver(String workspaceId, String targetWorkspaceId, String componentId)
			throws TeamRepositoryException {
		// Accepting first brings the target's changes into the workspace, which lowers the chance
		// that deliver meets conflicts.
		accept(workspaceId, targetWorkspaceId);
		deliver(workspaceId, targetWorkspaceId, componentId);
	}

	/**
	 * Accept the changes of the target workspace into the workspace
	 * @param workspaceId
	 * @param targetWorkspaceId
	 * @throws TeamRepositoryException
	 */
	@Override
	public void accept(String workspaceId, String targetWorkspaceId)
			throws TeamRepositoryException {

			// The refresh result is not used; the call updates the daemon's view before the
			// accept.
			client.getRefreshSyncView(monitor());

			BaseTask.taskInfoLog(LogLevel.FINER, "accept source" + workspaceId + " target" + targetWorkspaceId 
					+ " in " +  repoUrl);

			ParmsWorkspace source = new ParmsWorkspace();
			source.repositoryUrl = repoUrl;
			source.workspaceItemId = workspaceId;

			ParmsWorkspace target = new ParmsWorkspace();
			target.repositoryUrl = repoUrl;
			target.workspaceItemId = targetWorkspaceId;

			ParmsWorkspaceUpdateDilemmaHandler workspaceUpdate = new
					ParmsWorkspaceUpdateDilemmaHandler();

			// Disconnected components do not stop the accept.
			workspaceUpdate.disconnectedComponentsDirection = "continue";

			ParmsWorkspaceUpdate parmsAccept = new ParmsWorkspaceUpdate();
			ParmsWorkspaceAccept workspaceAccept = new ParmsWorkspaceAccept();

			// Changes flow from targetWorkspaceId into workspaceId: the target is set as the
			// accept source, and the workspace being updated is the one named by workspaceId.
			workspaceAccept.sourceWorkspace = target;
			workspaceAccept.workspace = source;

			parmsAccept.workspaceAccept = new ParmsWorkspaceAccept[] { workspaceAccept };
			parmsAccept.pendingChangesDilemmaHandler = pendingChangesIgnore();
			parmsAccept.workspaceUpdateDilemmaHandler = workspaceUpdate;
	
			setBackupHandler(parmsAccept);

			// The structured result is requested only when the CSS level is logged, because it is
			// read only for that report.
			if (BaseTask.infoLogEnabled(CSS_LogLevel)) {
				ParmsStructuredResultOptions p = new ParmsStructuredResultOptions();
				p.defaultOptions = true;
				
				parmsAccept.structuredResultOptions = p;
			}

			WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parmsAccept, monitor());
			
			if (BaseTask.infoLogEnabled(CSS_LogLevel)) {
				BaseTask.taskInfoLog(CSS_LogLevel, reportStructuredResult("ACCEPT", result.getStructuredResult()));
			}
			
			// The check comes after logging, so the structured report is written even when the
			// check then throws.
			checkResultDTO("accept", result);
	}

	/**
	 * Try deliver to stream and if there are conflicts we resolve them and redo deliver
	 * @param workspaceId
	 * @param targetWorkspaceId
	 * @param componentId
	 * @throws TeamRepositoryException
	 */
	public ParmsDeliver deliver(String workspaceId, String targetWorkspaceId, String componentId)
			throws TeamRepositoryException {

		// Delivers from workspaceId to targetWorkspaceId. Conflict exceptions go to
		// resolveConflicts, and the request is returned so the same parameters can be reused.
		BaseTask.taskInfoLog(LogLevel.FINER, "deliver source " + workspaceId 
				+ " component " + componentId
				+ " target " + targetWorkspaceId 
				+ " in " +  repoUrl);

		ParmsWorkspace source = new ParmsWorkspace();
		source.repositoryUrl = repoUrl;
		source.workspaceItemId = workspaceId;

		ParmsWorkspace target = new ParmsWorkspace();
		target.repositoryUrl = repoUrl;
		target.workspaceItemId = targetWorkspaceId;

		ParmsDeliver 				parms 		= new ParmsDeliver();
		// One source/target pair per deliver.
		parms.deliverWorkspaces = new ParmsDeliverWorkspace[] { new ParmsDeliverWorkspace() };

		parms.deliverWorkspaces[0].sourceWorkspace = source;
		parms.deliverWorkspaces[0].targetWorkspace = target;
		parms.pendingChangesDilemmaHandler = pendingChangesIgnore();

		if (BaseTask.infoLogEnabled(CSS_LogLevel)) {
			ParmsStructuredResultOptions p = new ParmsStructuredResultOptions();
			p.defaultOptions = true;
			parms.structuredResultOptions = p;
		}


		ParmsDeliverDilemmaHandler deliverDilemma = new ParmsDeliverDilemmaHandler();
		// Delivering to a target that is not the default flow target proceeds without stopping.
		deliverDilemma.flowToNonDefault = "continue";
		parms.deliverDilemmaHandler = deliverDilemma;

		setBackupHandler(parms);
		parms.pendingChangesDilemmaHandler = pendingChangesIgnore();

		DeliverResultDTO result = null;
		try {
			// checkResultDTO sits inside the try, but it throws a plain TeamRepositoryException,
			// which the conflict catches below do not match, so it propagates.
			result = client.postDeliver(parms, monitor());
			checkResultDTO("deliver", result);
			if (BaseTask.infoLogEnabled(CSS_LogLevel)) {
				BaseTask.taskInfoLog(CSS_LogLevel, reportStructuredResult("DELIVER-Normal", result.getStructuredResult()));
			}
		} catch (DeliveryIntroducesConflictsException e) {
			BaseTask.taskInfoLog(LogLevel.FINE, "Deliver: " + exceptionData(e));
			resolveConflicts(parms, componentId, source, target);
		} catch (OutstandingConflictsException e) {
			BaseTask.taskInfoLog(LogLevel.FINE, "Deliver: " + exceptionData(e));
			resolveConflicts(parms, componentId, source, target);
		}
		// Returned even after conflicts were handled inside resolveConflicts.
		return parms;
	}

	/**
	 * Builds a multi-line report with one workspace line, then per component its baselines, change
	 * sets and conflicted item ids. Each component costs one extra getChangeSets call to fetch
	 * change set comments.
	 */
	private String reportStructuredResult(String caller, List<StructuredUpdateReportDTO> structure) throws TeamRepositoryException {
		StringBuffer report = new StringBuffer("(CSS) Structured Report: " + caller);
		for(int i = 0; i < structure.size(); i++) {
			StructuredUpdateReportDTO s = structure.get(i);
			report.append("\n(CSS) Workspace " + s.getWorkspaceName() + " uuid(" + s.getWorkspaceItemId() + ") "
					+ (s.isHasConflicts() ? "HAS CONFLICTS" : "has no c-onflicts"));

			List<StructuredComponentUpdateReportDTO> c = s.getComponents();
			for(int j = 0; j < c.size(); j++) {	
				StructuredComponentUpdateReportDTO u = c.get(j);
				report.append("\n(CSS)\tComponent: " + u.getComponentName());

				List<StructuredBaselineUpdateReportDTO> baselines = u.getBaselines();
				for(int k = 0; k < baselines.size(); k++) {
					StructuredBaselineUpdateReportDTO baseline =  baselines.get(k);
					 report.append("\n(CSS)\t\tbaseline:" + baseline.getBaselineName() + " id(" + baseline.getBaselineId() + ") itemid(" + baseline.getBaselineItemId() + ")");
				}
				ParmsGetChangeSets pc = new ParmsGetChangeSets();
				pc.repositoryUrl = repoUrl;
				// The component's change set ids are resolved with their changes and folders
				// included, only to print each comment and id.
				pc.changeSetItemIds = (String[]) u.getChangeSetItemIds().toArray(new String[0]);
				
				ParmsResolveChangeSet rcs = new ParmsResolveChangeSet();
				rcs.includeChanges = true;
				rcs.includeFoldersInChangeLists = true;
				pc.settings = rcs;
				
				// A failure here propagates out of the report, and so out of the accept or deliver
				// that asked for it.
				ChangeSetSyncDTO[] cs = client.getChangeSets(pc, monitor());
				for (int k = 0; k < cs.length; k++) {
					ChangeSetSyncDTO csn = cs[k];
					report.append("\n(CSS)\t\tchangeset:" + csn.getChangeSetComment() + " (" + csn.getChangeSetItemId() + ")");
				}

				List<String> conflictIds = u.getConflictedItemIds();
				for(int k = 0; k < conflictIds.size(); k++) {
					report.append("\n(CSS)\t\tconflict:" + conflictIds.get(k));
				}
			}
		} 
		return report.toString();
	}

	/**
	 * Loops up to three times: fetch conflicts, resolve them as merged, deliver again; after a
	 * conflict exception it accepts the target and retries. A fourth pass throws, and that
	 * exception, like any other TeamRepositoryException in the loop, is caught below.
	 */
	public void resolveConflicts(ParmsDeliver parms, String componentId,
			ParmsWorkspace source, ParmsWorkspace target)
					throws TeamRepositoryException {
		boolean resolved = false;
		int retryAttempts = 0;
		int maxRetryAttempts = 3;
		try {
			while (!resolved) {
				retryAttempts += 1;
				// Attempts 1 to 3 run the body; when attempt 4 is reached, retryAttempts is 4 > 3
				// and the loop ends by throwing.
				if (retryAttempts > maxRetryAttempts) {
					throw new TeamRepositoryException("ResolveConflicts retry attempts exceeds max " + maxRetryAttempts);
				}
				ParmsResolveAsMerged parmsResolve = new ParmsResolveAsMerged();
				parmsResolve.workspace = source;
				// Conflicts are reread on each pass, because the accept at the end of a failed
				// pass can change them.
				ParmsConflictsToResolve[] conflicts = getConflicts(source.workspaceItemId, componentId);
				parmsResolve.conflictsToResolve = conflicts;
				// Unmerged changes do not stop the resolve.
				parmsResolve.unmergedChangesDilemmaHandler = "continue";
	
				setBackupHandler(parmsResolve);
				parms.pendingChangesDilemmaHandler = pendingChangesIgnore();
	
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < conflicts.length ; i += 1) {
					ParmsConflictsToResolve conflict = conflicts[i];
					// One line per conflict, for example "0) Component: <id> conflictType: <type>
					// kind: <kind> itemId: <id>".
					buffer.append(i + ") Component: " + conflict.componentItemId
							+ " conflictType: " + conflict.conflictType
							+ " kind: " + conflict.kind + " itemId: " + conflict.versionableItemId + "\n");
				}
	
				BaseTask.taskInfoLog(LogLevel.FINE, "Conflicts: " + "\n" + buffer.toString());
	
				ResolveAsMergedResultDTO result = client.postResolveAsMerged(parmsResolve, monitor());
	
				// A flagged resolve result throws here and goes straight to the replace fallback
				// below.
				checkResultDTO("resolveConflicts", result);
				try {
					DeliverResultDTO result2 = client.postDeliver(parms, monitor());
					checkResultDTO("resolveConflicts", result2);
					// Set only after both the deliver and its result check pass.
					resolved = true;
				} catch (DeliveryIntroducesConflictsException e) {
					BaseTask.taskInfoLog(LogLevel.FINE, "ResolveConflicts: " + exceptionData(e));
					// Accepting the target's newer changes prepares the next pass.
					accept(source.workspaceItemId, target.workspaceItemId);
				} catch (OutstandingConflictsException e) {
						BaseTask.taskInfoLog(LogLevel.FINE, "ResolveConflicts: " + exceptionData(e));
						accept(source.workspaceItemId, target.workspaceItemId);
				}
			}
		} catch (TeamRepositoryException e) {
			// Fallback: the source workspace is replaced with the target's content, so it ends
			// matching the target. Errors from this replace propagate to the caller.
			BaseTask.taskInfoLog(LogLevel.FINE, "ResolveConflicts: " + exceptionData(e));
		
			ParmsWorkspaceUpdate update = new ParmsWorkspaceUpdate();
			ParmsWorkspaceReplaceWithWorkspace replace = new ParmsWorkspaceReplaceWithWorkspace();
			// The target is the replace source and the source workspace is the one overwritten.
			replace.sourceWorkspace = target;
			replace.workspace = source;
			
			update.workspaceReplaceWithWorkspace = new ParmsWorkspaceReplaceWithWorkspace[] { replace };
			
			setBackupHandler(update);
			update.pendingChangesDilemmaHandler = pendingChangesIgnore();
			WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(update, monitor());
	
			checkResultDTO("resolveConflicts", result);
		}
	}
	
	/**
	 * Returns the exception's simple class name followed by a detail. For ItemInfoData that detail
	 * is the item path, for example "OutstandingConflictsException  PATH: /a/b"; otherwise it is
	 * the class of the attached data, or "(No Data)".
	 */
	private String exceptionData(TeamRepositoryException e) {
		Boolean showTrace = false;
		Object data = e.getData();
		String dataInfo = " OBJECT: " + (data != null? data.getClass().getName() : "(No Data)");
		if (data != null && data instanceof ItemInfoData) {
			ItemInfoData item = (ItemInfoData) data;
			dataInfo = " PATH: " + item.getPath();
		}
		if (showTrace) {
			dataInfo += "\n" + SharedLogWriter.stackTrace(e);
		}
		return e.getClass().getSimpleName() + " " + dataInfo;
	}

	/**
	 * Get the refreshed SYNC data for the workspace at contextId on its repoUrl.
	 * @param contextId
	 * @return the refreshed sync view
	 * @throws TeamRepositoryException 
	 */
	public SyncViewDTO
	getSyncViewAndCleanUp(String contextId) throws TeamRepositoryException {
		// The refreshed view covers every workspace the daemon tracks; the callers that need one
		// workspace filter by contextId themselves.
		SyncViewDTO syncView = client.getRefreshSyncView(monitor());

		List<ParmsWorkspace> workspaceIds = new ArrayList<ParmsWorkspace>();

		for (WorkspaceSyncDTO workspaceSync : syncView.getWorkspaces()) {

			if (!workspaceSync.getWorkspaceItemId().equals(contextId)) {
				ParmsWorkspace w = new ParmsWorkspace();
				w.repositoryUrl = repoUrl;
				w.workspaceItemId = workspaceSync.getWorkspaceItemId();
				workspaceIds.add(w);
			}
		}

		return syncView;
	}

	/**
	 * Collects the conflicts of one component in one workspace from its unresolved folders, ready
	 * for resolve-as-merged. The result is an empty array when there are none.
	 */
	private ParmsConflictsToResolve[] getConflicts(String contextId, String componentId) throws TeamRepositoryException {
		SyncViewDTO syncView = getSyncViewAndCleanUp(contextId);
		// The join view replaces the refreshed one; conflicts are read from the join view.
		syncView = client.getJoinSyncView(monitor());

		List<ParmsConflictsToResolve> conflicts = new ArrayList<ParmsConflictsToResolve>();

		for (WorkspaceSyncDTO workspaceSync : syncView.getWorkspaces()) {

			if (workspaceSync.getWorkspaceItemId().equals(contextId)) {			
				for (ComponentSyncDTO componentSync : workspaceSync.getComponents()) {
					if (componentSync.getComponentItemId().equals(componentId)) {
						for (UnresolvedFolderSyncDTO folderView : componentSync
								.getUnresolved()) {

							List<ConflictSyncDTO> syncConflicts = folderView.getConflicts();
							for (ConflictSyncDTO conflictDTO : syncConflicts) {
								ParmsConflictsToResolve toResolve = new ParmsConflictsToResolve();
								// componentItemId comes from the argument, which equals the
								// matched component's id.
								toResolve.componentItemId = componentId;
								toResolve.versionableItemId = conflictDTO.getVersionableItemId();
								toResolve.conflictType = conflictDTO.getConflictType();
								toResolve.kind = conflictDTO.getKind();

								conflicts.add(toResolve);
							} 
						} 
					}
				}
			}
		}

		return conflicts.toArray(new ParmsConflictsToResolve[0]);
	}

	/**
	 * Create a baseline from the specified object. The object should ultimately
	 * hold a repositoryUrl, componentId, and workspaceId
	 * 
	 * @param name
	 * @param comment
	 * @throws TeamRepositoryException 
	 */
	public void baseline(String name, String comment) throws TeamRepositoryException {

		// Shadows the field but refers to the same details object.
		RTCUserState.RepositoryDetails details = userState.details;

		ParmsCreateBaselines parms = new ParmsCreateBaselines();
		ParmsCreateBaselineRequest request = new ParmsCreateBaselineRequest();

		ParmsWorkspace parmsWorkspace = new ParmsWorkspace();
		parmsWorkspace.repositoryUrl = details.repoUrl;
		parmsWorkspace.workspaceItemId = details.workspaceId;

		request.workspace = parmsWorkspace;
		request.comment = comment;
		// The baseline covers the current component of the current workspace, as recorded in
		// details.
		request.componentItemId = details.componentId;
		
		// Active component must be in the name
		try {
			if (details.checkActiveComponent) {
				if (!details.componentName.contains(RTCConfiguration.getString("SCM_COMPONENT_ACTIVE"))) {
					throw new TeamRepositoryException("Baseline not using ACTIVE component: " + details.componentName);
				}
			}
		} catch(Exception e) {
			// Check failures are ignored
		}
		
		
		request.name = name;	
		// Logged at the CSS level before the request is sent.
		BaseTask.taskInfoLog(CSS_LogLevel, "(CSS)Create Baseline " + request.name + " (" + request.comment + ")");

		parms.requests = new ParmsCreateBaselineRequest[] { request };
		setBackupHandler(parms);
		parms.pendingChangesDilemmaHandler = pendingChangesIgnore();

		// The result is logged first and checked afterwards, so baselines are reported even when
		// the check then throws.
		CreateBaselineResultDTO result = client.postCreateBaselines(parms, monitor());

		if (BaseTask.infoLogEnabled(CSS_LogLevel)){
			List<BaselineDTO> bs = result.getBaselines();
			StringBuffer report = new StringBuffer();
			// One line per returned baseline, with name, comment, id and item id.
			for(int i = 0; i < bs.size(); i++) {
				BaselineDTO b = bs.get(i);
				report.append("\n(CSS) Baseline: " + b.getName()
					+ " comment: " + b.getComment()
					+ " id:" + b.getId() 
					+ " itemId:" + b.getItemId());
			}
			BaseTask.taskInfoLog(CSS_LogLevel, report.toString());
		}
		
		checkResultDTO("baseline", result);
	}

	/**
	 * Compare the Stream context (context1) with the userStates current Workspace (context2)
	 * @throws TeamRepositoryException
	 **/
	public void compareStreamWorkspace() throws TeamRepositoryException {

		// Opens a compare session between the stream and the workspace, then walks its contents
		// and frees it.
		ParmsCompareCE parms = new ParmsCompareCE();

		parms.context1 = new ParmsContext();

		parms.context1.repositoryUrl = details.repoUrl;
		parms.context1.itemId = details.streamdId;
		// Both sides use the type "workspace", as the stream is addressed like a workspace.
		parms.context1.type = "workspace";

		parms.context2 = new ParmsContext();

		parms.context2.repositoryUrl = details.repoUrl;
		parms.context2.itemId = details.workspaceId;
		parms.context2.type = "workspace";

		String compareModelId = client.postCompareCE(parms, monitor());

		// The session is always freed through expandChangesAndDeallocate, unless its first call
		// fails.
		expandChangesAndDeallocate(compareModelId);
	}

	/**
	 * Compare the stream to the last baseline found in the workspace history for the current component
	 * @throws TeamRepositoryException
	 */
	public void compareWorkspaceBaseline() throws TeamRepositoryException {
		// Asks for up to four baseline history entries of the current component in the workspace.
		ParmsGetBaselines parmsBaselines = new ParmsGetBaselines();
		parmsBaselines.componentItemId = details.componentId;
		parmsBaselines.repositoryUrl = details.repoUrl;
		parmsBaselines.workspaceItemId = details.workspaceId;
		parmsBaselines.start = null;
		parmsBaselines.max = 4;
		GetBaselinesDTO baselines = client.getBaselines(parmsBaselines, monitor());

		List<BaselineHistoryEntryDTO> baselinesInHistory = baselines.getBaselineHistoryEntriesInWorkspace();

		// Takes the last entry of the returned list; with four entries that is index 3. An empty
		// list throws IndexOutOfBoundsException here.
		BaselineHistoryEntryDTO baseline = baselinesInHistory.get(baselinesInHistory.size() - 1);


		ParmsCompareCE parms = new ParmsCompareCE();

		parms.context1 = new ParmsContext();

		parms.context1.repositoryUrl = details.repoUrl;
		parms.context1.itemId = baseline.getBaseline().getItemId();
		parms.context1.type = "baseline";

		parms.context2 = new ParmsContext();

		parms.context2.repositoryUrl = details.repoUrl;
		parms.context2.itemId = details.streamdId;
		parms.context2.type = "workspace";

		// Limits the baseline-to-stream compare to the current component.
		parms.component = details.componentId;

		String compareModelId = client.postCompareCE(parms, monitor());

		expandChangesAndDeallocate(compareModelId);		
	}

	/**
	 * Adds a named component to the current workspace and makes it the current component. Its root
	 * folder is then found through a second details request.
	 */
	public void createComponent(String name) throws TeamRepositoryException {
		// The URL comes from the team repository rather than the repoUrl field.
		String repoUrl = userState.teamRepository.getRepositoryURI();

		ParmsPutWorkspace parms = new ParmsPutWorkspace();

		parms.workspace = new ParmsWorkspace();
		parms.workspace.repositoryUrl = repoUrl;
		parms.workspace.workspaceItemId = details.workspaceId;

		parms.configurationChanges = new ParmsConfigurationChanges();

		parms.configurationChanges.components = new ParmsComponentChange[] { new ParmsComponentChange() };
		parms.configurationChanges.components[0].cmd = "addComponent";
		parms.configurationChanges.components[0].name = name;

		// Posted with a null monitor.
		PutWorkspaceResultDTO result = client.postPutWorkspace(parms, null);

		checkResultDTO("createComponent", result);
		// Exactly one added component is expected; none, or more than one, is an error.
		if (!result.isSetComponentsAdded()) {
			throw new TeamRepositoryException("Unable to create component " + name);
		}
		List<ConfigurationDescriptorDTO> componentsAdded = result.getComponentsAdded();
		if (componentsAdded.size() != 1) {
			throw new TeamRepositoryException("Unable to create component " + name);			
		}
		ConfigurationDescriptorDTO componentDTO = componentsAdded.get(0);
		String componentId = componentDTO.getComponentItemId();
		// Details switch to the new component before the root folder lookup, so a failing lookup
		// leaves the id and name updated.
		details.componentId = componentId;
		details.componentName = name;
		details.componentIdList.put(details.componentName, details.componentId);


		// Fetch the workspace details again to find the root folder of the new component
		ParmsGetWorkspace parms2 = new ParmsGetWorkspace();

		parms2.workspace = new ParmsWorkspace();
		parms2.workspace.repositoryUrl = userState.teamRepository.getRepositoryURI();
		parms2.workspace.workspaceItemId = details.workspaceId;
		// Components are requested so that their root folders come back.
		parms2.includeComponents = true;

		ParmsGetWorkspaceDetails parmsDetail = new ParmsGetWorkspaceDetails();

		parmsDetail.workspaces = new ParmsGetWorkspace[] { parms2 };

		GetWorkspaceDetailsResultDTO dto = client.getWorkspaceDetails(parmsDetail, null);
		checkResultDTO("createComponent", dto);

		List<WorkspaceDetailsDTO> dtoList = dto.getWorkspaceDetails();
		// Only one workspace was requested, so its details are at index 0.
		WorkspaceDetailsDTO workspaceDetails = dtoList.get(0);

		List<WorkspaceComponentDTO> list = workspaceDetails.getComponents();

		// Names are matched exactly and the first match sets rootFolderId. Without a match,
		// rootFolderId keeps its previous value.
		for (WorkspaceComponentDTO component : list) {
			if (component.getName().equals(name)) {
				String rootFolderId = component.getRootFolder();
				details.rootFolderId = rootFolderId;
				break;
			}
		}
		BaseTask.taskInfoLog(LogLevel.FINE, "Created new component " + name);
	}

	public void history() throws TeamRepositoryException, IOException {
		// A random file from the change generator is the target whose history is read.
		FileAreaPlainChangeGenerator gen = userState.getChangeGenerator();

		File file = gen.getRandomFile();

		ITeamRepository repo = userState.teamRepository;

		// Handles are built from the id strings in details, so a workspace and component must
		// already be recorded.
		IWorkspaceHandle wsh = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo,
				UUID.valueOf(details.workspaceId), null);
		IComponentHandle ch =  (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, 
				UUID.valueOf(details.componentId), null);

		IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(wsh, monitor());

		ParmsResourceProperties parms = new ParmsResourceProperties();

		parms.computeFully = false;
		parms.fullResourcePaths = new String[] { file.getAbsolutePath() };

		// computeFully false asks for the basic properties of the one absolute path.
		ResourcesDTO dto = client.getResourceProperties(parms, monitor());

		// History is read only when exactly one resource comes back and it is shared; otherwise
		// the method returns quietly.
		if (dto.getResourceProperties().size() == 1) {
			ResourcePropertiesDTO properties = (ResourcePropertiesDTO) dto.getResourceProperties().get(0);
			if (properties.isShared()) {
				String versionableId = properties.getItemId();
				// A file item handle is built from the factory and given the versionable id and
				// repository origin, so the history call can address it.
				IVersionableHandle versionable = FilesystemFactory.eINSTANCE.createFileItem();

				((ItemHandleImpl) versionable).setItemId(UUID.valueOf(versionableId));
				((ItemHandleImpl) versionable).setOrigin(repo);
				
				if (versionable != null) {

					wc.changeHistory(ch).getHistoryFor(versionable, Integer.MAX_VALUE, true, monitor());
					
				}
			}
		}
	}

	/**
	 * Find the uuid for a component ending with the componentName
	 * @param componentName
	 * @return the component id, or the current component id when componentName is null
	 * @throws TeamRepositoryException
	 */
	private String findComponent(String componentName) throws TeamRepositoryException {

		// A null name means the current component. Otherwise the first key ending with the name
		// wins, in the map's iteration order. With keys "Perf_Core" and "Core" and suffix "Core"
		// either may be chosen; no match throws.
		String componentId = null;		
		if (componentName == null) {
			return details.componentId;
		}
		Iterator<String> keys = details.componentIdList.keySet().iterator();
		componentId = null;
		while(keys.hasNext()) {
			String name = keys.next();
			if (name.endsWith(componentName)) {
				componentId = details.componentIdList.get(name);	
				break;
			}
		}

		if (componentId == null) {
			throw new TeamRepositoryException("Unable to find component ending with " + componentName);
		}

		return componentId;
	}

	/**
	 * Load the specified component into the file area, with backups disabled
	 * 
	 * @param componentNameSuffix
	 * @throws TeamRepositoryException
	 * @throws Exception
	 */
	@Override
	public void load(String componentNameSuffix) throws TeamRepositoryException, Exception {
		// The tree is described before and after the load so that the log shows what the load
		// added to the file area.
		FileSystemUtils util = new FileSystemUtils();
		String before = util.describeTree(new File(details.fileArea), false);

		ParmsLoad parmsLoad = new ParmsLoad();
		// Loads exactly one component, chosen by findComponent.
		parmsLoad.componentVersionablesToLoad = new ParmsLoadComponentVersionables[1];

		ParmsWorkspace parmsWorkspace = new ParmsWorkspace();

		parmsWorkspace.repositoryUrl = details.repoUrl;
		parmsWorkspace.workspaceItemId = details.workspaceId;

		ParmsLoadComponentVersionables c = new ParmsLoadComponentVersionables();

		c.workspace = parmsWorkspace;
		c.sandboxPath = details.fileArea;
		c.componentItemId = findComponent(componentNameSuffix); 	

		parmsLoad.componentVersionablesToLoad[0] = c;

		// Backups are turned off before the load.
		setBackupHandler(parmsLoad);

		LoadResultDTO result = client.postLoadCFA(parmsLoad, monitor());
		checkResultDTO("load", result);

		// Activate the workspace after the load is complete
		ParmsActivate parmsActivate = new ParmsActivate();
		parmsActivate.workspaces = new ParmsWorkspace[] { parmsWorkspace };

		// Activation follows the load, as in createWorkspaceLocal.
		client.postActivate(parmsActivate, monitor());
		
		// The timing covers only the after-load tree description, not the load itself.
		Long t1 = System.currentTimeMillis(); 
		String after = util.describeTree(new File(details.fileArea), false);
		Long t2 = System.currentTimeMillis();
		BaseTask.taskInfoLog(LogLevel.FINE, "WorkspaceLoadSize: "
				+ " component(" + (componentNameSuffix != null? componentNameSuffix : "(null)") + ")"
				+ "\nBEFORE: " + before
				+ "\nAFTER:  " + after
				+ "\nTime(AFTER): " + (t2-t1));
	}

	@Override
	public void unload(String componentNameSuffix) throws TeamRepositoryException {
		// deleteContent true removes the component's files from disk as well as unloading it.
		ParmsUnload parms = new ParmsUnload();			
		parms.deleteContent = true;

		ParmsWorkspace parmsWorkspace = new ParmsWorkspace();

		parmsWorkspace.repositoryUrl = details.repoUrl;
		parmsWorkspace.workspaceItemId = details.workspaceId;

		ParmsWorkspaceComponent workspaceComponents = new ParmsWorkspaceComponent();
		// A null suffix unloads the current component; an unknown suffix throws before any request
		// is sent.
		workspaceComponents.componentItemId = findComponent(componentNameSuffix);
		workspaceComponents.workspace = parmsWorkspace;
		parms.unloadRequests = new ParmsWorkspaceComponent[] { workspaceComponents };

		client.postUnloadCFA(parms, monitor());				
	}

	/**
	 * Replace the workspace with the latest state of the stream.
	 * @throws TeamRepositoryException
	 */
	@Override
	public void replaceWithLatestFromStream() throws TeamRepositoryException {
		// Overwrites the current workspace with the stream's current configuration, dropping
		// changes not in the stream.
		ParmsWorkspace source = new ParmsWorkspace();
		source.repositoryUrl = details.repoUrl;
		source.workspaceItemId = details.workspaceId;

		ParmsWorkspace target = new ParmsWorkspace();
		target.repositoryUrl = details.repoUrl;
		target.workspaceItemId = details.streamdId;

		ParmsWorkspaceUpdate update = new ParmsWorkspaceUpdate();
		ParmsWorkspaceReplaceWithWorkspace replace = new ParmsWorkspaceReplaceWithWorkspace();
		// The stream is the replace source and the workspace is the one overwritten.
		replace.sourceWorkspace = target;
		replace.workspace = source;
		update.workspaceReplaceWithWorkspace = new ParmsWorkspaceReplaceWithWorkspace[] { replace };

		setBackupHandler(update);

		// Pending local changes are not kept across the replace.
		update.pendingChangesDilemmaHandler = pendingChangesIgnore();

		WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(update, monitor());
		checkResultDTO("replaceWithLatestFromStream", result);
	}

	/**
	 * Show all active changesets of the current component
	 * @throws TeamRepositoryException
	 */
	public void showChangeSets() throws TeamRepositoryException {

		// The sync view comes through the task held by the user state, which may be a different
		// instance from this one.
		ICreateFileAreaChangesTask task = userState.getChangesTask();

		SyncViewDTO syncView = task.getSyncViewAndCleanUp(details.workspaceId);

		List<String> active = new ArrayList<String>();

		// Every workspace in the view is scanned, not just the current one, for active change sets
		// of the current component.
		for (WorkspaceSyncDTO workspaceSync : syncView.getWorkspaces()) {
			for (ComponentSyncDTO componentSync : workspaceSync.getComponents()) {
				if (componentSync.getComponentItemId().equals(details.componentId)) {
					List<ChangeSetSyncDTO> changeSetSyncs = componentSync.getOutgoingChangeSetsAfterBasis();
					for (ChangeSetSyncDTO cs : changeSetSyncs) {
						if (cs.isIsActive()) {
							active.add(cs.getChangeSetItemId());
						}
					}
				}
			}
		}

		// A session is opened only when active change sets exist, and it is then expanded and
		// freed.
		if (active.size() > 0) {
			ParmsOpenCE parms = new ParmsOpenCE();

			parms.repositoryUrl = details.repoUrl;
			parms.changeSetItemIds = active.toArray(new String[active.size()]);

			String id = client.postOpenCE(parms, monitor());

			expandChangesAndDeallocate(id);
		}
	}

	/**
	 * Reads the components and the structural changes of a session, then frees it. A
	 * structural-changes failure is swallowed so that the free still runs, but a getComponentsCE
	 * failure propagates and skips the free.
	 */
	private void expandChangesAndDeallocate(String id) throws TeamRepositoryException {
		ParmsGetComponentsCE cpParms = new ParmsGetComponentsCE();

		cpParms.inputId = id;
		cpParms.incoming = true;

		client.getComponentsCE(cpParms, monitor());

		ParmsGetStructuralChangesCE structParms = new ParmsGetStructuralChangesCE();

		structParms.inputId = id;
		structParms.incoming = true;

		ParmsResolveChangeSet c = new ParmsResolveChangeSet();
		c.includeChanges = true;
		c.includeFoldersInChangeLists = true;

		structParms.settings = c;
		// Structural changes are limited to the current component.
		structParms.componentItemId = details.componentId;

		try {
			client.getStructuralChangesCE(structParms, monitor());
		} catch (Exception e) {
			// Failures to get structural changes are ignored
		}

		ParmsDeallocateCE parmsDeallocate = new ParmsDeallocateCE();

		parmsDeallocate.inputID = id;

		client.postDeallocateCE(parmsDeallocate, monitor());
	}

	/**
	 * Show the SCM status
	 * 
	 * @throws TeamRepositoryException
	 */
	public void status() throws TeamRepositoryException {
		// Reads the sync view without the refresh call used elsewhere.
		client.getSyncView(monitor());
	}
	/**
	 * Disable backups on any parameter object that has a backupDilemmaHandler field.
	 * The field is set by reflection; objects without it are left unchanged.
	 */
	private void setBackupHandler(Object obj) {
		// A new handler is built on each call, so requests never share one.
		try {			
			ParmsBackupDilemmaHandler backupHandler = new ParmsBackupDilemmaHandler();
			backupHandler.backupEnabled = false;

			Object value = backupHandler;
			String fieldName = "backupDilemmaHandler";

			// getField finds only public fields, inherited ones included. A request class without
			// a public backupDilemmaHandler throws here, and the catch leaves it unchanged.
			Field field  = obj.getClass().getField(fieldName);

			field.set(obj, value);
		} catch (Exception e) {
			// No such field
		}
	}

	/**
	 * Each call returns a new handler whose instruction is "no", so pending local changes are not
	 * kept.
	 */
	private ParmsPendingChangesDilemmaHandler pendingChangesIgnore() {
		ParmsPendingChangesDilemmaHandler handler = new ParmsPendingChangesDilemmaHandler();
		handler.pendingChangesInstruction = "no";
		return handler;
	}
	
	/** 
	 * Print the given ResultDTO to an output string
	 */
	private String printDTO(String method, Object result) {		
		
			// The DTO is marshalled as a web-service response into an in-memory buffer, encoded as
			// UTF-8.
			UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
		
		WebServicesMarshaller webServicesMarshaller =
				(WebServicesMarshaller) (Object) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		
			try {
				webServicesMarshaller.marshalServiceResponse(method, "CreateFileAreaChangesTask", getClass(), result, 1, bOut, Charset.forName("UTF-8"));
			} catch (MarshallingException e) {
				// Errors are returned as text, not thrown, so the exception message built in
				// checkResultDTO can still be completed.
				return "printDTO error: " + e.getMessage();
			} catch (Exception e) {
				return "printDTO error: " + e.getMessage();
			}
		
			String out = new String(bOut.getBuffer());
			return out;
	}
	
	/**
	 * Log the given message followed by the shed entries
	 * @param message
	 * @param shed
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	private void openShed(String message, List shed) throws TeamRepositoryException {
		// Every entry is cast to BackupInShedDTO; any other element type throws
		// ClassCastException.
		StringBuffer out = new StringBuffer(message + "\n");
		
		Iterator iterator = shed.iterator();
		while(iterator.hasNext()) {
			BackupInShedDTO shedEntry = (BackupInShedDTO) iterator.next();
			out.append("\t" + shedEntry.toString() + "\n");
		}
		BaseTask.taskInfoLog(LogLevel.FINE, out.toString());
	}
	
	/**
	 * Fills both maps once under checkListLock; a non-null checkList turns later calls into
	 * no-ops. Only the keys matter, because lookups use containsKey.
	 */
	private static void initializeCheckResultDTO() {
		synchronized(checkListLock) {

			if (checkList == null) {
					
				// Black list
				
				String[] blackList = { 
					"getActiveChangeSetsOverlap",
					"getBackedUpToShed",
					"getConfigurationsWithConflicts",
					"getConfigurationsWithUnCheckedInChanges",
					"getDeliveryRequiresHistoryReordering",
					"getEncodingFailures",
					"getErrors",
					"getGap",
					"getLineDelimiterFailures",
					"getLocksWereHeld",
					"getMissingRequiredChanges",
					"getMultipleSandboxShares",
					"getOutOfSyncShares",
					"getShareOverlaps",
					"getStaleData",
					"getUnmergedChanges",
				};
				
				// Names here mark non-empty list results as errors without the "(may not be
				// error)" tag.
				checkList = new HashMap<String,Boolean>();
				for(int i = 0; i < blackList.length; i++) {
					checkList.put(blackList[i], true);
				}
				
				// Do NOT consider return as error 
				String[] whiteList = {
						"getActiveChangeSets",
						"getBaselines",
						"getChangeSetsCommitted",
						"getComponentFlowAdditions",
						"getComponentFlowDeletions",
						"getComponentReplacementCandidates",
						"getComponentsAdded",
						"getDisconnectedComponents",
						"getNonAtomicCheckInOffers",
						"getLocksToRelease",
						"getStructuredResult",
						"getWorkspaceDetails"
				};
				
				// Names here are skipped entirely, so for example the baselines returned by
				// postCreateBaselines never count as errors.
				ignoreList = new HashMap<String, Boolean>();
				for(int i = 0; i < whiteList.length; i++) {
					ignoreList.put(whiteList[i], true);
				}
			}
		}
    }

	@SuppressWarnings("unchecked")
	private void checkResultDTO(String caller, Object dto) throws TeamRepositoryException {
		Method[] methods = dto.getClass().getMethods();
		String operation = dto.getClass().getSimpleName();
		StringBuffer exceptionBuffer = new StringBuffer();
		for(int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String mName = m.getName();
			
			try {
				if (mName.equals("isCancelled")) {
					// A null result fails on unboxing; the catch then records the method as one
					// whose results could not be read.
					Boolean cancelled  = (Boolean) m.invoke(dto, (Object[])null);
					if (cancelled) {
						exceptionBuffer.append("\tisCanceled = true\n");
					}
				} else if (ignoreList.containsKey(mName)) {
					// Results of these methods are not treated as errors
				} else {
					// Only methods whose declared return type is exactly List are checked; methods
					// returning other types, such as getClass, are skipped.
					Class<?> returnType = m.getReturnType();

					// Invoke the method for each DTO method with a List result
					if (returnType.equals(List.class)) {
						if (!checkList.containsKey(mName)) {
							// Methods not in checkList are only tagged, not excused. A non-empty
							// getFoo still fails, reported as "getFoo(may not be error)".
							mName += "(may not be error)";
						}
						// Return types are checked before invoking, so no other method runs.
						List resultList = (List) m.invoke(dto, (Object[]) null);

						// This results in a non-empty return
						if (resultList != null && resultList.size() > 0) 
						{
							StringBuffer buf = new StringBuffer();
							for(int j = 0; j < resultList.size(); j++) {
								String result =  resultList.get(j).toString();
								buf.append("\t\t" + result + "\n");
							}
							exceptionBuffer.append("\tMethod: " + mName + " Non-empty list result: (" + resultList.size() +")\n" + buf.toString() + "\n");
						}
					}
				} 
			} catch (Exception e) {
				exceptionBuffer.append(" Method: " + mName + " Unable to invoke method to get results\n");
			}
		}
		
			
		// Nothing recorded means success. Otherwise the message names the caller, the DTO type,
		// each finding and the marshalled DTO.
		if (exceptionBuffer.length() > 0) {
			throw new TeamRepositoryException("CreateFileAreaChangesTask." + caller + "(" + operation + ") ResultDTO: " + dto.getClass().getSimpleName() 
					+ exceptionBuffer.toString()
					+ printDTO(operation, dto));
		}
	}
}
