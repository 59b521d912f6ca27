/*
 * Adapts the generic merge load to Eclipse workspace resources, so every path the base class hands
 * over is a workspace full path whose first segment names a project. Lookups use the workspace
 * root to find projects, folders and files and wrap them as ShareableResource or
 * EclipseFileStorage. Writes, deletes, refreshes and folder creation run inside
 * SharingManager.doSilentChange, with CoreException turned back into the team exceptions the base
 * class expects. New and changed file contents are streamed by contentSession through a
 * DownloadHandler that calls back into this mutator, and an optional download monitor hears of
 * each stored file.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.load.MergeLoadMutator;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.internal.utils.SilentProgressMonitor;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.IDownloadMonitor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Merge load mutator that applies its changes through the Eclipse workspace.
 */
public class EclipseWorkspaceMergeLoadMutator extends MergeLoadMutator {

    /**
     * Null when the shorter constructor is used, so every use has to check it first, as
     * recordDownload does.
     */
    final IDownloadMonitor downloadMonitor;
    
    public EclipseWorkspaceMergeLoadMutator(IConnection connection,
    		Map<ConfigurationDescriptor, Collection<IVersionableHandle>> shareRoots, Collection<String[]> subtreeRoots,
            LoadTree oldState, DilemmaHandler dh, IDownloadMonitor downloadMonitor) throws TeamRepositoryException {
        // The workspace root location is the base for all local paths, which is why the hooks
        // below can resolve paths directly against the workspace root.
        super(connection, shareRoots, oldState, ResourcesPlugin.getWorkspace().getRoot().getLocation(), subtreeRoots, dh);
        this.downloadMonitor = downloadMonitor;
    }

    public EclipseWorkspaceMergeLoadMutator(IConnection connection,
    		Map<ConfigurationDescriptor, Collection<IVersionableHandle>> shareRoots, Collection<String[]> subtreeRoots,
            LoadTree oldState, DilemmaHandler dh) throws TeamRepositoryException {
    	// Passes a null download monitor, so no per-file download progress is reported.
    	this(connection, shareRoots, subtreeRoots, oldState, dh, null);
    }

    @Override
	protected boolean isSpecialCase(IShareable child) {
        // a ".project" file directly under a project
        IPath path = child.getLocalFullPath();
        // Two segments mean the file sits directly in a project: "/P/.project" has 2 segments and
        // matches, while "/P/src/.project" has 3 and does not.
        if (path.segmentCount() == 2 && path.lastSegment().equals(".project")) { //$NON-NLS-1$
            return true;
        }

        return false;
    }
    
    /**
     * Writes the file contents as a silent workspace change.
     */
    @Override
	protected void storeFileContents(final IPath path, final IContent content, final IVersionableHandle fileItem, final InputStream in) throws TeamRepositoryException {
        try {
            // The download is recorded before the write starts, so the monitor hears of the file
            // even if writing it then fails.
            SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                @Override
				public void run() throws CoreException {
                    recordDownload(path, content, fileItem);
                    try {
                        // write the file
                        internalStoreFileContents(path, in);
                    } catch (TeamRepositoryException e) {
                        // run may only throw CoreException, so the repository error is wrapped in
                        // a status here and unwrapped into a TeamRepositoryException by the outer
                        // catch.
                        throw new CoreException(FileSystemStatus.getStatusFor(e));
                    }
                }
            });
        } catch (CoreException e) {
            throw new TeamRepositoryException(Messages.EclipseWorkspaceMergeLoadMutator_0, e);
        }
    }

    /**
     * Inform any download monitor that one file has been downloaded so that it can handle progress reporting
     * @param path Path of the file in the workspace
     * @param content Contents of the file
     * @param fileItem Item corresponding to the file being written out
     */
	private void recordDownload(final IPath path, final IContent content, final IVersionableHandle fileItem) {
		// Without a monitor the call does nothing.
		if (downloadMonitor != null) {
			downloadMonitor.startDownload(path, content, fileItem);
		}
	}
    
    @Override
	protected void deleteIncompleteFile(final IPath path) throws TeamRepositoryException {
    	try {
    		SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
    			@Override
				public void run() throws CoreException {
    				try {
						internalDeleteIncompleteFile(path);
					} catch (TeamRepositoryException e) {
		                // The path is bound into the status message so the failing file can be
		                // identified once the outer catch rewraps the error.
		                throw new CoreException(FileSystemStatus.getStatusFor(370, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_1, new Object[]{path}), e));
					}
    			}
    		});
    	} catch (CoreException e) {
    		throw new TeamRepositoryException(NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_2, new Object[]{path}), e);
    	}
    }

    @Override
	protected IFileStorage pathToIFileStorage(IPath path) {
        // getFile only builds a handle. The file need not exist yet, which lets callers use the
        // storage to create it.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        return new EclipseFileStorage(file);
    }

    @Override
	protected List<IShareable> getChildren(IPath path) throws FileSystemClientException {
        IContainer container;
        // A one-segment path can only name a project, because the workspace root's getFolder needs
        // at least two segments.
        if (path.segmentCount() == 1)
            container = ResourcesPlugin.getWorkspace().getRoot().getProject(path.lastSegment());
        else
            container = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);

        // A missing project or folder yields an empty list rather than an error, so callers treat
        // it as having no children.
        if (container.exists()) {
            IResource[] members;
            try {
                members = container.members();
            } catch (CoreException e) {
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 205, NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_3, new Object[]{container.getFullPath()}), e));
            }
            // Each member becomes a ShareableResource, in the order members() returned them.
            List result = new ArrayList(members.length);
            for (int i = 0; i < members.length; i++) {
                result.add(new ShareableResource(members[i]));
            }
            return result;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    @Override
	protected Shareable getShareable(IPath path) {
        // findMember returns null when nothing exists at the path, and that null is passed on to
        // the caller.
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        if (resource != null)
            return new ShareableResource(resource);
        else
            return null;
    }

    @Override
	protected void deleteSubtree(final IPath path, final IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
	    final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
	    try {
            SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                @Override
				public void run() throws CoreException {
        	        // For projects the two flags mean delete content and force; for folders and
        	        // files they mean force and keep local history. Any other resource type, such
        	        // as the workspace root, is left alone.
        	        if (resource.getType() == IResource.PROJECT) {
        	            ((IProject)resource).delete(true, true, monitor);
            	    } else if (resource.getType() == IResource.FOLDER) {
            	        ((IFolder)resource).delete(true, true, monitor);
            	    } else if (resource.getType() == IResource.FILE) {
            	        ((IFile)resource).delete(true, true, monitor);
            	    }
                }
            });
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 
                    370, 
                    NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_4, new Object[]{path}), e));
        }
    }

    /*
     * Refresh the resource in the workspace before updating its meta information.
     * @see com.ibm.team.filesystem.client.internal.load.MergeLoadMutator#updateMetaInfoForPath(com.ibm.team.scm.common.IComponentHandle, com.ibm.team.scm.common.IVersionableHandle, com.ibm.team.filesystem.client.internal.load.MergeLoadMutator.DeferredUpdateInformation, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
	protected void updateMetaInfoForPath(final IComponentHandle componentHandle, final IVersionableHandle fileItem, final DeferredUpdateInformation updateInfo, IProgressMonitor monitor) throws FileSystemClientException {
        // SubMonitor.convert is given a real monitor even when the caller passes none.
        if (monitor == null) {
        	monitor = new NullProgressMonitor();
        }
        // The wrapper keeps a cancel request from interrupting the update halfway. The 100 units
        // are split 50 for the refresh and 50 for the base class update.
        SubMonitor progress = SubMonitor.convert(new NonCancellingProgressMonitor(monitor), 100);
    	final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(updateInfo.getPath());
    	try {
    		SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
    			@Override
				public void run() throws CoreException {
    				// The refresh runs first so the workspace sees what was written on disk before
    				// the base class records meta information against the file.
    				file.refreshLocal(IResource.DEPTH_INFINITE, new SilentProgressMonitor(progress.newChild(50)));
    			}
    		});

    	} catch (CoreException e) {
    		throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(
    				Messages.EclipseWorkspaceMergeLoadMutator_5, new Object[] { updateInfo.getPath() }), e));
    	}
    	// Meta info is updated only after a successful refresh, because a failed refresh throws
    	// before reaching this line.
    	super.updateMetaInfoForPath(componentHandle, fileItem, updateInfo, progress.newChild(50));
    	progress.done();
    }
    
	@Override
	protected void createNewFile(IComponentHandle componentHandle, String[] relativePath, IVersionableHandle fileItemState, Date oldTimeStamp,
			ITeamRepository repository, final IContent content, final DeferredUpdateInformation info, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		IPath path = PathUtils.getPath(relativePath);
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		// Precondition: callers use this only for files not yet in the workspace; an existing file
		// makes Assert throw.
		Assert.isTrue(!file.exists());
		// With content, the download streams through DownloadHandler, which ends in
		// storeFileContents on this mutator. Without content, an empty file is written at once and
		// the monitor is told of it with a null content.
		if (content != null) {
			this.contentSession.retrieveContent(content, new DownloadHandler(info, fileItemState, this));
		} else {
			// no content: write an empty file
			storeFileContents(path, content, fileItemState, new ByteArrayInputStream(new byte[0]));
		}
	}

	@Override
	protected IFileStorage createNewFolder(IComponentHandle componentHandle, String[] relativePath, IVersionableHandle folderItemState, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// The 100 units cover either the project branch or the folder branch, never both.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		progress.setTaskName(Messages.EclipseWorkspaceMergeLoadMutator_ProgressMessage);
		try {
			// An empty relative path names the workspace root itself, so nothing is created and
			// null is returned.
			if (relativePath.length == 0)
				return null;
			IPath path = PathUtils.getPath(relativePath);
			// a single segment is a project, which is created as a project rather than a folder
			if (path.segmentCount() == 1) {
				progress.setTaskName(NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_7,
						new Object[] { path.toString() }));
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));

				// only create the project if it is not already there
				if (!project.exists())
					project.create(progress.newChild(50));
				
				// Resetting to 50 gives the open step the same budget whether or not create ran
				// above.
				progress.setWorkRemaining(50);

				// only open the project if it is not already open
				if (!project.isOpen()) {
					try {
						// The open uses 45 of the 50 units, leaving 5 for the delete, create and
						// open fallback, which uses 3, 1 and 1.
						project.open(progress.newChild(45));
					} catch (CoreException ce) {
						// the project could not be opened: delete it, recreate it and open it again
						project.delete(5, progress.newChild(3));	
						project.create(progress.newChild(1));
						project.open(progress.newChild(1));
					}
				}

				// The project is mapped to the team provider every time, including when it already
				// existed and was open.
				RepositoryProvider.map(project, "com.ibm.team.filesystem.rcp.core.provider"); //$NON-NLS-1$
				
				progress.done();
				return new EclipseFileStorage(project);
			} else {
				// Any path longer than one segment is created as a folder under its project.
				progress.subTask(NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_8, new Object[] { path.toString() }));
				final IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
				SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
					@Override
					public void run() throws CoreException {
						// force is true and local is true, so the folder is also made on disk. A
						// CoreException here reaches the catch below.
						folder.create(true, true, progress.newChild(100));
					}
				});
				return new EclipseFileStorage(folder);
			}
		} catch (CoreException e) {
			// relativePath is non-empty at this point, because the empty case returned earlier, so
			// its last element is the name shown in the message.
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 368, NLS.bind(
					Messages.EclipseWorkspaceMergeLoadMutator_9, new Object[] { relativePath[relativePath.length - 1] }), e));
		}
}

	@Override
	protected void modifyFile(IComponentHandle componentHandle, IVersionableHandle fileItemState, ITeamRepository repository,
			Date oldTimeStamp, final DeferredUpdateInformation info, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// The target comes from the deferred update information rather than from the component and
		// item arguments.
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(info.getPath());
		// touch the existing file as a silent change before retrieving the new contents
		if (file.exists()) {
			try {
				SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
					@Override
					public void run() throws CoreException {
						// Appending zero bytes leaves the contents unchanged. With keepHistory
						// true, the current contents are saved to local history before the new
						// contents replace them.
						file.appendContents(new ByteArrayInputStream(new byte[0]), true, true, null);
					}
				});
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR,
						NLS.bind(Messages.EclipseWorkspaceMergeLoadMutator_10, new Object[] { file }), e));
			}
		}
		// The new contents are fetched whether or not the file existed, and DownloadHandler writes
		// them back through this mutator.
		this.contentSession.retrieveContent(info.getContent(), new DownloadHandler(info, fileItemState, this));
	}

	@Override
	protected Shareable getNonExistantShareable(FileItemInfo infoForDeletedItem, IComponentHandle componentHandle,
			IContextHandle connection, IProgressMonitor monitor) throws FileSystemClientException {
		// The item no longer exists in the workspace, so its local path is taken from what the
		// default copy file area recorded for it.
		IPath path = CopyFileAreaStore.getDefaultCopyFileArea().getLocalPathFor(infoForDeletedItem.getVersionableHandle(), componentHandle,
				connection, monitor);
		IResource resource;
		// Only handles are built, none of which need exist. One segment gives a project, a folder
		// handle gives a folder, and anything else is treated as a file.
		if (path.segmentCount() == 1) {
			resource = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
		} else if (infoForDeletedItem.getVersionableHandle() instanceof IFolderHandle) {
			resource = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
		} else {
			resource = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		}
		return new ShareableResource(resource);
	}
}
