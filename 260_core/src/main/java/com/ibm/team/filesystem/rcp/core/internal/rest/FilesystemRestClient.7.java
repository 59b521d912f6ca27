/*
 * Serves the filesystem REST client requests by turning each request's parameter object into calls
 * on the local sharing, change-tracking, baseline, ignore and patch services, then packing the
 * results into DTOs. Most methods delegate straight to a utility class, while patch creation,
 * delete/add combining and sandbox registration carry their own multi-step logic. Each long
 * operation splits the caller's progress monitor into weighted child monitors. Content-transfer
 * settings are shared through the "content_threads" preference, so a value written by
 * postContentTransfer is what getContentTransfer later reads back. Failures from the file system
 * layer are wrapped in or reported as repository exceptions.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.BaselineUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.client.internal.rest.util.IgnoresUtil;
import com.ibm.team.filesystem.client.internal.rest.util.UndoChangesUtil;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAcceptAsPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCombineDeleteAdd;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContentTransfer;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetIgnoredResourcesPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetShares;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRelocateChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoredResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ContentTransferDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.AcceptAsPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselineSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ScmRestServiceUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;

public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {


	@Override
	public AcceptAsPatchDTO postAcceptAsPatch(ParmsAcceptAsPatch parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The 100 units are split as 20 for fetching, 20 for building changes, 20 for
		// descriptions, 20 for patch creation and 10 for adding patches to the model.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		// Unset reverse and merge flags count as false, so a request that gives neither builds one
		// forward patch per change set.
		boolean reverse = (parms.reverse==null) ? false : parms.reverse;
		boolean merge = (parms.merge==null) ? false : parms.merge;

		SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.context);
		// Without a snapshot context no path resolver is passed on, and patch creation has to work
		// without one.
		IPathResolver pathResolver = (context==null) ? null : SnapshotPathResolver.create(context);
		List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);

		Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
		// Changes and descriptions are both keyed by the same change set ids, so each loop step
		// below can pair one change with its matching description.
		Map<ItemId<IChangeSet>, ConfigurationChange> changes = ClientConfigurationChangeFactory.createChanges(repo, changeSets.values(), progress.newChild(20));
		Map<ItemId<IChangeSet>, ChangeDescription> descriptions = ConfigurationChangeFactory.getDescriptions(repo, changeSets.values(), progress.newChild(20));

		List<ParsedPatch> toConvert = new ArrayList<ParsedPatch>();
		try {
			if (!merge) {
				// The loop's 20 units are shared evenly, one per change set, so three change sets
				// get one unit each of that block.
				SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(itemIds.size());
				for (ItemId<IChangeSet> next: itemIds) {
					SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
					ConfigurationChange change = changes.get(next);
					// The change and its description are both reversed so the patch text and its
					// description stay consistent; reversing only one would describe the opposite
					// edit.
					if (reverse) {
						change = change.reverse();
					}
					ChangeDescription description = descriptions.get(next);
					if (reverse) {
						description = description.reverse();
					}
					ParsedPatch nextPatch = ParsedPatch.createFromConfigurationChange(description, change, pathResolver, iterationProgress.newChild(100));
					toConvert.add(nextPatch);
				}
			} else {
				// With merge set, every change set collapses into one net change and one patch, so
				// three change sets produce a single pending patch id instead of three.
				ConfigurationChange netChange = ConfigurationChange.merge(changes.values());
				if (reverse) {
					netChange = netChange.reverse();
				}
				// Descriptions are reordered to match the requested id order before merging, so
				// the merged description follows the caller's ordering.
				ChangeDescription netDescription = ChangeDescription.merge(CollectionUtil.reorderValues(descriptions, itemIds));
				if (reverse) {
					netDescription = netDescription.reverse();
				}
				ParsedPatch netPatch = ParsedPatch.createFromConfigurationChange(netDescription, netChange, pathResolver, progress.newChild(20));
				toConvert.add(netPatch);
			}
		} catch (IOException e) {
			// IOException from patch parsing is wrapped because the interface only declares
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		PatchModel model = PatchModel.getDefault();
		// Registers the parsed patches with the shared default patch model; only the ids of the
		// resulting patches go back to the caller, who can look the patches up by id.
		List<Patch> contentChanges = model.addPatches(toConvert, progress.newChild(10));
		List<String> ids = new ArrayList<String>();
		for (Patch next: contentChanges) {
			ids.add(next.getId().getUuidValue());
		}

		AcceptAsPatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createAcceptAsPatchDTO();
		result.getPendingPatchIds().addAll(ids);
		return result;
	}

	@Override
	public ContentTransferDTO getContentTransfer() {
		ContentTransferDTO dto= FilesystemRestClientDTOresourceFactory.eINSTANCE.createContentTransferDTO();
		int maxThreadsDefault = SCMPlatform.getMaxContentThreads();
		// The stored "content_threads" preference wins; when it was never set, the platform's
		// current maximum is reported instead.
		dto.setMaxThreads(new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getInt("content_threads", maxThreadsDefault)); //$NON-NLS-1$ //$NON-NLS-2$
		dto.setMaxThreadsDefault(maxThreadsDefault); 
		// The limit of 50 is reported to the caller as the largest thread count it should offer.
		dto.setMaxThreadsLimit(50);
		return dto;
	}

	@Override
	public void postContentTransfer(ParmsContentTransfer parms) {
		// Applies the new thread count to the running platform and also stores it, so it takes
		// effect now and getContentTransfer returns it later.
		SCMPlatform.setMaxContentThreads(parms.maxThreads);
		new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").putInt("content_threads", parms.maxThreads); //$NON-NLS-1$ //$NON-NLS-2$
		return;
	}

	@Override
	public void postRelocateChanges(ParmsRelocateChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Relocation needs the sync view proxy inherited from JSONReceiver in addition to the
		// request parameters.
		UndoChangesUtil.relocateChanges(parms, getSyncViewProxy(), progress);
	}

	@Override
	public GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
		return BaselineUtil.getBaselines(parms, progress);
	}

	/**
	 * The POST form gives the same result as getBaselines, so callers can send the parameters in a
	 * request body.
	 */
	@Override
	public GetBaselinesDTO postGetBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
		return BaselineUtil.getBaselines(parms, progress);
	}

	@Override
	public GetBaselineSetsDTO getBaselineSets(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		return BaselineUtil.getBaselineSets(parms, progress);
	}

	@Override
	public IgnoredResourcesDTO getIgnoredResources(ParmsGetIgnoredResourcesPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
		return IgnoresUtil.getIgnoredResources(parms, progress);
	}

	/**
	 * Same lookup as getIgnoredResources, offered under POST for callers that send the parameters
	 * in a body.
	 */
	@Override
	public IgnoredResourcesDTO postGetIgnoredResources(ParmsGetIgnoredResourcesPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
		return IgnoresUtil.getIgnoredResources(parms, progress);
	}

	@Override
	public void postCombineDeleteAdd(ParmsCombineDeleteAdd parms, IProgressMonitor progress) throws TeamRepositoryException {
		if (parms == null) {
			throw new IllegalArgumentException("Must specify parameters"); //$NON-NLS-1$
		}
		
		// The steps below take at most 90 of the 100 units, leaving the rest unused.
		SubMonitor mon = SubMonitor.convert(progress, Messages.FilesystemRestClient_COMBINE_STATUS, 100);

		/*
		 * Find the target of the add operation
		 */
		try {
			// Only a sandbox already registered at the given root is accepted; an unknown path
			// fails before any change lookup.
			ISandbox sandbox = SharingManager.getInstance().getSandbox(new PathLocation(new Path(parms.sandboxPath)), true);
			if (sandbox == null) {
				throw new IllegalArgumentException("Sandbox is not registered"); //$NON-NLS-1$
			}
			// The addition path is relative to the sandbox root, so it is resolved against
			// sandboxPath to check on disk whether the file exists and what type it is.
			IPath additionPath = new Path(parms.sandboxPath).append(parms.addition);
			ResourceType resourceType = CommonUtil.getResourceType(additionPath, mon.newChild(1));
			if (resourceType == null) {
				throw new IllegalArgumentException("Addition file does not exist"); //$NON-NLS-1$
			}
			IShareable addShareable = sandbox.findShareable(new RelativeLocation(new Path(parms.addition).segments()), resourceType);
			Share addShare = (Share) addShareable.getShare(mon.newChild(5));
			if (addShare == null) {
				throw new IllegalStateException("Add target is not shared."); //$NON-NLS-1$
			}
			// The tracker is synced before looking up changes so the addition's pending change
			// reflects the current disk state.
			LocalChangeTracker tracker = LocalChangeManager.getInstance().getTracker(addShare, mon.newChild(1));
			if (tracker == null) {
				throw new IllegalStateException("Local change tracker is not available for this share"); //$NON-NLS-1$
			}
			tracker.syncChanges(mon.newChild(9));
			IRelativeLocation delPath = new RelativeLocation(new Path(parms.deletion).segments());
			// The deletion is looked up with the addition's resource type, because only the
			// addition was checked on disk and the two are combined as one item.
			IShareable delShareable = SharingManager.getInstance().findShareable(addShare.getSandbox(),
					new RelativeLocation(delPath.segments()), resourceType);
			Share delShare = (Share) delShareable.getShare(mon.newChild(5));
			if (delShare == null) {
				throw new IllegalStateException("del target is not shared."); //$NON-NLS-1$
			}
			
			/*
			 * Verify the shareable deletion and addition to combine are what we expect them to be
			 * (change type 2 is an addition, 4 a deletion)
			 */
			ILocalChange add = addShareable.getChange(mon.newChild(5));
			ILocalChange del = findLocalChange(delShare, delPath, mon.newChild(10));
			LocalChangeManager lcm = LocalChangeManager.getInstance();
			// When either side is missing or has the wrong type, its shareable is refreshed with a
			// full traversal that recomputes known changes, then looked up once more below.
			if (del == null) {
				lcm.refreshChanges(delShareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, mon.newChild(10));

			}
			if (!add.isType(2)) {
				lcm.refreshChanges(addShareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, mon.newChild(9));
			}
			
			// After the refresh a still-missing deletion is a caller error rather than a stale
			// tracker, so it fails with IllegalArgumentException.
			if (del == null) {
				del = findLocalChange(delShare, delPath, mon.newChild(10));
				if (del == null){
					throw new IllegalArgumentException("Could not find deletion at "+delShareable.getFullPath()); //$NON-NLS-1$
				}
			}
			// The addition is fetched again only if it failed the type check before the refresh; a
			// second failure names the shareable and the change found.
			if (!add.isType(2)) {
				add = addShareable.getChange(mon.newChild(5));
				if (!add.isType(2)) {
					throw new IllegalArgumentException("Not an addition: "+addShareable+" is a "+add); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}

			// The deletion found by findLocalChange is already type 4, but this check makes sure
			// nothing reaches the combine step without being a deletion.
			if (!del.isType(4)) {
				throw new IllegalArgumentException("Not a deletion: "+delShareable+" is a "+del); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// Combining runs against existing shared repositories and takes the largest share of
			// progress, 20 units.
			lcm.combineDeleteAdd(IRepositoryResolver.EXISTING_SHARED, del, add, mon.newChild(20));
		} catch (FileSystemException ex) {
			// Every FileSystemException raised during lookup, refresh or combine is reported to
			// the caller as a TeamRepositoryException.
			throw new TeamRepositoryException("Exception during combine", ex);
		}
	}
	
	/**
	 * Looks for the pending deletion whose original path matches delPath, returning null when the
	 * share has no tracker or no such deletion exists.
	 */
	private ILocalChange findLocalChange(Share delShare, IRelativeLocation delPath, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ILocalChange del = null;
		// Path matching follows the sandbox's case sensitivity, so on a case-insensitive sandbox
		// "A/b.txt" matches "a/B.TXT".
		boolean isCaseSensitive = delShare.getSandbox().isCaseSensitive();
		LocalChangeTracker tracker = LocalChangeManager.getInstance().getTracker(delShare, progress.newChild(10));
		if (tracker == null) {
			return null;
		}
		// Syncing first ensures getPendingChanges sees deletions made on disk since the last
		// tracker update.
		tracker.syncChanges(progress.newChild(90));
		ILocalChange[] changes = LocalChangeManager.getInstance().getPendingChanges(new IShare[] { delShare });
		for (ILocalChange change : changes) {
			// change type 4 is a deletion
			if (change.isType(4)) {
				// The original path is compared because a deleted item is identified by where it
				// used to be; the first match ends the search.
				if (delPath.sameLocation(change.getOriginalPath(), isCaseSensitive)) {
					del = change;
					break;
				}
			}
		}
		return del;
	}

	@Override
	public SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms,
			IProgressMonitor progress) throws FileSystemException {
		// A null parameter object is allowed and means sandboxes are translated without full
		// computation.
		boolean computeFully = (parms!=null) && (parms.computeFully);
		Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
		int size = sandboxes.size();
		SubMonitor monitor = SubMonitor.convert(progress, size);
		SandboxDTO[] toReturn = new SandboxDTO[sandboxes.size()];
		int i = 0;
		for (ISandbox sandbox : sandboxes) {
			// The task name shows a one-based position, so the first of three sandboxes reads as 1
			// of 3 with its root path.
			monitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_CONVERTING_SANDBOX_STATUS, new Object[]{(i+1), size, sandbox.getRoot().toOSString()}));
			toReturn[i++] = CoreUtil.translateSandbox(sandbox, computeFully, monitor.newChild(1));
		}
		return toReturn;
	}

	@Override
	public ShareDTO[] getShares(ParmsGetShares parms, IProgressMonitor monitor)
			throws FileSystemException {
		// Validation runs before any lookup, so invalid parameters fail before any share is
		// searched.
		parms.validate("getShares");
		SubMonitor progress= SubMonitor.convert(monitor, 4);
		IShare[] shares=null;
		ILocation copyFileAreaRoot = new PathLocation(parms.sandboxPath); 
		IWorkspaceHandle workspace = null;
		// The share search narrows in three steps: sandbox only, sandbox plus workspace, or
		// sandbox plus workspace plus component; a component id is used only when a workspace id
		// is also given.
		if (parms.workspace != null && parms.workspace.workspaceItemId!=null) {
			workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspace.workspaceItemId), null);
			IComponentHandle component = null;
			if (parms.componentItemId!=null) {
				component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);
				shares = SharingManager.getInstance().allShares(copyFileAreaRoot, workspace, component, progress.newChild(1));
			} else {
				shares = SharingManager.getInstance().allShares(copyFileAreaRoot, workspace, progress.newChild(1));
			}
		} else {
			shares = SharingManager.getInstance().allShares(copyFileAreaRoot, progress.newChild(1));
		}

		ShareDTO [] shareDTOs;
		// A null result from the sharing manager is returned as an empty array, so callers always
		// get an array.
		if (shares!=null) {
			shareDTOs = new ShareDTO[shares.length];
            for (int i=0; i<shares.length; i++)
            {
            	shareDTOs[i] = CoreUtil.translateShare(shares[i], progress.newChild(1));
            }
            return shareDTOs;
		} else {
			shareDTOs = new ShareDTO[0];				
		}
		return shareDTOs;
	}

	@Override
	public void postDeregisterSandbox(ParmsSandboxes parms,
			IProgressMonitor progress) throws TeamRepositoryException {
		if (parms == null) {
			return;
		}
		// The monitor is sized at two units per path, though each deregistration consumes one.
		SubMonitor monitor = SubMonitor.convert(progress, parms.sandboxPaths.length * 2);
		MultiStatus status = null;
		int i = 1;
		for(String p : parms.sandboxPaths) {
			monitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_DEREGISTERING_SANDBOX, new Object[] { i++,parms.sandboxPaths.length,p} ));

			ISandbox sandbox = new Sandbox(new PathLocation(new Path(p)));
			// A failure on one sandbox does not stop the loop; each error is added to one shared
			// MultiStatus so the remaining paths are still deregistered.
			try{
				SharingManager.getInstance().deregister(sandbox, monitor.newChild(1));
			} catch (FileSystemException e){
				if (status == null){
					status=new MultiStatus("com.ibm.team.filesystem.rcp.core", Status.ERROR, Messages.FilesystemRestClient_COULD_NOT_DEREGISTER_FOLDER, null); //$NON-NLS-1$
				}
				status.add(new Status(Status.ERROR, "com.ibm.team.filesystem.rcp.core", //$NON-NLS-1$
						Messages.bind(Messages.FilesystemRestClient_COULD_NOT_DEREGISTER_SANDBOX, String.valueOf(sandbox.getRoot())), e));
			}
		}
		// Throws only after all paths were tried, and only if at least one of them failed.
		if(status != null)
			throw new FileSystemStatusException(status);
	}

	@Override
	public SandboxDTO[] postRegisterSandboxes(ParmsSandboxes parms,
			IProgressMonitor progress) throws TeamRepositoryException {
		// Missing parameters or paths yield an empty array rather than an error.
		if (parms == null || parms.sandboxPaths == null)
			return new SandboxDTO[0];

		SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_REGISTRATION_STATUS,
				parms.sandboxPaths.length * 3);
		List<SandboxDTO> registeredSandboxDtos = new ArrayList<SandboxDTO>();
		ArrayList<ISandbox> sandboxes = new ArrayList<ISandbox>(parms.sandboxPaths.length);

		for(String path : parms.sandboxPaths){
			ISandbox sandbox = new Sandbox(new PathLocation(new Path(path)));
			sandboxes.add(sandbox);
		}
			// All sandboxes are registered in one call before any of them is translated into a
			// DTO.
			SharingManager.getInstance().register(sandboxes,monitor.newChild(1));

			for (ISandbox sandbox : sandboxes) {
				// DTOs are built without full computation, so they describe the sandboxes just
				// after registration.
				SandboxDTO sandboxDto = CoreUtil.translateSandbox(sandbox, false, monitor.newChild(1));
				registeredSandboxDtos.add(sandboxDto);
			}
			
			final long MAX_WAIT = 60000;
			final long PAUSE=100;
			
			// Six hundred units match the most polls that can fit in the wait: 60000 ms divided by
			// the 100 ms pause gives about 600 polls, one unit each.
			monitor.setWorkRemaining(600);
			long waitUntil = System.currentTimeMillis()+MAX_WAIT;
			List<File> sandboxFiles = new ArrayList<File>(parms.sandboxPaths.length);
			for(String path : parms.sandboxPaths){
				sandboxFiles.add(new File(path));
			}
			// Polls until countMySandboxes reports every requested path; the DTOs built above are
			// returned only then.
			for (;;) {
				int mine = countMySandboxes(sandboxFiles, monitor.newChild(1));
				if (parms.sandboxPaths.length == mine)
					return registeredSandboxDtos.toArray(new SandboxDTO[]{});
				// Once 60 seconds have passed without every sandbox being counted, the request
				// fails with a message that includes the wait time.
				if (waitUntil < System.currentTimeMillis())
					throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_LOCK_ON_SANDBOX_FAILED, MAX_WAIT));
				try {
					// An interrupted sleep just starts the next poll early, so the time limit is
					// still the only way the wait ends without success.
					Thread.sleep(PAUSE);
				} catch (InterruptedException ex) {
					// ignore and continue
				}
			}
	}


}
