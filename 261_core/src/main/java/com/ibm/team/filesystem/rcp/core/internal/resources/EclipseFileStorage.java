/*
 * Adapts one Eclipse workspace resource, fixed at construction, to the IFileStorage contract so
 * callers can read, write, create, move, delete and refresh files and folders through the
 * workspace API. Navigation methods build new wrappers around parent or child resources rather
 * than caching them. Most workspace CoreExceptions are rethrown as FileSystemClientException, and
 * progress monitors are turned into SubMonitors that are marked done in finally blocks. The
 * scheduling-rule checks unwrap another EclipseFileStorage to its resource, so the workspace
 * compares resources directly.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.osgi.util.NLS;

/**
 * File storage backed by the Eclipse workspace; a facade around {@link IResource}
 * that uses {@link IContainer} and {@link IFile} for file operations.
 */
public class EclipseFileStorage extends FileStorage implements IFileStorage {

	final private IResource resource;

	public EclipseFileStorage(IResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	public boolean isFolder() {
		// Anything that isn't a file is treated as a folder
		return resource.getType() != IResource.FILE;
	}

	public long getModificationStamp() {
		return resource.getModificationStamp();
	}
	
	public long getLocalTimeStamp() {
		return resource.getLocalTimeStamp();
	}

	/**
	 * Any difference from the resource's local time stamp, earlier or later, counts as a
	 * modification.
	 */
	public boolean isModified(long newTimeStamp) {
		return resource.getLocalTimeStamp() != newTimeStamp;
	}

	/**
	 * Returns -1 for a non-file, a missing resource, one with no location URI, a null store, or a
	 * store that reports the file as absent; otherwise it returns the length that EFS reports for
	 * the store.
	 */
	@Override
	public long getSize(IProgressMonitor monitor) throws FileSystemClientException {
		long result;
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (resource.getType() != IResource.FILE) {
				return -1;
			}
			if (!resource.exists()) {
				return -1;
			}
			URI uri = resource.getLocationURI();
			if (uri == null) {
				return -1;
			}
			try {
				IFileStore store = EFS.getStore(uri);
				if (store == null) {
					return -1;
				}
				// The whole 100-unit progress budget goes to this single fetch; option flags 0
				// request the default information.
				IFileInfo info = store.fetchInfo(0, progress.newChild(100));
				if (!info.exists()) {
					return -1;
				}
				result = info.getLength();
			} catch (FileSystemClientException e) {
				throw e;
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
		} finally {
			progress.done();
		}
		return result;
	}

	@Override
	public IFileStorage getParent() {
		IResource parent = resource.getParent();
		// The workspace root is never exposed as storage, so a project's parent comes back as
		// null.
		if (parent == null || parent.getType() == IResource.ROOT) {
			return null;
		}
		return new EclipseFileStorage(parent);
	}

	/**
	 * Tries an exact findMember first. If that misses and the underlying file system is
	 * case-insensitive, it scans the members and compares folded names; for example "readme.TXT"
	 * matches a member named "README.txt". On a case-sensitive file system, for a file, or on any
	 * CoreException, the result is null.
	 */
	public IFileStorage getChild(String name) {
		if (isFolder()) {
			IResource child = ((IContainer) resource).findMember(name);
			if (child != null) {
				return new EclipseFileStorage(child);
			}
			try {
				if (!EFS.getStore(resource.getLocationURI()).getFileSystem().isCaseSensitive()) {
					// The requested name and each member name are folded the same way, upper case
					// then lower case, so a match does not depend on the original casing.
					name = name.toUpperCase().toLowerCase();
					for (IResource r : ((IContainer) resource).members()) {
						if (r.getName().toUpperCase().toLowerCase().equals(name)) {
							return new EclipseFileStorage(r);
						}
					}
					return null;
				}
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns null for a file and an empty array for a folder with no members; a failure while
	 * listing members becomes an error with code 205.
	 */
	public IFileStorage[] getChildren() throws FileSystemClientException {
		if (isFolder()) {
			IResource[] children = null;
			try {
				children = ((IContainer) resource).members();
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 205, "Couldn't find children", e)); //$NON-NLS-1$
			}
			IFileStorage[] storageChildren = new IFileStorage[children.length];
			for (int i = 0; i < children.length; i++) {
				storageChildren[i] = new EclipseFileStorage(children[i]);
			}
			return storageChildren;
		}
		return null;
	}

	public InputStream getContents() throws FileSystemClientException {
		return getContents(false);
	}

	/**
	 * Folders yield null. If the workspace read fails while force is set, the status code is 368
	 * and the parent exists, the file is opened directly through its EFS store inside
	 * doSilentChange. If that retry also fails, the original failure is reported with code 203.
	 */
	public InputStream getContents(boolean force) throws FileSystemClientException {
		if (isFolder()) {
			return null;
		}
		try {
			return ((IFile) resource).getContents(force);
		} catch (CoreException e) {
			if (force && e.getStatus().getCode() == 368 && resource.getParent() != null && resource.getParent().exists()) {
				URI uri = resource.getLocationURI();
				if (uri != null) {
					try {
						final IFileStore store = EFS.getStore(uri);
						// A one-element array lets the anonymous runnable pass the opened stream
						// back, because captured locals must be final.
						final InputStream[] stream = new InputStream[1];
						SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
							
							public void run() throws CoreException {
								stream[0] = store.openInputStream(0, null);
							}
						});
						return stream[0];
					} catch (CoreException e1) {
						// return the original exception rather than the one we just tried to fix
					}
				}
			}
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 203, "Error getting contents", e)); //$NON-NLS-1$
		}
	}

	/**
	 * The input stream is closed in the finally block whether creation succeeds or fails, even
	 * when the folder check throws, so callers must not reuse it.
	 */
	public void create(InputStream in, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (isFolder()) {
				throw new FileSystemClientException(new FileSystemStatus(Messages.EclipseFileStorage_0));
			}
			((IFile) resource).create(in, false, progress.newChild(100));
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			progress.done();
		}
	}

	/**
	 * Only folder resources are accepted; the folder is created with force true and local false.
	 */
	@Override
	public void create(IProgressMonitor progress) throws FileSystemClientException {
		if (!isFolder()) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.EclipseFileStorage_1, null));
		}
		try {
			((IFolder) resource).create(true, false, progress);
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
	}

	/**
	 * For a folder, the stream is closed before the error is thrown. For a file, the stream goes
	 * to IFile.setContents with force off and history kept, and this method does not close it
	 * afterwards.
	 */
	public void setContents(InputStream in, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (isFolder()) {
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
				((IFile) resource).setContents(in, false, true, progress.newChild(100));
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
	public IPath getFullPath() {
		return resource.getFullPath();
	}

	public String getName() {
		return resource.getName();
	}

	/**
	 * Missing resource attributes are treated as writable.
	 */
	@Override
	public boolean isReadOnly() {
		ResourceAttributes attr = resource.getResourceAttributes();
		return attr != null ? attr.isReadOnly() : false;
	}

	/**
	 * Null when the resource does not adapt to IShareable.
	 */
	public IVersionableHandle getRemote() {
		IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
		return shareable != null ? shareable.getRemote() : null;
	}

	@Override
	public String toString() {
		// A trailing slash marks folders, so a folder prints as "/proj/src/" and a file prints as
		// "/proj/a.txt".
		return getFullPath().toString() + (isFolder() ? "/" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Shareable getShareable() {
		return (Shareable) getResource().getAdapter(IShareable.class);
	}

	/**
	 * Defers to the superclass when the exec bit is unsupported; missing attributes read as not
	 * executable.
	 */
	@Override
	public boolean isExecutable() {
		if (!supportsExecBit()) {
			return super.isExecutable();
		}
		ResourceAttributes attr = getResource().getResourceAttributes();
		return attr == null ? false : attr.isExecutable();
	}

	/**
	 * The attributes object is changed in place and written back; a write failure is logged and
	 * reported as false instead of being thrown.
	 */
	@Override
	public boolean setExecutable(boolean exec, IProgressMonitor monitor) {
		if (!supportsExecBit()) {
			return super.setExecutable(exec, monitor);
		}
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

	@Override
	public boolean exists() {
		return resource.exists();
	}

	/**
	 * The destination must be another EclipseFileStorage; the resource moves to its full path with
	 * force off.
	 */
	@Override
	public void move(IFileStorage destination, IProgressMonitor monitor) throws FileSystemClientException {
		EclipseFileStorage dest = (EclipseFileStorage) destination;
		try {
			resource.move(dest.getFullPath(), false, monitor);
		} catch (FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
	}

	@Override
	public void delete(IProgressMonitor monitor) throws FileSystemClientException {
		try {
			// Deleting a project also removes its contents on disk, and deleted files are kept in
			// local history.
			resource.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.KEEP_HISTORY, monitor);
		} catch (FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
	}

	/**
	 * Unwrapping lets a wrapper and its bare resource be compared as the same rule.
	 */
	@Override
	public boolean contains(ISchedulingRule rule) {
		if (rule instanceof EclipseFileStorage) {
			rule = ((EclipseFileStorage) rule).resource;
		}
		return getResource().contains(rule);
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		if (rule instanceof EclipseFileStorage) {
			rule = ((EclipseFileStorage) rule).resource;
		}
		return getResource().isConflicting(rule);
	}

	@Override
	public void refreshCachedSubTree(IProgressMonitor monitor) throws FileSystemClientException {
		try {
			// Refreshes the whole subtree below this resource, not just its immediate members.
			resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
	}

	/**
	 * Each kind maps to the matching rule from the workspace rule factory; any other kind raises
	 * IllegalArgumentException.
	 */
	@Override
	public ISchedulingRule getRule(IFileStorage.RuleKind kind) {
		switch (kind) {
		case CREATE:
			return getResource().getWorkspace().getRuleFactory().createRule(getResource());
		case DELETE:
			return getResource().getWorkspace().getRuleFactory().deleteRule(getResource());
		case MODIFY:
			return getResource().getWorkspace().getRuleFactory().modifyRule(getResource());
		case REFRESH:
			return getResource().getWorkspace().getRuleFactory().refreshRule(getResource());
		default:
			throw new IllegalArgumentException(NLS.bind(Messages.EclipseFileStorage_2, kind));
		}
	}
}
