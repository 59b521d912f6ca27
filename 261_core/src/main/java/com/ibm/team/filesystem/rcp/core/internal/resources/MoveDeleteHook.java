/*
 * Workspace hook that Eclipse asks before deleting or moving resources; returning false lets the
 * workspace do its standard work. File and folder operations are always left to the workspace. A
 * project delete first tells SharingManager to forget the project's share. A project whose
 * location uses the "sourcecontrol" scheme is moved here: the code derives the canonical managed
 * URI from the encoded source path, lets the tree do a standard move with change monitoring off,
 * moves the backing directory itself when the name changes, and then recomputes pending changes
 * for the share under its lock.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.ManagedFileSystem;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/** 
 * Forgets the shares of deleted projects and relocates projects stored in the
 * source control file system when they are moved or renamed.
 */
public class MoveDeleteHook implements IMoveDeleteHook {

    public boolean deleteFile(IResourceTree tree, IFile file, int updateFlags,
            IProgressMonitor monitor) {
        return false;
    }

    public boolean deleteFolder(IResourceTree tree, IFolder folder,
            int updateFlags, IProgressMonitor monitor) {
        return false;
    }

    public boolean deleteProject(IResourceTree tree, IProject project,
            int updateFlags, IProgressMonitor monitor) {
        // The share is forgotten before the workspace deletes the project. A failure is only
        // logged, and false still lets the standard delete go ahead.
        ShareableResource managedResource = new ShareableResource(project);
        try {
            SharingManager.getInstance().forget(managedResource, monitor);
        } catch (FileSystemClientException e) {
            LoggingHelper.log(e);
        }
        return false;
    }

    public boolean moveFile(IResourceTree tree, IFile source, IFile destination,
            int updateFlags, IProgressMonitor monitor) {
        return false;
    }

    public boolean moveFolder(IResourceTree tree, IFolder source,
            IFolder destination, int updateFlags, IProgressMonitor monitor) {
        return false;
    }

    public boolean moveProject(IResourceTree tree, IProject source,
            IProjectDescription description, int updateFlags,
            IProgressMonitor monitor) {
        SharingManager sm = SharingManager.getInstance();
        URI src = source.getLocationURI();
        // Projects not stored under the sourcecontrol scheme get the standard move.
        if (!"sourcecontrol".equals(src.getScheme())) return false; //$NON-NLS-1$
        URI targetURI = description.getLocationURI();
        // equal means the description keeps the current location, as in a plain rename. A null
        // target gives equal false and managed false.
        boolean equal = src.equals(targetURI);
        boolean managed;
        if (targetURI == null) managed = false;
        else {
            managed = "sourcecontrol".equals(targetURI.getScheme()); //$NON-NLS-1$
            // A move to a different sourcecontrol location is left to the standard move.
            if (!equal && managed)
                return false;
        }
        URI uri;
        URI intermediate;
        IPath cfaPath;
        IPath sharePath;
        try {
            IFileStore rootStore = EFS.getStore(ResourcesPlugin.getWorkspace().getRoot().getLocationURI());
            IPath fullPath = new Path(src.getPath());
            int numSegments;
            // The first segment encodes the copy file area: "default" means no prefix, and
            // otherwise it counts the root-path segments that follow. Example: /2/a/b/P gives
            // numSegments 2, and removing 4-2-1=1 trailing segment and then the first one gives
            // cfaPath /a/b; sharePath is P.
            if (fullPath.segment(0).equals("default")) { //$NON-NLS-1$
                numSegments = 0;
                cfaPath = null;
            } else {
                numSegments = Integer.parseInt(fullPath.segment(0));
                cfaPath = fullPath.removeLastSegments(fullPath.segmentCount()-numSegments-1).removeFirstSegments(1).makeUNC(fullPath.isUNC()).makeAbsolute();
                // A root equal to the default CFA root is set to null so that the managed URI
                // takes its default form.
                if (cfaPath.equals(sm.getDefaultCFARoot())) cfaPath = null;
            }
            sharePath = fullPath.removeFirstSegments(numSegments + 1);
            // The last share segment is replaced by the new project name; in the example, P
            // becomes /NewName.
            sharePath = sharePath.removeLastSegments(1).append(description.getName()).setDevice(null).makeUNC(false).makeAbsolute();
            // For a managed target the backing store comes from its query string, or null if there
            // is none; for an unmanaged target it is the target location itself.
            URI baseStoreURI = managed ?
                    targetURI.getQuery() == null ? null : new URI(targetURI.getQuery()) :
                        targetURI;
            URI intermediateBaseStoreURI = baseStoreURI;
            // A store that is missing or lies under the workspace root location is not recorded as
            // a base. For unmanaged targets the intermediate store then becomes the child of the
            // root at sharePath.
            if (baseStoreURI == null || rootStore.isParentOf(EFS.getStore(baseStoreURI))) {
                baseStoreURI = null;
                if (!managed)
                    intermediateBaseStoreURI = rootStore.getChild(sharePath).toURI();
            }
            // uri is the final location under the new name; intermediate addresses the data by the
            // source project's current full path and is the source of the directory move done on
            // rename.
            uri = ManagedFileSystem.getManagedURI(cfaPath, sharePath, baseStoreURI);
            intermediate = ManagedFileSystem.getManagedURI(cfaPath, source.getFullPath(), intermediateBaseStoreURI);
        } catch (CoreException e) {
            LoggingHelper.log(e);
            // If the URIs cannot be built, the error is logged and true is returned, so the
            // workspace does not move the project itself.
            return true;
        } catch (URISyntaxException e) {
            LoggingHelper.error("com.ibm.team.filesystem.client", e.getMessage(), e); //$NON-NLS-1$
            return true;
        }
        
        // The project is already at its canonical location, so the move counts as handled with
        // nothing to do.
        if (uri.equals(src))
            return true;
        // Progress: 50 ticks for the standard move, then 50 for the rename move, or 1+48+1 for
        // locking, tracking and unlocking.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // The destination URI gets set to the canonical path if we need to do a relocation.
        if (!equal)
            // Either we are not managed or the destination is going to another scheme.
            description.setLocationURI(uri);
        // Change monitoring stays off while the tree moves the project and is restored in finally
        // even if the move throws; pending changes are recomputed below.
        sm.disableChangeMonitoring();
        try {
            tree.standardMoveProject(source, description, updateFlags, progress.newChild(50));
        } finally {
            sm.enableChangeMonitoring();
        }
        // On a rename, the work budget is reset and the backing directory is moved from the
        // intermediate store to the final one.
        if (!source.getName().equals(description.getName())) {
            progress.setWorkRemaining(100);
            try {
                // The name has changed, so move the directory ourselves.
                EFS.getStore(intermediate).move(EFS.getStore(uri), 0, progress.newChild(50));
            } catch (CoreException e) {
                LoggingHelper.log(e);
                return true;
            }
        }

        IProject dest = source.getWorkspace().getRoot().getProject(description.getName());
        // When the location was unchanged, the standard move still used src; now the canonical uri
        // is set and the tree records the moved project at it.
        if (equal) {
            // Reset the URI for the real one.
            description.setLocationURI(uri);
            // Tell the tree to accept the managed location.
            tree.movedProjectSubtree(dest, description);
        }
        // Only while monitoring is on: the share is resolved, using the default CFA root when
        // cfaPath is null, and its pending changes are recomputed under the share's scheduling
        // rule, which is released in finally.
        if (sm.isChangeMonitoringEnabled()) {
            if (cfaPath == null) cfaPath = sm.getDefaultCFARoot();
            Share s = sm.getShare(cfaPath, sharePath);
            try {
                ISchedulingRule rule = s.lock(progress.newChild(1));
                try {
                    s.getTracker().computePendingChanges(s.getShareable(sharePath, true), progress.newChild(48));
                } finally {
                    s.unlock(rule, progress.newChild(1));
                }
            } catch (FileSystemClientException e) {
                LoggingHelper.log(e);
                // A tracking failure is logged, but the move is still reported as handled.
                return true;
            }
        }
        return true;
    }

}
