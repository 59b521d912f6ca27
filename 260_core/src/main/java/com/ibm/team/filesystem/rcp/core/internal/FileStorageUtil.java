/*
 * Creates a folder, file or symbolic link and, when an item ID is given, tries to tie the new
 * resource to that repository item instead of creating it as unrelated content. All three methods
 * follow the same path. A null ID, or a shareable with no share, leads to a plain create.
 * Otherwise the shareables that already hold the item are looked up, and the sharing manager
 * restores the item at this location only when that lookup succeeds and finds none. A failed
 * lookup or a failed restore falls back to a plain create, and progress is split out of a 100-unit
 * SubMonitor.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

class FileStorageUtil {

    /**
     * <p>Create a folder and associate it with the given item if possible.</p>
     * 
     * @param theFile
     * @param properties
     * @param itemId
     * @param monitor
     * @throws FileSystemException
     */
    public static void createFolder(IFileStorage theFile, Map<String, String> properties, ItemId<IFolder> itemId, IProgressMonitor monitor) throws FileSystemException {
        // The total is 100 units. The early-return path uses 33 for the share check and 67 for the
        // create. The full path uses 33 + 33, then 33 for a restore or 34 for a plain create.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // null UUID means a simple folder creation without associating an item
        if (itemId.isNull()) {
            theFile.create(false, null, progress.newChild(100));
        } else {
            ISharingManager sharingManager = SharingManager.getInstance();
    
            // Rebuilds the ID with the folder item type and the same UUID, so the lookup and the
            // IFolderHandle cast below get a folder-typed ID whatever item type the given ID held.
            @SuppressWarnings("unchecked")
            ItemId<IFolder> typedId = new ItemId(IFolder.ITEM_TYPE, itemId.getItemUUID());
            
            IShareable shareable = theFile.getShareable();
            // When the shareable has no share there is nothing to associate the item with, so the
            // ID is dropped and the folder is created plainly.
            if (shareable.getShare(progress.newChild(33)) == null) {
                theFile.create(false, null, progress.newChild(67));
                return;
            }
            Set<IShareable> existingSharables = null;
            try {
                // A lookup failure is logged and leaves the set null, which sends control to the
                // plain create below rather than failing the whole call.
                existingSharables = CoreShareablesUtil.findShareables(typedId, progress.newChild(33));
            } catch (FileSystemException e) {
                // ignore
                StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class, e));
            }
            // Restore happens only when the lookup succeeded and found no shareable for the item.
            // A null set (lookup failed) or a non-empty one (item already present elsewhere) both
            // lead to a plain create.
            if (existingSharables!= null && existingSharables.isEmpty()) {
                try {
                    // If the restore throws, only 1 unit of progress is given to the fallback
                    // create.
                    sharingManager.restoreFolder(shareable, properties, (IFolderHandle) typedId.toHandle(), progress.newChild(33));
                } catch (FileSystemException failedShare) {
                    // Ignore the exception and do a regular create
                    theFile.create(false, null, progress.newChild(1));
                }
            } else {
                theFile.create(false, null, progress.newChild(34));
            }
        }
    }

    /**
     * <p>Create a file and associate it with the given item if possible.</p>
     * 
     * @param theFile
     * @param fileContents
     * @param options
     * @param itemId
     * @param monitor
     * @throws FileSystemException
     */
    public static void createFile(IFileStorage theFile, InputStream fileContents, IFileOptions options, ItemId<IVersionable> itemId, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // null UUID means a simple file creation without associating an item
        if (itemId.isNull()) {
            theFile.create(options, fileContents, monitor);
        } else {

            ISharingManager sharingManager = SharingManager.getInstance();
    
            IShareable shareable = theFile.getShareable();
    
            // An IOException from any create or restore in this block is wrapped in a
            // FileSystemException at the end, so callers see one checked exception type.
            try {
                if (shareable.getShare(progress.newChild(33)) == null) {
                    theFile.create(options, fileContents, progress.newChild(67));
                    return;
                }
                Set<IShareable> existingSharables = null;
                try {
                    // Here lookup failures arrive as TeamRepositoryException. They are logged and
                    // leave the set null, which selects the plain create.
                    existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
                } catch (TeamRepositoryException e) {
                    // ignore
                    StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class, e));
                }
                if (existingSharables != null && existingSharables.isEmpty()) {
                    try {
                        // Line delimiter, character encoding and properties for the restored file
                        // are all taken from the options.
                        sharingManager.restoreFile(shareable, fileContents, options.getLineDelimiter(), (options.getCharacterEncoding()), options.getProperties(),
                                (IVersionableHandle) itemId.toHandle(), progress.newChild(33));
                    } catch (IllegalArgumentException failedShare) {
                        // Fall back to a regular create; if that fails too, report the original error
                        try {
                            // The fallback reuses the same content stream. If it throws anything,
                            // the restore's IllegalArgumentException is rethrown instead and the
                            // fallback's own error is discarded.
                            theFile.create(options, fileContents, progress.newChild(1));
                        } catch (Throwable t) {
                            throw failedShare;
                        }
                    }
                } else {
                    theFile.create(options, fileContents, progress.newChild(34));
                    return;
                }
            } catch (IOException e) {
                FileSystemException fse = new FileSystemException(e);
                throw fse;
            }
        }
    }

    /**
     * <p>Create a symbolic link and associate it with the given item if possible.</p>
     * 
     * @param storage
     * @param target
     * @param isDirectory
     * @param properties
     * @param itemId
     * @param monitor
     * @throws FileSystemException
     */
    public static void createLink(IFileStorage storage, String target, boolean isDirectory, Map<String, String> properties, ItemId itemId, IProgressMonitor monitor)
            throws FileSystemException {
        // The target is converted once up front, so the plain create and the restore both receive
        // the local form.
        target = storage.convertTargetIntoLocalForm(target);
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // null UUID means a simple link creation without associating an item
        if (itemId.isNull()) {
            storage.create(target, isDirectory, monitor);
        } else {

            ISharingManager sharingManager = SharingManager.getInstance();
            
            IShareable shareable = storage.getShareable();
            if (shareable.getShare(progress.newChild(33)) == null) {
                storage.create(target, isDirectory, progress.newChild(67));
                return;
            }
            Set<IShareable> existingSharables = null;
            try {
                existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
            } catch (TeamRepositoryException e) {
                // ignore
                StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class, e));
            }
            if (existingSharables!= null && existingSharables.isEmpty()) {
                try {
                    // Unlike the folder case, the caller's ID is cast straight to a symbolic link
                    // handle, so it must already refer to a link item for the cast to succeed.
                    sharingManager.restoreLink(shareable, target, isDirectory, properties, (ISymbolicLinkHandle) itemId.toHandle(), progress.newChild(33));
                } catch (IllegalArgumentException failedShare) {
                    storage.create(target, isDirectory, progress.newChild(1));
                }
            } else {
                storage.create(target, isDirectory, progress.newChild(34));
            }
        }
    }

}
