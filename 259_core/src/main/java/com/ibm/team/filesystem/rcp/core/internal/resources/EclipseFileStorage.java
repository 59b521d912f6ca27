/*
 * Wraps one Eclipse workspace resource as file storage for a sandbox shareable, so reads, writes,
 * creation, moves and deletes go through the workspace API and the IDE stays in step with disk.
 * When the resource is missing, or a request falls outside the workspace, the code falls back to
 * LocalFileStorage or plain java.io calls. Children are found first by exact workspace member
 * name, then by a case-folded member scan on case-insensitive sandboxes, then on disk. Resources
 * under the copy file area root get EclipseFileStorage children that point back to this parent;
 * all others are looked up through SharingManager. Before content is overwritten or deleted, a
 * Shed backup decides whether the workspace also keeps local history.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LocalFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

/**
 * Each instance pairs one workspace resource with the shareable held by FileStorage. The resource
 * also serves as the scheduling rule used by lock, unlock and getExternalSchedulingRule.
 */
public class EclipseFileStorage extends FileStorage implements IFileStorage {

	/**
	 * Fixed at construction. Its type decides internalIsFolder: anything other than FILE counts as
	 * a folder.
	 */
	private final IResource resource;

	public EclipseFileStorage(IResource resource, Shareable shareable) {
		super(shareable);
		this.resource = resource;
	}
	
	/**
	 * Used for copy file area children so that super.getParent already returns this storage and
	 * getParent does no lookup.
	 */
	private EclipseFileStorage(IResource resource, Shareable shareable, IFileStorage parent) {
		super(shareable, parent);
		this.resource = resource;
	}
	
	private IResource getResource() {
		return resource;
	}

	/**
	 * @see IFileStorage#getModificationStamp()
	 */
	public long getModificationStamp() {
		return resource.getModificationStamp();
	}

	/**
	 * @see IFileStorage#getLocalTimeStamp()
	 */
	public long getLocalTimeStamp() {
		return resource.getLocalTimeStamp();
	}

	
	/**
	 * @see IFileStorage#getSize(IProgressMonitor)
	 */
	public long getSize(IProgressMonitor monitor) throws FileSystemClientException {
		// All 100 ticks go to fetchInfo. The finally block marks the monitor done on every return
		// path.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			// see if we even have a hope of this working
			if(resource.getType() != IResource.FILE || !resource.exists() ) {
				return -1;
			}
			URI uri = resource.getLocationURI();
			if(uri == null) {
				return -1;
			}
			
			try { 
				IFileStore store = EFS.getStore(uri);
				// see if we have a store for the uri
				if(store == null) {
					return -1;
				}
				IFileInfo info = store.fetchInfo(EFS.NONE, progress.newChild(100));
				if(!info.exists()) {
					return -1;
				}
				return info.getLength();
			} catch (FileSystemClientException e) {
				throw e;
			} catch(CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} finally {
			progress.done();
		}
	}

	/**
	 * @see IFileStorage#getParent()
	 */
	public IFileStorage getParent() {
		// The parent is cached in super after the first call. Otherwise it is built from the local
		// path without its last segment. For example, a/b/c gives a/b, while a single-segment path
		// gives no segments and so returns null.
		IFileStorage parentStorage = super.getParent();
		if(parentStorage == null) {
			IPath parentPath = getShareable().getLocalPath().removeLastSegments(1);
			if(parentPath.segmentCount() == 0) {
				// we are at the root, there is no parent
				return null;
			} else {
				// For a linked resource the workspace parent need not match the sandbox path, so
				// SharingManager resolves whatever storage the sandbox maps at parentPath.
				if(resource.isLinked()) {
					parentStorage = SharingManager.getInstance().getFileStorage(getShareable().getSandbox(), parentPath, true);
				} else {
					// A project's parent is wrapped as LocalFileStorage over parentPath rather
					// than built from resource.getParent().
					if (resource.getType() == IResource.PROJECT)
						parentStorage = new LocalFileStorage(new Shareable(getShareable().getSandbox(), parentPath, true));
					else
						parentStorage = new EclipseFileStorage(resource.getParent(), new Shareable(getShareable().getSandbox(), parentPath, true));
				}
				// Caching the parent means later calls skip the lookup and always return the same
				// parent object.
				super.setParent(parentStorage);
			}
		}
		return parentStorage;
	}

	/**
	 * @see IFileStorage#getChild(String)
	 */
	public IFileStorage getChild(String name) {
		// Only containers have children; a file storage falls through to null.
		if (internalIsFolder()) {
			IResource resource = ((IContainer)this.resource).findMember(name);
			if(resource != null) {
				// The child shareable is rooted at the copy file area root, with this storage's
				// local path plus the member name, and this storage is set as its parent.
				if(withinCopyFileArea(resource)) {
					// must always use an Eclipse storage when inside a CFA
					Shareable childShareable = new Shareable(getShareable().getCopyFileAreaRoot(), getShareable().getLocalPath().append(resource.getName()), resource instanceof IContainer);
					IFileStorage fileStorage = new EclipseFileStorage(resource, childShareable, this);
					return fileStorage;
				} else {
					// Outside the copy file area the child is found by its absolute location. A
					// null location, or no existing shareable, falls through to the disk lookup
					// below.
					IPath path = resource.getLocation();
					if (path != null) {
						Shareable childShareable = (Shareable) SharingManager.getInstance().findShareable(path, resource.getType() != IResource.FILE);
						if(childShareable != null && childShareable.exists()) {
							return childShareable.getFileStorage();
						}
					}
				}
			} else {
				// findMember matches the exact name, so look for a member whose name differs only in case
				if(!getShareable().getSandbox().isCaseSensitive()) {
					// Both sides are folded the same way, so a request for "Foo.TXT" matches a
					// member named "foo.txt".
					String lowerCaseName = name.toUpperCase().toLowerCase();
					IResource[] children = new IResource[0];
					try {
						// If listing members fails, children stays empty and the loop finds
						// nothing.
						children = ((IContainer)this.resource).members();
					}catch (CoreException e){}
					for (IResource r : children) {
						if (r.getName().toUpperCase().toLowerCase().equals(lowerCaseName)) {
							if(withinCopyFileArea(r)) {
								Shareable childShareable = new Shareable(getShareable().getCopyFileAreaRoot(), getShareable().getLocalPath().append(r.getName()), r instanceof IContainer);
								IFileStorage fileStorage = new EclipseFileStorage(r, childShareable, this);
								return fileStorage;
							} else {
								IPath path = r.getLocation();
								if (path != null) {
									Shareable childShareable = (Shareable) SharingManager.getInstance().findShareable(path, r.getType() != IResource.FILE);
									if(childShareable != null && childShareable.exists()) {
										return childShareable.getFileStorage();
									}
								}
							}
							// Only the first case-folded match is tried. If its shareable is not
							// found, the search goes to the disk lookup instead of trying further
							// members.
							break;
						}
					}
				}
			}
				
			// the IDE gave no storage for the child, fall back to the file on disk
			IPath path = shareable.getFullPath();
			// shareable.getFullPath() is this folder's absolute path, so the child is checked
			// directly on the file system.
			File file = path.append(name).toFile();
			if (file.exists()) {
				try {
					String caseCorrectName;
					if (shareable.getSandbox().isCaseSensitive()) {
						caseCorrectName = file.getName();
					} else {
						// On a case-insensitive sandbox the canonical file's name gives the
						// spelling the file system reports. The shareable is then looked up under
						// that name rather than the requested one.
						File parentFile = file.getCanonicalFile();
						caseCorrectName = parentFile.getName();
					}
					Shareable childShareable = (Shareable) SharingManager.getInstance().findShareable(path.append(caseCorrectName), file.isDirectory());
					if(childShareable != null && childShareable.exists()) {
						return childShareable.getFileStorage();
					}
				} catch (IOException e) {
					// A failed canonical path resolution yields no child instead of an exception.
					return null;
				}

			}
		}

		return null;
	}
	
	/**
	 * True only when the resource has a location and that location lies under the copy file area
	 * root. The prefix test honours the sandbox's case sensitivity.
	 */
	private boolean withinCopyFileArea(IResource resource) {
		IPath path = resource.getLocation();
		if (path != null && PathUtils.isPrefixOf(getShareable().getCopyFileAreaRoot(), getShareable().getSandbox().isCaseSensitive(), path)) {
			return true;
		}
		return false;
	}

	/**
	 * @see IFileStorage#getChildren()
	 */
	public Collection<IFileStorage> getChildren() throws FileSystemClientException {
		if (internalIsFolder()) {
			IResource[] children = (IResource[]) null;
			
			try {
				// Team-private members are included, so they are listed along with ordinary
				// members.
				children = ((IContainer)resource).members(IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
			} catch(CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 205, "Couldn't find children", e)); //$NON-NLS-1$
			}
			
			ArrayList<IFileStorage> storageChildren = new ArrayList<IFileStorage>();
			
			for (IResource resource : children) {
				
				// Only members located under the copy file area root are kept. For example, a
				// linked child whose location is elsewhere is left out of the result.
				if(withinCopyFileArea(resource)) {
					/* Resources under a copy file area are wrapped
					 * using the common file storage implementation.
					 */
					Shareable childShareable = new Shareable(getShareable().getCopyFileAreaRoot(), getShareable().getLocalPath().append(resource.getName()), resource instanceof IContainer);
					IFileStorage fileStorage = new EclipseFileStorage(resource, childShareable, this);
					storageChildren.add(fileStorage);
				}
				// resources outside the copy file area are not returned
			}

			return storageChildren;
		}

		// Files give null, not an empty collection, so callers must check the kind before using
		// the result.
		return null;
	}

	/**
	 * @see IFileStorage#getContents()
	 */
	public InputStream getContents() throws FileSystemClientException {
		// Delegates with force off, so an out-of-sync file makes the workspace call fail.
		return getContents(false);
	}
	
	/**
	 * @see IFileStorage#getContents()
	 */
	public InputStream getContents(boolean force) throws FileSystemClientException {
		// Folders have no contents and give null rather than throwing.
		if (internalIsFolder()) {
			return null;
		}
		try {
			return ((IFile) resource).getContents(force);				
		}catch(CoreException e) {
			// Only when force is set, the status code is 368 and the parent exists is the file
			// read straight from its file store, bypassing the workspace check. Any failure there
			// falls through to the wrapped error with code 203.
			if(force && e.getStatus().getCode() == 368 && resource.getParent() != null && resource.getParent().exists()) {
				URI uri = resource.getLocationURI();
				if(uri != null) {
					try {
						final IFileStore store = EFS.getStore(uri);
						// The one-element array lets the anonymous runnable hand the stream back,
						// because captured locals must be effectively final.
						final InputStream[] stream = new InputStream[1];
						SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {

							public void run() throws CoreException {
								stream[0] = store.openInputStream(EFS.NONE, null);
							}
							
						});  
						return stream[0];
					} catch (CoreException e1) {}
				}
			}
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 203, "Error getting contents", e)); //$NON-NLS-1$
		}		
	}

	/**
	 * @see IFileStorage#create(java.io.InputStream, IProgressMonitor)
	 */
	public void create(InputStream in, IProgressMonitor monitor) throws FileSystemClientException {
		//Make sure we close in.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			// A folder target throws, but the finally block still closes the stream. It does so on
			// every path, including failure, and ignores close errors.
			if (internalIsFolder()) {
				throw new FileSystemClientException(new FileSystemStatus(Messages.EclipseFileStorage_0)); 
			}
			((IFile) resource).create(in, false, progress.newChild(100));
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {}			
			}
			progress.done();
		}
	}

	/**
	 * @see IFileStorage#create(boolean, IProgressMonitor)
	 */
	public void create(boolean createParents, IProgressMonitor progress) throws FileSystemClientException {
		// Only containers can be created here. A file storage is rejected before anything touches
		// the workspace.
		if (!internalIsFolder()) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.EclipseFileStorage_1, null)); 
		}
		// A folder with a missing parent is rejected unless createParents is set. Projects and
		// other containers are created on disk through LocalFileStorage.
		if (resource.getType() == IResource.FOLDER) {
			if (!resource.getParent().exists() && !createParents) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseFileStorage_5, resource.getFullPath().toPortableString()), null));
			}
			// The monitor gets one tick per path segment plus one. For example, /P/a/b has 3
			// segments, so it gets 4 ticks, and each folder actually created uses 1.
			boolean created = createFolder((IFolder)resource, SubMonitor.convert(progress, resource.getFullPath().segmentCount() + 1));
			// False means the missing-ancestor chain reached a non-folder, such as a missing
			// project. The folders are then made on disk through LocalFileStorage instead.
			if (!created && createParents) {
				IFileStorage local = new LocalFileStorage(shareable);
				local.create(createParents, progress);
			}
		} else {
			IFileStorage local = new LocalFileStorage(shareable);
			local.create(createParents, progress);
		}
	}
	
	/**
	 * Creates missing ancestors first by recursion. For /P/a/b, with P existing and a missing, it
	 * calls itself for a, creates a under P, then creates b. It returns false when the nearest
	 * missing ancestor is not a folder.
	 */
	private boolean createFolder(IFolder resourceToCreate, SubMonitor progress) throws FileSystemClientException {
		IContainer parent = resourceToCreate.getParent();
		if (parent.exists()) {
			try {
				resourceToCreate.create(true, true, progress.newChild(1));
				return true;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		}
		// A missing project or root cannot be created here, so the whole chain reports false.
		if (parent.getType() != IResource.FOLDER) {
			return false;
		}
		if (createFolder((IFolder) parent, progress)) { 
			try {
				resourceToCreate.create(true, true, progress.newChild(1));
				return true;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		}
		return false;
	}

	/**
	 * @see IFileStorage#setContents(InputStream, boolean, IProgressMonitor)
	 */
	public void setContents(InputStream in, boolean force, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (internalIsFolder()) {
				// For a folder the stream is still closed before the error. A failed close is
				// reported instead of the folder error.
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// big issue here, can't close the stream
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
					}
				}
				throw new FileSystemClientException(new FileSystemStatus("Cannot set contents on a folder")); //$NON-NLS-1$
			}
			try {
				((IFile) resource).setContents(in, force, true, progress.newChild(100));
			} catch(FileSystemClientException e) {
				throw e;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} finally {
				progress.done();
		}
	}

	/**
	 * @see IFileStorage#setContents(InputStream, Shed, IProgressMonitor)
	 */
	public void setContents(InputStream in, Shed backupShed, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Progress is split evenly, 50 for the backup and 50 for the write. Folders are rejected
		// the same way as in the other setContents.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (internalIsFolder()) {
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// big issue here, can't close the stream
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
					}
				}
				throw new FileSystemClientException(new FileSystemStatus("Cannot set contents on a folder")); //$NON-NLS-1$
			}
			try {
				// backup dirty files before replacing their content
				boolean backedUp = backupShed.backupIfDirty(shareable, progress.newChild(50));

				// force the write; keep local history only when the old contents were not backed up
				((IFile) resource).setContents(in, true, !backedUp, progress.newChild(50));
			} catch(FileSystemClientException e) {
				throw e;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} finally {
				progress.done();
		}
	}
	
	/**
	 * @see IFileStorage#getIDEPath()
	 */
	public IPath getIDEPath() {
		return resource.getFullPath();
	}

	/**
	 * @see IFileStorage#getName()
	 */
	public String getName() {
		return resource.getName();
	}

	/**
	 * @see IFileStorage#isReadOnly()
	 */
	public boolean isReadOnly() {
		// When the workspace gives no attributes, the resource is treated as writable.
		ResourceAttributes attr = resource.getResourceAttributes(); 
		return attr != null ? attr.isReadOnly() : false;  
	}

	/**
	 * @see IFileStorage#toString()
	 */
	public String toString() {
		// Containers get a trailing slash, for example "/P/src/".
		return getIDEPath().toString() + (internalIsFolder() ? "/" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
   /**
     * @see IFileStorage#isExecutable(IProgressMonitor)
     */
	public boolean isExecutable(IProgressMonitor monitor) throws FileSystemClientException {
		// When the exec bit is supported, it is read from workspace attributes, and missing
		// attributes give false. Otherwise FileStorage decides.
		if (supportsExecBit()) {
			ResourceAttributes attr = getResource().getResourceAttributes();
			return attr == null ? false : attr.isExecutable();
		}
		return super.isExecutable(monitor);
	}
	
	/**
	 * @see IFileStorage#setExecutable(boolean, IProgressMonitor)
	 */
	public boolean setExecutable(boolean exec, IProgressMonitor monitor) {
		// The change is written back through the workspace. If that fails, it is logged and false
		// is returned; missing attributes also give false.
		if (supportsExecBit()) {
			ResourceAttributes attr = getResource().getResourceAttributes();
			if (attr != null) {
				attr.setExecutable(exec);
				try {
					getResource().setResourceAttributes(attr);
					return true;
				} catch (CoreException e) {
					LoggingHelper.log(FileSystemStatus.getStatusFor(e));
				}
			}
			return false;
		}
		return super.setExecutable(exec, monitor);
	}
	
	/**
	 * @see IFileStorage#move(ISandbox, IPath, IProgressMonitor)
	 */
	public void move(ISandbox targetSandbox, IPath relativeDestination, IProgressMonitor monitor) throws FileSystemClientException {
		// Moves only within the same sandbox; any other target throws IllegalArgumentException.
		if(!targetSandbox.equals(this.shareable.getSandbox())) {
			throw new IllegalArgumentException();
		}
		
		// The destination's folder flag comes from the source's type.
		IFileStorage destination = SharingManager.getInstance().getFileStorage(targetSandbox, relativeDestination, resource.getType() != IResource.FILE);
		// When both ends are workspace resources, the workspace move keeps the IDE model current.
		if(destination instanceof EclipseFileStorage) {
			try {
				resource.move(destination.getIDEPath(), 35, monitor);
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else if (resource.getType() == IResource.PROJECT) {
			// A project moved outside the workspace is moved by rewriting its description. The
			// target's parent is compared with the instance location, resolved canonically or else
			// absolutely.
			IPath fullPath = targetSandbox.getRoot().append(relativeDestination);
			IPath targetParent = fullPath.removeLastSegments(1);
			Location instanceLocation = Platform.getInstanceLocation();
			IPath defaultRoot;
			try {
				defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getCanonicalPath());
			} catch (IOException e) {
				defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getAbsolutePath());
			}
			try {
				IProject project = (IProject) resource;
				IProjectDescription description = project.getDescription();
				// A target directly under the instance location renames the project and clears its
				// location, so it takes the default location. For example, with the instance
				// location at /ws, a move to /ws/New renames the project to New. Any other target
				// keeps the name and sets an explicit location.
				if (PathUtils.samePath(targetParent, targetSandbox.isCaseSensitive(), defaultRoot, targetSandbox.isCaseSensitive())) {
					description.setName(relativeDestination.lastSegment());
					description.setLocation(null);
				} else {
					description.setLocation(fullPath);
				}
				project.move(description, 35, monitor);
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else {
			// Otherwise the files are renamed on disk. A failed rename throws, and a successful
			// one refreshes this resource's subtree so the workspace sees the change.
			File destinationFile = (File) destination.getAdapter(File.class);
			File sourceFile = resource.getLocation().toFile();
			
			if(!sourceFile.renameTo(destinationFile)) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR,
				NLS.bind(Messages.EclipseFileStorage_6
				, resource.getFullPath(), destination.getIDEPath()), null));
			}
			
			refreshCachedSubTree(monitor);
		}
	}

	/**
	 * Projects get 10 ticks to clear history and 90 to delete. Folders and files are deleted with
	 * force and with history kept. If the resource is missing from the workspace, the delete is
	 * done on disk through LocalFileStorage.
	 */
	public void delete(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		if (resource.exists()) {
			try {
				if(resource.getType() == IResource.PROJECT) {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					((IProject) resource).clearHistory(progress.newChild(10));
					((IProject) resource).delete(true, true, progress.newChild(90));
				} else if(resource.getType() == IResource.FOLDER) {
					((IFolder) resource).delete(true, true, monitor);
				} else if(resource.getType() == IResource.FILE) {
					((IFile) resource).delete(true, true, monitor);
				}
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else {
			IFileStorage localFile = new LocalFileStorage(new Shareable(shareable.getSandbox(), shareable.getLocalPath(), this.internalIsFolder()));
			localFile.delete(monitor);
		}
	}

	/**
	 * The backup takes 25 ticks whatever the type. The rest is 10+65 for a project, 75 for a
	 * folder and 65 for a file, so each path totals 100.
	 */
	public void delete(Shed backupShed, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (resource.exists()) {
			// backup dirty files and folders before deleting them
			boolean backedUp = backupShed.backupIfDirty(shareable, progress.newChild(25));

			try {
				if(resource.getType() == IResource.PROJECT) {
					((IProject) resource).clearHistory(progress.newChild(10));
					((IProject) resource).delete(true, true, progress.newChild(65));
				} else if(resource.getType() == IResource.FOLDER) {
					((IFolder) resource).delete(true, true, progress.newChild(75));
				} else if(resource.getType() == IResource.FILE) {
					// keep local history only when the file was not backed up
					((IFile) resource).delete(true, !backedUp, progress.newChild(65));
				}
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else {
			// A resource absent from the workspace is handed to LocalFileStorage together with the
			// shed, which gets the full 100 ticks.
			IFileStorage localFile = new LocalFileStorage(new Shareable(shareable.getSandbox(), shareable.getLocalPath(), this.internalIsFolder()));
			localFile.delete(backupShed, progress.newChild(100));
		}
	}

	/**
	 * @see IFileStorage#contains(ISchedulingRule)
	 */
	public boolean contains(ISchedulingRule rule) {
		// An EclipseFileStorage rule is replaced by its resource, so the workspace compares
		// resource with resource. Other rules are passed through unchanged.
		if(rule instanceof EclipseFileStorage) {
			rule = ((EclipseFileStorage)rule).resource;
		}
		return getResource().contains(rule);
	}

	/**
	 * @see IFileStorage#isConflicting(ISchedulingRule)
	 */
	public boolean isConflicting(ISchedulingRule rule) {
		if(rule instanceof EclipseFileStorage) {
			rule = ((EclipseFileStorage)rule).resource;
		}
		return getResource().isConflicting(rule);
	}

	/**
	 * @see IFileStorage#refreshCachedSubTree(IProgressMonitor)
	 */
	public void refreshCachedSubTree(IProgressMonitor monitor) throws FileSystemClientException {
		try { 
			// Refreshes the whole subtree below this resource, at infinite depth.
			resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch(FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
	}
	
	@Override
	public boolean shouldBeIgnored(IProgressMonitor monitor) {
		// Walks up the parents until getParent gives null. Any derived ancestor marks the resource
		// ignored; for example /P/bin/x.class is ignored when bin is derived.
		for (IResource walker = resource; walker != null; walker = walker.getParent()) {
			if (walker.isDerived()) {
				return true;
			}
		}
		return super.shouldBeIgnored(monitor);
	}
	
	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adaptTo) {
		// This matches IResource and any of its supertypes, including Object, so those requests
		// all get the resource.
		if(adaptTo.isAssignableFrom(IResource.class)) {
			// if someone wants an IResource give up the eclipse storage
			return getResource();
		} else if(adaptTo.isAssignableFrom(File.class)) {
			// if someone wants to drop into java.io land for whatever reason, give them a file location
			return getShareable().getFullPath().toFile();
		} else {
			IResource resource = getResource();
			// Matches on the concrete resource class, so a request for IFile on a file resource
			// returns the resource.
			if(adaptTo.isAssignableFrom(resource.getClass())) {
				return resource;
			}
		}
		// Anything else is left to the platform adapter manager, using the shareable.
		return Platform.getAdapterManager().getAdapter(getShareable(), adaptTo);
	}
	
	/**
	 * Exposes the workspace resource itself as the scheduling rule for callers outside this
	 * storage.
	 */
	public ISchedulingRule getExternalSchedulingRule() {
		return resource;
	}
	
	
	/**
	 * Acts only when the containing project lies under the copy file area root. For a resource
	 * other than the project itself, it returns early if any share of that copy file area is
	 * rooted strictly below the project. For example, a project at /cfa/P and a share at
	 * /cfa/P/sub leave the provider mapped. Otherwise the provider with this ID is unmapped, and a
	 * failure is wrapped with code 206.
	 */
	public void deregisterRepositoryProvider(IProgressMonitor monitor) throws FileSystemClientException {
		IProject sharedProject = resource.getProject();
		IPath path = sharedProject.getLocation();
		// don't mess with providers on links not in external work areas
		if (path != null && PathUtils.isPrefixOf(getShareable().getCopyFileAreaRoot(), getShareable().getSandbox().isCaseSensitive(), path)) {
			// take extra precaution to avoid changing repositories for child objects
			if (!resource.equals(sharedProject)) {
				// determine whether the full project path is also part of a Link present
				// in a nested External WorkArea. If yes, then don't de-register the RepositoryProvider
				ICopyFileArea copyFileArea = ICopyFileAreaManager.instance.getExistingCopyFileArea(getShareable().getCopyFileAreaRoot());
				Iterator iterator = copyFileArea.allShares().iterator();
				while (iterator.hasNext()) {
					IShare share = (IShare) iterator.next();
					ISandbox sandbox = share.getSandbox();
					IPath sharePath = sandbox.getRoot().append(share.getPath());
					if (path.segmentCount() != sharePath.segmentCount() && path.isPrefixOf(sharePath))
						return;
				}				
			}
			RepositoryProvider provider = RepositoryProvider.getProvider(sharedProject, "com.ibm.team.filesystem.rcp.core.provider"); //$NON-NLS-1$
			if (provider != null) {
				try {
					ApoRepositoryProvider.unmap(sharedProject.getProject(), monitor);
				} catch (TeamException e) {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 206, NLS.bind(Messages.ShareableResource_5, sharedProject.getName()), e));
				}
			}
		}
	}
	/**
	 * Maps the provider only for an existing project under the copy file area root that has no
	 * provider yet. A closed project is opened first, using 98 ticks. A CoreException with status
	 * code 567 returns silently; TeamException is wrapped with code 204.
	 */
	public void registerRepositorProvider(IProgressMonitor monitor) throws FileSystemClientException {
		IProject project = resource.getProject();
		IPath path = project.getLocation();
		// don't mess with providers on links not in external work areas
		if (path != null && PathUtils.isPrefixOf(getShareable().getCopyFileAreaRoot(), getShareable().getSandbox().isCaseSensitive(), path)) {
			if (project.exists()) {
				RepositoryProvider existing = RepositoryProvider.getProvider(project);
				if (existing == null) {
					try {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						if(!project.isOpen()) {
							project.open(progress.newChild(98));
						}
						ApoRepositoryProvider.map(project, progress.newChild(1));
					} catch (TeamException e) {
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 204, Messages.ShareableResource_4, e));
					} catch (CoreException e) {
						IStatus status = e.getStatus();
						if (status != null && status.getCode() == 567) {
							// this status code is tolerated silently
							return;
						}
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseFileStorage_4, project.getName()), e));
					}
				}
			}
		}
	}

	/**
	 * The check is made on the project that contains this resource, not on the resource.
	 */
	public boolean isRepositoryProviderRegistered(IProgressMonitor monitor) throws FileSystemClientException {
		IProject p = getResource().getProject();
		return isRepositoryProviderRegistered(p);
	}

	/**
	 * @param p A project whose RepositoryProvider we want to determine
	 * @return true if the given project has the ApoRepositoryProvider mapped to it
	 */
	static boolean isRepositoryProviderRegistered(IProject p) {
		// projects located under the sourcecontrol scheme count as registered
		URI l = p.getLocationURI();
		if (l != null && "sourcecontrol".equals(l.getScheme())) return true; //$NON-NLS-1$
		
		// Otherwise the project counts as registered only when its mapped provider has this ID.
		RepositoryProvider provider = RepositoryProvider.getProvider(p);
		if (provider != null && "com.ibm.team.filesystem.rcp.core.provider".equals(provider.getID())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public void preserveHistory(IProgressMonitor monitor) throws TeamRepositoryException {
		// avoid 'out of sync' problems once we have overwritten a file's contents
		if (resource instanceof IFile) {
			try {
				SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {

					public void run() throws CoreException {
						// appending no content updates the timestamp while keeping history
						((IFile)resource).appendContents(new ByteArrayInputStream(new byte[0]), true, true, null);
					}
					
				});  
			} catch (CoreException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.EclipseFileStorage_3, resource.getFullPath()), e);
			}
		}
	}
	
	/**
	 * beginRule and endRule must be paired on the same thread, so each lock needs a matching
	 * unlock.
	 */
	protected void lock(IProgressMonitor mon) {
		Job.getJobManager().beginRule(resource, mon);
	}
	
	protected void unlock() {
		Job.getJobManager().endRule(resource);
	}

	public URI getLocationURI() {
		return resource.getLocationURI();
	}

	public ISchedulingRule getResourceRuleForIDE(ISharingManager.RuleKind kind) {
		return getResourceRule(resource, kind);
	}

	/**
	 * Maps each rule kind to the matching workspace rule factory call. Any other kind throws
	 * IllegalArgumentException.
	 */
	public static ISchedulingRule getResourceRule(IResource resource, ISharingManager.RuleKind kind) {
		IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		switch(kind) {
			case CREATE: return factory.createRule(resource);
			case DELETE: return factory.deleteRule(resource);
			case MODIFY: return factory.modifyRule(resource);
			case REFRESH: return factory.refreshRule(resource);
		}
		throw new IllegalArgumentException(NLS.bind(Messages.EclipseFileStorage_2, kind)); 
	}
	
	public boolean requiresBackup(IProgressMonitor monitor) throws FileSystemClientException {
		if (resource.getType() == IResource.FILE) {
			// A file needs backup only when the workspace is out of sync with disk. A container
			// needs it when getChildren is non-empty, and only copy file area members count.
			return !resource.isSynchronized(IResource.DEPTH_ZERO);
		} else {
			return !getChildren().isEmpty(); 
		}
	}
	
	/**
	 * A file missing from the workspace is backed up only in the shed. An out-of-sync file goes to
	 * the shed, then has its history preserved and is reported as backed up in the IDE. An in-sync
	 * file only has its history preserved before the same report. Containers go to the shed with
	 * all 100 ticks.
	 */
	public void backup(Shed shed, BackupDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (resource.getType() == IResource.FILE) {
			if (!resource.exists()){
				// not existing in the IDE: backup in shed only
				shed.backupInShed(shareable, progress.newChild(98));
			} else if (!resource.isSynchronized(IResource.DEPTH_ZERO)) {
				// not currently visible, but existing
				shed.backupInShed(shareable, progress.newChild(98));
				preserveHistory(progress.newChild(1));
				// report shed backup as already backed up in IDE:
				dilemmaHandler.backedUpInIDE(shareable);
			} else {
				// if synchronized, avoid out of sync problems
				preserveHistory(progress.newChild(1));
				dilemmaHandler.backedUpInIDE(shareable);
			}
		} else {
			shed.backupInShed(shareable, progress.newChild(100));
		}
	}
	
    /**
     * @see FileStorage#internalExists()
     */
	@Override
	protected boolean internalExists() {
		// Existence as the workspace sees it, which can differ from disk until a refresh.
		return resource.exists();
	}
	
	/**
	 * @see FileStorage#internalIsFolder()
	 */
	@Override
	protected boolean internalIsFolder() {
		// Folders, projects and the workspace root all count as folders.
		if (resource.getType() != IResource.FILE) {
	    	return true;
	    }
		return false;
	}
}
