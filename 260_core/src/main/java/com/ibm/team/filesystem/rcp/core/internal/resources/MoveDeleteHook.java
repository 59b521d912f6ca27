/*
 * Lets Eclipse move and delete resources whose location resolves to a ManagedFileStore while
 * keeping copy file area bookkeeping in step. For file and folder deletes and moves, a copy file
 * area lock is taken, the resource tree does the standard work, and the lock is released in
 * finally. After that, deregisterProject queues the owning project for unmapping if it no longer
 * touches any share. Project deletes only forget shares and always leave the delete to Eclipse.
 * Project moves rebuild a managed URI from the source URI's path layout, move with change
 * monitoring off, and then recompute pending changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.ManagedFileSystem;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaUtil;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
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
 * Handles moves and deletes of managed resources.
 */
@SuppressWarnings("restriction")
public class MoveDeleteHook implements IMoveDeleteHook {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.resources.team.IMoveDeleteHook#deleteFile(org.eclipse.core.resources.team.IResourceTree, org.eclipse.core.resources.IFile, int,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean deleteFile(IResourceTree tree, IFile file, int updateFlags, IProgressMonitor monitor) {
        // Files and folders share one path; deleteResource tells them apart.
        return deleteResource(tree, file, updateFlags, monitor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.resources.team.IMoveDeleteHook#deleteFolder(org.eclipse.core.resources.team.IResourceTree, org.eclipse.core.resources.IFolder, int,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean deleteFolder(IResourceTree tree, IFolder folder, int updateFlags, IProgressMonitor monitor) {
        return deleteResource(tree, folder, updateFlags, monitor);
    }

    /**
     * Returns false for resources outside a managed store, so Eclipse deletes them itself; returns
     * true after handling the delete. Exceptions are logged and false is returned, which leaves
     * the operation to Eclipse's default handling.
     */
    private boolean deleteResource(IResourceTree tree, IResource resource, int updateFlags, IProgressMonitor monitor) {
        try {
            IFileStore store = EFS.getStore(resource.getLocationURI());
            ManagedFileStore managedStore = null;
            if (store instanceof ManagedFileStore) {
                managedStore = (ManagedFileStore)store;
            }
            if (managedStore == null)
                return false;
            // Folder budget: 10 for the lock, 5 for forgetting shares, 65 for the delete, 5 plus 5
            // for symlink cleanup and 10 for unlocking. The file branch uses 70 for its delete.
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            CFALockUtil.LockResult lock = CFALockUtil.createAndLockForUpdateOfChildren(managedStore.getCfaPath(),
                    managedStore.getLocalPath(), true, progress.newChild(10));
            try {
                if (resource instanceof IFolder) {
                    IFolder folder = (IFolder)resource;
                    /* make sure we forget about any share that may be nested below the folder being deleted */
                    IShareable shareable = (IShareable)folder.getAdapter(IShareable.class);
                    if (shareable != null) {
                        URI uri = folder.getLocationURI();
                        ManagedFileSystem.ManagedLocation location = ManagedFileSystem.expandUri(uri);
                        IRelativeLocation localPath = location.getSharePath();
                        // The copy file area is only touched when at least one share lies under
                        // the folder's share path.
                        if (!CopyFileAreaUtil.getNestedShares(shareable, localPath).isEmpty()) {
                            SharingManager sm = SharingManager.getInstance();
                            ISandbox sandbox = sm.getSandbox(location.getCfaRoot(), false);
                            CopyFileArea copyFileArea = CopyFileAreaManager.instance
                                    .getExistingCopyFileArea(sandbox.getRoot());
                            copyFileArea.forgetShares(localPath, progress.newChild(5));
                        }
                    }
                    /* delete the resource. */
                    tree.standardDeleteFolder((IFolder)resource, updateFlags, progress.newChild(65));
                    /* if a symbolic link is left behind, delete the link itself */
                    IFileInfo info = managedStore.fetchInfo(EFS.NONE, progress.newChild(5));
                    if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
                        managedStore.delete(EFS.NONE, progress.newChild(5));
                    }
                } else {
                    tree.standardDeleteFile((IFile)resource, updateFlags, progress.newChild(70));
                    IFileInfo info = managedStore.fetchInfo(EFS.NONE, progress.newChild(5));
                    // Same symlink cleanup as in the folder branch.
                    if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
                        managedStore.delete(EFS.NONE, progress.newChild(5));
                    }
                }
                // Runs after the delete, with the caller's monitor, so it sees the state the
                // delete left behind.
                deregisterProject(resource, monitor);
            } finally {
                // The finally block releases the lock even when the standard delete throws.
                CFALockUtil.endBatching(lock, progress.newChild(10));
            }
            return true;
        } catch (FileSystemException e) {
            StatusUtil.log(this, e);
        } catch (CoreException ex) {
            StatusUtil.log(this, ex);
        }
        return false;
    }

    /*
     * @see org.eclipse.core.resources.team.IMoveDeleteHook#deleteProject(org.eclipse.core.resources.team.IResourceTree,
     * org.eclipse.core.resources.IProject, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean deleteProject(IResourceTree tree, IProject project, int updateFlags, IProgressMonitor monitor) {
        // With change monitoring off or the core shut down, no bookkeeping is done and Eclipse
        // deletes the project unaided.
        if (!trackingChanges()) {
            return false;
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IProjectDescription desc = project.getDescription();
            URI uri = desc.getLocationURI();
            if (uri == null) {
                // A null location URI means the project is in the default location, which this
                // hook does not manage.
                return false;
            }

            // When the contents stay on disk, the shares stay known.
            if (isContentDelete(project, updateFlags)) {
                // the project contents are deleted, so forget about the shares in it
                ManagedFileSystem.ManagedLocation location = ManagedFileSystem.expandUri(uri);
                ILocation cfaRoot = location.getCfaRoot();
                IRelativeLocation sharePath = location.getSharePath();

                AbstractLock lock = CFALockUtil.createAndLockForUpdate(cfaRoot, sharePath, true,
                        progress.newChild(1));

                // When no lock is obtained, the shares are not forgotten and the delete still
                // proceeds.
                if (lock != null) {
                    try {
                        CopyFileArea copyFileArea = CopyFileAreaManager.instance
                                .getExistingCopyFileArea(cfaRoot);
                        IShare share = copyFileArea.getShare(sharePath);
                        copyFileArea.forgetShares(sharePath, progress.newChild(98));
                        // When the share found has fewer segments than the project's share path,
                        // for example share a with project a/b (1 < 2), the project is a folder
                        // inside a larger share, so its tree info is dropped as well.
                        if (share != null && share.getPath().segmentCount() < sharePath.segmentCount()) {
                            copyFileArea.deleteTreeInfo(sharePath, false, progress.newChild(98));
                        }
                    } finally {
                        CFALockUtil.endBatching(lock, progress.newChild(1));
                    }

                }
            }
        } catch (CoreException e) {
            // Failures are reported on the tree, but false is still returned below.
            tree.failed(FileSystemStatusUtil.getStatusFor(e));
        } catch (FileSystemException e) {
            tree.failed(FileSystemStatusUtil.getStatusFor(e));
        }
        progress.done();
        // Always false, so Eclipse performs the actual project delete after the bookkeeping above.
        return false;
    }

    /**
     * An open project loses its contents unless NEVER_DELETE_PROJECT_CONTENT is set; a closed
     * project loses them only when ALWAYS_DELETE_PROJECT_CONTENT is set. For example, a closed
     * project with flags 0 gives false.
     */
    private boolean isContentDelete(IProject project, int updateFlags) {
        if (project.isOpen()) {
            if ((updateFlags & IResource.NEVER_DELETE_PROJECT_CONTENT) == 0) {
                return true;
            }
        } else if ((updateFlags & IResource.ALWAYS_DELETE_PROJECT_CONTENT) != 0) {
            return true;
        }
        return false;
    }

    /*
     * @see org.eclipse.core.resources.team.IMoveDeleteHook#moveFile(org.eclipse.core.resources.team.IResourceTree,
     * org.eclipse.core.resources.IFile, org.eclipse.core.resources.IFile, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean moveFile(IResourceTree tree, IFile source, IFile destination, int updateFlags,
            IProgressMonitor monitor) {
        return moveResource(tree, source, destination, updateFlags, monitor);
    }

    /*
     * @see org.eclipse.core.resources.team.IMoveDeleteHook#moveFolder(org.eclipse.core.resources.team.IResourceTree,
     * org.eclipse.core.resources.IFolder, org.eclipse.core.resources.IFolder, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean moveFolder(IResourceTree tree, IFolder source, IFolder destination, int updateFlags,
            IProgressMonitor monitor) {
        return moveResource(tree, source, destination, updateFlags, monitor);
    }

    private boolean moveResource(IResourceTree tree, IResource source, IResource destination, int updateFlags,
            IProgressMonitor monitor) {
        try {
            IFileStore sourceStore = EFS.getStore(source.getLocationURI());
            if (sourceStore == null)
                return false;
            ManagedFileStore managedSource = null;
            if (sourceStore instanceof ManagedFileStore) {
                managedSource = (ManagedFileStore)sourceStore;
            } else {
                // the source resource is not inside a managed area
                deregisterProject(source, monitor);
                return false;
            }

            IFileStore destinationStore = EFS.getStore(destination.getLocationURI());
            ManagedFileStore managedDestination = null;
            if (destinationStore instanceof ManagedFileStore) {
                managedDestination = (ManagedFileStore)destinationStore;
            }
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            CFALockUtil.LockResult lock;
            // With an unmanaged destination, only the source's children are locked; otherwise both
            // areas are locked in one call.
            if (managedDestination == null) {
                lock = CFALockUtil.createAndLockForUpdateOfChildren(managedSource.getCfaPath(),
                        managedSource.getLocalPath(), true, progress.newChild(10));
            } else {
                IRelativeLocation destinationToLock = managedDestination.getLocalPath();
                // When the destination already resolves to a share, its parent is locked instead;
                // destination path a/b locks a.
                if (isShare(destination)) {
                    destinationToLock = destinationToLock.removeLastSegments(1);
                }
                lock = CFALockUtil.createAndLockForUpdateOfChildren(
                        Arrays.asList(new ILocation[] { managedSource.getCfaPath(), managedDestination.getCfaPath() }),
                        Arrays.asList(new IRelativeLocation[] { managedSource.getLocalPath(), destinationToLock }),
                        true, progress.newChild(10));
            }
            try {
                if (source instanceof IFolder) {
                    tree.standardMoveFolder((IFolder)source, (IFolder)destination, updateFlags, progress.newChild(80));
                } else {
                    tree.standardMoveFile((IFile)source, (IFile)destination, updateFlags, monitor);
                }
            } finally {
                CFALockUtil.endBatching(lock, progress.newChild(10));
            }
            // Runs only after a successful move with the lock released, checking whether the
            // source project still overlaps a share.
            deregisterProject(source, monitor);
            return true;
        } catch (FileSystemException e) {
            StatusUtil.log(this, e);
        } catch (CoreException ex) {
            StatusUtil.log(this, ex);
        }
        return false;
    }

    /**
     * True only when the resource adapts to IShareable and getShare(null) is non-null; a
     * FileSystemException counts as not a share.
     */
    private boolean isShare(IResource resource) {
        if (resource == null) {
            return false;
        }
        try {
            IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
            if (shareable == null) {
                return false;
            }
            if (shareable.getShare(null) != null) {
                return true;
            }
        } catch (FileSystemException e) {
            return false;
        }
        return false;
    }

    /**
     * Queues the project for unmapping when no share in its sandbox has a path that is a prefix of
     * the project's path, or has the project's path as a prefix. For example, project a/b with
     * share c is unmapped, while share a, a/b or a/b/c keeps it. A project that does not adapt to
     * IShareable is left alone.
     */
    private void deregisterProject(IResource resource, IProgressMonitor monitor) throws FileSystemException {
        IProject sourceProject = resource.getProject();
        Object adapter = sourceProject.getAdapter(IShareable.class);
        if (adapter != null) {
            IShareable sourceProjectShareable = (IShareable)adapter;
            IShare[] allShares = sourceProjectShareable.getSandbox().allShares(monitor);
            IRelativeLocation localPath = sourceProjectShareable.getLocalPath();

            boolean containsShares = false;
            outer: for (IShare currentShare : allShares) {
                IRelativeLocation path = currentShare.getPath();
                if (localPath.isPrefixOf(path) || path.isPrefixOf(localPath)) {
                    containsShares = true;
                    break outer;
                }
            }
            if (!containsShares) {
                UnmapProjectJob.queueUnmapProject(sourceProject);
            }
        }
    }

    /*
     * @see org.eclipse.core.resources.team.IMoveDeleteHook#moveProject(org.eclipse.core.resources.team.IResourceTree,
     * org.eclipse.core.resources.IProject, org.eclipse.core.resources.IProjectDescription, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean moveProject(IResourceTree tree, IProject source, IProjectDescription description, int updateFlags,
            IProgressMonitor monitor) {
        SharingManager sm = SharingManager.getInstance();
        ILocation cfaLocation;
        IRelativeLocation srcSharePath;
        IRelativeLocation sharePath;
        URI uri;
        URI intermediate;
        URI src = source.getLocationURI();
        // Only projects located through the sourcecontrol scheme are handled; anything else is
        // moved by Eclipse.
        if (!"sourcecontrol".equals(src.getScheme())) {//$NON-NLS-1$
            // Only care about managed projects
            return false;
        }

        URI targetURI = description.getLocationURI();
        boolean equal = src.equals(targetURI);
        boolean managed;
        // A null target means the default location: a folder under the workspace root named after
        // the project.
        if (targetURI == null) {
            // Moving to the default location, which is same as project name
            // and a relative path of /
            managed = false;
        } else {
            managed = "sourcecontrol".equals(targetURI.getScheme());//$NON-NLS-1$
            // A move to a different managed URI is declined with false.
            if (!equal) {
                if (managed) {
                    // Cannot move to another managed location
                    return false;
                }
            }
        }
        try {
            IFileStore rootStore =  EFS.getStore(ResourcesPlugin.getWorkspace().getRoot().getLocationURI());
            IPath fullPath = new Path(src.getPath());
            int numSegments;
            IPath cfaPath;
            // The managed path starts either with "default" or with a count N of the segments that
            // form the CFA path; the rest is the share path. For example, /2/a/b/p/q gives N=2,
            // cfaPath /a/b and srcSharePath p/q.
            if (fullPath.segment(0).equals("default")) {//$NON-NLS-1$
                numSegments = 0;
                cfaPath = null;
                cfaLocation = null;
            } else {
                numSegments = Integer.parseInt(fullPath.segment(0));
                cfaPath = fullPath.removeLastSegments(fullPath.segmentCount() - numSegments - 1)
                        .removeFirstSegments(1).makeUNC(fullPath.isUNC()).makeAbsolute();
                cfaLocation = new PathLocation(cfaPath);
                // A CFA equal to the IDE work area root is normalised to null, the same as
                // "default".
                if (cfaLocation.equals(sm.getIDEWorkAreaRoot())) {
                    cfaPath = null;
                    cfaLocation = null;
                }
            }
            srcSharePath = new RelativeLocation(fullPath.removeFirstSegments(numSegments + 1).setDevice(null)
                    .segments());
            IFileStore srcBaseStore;
            // Without a query, the base store is the CFA, or the IDE work area root, plus the
            // share path. With a query, the query itself holds the base store's URI.
            if (src.getQuery() == null) {
                if (cfaPath == null) {
                    IPath sandboxRootPath = (IPath)sm.getIDEWorkAreaRoot().getAdapter(IPath.class);
                    srcBaseStore = EFS.getStore(URIUtil.toURI(sandboxRootPath.append(srcSharePath.toPath())));
                } else {
                    srcBaseStore = EFS.getStore(URIUtil.toURI(cfaPath.append(srcSharePath.toPath())));
                }
            } else {
                srcBaseStore = EFS.getStore(new URI(src.getQuery()));
            }
            IFileStore cfaRootStore = srcBaseStore;
            // Climbs one parent per share path segment, so share path p/q needs two getParent
            // calls to reach the CFA root.
            for (int i = srcSharePath.segmentCount(); i != 0; --i) {
                cfaRootStore = cfaRootStore.getParent();
            }
            // For a managed target, the base comes from the target's query, or null without one.
            // For an unmanaged target, it is the target URI, which is null for the default
            // location.
            URI baseStoreURI = managed ? (targetURI.getQuery() == null ? null : new URI(targetURI.getQuery()))
                    : targetURI;
            URI intermediateBaseStoreURI = baseStoreURI;
            IFileStore baseStore = null;
            // Two cases land the project directly under the workspace root: a default target with
            // a one-segment share path, or an explicit base equal to the root child named after
            // the source. Because && short-circuits, baseStore is only assigned here when
            // baseStoreURI is non-null, and the else branch reuses it.
            if ((baseStoreURI == null && srcSharePath.segmentCount() == 1)
                    || (baseStoreURI != null && rootStore.getChild(source.getName()).equals(baseStore = EFS.getStore(baseStoreURI)))) {
                // The final location would be at the workspace root
                // See if the current location under the CFA location
                // and move it into a subfolder
                sharePath = RelativeLocation.EMPTY_LOCATION;
                // Walks up from the new root location to the CFA root, prepending each name to
                // sharePath. When the CFA root is reached, the project lies inside the CFA, so no
                // explicit base store is needed.
                IFileStore currentStore = rootStore.getChild(description.getName());
                while (true) {
                    if (currentStore.equals(cfaRootStore)) {
                        baseStoreURI = null;
                        if (!managed) {
                            // For an unmanaged target, the intermediate location is the CFA child
                            // at the derived share path.
                            intermediateBaseStoreURI = cfaRootStore.getChild(sharePath.toPath()).toURI();
                        }
                        break;
                    }
                    sharePath = new RelativeLocation(new Path(null, currentStore.getName()).segments()).append(sharePath);
                    currentStore = currentStore.getParent();
                    // Reaching the file system root without meeting the CFA root means the target
                    // lies outside the CFA, which is an error.
                    if (currentStore == null) {
                        throw new FileSystemException(
                                NLS.bind(
                                        Messages.MoveDeleteHook_0,
                                        rootStore.getChild(description.getName()).toString()));
                    }
                }
            } else {
                // baseStore may already have been set by the condition above.
                if (baseStore == null) {
                    if (baseStoreURI == null) {
                        baseStore = rootStore.getChild(srcSharePath.toPath());
                    } else {
                        baseStore = EFS.getStore(baseStoreURI);
                    }
                }
                sharePath = RelativeLocation.EMPTY_LOCATION;
                IFileStore currentStore = baseStore;
                // Same walk as above, deriving sharePath from the base store relative to the CFA
                // root.
                while (true) {
                    if (currentStore.equals(cfaRootStore)) {
                        // we found the location
                        break;
                    }
                    sharePath = new RelativeLocation(new Path(null, currentStore.getName()).segments()).append(sharePath);
                    currentStore = currentStore.getParent();
                    if (currentStore == null) {
                        throw new FileSystemException(NLS.bind(Messages.MoveDeleteHook_0, baseStore.toString()));
                    }
                }
                // When the derived share path differs from the source's and no base URI was given,
                // the base store is kept explicitly in the URI.
                if (baseStoreURI == null) {
                    if (!sharePath.equals(srcSharePath)) {
                        baseStoreURI = baseStore.toURI();
                    }
                }
            }
            // uri is the final managed location. intermediate keeps the source share path, which
            // is where the standard move leaves the content.
            uri = ManagedFileSystem.getManagedURI(cfaLocation, sharePath, baseStoreURI);
            intermediate = ManagedFileSystem.getManagedURI(cfaLocation, srcSharePath, intermediateBaseStoreURI);
        } catch (CoreException e) {
            tree.failed(FileSystemStatusUtil.getStatusFor(e));
            // A failure is reported on the tree and true is returned, so Eclipse does not attempt
            // its own move.
            return true;
        } catch (URISyntaxException e) {
            tree.failed(FileSystemStatusUtil.getStatusFor(e));
            return true;
        } catch (FileSystemException e) {
            tree.failed(FileSystemStatusUtil.getStatusFor(e));
            return true;
        }
        // A computed location equal to the source needs no special handling.
        if (uri.equals(src)) {
            return false;
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // When the target URI differs from the source, the description gets the managed URI before
        // the move; otherwise it is set afterwards for movedProjectSubtree.
        if (!equal) {
            description.setLocationURI(uri);
        }
        // Change monitoring is off during the standard move and is restored in finally, even on
        // failure.
        sm.disableChangeMonitoring();
        try {
            tree.standardMoveProject(source, description, updateFlags, progress.newChild(50));
        } finally {
            sm.enableChangeMonitoring();
        }

        // A changed share path needs a second move, from the intermediate store to the final one;
        // setWorkRemaining gives it a fresh budget.
        if (!sharePath.equals(srcSharePath)) {
            progress.setWorkRemaining(100);
            try {
                EFS.getStore(intermediate).move(EFS.getStore(uri), EFS.NONE, progress.newChild(50));
            } catch (CoreException e) {
                tree.failed(FileSystemStatusUtil.getStatusFor(e));
                return true;
            }
        }
        IWorkspaceRoot workspaceRoot = source.getWorkspace().getRoot();
        IProject dest = workspaceRoot.getProject(description.getName());
        if (equal) {
            description.setLocationURI(uri);
            tree.movedProjectSubtree(dest, description);
        }
        // The moved share folder is rescanned for pending changes, using the IDE work area root
        // when there is no explicit CFA.
        if (sm.isChangeMonitoringEnabled()) {
            if (cfaLocation == null) {
                cfaLocation = sm.getIDEWorkAreaRoot();
            }
            try {
                IShareable shareable = sm.findShareable(sm.getSandbox(cfaLocation, false), sharePath, ResourceType.FOLDER);
                LocalChangeTracker.computePendingChanges(shareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN,
                        progress.newChild(50));
            } catch (FileSystemException e) {
                tree.failed(FileSystemStatusUtil.getStatusFor(e));
                return true;
            }
        }
        // True tells Eclipse the hook has completed the move.
        return true;
    }

    /**
     * Both conditions must hold for project deletes to do any share bookkeeping.
     */
    private boolean trackingChanges() {
        return SharingManager.getInstance().isChangeMonitoringEnabled() && !FileSystemCore.isShutDown();
    }
}
