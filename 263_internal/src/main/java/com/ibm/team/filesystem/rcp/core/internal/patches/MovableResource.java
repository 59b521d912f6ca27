/*
 * Gives patch application one handle for a file or folder, addressed by a relative path, whether
 * it lives in the Eclipse workspace or in a sandbox outside it. Each path maps to one interned
 * instance held in a static weak-value map, and move rewrites the path of every interned handle
 * under the moved location so existing handles follow the move. Most operations first resolve a
 * shareable through getShareable. They then use the Eclipse resource API when the handle was built
 * from a resource or nothing was found, and the file-storage API otherwise. computeResolve applies
 * a single hunk to the current contents and returns a FilePatchResult; autoResolve writes such a
 * result back as a delete, a create or a content change.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.exceptions.ContentRetrievalFailure;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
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
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Represents a resource that can be moved around.  If it has been moved, it
 * will automatically track the destination.
 */
public class MovableResource {
	/**
	 * Interning table from location to handle. Values are held weakly, so handles nobody
	 * references can disappear and iteration may yield null. Every read and write synchronizes on
	 * the map itself. The key must equal the handle's current path, which is why move removes and
	 * re-puts an entry around each path change.
	 */
	private static WeakValueMap<IRelativeLocation, MovableResource> allKnownResources = new WeakValueMap<IRelativeLocation, MovableResource>();
	/**
	 * Not final because move rewrites it. It holds workspace full-path segments when isResource is
	 * true, and otherwise the sandbox-local path of the shareable.
	 */
	private IRelativeLocation path;
	/**
	 * Fixed at creation and decides, in nearly every method, whether the resource branch is taken
	 * even when a shareable was found.
	 */
	private final boolean isResource;
	
	private MovableResource(IRelativeLocation path, boolean isResource) {
		this.path = path;
		this.isResource = isResource;
	}

	/**
	 * Uses the workspace full path as the key, e.g. /proj/src/A.java becomes the location [proj,
	 * src, A.java].
	 */
	public static MovableResource create(IResource resource) {
		return create(new RelativeLocation(resource.getFullPath().segments()), true);
	}

	/**
	 * A shareable that adapts to an IResource yields the same interned handle as create(IResource)
	 * on that resource. Only shareables without a resource are keyed by their local path with
	 * isResource false.
	 */
	public static MovableResource create(IShareable shareable) {
		Object adapter = shareable.getAdapter(IResource.class);
		if (adapter instanceof IResource)
			return create((IResource) adapter);
		return create(shareable.getLocalPath(), false);
	}

	/**
	 * When no shareable is found for the versionable path, falls back to the workspace resource at
	 * the same path, producing a resource-based handle.
	 */
	public static MovableResource create(VersionablePath versionablePath, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		IShareable shareable = CoreShareablesUtil.getShareableFor(versionablePath, monitor);
		if (shareable != null) {
			return create(shareable);
		}
		return create(ResourceUtil.getResource(versionablePath.toPath()));
	}

	/**
	 * Lookup-or-insert under the map lock, so concurrent callers with equal paths get the same
	 * instance. If an entry already exists, it is returned unchanged, even if its isResource flag
	 * differs from the one requested.
	 */
	private static MovableResource create(IRelativeLocation path, boolean isResource) {
		synchronized (allKnownResources) {
			MovableResource res = allKnownResources.get(path);
			if (res != null)
				return res;
			res = new MovableResource(path, isResource);
			allKnownResources.put(path, res);
			return res;
		}
	}

	/**
	 * @param destination  Target location to move to in the file system
	 * @param targetPath   Target location to move to in the repository
	 * @param monitor
	 * @throws FileSystemException 
	 */
	public void move(IRelativeLocation destination, VersionablePath targetPath, IProgressMonitor monitor) throws FileSystemException {
		// Total work of 100: 10 for resolving the storage, 20 each for the target lookup and
		// folder creation, and 80 for a workspace move.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Resolving storage goes through getShareable, so the sandbox branch below is possible
		// only if some sandbox contains at least the first segment of the current path.
		IFileStorage fileStorage = getFileStorage(progress.newChild(10));
		IRelativeLocation source = path;
		// The sandbox branch needs a non-resource handle with storage. Every other case moves the
		// workspace resource, including a non-resource handle whose storage could not be found.
		if (!isResource && fileStorage != null) {
			// sandbox based
			IShareable targetShareable = CoreShareablesUtil.getShareableFor(targetPath, progress.newChild(20));
			if (targetShareable == null)
				throw new FileSystemException(NLS.bind(Messages.MovableResource_NoShareableForTargetPath, targetPath.toPath()
						.toOSString()));
			// Parent folders of the target are created inside the folder storage of the target
			// shareable's parent before the storage is moved into it.
			IFileStorage theFolder = CoreShareablesUtil.getFileStorage(CoreShareablesUtil.getParent(targetShareable));
			CoreShareablesUtil.createFolder(theFolder, targetPath.removeLastSegment(), progress.newChild(20));
			// Moves the storage into the target shareable's sandbox at its local path.
			fileStorage.move(targetShareable.getSandbox(), targetShareable.getLocalPath(), monitor);
		} else {
			// workspace/project or virtual
			IPath destinationPath = destination.toPath();
			// The destination resource is resolved only to find its parent container for folder
			// creation; the move itself works on paths.
			IResource targetResource = ResourceUtil.getResource(destinationPath);

			// removeLastSegment gives the parent path. For a target a/b/C.java, folders a and b
			// are created under the destination's parent container.
			CoreShareablesUtil.createFolder(targetResource.getParent(), targetPath.removeLastSegment(), progress.newChild(20));

			try {
				// makeAbsolute makes the workspace interpret the destination from the root.
				// force=false lets the workspace refuse the move when the resource is out of sync
				// with the file system, and that CoreException is rethrown as a
				// FileSystemStatusException.
				getResource().move(destinationPath.makeAbsolute(), false, progress.newChild(80));
			} catch (CoreException e) {
				throw FileSystemStatusException.fromCoreException(null, e);
			}
		}

		// defensive copy to avoid CME
		synchronized (allKnownResources) {
			// Iterating over a copy lets the loop remove and re-put map entries without disturbing
			// iteration over the map's own values.
			HashSet<MovableResource> knownValues = new HashSet<MovableResource>();
			knownValues.addAll(allKnownResources.values());

			// we need to get the paths of all MovableResources that were attached to the sourcePath
			// and we need to change them to the targetPath
			for (MovableResource res : knownValues) {
				// A weakly held value may already have been cleared.
				if (res == null)
					continue;
				IRelativeLocation path = res.getPath();
				// The prefix test also matches the moved handle itself. Example: source [p, a],
				// destination [q, b], known [p, a, x.txt]; dropping two segments leaves [x.txt],
				// so the new path is [q, b, x.txt].
				if (source.isPrefixOf(path)) {
					// we need to update this MovableResources path
					allKnownResources.remove(path);
					// The path is changed before the put so the new key matches getPath, keeping
					// the map invariant.
					res.setTargetPath(destination.append(path.removeFirstSegments(source.segmentCount())));
					allKnownResources.put(res.getPath(), res);
				}
			}
		}
	}

	private void setTargetPath(IRelativeLocation newPath) {
		path = newPath;
	}

	/**
	 * Resolved again on every call from the current path, so after a move it already reflects the
	 * destination.
	 */
	public IResource getResource() {
		return ResourceUtil.getResource(path.toPath());
	}

	private IRelativeLocation getPath() {
		return path;
	}

	/**
	 * For a resource handle, the resource's IShareable adapter is preferred. When that is absent,
	 * or the handle is not a resource, every registered sandbox is scanned instead.
	 */
	public IShareable getShareable(IProgressMonitor progress) {
		if (isResource) {
			IResource resource = getResource();
			Object adapter = resource.getAdapter(IShareable.class);
			if (adapter instanceof IShareable)
				return (IShareable) adapter;
		}

		Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();

		// Zero is the baseline, so a sandbox where not even the first segment exists can never
		// win.
		int maxCount = 0;
		IShareable winner = null;

		// pick the sandbox in which the longest leading part of the path exists
		for (ISandbox sandbox : sandboxes) {
			// The candidate is always requested with type FILE, whatever the path really is. The
			// winner is only chosen by the count below.
			IShareable shareable = sandbox.findShareable(path, ResourceType.FILE);
			int count = getExisitingSegmentCount(sandbox, path, progress);
			// Strict comparison keeps the first sandbox met when two have equal counts. If every
			// count is zero the method returns null.
			if (count > maxCount) {
				maxCount = count;
				winner = shareable;
			}
		}
		if (maxCount > 0)
			return winner;
		return null;
	}

	/**
	 * Counts how many leading segments of the path exist in the sandbox, stopping at the first
	 * missing one. Example: for [a, b, c] with a and b present and c absent, the result is 2. The
	 * monitor gets two ticks per segment, one for the child lookup and one for the exists check.
	 */
	private int getExisitingSegmentCount(ISandbox sandbox, IRelativeLocation path, IProgressMonitor progress) {
		String[] segments = path.segments();
		int count = 0;
		IFileStorage fileStorage = null;
		SubMonitor monitor = SubMonitor.convert(progress, segments.length * 2); 
		for (int i = 0; i < segments.length; i++) {
			// The first segment is looked up as a folder directly under the sandbox root; later
			// segments are reached through getChild from the previous storage.
			if (fileStorage == null)
				fileStorage = CoreShareablesUtil.getFileStorage(new Shareable(sandbox, new RelativeLocation(segments[i]), ResourceType.FOLDER));
			else {
				try {
					fileStorage = fileStorage.getChild(segments[i], monitor.newChild(1));
				} catch (FileSystemException e) {
					// ignore
				}
			}
			boolean exists = false;
			try {
				// An exists check that throws is treated as not existing, which ends the count.
				exists = fileStorage != null && fileStorage.getShareable().exists(monitor.newChild(1));
			} catch (FileSystemException e) {
				// ignore
			}
			if (!exists)
				break;
			count++;
		}
		return count;
	}

	/**
	 * Returns null when no shareable is found; the storage comes from CoreShareablesUtil for the
	 * shareable that getShareable chose.
	 */
	public IFileStorage getFileStorage(IProgressMonitor progress) {
		IShareable shareable = getShareable(progress);
		if (shareable != null)
			return CoreShareablesUtil.getFileStorage(shareable);
		return null;
	}

	/**
	 * The workspace path is used when the handle is a resource, even if a shareable was found, and
	 * also when no shareable exists.
	 */
	public ILocation getFullPath(IProgressMonitor progress) {
		IShareable shareable = getShareable(progress);
		if (isResource || shareable == null) {
			IResource resource = getResource();
			return new PathLocation(resource.getFullPath());
		}
		return shareable.getFullPath();
	}

	/**
	 * The same branch rule as getFullPath; for resources, the full path segments are wrapped as a
	 * relative location.
	 */
	public IRelativeLocation getLocalPath(IProgressMonitor progress) {
		IShareable shareable = getShareable(progress);
		if (isResource || shareable == null) {
			IResource resource = getResource();
			return new RelativeLocation(resource.getFullPath().segments());
		}
		return shareable.getLocalPath();
	}

	/**
	 * One tick goes to finding the shareable and 99 to the namespace lookup. The result is null
	 * when nothing is shared.
	 */
	public ItemNamespace getContributorPlace(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IShareable shareable = getShareable(progress.newChild(1));
		if (shareable != null)
			return CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(99));
		return null;
	}

	/**
	 * Obtain the repository that this MovableResource is relative to, if any.
	 * May return null if this MovableResource is not shared.
	 * 
	 * @param monitor
	 * @return the repository, or null
	 * @throws TeamRepositoryException
	 */
	public ITeamRepository getRepository(IProgressMonitor monitor) throws TeamRepositoryException {
		// Null propagates from an unshared handle rather than throwing.
		ItemNamespace namespace = getContributorPlace(monitor);
		if (namespace == null)
			return null;
		return namespace.getRepository();
	}

	/**
	 * For workspace resources, a symbolic link is detected through EFS file info before the exists
	 * check, so a link is reported even when the workspace says the resource does not exist. EFS
	 * failures are logged and detection falls back to the workspace type.
	 */
	public ResourceType getResourceType(IProgressMonitor progress) throws FileSystemException {
		SubMonitor monitor = SubMonitor.convert(progress, 2);
		IShareable shareable = getShareable(monitor.newChild(1));
		if (isResource || shareable == null) {
			IResource resource = getResource();
			try {
				URI uri = resource.getLocationURI();
				if (uri != null) {
					IFileStore store = EFS.getStore(uri);
					IFileInfo info = store.fetchInfo(EFS.NONE, monitor.newChild(1));
					if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
						return ResourceType.SYMBOLIC_LINK;
					}
				}
			} catch (CoreException e) {
				// ignore any error for the efs lookup
				StatusUtil.log(this, e);
			}
			// A missing resource that is not a link gives a null type, which computeResolve treats
			// as an absent target.
			if (!resource.exists())
				return null;
			// getType returns bit flags. A project is reported as a FOLDER, and any other type,
			// such as the workspace root, throws IllegalStateException carrying the numeric type.
			int resourceType = resource.getType();
			if ((resourceType & IResource.FILE) != 0)
				return ResourceType.FILE;
			if ((resourceType & IResource.FOLDER) != 0)
				return ResourceType.FOLDER;
			if ((resourceType & IResource.PROJECT) != 0)
				return ResourceType.FOLDER;
			throw new IllegalStateException(Integer.toString(resourceType));
		}
		// For sandbox handles, the type comes from the shareable with the remaining tick.
		return shareable.getResourceType(monitor.newChild(1));
	}

	public boolean exists(IProgressMonitor progress) throws FileSystemException {
		// Half the work goes to resolving the shareable and half to the sandbox exists check.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IShareable shareable = getShareable(monitor.newChild(50));
		if (isResource || shareable == null) {
			IResource resource = getResource();
			boolean exists = resource.exists();
			// A resource the workspace calls missing still counts as existing when EFS reports a
			// symlink at its location. A null location URI counts as missing, and a logged EFS
			// failure falls through to false.
			if (!exists) {
				try {
					URI uri = resource.getLocationURI();
					if (uri == null)
						return false;
					IFileStore store = EFS.getStore(uri);
					IFileInfo info = store.fetchInfo(EFS.NONE, monitor.newChild(1));
					if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
						return true;
					}
				} catch (CoreException e) {
					// ignore any error for the efs lookup
					StatusUtil.log(this, e);
				}
			}
			return exists;
		} else return shareable.exists(monitor.newChild(50));
	}

	/**
	 * The path argument is the chain of folders to create below this handle's location, not this
	 * handle's own path.
	 */
	public void mkdirs(VersionablePath path, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IShareable shareable = getShareable(progress.newChild(1));
		if (isResource || shareable == null) {

			// For the resource branch, the container at this handle's full path is the base for
			// the new folders.
			IContainer container = ResourceUtil.getContainer(getResource().getFullPath());
			CoreShareablesUtil.createFolder(container, path, progress.newChild(99));
		} else {
			// A shareable that does not exist yet is rebuilt with type FOLDER, so that folder
			// storage is obtained for it.
			if (!shareable.exists(progress.newChild(1)))
				shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.FOLDER);
			IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
			CoreShareablesUtil.createFolder(storage, path, progress.newChild(98));
		}
	}

	/**
	 * The input stream is always closed in the finally block, whether writing succeeds or fails,
	 * so the caller must not reuse it.
	 */
	public void setContents(IFileOptions fileOptions, InputStream inputStream, Shed shed, IProgressMonitor monitor)
			throws FileSystemException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IShareable shareable = getShareable(progress.newChild(1));
			if (isResource || shareable == null) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				// force=false, keepHistory=true. The file options and shed are not used on this
				// branch.
				file.setContents(inputStream, false, true, progress.newChild(99));
			} else {
				// A shareable that does not exist yet is rebuilt with type FILE, so file storage
				// can be obtained and written.
				if (!shareable.exists(progress.newChild(1)))
					shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.FILE);
				IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
				storage.setContents(fileOptions, inputStream, shed, progress.newChild(98));
			}
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException 
	 */
	public void delete(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Only one tick goes to resolving the storage, so most of the work is left for the delete
		// itself.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IFileStorage fileStorage = getFileStorage(progress.newChild(1));
		if (isResource || fileStorage == null) {
			IResource resource = getResource();
			// Deleting a shared project first runs a repository-side step. It ensures the
			// workspace context has a current change set, creating one named after the project if
			// it is null. It then runs a delete-folders operation for the project's shareable with
			// content deletion turned off, under an IgnoreSyncsHandler.
			if (resource instanceof IProject) {
				IShareable shareable = (IShareable) Adapters.getAdapter(resource, IShareable.class);
				if (shareable != null) {
					ItemNamespace workspace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(4));
					if (workspace != null) {
						IItemContext context = workspace.getContext(progress.newChild(10));
						if (context instanceof WorkspaceContext) {
							WorkspaceContext workspaceContext = (WorkspaceContext) context;
							ItemId<IChangeSet> changeSet = workspaceContext.getCurrentChangeSet();
							if (changeSet.isNull()) {
								changeSet = workspaceContext.createChangeSet(NLS.bind("", resource.getName()), true, progress.newChild(20)); //$NON-NLS-1$
							}
							IgnoreSyncsHandler ignoreSyncs = new IgnoreSyncsHandler();
							IDeleteFoldersOperation op = IOperationFactory.instance.getDeleteFoldersOperation(ignoreSyncs);
							op.setDeleteContent(false);
							op.addDeleteRequest(new IShareable[]{shareable}, IRepositoryResolver.EXISTING_SHARED, progress.newChild(5));
							op.run(progress.newChild(20));
							// The project steps consumed ticks, so the monitor is reset to leave
							// room for the 50-tick resource delete below.
							progress.setWorkRemaining(100);
						}
					}
				}
			}
			try {
				// force=false, so the workspace can refuse to delete resources that are out of
				// sync with the file system.
				resource.delete(false, progress.newChild(50));
			} catch (CoreException e) {
				throw FileSystemStatusException.fromCoreException(null, e);
			}
		} else {
			// A sandbox-only handle deletes its storage directly, with a shed made from null.
			fileStorage.delete(new Shed(null), progress.newChild(98));
		}
	}

	public void createFile(IInputStreamProvider contents, IFileOptions options, VersionablePath versionablePath, IProgressMonitor monitor)
			throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The branch choice follows the storage lookup, so a resource handle always creates
		// through the workspace IFile, with the versionable path passed along.
		IFileStorage fileStorage = getFileStorage(progress.newChild(1));
		if (isResource || fileStorage == null) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			CoreShareablesUtil.createFile(file, contents, options, versionablePath, progress.newChild(99));
		} else {
			CoreShareablesUtil.createFile(fileStorage, contents, options, versionablePath, progress.newChild(99));
		}
	}

	/**
	 * Half the work resolves the shareable; the content examiner registered for it then reports
	 * the encoding.
	 */
	public String getCharset(IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IShareable shareable = getShareable(progress.newChild(50));
		IContentExaminer examiner = FileSystemCore.getSharingManager().getContentExaminer(shareable);
		String encoding = examiner.getEncoding(shareable, progress.newChild(50));
		return encoding;
	}


	/**
	 * A workspace IFile already implements IEncodedStorage, so it is returned directly. Sandbox
	 * storage is wrapped by asIStorage.
	 */
	public IEncodedStorage asEncodedStorage(IProgressMonitor monitor) {
		IFileStorage fileStorage = getFileStorage(monitor);
		if (isResource || fileStorage == null) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			return file;
		} 
		return asIStorage(fileStorage);
	}

	/**
	 * Adapts file storage to IEncodedStorage. These interface methods take no monitor, so
	 * TempHelper.MONITOR is used for every storage call. getAdapter always returns null.
	 */
	private static IEncodedStorage asIStorage(final IFileStorage fileStorage) {
		IEncodedStorage encodedStorage = new IEncodedStorage() {

			public Object getAdapter(Class adapter) {
				return null;
			}

			// A failed read-only query is reported as writable (false).
			public boolean isReadOnly() {
				try {
					return fileStorage.isReadOnly(TempHelper.MONITOR);
				} catch (FileSystemException e) {
					// ignore
				}
				return false;
			}

			public String getName() {
				return fileStorage.getName();
			}

			public IPath getFullPath() {
				return (IPath) fileStorage.getShareable().getFullPath().getAdapter(IPath.class);
			}

			// Contents are read with file options computed for the storage's shareable. A
			// CoreException cause is rethrown unchanged; any other failure is wrapped in an ERROR
			// status.
			public InputStream getContents() throws CoreException {
				try {
					return fileStorage.getContents(CoreShareablesUtil.getFileOptions(false, fileStorage.getShareable(), TempHelper.MONITOR));
				} catch (ContentRetrievalFailure e) {
					if (e.getCause() instanceof CoreException) {
						throw (CoreException) e.getCause();
					}
					throw new CoreException(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, e.getMessage(), e));
				} catch (FileSystemException e) {
					throw new CoreException(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, e.getMessage(), e));
				}
			}

			public String getCharset() throws CoreException {
				// Same encoding source as the outer getCharset, but a CoreException cause is
				// rethrown as is.
				IContentExaminer examiner = FileSystemCore.getSharingManager().getContentExaminer(fileStorage.getShareable());
				try {
					return examiner.getEncoding(fileStorage.getShareable(), TempHelper.MONITOR);
				} catch (FileSystemException e) {
					if (e.getCause() instanceof CoreException) {
						throw (CoreException) e.getCause();
					}
					throw new CoreException(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, e.getMessage(), e));
				}
			}
		};
		return encodedStorage;
	}

	/**
	 * Non-resource handles always answer false without examining the sandbox.
	 */
	public boolean hasNonderivedChildren() throws CoreException {
		if (isResource) {
			IContainer container = ResourceUtil.getContainer(getResource().getFullPath());
			return hasNonderivedChildren(container);
		}
		return false;
	}

	/**
	 * Checks only direct members, not deeper levels; any one non-derived member makes the answer
	 * true, and an empty container gives false.
	 */
	private boolean hasNonderivedChildren(IContainer container) throws CoreException {
		boolean found = false;
		IResource[] members = container.members();
		for (int i = 0; i < members.length; i++) {
			IResource next = members[i];
			if (!next.isDerived()) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * @param result
	 * @param versionablePath
	 * @param isDeletion
	 * @param isCreation 
	 * @param monitor
	 * @throws PatchConflictException
	 * @throws TeamRepositoryException 
	 */
	public void autoResolve(FilePatchResult result, VersionablePath versionablePath, boolean isDeletion, boolean isCreation, IProgressMonitor monitor)
			throws PatchConflictException, TeamRepositoryException {
		// Deletion takes priority over creation when both flags are set. Creation is refused when
		// the result has any rejects, while a plain update writes the patched contents even if
		// some hunks were rejected. The resource branch's CoreExceptions are rethrown as
		// FileSystemStatusException.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IFileStorage fileStorage = getFileStorage(progress.newChild(1));
		try {
			if (isResource || fileStorage == null) {
				IFile file = (IFile) getResource();
				if (isDeletion) {
					// KEEP_HISTORY keeps the old contents in local history; the monitor is passed
					// through directly rather than split.
					file.delete(IResource.KEEP_HISTORY, progress);
				} else if (isCreation) {
					if (result.getRejects().length != 0) {
						throw new FileSystemException(Messages.ApplyHunkOp_2);
					}
					// With no storage the workspace file is created directly. With storage, the
					// file is created through CoreShareablesUtil using options derived from the
					// shareable, so the versionable path is supplied.
					if (fileStorage == null)
						// file should be empty
						try {
							file.create(result.getPatchedContents(), false, progress.newChild(80));
						} catch (CoreException e) {
							throw FileSystemStatusException.fromCoreException(null, e);
						}
					else {
						IFileOptions options = CoreShareablesUtil.getFileOptions(false, fileStorage.getShareable(), progress.newChild(1));
						CoreShareablesUtil.createFile(file, result.getPatchedContents(), options, versionablePath, progress);
					}
				} else {
					// An existing file's contents are replaced with KEEP_HISTORY.
					file.setContents(result.getPatchedContents(), IResource.KEEP_HISTORY, progress);
				}
			} else {
				if (isDeletion) {
					// For sandbox-only handles, deletion, creation and update go through the file
					// storage, each with options derived from the shareable.
					fileStorage.delete(new Shed(null), progress);
				} else if (isCreation) {
					if (result.getRejects().length != 0) {
						throw new FileSystemException(Messages.ApplyHunkOp_2);
					}
					CoreShareablesUtil.createFile(fileStorage, result.getPatchedContents(), CoreShareablesUtil.getFileOptions(false, fileStorage.getShareable(), progress.newChild(1)), versionablePath, progress.newChild(99));
				} else {
					fileStorage.setContents(CoreShareablesUtil.getFileOptions(false, fileStorage.getShareable(), progress.newChild(1)), result.getPatchedContents(), new Shed(null), progress);
				}
			}
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}

	/**
	 * @param toApply
	 * @param versionablePath
	 * @param isDeletion
	 * @param isCreation
	 * @param monitor 
	 * @return
	 * @throws PatchConflictException
	 * @throws FileSystemException
	 */
	public FilePatchResult computeResolve(Hunk toApply, VersionablePath versionablePath,
			boolean isDeletion, boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
		// Dispatches to the resource or shareable variant using the same rule as the other
		// methods: resource handles, or handles with no storage, use the workspace file.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IFileStorage fileStorage = getFileStorage(progress.newChild(1));
		if (isResource || fileStorage == null) {
			return computeResolve(toApply, getResource(), versionablePath, isDeletion, isCreation, progress.newChild(99));
		} else {
			return computeResolve(toApply, getShareable(progress.newChild(1)), versionablePath, isDeletion, isCreation, progress.newChild(98));
		}
	}

	/**
	 * Applies one hunk to the sandbox file and returns the result without writing anything. A null
	 * type means the file is absent. A conflict is thrown for a non-file target, a creation over a
	 * non-empty file, an update of a missing file, a non-empty binary file, or an update or
	 * modification that leaves rejects.
	 */
	private FilePatchResult computeResolve(Hunk toApply, IShareable shareable,
			VersionablePath versionablePath, boolean isDeletion,  
			boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IFileStorage file = CoreShareablesUtil.getFileStorage(shareable);
		// Options are first computed only to open the file for the emptiness check; they are
		// rebuilt below with the detected properties.
		IFileOptions options = CoreShareablesUtil.getFileOptions(true, shareable, progress.newChild(1));

        ResourceType type = shareable.getResourceType(progress.newChild(1));
        
        if (type != ResourceType.FILE && type != null) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
        }
        
        boolean isEmptyFile;
        if (type != null) {
	        try {
	        	// An existing file counts as empty when its stream has no bytes; a missing file is
	        	// treated as empty.
	        	isEmptyFile = InputStreamUtil.isEmpty(FileStorageInputStreamProvider.create(options, file), progress.newChild(10));
	        } catch (IOException e) {
	        	throw new FileSystemException(e);
	        }
        } else {
        	isEmptyFile = true;
        }
		// The emptiness check may use less or more than its share, so the remaining work is reset
		// before the later steps.
		progress.setWorkRemaining(100);
		IContentProperties contentProperties = FileSystemCore.getSharingManager().getContentExaminer(shareable).examine(shareable, progress.newChild(1));
		// Keeps the shareable's properties but substitutes the detected line delimiter and
		// encoding, so the patch reads the text in its real format.
		options = new FileOptions(true, contentProperties.getLineDelimiter(), contentProperties.getEncoding(), options.getProperties());
        IStorage storage = new InputStreamStorage(FileStorageInputStreamProvider.create(options, file), contentProperties.getEncoding(), file.getName());
        // Creation is allowed over a missing file or an existing empty one; any other change
        // requires the file to exist.
        if (isCreation) {
            if (type != null && !isEmptyFile)
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
        } else {
            if (type == null)
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
        }
        IPath path = shareable.getLocalPath().toPath();
        Date theDate = new Date();
        try {
            // Builds a one-hunk file patch with the same path and the current time on both sides,
            // and no extra header text.
            FilePatch nextFile = Hunk.createFilePatch(path, path, theDate, theDate, Collections.singletonList(toApply), "", progress.newChild(30)); //$NON-NLS-1$
            FilePatchResult result = nextFile.apply(storage, progress.newChild(30));
            // The binary check runs after applying, but a non-empty existing binary file still
            // fails with a conflict instead of returning a result.
            if (type != null && !contentProperties.isText() && !isEmptyFile)
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_1));

            // Rejects are tolerated here for creation and deletion; autoResolve refuses creation
            // with rejects.
            if (!isCreation && !isDeletion && result.getRejects().length != 0)
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
            return result;
        } catch (UnsupportedEncodingException e) {
            throw new FileSystemException(e);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
	}

	/**
	 * @param toApply
	 * @param resource
	 * @param versionablePath
	 * @param isDeletion
	 * @param isCreation
	 * @param monitor 
	 * @return
	 * @throws PatchConflictException
	 * @throws FileSystemException
	 */
	private FilePatchResult computeResolve(Hunk toApply, IResource resource,
			VersionablePath versionablePath, boolean isDeletion, 
			boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
		// Workspace counterpart of the shareable variant, with two extra rules: a .project file
		// directly under a project root is treated as empty for creation, and a closed project is
		// a conflict.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (!(resource instanceof IFile)) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
        }
        IFile file = (IFile) resource;
        boolean isEmptyFile;
        if (file.exists()) {
	        try {
	        	// The emptiness check reads through the workspace file; a missing file is treated
	        	// as empty.
	        	isEmptyFile = InputStreamUtil.isEmpty(new ResourceInputStreamProvider(file), progress.newChild(10));
	        } catch (IOException e) {
	        	throw new FileSystemException(e);
	        }
        } else {
        	isEmptyFile = true;
        }
		progress.setWorkRemaining(100);
        IStorage storage = ResourceUtil.getStorageForPath(file.getFullPath());
        if (isCreation) {
            if (resource.exists()) {
            	// Two segments means /project/.project. Reading it as empty lets a creation patch
            	// apply over an existing project descriptor, whatever its contents.
            	if (resource.getFullPath().segmentCount() == 2 && resource.getName().equals(".project")) //$NON-NLS-1$
            		storage = new InputStreamStorage(new EmptyInputStreamProvider());
            	else if (!isEmptyFile)
                    throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
            }
        } else {
            if (!resource.exists())
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
        }
        // Only an existing but closed project is refused; a missing project passes this check.
        if (file.getProject().exists() && !file.getProject().isOpen()) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_6));
        }
        IPath path = resource.getFullPath();
        Date theDate = new Date();
        try {
            FilePatch nextFile = Hunk.createFilePatch(path, path, theDate, theDate, Collections.singletonList(toApply), "", progress.newChild(30)); //$NON-NLS-1$
            FilePatchResult result = nextFile.apply(storage, progress.newChild(30));
            // Content properties are computed after applying, and the binary check only rejects
            // files that exist and are not empty.
            IContentProperties contentProperties = ResourceUtil.getContentPropertiesNotNull(file, progress.newChild(10));
            if (file.exists() && !contentProperties.isText() && !isEmptyFile)
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_1));

            if (!isCreation && !isDeletion && result.getRejects().length != 0)
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
            return result;
        } catch (UnsupportedEncodingException e) {
            throw new FileSystemException(e);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
	}

	/**
	 * @param target
	 * @param isDirectory 
	 * @param versionablePath 
	 * @param monitor 
	 * @throws FileSystemException 
	 * @throws TeamRepositoryException 
	 */
	public void createLink(String target, boolean isDirectory, VersionablePath versionablePath, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Without a shareable, a resource handle creates the link directly in the local file
		// system through EFS and refreshes the workspace. A non-resource handle without a
		// shareable fails with an error naming the target.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IShareable shareable = getShareable(progress.newChild(1));
		if (shareable == null) {
			if (isResource) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				try {
					IFileStore store = EFS.getStore(file.getLocationURI());
					if (store != null) {
						ManagedFileStore.createSymlink(store, target, isDirectory, progress.newChild(1));
						// The refresh makes the workspace see the link created outside it.
						file.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
						updateMetadataForLink(isDirectory, progress, shareable);
						return;
					}
				} catch (CoreException e) {
					throw FileSystemStatusException.fromCoreException(null, e);
				}
			}
			throw new FileSystemException(NLS.bind(Messages.MovableResource_0, target));
		}

		// A shareable that does not exist yet is rebuilt with type SYMBOLIC_LINK, so link storage
		// is obtained for it.
		if (!shareable.exists(progress.newChild(1))) {
			shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.SYMBOLIC_LINK);
		}
		{
			IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
			CoreShareablesUtil.createLink(storage, target, isDirectory, null, versionablePath, progress.newChild(99));
			// When a sandbox write touches a workspace file, that file is refreshed so the
			// workspace matches the disk.
			if (isResource) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				try {
					file.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
				} catch (CoreException e) {
					throw FileSystemStatusException.fromCoreException(null, e);
				}
			}
		}
		updateMetadataForLink(isDirectory, progress, shareable);
	}

	/**
	 * @param target
	 * @param isDirectory 
	 * @param knownPathSegments 
	 * @param monitor 
	 * @throws FileSystemException 
	 * @throws TeamRepositoryException 
	 */
	public void setLink(String target, boolean isDirectory, VersionablePath knownPathSegments, IProgressMonitor monitor)
			throws FileSystemException, TeamRepositoryException {
		// Four ticks in total: the shareable lookup, the link write, the refresh, and the metadata
		// update.
		SubMonitor progress = SubMonitor.convert(monitor, 4);
		IShareable shareable = getShareable(progress.newChild(1));
		if (shareable == null) {
			if (isResource) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				try {
					IFileStore store = EFS.getStore(file.getLocationURI());
					if (store != null) {
						// The target is converted to its local form before the link is created on
						// this branch only. Afterwards the file is adapted to a shareable again so
						// the directory-link flag can be recorded.
						target = ManagedFileStore.convertTargetToLocal(target);
						ManagedFileStore.createSymlink(store, target, isDirectory, progress.newChild(1));
						file.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
						shareable = (IShareable) file.getAdapter(IShareable.class);
						updateMetadataForLink(isDirectory, progress, shareable);
						return;
					}
				} catch (CoreException e) {
					throw FileSystemStatusException.fromCoreException(null, e);
				}
			}
			throw new FileSystemException(NLS.bind(Messages.MovableResource_0, target));
		}
		if (!shareable.exists(progress.newChild(1))) {
			shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.SYMBOLIC_LINK);
		}
		{
			IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
			SharingManager sm = SharingManager.getInstance();
			// Change monitoring is off only while the target is written and is re-enabled in
			// finally even if setTarget fails. The local change manager is then refreshed
			// explicitly for this shareable, which requires it to be a LocalChangeManager.
			sm.disableChangeMonitoring();
			try {
				storage.setTarget(new Shed(null), target, isDirectory, progress.newChild(1));
			} finally {
				sm.enableChangeMonitoring();
			}
			((LocalChangeManager) sm.getLocalChangeManager()).refreshChanges(shareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, progress.newChild(1));
		}
		updateMetadataForLink(isDirectory, progress, shareable);
	}

	/**
	 * Does nothing when the shareable is null. Otherwise it runs a change-properties operation
	 * that sets only the directory-link flag.
	 */
	private void updateMetadataForLink(boolean isDirectory, SubMonitor progress, IShareable shareable) throws FileSystemException, TeamRepositoryException {
		if (shareable != null) {
			IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(null);
			operation.setIsDirectoryLink(shareable, isDirectory);
			operation.run(progress.newChild(1));
		}
	}
	
	/**
	 * Returns the shareable's current metadata properties. An unshared handle gets a new, empty
	 * hash map rather than null.
	 */
	public Map<String, String> getProperties(IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		IShareable shareable = getShareable(progress.newChild(1));
		if (shareable != null) {
			IMetadataProperties metadataProperties = shareable.getMetadataProperties(progress.newChild(1));
			return metadataProperties.getCurrentProperties();
		} else {
			return NewCollection.hashMap();
		}
	}

	public void setProperties(Map<String, String> merged, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		IShareable shareable = getShareable(progress.newChild(1));
		// An empty map returns after the shareable lookup; an unshared handle silently applies
		// nothing.
		if (merged.isEmpty()) 
			return;
		if (shareable != null) {
			IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(null);
			operation.setProperties(shareable, merged);
			operation.run(progress.newChild(1));
		}
	}

}
