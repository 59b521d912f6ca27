/*
 * Copies file-store trees and creates local files and folders, choosing between a plain create and
 * restoring a repository item into a share. copy recurses through getChildren, mirroring
 * directories and streaming file contents. createFolder and createFile follow the same decision
 * chain: with no item id, no share, a failed lookup or an id already present locally they create
 * an empty or content-filled resource, and otherwise they ask the sharing manager to restore that
 * item, falling back to a plain create if the restore fails. Checked failures are wrapped in
 * FileSystemClientException.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.SharingManager;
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

public class FileStorageUtil {
	/**
	 * Make a copy of the file subtree rooted by <code>source</code> at <code>destination</code>.
	 * @param destination The root of the file subtree under which the copy is to occur.
	 * @param source the root of the file subtree to be copied.
	 * @param monitor a progress monitor. May be <code>null</code>.
	 */
	public static void copy(IFileStore destination, IFileStore source, IProgressMonitor monitor) throws FileSystemClientException {
		IFileInfo sourceInfo = source.fetchInfo();
		IFileInfo destInfo = destination.fetchInfo();
		// A file may not overwrite a directory, nor the reverse; a destination that does not exist
		// yet is always accepted.
		if (destInfo.exists() && sourceInfo.isDirectory() != destInfo.isDirectory()) {
			throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, NLS.bind(Messages.FileStorageUtil_0,
					source.toURI().toString())));
		}

		if (sourceInfo.isDirectory()) {
			try {
				// EFS.NONE rather than EFS.SHALLOW also creates any missing parent directories.
				destination.mkdir(EFS.NONE, null);
			} catch (CoreException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
			}
			List<IFileStore> children = getChildren(source);
			// Each child takes one unit of progress, so a directory with 4 children reports 4
			// steps whatever the size of each subtree.
			SubMonitor progress = SubMonitor.convert(monitor, children.size());
			for (IFileStore child : children) {
				// The copy keeps each child's name, so the destination tree mirrors the source
				// layout.
				IFileStore targetChild = destination.getChild(child.getName());
				copy(targetChild, child, progress.newChild(1));
			}
		} else {
			// The nested finally blocks close the output before the input and close both even when
			// the write throws.
			try  {
    			InputStream sourceContents = source.openInputStream(EFS.NONE, null);
    			try {
    				OutputStream outputStream = destination.openOutputStream(EFS.NONE, null);
    				try {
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

	public static List<IFileStore> getChildren(IFileStore subtree) throws FileSystemClientException {
		try {
			// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
			// or remove entries.
			return Arrays.asList(subtree.childStores(EFS.NONE, null));
		} catch (CoreException e) {
			throw new FileSystemClientException(e.getStatus());
		}
	}

	public static Map<String, IFileStore> getChildMap(IFileStore subtree) throws FileSystemClientException {
		Map<String, IFileStore> result = new HashMap<String, IFileStore>();
		for (IFileStore next : getChildren(subtree)) {
			// Children are keyed by name; if two share a name, the later one replaces the earlier.
			result.put(NullUtil.safeString(next.getName()), next);
		}
		return result;
	}
	
	public static void createFolder( IFileStorage theFile, ItemId<IFolder> itemId, IProgressMonitor monitor ) throws FileSystemClientException
	{
	    SubMonitor progress = SubMonitor.convert(monitor, 100);
        try
        {
            // A null id means there is no repository item to restore, so an empty folder is simply
            // created.
            if (itemId.isNull())
            {
                theFile.create(false, progress.newChild(100));
                return;
            }
            
		    ISharingManager sharingManager = SharingManager.getInstance();
		    // The id is rebuilt with the folder item type and the same UUID, so the handle passed
		    // to restoreFolder comes from the folder type whatever type the caller's id had.
		    itemId = new ItemId<IFolder>(IFolder.ITEM_TYPE, itemId.getItemUUID());
        
		    IShareable shareable = theFile.getShareable();
            // A resource outside any share cannot be restored from the repository.
            if( shareable.getShare(progress.newChild(33)) == null ) {
                theFile.create(false, progress.newChild(67));
                return;
            }
            
		    Set<?> existingSharables = null;
		    try
		    {
		        existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
		    } 
		    catch (TeamRepositoryException e1)
		    {
		        StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class,e1));
		    }
		    
		    // A null set means the lookup failed and was logged; a non-empty set means the item
		    // already exists locally; both lead to a plain create.
		    if( existingSharables == null || !existingSharables.isEmpty()) {
		        theFile.create(false, progress.newChild(34));
		        return;
		    }
		    
		    try {
    		    sharingManager.restoreFolder(shareable, (IFolderHandle) itemId.toHandle(), progress.newChild(33));
		    } catch( FileSystemClientException e ) {
		            // If the restore fails, a plain empty folder is created instead, so the caller
		            // still gets a folder.
		            theFile.create(false, progress.newChild(1));
		    }
        } catch (CoreException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
        } 
	}


	public static void createFile( IFileStorage theFile, final InputStream fileContents, ItemId<IVersionable> itemId, final IProgressMonitor monitor ) throws FileSystemClientException
	{
	    SubMonitor progress = SubMonitor.convert(monitor, 100);
	    // Without an item id the given contents are written directly and the progress split below
	    // is never used.
	    if (itemId.isNull())
	    {
	        try
	        {
	            theFile.create(fileContents,monitor);
	        }
	        catch (CoreException e)
	        {
	            throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
	        } 
	        return;
	    }
	    
	    ISharingManager sharingManager = SharingManager.getInstance();
	    IShareable shareable = theFile.getShareable();
	    try {
            // The share check takes 33 of the 100 progress units; each return path claims roughly
            // what remains.
            if( shareable.getShare(progress.newChild(33)) == null ) {
                theFile.create(fileContents, progress.newChild(67));
	        	return;
	        }
            
		    Set<?> existingSharables = null;
		    try
		    {
		        existingSharables = CoreShareablesUtil.findShareables(itemId, progress.newChild(33));
		    } 
		    catch (TeamRepositoryException e1)
		    {
		    	StatusUtil.log(StatusUtil.newStatus(FileStorageUtil.class,e1));
		    }
		    
		    if( existingSharables == null || !existingSharables.isEmpty()) {
		        theFile.create(fileContents, progress.newChild(34));
		        return;
		    }
		    
		    try {
		        // The repository item is restored into the share using the supplied contents; if
		        // the handle is rejected, the file is created from the same stream instead.
		        sharingManager.restoreFile(shareable, fileContents, (IVersionableHandle) itemId.toHandle(), progress.newChild(33));
		    } catch( IllegalArgumentException e ) {
		        theFile.create(fileContents, progress.newChild(1));
		    }
	    } catch (IOException e) {
               throw new FileSystemClientException(StatusUtil.newStatus(FileStorageUtil.class, e));
	    }
	}
}
