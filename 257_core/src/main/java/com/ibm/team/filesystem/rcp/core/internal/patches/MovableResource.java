/*
 * Wraps a path that names either an Eclipse workspace resource or a file in a registered sandbox,
 * and performs the file operations that patch computation and application need: existence and type
 * checks, create, set contents, delete, move, symlinks, and computing and applying a hunk.
 * Instances are interned per path in a static weak-value map, so repeated lookups of one path
 * share one object, and move rewrites the path of every cached instance at or under the moved
 * location. Nearly every operation first resolves a shareable through getShareable, which scans
 * the registered sandboxes. When the instance is flagged as a resource, or no shareable or storage
 * is found, the operation falls back to the workspace resource at the path. Patches go through
 * computeResolve, which yields a FilePatchResult, and then autoResolve, which writes that result.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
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
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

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
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This class knows whether a path refers to a workspace resource or not, and can do
 * all resource-related actions that are needed for computing and applying patches.
 */
public class MovableResource {
	/**
	 * Mutable so that move can retarget cached instances. It is also this instance's key in
	 * allKnownResources, so it changes only in move, under the map's lock, with the entry removed
	 * before the change and re-added after it.
	 */
	private IPath path;
	/**
	 * Interning cache keyed by path. Its values are weak, so an instance no caller still holds may
	 * disappear, and move skips null values when it walks the map.
	 */
	private static WeakValueMap<IPath, MovableResource> allKnownResources = new WeakValueMap<IPath, MovableResource>();
	/**
	 * True only when the instance was created from an IResource, directly or through a shareable
	 * that adapts to one. Most operations then use the workspace resource even if a shareable is
	 * also found.
	 */
	private final boolean isResource;
	
	private MovableResource(IPath path, boolean isResource) {
		this.path = path;
		this.isResource = isResource;
	}

	/**
	 * Keys the instance by the resource's workspace full path and marks it as a resource.
	 */
	public static MovableResource create(IResource resource) {
		return create(resource.getFullPath(), true);
	}

	/**
	 * A shareable that adapts to an IResource goes through the resource path, so it shares the
	 * instance that resource-based callers get. Any other shareable is keyed by its sandbox-local
	 * path and is not flagged as a resource.
	 */
	public static MovableResource create(IShareable shareable) {
		Object adapter = shareable.getAdapter(IResource.class);
		if (adapter instanceof IResource) {
			return create((IResource) adapter);
		}

		return create(shareable.getLocalPath(), false);
	}

	/**
	 * Prefers a shareable for the versionable path. If none is found, it uses the workspace
	 * resource at the same path, which is flagged as a resource.
	 */
	public static MovableResource create(VersionablePath versionablePath, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		IShareable shareable = CoreShareablesUtil.getShareableFor(versionablePath, monitor);

		// if shareable exists, then create resource for it
		if (shareable != null) {
			return create(shareable);
		}

		// otherwise, look for a resource
		return create(ResourceUtil.getResource(versionablePath.toPath()));
	}

	/*
	 * Create or retrieve a MovableResource for the given path.
	 */
	private static MovableResource create(IPath path, boolean isResource) {
		// The lookup and the insert happen under one lock, so two threads asking for the same path
		// always get the same instance. move takes the same lock while it re-keys entries.
		synchronized (allKnownResources) {
			MovableResource res = allKnownResources.get(path);
			// A cached instance is returned with the flag it was first created with, and the
			// isResource argument of this call is ignored.
			if (res != null) {
				return res;
			}

			res = new MovableResource(path, isResource);

			allKnownResources.put(path, res);

			return res;
		}
	}

	/**
	 * Resource-backed paths, and paths with no sandbox storage, are moved with the workspace API
	 * after the destination's parent folders are created. Other paths are moved through
	 * IFileStorage to the location of the target's shareable. Afterwards every cached instance at
	 * or below the old path is re-keyed under the destination.
	 */
	public void move(IPath destination, VersionablePath targetPath, IProgressMonitor monitor) throws CoreException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IFileStorage fileStorage = getFileStorage(progress.newChild(10));

		// The source is captured here because this instance is itself in the cache, and the loop
		// below rewrites its path.
		IPath source = path;
		if (isResource || fileStorage == null) {
			IResource targetResource = ResourceUtil.getResource(destination);
			
		    // IResource.move needs the destination's parent folders to exist, so they are created
		    // from the target path minus its last segment. The move is then called with force set
		    // to false.
		    CoreShareablesUtil.createFolder(targetResource.getParent(), targetPath.removeLastSegment(), progress.newChild(20));
		
			getResource().move(destination, false, progress.newChild(80));
		} else {
			IShareable targetShareable = CoreShareablesUtil.getShareableFor(targetPath, progress.newChild(20));
			// Without a shareable for the target there is no sandbox location to move into, so the
			// move stops before anything on disk changes.
			if (targetShareable == null) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, NLS.bind(Messages.MovableResource_NoShareableForTargetPath, targetPath.toPath().toOSString())));
			}

			// The missing folders are created below the storage of the target's parent, mirroring
			// the workspace branch above.
			IFileStorage theFolder = CoreShareablesUtil.getFileStorage(CoreShareablesUtil.getParent(targetShareable));
			CoreShareablesUtil.createFolder(theFolder, targetPath.removeLastSegment(), progress.newChild(20));
			fileStorage.move(targetShareable.getSandbox(), targetShareable.getLocalPath(), monitor);

		}

		// The values are copied into a set so entries can be removed and re-added while iterating.
		// isPrefixOf compares whole segments. For example, with source /P/a and destination /Q/x,
		// a cached /P/a/b/c.txt loses its first 2 segments and becomes /Q/x/b/c.txt, while /P/ab
		// is left alone. This instance becomes /Q/x itself.
		synchronized (allKnownResources) {
			// make all children of this resource refer to its new location
			HashSet<MovableResource> knownValues = new HashSet<MovableResource>();

			knownValues.addAll(allKnownResources.values());

			for (MovableResource res : knownValues) {
				if (res == null) {
					continue;
				}

				// This local variable shadows the path field and holds the cached instance's
				// current key.
				IPath path = res.getPath();
				if (source.isPrefixOf(path)) {
					// The entry must be removed under its old key before setTargetPath changes the
					// path, or the stale key would stay in the map.
					allKnownResources.remove(path);
					res.setTargetPath(destination.append(path.removeFirstSegments(source.segmentCount())));

					allKnownResources.put(res.getPath(), res);
				}
			}
		}
	}

	private void setTargetPath(IPath newPath) {
		path = newPath;
	}

	/**
	 * Resolved again on each call, so the result follows the path after a move.
	 */
	public IResource getResource() {
		return ResourceUtil.getResource(path);
	}

	private IPath getPath() {
		return path;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * A resource that adapts to IShareable returns that shareable directly. Otherwise each
	 * registered sandbox is scored by how many leading segments of the path exist in it, and the
	 * FILE-typed shareable from the sandbox with the strictly highest score wins; ties keep the
	 * earlier one. For example, for a/b/c, a sandbox holding a/b scores 2 and beats one holding
	 * only a, which scores 1. The result may name a path that does not exist yet, and the method
	 * returns null when no sandbox has even the first segment.
	 */
	public IShareable getShareable(IProgressMonitor progress) {
		if (isResource) {
			IResource resource = getResource();
			Object adapter = resource.getAdapter(IShareable.class);
			if (adapter instanceof IShareable)
				return (IShareable) adapter;
		}

		// Also reached by resource instances whose resource does not adapt to IShareable.
		Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();

		int maxCount = 0;
		IShareable winner = null;

		for (ISandbox sandbox : sandboxes) {
			IShareable shareable = sandbox.findShareable(path, ResourceType.FILE);
			int count = getExisitingSegmentCount(sandbox, path, progress);
			if (count > maxCount) {
				maxCount = count;
				winner = shareable;
			}
		}

		if (maxCount > 0) {
			return winner;
		}

		return null;
	}

	/**
	 * Walks the segments from the root, resolving the first as a top-level folder in the sandbox
	 * and each later one as a child of the previous storage. The walk stops at the first segment
	 * that is missing. An empty path yields 0. The monitor gets two ticks per segment, one for the
	 * child lookup and one for the existence check.
	 */
	private int getExisitingSegmentCount(ISandbox sandbox, IPath path, IProgressMonitor progress) {
		String[] segments = path.segments();
		int count = 0;
		IFileStorage fileStorage = null;
		SubMonitor monitor = SubMonitor.convert(progress, segments.length * 2);
		for (int i = 0; i < segments.length; i++) {
			// This branch runs only for the first segment, because any later null storage counts
			// as missing and ends the loop.
			if (fileStorage == null) {
				fileStorage = CoreShareablesUtil.getFileStorage(new Shareable(sandbox, new Path(segments[i]), ResourceType.FOLDER));
			} else {
				try {
					fileStorage = fileStorage.getChild(segments[i], monitor.newChild(1));
				} catch (FileSystemClientException e) {
					// ignore any failure retrieving the next segment  
				}
			}

			boolean exists = false;
			try {
				// A failed existence check counts as missing and ends the walk.
				exists = (fileStorage != null) && fileStorage.getShareable().exists(monitor.newChild(1));
			} catch (FileSystemClientException e) {
				// ignore any failure determining if it exists 
			}
			if (!exists) {
				break;
			}

			count++;
		}
		return count;
	}

	/**
	 * Returns null when no sandbox contains the path, which is the condition the callers use to
	 * fall back to the workspace.
	 */
	public IFileStorage getFileStorage(IProgressMonitor progress) {
		IShareable shareable = getShareable(progress);

		if (shareable != null) {
			return CoreShareablesUtil.getFileStorage(shareable);
		}

		return null;
	}

	/**
	 * In the resource branch the workspace full path is returned.
	 */
	public IPath getFullPath(IProgressMonitor progress) {
		IShareable shareable = getShareable(progress);
		if (isResource || shareable == null) {
			IResource resource = getResource();
			return resource.getFullPath();
		}

		return shareable.getFullPath();
	}

	/**
	 * In the resource branch this returns the workspace full path, the same value as getFullPath,
	 * not a file-system location.
	 */
	public IPath getLocalPath(IProgressMonitor progress) {
		IShareable shareable = getShareable(progress);
		if (isResource || shareable == null) {
			IResource resource = getResource();
			return resource.getFullPath();
		}

		return shareable.getLocalPath();
	}

	/**
	 * One tick goes to resolving the shareable and the remaining 99 go to finding its contributor
	 * place. Returns null when no shareable is found.
	 */
	public ItemNamespace getContributorPlace(IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IShareable shareable = getShareable(progress.newChild(1));
		if (shareable != null) {
			return CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(99));
		}

		return null;
	}

	/**
	 * Returns null when no contributor place is found.
	 */
	public ITeamRepository getRepository(IProgressMonitor monitor) throws FileSystemClientException {
		ItemNamespace namespace = getContributorPlace(monitor);
		if (namespace == null) {
			return null;
		}

		return namespace.getRepository();
	}

	/**
	 * In the resource branch the symbolic-link attribute is read from the file store before the
	 * existence check, so a link is reported as SYMBOLIC_LINK even when the workspace says the
	 * resource does not exist. A missing resource yields null, which computeResolve treats as
	 * nothing being there. Projects are reported as FOLDER.
	 */
	public ResourceType getResourceType(IProgressMonitor progress) throws FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 2);

		IShareable shareable = getShareable(monitor.newChild(1));
		if (isResource || shareable == null) {
			IResource resource = getResource();
			try {
				URI uri = resource.getLocationURI();
				if (uri != null) {
					IFileStore store = EFS.getStore(uri);
					IFileInfo info = store.fetchInfo(0, monitor.newChild(1));
					if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
						return ResourceType.SYMBOLIC_LINK;
					}
				}
			} catch (CoreException e) {
				// A store failure is only logged, and the type is then taken from the workspace
				// resource.
				StatusUtil.log(this, e);
			}

			if (!resource.exists()) {
				return null;
			}

			int resourceType = resource.getType();
			// The type is tested bit by bit against the IResource constants. The workspace root
			// (IResource.ROOT) matches none of them and raises IllegalStateException carrying the
			// numeric type.
			if ((resourceType & IResource.FILE) != 0) {
				return ResourceType.FILE;
			} else if ((resourceType & IResource.FOLDER) != 0) {
				return ResourceType.FOLDER;
			} else if ((resourceType & IResource.PROJECT) != 0) {
				return ResourceType.FOLDER;
			} else {
				throw new IllegalStateException(Integer.toString(resourceType));
			}
		} else {
			return shareable.getResourceType(monitor.newChild(1));
		}
	}

	/**
	 * Half of the work goes to resolving the shareable and half to the sandbox existence check.
	 */
	public boolean exists(IProgressMonitor progress) throws FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		IShareable shareable = getShareable(monitor.newChild(50));
		if (isResource || shareable == null) {
			IResource resource = getResource();
			boolean exists = resource.exists();
			if (exists) {
				return exists;
			}

			// A resource the workspace does not report can still exist as a symbolic link on disk,
			// so the file store is checked for that attribute. A null location, a non-link, or a
			// store failure yields false.
			try {
				URI uri = resource.getLocationURI();
				if (uri == null) {
					return false;
				}

				IFileStore store = EFS.getStore(uri);
				IFileInfo info = store.fetchInfo(0, monitor.newChild(1));
				if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
					return true;
				}

				return exists;
			} catch (CoreException e) {
				StatusUtil.log(this, e);
			}

			return exists;
		}

		return shareable.exists(monitor.newChild(50));
	}

	/**
	 * In the resource branch the folders are created under the container at this resource's path.
	 * In the sandbox branch a shareable that does not exist yet is rebuilt as FOLDER at the same
	 * local path, because getShareable always looks paths up as FILE.
	 */
	public void mkdirs(VersionablePath path, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IShareable shareable = getShareable(progress.newChild(1));

		if (isResource || shareable == null) {
			IContainer container = ResourceUtil.getContainer(getResource().getFullPath());
			CoreShareablesUtil.createFolder(container, path, progress.newChild(99));
		} else {
			if (!shareable.exists(progress.newChild(1))) {
				shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.FOLDER);
			}

			IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
			CoreShareablesUtil.createFolder(storage, path, progress.newChild(98));
		}
	}

	/**
	 * The stream is closed in every case, including failure. A close error is swallowed so it
	 * cannot replace an exception already being thrown. In the workspace branch, setContents is
	 * called with force false and keep-history true. A CoreException is rethrown as
	 * FileSystemClientException.
	 */
	public void setContents(InputStream inputStream, IProgressMonitor monitor) throws FileSystemClientException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			IShareable shareable = getShareable(progress.newChild(1));

			if (isResource || shareable == null) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				file.setContents(inputStream, false, true, progress.newChild(99));
			} else {
				// A missing target is rebuilt as a FILE shareable so that its storage can be
				// obtained.
				if (!shareable.exists(progress.newChild(1))) {
					shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.FILE);
				}

				IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
				storage.setContents(inputStream, false, progress.newChild(98));
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// don't throw away any already-thrown exception
			}			
		}
	}

	/**
	 * Works like setContents but creates the file. The workspace branch uses IFile.create with
	 * force false. A CoreException propagates unwrapped, and the stream is always closed.
	 */
	public void createFile(InputStream inputStream, IProgressMonitor monitor) throws CoreException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			IShareable shareable = getShareable(progress.newChild(1));

			if (isResource || shareable == null) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				file.create(inputStream, false, progress.newChild(99));
			} else {
				if (!shareable.exists(progress.newChild(1))) {
					shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.FILE);
				}

				IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
				storage.create(inputStream, progress.newChild(98));
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// don't throw away any already-thrown exception
			}
		}
	}
	
	/**
	 * Deleting a project that adapts to a shareable in a workspace context first makes sure a
	 * current change set exists, creating one if it is null. It then runs a delete-folders
	 * operation for the share with content deletion turned off, before the project resource is
	 * deleted here. Sandbox paths are deleted through their file storage.
	 */
	public void delete(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IFileStorage fileStorage = getFileStorage(progress.newChild(1));
		if (isResource || fileStorage == null) {
			IResource resource = getResource();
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
								changeSet = workspaceContext.createChangeSet(NLS.bind("", resource.getName()), true, progress //$NON-NLS-1$
										.newChild(20));
							}

							IgnoreSyncsHandler ignoreSyncs = new IgnoreSyncsHandler();
							IDeleteFoldersOperation op = IOperationFactory.instance.getDeleteFoldersOperation(ignoreSyncs);
							op.setDeleteContent(false);
							op.addDeleteRequest(new IShareable[] {shareable}, progress.newChild(5));
							op.run(progress.newChild(20));
							// The child monitors above may have been skipped or only partly used,
							// so the budget is reset and the resource deletion still gets its
							// share.
							progress.setWorkRemaining(100);
						}
					}
				}
			}
			try {
				// Deleted with force set to false. A failure is converted to
				// FileSystemClientException.
				resource.delete(false, progress.newChild(50));
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else {
			fileStorage.delete(progress.newChild(98));
		}
	}

	/**
	 * Both branches delegate to CoreShareablesUtil.createFile. The workspace branch passes the
	 * IFile at this path, and the sandbox branch passes the resolved storage.
	 */
	public void createFile(IInputStreamProvider contents, VersionablePath versionablePath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IFileStorage fileStorage = getFileStorage(progress.newChild(1));

		if (isResource || fileStorage == null) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			CoreShareablesUtil.createFile(file, contents, versionablePath, progress.newChild(99));
		} else {
			CoreShareablesUtil.createFile(fileStorage, contents, versionablePath, progress.newChild(99));
		}
	}

	/**
	 * The encoding comes from the sharing manager's content examiner for the resolved shareable,
	 * with the work split evenly between resolving and examining.
	 */
	public String getCharset(IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IContentExaminer examiner = FileSystemCore.getSharingManager().getContentExaminer();
		return examiner.getEncoding(getShareable(progress.newChild(50)), progress.newChild(50));
	}

	/**
	 * Resource-backed paths return the workspace IFile, which already is an IEncodedStorage.
	 * Sandbox paths are wrapped so that patch code can read either kind the same way.
	 */
	public IEncodedStorage asEncodedStorage(IProgressMonitor monitor) {
		final IFileStorage fileStorage = getFileStorage(monitor);
		if (isResource || fileStorage == null) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			return file;
		}

		return asIStorage(fileStorage);
	}

	/**
	 * IStorage methods take no monitor, so calls that need one use TempHelper.MONITOR. isReadOnly
	 * reports false when the check fails, and getAdapter always returns null.
	 */
	private static IEncodedStorage asIStorage(final IFileStorage fileStorage) {
		return new IEncodedStorage() {
			public String getCharset() throws CoreException {
				IContentExaminer examiner = FileSystemCore.getSharingManager().getContentExaminer();
				return examiner.getEncoding(fileStorage.getShareable(), TempHelper.MONITOR);
			}

			public InputStream getContents() throws CoreException {
				return fileStorage.getContents();
			}

			public IPath getFullPath() {
				return fileStorage.getShareable().getFullPath();
			}

			public String getName() {
				return fileStorage.getName();
			}

			public boolean isReadOnly() {
				try {
					return fileStorage.isReadOnly(TempHelper.MONITOR);
				} catch (FileSystemClientException e) {
					// good chance it isn't
					return false;
				}
			}

			public Object getAdapter(Class adapter) {
				return null;
			}
		};
	}

	/**
	 * Checks only direct members of the container at this path, without recursion. Non-resource
	 * paths always report false.
	 */
	public boolean hasNonderivedChildren() throws CoreException {
		if (isResource) {
			IContainer container = ResourceUtil.getContainer(getResource().getFullPath());
			return hasNonderivedChildren(container);
		}

		return false;
	}

	/**
	 * Returns true if any member is not marked derived. The loop has no early exit, but the result
	 * is the same.
	 */
	private boolean hasNonderivedChildren(IContainer container) throws CoreException {
		boolean found = false;

		for (IResource next : container.members()) {
			if (!next.isDerived()) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Writes a result that computeResolve has produced. A deletion removes the file, a creation is
	 * refused if any hunk was rejected, and any other change replaces the contents with the
	 * patched text. The workspace branch keeps local history for deletions and content changes. A
	 * PatchConflictException passes through as is, while other CoreExceptions and
	 * TeamRepositoryExceptions are wrapped.
	 */
	public void autoResolve(FilePatchResult result, VersionablePath versionablePath, final boolean isDeletion,
			final boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final IFileStorage fileStorage = getFileStorage(progress.newChild(1));

		try {
			if (isResource || fileStorage == null) {
				IFile file = (IFile) getResource();
				if (isDeletion) {
					file.delete(IResource.KEEP_HISTORY, progress);
				} else if (isCreation) {
					if (result.getRejects().length != 0) {
						throw new FileSystemClientException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_2));
					}

					CoreShareablesUtil.createFile(file, result.getPatchedContents(), versionablePath, progress);
				} else {
					file.setContents(result.getPatchedContents(), IResource.KEEP_HISTORY, progress);
				}
			} else {
				if (isDeletion) {
					fileStorage.delete(progress);
				} else if (isCreation) {
					if (result.getRejects().length != 0) {
						throw new FileSystemClientException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_2));
					}
					CoreShareablesUtil.createFile(fileStorage, result.getPatchedContents(), versionablePath, progress);
				} else {
					fileStorage.setContents(result.getPatchedContents(), false, progress);
				}
			}
		} catch (CoreException e) {
			// PatchConflictException is a CoreException, so it is singled out here to keep its
			// type for callers.
			if (e instanceof PatchConflictException) {
				throw (PatchConflictException) e;
			}

			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (TeamRepositoryException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * Dispatches to the resource or the sandbox variant using the same rule as the other
	 * operations. The sandbox branch resolves the shareable a second time for the call.
	 */
	public FilePatchResult computeResolve(Hunk toApply, VersionablePath versionablePath, final boolean isDeletion,
			final boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final IFileStorage fileStorage = getFileStorage(progress.newChild(1));

		if (isResource || fileStorage == null) {
			return computeResolve(toApply, getResource(), versionablePath, isDeletion, isCreation, progress.newChild(99));
		}
		return computeResolve(toApply, getShareable(progress.newChild(1)), versionablePath, isDeletion, isCreation,
				progress.newChild(98));
	}

	/**
	 * Checks are ordered so conflicts are raised before the patch is applied. The target must be a
	 * file or be missing (null type). A creation over an existing non-empty file conflicts, and a
	 * modification or deletion of a missing file conflicts. For example, a creation over an
	 * existing empty file passes, and the hunk is applied to empty content. After applying, a
	 * non-text, non-empty existing file conflicts, and rejected hunks conflict only for plain
	 * modifications.
	 */
	private FilePatchResult computeResolve(Hunk toApply, IShareable shareable, VersionablePath versionablePath, final boolean isDeletion,
			final boolean isCreation, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IFileStorage file = CoreShareablesUtil.getFileStorage(shareable);

		// Check to ensure that it is either nothing or a file
		ResourceType type = shareable.getResourceType(progress.newChild(1));
		if (type != ResourceType.FILE && type != null) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
		}

		// Is the file there and not nothing?
		boolean isEmptyFile = true;
		if (type != null) {
			try {
				isEmptyFile = InputStreamUtil.isEmpty(FileStorageInputStreamProvider.create(file), progress.newChild(10));
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
		// The emptiness check may be skipped, so the remaining work is reset to keep the later
		// shares fixed.
		progress.setWorkRemaining(100);

		IContentProperties contentProperties = FileSystemCore.getSharingManager().getContentExaminer().examine(shareable,
				progress.newChild(1));

		// The storage decodes the file with the encoding the content examiner reported.
		IStorage storage = new InputStreamStorage(FileStorageInputStreamProvider.create(file), contentProperties.getEncoding(), file
				.getName());

		if (isCreation && type != null && !isEmptyFile) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
		} else if (!isCreation && type == null) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
		}

		IPath path = shareable.getLocalPath();
		Date theDate = new Date();
		try {
			// A one-hunk file patch is built with the same path on both sides and the current time
			// as both dates, then applied to the current contents.
			FilePatch nextFile = Hunk.createFilePatch(path, path, theDate, theDate, Collections.singletonList(toApply), "", //$NON-NLS-1$
					progress.newChild(30));
			FilePatchResult result = nextFile.apply(storage, progress.newChild(30));

			if (type != null && !contentProperties.isText() && !isEmptyFile) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_1));
			}

			// For creations and deletions a result with rejects is returned rather than raised
			// here. autoResolve then refuses a creation that has rejects.
			if (!isCreation && !isDeletion && result.getRejects().length != 0) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
			}

			return result;
		} catch (UnsupportedEncodingException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (CoreException e) {
			if (e instanceof PatchConflictException) {
				throw (PatchConflictException) e;
			}

			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * This is the workspace counterpart of the sandbox variant, with two additions. An existing
	 * .project directly under a project is treated as empty when it is being created. An existing
	 * but closed project is a conflict. Content properties are read after the patch is applied,
	 * and the binary check then uses them.
	 */
	private FilePatchResult computeResolve(Hunk toApply, IResource resource, VersionablePath versionablePath,
			final boolean isDeletion, final boolean isCreation, IProgressMonitor monitor) throws PatchConflictException,
			FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		if (!(resource instanceof IFile)) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
		}

		IFile file = (IFile) resource;
		// Is the file there and not nothing?
		boolean isEmptyFile = true;
		if (file.exists()) {
			try {
				isEmptyFile = InputStreamUtil.isEmpty(new ResourceInputStreamProvider(file), progress.newChild(10));
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
		progress.setWorkRemaining(100);

		IStorage storage = ResourceUtil.getStorageForPath(file.getFullPath());

		if (isCreation) {
			if (resource.exists()) {
				// Two segments means /project/.project. Its contents are replaced by an empty
				// stream, so a creation patch applies to it instead of raising the non-empty
				// conflict.
				if (resource.getFullPath().segmentCount() == 2 && resource.getName().equals(".project")) { //$NON-NLS-1$
					storage = new InputStreamStorage(new EmptyInputStreamProvider());
				} else if (!isEmptyFile) {
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
				}
			}
		} else {
			if (!resource.exists()) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
			}
		}

		if (file.getProject().exists() && !file.getProject().isOpen()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_6));
		}

		IPath path = resource.getFullPath();
		Date theDate = new Date();
		try {
			FilePatch nextFile = Hunk.createFilePatch(path, path, theDate, theDate, Collections.singletonList(toApply), "", //$NON-NLS-1$
					progress.newChild(30));
			FilePatchResult result = nextFile.apply(storage, progress.newChild(30));

			IContentProperties contentProperties = ResourceUtil.getContentPropertiesNotNull(file, progress.newChild(10));

			if (file.exists() && !contentProperties.isText() && !isEmptyFile) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_1));
			}

			if (!isCreation && !isDeletion && result.getRejects().length != 0) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
			}

			return result;
		} catch (UnsupportedEncodingException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (CoreException e) {
			if (e instanceof PatchConflictException) {
				throw (PatchConflictException) e;
			}

			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * Without a shareable, only a resource instance can proceed: the link is created in the file
	 * store at the file's location, and the workspace is then refreshed so it sees the link.
	 * Anything else raises an error naming the link target. With a shareable, a missing path is
	 * retyped as SYMBOLIC_LINK before its storage is fetched. Resource instances are refreshed
	 * afterwards.
	 */
	public void createLink(String target, VersionablePath versionablePath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IShareable shareable = getShareable(progress.newChild(1));

		if (shareable == null) {
			if (isResource) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				try {
					IFileStore store = EFS.getStore(file.getLocationURI());
					if (store != null) {
						ManagedFileStore.createSymlink(store, target, progress.newChild(1));
						file.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
						return;
					}
				} catch (CoreException e) {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
				}
			}

			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(
					Messages.MovableResource_0, target), null));
		}

		if (!shareable.exists(progress.newChild(1))) {
			shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.SYMBOLIC_LINK);
		}

		IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
		CoreShareablesUtil.createLink(storage, target, versionablePath, progress.newChild(99));

		if (isResource) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
			try {
				file.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		}
	}

	/**
	 * Uses the same workspace fallback as createLink. In the sandbox branch the link target is
	 * written with change monitoring disabled, and monitoring is re-enabled in the finally block
	 * even if the write fails. Local changes for the shareable are then refreshed explicitly, so
	 * the new target is picked up by recomputing known changes. The progress budget is four units.
	 */
	public void setLink(String target, VersionablePath knownPathSegments, IProgressMonitor monitor)
			throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 4);

		IShareable shareable = getShareable(progress.newChild(1));

		if (shareable == null) {
			if (isResource) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getResource().getFullPath());
				try {
					IFileStore store = EFS.getStore(file.getLocationURI());
					if (store != null) {
						ManagedFileStore.createSymlink(store, target, progress.newChild(1));
						file.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
						return;
					}
				} catch (CoreException e) {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
				}
			}

			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(
					Messages.MovableResource_0, target), null));
		}

		if (!shareable.exists(progress.newChild(1))) {
			shareable = new Shareable(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.SYMBOLIC_LINK);
		}

		IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
		SharingManager sm = SharingManager.getInstance();
		sm.disableChangeMonitoring();
		try {
			storage.setTarget(new Shed(null), target, progress.newChild(1));
		} finally {
			sm.enableChangeMonitoring();
		}
		((LocalChangeManager)sm.getLocalChangeManager()).refreshChanges(shareable, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, progress.newChild(1));
	}
}
