package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.operations.IDeleteFoldersOperation;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.filesystem.rcp.core.internal.streams.ResourceInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.collection.WeakValueMap;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This class provides generic access to a component that patches are applied to.
 * It can be an IResource (in workspace connections) or an IShareable / file-storage
 * (in sandboxes). Instances are cached by path, and the cached paths are updated
 * when a component or one of its parents is moved.
 */
public class MovableResource {
	
	private IPath path;
	/**
	 * Cache keyed by each instance's current path. Workspace resources use their full path and
	 * sandbox-only items their local path. Access is guarded by synchronizing on this map.
	 */
	private static WeakValueMap<IPath, MovableResource> allKnownResources= new WeakValueMap<IPath, MovableResource>();
	private final boolean isResource;
	
	/**
	 * Private constructor to allow for caching of move-resource objects
	 * @param path the current full-path of the file. This is updated upon moves.
	 * @param isResource whether this represents a resource
	 */
	private MovableResource(IPath path, boolean isResource){
		this.path= path;
		this.isResource= isResource;
	}
	
	public static MovableResource create(IResource resource){
		return create(resource.getFullPath(), true);
	}
	
	public static MovableResource create(IShareable shareable){
		Object adapter= shareable.getAdapter(IResource.class);
		if (adapter instanceof IResource){
			return create((IResource)adapter);
		}
		// No workspace resource backs this shareable, so it is keyed by its sandbox-local path.
		return create(shareable.getLocalPath(), false);
	}
	
	public static MovableResource create(VersionablePath versionablePath, IProgressMonitor monitor) throws TeamRepositoryException{
		IShareable shareable= CoreShareablesUtil.getShareableFor(versionablePath, monitor);
		if (shareable != null) {
			return create(shareable);
		}
		// When no shareable exists for the path, fall back to the workspace resource at that path.
		return create(ResourceUtil.getResource(versionablePath.toPath()));
	}

	/**
	 * Same path gives the same instance, so a move seen through one holder updates every holder.
	 * The isResource flag is the one given when the entry was first cached; a later call with
	 * another flag for that path gets the cached instance unchanged.
	 */
	private static MovableResource create(IPath path, boolean isResource) {
		synchronized(allKnownResources){
			MovableResource res= (MovableResource) allKnownResources.get(path);
			if (res != null){
				return res;
			}
			res= new MovableResource(path, isResource);
			allKnownResources.put(path, res);
			return res;
		}
	}

	/**
	 * Move the component which this represents. Any internal items (ie: children) are updated so they can continue
	 * to function properly.
	 * @param destination the destination to move to in the workspace. This must be valid!!
	 * @param targetPath the path in the repository to move to. It is used to find the target and create its parent folders.
	 * @param monitor
	 * @throws CoreException
	 * @throws TeamRepositoryException 
	 */
	public void move(IPath destination, VersionablePath targetPath, IProgressMonitor monitor) throws CoreException, TeamRepositoryException {
		// Take the storage before moving, so the branch is chosen from where the component is now.
		IFileStorage fileStorage = getFileStorage();
		// Keep the pre-move path. The cache loop below rewrites this instance's path too, and
		// still needs the old prefix to match descendants.
		IPath source = path;
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		if (isResource || fileStorage == null){
			IResource targetResource= ResourceUtil.getResource(destination);
			// Parent folders are created first, because the resource move needs the destination's
			// parent to exist.
			CoreShareablesUtil.createFolder(targetResource.getParent(), targetPath.removeLastSegment(), progress.newChild(20));
			getResource().move(destination, false, progress.newChild(80));
		} else {
			// The target shareable supplies the sandbox and local path for the move. Without one
			// there is nowhere to move to.
			IShareable targetShareable= CoreShareablesUtil.getShareableFor(targetPath, progress.newChild(20));
			if (targetShareable == null){
				throw new FileSystemClientException(StatusUtil.newStatus(this, NLS.bind(Messages.MovableResource_NoShareableForTargetPath, targetPath.toPath().toOSString())));
			}
			// Create leading folder
			IFileStorage theFolder = CoreShareablesUtil.getFileStorage(CoreShareablesUtil.getParent(targetShareable));
			CoreShareablesUtil.createFolder(theFolder, targetPath.removeLastSegment(), progress.newChild(20));
			fileStorage.move(targetShareable.getSandbox(), targetShareable.getLocalPath(), monitor);
		}
	
		// Update all caches
		synchronized(allKnownResources){
			// Copy the values first, because the loop removes and re-adds entries in the map it
			// would otherwise be iterating.
			HashSet<MovableResource> knownValues= new HashSet<MovableResource>();
			knownValues.addAll(allKnownResources.values());
			for (MovableResource res : knownValues) {
				// Entries can come back null from the weak-value map, so skip them.
				if (res == null) continue;
				IPath path= res.getPath();
				// isPrefixOf compares whole segments, so this matches the moved component and
				// everything under it, but not a sibling such as /P/ab when /P/a moved.
				if (source.isPrefixOf(path)){
					// Removing and re-adding keeps the cache keyed by the current path. Otherwise
					// a later create() for the new path would build a second instance.
					allKnownResources.remove(path);
					// Rebase the path under the destination. For example, moving /P/a to /P/b
					// turns a cached /P/a/x/y.txt into /P/b + x/y.txt = /P/b/x/y.txt.
					res.setTargetPath(destination.append(path.removeFirstSegments(source.segmentCount())));
					allKnownResources.put(res.getPath(), res);
				}
			}
		}
	}
	
	/**
	 * Set current path that this represents
	 * @param newPath
	 */
	private void setTargetPath(IPath newPath) {
		path= newPath;
	}

	/**
	 * Access the underlying resource. This may be an invalid resource.
	 * @return
	 */
	public IResource getResource(){
		return ResourceUtil.getResource(path);
	}

	/**
	 * @return the current full-path of this representation. This is updated if one of its parents is 
	 * moved.
	 */
	private IPath getPath() {
		return path;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * This uses a brute-force search for a shareable. It first will use IResource if this
	 * is using resources. Otherwise, it picks the registered sandbox in which the most
	 * leading segments of the path exist. This does some IO in doing its job 
	 * as it must find the folder sandbox for the path.
	 * <p>
	 * NOTE: locking of allKnownResources is not used
	 * <p>
	 * @return shareable for this resource. May return null.
	 */
	public IShareable getShareable(){
		// For a resource, prefer its own shareable adapter. If the adapter gives none, fall
		// through to the sandbox search.
		if (isResource){
			IResource resource= getResource();
			Object adapter= resource.getAdapter(IShareable.class);
			if (adapter instanceof IShareable){
				return (IShareable) adapter;
			}
		}

		Collection<ISandbox> sandboxes= FileSystemCore.getSharingManager().getRegisteredSandboxes();
		int maxCount= 0;
		IShareable winner= null;
		for (ISandbox sandbox : sandboxes) {
			IShareable shareable= sandbox.findShareable(path, false);
			// This walks the sandbox's file storage segment by segment, so each registered sandbox
			// costs IO.
			int count= getExisitingSegmentCount(sandbox, path);
			// Only a strictly greater count wins, so ties go to the first sandbox returned by the
			// sharing manager.
			if (count > maxCount){
				maxCount= count;
				winner= shareable;
			}
		}
		// Null when no sandbox holds even the first segment of the path.
		if (maxCount > 0){
			return winner;
		}
		return null;
	}

	/**
	 * @param sandbox
	 * @param path
	 * @return the number of leading segments of the path that exist in the sandbox
	 */
	private int getExisitingSegmentCount(ISandbox sandbox, IPath path) {
		String[] segments= path.segments();
		int count= 0;
		IFileStorage fileStorage= null;
		// Count only the unbroken run of leading segments that exist. For example, with a/b/c
		// where a and b exist but c does not, the result is 2.
		for (int i= 0; i < segments.length; i++) {
			if (fileStorage == null){
				// The first segment is resolved as a folder shareable at the sandbox root. Later
				// segments are reached as children of the previous storage.
				fileStorage= CoreShareablesUtil.getFileStorage(new Shareable(sandbox, new Path(segments[i]), true));
			} else {
				fileStorage= fileStorage.getChild(segments[i]);
			}
			if (fileStorage != null && fileStorage.getShareable().exists()) count++;
			else break;
		}
		return count;
	}
	
	/**
	 * @return the file-storage.
	 */
	public IFileStorage getFileStorage(){
		IShareable shareable= getShareable();
		if (shareable != null){
			return CoreShareablesUtil.getFileStorage(shareable);
		}
		return null;
	}
	
	/**
	 * @return the most recent full-path
	 */
	public IPath getFullPath(){
		IShareable shareable= getShareable();
		if (isResource || shareable == null){
			IResource resource= getResource();
			return resource.getFullPath();
		}
		return shareable.getFullPath();
	}

	/**
	 * @param monitor
	 * @return the contributor place of the shareable associated with this resource.
	 * @throws FileSystemClientException 
	 */
	public ItemNamespace getContributorPlace(IProgressMonitor monitor) throws FileSystemClientException {
		IShareable shareable= getShareable();
		if (shareable != null){
			return CoreShareablesUtil.getContributorPlace(shareable, monitor);
		}
		return null;
	}

	/**
	 * @param monitor
	 * @return the repository to whom this resource is related
	 * @throws FileSystemClientException 
	 */
	public ITeamRepository getRepository(IProgressMonitor monitor) throws FileSystemClientException {
		ItemNamespace namespace= getContributorPlace(monitor);
		if (namespace == null) return null;
		return namespace.getRepository();
	}
	
	/**
	 * @return whether this is a folder.
	 */
	public boolean isFolder(){
		IShareable shareable= getShareable();
		if (isResource || shareable == null){
			// Anything that is not a file counts as a folder, including projects and the workspace
			// root.
			return !(getResource().getType() == IResource.FILE);
		} else {
			return shareable.isFolder();
		}
	}
	
	/**
	 * @return whether this exists
	 */
	public boolean exists(){
		IShareable shareable= getShareable();
		if (isResource || shareable == null){
			return getResource().exists();
		} else {
			return shareable.exists();
		}
	}

	/**
	 * Make the necessary directories, starting at this component and moving outward.
	 * @param path
	 * @param monitor 
	 * @throws FileSystemClientException 
	 */
	public void mkdirs(VersionablePath path, IProgressMonitor monitor) throws FileSystemClientException {
		IShareable shareable= getShareable();
		if (isResource || shareable == null){
			IContainer container= ResourceUtil.getContainer(getResource().getFullPath());
			CoreShareablesUtil.createFolder(container, path, monitor);
		} else {
			// Rewrap the same local path as a folder handle, so the storage is treated as a
			// container to create folders in.
			if (!shareable.isFolder()){
				shareable= new Shareable(shareable.getSandbox(), shareable.getLocalPath(), true);
			}
			IFileStorage storage= CoreShareablesUtil.getFileStorage(shareable);
			CoreShareablesUtil.createFolder(storage, path, monitor);
		} 
	}
	
	/**
	 * Set the contents for this file. This force restores the specified contents on top of the existing
	 * contents. The stream is closed afterwards.
	 * @param inputStream
	 * @param monitor
	 * @throws CoreException
	 */
	public void setContents(InputStream inputStream, IProgressMonitor monitor) throws CoreException {
		try {
			IShareable shareable= getShareable();
			if (isResource || shareable == null){
				IFile file= ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				// force is false and history is kept, so the call fails if the workspace is out of
				// sync with the file system.
				file.setContents(inputStream, false, true, monitor);
			} else {
				// There's an associated shareable, so we can force restore it.
				if (shareable.isFolder()){
					// Rewrap the same local path as a file handle, so the contents are written to
					// a file.
					shareable= new Shareable(shareable.getSandbox(), shareable.getLocalPath(), false);
				}
				IFileStorage storage= CoreShareablesUtil.getFileStorage(shareable);
				storage.setContents(inputStream, false, monitor);
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Creates a file with the specified contents
	 * @param inputStream
	 * @param monitor
	 * @throws CoreException
	 */
	public void createFile(InputStream inputStream, IProgressMonitor monitor) throws CoreException {
		try {
			IShareable shareable= getShareable();
			if (isResource || shareable == null){
				IFile file= ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				file.create(inputStream, false, monitor);
			} else {
				if (shareable.isFolder()){
					shareable= new Shareable(shareable.getSandbox(), shareable.getLocalPath(), false);
				}
				IFileStorage storage= CoreShareablesUtil.getFileStorage(shareable);
				storage.create(inputStream, monitor);
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Remove the component represented by this item.
	 * If this is a project, it is first removed from its workspace without deleting its content.
	 * If this is a shareable, then it is deleted in the underlying local sandbox.
	 * @param monitor
	 * @throws CoreException
	 * @throws TeamRepositoryException 
	 */
	public void delete(IProgressMonitor monitor) throws CoreException, TeamRepositoryException {
		IFileStorage fileStorage= getFileStorage();
		if (isResource || fileStorage == null){
			SubMonitor progress= SubMonitor.convert(monitor, 100);
			// check for project delete
			IResource resource = getResource();
			// A project is first removed from the repository workspace through a delete-folders
			// operation with content deletion off. Only then is the resource itself deleted.
			if (resource instanceof IProject) {
				IShareable shareable = (IShareable) Adapters.getAdapter(resource, IShareable.class);
				if (shareable != null) {
					ItemNamespace workspace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(5));
					if (workspace != null) {
						IItemContext context = workspace.getContext(progress.newChild(10));
						if (context instanceof WorkspaceContext) {
							WorkspaceContext workspaceContext = (WorkspaceContext) context;
							ItemId<IChangeSet> changeSet = workspaceContext.getCurrentChangeSet();
							// A change set is created when the workspace has no current one.
							if (changeSet.isNull()) changeSet = workspaceContext.createChangeSet(
									NLS.bind("", resource.getName()), true, progress.newChild(20));
							IgnoreSyncsHandler ignoreSyncs = new IgnoreSyncsHandler();
							IDeleteFoldersOperation op = IOperationFactory.instance.getDeleteFoldersOperation(ignoreSyncs);
							op.setDeleteContent(false);
							IShareable[] shareables = new IShareable[] {shareable};
							op.addDeleteRequest(shareables, progress.newChild(5));
							op.run(progress.newChild(20));
							// Reset the remaining work so the final delete gets half of what is
							// left, whichever branches above ran.
							progress.setWorkRemaining(100);
						}
					}
				}
			}
			resource.delete(false, progress.newChild(50));
		} else {
			fileStorage.delete(monitor);
		}
	}
	
	/**
	 * Creates a file with the specified contents
	 * @param contents
	 * @param versionablePath
	 * @param monitor
	 * @throws FileSystemClientException
	 */
	public void createFile(IInputStreamProvider contents, VersionablePath versionablePath, IProgressMonitor monitor) throws FileSystemClientException {
		IFileStorage fileStorage= getFileStorage();
		if (isResource || fileStorage == null){
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			CoreShareablesUtil.createFile(file, contents, versionablePath, monitor);
		} else {
			CoreShareablesUtil.createFile(fileStorage, contents, versionablePath, monitor);
		}
	}
	
	/**
	 * @param monitor
	 * @return the charset
	 * @throws CoreException
	 */
	public String getCharset(IProgressMonitor monitor) throws CoreException{
		IContentExaminer examiner= FileSystemCore.getSharingManager().getContentExaminer();
		return examiner.getEncoding(getShareable(), monitor);
	}

	/**
	 * @return a version of this as a storage.
	 */
	public IEncodedStorage asEncodedStorage(){
		IFileStorage fileStorage= getFileStorage();
		if (isResource || fileStorage == null){
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			return file;
		} else {
			return asIStorage(fileStorage);
		}
	}
	
	/**
	 * @param fileStorage
	 * @return the file storage as a storage.
	 */
	private static IEncodedStorage asIStorage(final IFileStorage fileStorage) {
		return new IEncodedStorage(){

			/* (non-Javadoc)
			 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
			 */
			public Object getAdapter(Class adapter) {
				// This storage offers no adapters.
				return null;
			}

			/* (non-Javadoc)
			 * @see org.eclipse.core.resources.IStorage#isReadOnly()
			 */
			public boolean isReadOnly() {
				return fileStorage.isReadOnly();
			}

			/* (non-Javadoc)
			 * @see org.eclipse.core.resources.IStorage#getName()
			 */
			public String getName() {
				return fileStorage.getName();
			}

			/* (non-Javadoc)
			 * @see org.eclipse.core.resources.IStorage#getFullPath()
			 */
			public IPath getFullPath() {
				return fileStorage.getShareable().getFullPath();
			}

			/* (non-Javadoc)
			 * @see org.eclipse.core.resources.IStorage#getContents()
			 */
			public InputStream getContents() throws CoreException {
				return fileStorage.getContents();
			}

			/* (non-Javadoc)
			 * @see org.eclipse.core.resources.IEncodedStorage#getCharset()
			 */
			public String getCharset() throws CoreException {
				IContentExaminer examiner= FileSystemCore.getSharingManager().getContentExaminer();
				// IStorage.getCharset takes no monitor, so a shared one is used.
				return examiner.getEncoding(fileStorage.getShareable(), TempHelper.MONITOR);
			}};
	}

	/**
	 * @return whether this folder has non-derived children
	 * @throws CoreException 
	 */
	public boolean hasNonderivedChildren() throws CoreException {
		// Sandbox-only components always report no non-derived children.
		if (isResource){
			IContainer container = ResourceUtil.getContainer(getResource().getFullPath());
			return hasNonderivedChildren(container);
		} else {
			return false;
		}
	}

	/**
	 * @param container
	 * @return whether this container has non derived children
	 * @throws CoreException
	 */
	private boolean hasNonderivedChildren(IContainer container) throws CoreException {
		// True if any member is not derived. An empty container gives false.
		boolean found= false;
		IResource[] members = container.members();
		for (int i= 0; i < members.length; i++) {
			IResource next= members[i];
			if (!next.isDerived()){
				found= true;
			}
		}
		return found;
	}
	
	/**
	 * Resolve this component. This applies the result, checking whether the patch is valid for the
	 * given object.
	 * @param result the result to apply.
	 * @param versionablePath the path of the file in the repository
	 * @param isDeletion is this a deletion op
	 * @param isCreation is this a creation op
	 * @param monitor
	 * @throws PatchConflictException if the file could not be resolved in any way shape or form.
	 * @throws FileSystemClientException if some other exception occured in resolving the file
	 */
	public void autoResolve(FilePatchResult result, VersionablePath versionablePath, boolean isDeletion, boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		IFileStorage fileStorage= getFileStorage();
		try {
			// consider rejects.... not the best answer.... 
			// functionally, it may be better to depend on whether the patched results are applied cleanly.
			if (isResource || fileStorage == null){
				IFile file= (IFile)getResource();
				if (isDeletion){
					file.delete(2, progress);
				} else if (isCreation){
					// A creation with any reject fails here. Modifications already had their
					// rejects checked in computeResolve.
					if (result.getRejects().length != 0){
						throw new FileSystemClientException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_2));
					}
					CoreShareablesUtil.createFile(file, result.getPatchedContents(), versionablePath, progress);
				} else {
					file.setContents(result.getPatchedContents(), 2, progress);
				}
			} else {
				if (isDeletion){
					fileStorage.delete(progress);
				} else if (isCreation){
					if (result.getRejects().length != 0){
						throw new FileSystemClientException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_2));
					}
					CoreShareablesUtil.createFile(fileStorage, result.getPatchedContents(), versionablePath, progress);
				} else {
					fileStorage.setContents(result.getPatchedContents(), false, progress);
				}
			}
		} catch (CoreException e) {
			// PatchConflictException is a CoreException. It is rethrown as is, so callers can tell
			// a conflict from other failures, which are wrapped.
			if (e instanceof PatchConflictException){
				throw (PatchConflictException)e;
			}
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (TeamRepositoryException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} 
	}
	
	/**
	 * Resolve this component. This computes the patch on top of this folder  checking whether the patch is valid for the
	 * given object.
	 * @param toApply the result to apply the selected hunks
	 * @param versionablePath the path of the file in the repository
	 * @param isDeletion is this a deletion op
	 * @param isCreation is this a creation op
	 * @param monitor 
	 * @return the result of the patch
	 * @throws PatchConflictException if the file could not be resolved in any way shape or form.
	 * @throws FileSystemClientException if some other exception occured in resolving the file
	 */
	public FilePatchResult computeResolve(Hunk toApply, VersionablePath versionablePath, boolean isDeletion,
			boolean isCreation, IProgressMonitor monitor)
	throws PatchConflictException, FileSystemClientException {
		IFileStorage fileStorage = getFileStorage();
		// Both the resource and the sandbox forms get the same checks: folders are rejected, and
		// existing non-empty files cannot be created.
		if (isResource || fileStorage == null){
			return computeResolve(toApply, getResource(),versionablePath, isDeletion, isCreation, monitor);
		} else {
			return computeResolve(toApply, getShareable(), versionablePath, isDeletion, isCreation, monitor);
		}
	}

	/**
	 * Resolve this component. This computes the patch on top of this folder  checking whether the patch is valid for the
	 * given object.
	 * @param toApply the result to apply the selected hunks
	 * @param versionablePath the path of the file in the repository
	 * @param isDeletion is this a deletion op
	 * @param isCreation is this a creation op
	 * @param monitor 
	 * @return the result of the patch
	 * @throws PatchConflictException if the file could not be resolved in any way shape or form.
	 * @throws FileSystemClientException if some other exception occured in resolving the file
	 */
	private FilePatchResult computeResolve(Hunk toApply, IShareable shareable, VersionablePath versionablePath,
			boolean isDeletion, boolean isCreation, IProgressMonitor monitor)
	throws PatchConflictException, FileSystemClientException {
		
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		IFileStorage file= CoreShareablesUtil.getFileStorage(shareable);
		// Patches apply only to files.
		if (shareable.isFolder()){
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
		}
		boolean isEmptyFile;
		// A file that does not exist is treated as empty.
		if (shareable.exists()){
			try {
				isEmptyFile= InputStreamUtil.isEmpty(FileStorageInputStreamProvider.create(file), progress.newChild(10));
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		} else {
			isEmptyFile= true;
		}
		// Normalize after the optional emptiness check, so later steps share the same budget
		// whether or not the file was read.
		progress.setWorkRemaining(100);
		IContentProperties contentProperties = FileSystemCore.getSharingManager().getContentExaminer().examine(shareable, progress.newChild(1));
		IStorage storage = new InputStreamStorage(FileStorageInputStreamProvider.create(file), contentProperties.getEncoding(), file.getName());
		if (isCreation){
			if (shareable.exists()){
				if (!isEmptyFile){
					// Creation over an existing file is allowed only when that file is empty.
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
				}
			}
		}
		if (!shareable.exists()){
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
		}
		IPath path= shareable.getLocalPath();
		Date theDate= new Date();
		// compute the results!
		try {
			// The patch is built for this one hunk, with the same path and the current time used
			// as both old and new.
			FilePatch nextFile = Hunk.createFilePatch(path, path, theDate, theDate, Collections.singletonList(toApply), "", progress.newChild(30));
			FilePatchResult result = nextFile.apply(storage, progress.newChild(30));
			// repository is text-oriented.... 
			// the common issue here is that the baseline is a non-text file in which patching a new incremental,.... partial, related object would never produce meaningful results
			// this assumes that the baseline is non-empty 
			if (shareable.exists() && !contentProperties.isText() && !isEmptyFile){
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_1));
			}
			
			// consider rejects.... not the best answer.... 
			if (!isCreation && !isDeletion){
				if (result.getRejects().length != 0){
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
				}
			}
			return result;
		} catch (UnsupportedEncodingException e){
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (CoreException e) {
			// Keep conflicts distinguishable from other failures, which are wrapped.
			if (e instanceof PatchConflictException){
				throw (PatchConflictException)e;
			}
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} 
	}
	
	/**
	 * Resolve this component. This computes the patch on top of this folder  checking whether the patch is valid for the
	 * given object.
	 * @param toApply the result to apply the selected hunks
	 * @param versionablePath the path of the file in the repository
	 * @param isDeletion is this a deletion op
	 * @param isCreation is this a creation op
	 * @param monitor 
	 * @return the result of the patch
	 * @throws PatchConflictException if the file could not be resolved in any way shape or form.
	 * @throws FileSystemClientException if some other exception occured in resolving the file
	 */
	private FilePatchResult computeResolve(Hunk toApply, IResource resource, VersionablePath versionablePath,
			boolean isDeletion, boolean isCreation, IProgressMonitor monitor)
	throws PatchConflictException, FileSystemClientException {
		
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		if (!(resource instanceof IFile)){
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
		}
		IFile file= (IFile)resource;
		boolean isEmptyFile;
		if (file.exists()){
			try {
				isEmptyFile= InputStreamUtil.isEmpty(new ResourceInputStreamProvider(file), progress.newChild(10));
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		} else {
			isEmptyFile= true;
		}
		progress.setWorkRemaining(100);
		IStorage storage = ResourceUtil.getStorageForPath(file.getFullPath());
		if (isCreation){
			if (resource.exists()){
				// A project's .project file is patched against empty contents
				if (resource.getFullPath().segmentCount() == 2 && resource.getName().equals(".project")){
					storage = new InputStreamStorage(new EmptyInputStreamProvider());
				} else if (!isEmptyFile){
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
				}
			}
		} else {
			// Modifications and deletions need the file to exist.
			if (!resource.exists()){
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
			}
		}
		// Only a project that exists and is closed is refused. A missing project passes this
		// check.
		if (file.getProject().exists() && !file.getProject().isOpen()){
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_6));
		}
		IPath path= resource.getFullPath();
		Date theDate= new Date();
		// compute the results!
		try {
			FilePatch nextFile = Hunk.createFilePatch(path, path, theDate, theDate, Collections.singletonList(toApply), "", progress.newChild(30));
			FilePatchResult result = nextFile.apply(storage, progress.newChild(30));
			// Read the content type after applying, to decide whether the result is meaningful for
			// this file.
			IContentProperties contentProperties = ResourceUtil.getContentPropertiesNotNull(file, progress.newChild(10));
			// repository is text-oriented.... 
			// the common issue here is that the baseline is a non-text file in which patching a new incremental,.... partial, related object would never produce meaningful results
			// this assumes that the baseline is non-empty 
			if (file.exists() && !contentProperties.isText() && !isEmptyFile){
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_1));
			}
			
			// consider rejects.... not the best answer.... 
			if (!isCreation && !isDeletion){
				if (result.getRejects().length != 0){
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
				}
			}
			return result;
		} catch (UnsupportedEncodingException e){
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (CoreException e) {
			if (e instanceof PatchConflictException){
				throw (PatchConflictException)e;
			}
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} 
	}
}
