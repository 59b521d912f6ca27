/*
 * Builds a three-way picture (local, common ancestor, remote) of one component's shared resources
 * so that conflicted items can be shown as Eclipse diffs and resource mappings. Callers first
 * register conflict reports with add, then call initialize. initialize walks the component history
 * to find the change sets that must be discarded to rebuild the ancestor file system, then layers
 * a remote view on top of that ancestor view. After that, the state lookups, member listing,
 * content fetching and getDiff all compare the IShareable state, the ancestor view and the remote
 * view. File contents are cached per item and state until dispose releases them.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.diff.IDiff;
import org.eclipse.team.core.diff.provider.ThreeWayDiff;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.history.provider.FileRevision;

/**
 * Provides resource mappings from the shared resources of a component with
 * related utilities.
 */
public class ComponentResourceMappingContext {

	/**
	 * Wrapper whose getConnection supplies the workspace connection, its repository and its
	 * context handle for every lookup here.
	 */
	final SCMWorkspaceConnectionState connection;
	final IComponentHandle componentHandle;
	/**
	 * Copy file areas searched in iteration order by findResourceFromShareable to map repository
	 * items back to workspace resources; the first area that yields a resource wins.
	 */
	private final Collection<ICopyFileArea> copyFileAreasToUpdate;
	/**
	 * Conflict reports keyed by item id, so a second report for the same item replaces the first.
	 * initialize reads it to pick change sets to discard and hands it to the remote view.
	 */
	private final Map<UUID, IItemConflictReport> conflicts = new HashMap<UUID, IItemConflictReport>();
	/**
	 * Ancestor file system; stays null until initialize, so every ancestor lookup needs initialize
	 * to have run first.
	 */
	private PartialFileSystemView ancestorFileView;
	/**
	 * Cached local copies of file contents, keyed first by item id and then by state id, so each
	 * revision of a file is downloaded at most once until dispose.
	 */
	private final Map<UUID, Map<UUID, DisposableInputStreamProvider>> buffers = new HashMap<UUID, Map<UUID, DisposableInputStreamProvider>>();
	/**
	 * Remote file system view; like the ancestor view, it is null until initialize runs.
	 */
	private RemoteFileSystemView remoteFileView;

	public ComponentResourceMappingContext(
			SCMWorkspaceConnectionState connection,
			IComponentHandle handle, Collection<ICopyFileArea> copyFileAreasToUpdate) {
		this.connection = connection;
		this.componentHandle = handle;
		this.copyFileAreasToUpdate = copyFileAreasToUpdate;
	}

	public IWorkspaceConnection getConnection() {
		return connection.getConnection();
	}

	/**
	 * Must be called before initialize, because the discard search and the remote view both read
	 * the conflicts gathered here.
	 */
	public void add(IItemConflictReport conflict) {
		conflicts.put(conflict.item().getItemId(), conflict);
	}

	/**
	 * Progress is split into 25-tick steps: choose the sets to discard, fetch the full component,
	 * then strip those sets from the ancestor view.
	 */
	public void initialize(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<UUID, IChangeSet> setsToDiscard = findSetsToDiscard(progress.newChild(25));
		
		IComponent component = (IComponent) getTeamRepository().itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(25));
		ancestorFileView = new PartialFileSystemView(connection.getConnection(), component);
		// The filter consumes setsToDiscard as the view offers change sets. A set found in the map
		// is excluded. An unknown set is also excluded while any target is still pending. Once
		// every target has been removed, unknown sets are kept and allDiscarded reports true.
		// Example: with targets {A, B}, an offered C is excluded, A is excluded and removed, B is
		// excluded and removed, and a later D is kept.
		ancestorFileView.discardChangeSets(new IChangeSetFilter() {
			@Override
			public boolean excludeChangeSet(IChangeSet changeSet) {
				boolean discard = setsToDiscard.remove(changeSet.getItemId()) != null;
				//If we discard everything we can leave early
				if(!discard && allDiscarded()) {
					return false;
				}
				//Otherwise exclude the cs
				return true;
			}

			@Override
			public boolean allDiscarded() {
				return setsToDiscard.isEmpty();
			}
		}, progress.newChild(25));
		
				
		// Built only after the discards, so the remote view is layered over the finished ancestor
		// state.
		remoteFileView = new RemoteFileSystemView(connection, component, ancestorFileView, conflicts);
	}
	
	/**
	 * Gathers every change set back to the conflicts' common ancestors, then keeps only those that
	 * must be stripped. Each step gets half of the progress.
	 */
	private Map<UUID, IChangeSet> findSetsToDiscard(SubMonitor progress) throws TeamRepositoryException {
		progress.setWorkRemaining(20);
		List<IChangeSet> changeSetsForAllConflict = fetchChangeSetsConveringConflicts(progress.newChild(10));
		Map<UUID, IChangeSet> changeSets = findChangeSetsToDiscard(changeSetsForAllConflict, progress.newChild(10));
		return changeSets;
	}

	/**
	 * Conflicts without a common ancestor state are concurrent adds, so their items are excluded
	 * from the start. Every other conflict records the state id that the ancestor view must end up
	 * at.
	 */
	private Map<UUID, IChangeSet> findChangeSetsToDiscard(List<IChangeSet> changeSetsForAllConflict, SubMonitor progress) {
		Map<UUID, IChangeSet> excludedChangeSets = new HashMap<UUID, IChangeSet>();
		Set<UUID> excludedUuids = new HashSet<UUID>();
		Map<UUID, UUID> ancestorStates = new HashMap<UUID, UUID>();
		for (IItemConflictReport conflict : conflicts.values()) {
			IVersionableHandle commonAncestorState = conflict.getCommonAncestorState();
			if(commonAncestorState == null) {
				excludedUuids.add(conflict.item().getItemId());
				continue;
			}
			ancestorStates.put(conflict.item().getItemId(), commonAncestorState.getStateId());
		}
		
		// The collected list is walked from its last element back to its first. Each excluded set
		// adds all of its items to excludedUuids, so exclusion spreads. Example: set P changes
		// conflicted item X away from its ancestor state and also touches Y. P is excluded, and
		// any set visited afterwards that changes Y is excluded too.
		for(ListIterator<IChangeSet> i = changeSetsForAllConflict.listIterator(changeSetsForAllConflict.size()); i.hasPrevious(); ) {
			IChangeSet changeSet = i.previous();
			if(shouldExcludeChangeSet(changeSet, excludedUuids, ancestorStates)) {
				excludeChangeSet(changeSet, excludedUuids);
				excludedChangeSets.put(changeSet.getItemId(), changeSet);
			}
		}
		
		return excludedChangeSets;
	}

	private void excludeChangeSet(IChangeSet changeSet, Set<UUID> excludedUuids) {
		for(Object o : changeSet.changes()) {
			IChange change = (IChange)o;
			excludedUuids.add(change.item().getItemId());
		}
	}

	/**
	 * A set is excluded when any of its changes touches an already excluded item, or starts from
	 * the recorded ancestor state of that item.
	 */
	private boolean shouldExcludeChangeSet(IChangeSet changeSet, Set<UUID> excludedUuids, Map<UUID, UUID> ancestorStates) {
		for(Object o : changeSet.changes()) {
			IChange change = (IChange)o;
			if(excludedUuids.contains(change.item().getItemId())) {
				return true;
			}
			UUID stateId = ancestorStates.get(change.item().getItemId());
			// For items without a conflict stateId is null, and equals(null) is false. Creations
			// have no before state and are skipped by the null check.
			if(change.beforeState() != null && change.beforeState().getStateId().equals(stateId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pages back through component history until every conflicted item's ancestor state has
	 * appeared as some change's after state and every concurrent add's creation has been seen, or
	 * until history runs out. The 1000-tick budget is halved for each page (500, 250, 125, and so
	 * on), so any number of pages fits inside the 2100 reserved.
	 */
	private List<IChangeSet> fetchChangeSetsConveringConflicts(SubMonitor progress) throws TeamRepositoryException {
		progress.setWorkRemaining(2100);
		int workLeft = 1000;
		List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
		Map<UUID, UUID> ancestorStates = new HashMap<UUID, UUID>();
		Set<UUID> conflictingAdds = new HashSet<UUID>();
		for (IItemConflictReport conflict : conflicts.values()) {
			IVersionableHandle commonAncestorState = conflict.getCommonAncestorState();
			if(commonAncestorState == null) {
				conflictingAdds.add(conflict.item().getItemId());
				continue;
			}
			ancestorStates.put(conflict.item().getItemId(), commonAncestorState.getStateId());
		}
		HistoryIterator iterator = new HistoryIterator(connection.getConnection(), componentHandle);
		while(!ancestorStates.isEmpty() || !conflictingAdds.isEmpty()) {
			int ticks = workLeft / 2;
			workLeft -= ticks;
			
			SubMonitor subProgress = progress.newChild(ticks);
			subProgress.beginTask("", 100);
			// Within each page's 100 ticks, 30 go to fetching the page and 1 to each change set
			// fetched from it.
			List<IChangeHistoryEntryChange> recentHist = iterator.nextEntry(subProgress.newChild(30));
			if(recentHist == null) {
				//History has been exhausted
				break;
			}
			// Each page is read from its last entry back to its first. Every change set is
			// recorded while anything is still outstanding.
			for(ListIterator<IChangeHistoryEntryChange> i = recentHist.listIterator(recentHist.size()); i.hasPrevious(); ) {
				IChangeHistoryEntryChange entry = i.previous();
				IChangeSet cs = iterator.getChangeSet(entry.changeSet(), subProgress.newChild(1));
				boolean recordCS = false;
				for(Iterator j = cs.changes().iterator(); j.hasNext(); ) {
					IChange change = (IChange)j.next();
					UUID itemId = change.item().getItemId();
					UUID ancestorStateId = ancestorStates.get(itemId);
					if(ancestorStateId != null) {
						IVersionableHandle afterState = change.afterState();
						if(afterState != null && afterState.getStateId().equals(ancestorStateId)) {
							ancestorStates.remove(itemId);
						}
					}
					if(change.beforeState() == null && conflictingAdds.contains(itemId)) {
						conflictingAdds.remove(itemId);
						recordCS = true;
					}
				}
				// The set that resolves the last outstanding item is recorded only if it created a
				// concurrent add. The break leaves this page, and the while condition then ends
				// the walk.
				if(!ancestorStates.isEmpty() || !conflictingAdds.isEmpty()) {
					changeSets.add(cs);
				} else {
					if(recordCS) {
						changeSets.add(cs);
					}
					break;
				}
			}
			subProgress.done();
		}
		return changeSets;
	}

	/**
	 * Returns the state reported by the resource's IShareable adapter, which is the version the
	 * local copy is based on. Returns null for resources that are not shared.
	 */
	public IVersionableHandle getLocalState(IResource resource, SubMonitor monitor) throws FileSystemException {
		IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
		if(shareable != null) {
			return shareable.getRemote(monitor);
		}
		return null;
	}

	private IShareable getShareable(IResource resource) {
		return (IShareable)resource.getAdapter(IShareable.class);
	}
	
	/**
	 * @param resource
	 * @param monitor 
	 * @return The ancestor state only if the resource is shared
	 * @throws FileSystemException
	 */
	public IVersionableHandle getAncestorState(IResource resource, SubMonitor monitor) throws FileSystemException {
		// A file starts its search at its parent with its own name as the path. A container starts
		// at itself with an empty path.
		IContainer parent;
		String searchPath;
		if(resource.getType() == IResource.FILE) {
			parent = resource.getParent();
			searchPath = resource.getName();
		} else {
			parent = (IContainer)resource;
			searchPath = "";
		}
		IVersionableHandle remote = null;
		monitor.setWorkRemaining(10);
		// Climbs parents until one reports a remote state, prepending the name of each unresolved
		// folder. Example: for B.java in folder a inside shared folder src, where a has no remote
		// state, searchPath becomes a/B.java relative to src. Reaching a parent without an
		// IShareable gives null.
		while(parent.getType() != IResource.ROOT && remote == null) {
			IShareable parentShareable = (IShareable)parent.getAdapter(IShareable.class);
			if(parentShareable == null) {
				return null;
			}
			remote = parentShareable.getRemote(monitor.newChild(1));
			if(remote == null) {
				searchPath = PathUtils.appendPath(parentShareable.getLocalPath().getName(), searchPath);
				parent = parent.getParent();
			}
		}
		if(remote != null) {
			try {
				// With an empty path the share root itself is the item, so its ancestor version is
				// fetched directly. Otherwise the share's ancestor path plus searchPath is
				// located. An item missing from the ancestor yields null.
				if(PathUtils.isEmptyPath(searchPath)) {
					return ancestorFileView.getItem(remote, monitor.newChild(1));
				}
				String shareRemotePath = ancestorFileView.getPath(remote, false, monitor.newChild(1));
				if(shareRemotePath == null) {
					return null;
				}
				return ancestorFileView.locate(PathUtils.appendPath(shareRemotePath, searchPath), monitor.newChild(1));
			} catch (ItemNotFoundException e) {
				return null;
			} catch (TeamRepositoryException e) {
				throw new FileSystemException(e);
			}
		}
		
		return null;
	}

	/**
	 * Remote counterpart of getLocalState; null when the resource has no IShareable.
	 */
	public IVersionableHandle getRemoteState(IResource resource, SubMonitor monitor) throws ComponentNotInWorkspaceException, TeamRepositoryException, FileSystemException {
		IShareable shareable = getShareable(resource);
		if(shareable != null) {
			return remoteFileView.getState(shareable, monitor);
		}
		return null;
	}

	/**
	 * Tries the local state first, then the ancestor view, then the remote view. A folder that
	 * exists on only one side still resolves.
	 */
	public IFolderHandle getFolderHandle(IContainer resource, SubMonitor monitor) throws TeamRepositoryException {
		monitor.setWorkRemaining(4);
		IVersionableHandle localState = getLocalState(resource, monitor.newChild(1));
		if(localState != null) {
			return (IFolderHandle)localState;
		}
		IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
		if(shareable != null) {
			IVersionableHandle state = ancestorFileView.getState(shareable, monitor.newChild(1));
			if(state instanceof IFolderHandle) {
				return (IFolderHandle)state;
			}
			state = remoteFileView.getState(shareable, monitor.newChild(1));
			if(state instanceof IFolderHandle) {
				return (IFolderHandle)state;
			}
		}
		return null;
	}

	/**
	 * For conflicted items the conflict report's common ancestor is used, which is null for
	 * concurrent adds. Other items come from the ancestor view, and null is returned when the item
	 * is absent there.
	 */
	public IVersionableHandle getAncestorState(IVersionableHandle handle, SubMonitor monitor) throws TeamRepositoryException {
		IItemConflictReport conflict = getConflict(handle);
		if(conflict != null) {
			return conflict.getCommonAncestorState();
		}
		try {
			return ancestorFileView.getItem(handle, monitor);
		} catch (ItemNotFoundException e) {
			return null;
		}
		
	}

	/**
	 * Returns the union of the folder's children in the ancestor and remote views as file or
	 * folder handles under the container. The set merges names present on both sides. A folder
	 * missing from either view contributes nothing from that view, and children that are neither
	 * files nor folders are skipped.
	 */
	public Collection<? extends IResource> members(IContainer container, SubMonitor monitor) throws FileSystemException, TeamRepositoryException {
		monitor.setWorkRemaining(3);
		IFolderHandle handle = getFolderHandle(container, monitor.newChild(1));
		Set<IResource> members = new HashSet<IResource>();
		if(handle instanceof IFolderHandle) {
			try {
				Map<String, IVersionableHandle> children = ancestorFileView.getChildren(handle, monitor);
				for (Map.Entry<String, IVersionableHandle> entry : children.entrySet()) {
					if(entry.getValue() instanceof IFileItemHandle) {
						members.add(container.getFile(new Path(entry.getKey())));
					} else if(entry.getValue() instanceof IFolderHandle) {
						members.add(container.getFolder(new Path(entry.getKey())));
					}	
				}
			} catch (ItemNotFoundException e) {
			}
			
			try {
				Map childEntries = remoteFileView.childEntries(handle, monitor.newChild(1));
				for (Object key : childEntries.keySet()) {
					String name = (String)key;
					if(childEntries.get(name) instanceof IFileItemHandle) {
						members.add(container.getFile(new Path(name)));
					} else if(childEntries.get(name) instanceof IFolderHandle) {
						members.add(container.getFolder(new Path(name)));
					}
				}
			} catch (ItemNotFoundException e) {
			}
		}
		return members;
	}

	/**
	 * Resolves the remote state, loads the full file item and returns cached storage for it.
	 * Non-files and unshared resources give null.
	 */
	public IStorage fetchRemoteContents(IResource resource,	SubMonitor monitor) throws TeamRepositoryException, FileSystemException {
		monitor.setWorkRemaining(3);
		IVersionableHandle state = getRemoteState(resource, monitor.newChild(1));
		IFileItem file = getFileItem(state, monitor.newChild(1));
		return getStorage(file, monitor.newChild(1));
	}

	/**
	 * On the first request for a given item and state, the content is downloaded into a local
	 * buffer. Later requests reuse that buffer until dispose, and each call wraps it in a new
	 * storage object.
	 */
	public IStorage getStorage(IFileItem file, IProgressMonitor monitor) throws FileSystemException {
		if(file != null) {
			try {
				DisposableInputStreamProvider buffer = getBuffer(file);
				if(buffer == null) {
					buffer = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(getTeamRepository(), file, file.getContent()), monitor);
					putBuffer(file, buffer);
				}
				return new InputStreamStorage(buffer);
			} catch (IOException e) {
				throw new FileSystemException(e);
			}
		}
		return null;
	}

	/**
	 * A complete IFileItem is returned as is, a bare file handle is fetched in full, and anything
	 * else, including null and folders, gives null.
	 */
	IFileItem getFileItem(IVersionableHandle state, SubMonitor monitor) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException {
		if(state instanceof IFileItem) {
			return (IFileItem)state;
		} else if(state instanceof IFileItemHandle) {
			return (IFileItem)SCMPlatform.getWorkspaceManager(getTeamRepository()).versionableManager().fetchCompleteState(state, monitor);
		}
		
		return null;
	}

	private ITeamRepository getTeamRepository() {
		return getConnection().teamRepository();
	}

	/**
	 * Same three steps as fetchRemoteContents, but the state comes from the ancestor lookup.
	 */
	public IStorage fetchAncestorContents(IResource resource, SubMonitor monitor) throws TeamRepositoryException, FileSystemException {
		monitor.setWorkRemaining(3);
		IVersionableHandle state = getAncestorState(resource, monitor.newChild(1));
		IFileItem file = getFileItem(state, monitor.newChild(1));
		return getStorage(file, monitor.newChild(1));
	}

	/**
	 * Creates the per-item map on first use, then stores the buffer under the file's state id.
	 */
	private void putBuffer(IFileItem file, DisposableInputStreamProvider buffer) {
		Map<UUID, DisposableInputStreamProvider> fileBuffers = buffers.get(file.getItemId());
		if(fileBuffers == null) {
			fileBuffers = new HashMap<UUID, DisposableInputStreamProvider>();
			buffers.put(file.getItemId(), fileBuffers);
		}
		fileBuffers.put(file.getStateId(), buffer);
	}

	private DisposableInputStreamProvider getBuffer(IFileItem file) {
		Map<UUID, DisposableInputStreamProvider> fileBuffers = buffers.get(file.getItemId());
		if(fileBuffers != null) {
			return fileBuffers.get(file.getStateId());
		}
		return null;
	}

	/**
	 * Disposes every cached buffer. A failure is logged and the loop goes on with the remaining
	 * buffers.
	 */
	public void dispose() {
		for(Map<UUID, DisposableInputStreamProvider> fileBuffers : buffers.values()) {
			for(DisposableInputStreamProvider buffer : fileBuffers.values()) {
				try {
					buffer.dispose();
				} catch (IOException e) {
					StatusUtil.log(this, e);
				}
			}
		}
	}

	/**
	 * A conflicted item always counts as locally changed. Otherwise the local state is compared
	 * with the ancestor state through sameState.
	 */
	public boolean hasLocalChange(IResource resource, SubMonitor progress) throws FileSystemException, TeamRepositoryException {
		progress.setWorkRemaining(3);
		IVersionableHandle local = getLocalState(resource, progress.newChild(1));
		if(local != null && isConflict(local)) {
			return true;
		}
		IVersionableHandle ancestor = getAncestorState(resource, progress.newChild(1));
		return !SCMResourceMappingContext.sameState(local, ancestor);
	}

	private boolean isConflict(IVersionableHandle handle) {
		if(getConflict(handle) != null) {
			return true;
		}
		return false;
	}

	IItemConflictReport getConflict(IVersionableHandle handle) {
		return conflicts.get(handle.getItemId());
	}

	/**
	 * Mirror of hasLocalChange: a conflicted ancestor counts as changed; otherwise the ancestor
	 * state is compared with the remote state.
	 */
	public boolean hasRemoteChange(IResource resource, SubMonitor progress) throws TeamRepositoryException, FileSystemException {
		progress.setWorkRemaining(3);
		IVersionableHandle ancestor = getAncestorState(resource, progress.newChild(1));
		if(ancestor != null && isConflict(ancestor)) {
			return true;
		}
		IVersionableHandle remote = getRemoteState(resource, progress.newChild(1));
		return !SCMResourceMappingContext.sameState(ancestor, remote);
	}

	/**
	 * Only conflicts that resolve to a file with a ResourceMapping adapter are returned. A lookup
	 * failure for one item is logged and the loop moves on to the next.
	 */
	public Collection<ResourceMapping> getConflictingMappings(SubMonitor monitor) {
		monitor.setWorkRemaining(conflicts.size());
		Collection<ResourceMapping> mappings = new ArrayList<ResourceMapping>(conflicts.size());
		for (IItemConflictReport conflict : conflicts.values()) {
			try {
				IResource resource = findResource(conflict.item(), monitor);
				if(resource != null && resource.getType() == IResource.FILE) {
					ResourceMapping mapping = getResourceMapping(resource);
					if(mapping != null) {
						mappings.add(mapping);
					}
				}
			} catch (FileSystemException e) {
				reportException(NLS.bind("An error occurred attempting to obtain a resource for item {0}", conflict.item().getItemId().getUuidValue()), e);
			} catch (TeamRepositoryException e) {
				reportException(NLS.bind("An error occurred attempting to obtain a resource for item {0}", conflict.item().getItemId().getUuidValue()), e);
			}
		}
		return mappings;
	}

	private ResourceMapping getResourceMapping(IResource resource) {
		return (ResourceMapping)resource.getAdapter(ResourceMapping.class);
	}

	/**
	 * Tries three strategies in turn. First the item itself is looked up in the copy file areas.
	 * Then its ancestor path is shortened one segment at a time until some parent is found loaded.
	 * Finally its ancestry in the remote history is used.
	 */
	public IResource findResource(IVersionableHandle handle, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IResource resource = findResourceFromShareable(handle, progress.newChild(10));
		if(resource != null) {
			return resource;
		}
		
		String path = ancestorFileView.getPath(handle, false, progress.newChild(10));
		if(path != null) {
			String parentPath = path;
			String relativePath = "";
			IVersionable parent = null;
			// Each pass moves one segment from parentPath to relativePath. Example: for
			// src/a/B.java the first pass checks folder src/a with relative path B.java, and the
			// next pass checks src with a/B.java. Work is reset on every pass so that deep paths
			// still report progress.
			while(!PathUtils.isEmptyPath(parentPath)) {
				progress.setWorkRemaining(100);
				relativePath = PathUtils.appendPath(PathUtils.getBaseName(parentPath), relativePath);
				parentPath = PathUtils.getParentFolderPath(parentPath);
				parent = ancestorFileView.locate(parentPath, progress.newChild(5));
				resource = findResourceFromShareable(parent, progress.newChild(5));
				if(resource != null) {
					if(resource.getType() == IResource.FILE) {
						//Can't create a sub-path of a file
						return null;
					}
					if(handle instanceof IFileItemHandle) {
						return ((IContainer)resource).getFile(new Path(relativePath));
					} else if(handle instanceof IFolderHandle) {
						return ((IContainer)resource).getFolder(new Path(relativePath));
					}
				}
			}
		}
		return findResourceForRemoteHandle(handle, progress);
	}

	/**
	 * Only one handle is requested, so the single report is at index 0. Its last pair is taken as
	 * the item itself, and the walk moves toward index 0, prepending each name until a loaded
	 * container is found. With no pairs, or no loaded ancestor, the result is null.
	 */
	private IResource findResourceForRemoteHandle(IVersionableHandle handle, SubMonitor progress) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException, FileSystemException {
		List reports = remoteFileView.determineAncestorsInHistory(Collections.singletonList(handle), progress.newChild(5));
		IAncestorReport ancestorReport = (IAncestorReport)reports.get(0);
		List ancestors = ancestorReport.getNameItemPairs();
		if(ancestors.size() > 0) {
			String relativePath = ((INameItemPair)ancestors.get(ancestors.size() - 1)).getName();
			for(int i = ancestors.size() - 2; i >= 0; i--) {
				INameItemPair nameItemPair = (INameItemPair)ancestors.get(i);
				IResource resource = findResourceFromShareable(nameItemPair.getItem(), progress.newChild(10));	
				if(resource != null) {
					if(resource.getType() == IResource.FILE) {
						//Can't create a sub-path of a file
						return null;
					}
					if(handle instanceof IFileItemHandle) {
						return ((IContainer)resource).getFile(new Path(relativePath));
					} else if(handle instanceof IFolderHandle) {
						return ((IContainer)resource).getFolder(new Path(relativePath));
					}
				}
				relativePath = PathUtils.appendPath(nameItemPair.getName(), relativePath);
			}

			return null;
		}
		return null;
	}

	/**
	 * Creates a Sandbox for each copy file area in turn and asks it for the shareable of this item
	 * in this component.
	 */
	private IResource findResourceFromShareable(IVersionableHandle handle, IProgressMonitor monitor) throws FileSystemException {
		for (ICopyFileArea cfa : copyFileAreasToUpdate) {
			Sandbox sandbox = new Sandbox(cfa);
			IShareable shareable = sandbox.findShareable(getConnection().getContextHandle(), componentHandle, handle, monitor);
			if(shareable != null) {
				Object adapter = shareable.getAdapter(IResource.class);
				if (adapter instanceof IResource) {
					IResource resource = (IResource)adapter;
					return resource;
				}			
			}	
		}
		return null;
	}

	/**
	 * Builds a local side (ancestor against the workspace file) and a remote side (ancestor
	 * against the remote revision), then combines them into a ThreeWayDiff. Only files are
	 * handled. The result is null when neither side has changed.
	 */
	public IDiff getDiff(IResource resource, SubMonitor monitor) throws FileSystemException, TeamRepositoryException {
		if(resource.getType() != IResource.FILE) {
			return null;
		}
		IFileRevision ancestorRevision = null;
		IVersionableHandle ancestorState = null;
		SCMResourceDiff local = null;
		SCMResourceDiff remote = null;
		if(hasLocalChange(resource, monitor.newChild(1))) {
			ancestorState = getAncestorState(resource, monitor.newChild(1));
			IVersionableHandle localState = getLocalState(resource, monitor.newChild(1));
			ancestorRevision = getFileRevision(ancestorState, monitor.newChild(1));
			IFileRevision after = FileRevision.getFileRevisionFor((IFile)resource);
			int flags = 256;
			int kind;
			// A side with no existing ancestor revision is an ADD. Otherwise it is a CHANGE if the
			// other revision exists and a REMOVE if it does not.
			if(ancestorRevision != null && ancestorRevision.exists()) {
				if(after != null && after.exists()) {
					kind = IDiff.CHANGE;
				} else {
					kind = IDiff.REMOVE;
				}
			} else {
				kind = IDiff.ADD;
			}
			IPath moveFromPath = null;
			IPath moveToPath = null;
			// The same item id on both sides means nothing moved. Otherwise a move-from path sets
			// 0x200 and a move-to path sets 0x400 on the flags.
			if(ancestorState != null && localState != null && ancestorState.sameItemId(localState)) {
				//We haven't moved
			} else {
				if(localState != null && (ancestorState == null || !ancestorState.sameItemId(localState))) {
					moveFromPath = getLocalMoveFromPath(resource, localState, monitor.newChild(1));
					if(moveFromPath != null) {
						flags |= 0x200;
					}
				}
				if(ancestorState != null && (localState == null || !ancestorState.sameItemId(localState))) {
					moveToPath = getLocalMoveToPath(resource, ancestorState, monitor.newChild(1));
					if(moveToPath != null) {
						flags |= 0x400;
					}
				}
			}
			local = new SCMResourceDiff(resource, kind, flags, ancestorRevision, after, moveFromPath, moveToPath);
			
			// The conflict is looked up with the local state when there is one, and with the
			// ancestor state otherwise.
			IVersionableHandle state = localState == null ? ancestorState : localState;
			IItemConflictReport conflict = conflicts.get(state.getItemId());
			if(conflict != null) {
				local.setConflict(conflict);
			}
		}
		
		if(hasRemoteChange(resource, monitor.newChild(1))) {
			// Reuses the ancestor state and revision already computed for the local side instead
			// of fetching them again.
			if(ancestorState == null) {
				ancestorState = getAncestorState(resource, monitor.newChild(1));
			}
			if(ancestorRevision == null) {
				ancestorRevision = getFileRevision(ancestorState, monitor.newChild(1));
			}
			IVersionableHandle remoteState = getRemoteState(resource, monitor.newChild(1));
			IFileRevision remoteRevision = getFileRevision(remoteState, monitor.newChild(1));
			int flags = 256;
			int kind;
			if(ancestorRevision != null && ancestorRevision.exists()) {
				if(remoteRevision != null && remoteRevision.exists()) {
					kind = IDiff.CHANGE;
				} else {
					kind = IDiff.REMOVE;
				}
			} else {
				kind = IDiff.ADD;
			}
			
			IPath moveFromPath = null;
			IPath moveToPath = null;
			if(ancestorState != null && remoteState != null && ancestorState.sameItemId(remoteState)) {
				//We haven't moved
			} else {
				if(remoteState != null && (ancestorState == null || !ancestorState.sameItemId(remoteState))) {
					moveFromPath = getRemoteMoveFromPath(resource, remoteState, monitor.newChild(1));
					// Unlike the local side, a remote move flag is set only when the computed path
					// differs from the resource's own full path.
					if(moveFromPath != null && !moveFromPath.equals(resource.getFullPath())) {
						flags |= 0x200;
					}
				}
				if(ancestorState != null && (remoteState == null || !ancestorState.sameItemId(remoteState))) {
					moveToPath = getRemoteMoveToPath(resource, ancestorState, monitor.newChild(1));
					if(moveToPath != null && !moveToPath.equals(resource.getFullPath())) {
						flags |= 0x400;
					}
				}
			}
			
			remote = new SCMResourceDiff(resource, kind, flags, ancestorRevision, remoteRevision, moveFromPath, moveToPath);
			IVersionableHandle state = remoteState == null ? ancestorState : remoteState;
			IItemConflictReport conflict = conflicts.get(state.getItemId());
			if(conflict != null) {
				remote.setConflict(conflict);
			}

		}
		if(local == null && remote == null) {
			return null;
		}
		return new ThreeWayDiff(local, remote);
	}

	/**
	 * Finds the ancestor item's version in the remote view and returns the full path of the
	 * workspace resource that the remote view maps it to.
	 */
	private IPath getRemoteMoveToPath(IResource resource, IVersionableHandle ancestorState, final SubMonitor monitor) throws ComponentNotInWorkspaceException, TeamRepositoryException, FileSystemException {
		try {
			IVersionable remoteItem = remoteFileView.getItem(ancestorState, monitor.newChild(1));
			if(remoteItem == null) {
				return null;
			}
			IShareable shareable = remoteFileView.getShareable(remoteItem, monitor.newChild(1));
			if(shareable == null) {
				return null;
			}
			Object adapter = shareable.getAdapter(IResource.class);
			if (!(adapter instanceof IResource)) {
				return null;
			}			

			return ((IResource)adapter).getFullPath();
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Builds the path from the workspace folder the remote view gives for the ancestor item's
	 * parent, plus the item's ancestor name.
	 */
	private IPath getRemoteMoveFromPath(IResource resource, IVersionableHandle remoteState, final SubMonitor monitor) throws TeamRepositoryException, FileSystemException {
		try {
			IVersionable ancestorItem = ancestorFileView.getItem(remoteState, monitor.newChild(1));
			if(ancestorItem == null) {
				return null;
			}
			IShareable shareable = remoteFileView.getShareable(ancestorItem.getParent(), monitor.newChild(1));
			if(shareable == null) {
				return null;
			}
			Object adapter = shareable.getAdapter(IResource.class);
			if (!(adapter instanceof IResource)) {
				return null;
			}			

			return ((IResource)adapter).getFullPath().append(ancestorItem.getName());
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns the path where the ancestor item is currently loaded in a copy file area, or null if
	 * it is not loaded.
	 */
	private IPath getLocalMoveToPath(IResource resource, IVersionableHandle ancestorState, final SubMonitor monitor) throws FileSystemException {
		IResource source = findResourceFromShareable(ancestorState, monitor.newChild(1));
		if(source != null) {
			return source.getFullPath();
		} 
		return null;
	}

	/**
	 * Climbs the ancestor-view parents of the item until one is loaded, prepending each parent's
	 * name. Example: item B.java under unloaded folder a inside loaded folder src gives src's full
	 * path plus a/B.java.
	 */
	private IPath getLocalMoveFromPath(IResource resource, IVersionableHandle localState, final SubMonitor monitor) throws TeamRepositoryException, FileSystemException {		
		try {
			IVersionable ancestorItem = ancestorFileView.getItem(localState, monitor.newChild(1));
			if(ancestorItem != null) {
				IFolderHandle parent = ancestorItem.getParent();
				String relativePath = ancestorItem.getName();
				while(parent != null) {
					IResource parentResource = findResourceFromShareable(parent, monitor.newChild(1));
					if(parentResource != null) {
						return parentResource.getFullPath().append(relativePath);
					}
					IVersionable parentItem = ancestorFileView.getItem(parent, monitor.newChild(1));
					relativePath = PathUtils.appendPath(parentItem.getName(), relativePath);
					parent = parentItem.getParent();
				}
				return null;
			}
			return null;
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Wraps the full file item in an SCMFileRevision tied to this context; non-files give null.
	 */
	private IFileRevision getFileRevision(IVersionableHandle state, SubMonitor monitor) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException {
		IFileItem fileItem = getFileItem(state, monitor);
		if(fileItem != null) {
			return new SCMFileRevision(this, fileItem);
		}
		return null;
	}

	private void reportException(String message, Exception e) {
		StatusUtil.log(this, message, e);
	}

}
