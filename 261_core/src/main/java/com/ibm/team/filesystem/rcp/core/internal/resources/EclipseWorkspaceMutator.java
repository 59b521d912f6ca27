/*
 * Applies repository update steps to Eclipse workspace resources by creating, rewriting, moving,
 * renaming aside and deleting files, folders and projects, and it keeps the copy file area's
 * sharing and item metadata in step with those changes. Most resource changes run inside
 * SharingManager silent changes. storeFileContent streams downloaded content through a hashing
 * stream into the file's local location and reports checksum and size to the
 * DeferredDownloadInformation. updateMetaData then refreshes the file and records a FileItemInfo
 * stamped with the workspace modification time. isPathValid caches its last project check in two
 * fields, so its cost depends on call order. Failures either become FileSystemClientException or,
 * for moves, a collected status plus inconsistent-share records.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.load.DeferredDownloadInformation;
import com.ibm.team.filesystem.client.internal.load.UpdateMutator;
import com.ibm.team.filesystem.client.internal.utils.SilentProgressMonitor;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.IDownloadMonitor;
import com.ibm.team.repository.client.IDownloadHandler;
import com.ibm.team.repository.client.internal.ContentManager;
import com.ibm.team.repository.client.util.DownloadAdapter;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Collection;
import java.util.zip.Checksum;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Eclipse-resource implementation of the UpdateMutator hooks; every Shareable it receives is cast
 * to ShareableResource to reach the underlying IResource.
 */
public class EclipseWorkspaceMutator extends UpdateMutator {

    /**
     * May be null when the five-argument constructor is used; storeFileContent checks for null
     * before reporting a download start.
     */
    final private IDownloadMonitor downloadMonitor;

    /**
     * Kept so createFolder can build a SharingDescriptor for newly shared projects.
     */
    final private IConnection connection;

    /**
     * Marker placed between the base name and the extension when preserve renames a colliding
     * resource aside.
     */
    private static final String COLLISION_RENAME = "#jazz"; //$NON-NLS-1$
	/**
	 * First path segment seen by the previous isPathValid call that reached the project check.
	 */
	private String lastProject;
	/**
	 * Whether lastProject was missing or accessible at that check; only a true value lets later
	 * calls for the same project skip the lookup.
	 */
	private boolean projectWasOpen;

    /**
     * The team repository handed to the superclass comes from the connection itself, so both
     * always refer to the same repository.
     */
    public EclipseWorkspaceMutator(IConnection connection, Collection<IComponentStateSummary> componentStatesBefore, Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport updates, DilemmaHandler problemHandler, IDownloadMonitor downloadMonitor) throws TeamRepositoryException {
        super(connection.teamRepository(), connection, componentStatesBefore, componentStatesAfter, updates, problemHandler);
        this.connection = connection;
        this.downloadMonitor = downloadMonitor;

    }

    /**
     * Same as the main constructor but with no download monitor.
     */
    public EclipseWorkspaceMutator(IConnection connection, Collection<IComponentStateSummary> componentStatesBefore, Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport updates, DilemmaHandler problemHandler) throws TeamRepositoryException {
        this(connection, componentStatesBefore,componentStatesAfter,updates,problemHandler, null);
    }
    
    @Override
    protected void updateMetaData(DeferredDownloadInformation downloadInfo, IProgressMonitor toUpdateMonitor) throws FileSystemClientException, TeamRepositoryException {        
        // Only one of the 100 units goes to the refresh; the rest of the monitor is handed to
        // setItemInfo.
        SubMonitor progress = SubMonitor.convert(toUpdateMonitor, 100);
        Shareable shareable = downloadInfo.getShareable();
        // Other Shareable kinds get no metadata update; the method just finishes the monitor.
        if (shareable instanceof ShareableResource) {
            final IResource file = ((ShareableResource) shareable).getResource();
            // must ensure the modification time matches the sandbox write time
            // otherwise the sync checking will flag the file as modified
            try {
            	// refresh silently so the change is not picked up by the sync checking
				SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
					@Override
					public void run() throws CoreException {
						// Refreshing to infinite depth picks up the bytes written through java.io
						// so the modification stamp read next matches the disk write.
						file.refreshLocal(IResource.DEPTH_INFINITE, new SilentProgressMonitor(progress.newChild(1)));
					}
				});
            } catch (CoreException e) {
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.EclipseWorkspaceMutator_0, e));
            }
            // Must be read after the refresh; read earlier it would hold the stamp from before the
            // write and the file would look locally modified.
            long modificationStamp = file.getModificationStamp();
            
            // The content is assumed to be the Content model class; another IContent
            // implementation would fail this cast.
            Content content = (Content) downloadInfo.getContent();
            LineDelimiter lineDelimiter = content.getLineDelimiter();
            String contentType = (String) content.getContentType();
            IFolderHandle parent;
            String name;
            // Existing metadata is looked up by the resource's local full path; null means nothing
            // was recorded for it before.
            FileItemInfo oldInfo = (FileItemInfo)getCopyFileArea().getItemInfo(shareable.getLocalFullPath());
            if (oldInfo == null) {
                // this is a brand-new file, this is the first time we are updating it.  Parent and name should be from the deferred download information
                parent = downloadInfo.getParent();
                name = downloadInfo.getName();
            } else {
                // this is an existing file that we are updating, we should preserve its parent and name because they could have changed.
                parent = oldInfo.getParent();
                name = oldInfo.getName();
            }
            // Line delimiter, content type and the executable flag are each passed twice, so both
            // the paired slots start with the downloaded value.
            FileItemInfo info = new FileItemInfo(
                downloadInfo.getFileItem(),
                modificationStamp,
                parent,
                name,
                new HashCode(downloadInfo.getChecksum()),
                downloadInfo.getContentSize(),
                lineDelimiter,
                lineDelimiter,
                contentType,
                contentType,
                content.getContentId(),
                content.getDeltaPredecessor(),
                content.getContentLength(),
                content.getCharacterEncoding(),
                content.getChecksum(),
                content.getLineDelimiterCount(), 
            		downloadInfo.isExecutable(), 
            		downloadInfo.isExecutable()
            );
            // Writes to the default copy file area, the same store getCopyFileArea returns.
            CopyFileAreaStore.getDefaultCopyFileArea().setItemInfo(shareable, info, progress);
        }
        progress.done();
    }

    /**
     * Wraps a precomputed HashCode as a Checksum so setContentUpdated can take it without reading
     * any bytes; only getValue works and every update or reset call throws IllegalStateException.
     */
    private static Checksum hashcodeToChecksum(final HashCode hashcode) {
        return new Checksum() {
            public long getValue() {
                return hashcode.getValue();
            }

            public void reset() {
                throw new IllegalStateException("not implemented"); //$NON-NLS-1$
            }

            public void update(int b) {
                throw new IllegalStateException("not implemented"); //$NON-NLS-1$
            }

            public void update(byte[] b, int off, int len) {
                throw new IllegalStateException("not implemented"); //$NON-NLS-1$
            }
        };
    }
    
    /**
     * Reads an input stream fully, so that any conversions done by the stream while reading take place,
     * and closes it.
     * @throws IOException
     */
    private static void read(InputStream in) throws IOException {
        // Bytes are read into a 16000-byte buffer and dropped; only the side effects of reading
        // matter.
        byte b[] = new byte[16000];
        try {
            while (in.read(b) != -1) {
                // read until end of stream
            }
        } finally {
            try {
                // A close failure is ignored so it cannot replace an exception raised by the read
                // loop.
                in.close();
            } catch (IOException e){
                //ignore
            }
        }
    }

    /**
     * Downloads the item's content into the given file, or only reads it when the write is
     * skipped, and reports the resulting checksum and size back to downloadInfo.
     */
    private void storeFileContent(final DeferredDownloadInformation downloadInfo, final IFile file) throws TeamRepositoryException, FileSystemClientException {
        // Computed once here and captured by the download callback so both paths agree on whether
        // the file is written.
        final boolean skipWrite = skipUpdate(new ShareableResource(file));
        // Returns early only when the write is skipped and the content manager reports no
        // delimiter conversion during retrieval; with conversion the stream is still downloaded
        // and read so the reported checksum matches the converted bytes.
        if (skipWrite && !repository.contentManager().convertDelimitersDuringRetrieval(downloadInfo.getContent())) {
            IContent content = downloadInfo.getContent();
            // Reports the raw hash and raw length as the content state although no bytes were
            // transferred.
            downloadInfo.setContentUpdated(new ShareableResource(file), hashcodeToChecksum(content.getRawHashCode()), content.getRawLength());
            // skip
            return;
        }
        /*
         * Appending empty contents to an existing file before it is rewritten keeps eclipse from
         * normalizing the line delimiters and ultimately diffing every file.
         */
        if (file.exists()) {
            try {
            	// done silently so eclipse does not keep an undo buffer for the change
            	SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                    @Override
                    public void run() throws CoreException {
                    	// Empty append with force and keep-history set, so the existing file is
                    	// touched through the workspace API before java.io overwrites it.
                    	file.appendContents(new ByteArrayInputStream(new byte [0]), true, true, null);
                    }
                });
            } catch (CoreException e) {
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMutator_1, file), e));
            }
        }

        // The content session drives this adapter: exactly one of downloadStreamAcquired or
        // downloadFailed is expected per retrieval.
        IDownloadHandler downloader = new DownloadAdapter() {
            @Override
            public void downloadStreamAcquired(IContent content, final InputStream in) throws TeamRepositoryException {
            	final InputStream contentStream = in;
                try {
                    SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                        @Override
						public void run() throws CoreException {
	                        SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
	                            @Override
								public void run() throws CoreException {
	                                FileOutputStream out;
	                                try {
	                                    // The monitor hears of the download before any bytes are
	                                    // written.
	                                    if(downloadMonitor != null){
	                                        downloadMonitor.startDownload(file.getFullPath(), downloadInfo.getContent(), downloadInfo.getFileItem());
	                                    }
	                                    out = null;
	                                    if(!skipWrite){
	                                        // Writes through java.io to the file's local location,
	                                        // so the workspace sees the new bytes only after a
	                                        // later refresh such as the one in updateMetaData.
	                                        out = new FileOutputStream(file.getLocation().toFile());
	                                    }
	                                    boolean completed = false;
	                                    try {
	                                        // The wrapper accumulates checksum and byte count over
	                                        // whatever is read through it, on both the write and
	                                        // the read-only path.
	                                        HashComputingInputStream inStream = new HashComputingInputStream(contentStream);
	                                        if (out == null) {
	                                            assert (skipWrite); // debug check: don't read twice.
	                                            read(inStream);
	                                        } else {
	                                            ContentManager.read(inStream, out);
	                                        }
	                                        // Reported only after the stream was fully consumed;
	                                        // completed is set after this so a failure here still
	                                        // triggers cleanup.
	                                        downloadInfo.setContentUpdated(new ShareableResource(file), inStream.getChecksum(), inStream.getContentSize());
	                                        completed = true;
	                                    } finally {
	                                        try {
	                                            if( out != null ){ out.close(); }
	                                        } catch (IOException e) {
	                                            // ignore
	                                        }
	                                        // A partially written file is deleted on failure, but
	                                        // only when this call opened it for writing; in the
	                                        // read-only case the existing file is left untouched.
	                                        if (!completed && !skipWrite) {
	                                            File victim = file.getLocation().toFile();
	                                            if (victim.exists()) {
	                                                victim.delete();
	                                            }
	                                        }
	                                    }
	                                }catch (SocketException e) {
	                                    // SocketException is caught before IOException because it
	                                    // is a subclass; both use code 203 but different messages.
	                                    IStatus status = FileSystemStatus.getStatusFor(IStatus.ERROR, 203, NLS.bind(Messages.EclipseWorkspaceMutator_2, file.getLocation().toFile()), e);
	                                    throw new CoreException(status);
	                                } catch (IOException e) {
	                                    IStatus status = FileSystemStatus.getStatusFor(IStatus.ERROR, 203, NLS.bind(Messages.EclipseWorkspaceMutator_3, file.getLocation().toFile()), e);
	                                    throw new CoreException(status);
	                                }
	                            }
	                        });
                        }
                    });
                } catch (CoreException e) {
                    // Logged here and rethrown as TeamRepositoryException, which reaches the
                    // caller of retrieveContent.
                    LoggingHelper.error("com.ibm.team.filesystem.rcp.core", Messages.EclipseWorkspaceMutator_4, e); //$NON-NLS-1$
                    throw new TeamRepositoryException(Messages.EclipseWorkspaceMutator_5, e);
                }
            }

            @Override
            public void downloadFailed(IContent content, TeamRepositoryException e) {
                // Records the failure against the file instead of throwing, leaving the superclass
                // to deal with it.
                downloadInfo.setFailure(new ShareableResource(file), e);
            }

        };
        // Retrieval invokes the adapter callbacks; any exception from downloadStreamAcquired comes
        // back through this call.
        contentSession.retrieveContent(downloadInfo.getContent(), downloader);
    }

    /**
     * Turns a path and resource type into a workspace handle without creating anything; a project
     * uses only the last segment, so path /a/b with PROJECT gives project b, and any other type
     * throws with code 372.
     */
    private IResource getResourceFor(String componentName, IPath path, int type) throws FileSystemClientException {
        if (type == IResource.FILE) {
            return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        } else if (type == IResource.FOLDER) {
            return ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
        } else if (type == IResource.PROJECT) {
            return ResourcesPlugin.getWorkspace().getRoot().getProject(path.lastSegment());
        }
        throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 372, "unknown resource type " + type + "  Reload component " + componentName)); //$NON-NLS-1$
    }

    /**
     * Moves the resource unless the source is skipped, then updates metadata; half of the monitor
     * is offered to the move and the remainder to the metadata step.
     */
    private void move(final IComponent component, final IComponentHandle previousComponent, final IVersionableHandle itemState, boolean moveUpdate, final IResource sourceResource, final IResource targetResource, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException{
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            Shareable sourceShareable = new ShareableResource(sourceResource);
            // When the update is skipped the resource stays put but updateMetaDataAfterMove still
            // runs, so metadata follows the move either way.
            if (!skipUpdate(sourceShareable)) {
            	// done silently so eclipse does not keep an undo buffer for the move
            	SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                    @Override
                    public void run() throws CoreException {
                        // FORCE moves even when out of sync with the file system, and KEEP_HISTORY
                        // keeps local history for moved files.
                        sourceResource.move(targetResource.getFullPath(), IResource.FORCE | IResource.KEEP_HISTORY, progress.newChild(50));
                    }
                });
            }
            Shareable targetShareable = new ShareableResource(targetResource);
            // The last flag tells the metadata step whether a whole project was moved.
            updateMetaDataAfterMove(component, previousComponent, itemState, moveUpdate, sourceShareable, targetShareable, sourceResource.getType() == IResource.PROJECT, progress);
        } catch (CoreException e) {
            // now we have to make everything else we can touch safe
            recordInconsistentShare(previousComponent, sourceResource.getFullPath().segment(0));
            recordInconsistentShare(component, targetResource.getFullPath().segment(0));
            collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, 371, 
            		NLS.bind(Messages.EclipseWorkspaceMutator_6, sourceResource.getFullPath().toString(),
            		component.getName()), e));
        }
        progress.done();
    }

    @Override
    protected boolean isPathValid(IComponentHandle component, IPath path, boolean newProjectAllowed) {
    	// A null path goes straight to the superclass without touching the project cache.
    	if(path == null)
    		return super.isPathValid(component, path, newProjectAllowed);
    	String[] segments = path.segments();
		// Short-circuits only when the same project was seen last and was missing or accessible
		// then; a closed project is looked up again on every call.
		if (segments[0].equals(lastProject) && projectWasOpen) {
			return super.isPathValid(component, path, newProjectAllowed);
		}
		lastProject = segments[0];
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(lastProject);
		// A project that does not exist counts as usable since it can still be created; an
		// existing closed project makes every path under it invalid without consulting the
		// superclass.
		projectWasOpen = !project.exists() || project.isAccessible();
		if(projectWasOpen) {
			if (super.isPathValid(component, path, newProjectAllowed)) return true;
		}
		return false;
    }
    
    @Override
    protected void preserve(IComponent component, Shareable shareable, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IResource resource = ((ShareableResource) shareable).getResource();
        // Splits the full path at the extension: /p/src/A.java becomes name /p/src/A and extension
        // .java, so candidates are /p/src/A#jazz0.java, /p/src/A#jazz1.java and so on.
        String name =  resource.getFullPath().toString();
        String extension = resource.getFileExtension();
        // Without an extension the marker and counter go at the end, e.g. /p/dir becomes
        // /p/dir#jazz0.
        if (extension != null && name.length() > 1) {
            name = name.substring(0, name.length() - extension.length() - 1);
            extension = "." + extension; //$NON-NLS-1$
        } else {
            extension = "";  //$NON-NLS-1$
        }
        name = name + COLLISION_RENAME;
        int count = 0;
        // now we need to make sure that this hasn't been renamed to an existing file or rename will conspire to lose a file.
        IResource destinationResource = null;
        IPath destinationPath;
        // Counts up until findMember returns null, so the chosen name is the first one not present
        // in the workspace and the move cannot overwrite an existing resource.
        do {
            String destination = name + count + extension;
            destinationPath = new Path(destination);
            count ++;
            destinationResource = ResourcesPlugin.getWorkspace().getRoot().findMember(destinationPath);
        } while (destinationResource != null);

        // The target handle has the same type as the source resource.
        IResource targetResource = getResourceFor(component.getName(), destinationPath, resource.getType());
        // Same component as both old and new owner, no item state, and moveUpdate false, since
        // this is a local rename aside rather than a repository move.
        move(component,component,null,false, resource,targetResource, progress.newChild(100));
        progress.done();
    }

    /**
     * Only files can be modified; any other resource type fails with code 369 before any download
     * starts.
     */
    protected void modifyFile(IComponent component, final DeferredDownloadInformation downloadInfo, Shareable toModifyShareable, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        final IResource resource = ((ShareableResource) toModifyShareable).getResource();
        if (resource.getType() != IResource.FILE) {
            throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 369, NLS.bind(Messages.EclipseWorkspaceMutator_7, toModifyShareable.getLocalFullPath().toString(), component.getName()))); 
        }
        IFile file = (IFile) resource;
        storeFileContent(downloadInfo, file);
    }

    protected void createFile(IComponent component, final DeferredDownloadInformation downloadInfo, Shareable parentShareable, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        // The new file's path is the parent's local path plus the item name from the download
        // information.
        IPath path = parentShareable.getLocalFullPath().append(downloadInfo.getName());
        final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);            

        // With content, the file is written only if the item itself is not skipped;
        // storeFileContent then checks the resource again.
        if (downloadInfo.getContent() != null) {
            if ( !skipUpdate(downloadInfo.getFileItem().getItemId()) ) {
                storeFileContent(downloadInfo, file);
            }
        } else {
            // With no content an empty file is created, which fails with code 367 if creation
            // throws.
            try {
            	// without content an empty file is created, done silently so eclipse does not keep an undo buffer for it
            	SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                    @Override
                    public void run() throws CoreException {
                    	file.create(new ByteArrayInputStream(new byte[0]), true, monitor);
                    }
                });
            } catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 367, 
						NLS.bind(Messages.EclipseWorkspaceMutator_8, new Object[]{downloadInfo.getName(), component.getName()}), e));
            }
        }
    }

    /**
     * A null parentShareable means a root folder, which becomes a project; otherwise a folder is
     * created inside the parent's container.
     */
    protected void createFolder(IComponent component, IFolderHandle parent, Shareable parentShareable, String name, IFolderHandle folderItemState, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            Shareable shareable;
            FileItemInfo proxy;
            if (parentShareable == null) {
                progress.subTask(NLS.bind(Messages.EclipseWorkspaceMutator_13, name));
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
                // Existing projects are reused and only created or opened when needed, so
                // reloading into an open project skips both steps.
                if (!project.exists()) {
                    project.create(progress.newChild(2));
                }
                if (!project.isOpen()) {
                    project.open(progress.newChild(3));
                }
                // Associates the project with the repository provider of this plugin before
                // sharing information is written.
                RepositoryProvider.map(project, "com.ibm.team.filesystem.rcp.core.provider"); //$NON-NLS-1$
                SharingDescriptor descriptor = new SharingDescriptor(repository.getRepositoryURI(), repository.getId(), connection, component, component.getName(), folderItemState);

                shareable = new ShareableResource(project);
                // An unshared project is shared with the descriptor; an already shared one has its
                // sharing info replaced with the new descriptor.
                if (shareable.getShare() == null) {
                    shareable.share(descriptor, true, progress.newChild(40));
                } else {
                    CopyFileAreaStore.getDefaultCopyFileArea().setSharingInfo(shareable, descriptor, progress.newChild(40));
                }
                // Root folder metadata carries no parent and no name.
                proxy = new FileItemInfo(folderItemState, null, null);
            } else {
                IContainer parentResource = (IContainer) ((ShareableResource) parentShareable).getResource();
                final IFolder targetResource = parentResource.getFolder(new Path(name));
                // A skipped item gets no folder on disk but still gets its shareable and metadata
                // recorded below.
                if (!skipUpdate(folderItemState.getItemId())) {
                	// create the folder silently
                	SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
						@Override
						public void run() throws CoreException {
							// Force and local are both true.
							targetResource.create(true, true, progress.newChild(50));
						}
					});
                }
                shareable = new ShareableResource(targetResource);
                proxy = new FileItemInfo(folderItemState, parent, name);
            }
            // Evens out the remaining work whichever branch ran, leaving 50 units for storing item
            // info.
            progress.setWorkRemaining(50);
            CopyFileAreaStore.getDefaultCopyFileArea().setItemInfo(shareable, proxy, progress.newChild(50));
            progress.done();
        } catch (CoreException e) {
            // Logged and wrapped with code 368; the reported name is the full local path for a
            // child folder or just the name for a project.
            LoggingHelper.log(e);
            String fileName;
            if (parentShareable != null) {
                fileName = parentShareable.getLocalFullPath().append(name).toString();
            } else {
                fileName = name;
            }
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 368, NLS.bind(Messages.EclipseWorkspaceMutator_10, fileName, component.getName()), e));
        }

    }

    /**
     * Deletes the resource unless its remote item is skipped, then removes sharing or metadata for
     * it in either case.
     */
    protected void deleteSubtree(IComponent component, Shareable toDeleteShareable, IProgressMonitor monitor) throws FileSystemClientException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final IResource resource = ((ShareableResource) toDeleteShareable).getResource();
        IVersionableHandle remote = toDeleteShareable.getRemote();
        // we always want to delete remotes that don't know about us.
        if (remote == null || !skipUpdate(remote.getItemId())) {
            try {
                // Projects have their local history cleared and are then deleted with content and
                // force; unlike folders and files this is not wrapped in a silent change.
                if (resource.getType() == IResource.PROJECT) {
                    ((IProject)resource).clearHistory(progress.newChild(10));
                    ((IProject)resource).delete(true, true, progress.newChild(40));
                } else if (resource.getType() == IResource.FOLDER) {
                	SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
						@Override
						public void run() throws CoreException {
							((IFolder)resource).delete(true, true, progress.newChild(50));
						}
					});
                } else if (resource.getType() == IResource.FILE) {
                	SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
						@Override
						public void run() throws CoreException {
							((IFile)resource).delete(true, true, progress.newChild(50));
						}
					});
                }
            } catch (CoreException e) {
                throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 370, NLS.bind(Messages.EclipseWorkspaceMutator_11, toDeleteShareable.getLocalFullPath().toString()), e));
            }

        }

        // Metadata cleanup runs whether or not the resource was deleted; a project is unshared
        // only if it still has a share, and other resources are forgotten.
        progress.setWorkRemaining(50);

        if (resource.getType() == IResource.PROJECT) {
            if (toDeleteShareable.getShare() != null) {
                toDeleteShareable.unshare(progress.newChild(50));
            }
        } else {
            toDeleteShareable.forget(progress.newChild(50));
        }
        progress.done();
    }

    /**
     * Root folders map to projects, so the new name is used as a project name.
     */
    protected Shareable getRootFolder(String newName) {
        return new ShareableResource(ResourcesPlugin.getWorkspace().getRoot().getProject(newName));
    }

    @Override
    protected void move(IComponent component, IComponentHandle previousComponent, Shareable toMoveShareable, Shareable destinationParentShareable, IFolderHandle parent, String newName, IVersionableHandle itemState, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        IPath destinationPath;
        // No destination parent means the workspace root, where the destination path is just the
        // new name.
        if (destinationParentShareable == null) {
            destinationPath = new Path(newName);
        } else {
            destinationPath = destinationParentShareable.getLocalFullPath().append(newName);
        }
        monitor.subTask(NLS.bind(Messages.EclipseWorkspaceMutator_12, toMoveShareable.getLocalFullPath().toString(), destinationPath.toString()));
        IResource sourceResource = ((ShareableResource) toMoveShareable).getResource();
        int type = sourceResource.getType();
        // Only projects may be moved to the root; a file or folder is marked inconsistent, a
        // status is collected with a message per case, and the method returns without throwing.
        if (destinationParentShareable == null) {
            // moving a file or folder to the root is not allowed,
            // only a project can be moved there.
            if (type == IResource.FILE){
                recordInconsistentShare(previousComponent, sourceResource.getFullPath().segment(0));
                collectStatus(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMutator_14, toMoveShareable.getLocalFullPath().toString(), component.getName())));
                return;
            } else if (type != IResource.PROJECT) {
                recordInconsistentShare(previousComponent, sourceResource.getFullPath().segment(0));
                collectStatus(new FileSystemStatus(IStatus.ERROR, NLS.bind(Messages.EclipseWorkspaceMutator_15, toMoveShareable.getLocalFullPath().toString(), component.getName())));
                return;
            }
        }
        IResource targetResource = getResourceFor(component.getName(), destinationPath, type);
        // moveUpdate is true here, unlike the rename performed by preserve.
        move(component, previousComponent, itemState, true, sourceResource, targetResource, monitor);
    }

    @Override
    protected CopyFileAreaStore getCopyFileArea() {
        // Always the default copy file area, matching the store used directly by the other
        // methods.
        return CopyFileAreaStore.getDefaultCopyFileArea();
    }

    @Override
    protected Shareable getShareableFor(IPath path, boolean isFolder) {
        // A null path yields a null Shareable rather than an exception.
        Shareable result = null;
        if (path != null) {
            result = new ShareableResource(path, isFolder);
        }
        return result;
    }
}
