/*
 * Restores versioned file content from a repository to local locations. Callers queue requests
 * through requestRestore, then execute runs in two halves: first it resolves every queued path
 * through the path resolver in one batch, then it loads each request in turn. A request without a
 * location gets one by looking up shareables, and the dilemma handler is asked when there are
 * zero, several or unusable matches. Content is written through a shareable when one covers the
 * location, else through an accessible workspace file, else straight to disk. resolvedPaths is
 * filled by resolvePaths and read by updateLocation, so requests must be queued before execute
 * runs.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class RestoreFileOperation extends FileSystemOperation {

	/**
	 * Default handler that ignores the results and returns 0 from both location callbacks.
	 * updateLocation reads 0 as "keep the location if the handler set one, otherwise report with
	 * info severity", 1 as cancel, 3 as continue with an info status, and any other value as fail.
	 */
	public static class RestoreFileDilemmaHandler extends DilemmaHandler {
		/**
		 * Receives only the requests whose status was not OK, so an empty map means no request
		 * reported a problem; it is not called if the operation was cancelled.
		 */
		public void loadCompleted(Map<LoadFileRequest, IStatus> results) {
			return;
		}

		/**
		 * The status explains why no single file location was chosen: no shareable, a folder, or a
		 * symbolic link.
		 */
		public int restoreLocationNotFound(LoadFileRequest request, IStatus status) {
			return 0;
		}
		
		/**
		 * Called when more than one shareable is left after filtering; the handler may set a
		 * location on the request to pick one.
		 */
		public int multipleValidLocationsFound(LoadFileRequest request, Collection<IShareable> shareables) {
			return 0;
		}
		
	}
	
	/**
	 * Requests in the order they were added; load walks this list.
	 */
	private final List<LoadFileRequest> toLoad;
	private final IPathResolver pathResolver;
	/**
	 * Maps each requested path to its resolved form; it stays null until execute calls
	 * resolvePaths.
	 */
	private Map<VersionablePath, VersionablePath> resolvedPaths;
	
	/**
	 * Create a new RestoreFileOperation.  This constructor will create a default IPathResolver that
	 * consults the copy file area and, if the given context is not null, the given snapshot.
	 * 
	 * @param context
	 * @param dilemmaHandler
	 */
	public RestoreFileOperation(SnapshotId context, RestoreFileDilemmaHandler dilemmaHandler) {
		this(getPathResolver(context), dilemmaHandler);
	}

	/**
	 * The copy file area resolver is added first and the snapshot resolver second, and only when a
	 * snapshot is given.
	 */
	private static IPathResolver getPathResolver(SnapshotId context) {
		List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
		pathResolvers.add(CopyFileAreaPathResolver.create());
		if(context != null) {
			pathResolvers.add(SnapshotPathResolver.create(context));
		}
		FallbackPathResolver pathResolver = new FallbackPathResolver(pathResolvers);
		return pathResolver;
	}
	
	public RestoreFileOperation(IPathResolver pathResolver, RestoreFileDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
		this.toLoad = new ArrayList<LoadFileRequest>();
		this.pathResolver = pathResolver;
	}
	
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Progress is split evenly: 50 units for batch path resolution and 50 for loading.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		resolvePaths(progress.newChild(50));
		Map<LoadFileRequest, IStatus> results = load(progress.newChild(50));
		((RestoreFileDilemmaHandler)getDilemmaHandler()).loadCompleted(results);
	}

	private void resolvePaths(IProgressMonitor monitor) throws TeamRepositoryException {
		resolvedPaths = FilesystemUtil.resolvePaths(pathResolver, getPaths(toLoad), monitor);
	}

	/**
	 * Collects each request's path in request order, keeping duplicates.
	 */
	private static Collection<VersionablePath> getPaths(Collection<LoadFileRequest> requestedFiles) {
		List<VersionablePath> result = new ArrayList<VersionablePath>();
		for (Iterator<LoadFileRequest> iter = requestedFiles.iterator(); iter.hasNext();) {
			LoadFileRequest next = iter.next();
			result.add(next.getPath());
		}
		return result;
	}

	/**
	 * Each request gets one progress unit. An OperationCanceledException from updateLocation is
	 * not caught here, so it stops the loop and the remaining requests are not attempted.
	 */
	private Map<LoadFileRequest, IStatus> load(IProgressMonitor monitor) throws TeamRepositoryException, OperationCanceledException {
		SubMonitor progress = SubMonitor.convert(monitor, toLoad.size());
		Map<LoadFileRequest, IStatus> failures = new HashMap<LoadFileRequest, IStatus>();
		for (Iterator<LoadFileRequest> iter = toLoad.iterator(); iter.hasNext();) {
			LoadFileRequest next = iter.next();
			IStatus result = load(next, progress.newChild(1));
			// INFO and WARNING statuses are not OK either, so requests that ended with a
			// handler-approved info status are also reported.
			if(!result.isOK()){
				failures.put(next, result);
			}
		}
		return failures;
	}

	private IStatus load(LoadFileRequest request, SubMonitor monitor) {
		IFileItem file = request.getFile();
		// A request with no file item fails at once, without consulting the resolved paths.
		if(file == null) {
			return StatusUtil.newStatus(LoadFileRequest.class, Messages.LoadFileUtil_0);
		}
		IStatus result = Status.OK_STATUS;
		try {
			// A location set by the caller skips the shareable lookup entirely.
			if(request.getLocation() != null) {
				return load(request, request.getLocation(), monitor);
			}
			// Lookup gets 20 of 100 units; the content load uses whatever remains.
			monitor.setWorkRemaining(100);
			// updateLocation may set the request's location as a side effect; its status is
			// returned only when no location was found.
			result = updateLocation(request, monitor.newChild(20));
			if(request.getLocation() == null) {
				// was not able to resolve a location.
				return result;
			} else {
				return load(request, request.getLocation(), monitor);
			}
		} catch (TeamRepositoryException e) {
			result = StatusUtil.newStatus(LoadFileRequest.class, e);
			StatusUtil.log(result);
			return result;
		} catch (CoreException e) {
			result =StatusUtil.newStatus(LoadFileRequest.class, e);
			StatusUtil.log(result);
			return result;
		}
	}

	private IStatus updateLocation(LoadFileRequest request, SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		VersionablePath path = request.getPath();
		// A path missing from the resolver results is used as requested.
		if(resolvedPaths.containsKey(path)){
			path = resolvedPaths.get(path);
		}
		IStatus result = Status.OK_STATUS;
		// An unresolved path only adds a warning; the shareable lookup still runs on it.
		if(!path.isResolved()) {
			result =  StatusUtil.newStatus(LoadFileRequest.class, IStatus.WARNING, Messages.LoadFileUtil_1);
		}
		Collection<IShareable> shareables = CoreShareablesUtil.getShareablesFor(path, progress.newChild(10));
		shareables = filterShareables(shareables, progress.newChild(5));
		if(shareables.size() > 1){
			int rc = ((RestoreFileDilemmaHandler)getDilemmaHandler()).multipleValidLocationsFound(request, shareables);
			// When a location is set, the status so far (OK or the unresolved-path warning) is
			// returned and the request loads normally.
			switch(rc){
			case 0:
				if(request.getLocation() != null){
					// a location has been set for the request, so we can retain that result.
					return result;
				}
				break;
			case 1:
				throw new OperationCanceledException();
			case 3:
				break;
			default:
				// Any other answer fails the request with one error child per candidate location.
				List<IStatus> errors = getStatusForShareables(shareables, IStatus.ERROR);
				result = StatusUtil.newStatus(this, NLS.bind(Messages.RestoreFileOperation_1, path.toString()),  errors);
				return result;
			}
			// Reached on 0 with no location, or on 3. The location stays null, so load returns
			// this info status and the request is reported in loadCompleted.
			List<IStatus> infos = getStatusForShareables(shareables, IStatus.INFO);
			result = StatusUtil.newStatus(this, NLS.bind(Messages.RestoreFileOperation_0, path.toString()),  infos);
		} else {
			// The handler is consulted unless exactly one usable shareable is found.
			boolean consultHandler = true;
			if(shareables.size() == 1) {
				IShareable shareable = shareables.iterator().next();
				ResourceType resourceType = shareable.getResourceType(progress.newChild(5));
				if (resourceType == ResourceType.FOLDER) {
					result = StatusUtil.newStatus(this, NLS.bind(Messages.LoadFileUtil_3, path.toString()));
				} else if (resourceType == ResourceType.SYMBOLIC_LINK) {
					result = StatusUtil.newStatus(this, NLS.bind(Messages.LoadFileUtil_PATH_IS_SYMBOLIC_LINK, path.toString()));
				} else {
					// A single shareable whose type is neither folder nor symbolic link (including
					// a null type) becomes the location without asking the handler.
					request.setLocation(shareable.getFullPath());
					consultHandler = false;
				}
			} else {
				// No shareable at all was found for the path.
				result = StatusUtil.newStatus(this, NLS.bind(Messages.RestoreFileOperation_2, path.toString()));
			}

			if (consultHandler) {
				int rc = ((RestoreFileDilemmaHandler) getDilemmaHandler()).restoreLocationNotFound(request, result);
				switch (rc) {
				case 0:
					if (request.getLocation() != null) {
						// a location has been set for the request, so we can
						// retain that result.
						result = Status.OK_STATUS;
						return result;
					}
					break;
				case 1:
					throw new OperationCanceledException();
				case 3:
					break;
				default:
					return result;
				}
				// Keeps the message but lowers the severity to info; the location is still null,
				// so nothing is loaded.
				result = StatusUtil.newStatus(this, IStatus.INFO, result.getMessage());
			}
		}
		return result;
	}

	private List<IStatus> getStatusForShareables(Collection<IShareable> shareables, int severity) {
		List<IStatus> result = new ArrayList<IStatus>(shareables.size());
		for (IShareable shareable : shareables) {
			// Each child names one candidate by its OS path.
			result.add(StatusUtil.newStatus(this, severity, NLS.bind(Messages.RestoreFileOperation_3, shareable.getFullPath().toOSString())));
		}
		return result;
	}

	private Collection<IShareable> filterShareables(Collection<IShareable> shareables, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, shareables.size());
		// With two or more candidates only FILE shareables are kept. If none is a file, the first
		// original is kept so the caller still sees one candidate; for example, a folder plus a
		// symbolic link leaves just the folder, which updateLocation then reports as a folder.
		if(shareables.size() > 1) {
			Collection<IShareable> filtered = new ArrayList<IShareable>();
			for (Iterator<?> iter = shareables.iterator(); iter.hasNext();) {
				IShareable shareable = (IShareable)iter.next();
				if(shareable.getResourceType(progress.newChild(1)) == ResourceType.FILE) {
					filtered.add(shareable);
				}
			}
			if(filtered.isEmpty()) {
				filtered.add((IShareable)shareables.iterator().next());
			}
			return filtered;
		} else {
			return shareables;
		}
	}

	/*
	 * Restores the file content to the given location, either through a
	 * shareable, an accessible workspace file, or directly on the file system.
	 */
	private IStatus load(LoadFileRequest request, IPath location, IProgressMonitor monitor) throws FileSystemClientException, CoreException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// A shareable covering the location takes precedence over workspace files and the raw file
		// system.
		IShareable shareable = FileSystemCore.getSharingManager().findShareable(location, ResourceType.FILE);
		IFile eclipseFile;
		if(shareable == null) {
			// no shareable found. try to find a file for the local location
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(location);
			// Only the first workspace match is tried, and only when its project is accessible.
			if(files.length > 0 && files[0].getProject().isAccessible()) {
				eclipseFile = files[0];
			} else {
				// no shareable and no accessible project: write the content
				// directly to the file system.
				ResourceType resourceType = PathUtils.getResourceType(location, progress.newChild(1));
				if (resourceType == ResourceType.FOLDER) {
					return StatusUtil.newStatus(LoadFileRequest.class, NLS.bind(Messages.LoadFileUtil_3, location.toString()));
				} else if (resourceType == ResourceType.SYMBOLIC_LINK) {
					return StatusUtil.newStatus(this, NLS.bind(Messages.LoadFileUtil_PATH_IS_SYMBOLIC_LINK, location.toString()));
				} else {
					File file = location.toFile();
					File parent = file.getParentFile();
					// Missing parent directories are created before the file is opened for
					// writing.
					if(!parent.exists()) {
						parent.mkdirs();
					}
					InputStream inputStream = null;
					OutputStream outputStream = null;
					try {
						inputStream = new BufferedInputStream(
								FilesystemUtil.getFileInputStream(request.getRepo(), request.getFile(), progress.newChild(79)));
						// FileOutputStream truncates any existing file at the location.
						outputStream = new BufferedOutputStream(new FileOutputStream(file));
						transferStreams(inputStream, outputStream);
					} catch (IOException e) {
						return StatusUtil.newStatus(this, e);
					} finally {
						// The nested finally closes the output stream even if closing the input
						// throws an unchecked exception; closing the buffered output also flushes
						// the copied bytes.
						try {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									// don't log errors closing streams
								}
							}
						} finally {
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (IOException e) {
									// don't log errors closing streams
								}
							}
						}
					}
					return Status.OK_STATUS;
				}
			}
		} else {
			ResourceType resourceType = shareable.getResourceType(progress.newChild(1));
			// A null type is let through and treated like a file.
			if(resourceType != ResourceType.FILE && resourceType != null) {
				if (resourceType == ResourceType.FOLDER) {
					return StatusUtil.newStatus(LoadFileRequest.class, NLS.bind(Messages.LoadFileUtil_3, location.toString()));
				} else if (resourceType == ResourceType.SYMBOLIC_LINK) {
					return StatusUtil.newStatus(this, NLS.bind(Messages.LoadFileUtil_PATH_IS_SYMBOLIC_LINK, location.toString()));
				} else {
					// Other types are reported by appending the location to the type's string
					// form.
					return  StatusUtil.newStatus(this, resourceType + location.toString());
				}
			}
			// The component handle comes from the siloed item id of the request's path.
			FilesystemUtil.createFile(shareable, request.getRepo(), request.getPath().getSiloedItemId().getComponentHandle(), request.getFile(), progress.newChild(80));
			return Status.OK_STATUS;
		}
		// Creates any missing parent folders first, because create fails without them.
		ensureExists(eclipseFile.getParent(), progress.newChild(1));
		InputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(
						FilesystemUtil.getFileInputStream(request.getRepo(), request.getFile(), progress.newChild(80)));
			if(eclipseFile.exists()) {
				// With force set to false, setContents and create fail when the resource is out of
				// sync with the file system; the CoreException becomes the returned status.
				eclipseFile.setContents(inputStream, false, true, progress.newChild(1));
			} else {
				eclipseFile.create(inputStream, false, progress.newChild(1));
			}
		} catch (CoreException e) {
			return StatusUtil.newStatus(this, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore errors closing streams
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Recurses before creating, so the outermost missing folder is created first; each level
	 * reserves 2 units. Recursion stops at any container that is not a folder, so a missing
	 * project is not created here.
	 */
	private void ensureExists(IContainer parent, SubMonitor monitor) throws CoreException {
		monitor.setWorkRemaining(2);
		if (!parent.exists()) {
			if (parent instanceof IFolder) {
				ensureExists(parent.getParent(), monitor.newChild(1));
				((IFolder) parent).create(false, true, monitor.newChild(1));
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed or flushed here,
	 * so the caller must close both.
	 */
	private void transferStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, count);
		}
	}

	/**
	 * Each requestRestore variant only queues a request and returns it; nothing is loaded until
	 * execute runs.
	 */
	public LoadFileRequest requestRestore(VersionablePath path, IFileItem file, ITeamRepository repo) {
		LoadFileRequest request = LoadFileRequest.create(path, file, repo);
		return add(request);
	}
	
	public LoadFileRequest requestRestore(IFileItem fileItem, ItemId<IComponent> component, ITeamRepository repository) {
		LoadFileRequest request = LoadFileRequest.create(fileItem, component, repository);
		return add(request);
	}

	/**
	 * Because this request already has a location, load skips the shareable lookup for it.
	 */
	public LoadFileRequest requestRestore(IPath location, IFileItem file, ITeamRepository repo) {
		return add(LoadFileRequest.create(location, file, repo));
	}
	
	private LoadFileRequest add(LoadFileRequest request) {
		toLoad.add(request);
		return request;
	}

}
