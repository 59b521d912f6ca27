/*
 * Serves client REST requests for versionable permissions, content deletion, sandbox listening,
 * accept queues and current patches, custom attributes, baseline hierarchies, local conflicts and
 * merge undo. Each method takes a parameter object and either does the work directly through the
 * repository client API or hands it to a helper such as PortsDTOUtil, WorkspaceUtil, BaselineUtil,
 * ConflictResolutionUtil or UndoChangesUtil. Methods that work directly first resolve the team
 * repository or workspace connection from the parameters, then act on it, and split the caller's
 * monitor with SubMonitor so each step reports its share. Sandbox listening and repository URI
 * guessing read and change the SharingManager singleton, so they share state with every other user
 * of that manager. The setters for workspace, baseline, baseline set and component attributes, and
 * patch creation, also pass along the proxy from getSyncViewProxy().
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.BaselineUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ConflictResolutionUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ISyncViewProxy;
import com.ibm.team.filesystem.client.internal.rest.util.PortsDTOUtil;
import com.ibm.team.filesystem.client.internal.rest.util.UndoChangesUtil;
import com.ibm.team.filesystem.client.internal.rest.util.WorkspaceUtil;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAbortCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAddToAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSetGetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSetRelease;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeleteContent;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselineSetHierarchyResult;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsProcessAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveFromAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsReorderAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveLocalConflicts;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxListening;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSetVersionablePermissionsRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoMerges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceSandboxSubfolder;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoMergesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.AutoResolveLocalConflictsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AbortCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CompleteCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ProcessAcceptQueueResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.UpdateCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.process.common.IAccessGroupHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IBaselineSetHierarchyResult;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IPageDescriptor;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import java.util.Collection;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/*
 * Implements the REST operations for permissions, content deletion, sandbox listening,
 * accept queues and patches, workspaces, baselines, conflict resolution and change sets.
 */
@SuppressWarnings("restriction")
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {
    
    /**
     * The whole 100-unit monitor goes to one call. When parms.seed is null the workspace manager
     * sets permissions directly; otherwise WorkspaceUtil does it with the seed. Both paths take
     * the same versionable handles, component and permission context.
     */
    @Override
    public void postSetVersionablePermissions(ParmsSetVersionablePermissionsRequest parms, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        // An absent read context becomes a null handle, which asPermissionContextProvider turns
        // into a clear context rather than an error.
        IItemHandle readContext = parms.readContext == null ? null : parms.readContext.getItemHandle();
        // This must run before either branch, so an unsupported context type throws before any
        // permission is changed.
        IPermissionContextProvider contextProvider = asPermissionContextProvider(readContext);
        if (parms.seed == null) {
            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
            wm.setPermissions(parms.getVersionableHandles(repo), parms.getComponentHandle(), contextProvider,
                    progress);
        } else {
            WorkspaceUtil.setVersionablePermissions(parms.getVersionableHandles(repo), parms.getComponentHandle(),
                    parms.seed, contextProvider, progress);
        }
    }
    
    /**
     * Maps a read-context handle to a permission context provider. Null gives a clear context;
     * contributor, process area and access group handles each get a matching provider. The first
     * instanceof test that matches decides the result.
     */
    private IPermissionContextProvider asPermissionContextProvider(IItemHandle readContext)
            throws TeamRepositoryException {
        if (readContext == null) {
            return IPermissionContextProvider.FACTORY.createClear();
        } else if (readContext instanceof IContributorHandle) {
            IContributorHandle c = (IContributorHandle)readContext;
            return IPermissionContextProvider.FACTORY.create(c);
        } else if (readContext instanceof IProcessAreaHandle) {
            IProcessAreaHandle pa = (IProcessAreaHandle)readContext;
            return IPermissionContextProvider.FACTORY.create(pa);
        } else if (readContext instanceof IAccessGroupHandle) {
            IAccessGroupHandle ag = (IAccessGroupHandle)readContext;
            return IPermissionContextProvider.FACTORY.create(ag);
        } else {
            // Any other handle type fails, and the message names its item type. A component or
            // workspace handle passed as read context, for example, ends up here.
            throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_1, readContext.getItemType().toString()));
        }
    }
    
    /**
     * Deletes stored file content by its content hash, not by item. The monitor is split into
     * three equal units: repository lookup, fetching the file state, and the delete itself.
     */
    @Override
    public void postDeleteContent(ParmsDeleteContent parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // Validation comes first, so missing fields fail before any repository lookup or network
        // call.
        parms.validate("postDeleteContent"); //$NON-NLS-1$
        SubMonitor progress = SubMonitor.convert(monitor, 3);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        progress.worked(1);
        IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
        // The handle pairs the item id with a state id, so the fetch below returns that exact
        // state and its content, not the current one.
        IFileItemHandle itemHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.itemId), UUID.valueOf(parms.stateId));
        // The result is cast to IFileItem; if the id names some other versionable type, the cast
        // throws ClassCastException before anything is deleted.
        IFileItem item = (IFileItem)versionableManager.fetchCompleteState(itemHandle, progress.newChild(1));
        ContentHash hash = item.getContent().getHash();
        IFileContentManager contentManager = FileSystemCore.getContentManager(repo);
        // parms.force is passed through unchanged; how a forced delete differs is decided by the
        // content manager.
        contentManager.deleteContent(hash, parms.force, progress.newChild(1));
    }

	@Override
	public boolean getSandboxListeningEnablement(IProgressMonitor mon) throws FileSystemException {
		// Returns the flag held by the SharingManager singleton, so it reflects the last enable or
		// disable from any caller.
		return SharingManager.getInstance().isSandboxListeningEnabled();
	}
	
	@Override
	public void postSandboxListeningEnablement(ParmsSandboxListening parms, IProgressMonitor mon) throws FileSystemException {
		// A null parameter object is ignored quietly, while the accept-queue methods below throw
		// IllegalArgumentException for the same case.
		if(parms == null) return;
        parms.validate("postSandboxListeningEnablement"); //$NON-NLS-1$
		if(parms.enable) {
			SharingManager.getInstance().enableSandboxListening(mon);
		} else {
			SharingManager.getInstance().disableSandboxListening(mon);
		}
	}
	
	/**
	 * Reads one page of a component's accept queue. One progress unit goes to opening the
	 * workspace connection and two to fetching the data.
	 */
	@Override
	public AcceptQueueDTO getAcceptQueue(ParmsGetAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
        if(parms == null) {throw new IllegalArgumentException("missing 'parms' argument");} //$NON-NLS-1$
		parms.validate("getPorts"); //$NON-NLS-1$
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		// With no page descriptor supplied, null is passed on and PortsDTOUtil chooses the paging.
		IPageDescriptor pd = (parms.acceptQueuePageDescriptor == null ? null : parms.acceptQueuePageDescriptor.getPageDescriptor());
		return PortsDTOUtil.getPortData(parms.workspace.getWorkspaceConnection(progress.newChild(1)), parms.getComponentHandle(), pd, progress.newChild(2));
	}
	
	@Override
	public AbortCurrentPatchResultDTO postAbortCurrentPatch(ParmsAbortCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// All parameter checks and monitor handling for aborting a patch are done by PortsDTOUtil.
		return PortsDTOUtil.abortPorts(parms, monitor);
	}
	
	/**
	 * Removes accept-queue entries named by id strings, each parsed into a UUID. An empty ids
	 * array gives an empty UUID array, so the server is still called with nothing to remove.
	 */
	@Override
	public void postRemoveFromAcceptQueue(ParmsRemoveFromAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
        if(parms == null) {throw new IllegalArgumentException("missing 'parms' argument");} //$NON-NLS-1$
        parms.validate("postRemovePendingPorts"); //$NON-NLS-1$
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(progress.newChild(1));
		IComponentHandle component = parms.getComponentHandle();
		// The array is sized from parms.ids, so ids[i] lines up with pendingPorts[i] and the
		// request keeps the caller's order.
		UUID[] pendingPorts = new UUID[parms.ids.length];
		for(int i = 0; i < pendingPorts.length; i++) {pendingPorts[i] = UUID.valueOf(parms.ids[i]);}
		workspaceConnection.removeAcceptQueueEntries(component, pendingPorts, progress.newChild(2));
	}

	@Override
	public UpdateCurrentPatchResultDTO postCreateCurrentPatch(ParmsCreateCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// Unlike update and complete, creating a patch also gets the sync view proxy, so
		// PortsDTOUtil can use it during creation.
		return PortsDTOUtil.createCurrentPatch(parms, getSyncViewProxy(), monitor);
	}

	@Override
	public UpdateCurrentPatchResultDTO postUpdateCurrentPatch(ParmsUpdateCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return PortsDTOUtil.updateCurrentPort(parms, monitor);
	}

	@Override
	public CompleteCurrentPatchResultDTO postCompleteCurrentPatch(ParmsCompleteCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return PortsDTOUtil.completeCurrentPort(parms, monitor);
	}
	
	@Override
	public ProcessAcceptQueueResultDTO postProcessAcceptQueue(ParmsProcessAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// Processing of pending accept-queue entries is handed whole to PortsDTOUtil with the
		// caller's monitor.
		return PortsDTOUtil.processPendingPorts(parms, monitor);
	}

	/**
	 * Moves the given entries within the accept queue. It uses the same 1-then-2 progress split
	 * and id parsing as the removal above.
	 */
	@Override
	public void postReorderAcceptQueue(ParmsReorderAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
        if(parms == null) {throw new IllegalArgumentException("missing 'parms' argument");} //$NON-NLS-1$
        parms.validate("postReorderPendingPorts"); //$NON-NLS-1$
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(progress.newChild(1));
		IComponentHandle component = parms.getComponentHandle();
		UUID[] pendingPorts = new UUID[parms.ids.length];
		for(int i = 0; i < pendingPorts.length; i++) {pendingPorts[i] = UUID.valueOf(parms.ids[i]);}
		// A null afterId is passed as a null position rather than parsed, so callers can leave it
		// out; where entries then go is decided by the workspace connection.
		workspaceConnection.reorderAcceptQueueEntries(component, pendingPorts, (parms.afterId == null ? null : UUID.valueOf(parms.afterId)), progress.newChild(2));
	}
	
	/**
	 * Adds change sets to the component's accept queue after the entry named by afterId, with null
	 * passed through when no anchor is given.
	 */
	@Override
	public void postAddToAcceptQueue(ParmsAddToAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
        if(parms == null) {throw new IllegalArgumentException("missing 'parms' argument");} //$NON-NLS-1$
        parms.validate("postAddToAcceptQueue"); //$NON-NLS-1$
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IWorkspaceConnection workspaceConnection = parms.workspace.getWorkspaceConnection(progress.newChild(1));
		IComponentHandle component = parms.getComponentHandle();
		workspaceConnection.addChangeSetsToAcceptQueue(component, parms.getChangeSetHandles(), (parms.afterId == null ? null : UUID.valueOf(parms.afterId)), 0, progress.newChild(2));
	}
  
	/**
	 * Searches the locally registered sandboxes for a share bound to the requested repository id
	 * and returns its stored repository URI. It returns the first non-null URI found and null if
	 * none is found.
	 */
	@Override
	public String getGuessRepositoryURI(ParmsGuessRepositoryURI parms, IProgressMonitor monitor) throws TeamRepositoryException {
		UUID repoId = UUID.valueOf(parms.repositoryId);
		Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
		// Each sandbox gets one progress unit. With no registered sandboxes the loop does not run
		// and the method returns null.
		SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size());
		for(ISandbox sb: sandboxes) {
			IShare[] shares = sb.allShares(progress.newChild(1));
			for(IShare share: shares) {
				ISharingDescriptor sd = share.getSharingDescriptor();
				// A matching share whose descriptor has no URI does not stop the search. Example:
				// sandbox A has a match with a null URI and sandbox B has a match with a URI, so
				// B's URI is returned.
				if(sd.getRepositoryId().equals(repoId)) {
					// The cast to SharingDescriptor is needed because getRepositoryUri is read
					// from that class, not from the ISharingDescriptor interface.
					String guess = ((SharingDescriptor)sd).getRepositoryUri();
					if(guess != null) return guess;
				}
			}
			
		}
		return null;
	}
	
    @Override
    public void postWorkspaceCustomAttributes(ParmsWorkspaceCustomAttributes parms, IProgressMonitor progress)
            throws TeamRepositoryException {
    	// Attribute setters pass the sync view proxy on to the util, while the matching getters do
    	// not take it.
    	ISyncViewProxy syncViewProxy = getSyncViewProxy();
		WorkspaceUtil.putWorkspaceCustomAttributes(parms, syncViewProxy, progress);
	}

    @Override
	public WorkspaceCustomAttributesDTO getWorkspaceCustomAttributes(ParmsWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		// The reader for workspace attributes takes only the workspace parameters and returns the
		// attribute DTO built by WorkspaceUtil.
		return WorkspaceUtil.getWorkspaceCustomAttributes(parms, progress);
	}
    
    @Override
    public void postSetBaselineCustomAttributes(ParmsBaselineCustomAttributes parms, IProgressMonitor progress)
            throws TeamRepositoryException {
    	ISyncViewProxy syncViewProxy = getSyncViewProxy();
		BaselineUtil.putBaselineCustomAttributes(parms, syncViewProxy, progress);
    }

    /**
     * The GET and POST variants for baseline attributes both read from parms.baseline alone and
     * return the same DTO; the other fields of parms are not used.
     */
    @Override
	public BaselineCustomAttributesDTO getBaselineCustomAttributes(ParmsBaselineCustomAttributes parms, IProgressMonitor progress)
    		throws TeamRepositoryException {
        return BaselineUtil.getBaselineCustomAttributes(parms.baseline, progress);
    }
    
    @Override
	public BaselineCustomAttributesDTO postGetBaselineCustomAttributes(ParmsBaselineCustomAttributes parms, IProgressMonitor progress)
    		throws TeamRepositoryException {
        return BaselineUtil.getBaselineCustomAttributes(parms.baseline, progress);
    }
    
    @Override
    public void postSetBaselineSetCustomAttributes(ParmsBaselineSetCustomAttributes parms, IProgressMonitor progress)
            throws TeamRepositoryException {
    	ISyncViewProxy syncViewProxy = getSyncViewProxy();
		BaselineUtil.putBaselineSetCustomAttributes(parms, syncViewProxy, progress);
    }

    @Override
	public BaselineCustomAttributesDTO getBaselineSetCustomAttributes(ParmsBaselineSetGetCustomAttributes parms, IProgressMonitor progress)
    		throws TeamRepositoryException {
        // Reading baseline set attributes uses its own parameter type, unlike the baseline
        // readers, which pass only the baseline.
        return BaselineUtil.getBaselineSetCustomAttributes(parms, progress);
    }
    
    @Override
    public BaselineDTO postBaselineHierarchy(ParmsBaseline parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // Builds the baseline hierarchy DTO for the baseline described in parms. All lookups and
        // progress are handled by BaselineUtil.
        return BaselineUtil.getBaselineHierarchy(parms, monitor);
    }
    
    @Override
	public void postResolveLocalConflictsAsMerged(ParmsResolveLocalConflicts parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// Marks local conflicts as merged through ConflictResolutionUtil and returns nothing to
		// the caller.
		ConflictResolutionUtil.resolveLocalConflictsAsMerged(parms, monitor);
	}
    
    @Override
	public AutoResolveLocalConflictsResultDTO postAutoResolveLocalConflicts(ParmsResolveLocalConflicts parms, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Takes the same parameters as the manual merge above but returns a result DTO describing
    	// the automatic resolution.
    	return ConflictResolutionUtil.autoResolveLocalConflictsAsMerged(parms, monitor);
	}
    
    @Override
    public void postSetComponentCustomAttributes(ParmsComponentCustomAttributes parms, IProgressMonitor progress)
            throws TeamRepositoryException {
    	ISyncViewProxy syncViewProxy = getSyncViewProxy();
		// Component attribute writes go through WorkspaceUtil along with the sync view proxy, in
		// the same way as the workspace attribute setter.
		WorkspaceUtil.putComponentCustomAttributes(parms, syncViewProxy, progress);
    }

    @Override
	public ComponentCustomAttributesDTO getComponentCustomAttributes(ParmsComponentCustomAttributes parms, IProgressMonitor progress)
    		throws TeamRepositoryException {
        // The GET and POST readers for component attributes both call the same WorkspaceUtil
        // method, so they always return identical results.
        return WorkspaceUtil.getComponentCustomAttributes(parms, progress);
    }
    
    @Override
	public ComponentCustomAttributesDTO postGetComponentCustomAttributes(ParmsComponentCustomAttributes parms, IProgressMonitor progress)
    		throws TeamRepositoryException {
        return WorkspaceUtil.getComponentCustomAttributes(parms, progress);
    }
    
    @Override
    public void postWorkspaceSandboxSubfolder(ParmsWorkspaceSandboxSubfolder parms, IProgressMonitor progress) throws TeamRepositoryException {
        // Setting a workspace's sandbox subfolder is handed entirely to WorkspaceUtil, with no
        // sync view proxy.
        WorkspaceUtil.putWorkspaceSandboxSubfolder(parms, progress);
    }
    
    @Override
	public void postAssociateBaselineSetWithRelease(ParmsBaselineSetRelease parms, IProgressMonitor progress)
			throws TeamRepositoryException {
    	// Links a baseline set to a release through BaselineUtil; the monitor is passed on
    	// unchanged.
    	BaselineUtil.putAssociateBaselineSetWithRelease(parms, progress);
    }
    
    @Override
	public UndoMergesResultDTO postUndoMerges(ParmsUndoMerges parms, IProgressMonitor progress) throws TeamRepositoryException {
    	// Undoing merges is delegated to UndoChangesUtil, which returns a DTO describing the
    	// outcome.
    	return UndoChangesUtil.undoMerges(parms, progress);
    }
    
    /**
     * Resolves the repository and baseline set handle from parms, then splits 100 units evenly: 50
     * for fetching the hierarchy from the workspace manager and 50 for turning it into
     * BaselineDTOs.
     */
    @Override
	public BaselineDTO[] postGetBaselineSetHierarchyResult(ParmsGetBaselineSetHierarchyResult parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repository = CommonUtil.getTeamRepository(parms.repositoryUrl);
        IBaselineSetHandle baselineSetHandle = CommonUtil.createBaselineSetHandle(repository, parms.baselineSetItemId);
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        IBaselineSetHierarchyResult hierarchy = workspaceManager.getBaselineSetHierarchy(baselineSetHandle, progress.newChild(50));
        // The same workspace manager is passed to the translation step, so it can fetch any
        // further details it needs from the same repository.
        return CoreUtil.translateBaselineSetHierarchyResult(hierarchy, workspaceManager, progress.newChild(50));
    }
    
    @Override
    public void postSetChangeSetCustomAttributes(ParmsChangeSetCustomAttributes parms, IProgressMonitor progress)
            throws TeamRepositoryException {
    	// Change set attribute writes skip the sync view proxy, unlike the workspace, component,
    	// baseline and baseline set setters.
    	WorkspaceUtil.putChangeSetCustomAttributes(parms, progress);
    }

    @Override
	public ChangeSetCustomAttributesDTO postGetChangeSetCustomAttributes(ParmsChangeSetCustomAttributes parms, IProgressMonitor progress)
    		throws TeamRepositoryException {
        // Only a POST reader exists for change set attributes; it uses the same parameter type as
        // the setter.
        return WorkspaceUtil.getChangeSetCustomAttributes(parms, progress);
    }    
}
