/*
 * Copies file-store trees and creates folders, files and symbolic links in IFileStorage, choosing
 * for each create between a plain create and a restore through the SharingManager. copy walks
 * directories depth-first: it makes each destination directory, lists the source children with
 * getChildren, and recurses by name. Each create method first checks for a null item id, then
 * checks that the shareable has a share, then looks up shareables already holding the item. A
 * restore happens only when that lookup succeeded and came back empty; every other path does a
 * plain create. Core and IO failures are wrapped in FileSystemClientException.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Utility methods for working with abstract file storage.
 */
public class FileStorageUtil {

    /**
     * Copy the source file store to the destination file store
     * @param destination store to write to
     * @param source store to read from
     * @param monitor progress monitor
     * @throws FileSystemClientException if the copy fails
     */
    public static void copy(IFileStore destination, IFileStore source,
            IProgressMonitor monitor) throws FileSystemClientException {
        IFileInfo sourceInfo = source.fetchInfo();
        IFileInfo destInfo = destination.fetchInfo();
        // The kind check runs only when the destination already exists. For example, a source
        // directory with an existing destination file throws here, before anything is written.
        if (destInfo.exists() && sourceInfo.isDirectory() != destInfo.isDirectory()) {
            // Cannot overwrite directory with file or vice-versa
            throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, NLS.bind(Messages.FileStorageUtil_0, source.toURI().toString())));
        }
        if (sourceInfo.isDirectory()) {
            try {
                // EFS.NONE, unlike EFS.SHALLOW, lets mkdir also create missing parent directories.
                destination.mkdir(EFS.NONE, null);
            } catch (CoreException e) {
                throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
            }
            List<IFileStore> children = getChildren(source);
            // Each child gets one unit of work, so a directory with 4 children reports progress in
            // quarters as each recursive copy finishes.
            SubMonitor progress = SubMonitor.convert(monitor, children.size());
            for (IFileStore child : children) {
                // Children are matched by name, so the destination tree mirrors the source layout.
                IFileStore targetChild = destination.getChild(child.getName());
                copy(targetChild, child, progress.newChild(1));
            }
        } else {
            try {
                InputStream sourceContents = source.openInputStream(EFS.NONE, null);
                // The nested try/finally blocks close the output stream before the input stream.
                // The input stream is still closed if opening the output fails.
                try {
                    OutputStream outputStream = destination.openOutputStream(EFS.NONE, null);
                    try {
                        // This receives the caller's monitor directly, not a SubMonitor.
                        InputStreamUtil.write(outputStream, sourceContents, monitor);
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    sourceContents.close();
                }
            } catch (IOException e) {
                throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
            } catch (CoreException e) {
                throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
            }
        }
    }

    /**
     * Returns a fixed-size list backed by the store array. A CoreException's status is passed
     * through as is, not rewrapped the way copy does.
     */
    public static List<IFileStore> getChildren(IFileStore subtree) throws FileSystemClientException {
        try {
            return Arrays.asList(subtree.childStores(EFS.NONE, null));
        } catch (CoreException e) {
            throw new FileSystemClientException(e.getStatus());
        }
    }

    /**
     * The map is keyed by child name, with NullUtil.safeString applied to each name. If two
     * children share a name, the later one in the listing wins.
     */
    public static Map<String, IFileStore> getChildMap(IFileStore subtree) throws FileSystemClientException {
        Map<String, IFileStore> result = new HashMap<String, IFileStore>();
        for (IFileStore next : getChildren(subtree)) {
            result.put(NullUtil.safeString(next.getName()), next);
        }
        return result;
    }

    public static void createFolder(IFileStorage theFile, ItemId<IFolder> itemId, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			// A null item id skips all sharing logic, and the plain create gets all 100 units.
			if (itemId.isNull()) {
				theFile.create(false, progress.newChild(100));
				return;
			}
			ISharingManager sharingManager = SharingManager.getInstance();
			// The id is rebuilt with the folder item type and the same UUID, so both the lookup
			// and the handle cast below use the folder type.
			itemId = new ItemId<IFolder>(IFolder.ITEM_TYPE, itemId.getItemUUID());
			IShareable shareable = theFile.getShareable();
			// Without a share, no restore is possible, so the folder is simply created using the
			// remaining 67 units.
			if (shareable.getShare(progress.newChild(33)) == null) {
				// shouldn't happen
				theFile.create(false, progress.newChild(67));
				return;
			}
			Set<?> existingSharables = null;
			// A failed lookup is logged, not thrown, and leaves the set null. That forces the
			// plain create below.
			try {
				existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
			} catch (TeamRepositoryException e) {
				StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class, e));
			}
			// Only restore when the item is not already present elsewhere
			if (existingSharables == null || !existingSharables.isEmpty()) {
				theFile.create(false, progress.newChild(34));
			} else {
				try {
					sharingManager.restoreFolder(shareable, (IFolderHandle) itemId.toHandle(), progress.newChild(33));
				} catch (FileSystemClientException e) {
					// If the restore fails, the code falls back to an empty folder instead of
					// propagating the error.
					theFile.create(false, progress.newChild(1));
				}
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
		}
	}

    /**
     * Follows the same decision path as createFolder, but passes the contents to whichever create
     * or restore runs. On the null-id path, the raw monitor goes to create, not the SubMonitor.
     */
    public static void createFile(IFileStorage theFile, InputStream fileContents,
			ItemId<IVersionable> itemId, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (itemId.isNull()) {
			try {
				theFile.create(fileContents, monitor);
			} catch (CoreException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
			}
			return;
		}
		ISharingManager sharingManager = SharingManager.getInstance();
		IShareable shareable = theFile.getShareable();
        try {
            if (shareable.getShare(progress.newChild(33)) == null) {
            	theFile.create(fileContents, progress.newChild(67));
            	return;
            }
        	Set<?> existingSharables = null;
        	try {
	        	existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
        	} catch (TeamRepositoryException e) {
        		StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class, e));
        	}
	        if (existingSharables == null || !existingSharables.isEmpty()) {
		        theFile.create(fileContents, progress.newChild(34));
	        } else {
				try {
					sharingManager.restoreFile(shareable, fileContents, (IVersionableHandle)itemId.toHandle(), progress.newChild(33));
				} catch (IllegalArgumentException e) {
					theFile.create(fileContents, progress.newChild(1));
				}
	        }
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
		}
    }

	/**
	 * Takes a raw ItemId, so the warning is suppressed. The handle is cast to ISymbolicLinkHandle
	 * for the restore, and the link is created pointing at target.
	 */
	@SuppressWarnings("unchecked")
	public static void createLink(IFileStorage storage, String target,
			ItemId itemId, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (itemId.isNull()) {
			try {
				storage.create(target, monitor);
			} catch (CoreException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
			}
			return;
		}
		ISharingManager sharingManager = SharingManager.getInstance();
		IShareable shareable = storage.getShareable();
		if (shareable.getShare(progress.newChild(33)) == null) {
			// shouldn't happen
			storage.create(target, progress.newChild(67));
			return;
		}
		Set<?> existingSharables = null;
		try {
			existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
		} catch (TeamRepositoryException e) {
			StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class, e));
		}
		if (existingSharables == null || !existingSharables.isEmpty()) {
			storage.create(target, progress.newChild(34));
		} else {
			try {
				sharingManager.restoreLink(shareable, target, (ISymbolicLinkHandle)itemId.toHandle(), progress.newChild(33));
			} catch (IllegalArgumentException e) {
				storage.create(target, progress.newChild(1));
			}
		}
	}
}
