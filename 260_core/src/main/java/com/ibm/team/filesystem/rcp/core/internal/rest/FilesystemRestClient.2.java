/*
 * Serves the filesystem REST calls by passing each request's parameter object to a helper utility
 * or to a shared singleton, and returning that helper's DTO. Collaboration-target calls go to the
 * ActiveWorkspaceManager singleton. Sync-view calls read and refresh the ComponentSyncModel
 * singleton, and the join variant first waits for its event manager to go idle. Load and share
 * first register every sandbox path the request touches through postRegisterSandboxes, then run
 * the actual operation. Change-set calls open a workspace connection from the parameters, act on
 * it, and wrap any identifiers in DTOs built by the changeset DTO factory.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.OslcDialog_DTO;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.LoadUtil;
import com.ibm.team.filesystem.client.internal.rest.util.PortsDTOUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ResourceUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ShareUtil;
import com.ibm.team.filesystem.client.internal.rest.util.VerifyOutOfSyncUtil;
import com.ibm.team.filesystem.client.operations.ICloseChangeSetsOperation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentTarget;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetLinkTypes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetRelatedArtifacts;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGlobalConfigurationDialog;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoad;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadComponentVersionables;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadVersionable;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyUpdates;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSetChangeSetComment;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSetCurrentChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShareRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncDescription;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncSameOccurrences;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTransferLockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnload;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnlockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsVerifyInSync;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceTarget;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CompleteChangeSetsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CreateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.UnLoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.UnlockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FileLinkTypeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.RelatedArtifactsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspacesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrencesSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncStatusDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.VerifyInSyncResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.WorkspaceCollaboration;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LockedResourcesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.OutOfSyncWorkspacesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SearchChangesUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncDescriptionUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import java.util.HashSet;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Most endpoints come in get/post pairs that call the same helper, so both HTTP verbs return the
 * same result for the same parameters; keep each pair in step when changing one side.
 */
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {
	/**
	 * Work is split 10/90: opening the target workspace connection takes 10 ticks and updating the
	 * collaboration takes the remaining 90. The active workspace needs only a handle, so resolving
	 * it reports no progress.
	 */
	@Override
	public void postSetWorkspaceTarget(ParmsWorkspaceTarget target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor cp = SubMonitor.convert(monitor, 100);
		IWorkspaceHandle activeWorkspaceHandle = target.activeWorkspace.getWorkspaceHandle();
		IWorkspaceConnection targetWorkspaceConnection = target.targetWorkspace.getWorkspaceConnection(cp.newChild(10));
		ActiveWorkspaceManager.getInstance().setWorkspaceCollaboration(activeWorkspaceHandle,
				targetWorkspaceConnection, true, cp.newChild(90));
	}

	@Override
	public void postSetComponentTarget(ParmsComponentTarget target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor cp = SubMonitor.convert(monitor, 100);
		IWorkspaceHandle activeWorkspaceHandle = target.activeWorkspace.getWorkspaceHandle();
		List<IComponentHandle> componentHandles = target.getComponents();
		// A null target workspace means the components take the active workspace's current
		// collaboration as their source. For example, components A and B with no target get
		// whatever collaboration the workspace itself uses. A non-null target instead connects to
		// that workspace and points the components at it.
		if (target.targetWorkspace == null) {
			WorkspaceCollaboration sourceCollaboration = ActiveWorkspaceManager.getInstance().getWorkspaceCollaboration(activeWorkspaceHandle, cp.newChild(10));
			ActiveWorkspaceManager.getInstance().setComponentCollaboration(activeWorkspaceHandle, componentHandles, sourceCollaboration, true, cp.newChild(90));
		} else {
			IWorkspaceConnection targetWorkspaceConnection = target.targetWorkspace.getWorkspaceConnection(cp.newChild(10));
			ActiveWorkspaceManager.getInstance().setComponentCollaboration(activeWorkspaceHandle, componentHandles, targetWorkspaceConnection, true, cp.newChild(90));
		}
	}

	/**
	 * Progress is split 80 for the model refresh and 20 for building the view. When the local
	 * synchronization manager has auto-save on, auto check-in is re-armed on every component sync
	 * context before the refresh runs.
	 */
	@Override
	public SyncViewDTO getRefreshSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor cp = SubMonitor.convert(monitor, 100);
		IComponentSyncModel model = ComponentSyncModel.getInstance();
		if (model.getLocalSynchronizationManager().getAutoSave()) {
			reArmAutoCheckin(model.getComponentSyncContexts());
		}
		model.refresh(true, cp.newChild(80));
		return getSyncView(cp.newChild(20));
	}

	/**
	 * Builds the DTO from the model's current state without refreshing it, so the result may be
	 * stale until a refresh or join has run.
	 */
	@Override
	public SyncViewDTO getSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		return SyncViewDTOUtil.getSyncView(ComponentSyncModel.getInstance(), monitor);
	}

	@Override
	public SyncViewDTO getJoinSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		// Polls the event manager every 100 ms until it reports it is not busy, so the view
		// reflects events already queued. There is no timeout: the call blocks for as long as the
		// manager stays busy.
		EventManager em = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getEventManager();
		while (em.internalIsBusy()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// keep spinning 
			} 
		}
		// Passes a null monitor, so building the view reports no progress to the caller.
		return getSyncView(null);
	}

	/**
	 * Lock queries and changes all go to LockedResourcesDTOUtil; this class adds no checks of its
	 * own.
	 */
	@Override
	public LockedResourcesDTO getLockedResources(IProgressMonitor monitor) {
		return LockedResourcesDTOUtil.getLockedResources(monitor);
	}

	@Override
	public LockResourcesResultDTO postLockResources(ParmsLockResources target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return LockedResourcesDTOUtil.postLockResources(target, monitor);
	}

	@Override
	public UnlockResourcesResultDTO postUnlockResources(ParmsUnlockResources target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return LockedResourcesDTOUtil.postUnlockResources(target, monitor);
	}

	@Override
	public LockResourcesResultDTO postTransferLockResources(ParmsTransferLockResources target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return LockedResourcesDTOUtil.postTransferLockResources(target, monitor);
	}
	
	@Override
	public OutOfSyncWorkspacesDTO getOutOfSyncWorkspaces(IProgressMonitor monitor) {
		return OutOfSyncWorkspacesDTOUtil.getOutOfSyncWorkspaces(monitor);
	}
	
	@Override
	public VerifyInSyncResultDTO getVerifyInSync(ParmsVerifyInSync target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return VerifyOutOfSyncUtil.verifyInSync(target, monitor);
	}

	/**
	 * Same helper as getVerifyInSync, so the POST form gives identical results and only the way
	 * the parameters are carried differs.
	 */
	@Override
	public VerifyInSyncResultDTO postGetVerifyInSync(ParmsVerifyInSync target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return VerifyOutOfSyncUtil.verifyInSync(target, monitor);
	}

	/**
	 * The shared ComponentSyncModel instance is passed in, so the baseline answer comes from the
	 * same model the sync view uses.
	 */
	@Override
	public BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return SyncViewDTOUtil.getChangeSetsBaseline(ComponentSyncModel.getInstance(), parms, monitor);
	}
	
	/**
	 * The description, status and same-occurrence queries take no monitor and call their helpers
	 * directly, so they report no progress and cannot be cancelled through this interface.
	 */
	@Override
	public DescriptionSyncDTO getSyncDescription(ParmsSyncDescription parms) {
		return SyncDescriptionUtil.getDescription(parms);
	}
	
	@Override
	public SyncStatusDTO getSyncStatus(IProgressMonitor monitor) {
		return SyncDescriptionUtil.getSyncStatus(monitor);
	}
	
	@Override
	public SameOccurrencesSyncDTO getSyncSameOccurrences(ParmsSyncSameOccurrences parms) {
		return SearchChangesUtil.getSyncSameOccurrences(parms);
	}

	@Override
	public SandboxPathsResultDTO getSandboxPaths(ParmsSandboxPaths target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getSandboxPaths(target, monitor);
	}

	/**
	 * POST twin of getSandboxPaths, calling the same ResourceUtil method.
	 */
	@Override
	public SandboxPathsResultDTO postGetSandboxPaths(ParmsSandboxPaths target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getSandboxPaths(target, monitor);
	}

	/**
	 * The GET form routes through postFetchResourceProperties, so any change made there also
	 * applies here.
	 */
	@Override
	public ResourcesDTO getResourceProperties(ParmsResourceProperties target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return postFetchResourceProperties(target, monitor);
	}

	@Override
	public ResourcesDTO postFetchResourceProperties(ParmsResourceProperties target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getResourceProperties(target, monitor);
	}

	/**
	 * Only fullResourcePath is forwarded; the link types are looked up for that one path alone.
	 */
	@Override
	public FileLinkTypeDTO[] getLinkTypes(ParmsGetLinkTypes target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getAllLinkTypes(target.fullResourcePath, monitor);
	}

	@Override
	public RelatedArtifactsDTO[] getRelatedArtifacts(ParmsGetRelatedArtifacts target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ResourceUtil.getRelatedArtifacts(target, monitor);
	}

	/**
	 * POST twin of getRelatedArtifacts with identical behaviour.
	 */
	@Override
	public RelatedArtifactsDTO[] postGetRelatedArtifacts(ParmsGetRelatedArtifacts target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ResourceUtil.getRelatedArtifacts(target, monitor);
	}

	@Override
	public OslcDialog_DTO[] getGlobalConfigurationDialogs(ParmsGlobalConfigurationDialog target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getGlobalConfigurationDialogs(target, monitor);
	}

	/**
	 * POST twin of getGlobalConfigurationDialogs with identical behaviour.
	 */
	@Override
	public OslcDialog_DTO[] postGetGlobalConfigurationDialogs(ParmsGlobalConfigurationDialog target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getGlobalConfigurationDialogs(target, monitor);
	}

	@Override
	public ResourcePropertyChangeResultDTO postResourceProperties(ParmsResourcePropertyUpdates target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.postResourceProperties(target, monitor);
	}

	@Override
	public CustomAttributesDTO[] getExtendedProperties(ParmsResourceProperties target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ResourceUtil.getExtendedProperties(target, monitor);
	}

	/**
	 * POST twin of getExtendedProperties; note that writes go through postExtendedProperties, a
	 * separate helper.
	 */
	@Override
	public CustomAttributesDTO[] postGetExtendedProperties(ParmsResourceProperties target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ResourceUtil.getExtendedProperties(target, monitor);
	}

	@Override
	public ResourcePropertyChangeResultDTO postExtendedProperties(ParmsResourcePropertyUpdates target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.postExtendedProperties(target, monitor);
	}

	/**
	 * The GET form only evaluates the load through postValidateLoadCFA; nothing is loaded onto
	 * disk.
	 */
	@Override
	public LoadEvaluationDTO getLoadCFA(ParmsLoad target, IProgressMonitor monitor) throws TeamRepositoryException {
		return postValidateLoadCFA(target, monitor);
	}

	@Override
	public LoadEvaluationDTO postValidateLoadCFA(ParmsLoad target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return LoadUtil.evaluateLoad(target, monitor);
	}

	@Override
	public LoadResultDTO postLoadCFA(ParmsLoad target, IProgressMonitor monitor) throws TeamRepositoryException {
		// Ten ticks: one for sandbox registration and nine for the load itself.
		SubMonitor cp = SubMonitor.convert(monitor, 10);
		
		// register the needed sandboxes
		HashSet<String> sandboxes = new HashSet<String>();
		// componentVersionablesToLoad and versionablesToLoad are iterated without null checks, so
		// both must be non-null; empty arrays are fine. The set removes duplicates: three
		// component entries in /sb1 plus one versionable in /sb2 give {/sb1, /sb2}.
		for (ParmsLoadComponentVersionables compVersionables : target.componentVersionablesToLoad) {
			sandboxes.add(compVersionables.sandboxPath);
		}
		// A load rule is optional; its sandbox is added only when one is present.
		if(target.loadRule != null){
			sandboxes.add(target.loadRule.sandboxPath); 
		}
		// add the individual versionables paths
		for (ParmsLoadVersionable versionable : target.versionablesToLoad) {
			sandboxes.add(versionable.sandboxPath);
		}

		// HashSet iteration order is unspecified, so the paths reach registration in no fixed
		// order.
		String[] paths = sandboxes.toArray(new String[sandboxes.size()]);
		ParmsSandboxes parmsRegister = new ParmsSandboxes(paths);
		// Registration finishes before LoadUtil.load starts, so every target sandbox is known
		// before content is written into it.
		postRegisterSandboxes(parmsRegister, cp.newChild(1));

		return LoadUtil.load(target, cp.newChild(9));
	}

	@Override
	public UnLoadResultDTO postUnloadCFA(ParmsUnload target, IProgressMonitor monitor) throws TeamRepositoryException {
		return LoadUtil.unload(target, monitor);
	}
	
	@Override
	public ShareResultDTO postShare(ParmsShare target, IProgressMonitor monitor) throws TeamRepositoryException {
		// Same pattern as postLoadCFA: one tick registers the sandboxes and nine run the share.
		SubMonitor cp = SubMonitor.convert(monitor, 10);
		
		// register all sandboxes
		HashSet<String> sandboxes = new HashSet<String>(target.shareRequests.length);
		for (ParmsShareRequest shareParms : target.shareRequests) {
			sandboxes.add(shareParms.sandboxPath);
		}
		String[] sandPath = sandboxes.toArray(new String[sandboxes.size()]);
		ParmsSandboxes parmsRegister = new ParmsSandboxes(sandPath);
		postRegisterSandboxes(parmsRegister, cp.newChild(1));
		// ShareUtil.share receives the full original parameters, not just the registered paths.
		return ShareUtil.share(target, cp.newChild(9));
	}

	@Override
	public CreateResultDTO postCreateChangeSet(ParmsCreateChangeSet parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The monitor is converted without a total amount of work, then split into a 10-tick
		// connection step and an 80-tick creation step.
		SubMonitor cp = SubMonitor.convert(monitor);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(cp.newChild(10));
		IComponentHandle componentHandle = parms.getComponentHandle();
		// The comment and the current flag from the parameters are passed straight to
		// createChangeSet, so the new change set is made current only when the caller asks for it.
		IChangeSetHandle changeSet = wc.createChangeSet(componentHandle, parms.comment, parms.current, cp.newChild(80));
		CreateResultDTO crDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCreateResultDTO();
		// Only the item UUID of the new change set is returned; callers that need more must fetch
		// it by this id.
		crDTO.setChangeSetItemId(changeSet.getItemId().getUuidValue());
		
		return crDTO;
	}

	@Override
	public void postSetCurrentChangeSet(ParmsSetCurrentChangeSet parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor cp = SubMonitor.convert(monitor);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(cp.newChild(10));
		IChangeSetHandle current = parms.getChangeSetHandle();
		// Sets the change set named in the parameters as current on that workspace connection.
		wc.setCurrentChangeSet(current, cp.newChild(80));
	}

	@Override
	public void postSetChangeSetComment(ParmsSetChangeSetComment parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor cp = SubMonitor.convert(monitor, 100);
		// The repository is looked up from the change set's own URL, and the comment is set
		// through the workspace manager, so no workspace connection is opened. Only 90 of the 100
		// ticks are consumed.
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.changeSet.repositoryUrl);
		IChangeSetHandle changeSetHandle = parms.changeSet.getChangeSetHandle();
		SCMPlatform.getWorkspaceManager(repo).setComment(changeSetHandle, parms.comment, cp.newChild(90));
	}

	@Override
	public CompleteChangeSetsResultDTO postCompleteChangeSets(ParmsCompleteChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor cp = SubMonitor.convert(monitor, 100); 
		// The result DTO is created before the operation and given to the dilemma handler, so
		// whatever the handler records during the run becomes part of the returned result.
		CompleteChangeSetsResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCompleteChangeSetsResultDTO();
		// The connection uses 20 ticks of cp and becomes the context for closing the change sets.
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(cp.newChild(20));
		List<IChangeSetHandle> changeSets = parms.getChangeSetHandles();
		ICloseChangeSetsOperation operation = IOperationFactory.instance.getCloseChangeSetsOperation(PortsDTOUtil.getCompleteChangeSetsDilemmaHandler(parms, result));
		operation.setContext(wc);
		// ensureClosed only queues the change sets; nothing is closed until run is called.
		operation.ensureClosed(changeSets);
		try {
			// run receives the caller's monitor directly rather than a child of cp.
			operation.run(monitor);
		} catch (OperationCanceledException ex) {
			result.setCancelled(true);
		}
		return result;
	}	
}
