/*
 * Adapts one Eclipse workspace resource to the file-storage interface, so that reads, writes,
 * creates, moves, deletes and backups go through the workspace API and the workspace stays in step
 * with the disk. Where the workspace cannot serve a request (a resource that does not exist, a
 * project, or a location outside the sandbox root), the code hands the wrapper over to local or
 * shareable storage obtained from the SharingManager singleton. Child and parent lookups build new
 * FileStorageWrapper objects and pick, for each one, whether it is backed by this class or by
 * SharingManager storage. The wrapped resource also serves as the scheduling rule for locking and
 * for conflict checks. Direct disk access is bracketed by disabling and then re-enabling
 * SharingManager change monitoring, or run through its silent-change runnable.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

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

public class EclipseFileStorage extends FileStorage {
    
    /**
     * Looked up once by reflection; it stays null when File has no setWritable(boolean, boolean),
     * and setWritable checks for null before falling back to it.
     */
    protected static final Method setWritableMethod;
    static {
        Method m = null;
        try {
            m = File.class.getMethod("setWritable", new Class[] {Boolean.TYPE, Boolean.TYPE}); //$NON-NLS-1$
        } catch (NoSuchMethodException e) {
            // do nothing
        }
        setWritableMethod = m;
    }

    /**
     * The workspace resource that every operation delegates to; it is also returned as the
     * scheduling rule by lock, unlock and getExternalSchedulingRule.
     */
    private final IResource resource;

	EclipseFileStorage(IFileStorage storage, IResource resource) {
		super(storage);

		this.resource = resource;
	}

	private IResource getResource() {
	    return resource;
	}
	
	public long getModificationStamp() {
		return resource.getModificationStamp();
	}

	public long getLocalTimeStamp() {
		return resource.getLocalTimeStamp();
	}

	/**
	 * Returns null when the local path has at most one segment: "proj/src/A.java" gives a parent
	 * of "proj/src", while "proj" gives an empty path and so null. Linked resources and projects
	 * get their parent from the SharingManager, because their workspace parent need not match the
	 * folder above them on disk (a project's workspace parent is the workspace root).
	 */
	public IFileStorage getParent() {
		FileStorageWrapper parent = null;

		IPath parentPath = getLocalPath().removeLastSegments(1);
		if (parentPath.segmentCount() != 0) {
			Shareable parentShareable = new Shareable(getSandbox(), parentPath, ResourceType.FOLDER);
			parent = new FileStorageWrapper(parentShareable, ResourceType.FOLDER);

			if (resource.isLinked()) {
				// a linked resource may not be in the 'correct' part of the
				// workspace, so use shareable storage
				SharingManager.getInstance().resolveFileStorage(parent, ResourceType.FOLDER);
			} else if (resource.getType() == IResource.PROJECT) {
			    SharingManager.getInstance().resolveFileStorage(parent, ResourceType.FOLDER);
			} else {
				new EclipseFileStorage(parent, resource.getParent());
			}
		}
		return parent;
	}

	/**
	 * Picks the storage for a named child in this order: direct member lookup, then a case-folded
	 * scan on case-insensitive sandboxes. A match located under the sandbox root keeps workspace
	 * storage, and an existing match elsewhere gets shareable storage typed by the real resource.
	 * Otherwise the requested type decides: a workspace handle for FILE or FOLDER, and local
	 * storage for anything else.
	 */
	public void resolveChildStorage(FileStorageWrapper childStorage, String name, ResourceType type) {
		if (resource.getType() == IResource.FILE) {
			// file resources can't contain children
			SharingManager.getInstance().resolveLocalFileStorage(childStorage, type);
		} else {
			IResource childResource = ((IContainer) resource).findMember(name);
			
			// At this point, if the find member was null we will try looping over the files contents
			// and testing names being careful to account for the case in-sensitivity of the platform
			// and file system.
			if (childResource == null && !childStorage.getShareable().getSandbox().isCaseSensitive()) {
			    // Both sides of the comparison go through the same upper-then-lower transform, so
			    // "Readme.TXT" and "README.txt" both become "readme.txt" and match.
			    String lowerCaseName = name.toUpperCase().toLowerCase();
			    IResource[] children = new IResource[0];
			    // If listing fails, the array stays empty, the scan finds nothing, and resolution
			    // falls through to the type-based handling below.
			    try {
			        children = ((IContainer) resource).members();
			    } catch (CoreException e) {
			        // ignore
			    }
			    for (IResource r : children) {
			        if (r.getName().toUpperCase().toLowerCase().equals(lowerCaseName)) {
			            childResource = r;
			            break;
			        }
			    }
			}
			
			if (childResource != null) {
			    // A child whose disk location lies under the sandbox root is wrapped directly,
			    // even if it does not exist yet.
			    if (withinCopyFileArea(childResource)) {
			        childStorage.setUnderlyingStorage(new EclipseFileStorage(childStorage, childResource));
			        return;
			    }
			    
			    // Reached for existing children located outside the sandbox root, such as linked
			    // resources; the resource's real kind overrides the requested type before
			    // shareable storage is resolved.
			    if (childResource.exists()) {
			        IPath path = childResource.getLocation();
			        if (path != null) {
    			        if (childResource.getType() == IResource.FILE) {
                            type = ResourceType.FILE;
    			        } else {
    			            type = ResourceType.FOLDER;
    			        }
    			        SharingManager.getInstance().resolveFileStorage(childStorage, type);
    			        return;
			        }
			    }
			}
			
			// java.io.File follows links, so a link whose target exists is treated as the target's
			// kind; a dangling link keeps SYMBOLIC_LINK and ends up in local storage in the final
			// branch.
			if (type == ResourceType.SYMBOLIC_LINK) {
                File file = childStorage.getShareable().getFullPath().toFile();
                if (file.exists()) {
                    if (file.isFile()) {
                        type = ResourceType.FILE;
                    } else {
                        type = ResourceType.FOLDER;
                    }
                }
			}
			
			if (type == ResourceType.FILE) {
				// getFile and getFolder return handles without touching the disk, so the child
				// need not exist yet.
				childResource = ((IContainer) resource).getFile(new Path(name));
				childStorage.setUnderlyingStorage(new EclipseFileStorage(childStorage, childResource));
			} else if (type == ResourceType.FOLDER) {
				childResource = ((IContainer) resource).getFolder(new Path(name));
				childStorage.setUnderlyingStorage(new EclipseFileStorage(childStorage, childResource));
			} else {
				SharingManager.getInstance().resolveLocalFileStorage(childStorage, type);
			}
		}
	}
	
	/**
	 * True only when the resource has a local location and the sandbox root is a prefix of it,
	 * compared with the sandbox's case sensitivity; a null location counts as outside.
	 */
	private boolean withinCopyFileArea(IResource resource) {
	    IPath path = resource.getLocation();
	    ISandbox sandbox = getSandbox();
        if (path != null && PathUtils.isPrefixOf(sandbox.getRoot(), sandbox.isCaseSensitive(), path)) {
            return true;
        }
        return false;
	}

	/**
	 * Returns null when the disk entry is not a directory, is a symbolic link, or the resource is
	 * a file. Otherwise it wraps each workspace member, team-private ones included, that lies
	 * under the sandbox root; members located elsewhere are left out.
	 */
	public Collection<IFileStorage> getChildren(IProgressMonitor progress) throws FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		// Check to see if the file is still a directory on disk
		IFileStore fileStorage = getFileStore();
		SharingManager sm = SharingManager.getInstance();
		// Monitoring is switched off only for the disk probe; the finally block re-enables it even
		// when fetchInfo throws, so the disable and enable calls stay balanced.
		sm.disableChangeMonitoring();
        try {
            IFileInfo fileInfo = fileStorage.fetchInfo(0, monitor
                    .newChild(1));
            // A symbolic link to a directory is reported as having no children, so callers do not
            // descend through links.
            if (!fileInfo.isDirectory() || fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
                return null;
            }
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseFileStorage_8, getLocalPath().toString()), e));
        } finally {
            sm.enableChangeMonitoring();
        }

		if (resource.getType() != IResource.FILE) {
			IResource[] children = null;
			try {
				children = ((IContainer) resource).members(IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
			} catch (CoreException e) {
				// Status code 368 yields null rather than an exception, letting the caller carry
				// on with its own cleanup.
				if (e.getStatus().getCode() == 368) {
					// ignore this since the caller needs to do some other cleanup
					// in some cases
					return null;
				}
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 
				        205, "Couldn't find children", e)); //$NON-NLS-1$
			}

			ArrayList<IFileStorage> storageChildren = new ArrayList<IFileStorage>();
			ISandbox sandbox = getSandbox();
			IPath path = getLocalPath();
			for (IResource child : children) {
			    if (withinCopyFileArea(child)) {
    				ResourceType type = ((child instanceof IContainer) ? ResourceType.FOLDER : ResourceType.FILE);
    				Shareable childShareable = new Shareable(sandbox, path.append(child.getName()), type);
    				// Each child wrapper is created with this storage's wrapper as its parent and
    				// gets an EclipseFileStorage over the member resource.
    				FileStorageWrapper storage = new FileStorageWrapper(childShareable, getStorage(), type);
    				storage.setUnderlyingStorage(new EclipseFileStorage(storage, child));
    				storageChildren.add(storage);
			    }
			}

			return storageChildren;
		}

		return null;
	}

	public InputStream getContents() throws FileSystemClientException {
		return getContents(false);
	}

	/**
	 * Returns null for folders and projects. The force flag is passed to the workspace read; only
	 * on the forced path, with status code 368 and an existing parent, does it read the location
	 * URI straight through EFS. If that fallback throws, the original workspace exception is the
	 * one reported.
	 */
	public InputStream getContents(boolean force) throws FileSystemClientException {
		if (resource.getType() != IResource.FILE) {
		    return null;
	    }
		
		try {
			return ((IFile) resource).getContents(force);
		} catch (CoreException e) {
		    // when forced and the workspace does not know the resource,
		    // go directly to the file system
			if (force && e.getStatus().getCode() == 368 &&
		            resource.getParent() != null && resource.getParent().exists()) {
		        URI uri = resource.getLocationURI();
		        if (uri != null) {
		            try {
		                final IFileStore store = EFS.getStore(uri);
		                // A one-element array lets the anonymous runnable hand the opened stream
		                // back, since it cannot assign a local variable.
		                final InputStream[] stream = new InputStream[1];
		                SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                            public void run() throws CoreException {
                                stream[0] = store.openInputStream(EFS.NONE, null);
                            }
                        });
		                return stream[0];
                    } catch (CoreException e1) {
                        // just report the previous exception
                    }
		        }
		    }
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR,
                    203, "Error getting contents", e)); //$NON-NLS-1$
		}
	}

	/**
	 * The stream is closed in the finally block on every path, including the non-file rejection
	 * thrown inside the try, so callers must not reuse it.
	 */
	public void create(InputStream in, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		try {
			if (resource.getType() != IResource.FILE)
				throw new FileSystemClientException(new FileSystemStatus(Messages.EclipseFileStorage_0));

			((IFile) resource).create(in, false, progress.newChild(100));
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Do nothing since we're just trying to clean up here
				}
			}

			progress.done();
		}
	}

	/**
	 * Folders are created through the workspace, with one progress tick per path segment plus one
	 * (e.g. /proj/a/b has 3 segments, giving 4 ticks). If the ancestor chain reaches a missing
	 * project and createParents is set, the wrapper is switched to local folder storage and
	 * creation is retried there. Files are rejected.
	 */
	public void create(boolean createParents, IProgressMonitor progress) throws FileSystemClientException {
		if (resource.getType() == IResource.FOLDER) {
			if (!resource.getParent().exists() && !createParents) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseFileStorage_5, resource.getFullPath().toPortableString()), null));
			}
			boolean created = createFolder((IFolder) resource, SubMonitor.convert(progress, (resource.getFullPath().segmentCount() + 1)));
			if (!created && createParents) {
				// This replaces the wrapper's underlying storage, so the following
				// getStorage().create call runs on the local storage rather than recursing into
				// this class.
				SharingManager.getInstance().resolveLocalFileStorage((FileStorageWrapper) getStorage(), ResourceType.FOLDER);
				getStorage().create(createParents, progress);
			}
		} else if (resource.getType() == IResource.PROJECT) {
			// projects are created through their local file storage equivalent
			SharingManager.getInstance().resolveLocalFileStorage((FileStorageWrapper) getStorage(), ResourceType.FOLDER);
			getStorage().create(createParents, progress);
		} else {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.EclipseFileStorage_1, null));
		}
	}

	/**
	 * Recursively creates missing ancestor folders before the target. For /proj/a/b with /proj
	 * present and a missing, it creates a and then b and returns true. It returns false, having
	 * created nothing, when the climb hits a missing ancestor that is not a folder, such as a
	 * project that does not exist.
	 */
	private boolean createFolder(IFolder resourceToCreate, SubMonitor progress) throws FileSystemClientException {
		IContainer parent = resourceToCreate.getParent();

		if (parent.exists()) {
			try {
				// Created with force and local both true, so an existing directory on disk does
				// not make the call fail.
				resourceToCreate.create(true, true, progress.newChild(1));
				return true;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else if (parent.getType() != IResource.FOLDER) {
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
	 * A non-file target has its stream closed before the rejection is thrown, so the caller's
	 * stream is not left open. Writes keep local history and honour the caller's force flag.
	 */
	public void setContents(InputStream in, boolean force, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		try {
			if (resource.getType() != IResource.FILE) {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
					}
				}

				throw new FileSystemClientException(new FileSystemStatus("Cannot set contents on a folder")); //$NON-NLS-1$
			}

			try {
				((IFile) resource).setContents(in, force, true, progress.newChild(100));
			} catch (FileSystemClientException e) {
			    throw e;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} finally {
			progress.done();
		}
	}

	/**
	 * Before overwriting, the current contents go to the backup shed if they are dirty. The write
	 * is forced, and it records local history only when no shed backup was made, so the old
	 * contents are kept in exactly one place. Progress is split 50/50 between the backup and the
	 * write.
	 */
	public void setContents(InputStream in, Shed backupShed, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
	    SubMonitor progress = SubMonitor.convert(monitor, 100);

	    try {
	        if (resource.getType() != IResource.FILE) {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
	                }
	            }

	            throw new FileSystemClientException(new FileSystemStatus("Cannot set contents on a folder")); //$NON-NLS-1$
	        }

	        try {
	            boolean backedUp = backupShed.backupIfDirty(getStorage().getShareable(), progress.newChild(50));
	            ((IFile) resource).setContents(in, true, !backedUp, progress.newChild(50));
	        } catch (FileSystemClientException e) {
	            throw e;
	        } catch (CoreException e) {
	            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
	        }
	    } finally {
	        progress.done();
	    }
	}

	@Override
	public IPath getIDEPath() {
		return resource.getFullPath();
	}

	public String getActualName() {
		return resource.getName();
	}

	@Override
	public String toString() {
		// Folders and projects get a trailing slash, e.g. "/proj/src/", while files such as
		// "/proj/A.java" do not.
		return getIDEPath().toString() + ((resource.getType() == IResource.FILE) ? "" : "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isExecutable(IProgressMonitor monitor) throws FileSystemClientException {
	    ResourceAttributes attr = getResource().getResourceAttributes();
	    // A resource without attributes (null) is reported as not executable.
	    return attr == null ? false : attr.isExecutable();
	}

	/**
	 * Returns false without throwing when attributes are unavailable or the update fails; the
	 * failure is logged.
	 */
	public boolean setExecutable(boolean exec, IProgressMonitor monitor) {
	    ResourceAttributes attr = getResource().getResourceAttributes();
	    if (attr != null) {
	        attr.setExecutable(exec);
	        try {
                getResource().setResourceAttributes(attr);
                return true;
            } catch (CoreException e) {
                LoggingHelper.log(FileSystemStatus.getStatusFor(e));
                return false;
            }
	    }
	    return false;
	}
	
	/**
	 * Fails when the source has no resource type on disk. There are three routes: a workspace move
	 * when the target is also workspace-backed and the source is not a broken link; a project
	 * relocation when the target is not workspace-backed; and otherwise a disk move through local
	 * storage, followed by refreshing both trees so the workspace sees the result.
	 */
	public void move(FileStorage target, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ResourceType actualResourceType = getStorage().getResourceType(progress.newChild(1));
		if (actualResourceType == null) {
		    throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR,
		            NLS.bind(Messages.EclipseFileStorage_7, getLocalPath(), target.getIDEPath())));
		}
		
		// The second condition excludes a source that is a broken symbolic link.
		if (target instanceof EclipseFileStorage && (resource.exists() || actualResourceType != ResourceType.SYMBOLIC_LINK)) {
			try {
				// Update flags 35 are passed unchanged to the workspace move.
				resource.move(target.getIDEPath(), 35, progress.newChild(99));
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else if (resource.getType() == IResource.PROJECT && actualResourceType != ResourceType.SYMBOLIC_LINK) {
			ISandbox targetSandbox = target.getStorage().getShareable().getSandbox();
			IPath relativeDestination = target.getStorage().getShareable().getLocalPath();
			// The absolute destination is the target sandbox root joined with its local path; its
			// parent decides whether the project sits in the default location.
			IPath fullPath = targetSandbox.getRoot().append(relativeDestination);
			IPath targetParent = fullPath.removeLastSegments(1);
			IPath defaultRoot;
			Location instanceLocation = Platform.getInstanceLocation();
			try {
				// The canonical path resolves links so the comparison below matches the real
				// instance location; the absolute path is used if canonicalisation fails.
				defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getCanonicalPath());
			} catch (IOException ioe) {
				defaultRoot = new Path(new File(instanceLocation.getURL().getPath()).getAbsolutePath());
			}
			try {
				IProjectDescription description = ((IProject) resource).getDescription();
				// With instance location /ws, a destination of /ws/newProj renames the project to
				// newProj with a default (null) location, while /other/newProj keeps the name and
				// sets that explicit location.
				if (PathUtils.samePath(targetParent, targetSandbox.isCaseSensitive(), defaultRoot, targetSandbox.isCaseSensitive())) {
					description.setName(relativeDestination.lastSegment());
					description.setLocation(null);
				} else {
					description.setLocation(fullPath);
				}
				IProject project = (IProject) resource;
				project.move(description, 35, progress.newChild(99));
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else {
			ISandbox targetSandbox = target.getStorage().getShareable().getSandbox();
			IPath relativeDestination = target.getStorage().getShareable().getLocalPath();

			// Get hold of the local storage for the resource before moving it, since
			// after the move the source no longer tells whether it was a file or a folder.
			ResourceType type = (resource.getType() == IResource.FILE) ? ResourceType.FILE : ResourceType.FOLDER;
			IFileStorage localSource = SharingManager.getInstance().getLocalFileStorage(getSandbox(), getLocalPath(), type);
			localSource.move(targetSandbox, relativeDestination, progress.newChild(40));
			
			// Both refreshes use infinite depth, because the disk move happened behind the
			// workspace's back.
			refreshCachedSubTree(Integer.MAX_VALUE, progress.newChild(25));
			target.refreshCachedSubTree(Integer.MAX_VALUE, progress.newChild(25));
		}
	}

	/**
	 * Existing resources are deleted through the workspace. For a project, the two flags mean
	 * delete content and force, and its local history is cleared first. For folders and files,
	 * they mean force and keep history. A resource the workspace does not know is deleted from
	 * disk through its local storage equivalent.
	 */
	public void delete(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		if (resource.exists()) {
			try {
				if (resource.getType() == IResource.PROJECT) {
				    // clear the local history of the project before deleting it
				    ((IProject) resource).clearHistory(progress.newChild(10));
					((IProject) resource).delete(true, true, progress.newChild(90));
				} else if (resource.getType() == IResource.FOLDER) {
					((IFolder) resource).delete(true, true, progress.newChild(100));
				} else if (resource.getType() == IResource.FILE) {
					((IFile) resource).delete(true, true, progress.newChild(100));
				}
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} else {
			IFileStorage localStorage = getLocalStorageEquiv(progress.newChild(1));
			localStorage.delete(progress.newChild(99));
		}
	}
	
	/**
	 * Looks up local storage at the same sandbox path, mapping files to FILE and folders and
	 * projects to FOLDER.
	 */
	private IFileStorage getLocalStorageEquiv(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
        ResourceType type = (resource.getType() == IResource.FILE) ? ResourceType.FILE : ResourceType.FOLDER;
        IFileStorage localStorage = SharingManager.getInstance().getLocalFileStorage(getSandbox(), getLocalPath(), type);
        return localStorage;
	}

	@Override
    public boolean contains(ISchedulingRule rule) {
        // Another EclipseFileStorage is unwrapped to its resource, so containment is decided
        // resource-to-resource by the workspace.
        if (rule instanceof EclipseFileStorage)
            rule = ((EclipseFileStorage)rule).resource;
        return getResource().contains(rule);
    }
    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        // Unwrapped for the same reason as in contains, so the workspace compares resources rather
        // than wrappers.
        if (rule instanceof EclipseFileStorage)
            rule = ((EclipseFileStorage)rule).resource;
        return getResource().isConflicting(rule);
    }

    @Override
	public void refreshCachedSubTree(int depth, IProgressMonitor monitor) throws FileSystemClientException {
		try {
			int resourceDepth;

			// Depth 0 maps to zero, 1 to one, and any other value, including negatives and the
			// Integer.MAX_VALUE used by move, maps to infinite.
			if (depth == 0) {
				resourceDepth = IResource.DEPTH_ZERO;
			} else if (depth == 1) {
				resourceDepth = IResource.DEPTH_ONE;
			} else {
				resourceDepth = IResource.DEPTH_INFINITE;
			}

			resource.refreshLocal(resourceDepth, monitor);
		} catch (FileSystemClientException e) {
		    throw e;
        } catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
	}
	
	@Override
	public boolean shouldBeIgnored(IProgressMonitor monitor) {
	    IResource walker = resource;
	    while (walker != null) {
	        if (walker.isDerived())
	            return true;
	        walker = walker.getParent();
	    }
	    return super.shouldBeIgnored(monitor);
	}

	/**
	 * The checks run in order: any supertype of IResource (Object included) gets the resource,
	 * File gets the on-disk file of the shareable, the resource's own runtime class gets the
	 * resource, and any other type is asked of the platform adapter manager using the shareable.
	 */
	public Object getAdapter(Class adaptTo) {
		if(adaptTo.isAssignableFrom(IResource.class)){
			return getResource();
		} else if (adaptTo.isAssignableFrom(File.class)) {
		    return getStorage().getShareable().getFullPath().toFile();
		}
		IResource resource = getResource();
        if (adaptTo.isAssignableFrom(resource.getClass())) {
		    return resource;
		}
		return Platform.getAdapterManager().getAdapter(getStorage().getShareable(), adaptTo);
	}

	public ISchedulingRule getExternalSchedulingRule() {
		return resource;
	}

	/**
	 * Acts only when the enclosing project's location lies under the sandbox root. For a resource
	 * other than the project itself, it returns early if any share in the same copy file area sits
	 * strictly below the project's location, since the segment-count check excludes a share at the
	 * project itself. Otherwise it unmaps the provider when that provider id is mapped.
	 */
	public void deregisterRepositoryProvider(IProgressMonitor monitor) throws FileSystemClientException {
	    IProject sharedProject = resource.getProject();
	    IPath path = sharedProject.getLocation();
	    IPath sandboxRoot = getSandbox().getRoot();
	    if (path != null && PathUtils.isPrefixOf(sandboxRoot, getSandbox().isCaseSensitive(), path)) {
	        if (!resource.equals(sharedProject)) {
	            // if we're a nested project in another share sandbox, we don't deregister since
	            // we're not unloading the sandbox
	            ICopyFileArea copyFileArea = ICopyFileAreaManager.instance.getExistingCopyFileArea(sandboxRoot);
	            for (IShare share : copyFileArea.allShares()) {
	                IPath fullPath = share.getSandbox().getRoot().append(share.getPath());
	                if (path.segmentCount() != fullPath.segmentCount() && path.isPrefixOf(fullPath)) {
	                    return;
	                }
	            }
	        }
	        if(RepositoryProvider.getProvider(sharedProject, "com.ibm.team.filesystem.rcp.core.provider") != null) { //$NON-NLS-1$
	            try {
	                ApoRepositoryProvider.unmap(sharedProject.getProject(), monitor);
	            } catch (TeamException e) {
	                throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 206, NLS.bind(Messages.ShareableResource_5, sharedProject.getName()), e));
	            }
	        }
	    }
	}

    /**
     * Maps the provider only for an existing project located under the sandbox root that has no
     * provider yet. A closed project is opened first, which takes most of the progress.
     */
    public void registerRepositorProvider(IProgressMonitor monitor) throws FileSystemClientException {
        IProject project = resource.getProject();
        IPath path = project.getLocation();
        if (path != null && PathUtils.isPrefixOf(getSandbox().getRoot(), getSandbox().isCaseSensitive(), path)
                && project.exists()) {
                RepositoryProvider existing = RepositoryProvider.getProvider(project);
                if (existing == null) {
                    try {
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        if (!project.isOpen()) {
                            project.open(progress.newChild(98));
                        }
                        ApoRepositoryProvider.map(project, progress.newChild(1));
                    } catch (TeamException e) {
                        throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 204, Messages.ShareableResource_4, e));
                    } catch (CoreException e) {
                        IStatus status = e.getStatus();
                        if (status == null || status.getCode() != 567) {
                            // status code 567 is ignored
                            throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.EclipseFileStorage_4, project.getName()), e));
                        }
                    }
                }
        }
    }

    public boolean isRepositoryProviderRegistered(IProgressMonitor monitor) throws FileSystemClientException {
        IProject p = getResource().getProject();
        return isRepositoryProviderRegistered(p);
    }
    
    /**
     * Either a "sourcecontrol" location scheme or a mapped provider with the matching id counts as
     * registered; the URI test comes first.
     */
    static boolean isRepositoryProviderRegistered(IProject p) {
        URI location = p.getLocationURI();
        if (location != null && "sourcecontrol".equals(location.getScheme())) { //$NON-NLS-1$
            return true;
        }
        RepositoryProvider provider = RepositoryProvider.getProvider(p);
        if (provider != null && "com.ibm.team.filesystem.rcp.core.provider".equals(provider.getID())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * Appends zero bytes with history kept, which records a local history state without changing
     * the contents. On status 279 it tries to make the file writable and, if that works, retries
     * once. Any other code, or a failed retry, throws. If the file cannot be made writable, the
     * method returns without error. Folders are skipped.
     */
    public void preserveHistory(IProgressMonitor monitor) throws TeamRepositoryException {
        if (resource instanceof IFile) {
            final SubMonitor progress = SubMonitor.convert(monitor, 100);
            try {
                SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                    public void run() throws CoreException {
                        ((IFile)resource).appendContents(new ByteArrayInputStream(new byte[0]), true, true, progress.newChild(50));
                    }
                });
            } catch (CoreException e) {
                if (e.getStatus().getCode() != 279) {
                    throw new TeamRepositoryException(NLS.bind(Messages.EclipseFileStorage_3, resource.getFullPath()), e);
                }
                // Try to change mode and try again
                if (setWritable(true, progress.newChild(1))) {
                    // Tried to set the writable and it seems to have improved things, so trying again
                    try {
                        SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
                            public void run() throws CoreException {
                                ((IFile)resource).appendContents(new ByteArrayInputStream(new byte[0]), true, true, progress.newChild(49));
                            }
                        });
                    } catch (CoreException e1) {
                        throw new TeamRepositoryException(NLS.bind(Messages.EclipseFileStorage_3, resource.getFullPath()), e);
                    }
                }
            }
        }
    }

    /**
     * Begins a job-manager rule on the resource for the current thread; it must be matched by
     * unlock on the same thread.
     */
    public void lock(IProgressMonitor mon) {
        Job.getJobManager().beginRule(resource, mon);
    }

    public void unlock() {
        Job.getJobManager().endRule(resource);
    }

    public URI getLocationURI() {
        return resource.getLocationURI();
    }

    /**
     * Maps the rule kind to a workspace rule for the wrapped resource through the static helper
     * below.
     */
    public ISchedulingRule getResourceRuleForIDE(ISharingManager.RuleKind kind) {
        return getResourceRule(resource, kind);
    }
    
    /**
     * Get a non-null scheduling rule for a resource with a given {@link ISharingManager.RuleKind}
     * @param resource the {@link IResource} to get a rule for
     * @param kind the {@link ISharingManager.RuleKind}
     * @return non-null {@link ISchedulingRule}
     * @throws IllegalArgumentException if given an unexpected RuleKind
     */
    public static ISchedulingRule getResourceRule(IResource resource, final ISharingManager.RuleKind kind) {
        // Each kind is answered by the matching workspace rule factory method.
        IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
        switch (kind) {
            case CREATE:
                return factory.createRule(resource);
            case DELETE:
                return factory.deleteRule(resource);
            case MODIFY:
                return factory.modifyRule(resource);
            case REFRESH:
                return factory.refreshRule(resource);
        }
        // Reached only for a kind the switch does not handle.
        throw new IllegalArgumentException(NLS.bind(Messages.EclipseFileStorage_2, kind));
    }

    /**
     * Symbolic links never need backup. A file needs one when its disk state is out of sync with
     * the workspace, and a container when it has any members, team-private ones included. Failure
     * to list members counts as no backup needed.
     */
    public boolean requiresBackup(IProgressMonitor monitor) throws FileSystemClientException {
        ResourceType actualResourceType = getStorage().getResourceType(monitor);
        if (actualResourceType == ResourceType.SYMBOLIC_LINK) {
            return false;
        }
        
        if (resource.getType() == IResource.FILE) {
            return !resource.isSynchronized(IResource.DEPTH_ZERO);
        } else { // directory?
            try {
                if (((IContainer)resource).members(IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS).length != 0) return true;
            } catch (CoreException e) {
                // just return false then 
            }
        }
        return false;
    }
    
    /**
     * Non-link files are handled in three ways: a file missing from the workspace goes only to the
     * shed, an out-of-sync file goes to the shed and also gets a history entry, and an in-sync
     * file gets only the history entry. The IDE-backup callback fires in the last two cases.
     * Folders and links always go to the shed.
     */
    public void backup(Shed shed, BackupDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Shareable shareable = getStorage().getShareable();
        ResourceType actualResourceType = getStorage().getResourceType(progress.newChild(1));
        if (actualResourceType != ResourceType.SYMBOLIC_LINK && resource.getType() == IResource.FILE) {
            if (!resource.exists()) {
                shed.backupInShed(getStorage().getShareable(), progress.newChild(98));
            } else if (!resource.isSynchronized(IResource.DEPTH_ZERO)) {
                shed.backupInShed(shareable, progress.newChild(98));
                preserveHistory(progress.newChild(1));
                dilemmaHandler.backedUpInIDE(shareable);
            } else {
                preserveHistory(progress.newChild(1));
                dilemmaHandler.backedUpInIDE(shareable);
            }
        } else {
            shed.backupInShed(shareable, progress.newChild(100));
        }
    }

    public boolean storageExists(IProgressMonitor progress) {
        return resource.exists();
    }

    public boolean supportsExecBit() {
        return PLATFORM_SUPPORTS_EXEC_BIT;
    }

    /**
     * Falls back to a ManagedFileStore over the local file system store at the shareable's full
     * path when EFS cannot supply a store for the location URI.
     */
    protected IFileStore getFileStore() {
        try {
            return EFS.getStore(resource.getLocationURI());
        } catch (CoreException e) {
            return new ManagedFileStore(
                    getSandbox().getRoot(),
                    getLocalPath(),
                    EFS.getLocalFileSystem().getStore(getStorage().getShareable().getFullPath()));
        }
    }

    /**
     * First clears the read-only attribute through the workspace, with change monitoring off, and
     * counts success as the attribute reading back as not read-only. Only if that fails and the
     * reflective method exists does it call File.setWritable(writable, true) on the disk file.
     * Reflection errors are logged and leave the result false.
     */
    public boolean setWritable(boolean writable, IProgressMonitor progress) {
        boolean success = false;
        SharingManager sm = SharingManager.getInstance();
        sm.disableChangeMonitoring();
        try {
            ResourceAttributes attributes = resource.getResourceAttributes();
            attributes.setReadOnly(false);
            resource.setResourceAttributes(attributes);
            attributes = resource.getResourceAttributes();
            success = !attributes.isReadOnly();
        } catch (CoreException e) {
            // ignore
        } finally { 
            sm.enableChangeMonitoring();
        }
        if (!success && setWritableMethod != null) {
            try {
                // fall back to File.setWritable on the file on disk
                File file = getStorage().getShareable().getFullPath().toFile();
                // The second argument TRUE makes the change apply to the owner only.
                success = ((Boolean)setWritableMethod.invoke(file, Boolean.valueOf(writable), Boolean.TRUE)).booleanValue();
            } catch (IllegalAccessException e) {
                LoggingHelper.log(FileSystemStatus.getStatusFor(e));
            } catch (InvocationTargetException e) {
                LoggingHelper.log(FileSystemStatus.getStatusFor(e.getTargetException()));
            }
        }
        return success;
    }
}
