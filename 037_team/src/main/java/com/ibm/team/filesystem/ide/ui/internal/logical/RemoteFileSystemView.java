/*
 * Works out which remote state of a component matches a local shareable, and maps remote items
 * back to local shareables, taking pending conflicts into account. The connection supplies the
 * component's remote configuration and a logical conflict report. A map of item conflicts keyed by
 * item id and a partial ancestor view are passed in. getState tries, in order, a conflict's
 * proposed state, the workspace state found by resolving the local path remotely, matches in the
 * logical conflict report, and last the ancestor view. getItem and getShareable go the other way,
 * from a remote handle to its item or its loaded shareable.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RemoteFileSystemView {
    private final SCMWorkspaceConnectionState connection;
    private final IComponentHandle componentHandle;
    /**
     * Item conflict reports keyed by item id; getConflict looks handles up by item id, so any
     * state of a conflicted item counts as conflicted.
     */
    private final Map<UUID, IItemConflictReport> conflicts;
    private final PartialFileSystemView ancestorFileView;
	public RemoteFileSystemView(SCMWorkspaceConnectionState connection, IComponentHandle componentHandle, PartialFileSystemView ancestorFileView, Map<UUID, IItemConflictReport> conflicts) {
		this.connection = connection;
		this.componentHandle = componentHandle;
		this.ancestorFileView= ancestorFileView;
		this.conflicts = conflicts;
	}

    /**
     * Looked up from the connection for this component on every call; it throws when the component
     * is not in the workspace.
     */
    private IConfiguration getRemoteConfiguration() throws ItemNotFoundException, ComponentNotInWorkspaceException {
        return connection.getConnection().configuration(componentHandle);
    }

    /**
     * Returns the remote state to show for a shareable, or null. A conflicted local state wins:
     * its proposed contributor state is returned, unless the item has a pending change of type 8,
     * in which case the result is null. Otherwise the remotely resolved workspace state is
     * returned if it is conflicted or differs from the local state. The logical conflicts are
     * scanned only when the two states agree, and if none match, the ancestor view decides. Each
     * step uses one unit of the ten set here.
     */
    public IVersionableHandle getState(IShareable shareable, SubMonitor monitor) throws TeamRepositoryException {
		monitor.setWorkRemaining(10);
		IVersionableHandle localState = shareable.getRemote(monitor.newChild(1));
		if (localState != null) {
			IItemConflictReport conflict= getConflict(localState);
			if (conflict != null) {
				// the proposed state is only used when the conflicting item was not moved
				if (!isMoved(localState, monitor.newChild(1))) {
					return conflict.getProposedContributorState();
				}
				else {
					return null;
				}
			}
		}
		IVersionableHandle workspaceState= getWorkspaceState(shareable, monitor.newChild(1));
		if (workspaceState != null && isConflict(workspaceState)) {
			IItemConflictReport conflict= getConflict(workspaceState);
			return conflict.getProposedContributorState();
		} else {
			if (!SCMResourceMappingContext.sameState(workspaceState, localState)) {
				return workspaceState;
			}
		}
		// Computed at most once, and only when a conflict has no before state.
		String[] remotePath= null;
		ILogicalConflictReport conflictReport= getConflictReport(monitor.newChild(1));
		Collection logicalConflicts = conflictReport.conflicts();
		for (Object object : logicalConflicts) {
			if (object instanceof ILogicalConflict) {
				ILogicalConflict lc = (ILogicalConflict) object;
				if (lc.beforeState() == null) {
					if (remotePath == null) {
						remotePath= getWorkspacePath(workspaceState, monitor.newChild(1));
					}
					// pathsEqual needs both arrays to have the same length and compares them
					// segment by segment.
					if (pathsEqual(remotePath, lc.getPathHint())) {
						return lc.afterState();
					}
				} else if (lc.conflictType() == 10) {
					IVersionableHandle ancestorState= ancestorFileView.getState(shareable, monitor.newChild(1));
					if (ancestorState != null && ancestorState.sameStateId(lc.beforeState())) {
						return lc.afterState();
					}
				} else {
					// For other conflicts, a pending change of type 8 applies when its new path
					// hint overlaps the shareable's local path.
					Collection <ILogicalChange>pendingChanges= conflictReport.getPendingChanges(componentHandle, lc);
					for (ILogicalChange pc : pendingChanges) {
						if (pc.isChangeType(8)) {
							if (pathsOverlap(shareable, pc.getNewPathHint(), monitor.newChild(1))) {
								return pc.afterState();
							}
						}
					}
				}
			}
		}
		return ancestorFileView.getState(shareable, monitor.newChild(1));
	}

	/**
	 * A null or empty hint never overlaps; otherwise matching starts with the shareable itself
	 * against the last hint segment.
	 */
	private boolean pathsOverlap(IShareable shareable, String[] newPathHint, SubMonitor monitor) throws TeamRepositoryException {
		if (shareable == null || newPathHint == null || newPathHint.length == 0) {
			return false;
		}
		return pathsOverlap(shareable, newPathHint, newPathHint.length-1, monitor);
	}

	/**
	 * Walks up the local parents while their names match hint segments from right to left; running
	 * out of segments or of parents counts as an overlap. With hint [a, b, c] and local path
	 * .../a/b/c, the names c, b and a match, and segment -1 returns true. A share loaded under
	 * another name is compared by its remote root item's name instead, and that result is final
	 * without checking its parents.
	 */
	private boolean pathsOverlap(IShareable shareable, String[] newPathHint, int segment, SubMonitor monitor) throws TeamRepositoryException {
		if (segment < 0 || shareable == null) {
			return true;
		}
		if (shareable.getLocalPath().getName().equals(newPathHint[segment])) {
			return pathsOverlap(CoreShareablesUtil.getParent(shareable), newPathHint, segment-1, monitor);
		} else {
			if (shareable.isShare(monitor)) {
				IShare share= shareable.getShare(monitor);
				if (share.isLoadedWithAnotherName(monitor)) {
					IVersionable item= getRemoteConfiguration().fetchCompleteItem(share.getSharingDescriptor().getRootVersionable(), monitor);
					return item.getName().equals(newPathHint[segment]);
				}
			}
		}
		return false;
	}


	/**
	 * True when this component's logical conflict on the item has a pending change of type 8; the
	 * first such change is enough.
	 */
	private boolean isMoved(IVersionableHandle localState, IProgressMonitor monitor) throws TeamRepositoryException {
        ILogicalConflictReport conflictReport= getConflictReport(monitor);
		for (ILogicalConflict lc : conflictReport.conflicts()) {
			if (lc.item().sameItemId(localState) && lc.component().sameItemId(componentHandle)) {
					Collection <ILogicalChange>pendingChanges= conflictReport.getPendingChanges(componentHandle, lc);
					for (ILogicalChange pc : pendingChanges) {
						if (pc.isChangeType(8)) {
							return true;
						}
					}
			}
		}
		return false;
	}

	protected ILogicalConflictReport getConflictReport(IProgressMonitor monitor) throws TeamRepositoryException {
		return connection.getConflictReport(monitor);
	}

	/**
	 * Takes the first ancestor report for the state and keeps the non-empty names of its name-item
	 * pairs, in report order, as the path segments.
	 */
	private String[] getWorkspacePath(IVersionableHandle state, SubMonitor monitor) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException {
		List history = determineAncestorsInHistory(Collections.singletonList(state), monitor);
		IAncestorReport report= (IAncestorReport) history.get(0);
		report.getNameItemPairs();
		List<String> result = new ArrayList<String>();
		for (Object object : report.getNameItemPairs()) {
			INameItemPair pair = (INameItemPair) object;
			if (pair.getName() == null || pair.getName().length() <= 0) {
				continue;
			}
			result.add(pair.getName());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Both arrays must be non-null; segments are compared with equals, so case matters.
	 */
	private boolean pathsEqual(String[] path1, String[] path2) {
		if (path1.length != path2.length){
			return false;
		}
		for (int i = 0; i < path2.length; i++) {
			if (!path1[i].equals(path2[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the remote item at the shareable's local location by climbing to the nearest ancestor
	 * folder that has a remote handle, then resolving the rest of the path under it. A folder
	 * starts at itself with an empty path; a file starts at its parent with its own name. For file
	 * x in local-only folder f under remote folder g, the search path grows from x to f/x and is
	 * resolved under g.
	 */
	private IVersionableHandle getWorkspaceState(IShareable shareable, SubMonitor monitor) throws FileSystemException {
		monitor.setWorkRemaining(11);
		IShareable parent;
		String searchPath;
		if (shareable.getResourceType(monitor.newChild(1)) == ResourceType.FOLDER) {
			parent = shareable;
			searchPath= ""; //$NON-NLS-1$
		} else {
			parent = CoreShareablesUtil.getParent(shareable);
			searchPath = shareable.getLocalPath().getName();
		}
		IVersionable remote= null;
		try {
			while (shareable != null && remote == null) {
				IShareable parentShareable = (IShareable) parent.getAdapter(IShareable.class);
				// A parent that does not adapt to IShareable ends the search with no state.
				if (parentShareable == null) {
					return null;
				}
				IVersionableHandle handle = parentShareable.getRemote(monitor.newChild(1));
				// A parent with no remote handle has its name prepended to the path, and the
				// search moves up a level.
				if(handle == null){
					searchPath = PathUtils.appendPath(parentShareable.getLocalPath().getName(), searchPath);
				} else {
					try {
						// If the handle's item is not found remotely, it is skipped and the climb
						// goes on.
						remote = getRemoteConfiguration().fetchCompleteItem(handle, monitor.newChild(1));
					}catch(ItemNotFoundException e) {
					}
				}
				// walk up one level; the loop ends at the root
				shareable = CoreShareablesUtil.getParent(parentShareable);
				parent = shareable;
			}
			if (remote != null) {
				try {
					// An empty path means the folder that was found is itself the result, as for a
					// folder shareable whose own remote item was fetched.
					if (PathUtils.isEmptyPath(searchPath)) {
						return remote;
					}
					// A segment that does not resolve gives null; other repository errors are
					// rethrown as FileSystemException.
					return getRemoteConfiguration().resolvePath((IFolderHandle)remote, PathUtils.getSegments(searchPath), monitor.newChild(1));
				}catch(ItemNotFoundException e) {
				}
			}
		}catch(TeamRepositoryException e) {
			throw new FileSystemException(e);
		}
		return null;
	}

	private boolean isConflict(IVersionableHandle handle) {
		if (getConflict(handle) != null) {
			return true;
		}
		return false;
	}

	/**
	 * A null handle has no conflict.
	 */
	IItemConflictReport getConflict(IVersionableHandle handle) {
		if (handle == null) {
			return null;
		}
		return conflicts.get(handle.getItemId());
	}

	public Map childEntries(IFolderHandle folderHandle, IProgressMonitor monitor) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException {
		return getRemoteConfiguration().childEntries(folderHandle, monitor);
	}
	public List determineAncestorsInHistory(List<IVersionableHandle> versionableHandles, IProgressMonitor monitor) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException {
		return getRemoteConfiguration().determineAncestorsInHistory(versionableHandles, monitor);
	}

	/**
	 * For a conflicted item that has a pending change of type 8 in this component, the complete
	 * after state of that change is fetched through the repository's versionable manager;
	 * otherwise the item comes from the remote configuration.
	 */
	public IVersionable getItem(IVersionableHandle handle, SubMonitor monitor) throws ItemNotFoundException, ComponentNotInWorkspaceException, TeamRepositoryException {
		IItemConflictReport conflict = getConflict(handle);
		if (conflict != null) {
			ILogicalConflictReport conflictReport= getConflictReport(monitor);
			for (ILogicalConflict lc : conflictReport.conflicts()) {
				if (lc.item().sameItemId(handle) && lc.component().sameItemId(componentHandle)) {
						Collection <ILogicalChange>pendingChanges= conflictReport.getPendingChanges(componentHandle, lc);
						for (ILogicalChange pc : pendingChanges) {
							if (pc.isChangeType(8)) {
								IVersionableHandle afterState= pc.afterState();
								IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(connection.getConnection().teamRepository()).versionableManager();
								return versionableManager.fetchCompleteState(afterState,monitor.newChild(1));
							}
						}
				}
			}
		}
		return getRemoteConfiguration().fetchCompleteItem(handle, monitor);
	}

	/**
	 * Maps a remote handle to a loaded shareable. It climbs the remote parent folders, building
	 * the path below them, until it finds a folder loaded as a resource. For file c in folder b
	 * inside loaded folder a, the relative path grows from c to b/c, and the result is looked up
	 * at a's full path plus b/c. Null is returned when the climb passes the root without finding a
	 * loaded folder.
	 */
	public IShareable getShareable(IVersionableHandle handle, SubMonitor monitor) throws TeamRepositoryException {
		IFolderHandle folder;
		String relativePath;
		if (handle instanceof IFolderHandle) {
			folder= (IFolderHandle) handle;
			relativePath="";
		} else {
			IVersionable item= getItem(handle,monitor);
			folder= item.getParent();
			relativePath= item.getName();
		}
		while (folder != null) {
			IShareable folderShareable= findShareable(folder,monitor);
			if (folderShareable != null) {
				return FileSystemCore.getSharingManager().findShareable(folderShareable.getFullPath().append(relativePath), ResourceType.getResourceType(handle));
			}
			IVersionable item= getItem(folder, monitor);
			folder = item.getParent();
			relativePath= PathUtils.appendPath(item.getName(),relativePath);
		}
        return null;
	}
    
    /**
     * Returns the first shareable for the folder, in the set's iteration order, that adapts to
     * IResource, or null if none does.
     */
    private IShareable findShareable(IFolderHandle folder, SubMonitor monitor) throws FileSystemException {
    	Set<IShareable> shareables = CoreShareablesUtil.findShareables(connection.getConnection().getContextHandle(), componentHandle, folder, monitor.newChild(1));
        for (IShareable shareable : shareables) {
            if (shareable.getAdapter(IResource.class)!=null) {
                return shareable;
            }
        }
        return null;
    }


}
