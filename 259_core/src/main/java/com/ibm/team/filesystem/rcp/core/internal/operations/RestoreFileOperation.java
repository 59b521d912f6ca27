/*
 * Restores file items from a repository onto disk. Callers queue LoadFileRequests through
 * requestRestore; execute then resolves every queued path in one batch and loads each request in
 * turn. Each request's target is either its explicit location or a shareable found for its
 * resolved path. The dilemma handler decides when there is no candidate, more than one, or only a
 * folder. Content is written through the shareable, an Eclipse workspace file, or a plain file,
 * and the statuses of failed requests go to the handler's loadCompleted.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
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
     * Decision hooks for ambiguous locations. updateLocation reads these response codes: 0
     * proceeds with any location the handler set on the request, 1 cancels, 3 continues with an
     * informational status, and any other code gives up on the request. Both defaults return 0
     * without setting a location.
     */
    public static class RestoreFileDilemmaHandler extends DilemmaHandler {
        
        /**
         * Receives only the non-OK statuses, keyed by the request objects that requestRestore
         * returned; an empty map means every request loaded.
         */
        public void loadCompleted(Map<LoadFileRequest, IStatus> results) {
            // default implementation does nothing
        }
        
        /**
         * Called when no shareable could be found for a particular item.
         * @param request
         * @param status
         * @return the response code
         */
        public int restoreLocationNotFound(LoadFileRequest request, IStatus status) {
            return 0;
        }

        /**
         * Called when multiple possible locations have been found for a resolved path.
         * @return the response code
         */
        public int multipleValidLocationsFound(LoadFileRequest request, Collection<IShareable> shareables) {
            return 0;
        }

    }

    /**
     * Queued requests in the order they were added; execute does not clear them.
     */
    private final List<LoadFileRequest> toLoad = new ArrayList<LoadFileRequest>();
    private final IPathResolver pathResolver;
    /**
     * Filled by execute before any loading and read by updateLocation, so it is null until execute
     * runs.
     */
    private Map<VersionablePath, VersionablePath> resolvedPaths;

    public RestoreFileOperation(IPathResolver pathResolver, RestoreFileDilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
        this.pathResolver = pathResolver;
    }

    /**
     * Builds a fallback resolver from the copy-file-area resolver and, when a snapshot is given, a
     * snapshot resolver placed after it.
     */
    public RestoreFileOperation(SnapshotId context, RestoreFileDilemmaHandler dilemmaHandler) {
        this(getPathResolver(context), dilemmaHandler);
    }

    private static IPathResolver getPathResolver(SnapshotId context) {
        List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
        pathResolvers.add(CopyFileAreaPathResolver.create());
        if (context != null) {
            pathResolvers.add(SnapshotPathResolver.create(context));
        }
        FallbackPathResolver pathResolver = new FallbackPathResolver(pathResolvers);
        return pathResolver;
    }
    
    @Override
    protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Paths must be resolved before loading, because updateLocation reads resolvedPaths. The
        // handler cast below relies on both constructors accepting only a
        // RestoreFileDilemmaHandler.
        resolvePaths(progress.newChild(50));
        Map<LoadFileRequest, IStatus> results = load(progress.newChild(50));
        ((RestoreFileDilemmaHandler)getDilemmaHandler()).loadCompleted(results);
    }
    
    private void resolvePaths(IProgressMonitor monitor) throws TeamRepositoryException {
        // All queued paths go to the resolver in one call, including those of requests that
        // already have explicit locations.
        resolvedPaths = FilesystemUtil.resolvePaths(pathResolver, getPaths(toLoad), monitor);
    }
    
    private static Collection<VersionablePath> getPaths(Collection<LoadFileRequest> requestedFiles) {
        List<VersionablePath> result = new ArrayList<VersionablePath>();
        for (LoadFileRequest next : requestedFiles) {
            result.add(next.getPath());
        }
        return result;
    }
    
    private Map<LoadFileRequest, IStatus> load(IProgressMonitor monitor) throws TeamRepositoryException, OperationCanceledException {
        // Uses one progress unit per request. Only failures are collected, so full success leaves
        // the map empty. An OperationCanceledException raised by a handler propagates and skips
        // the remaining requests.
        SubMonitor progress = SubMonitor.convert(monitor, toLoad.size());
        Map<LoadFileRequest, IStatus> failures = new HashMap<LoadFileRequest, IStatus>();
        for (LoadFileRequest next : toLoad) {
            IStatus result = load(next, progress.newChild(1));
            if (!result.isOK()) {
                failures.put(next, result);
            }
        }
        return failures;
    }
    
    /**
     * Loads one request and turns any failure into a status. A null file yields a status without
     * touching disk. An explicit location is used directly. Otherwise updateLocation picks one
     * using 20 of 100 units, and its status is returned only when no location was chosen. So a
     * warning about an unresolved path is dropped once a target is found.
     */
    private IStatus load(LoadFileRequest request, SubMonitor monitor) {
    	IFileItem file = request.getFile();
        if (file == null) {
            return StatusUtil.newStatus(LoadFileRequest.class, Messages.LoadFileUtil_0);
        }
        
    	IStatus result = Status.OK_STATUS;
        try {
        	if (request.getLocation() != null) {
        		return load(request, request.getLocation(), monitor);
        	}
            monitor.setWorkRemaining(100);
            // update request with request restore location
            result = updateLocation(request, monitor.newChild(20)); // set location
            if (request.getLocation() == null) return result;
            // load from location
            return load(request, request.getLocation(), monitor);
        } catch (TeamRepositoryException e) {
            // Repository and core failures are logged and returned as this request's status. A
            // FileSystemClientException from the inner load also ends up in one of these handlers,
            // since this method declares no checked exceptions.
            result = StatusUtil.newStatus(LoadFileRequest.class, e);
            StatusUtil.log(result);
        } catch (CoreException e) {
            result = StatusUtil.newStatus(LoadFileRequest.class, e);
            StatusUtil.log(result);
        }
        return result;
    }
    
    /**
     * Picks where a request should be written and stores that location on the request. Exactly one
     * candidate file is taken without calling the handler; several candidates, no candidate, or a
     * lone folder go to the handler. Returns OK, a warning when the path stayed unresolved, or a
     * status explaining why no location was chosen.
     */
    private IStatus updateLocation(LoadFileRequest request, SubMonitor progress) throws TeamRepositoryException {
        VersionablePath path = request.getPath();
        // Falls back to the request's own path when it is absent from the resolved map.
        if (resolvedPaths.containsKey(path)) {
            path = resolvedPaths.get(path);
        }
        IStatus result = Status.OK_STATUS;
        // An unresolved path is still searched, but the result is flagged with a warning.
        if (!path.isResolved()) {
            result = StatusUtil.newStatus(LoadFileRequest.class, IStatus.WARNING, Messages.LoadFileUtil_1);
        }
        Collection<IShareable> shareables = CoreShareablesUtil.getShareablesFor(path, progress);
        
        shareables = filterShareables(shareables);

        // With several candidate files, handler code 0 plus a location the handler set returns the
        // current result. Code 0 without a location, or code 3, yields an info status listing each
        // candidate. Code 1 cancels, and any other code yields a status with one ERROR child per
        // candidate.
        if (shareables.size() > 1) {
            int rc = ((RestoreFileDilemmaHandler)getDilemmaHandler()).multipleValidLocationsFound(request, shareables);
            // handler response codes
            switch (rc) {
            case 0:
                if (request.getLocation() != null) return result;
                break;
            case 1:
                throw new OperationCanceledException();
            case 3:
                break;
            default:
                List<IStatus> errors = getStatusForShareables(shareables, IStatus.ERROR);
                result = StatusUtil.newStatus(this, NLS.bind(Messages.RestoreFileOperation_1, path.toString()), errors);
                return result;
            }
            List<IStatus> infos = getStatusForShareables(shareables, IStatus.INFO);
            result = StatusUtil.newStatus(this, NLS.bind(Messages.RestoreFileOperation_0, path.toString()), infos);
        } else {
            boolean consultHandler = true;
            // A single file is used as is and the handler is skipped. A single folder, or no
            // candidate at all, replaces the result with an explanation and consults the handler.
            if (shareables.size() == 1) {
                IShareable shareable = shareables.iterator().next();
                if (shareable.isFolder()) {
                    result = StatusUtil.newStatus(this, NLS.bind(Messages.LoadFileUtil_3, path.toString()));
                } else {
                    request.setLocation(shareable.getFullPath());
                    consultHandler = false;
                }
            } else {
                result = StatusUtil.newStatus(this, NLS.bind(Messages.RestoreFileOperation_2, path.toString()));
            }
            if (consultHandler) {
                int rc = ((RestoreFileDilemmaHandler)getDilemmaHandler()).restoreLocationNotFound(request, result);
                switch (rc) {
                // Code 0 plus a location from the handler clears the problem to OK. Code 0 without
                // a location, and code 3, fall through and downgrade the message to INFO. Any
                // other code keeps the original status.
                case 0:
                    if (request.getLocation() != null) {
                        result = Status.OK_STATUS;
                        return result;
                    }
                    break;
                case 1:
                    throw new OperationCanceledException();
                case 3:
                    break;
                default:
                    return result; // keep the original result
                }
                result = StatusUtil.newStatus(this, IStatus.INFO, result.getMessage());
            }
        }
        return result;
    }
    
    /**
     * One status per candidate naming its OS path; these become the children of the summary
     * status.
     */
    private List<IStatus> getStatusForShareables(Collection<IShareable> shareables, int severity) {
        List<IStatus> result  = new ArrayList<IStatus>(shareables.size());
        for (IShareable shareable : shareables) {
            result.add(StatusUtil.newStatus(this, severity, NLS.bind(Messages.RestoreFileOperation_3, shareable.getFullPath().toOSString())));
        }
        return result; 
    }
    
    /**
     * Drops folders only when there are several candidates; if every candidate is a folder, the
     * first one is kept. For example, [folderA, fileB] gives [fileB], which is taken directly.
     * [folderA, folderB] gives [folderA], which is then reported as a folder.
     */
    private Collection<IShareable> filterShareables(Collection<IShareable> shareables) {
        if (shareables.size() > 1) {
            Collection<IShareable> filtered = new ArrayList<IShareable>();
            for (IShareable shareable : shareables) {
                if (!shareable.isFolder()) {
                    filtered.add(shareable);
                }
            }
            if (filtered.isEmpty()) {
                filtered.add(shareables.iterator().next());
            }
            return filtered;
        }
        return shareables;
    }


    /**
     * Writes the file content to the location by one of three routes. A shareable covering the
     * location is used first. Failing that, content goes into the first workspace file at that
     * location whose project is accessible, and otherwise straight to the local filesystem. A
     * folder at the location yields a status instead of content; otherwise OK is returned once the
     * content is written.
     */
    private IStatus load(LoadFileRequest request, IPath location, SubMonitor monitor) throws FileSystemClientException, CoreException, TeamRepositoryException {
        final IShareable shareable = FileSystemCore.getSharingManager().findShareable(location, false);
        if (shareable == null) {
            // findFilesForLocation can return several workspace files for one location; only the
            // first is used.
            final IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(location);
            if (files.length > 0 && files[0].getProject().isAccessible()) {
                final IFile eclipseFile = files[0];
                // Missing parent folders are created through the workspace first, so the file can
                // be created inside them.
                ensureExists(eclipseFile.getParent(), monitor.newChild(1));
                InputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(FilesystemUtil.getFileInputStream(request.getRepo(), request.getFile(), monitor.newChild(80)));
                    if (eclipseFile.exists()) {
                        // Existing files get new contents and others are created. For setContents
                        // the flags are force false and keepHistory true; for create, force is
                        // false.
                        eclipseFile.setContents(inputStream, false, true, monitor.newChild(1));
                    } else {
                        eclipseFile.create(inputStream, false, monitor.newChild(1));
                    }
                }
                catch (CoreException e) { return StatusUtil.newStatus(this, e);
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {}
                }
            } else {
                // it's not in a shared and it's not in a project so just write it directly to the file
                final File file = new File(location.toOSString());
                // A directory at the target gets a status rather than being opened for writing.
                if (file.exists() && file.isDirectory()) {
                    return StatusUtil.newStatus(LoadFileRequest.class, NLS.bind(Messages.LoadFileUtil_3, location.toString()));
                }
                final File parent = file.getParentFile();
                // Missing parent directories are created. If that fails, opening the output stream
                // throws, and the IOException becomes the returned status.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new BufferedInputStream(FilesystemUtil.getFileInputStream(request.getRepo(), request.getFile(), monitor.newChild(80)));
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));
                    transferStreams(inputStream, outputStream);
                } catch (IOException e) {
                    return StatusUtil.newStatus(this, e);
                } finally {
                    // The nested finally closes the output stream even if closing the input
                    // throws. Closing the buffered output also flushes its last bytes to the file.
                    try {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) { }
                        }
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) { }
                        }
                    }
                }
            }
        } else {
            if (shareable.isFolder()) {
                return StatusUtil.newStatus(LoadFileRequest.class, NLS.bind(Messages.LoadFileUtil_3, location.toString()));
            }
            // New files are registered under the component recorded in the request's path.
            FilesystemUtil.createFile(shareable, request.getRepo(),  request.getPath().getSiloedItemId().getComponentHandle(), request.getFile(), monitor.newChild(80));
        }
        return Status.OK_STATUS;
    }
 
    /**
     * Creates missing folders top down by first recursing to the parent. Recursion stops at a
     * container that exists or is not a folder, such as a project. Of the two progress units, one
     * goes to the parent step and one to this folder's create, which uses force false and local
     * true.
     */
    private void ensureExists(IContainer parent, SubMonitor monitor) throws CoreException {
        monitor.setWorkRemaining(2);
        if (!parent.exists() && parent instanceof IFolder) {
            ensureExists(parent.getParent(), monitor.newChild(1));
            
                ((IFolder)parent).create(false, true, monitor.newChild(1));
            } 
        }
    
    /**
     * Copies in 1024-byte chunks until read returns -1. It neither flushes nor closes either
     * stream, leaving that to the caller.
     */
    private void transferStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        final byte[] buffer= new byte[1024];
        int count;
        while ((count= inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }

    /**
     * Queues a request for the given path. The returned object is the key under which any failure
     * is reported to loadCompleted, matched by identity because LoadFileRequest does not override
     * equals.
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
     * Queues a request with an explicit location, which load uses directly instead of asking
     * updateLocation.
     */
    public LoadFileRequest requestRestore(IPath location, IFileItem file, ITeamRepository repo) {
    	return add(LoadFileRequest.create(location, file, repo));
    }

    /**
     * Requests are kept and loaded in insertion order; duplicates are not merged.
     */
    private LoadFileRequest add(LoadFileRequest request) {
        toLoad.add(request);
        return request;
    }
    
}
