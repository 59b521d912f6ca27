package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.ManagedFileSystem;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Eclipse team hook for resources in managed file stores. Returning false lets the platform
 * perform its default operation. Returning true means the hook did the work, with failures
 * reported through the tree.
 */
public class MoveDeleteHook implements IMoveDeleteHook {

	@Override
	public boolean deleteFile(IResourceTree tree, IFile file, int updateFlags, IProgressMonitor monitor) {
		return deleteResource(tree, file, updateFlags, monitor);
	}

	@Override
	public boolean deleteFolder(IResourceTree tree, IFolder folder, int updateFlags, IProgressMonitor monitor) {
		return deleteResource(tree, folder, updateFlags, monitor);
	}

	private boolean deleteResource(IResourceTree tree, IResource resource, int updateFlags, IProgressMonitor monitor) {
		try {
			IFileStore store = EFS.getStore(resource.getLocationURI());

			ManagedFileStore managedStore = null;
			if (store instanceof ManagedFileStore) {
				managedStore = (ManagedFileStore) store;
			}

			// Resources outside managed stores get the platform default delete.
			if (managedStore == null)
				return false;

			SubMonitor progress = SubMonitor.convert(monitor, 100);
			// The children of the share are locked for the duration of the standard delete, and
			// batching ends in finally even if the delete throws. Progress is split 10/80/10.
			CFALockUtil.LockResult lock = CFALockUtil.createAndLockForUpdateOfChildren(managedStore.getCfaPath(),
					managedStore.getLocalPath(), true, progress.newChild(10));

			try {
				if (resource instanceof IFolder) {
					tree.standardDeleteFolder((IFolder) resource, updateFlags, progress.newChild(80));
				} else {
					tree.standardDeleteFile((IFile) resource, updateFlags, progress.newChild(80));
				}
			} finally {
				CFALockUtil.endBatching(lock, progress.newChild(10));
			}

			return true;
		} catch (FileSystemClientException e) {
			// Exceptions are logged and false returned, so the platform falls back to its default
			// delete.
			StatusUtil.log(this, e);
		} catch (CoreException e) {
			StatusUtil.log(this, e);
		}

		return false;
	}

	@Override
	public boolean deleteProject(IResourceTree tree, IProject project, int updateFlags, IProgressMonitor monitor) {
		if (!trackingChanges())
			return false;

		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			URI uri = project.getDescription().getLocationURI();
			if (uri == null)
				return false;

			ManagedFileSystem.ManagedLocation location = ManagedFileSystem.expandUri(uri);
			SharingManager sm = SharingManager.getInstance();
			ISandbox sandbox = sm.getSandbox(location.getCfaRoot(), false);
			IPath localPath = location.getSharePath();

			AbstractLock lock = CFALockUtil.createAndLockForUpdate(location.getCfaRoot(), location.getSharePath(),
					true, progress.newChild(1));
			// A null lock skips all copy file area updates.
			if (lock != null) {
				try {
					CopyFileArea copyFileArea = CopyFileAreaManager.instance.getExistingCopyFileArea(sandbox
							.getRoot());
					IShare share = copyFileArea.getShare(localPath);
					// A share path as long as localPath means the project is the share root
					// itself, so the whole share is forgotten. Otherwise only the tree information
					// below it is dropped.
					if (share.getPath().segmentCount() == localPath.segmentCount()) {
						// we need to forget this
						copyFileArea.forget(localPath, progress.newChild(98));
					} else {
						boolean delete;
						// Same content rule as project deletion: an open project loses its content
						// unless NEVER_DELETE_PROJECT_CONTENT is set. A closed project loses it
						// only with ALWAYS_DELETE_PROJECT_CONTENT.
						if (project.isOpen())
							delete = ((updateFlags & IResource.NEVER_DELETE_PROJECT_CONTENT) == 0);
						else
							delete = ((updateFlags & IResource.ALWAYS_DELETE_PROJECT_CONTENT) != 0);

						if (delete)
							copyFileArea.deleteTreeInfo(localPath, false, progress.newChild(98));
					}
				} finally {
					CFALockUtil.endBatching(lock, progress.newChild(1));
				}
			}
		} catch (CoreException e) {
			tree.failed(FileSystemStatus.getStatusFor(e));
		}

		progress.done();

		// Always false, so the platform still performs the default project delete. This hook only
		// updates copy file area data first.
		return false;
	}

	@Override
	public boolean moveFile(IResourceTree tree, IFile source, IFile destination, int updateFlags, IProgressMonitor monitor) {
		return moveResource(tree, source, destination, updateFlags, monitor);
	}

	@Override
	public boolean moveFolder(IResourceTree tree, IFolder source, IFolder destination, int updateFlags, IProgressMonitor monitor) {
		return moveResource(tree, source, destination, updateFlags, monitor);
	}

	private boolean moveResource(IResourceTree tree, IResource source, IResource destination, int updateFlags, IProgressMonitor monitor) {
		try {
			IFileStore sourceStore = EFS.getStore(source.getLocationURI());
			IFileStore destinationStore = EFS.getStore(destination.getLocationURI());

			ManagedFileStore managedSource = null;
			if (sourceStore instanceof ManagedFileStore) {
				managedSource = (ManagedFileStore) sourceStore;
			}

			if (managedSource == null)
				return false;

			ManagedFileStore managedDestination = null;
			if (destinationStore instanceof ManagedFileStore) {
				managedDestination = (ManagedFileStore) destinationStore;
			}

			SubMonitor progress = SubMonitor.convert(monitor, 100);
			CFALockUtil.LockResult lock;

			// Both roots are locked when the destination is managed as well; otherwise only the
			// source root is.
			if (managedDestination == null) {
				lock = CFALockUtil.createAndLockForUpdateOfChildren(managedSource.getCfaPath(), managedSource.getLocalPath(), true, progress.newChild(10));
			} else {
				lock = CFALockUtil.createAndLockForUpdateOfChildren(Arrays.asList(new IPath[] { managedSource.getCfaPath(), managedDestination.getCfaPath() }),
						Arrays.asList(new IPath[] { managedSource.getLocalPath(), managedDestination.getLocalPath() }), true, progress.newChild(10));
			}

			try {
				if (source instanceof IFolder) {
					tree.standardMoveFolder((IFolder) source, (IFolder) destination, updateFlags, progress.newChild(80));
				} else {
					tree.standardMoveFile((IFile) source, (IFile) destination, updateFlags, progress.newChild(80));
				}
			} finally {
				CFALockUtil.endBatching(lock, progress.newChild(10));
			}

			return true;
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
		} catch (CoreException e) {
			StatusUtil.log(this, e);
		}

		return false;
	}

	@Override
	public boolean moveProject(IResourceTree tree, IProject source, IProjectDescription description, int updateFlags, IProgressMonitor monitor) {
		SharingManager sm = SharingManager.getInstance();
		URI src = source.getLocationURI();
		// Only projects located in the source control scheme are handled; all others get the
		// default move.
		if (!"sourcecontrol".equals(src.getScheme()))
			return false;

		URI targetURI = description.getLocationURI();
		boolean equal = src.equals(targetURI);
		boolean managed;
		if (targetURI == null)
			managed = false;
		else {
			managed = "sourcecontrol".equals(targetURI.getScheme());
			/* catch some error cases here that better be caught elsewhere */
			if (!equal && managed)
				return false;
		}

		/* performance hot spot */
		/* we have several different representations of resources of the source control scheme
		 * equivalent to EFS Filestore, but for performance reasons we do not use real file stores.
		 * We have:
		 *    - URIs
		 *    - Absolute workspace relative paths
		 *    - Paths relative to sharings
		 *    - EFS Filestores
		 *    
		 *  Given this, go back from the source URI to the absolute workspace relative paths and bases.
		 */
		
		IPath cfaPath;
		IPath srcSharePath, sharePath;
		URI uri, intermediate;
		try {
			IFileStore rootStore = EFS.getStore(ResourcesPlugin.getWorkspace().getRoot().getLocationURI());
			IPath fullPath = new Path(src.getPath());
			int numSegments;
			// The path after the scheme encodes the copy file area root. The first segment is
			// "default", or the number of segments in the root path. For example,
			// /2/home/ws/MyProject gives numSegments 2, cfaPath /home/ws and srcSharePath
			// /MyProject. A root equal to the IDE work area root is treated as null, the same as
			// "default".
			if (fullPath.segment(0).equals("default")) {
				numSegments = 0;
				cfaPath = null;
			} else {
				numSegments = Integer.parseInt(fullPath.segment(0));
				cfaPath = fullPath.removeLastSegments(fullPath.segmentCount() - numSegments - 1).removeFirstSegments(1).makeUNC(fullPath.isUNC()).makeAbsolute();
				if (cfaPath.equals(sm.getIDEWorkAreaRoot()))
					cfaPath = null;
			}
			srcSharePath = fullPath.removeFirstSegments(numSegments + 1);
			srcSharePath = srcSharePath.setDevice(null).makeUNC(false).makeAbsolute();
					
			IFileStore srcBaseStore;
			
			if (src.getQuery() == null) {
				/* no base has been specified, uses local application area as base */
				if (cfaPath == null) {
					srcBaseStore = EFS.getStore(URIUtil.toURI(sm.getIDEWorkAreaRoot().append(srcSharePath)));
				} else {
					srcBaseStore = EFS.getStore(URIUtil.toURI(cfaPath.append(srcSharePath)));
				}
			} else {
				srcBaseStore = EFS.getStore(new URI(src.getQuery()));
			}
			
			IFileStore cfaRootStore = srcBaseStore;
			// Walk up one parent per share path segment from the base to reach the copy file area
			// root. For example, base /home/ws/MyProject with share /MyProject gives /home/ws.
			for (int i = srcSharePath.segmentCount(); i != 0; i--) {
				cfaRootStore = cfaRootStore.getParent();
			}

			/** calculate target URI */
			sharePath = Path.EMPTY;
			// For a managed target the base is its query, or null. For an unmanaged target it is
			// the target location itself, where null means the default workspace location.
			URI baseStoreURI = managed ? ((targetURI.getQuery() == null) ? null : new URI(targetURI.getQuery())) : targetURI;
			URI intermediateBaseStoreURI = baseStoreURI;
			
			IFileStore baseStore = null;
			// Shortcut case: there is no base and the share is a single segment, or the base is
			// the workspace root child named after the source. The assignment inside the condition
			// runs only when baseStoreURI is non-null. So baseStore is still null below only when
			// baseStoreURI is null.
			if (!((baseStoreURI == null && srcSharePath.segmentCount() == 1) || (baseStoreURI != null && rootStore.getChild(source.getName()).equals(
					baseStore = EFS.getStore(baseStoreURI))))) {
				
				if (baseStore == null) {
					/*
					 * we move to a new place but with possible the same base.
					 * Calculate the base from the source.
					 */
					if (baseStoreURI == null) {
						baseStore = rootStore.getChild(srcSharePath);
					} else {
						baseStore = EFS.getStore(baseStoreURI);
					}
				}
				
				/* we calculate the share path */
				IFileStore currentStore = baseStore;
				// Rebuild the share path by prepending names while climbing to the copy file area
				// root. For example, root /home/ws and base /home/ws/a/b give /a/b. Reaching the
				// file system top without meeting the root means the target lies outside it, which
				// is reported as an error.
				while (true) {
					if (currentStore.equals(cfaRootStore))
						break;
					sharePath = new Path(null, currentStore.getName()).append(sharePath);
					currentStore = currentStore.getParent();
					if (currentStore == null) {
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(4,
								NLS.bind(Messages.MoveDeleteHook_0, baseStore.toString()), null));
					}
				}
				sharePath = sharePath.setDevice(null).makeUNC(false).makeAbsolute();
				// With no explicit base and a new share path, the new target directory becomes the
				// base.
				if (baseStoreURI == null && !sharePath.equals(srcSharePath)) {
					/*
					 * share path changed but base not explicitly set. Set base to be the new target
					 * directory itself. 
					 */
					baseStoreURI = baseStore.toURI();
				}
			} else {
				/* this is a performance shortcut to directly move below the copy file area root.
				 * This is not really needed and may be removed to keep code simpler.
				 */
				sharePath = Path.EMPTY;
				IFileStore currentStore = rootStore.getChild(description.getName());
				while (true) {
					if (currentStore.equals(cfaRootStore))
						break;
					sharePath = new Path(null, currentStore.getName()).append(sharePath);
					currentStore = currentStore.getParent();
					if (currentStore == null) {
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(4,
								NLS.bind(Messages.MoveDeleteHook_0, rootStore.getChild(description.getName()).toString()), null));
					}
				}
				sharePath = sharePath.setDevice(null).makeUNC(false).makeAbsolute();
				baseStoreURI = null;
				/* and intermediate should now be relative */
				if (!managed)
					intermediateBaseStoreURI = cfaRootStore.getChild(sharePath).toURI();
			}

			uri = ManagedFileSystem.getManagedURI(cfaPath, sharePath, baseStoreURI);
			intermediate = ManagedFileSystem.getManagedURI(cfaPath, srcSharePath, intermediateBaseStoreURI);
		} catch (CoreException e) {
			tree.failed(FileSystemStatus.getStatusFor(e));
			// Returning true after tree.failed keeps the platform from running its default move
			// with a half-computed location.
			return true;
		} catch (URISyntaxException e) {
			tree.failed(FileSystemStatus.getStatusFor(e));
			return true;
		}

		// The computed URI equals the source, so nothing needs moving beyond the default.
		if (uri.equals(src)) {
			/* no effective change: perform default move */
			return false;
		}

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// When the location changes, the description must point at the new managed URI before the
		// standard move. When only the name changes, the URI is set afterwards together with
		// movedProjectSubtree.
		if (!equal)
			description.setLocationURI(uri);

		/* deactivate the sync change monitoring, we will have to repair things anyway */
		sm.disableChangeMonitoring();
		try {
			/* first perform the move on the level just above the Share (e.g. /1/MyProject2) */
			tree.standardMoveProject(source, description, updateFlags, progress.newChild(50));
		} finally {
			// Re-enabled in finally so a failing standard move never leaves change monitoring off.
			sm.enableChangeMonitoring();
		}

		/* this is the simplest possibility for pretty much any kind of project move (rename/location change)
		 * Just move all the file system stuff if needed. The ResourcesPlugin resource callbacks will resync
		 * the sharing and fix up the changes. We could consider just disabling the sharing and redefine it
		 * but why bother?
		 */
		if (!sharePath.equals(srcSharePath)) {
			// Resets the scale so the move and the repair each get half of what remains.
			progress.setWorkRemaining(100);
			try {
				EFS.getStore(intermediate).move(EFS.getStore(uri), EFS.NONE, progress.newChild(50));
			} catch (CoreException e) {
				tree.failed(FileSystemStatus.getStatusFor(e));
				return true;
			}
		}

		IProject dest = source.getWorkspace().getRoot().getProject(description.getName());
		if (equal) {
			/* maybe we need to change the source location URIs */
			description.setLocationURI(uri);
			tree.movedProjectSubtree(dest, description);
		}

		// Pending changes are recomputed for the moved share, with a null root meaning the IDE
		// work area root.
		if (sm.isChangeMonitoringEnabled()) {
			if (cfaPath == null)
				cfaPath = sm.getIDEWorkAreaRoot();
	
			/* and repair the file structure */
			try {
				IShareable shareable = sm.findShareable(sm.getSandbox(cfaPath, false), sharePath, ResourceType.FOLDER);
				LocalChangeTracker.computePendingChanges(shareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, progress.newChild(50));
			} catch (FileSystemClientException e) {
				tree.failed(FileSystemStatus.getStatusFor(e));
				return true;
			}
		}

		/* no more default operations to perform */
		return true;
	}

	/**
	 * simple utility method that checks for preconditions to be satisfied before we start
	 * to track changes to shared content
	 * 
	 * @return true if the change can be performed
	 */
	private boolean trackingChanges() {
		// Project delete bookkeeping runs only while change monitoring is on and the file system
		// core is running.
		if (!SharingManager.getInstance().isChangeMonitoringEnabled() || FileSystemCore.isShutDown())
			return false;

		return true;
	}
}
