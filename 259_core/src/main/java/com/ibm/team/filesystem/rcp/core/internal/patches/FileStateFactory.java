/*
 * Builds FileState snapshots of local files and folders, each holding a path segment (parent
 * folder id plus name), a modification date, a content provider, an executable flag, content
 * properties and a deleted flag. A shareable that adapts to a workspace resource goes through the
 * resource route. Any other shareable is read through its file storage via CoreShareablesUtil.
 * Repository versionables are handed to ClientFileStateFactory, and each local route splits its
 * progress with a SubMonitor.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.ResourceInputStreamProvider;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Date;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Factory for creating FileState
 */
public class FileStateFactory {

    /**
     * Creates a file state object for the specified {@link IShareable}
     * 
     * @param share {@link IShareable} to create a file state for
     * @param monitor {@link IProgressMonitor} monitor
     * @return The file state for this {@link IShareable}
     * @throws CoreException
     */
    public static FileState create(final IShareable share, final IProgressMonitor monitor) throws CoreException {
        // The resource route is preferred: it uses the resource's local time stamp and the stored
        // content properties, while the shareable route examines the content afresh.
        final Object o = share.getAdapter(IResource.class);
        if (o instanceof IResource)
            return create((IResource)o, monitor);

        // Reached only for shareables that have no workspace resource behind them.
        return internalCreate(share, monitor);
    }

    /**
     * Create a {@link FileState} from a shareable.
     * 
     * @param share
     * @param monitor
     * @return
     * @throws CoreException
     */
    private static FileState internalCreate(IShareable share, IProgressMonitor monitor) throws CoreException {
        // Resolving the path segment takes half the work and the executable check the other half.
        SubMonitor sub = SubMonitor.convert(monitor, 100);
        VersionablePathSegment path = CoreShareablesUtil.getSegment(share, sub.newChild(50));
        IFileStorage stor = CoreShareablesUtil.getFileStorage(share);
        // The storage modification stamp is passed to Date as a long value.
        Date modificationDate = new Date(stor.getModificationStamp());

        // Folders carry no content, so their state needs only the path, the date and a deleted
        // flag taken from existence.
        if (share.isFolder())
            return FileState.createFolderState(path, modificationDate, !share.exists(), FileState.NO_STATE);

        boolean isExecutable = false;
        if (share != null)
            isExecutable = share.isExecutable(sub.newChild(50));

        IContentExaminer contentExaminer = SharingManager.getInstance().getContentExaminer();
        // Examining the content yields the mime type, line delimiter, text flag and encoding
        // passed on below.
        IContentProperties contentProperties = contentExaminer.examine(share, sub.newChild(1));

        // Content is read from the storage through a provider, and a share that no longer exists
        // is marked deleted by passing !exists.
        return FileState.create(path, modificationDate, FileStorageInputStreamProvider.create(stor), isExecutable, contentProperties.getMimeType(), contentProperties.getLineDelimiter(), contentProperties.isText(),
                contentProperties.getEncoding(), !share.exists(), FileState.NO_STATE);
    }

    /**
     * Create a FileState object for this resource.
     * 
     * @param resource
     * @param monitor
     * @return
     * @throws CoreException
     */
    public static FileState create(IResource resource, IProgressMonitor monitor) throws CoreException {
        // Work is split 33 for the path, 33 for the executable check and 34 for the content
        // properties.
        SubMonitor sub = SubMonitor.convert(monitor, 100);
        VersionablePathSegment path = currentPath(resource, sub.newChild(33));
        Date modificationDate = new Date(resource.getLocalTimeStamp());
        if (resource instanceof IFile) {
            IFile file = (IFile)resource;
            boolean isExecutable = false;
            Shareable shareable = (Shareable)resource.getAdapter(IShareable.class);
            // When no shareable adapts, isExecutable stays false.
            if (shareable != null)
                isExecutable = shareable.isExecutable(sub.newChild(33));

            // Resetting to 34 keeps the last step's share fixed whether or not the executable
            // check consumed its units.
            sub.setWorkRemaining(34);
            IContentExaminer contentExaminer = FileSystemCore.getSharingManager().getContentExaminer();

            // Reads previously stored properties rather than examining the file's bytes.
            IContentProperties contentProperties = contentExaminer.findStoredProperties(shareable, sub.newChild(34));
            return FileState.create(path, modificationDate, new ResourceInputStreamProvider(file), isExecutable, contentProperties.getMimeType(), contentProperties.getLineDelimiter(), contentProperties.isText(),
                    contentProperties.getEncoding(), !file.exists(), FileState.NO_STATE);
        }

        // Any resource that is not a file, such as a folder or project, gets a folder state.
        return FileState.createFolderState(path, modificationDate, !resource.exists(), FileState.NO_STATE);
    }

    /**
     * Locate the current path of the resource
     * 
     * @param resource
     * @param monitor
     * @return
     * @throws FileSystemClientException
     */
    private static VersionablePathSegment currentPath(IResource resource, IProgressMonitor monitor) throws FileSystemClientException {
        // The segment identifies a resource by its parent folder's item id plus its own name.
        IContainer parentResource = resource.getParent();
        ItemId<IFolder> parentItemId;
        IShareable parentShare = (IShareable)Adapters.getAdapter(parentResource, IShareable.class);
        if (parentShare != null) {
            // A parent that has no versionable, or no shareable at all, falls back to the null
            // folder item id, so the segment still carries the resource name.
            IVersionableHandle parentFolder = parentShare.getVersionable(monitor);
            if (parentFolder != null)
                parentItemId = ItemId.create(parentFolder);
            else
                parentItemId = ItemId.getNullItem(IFolder.ITEM_TYPE);
        } else {
            parentItemId = ItemId.getNullItem(IFolder.ITEM_TYPE);
        }

        return VersionablePathSegment.create(parentItemId, resource.getName());
    }

    /**
     * Delegates to {@link ClientFileStateFactory#create(ITeamRepository, IVersionable)}.
     */
    public static FileState create(ITeamRepository repo, IVersionable verAfter) {
        // Needs no local resource and no progress monitor.
        return ClientFileStateFactory.create(repo, verAfter);
    }

}
