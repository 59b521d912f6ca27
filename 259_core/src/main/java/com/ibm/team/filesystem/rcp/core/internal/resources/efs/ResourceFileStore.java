/*
 * Backs an EFS file store whose paths are workspace-relative, so every read and write goes through
 * the Eclipse workspace API rather than touching the disk directly. A store holds only a path and
 * its owning ResourceFileSystem, and it resolves the resource handle from the path through
 * ResourceUtil on each call. The owning file system's force and keepHistory flags go to delete,
 * move, folder creation and content writes. Bytes written through openOutputStream are buffered in
 * a temporary stream and reach the IFile only when the returned stream is closed.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources.efs;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A "resource:" file system store implementation.
 * Resource paths are workspace relative.
 * <code>[workspace-relative-path]/[member-name]</code>
 */
public class ResourceFileStore extends FileStore {

	/**
	 * An empty path stands for the workspace root; getName, getParent and mkdir treat it
	 * specially.
	 */
	private IPath path;
	private ResourceFileSystem fileSystem;

	protected ResourceFileStore(ResourceFileSystem fileSystem, IPath path) {
		this.fileSystem = fileSystem;
		this.path = path;
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
		IContainer container = ResourceUtil.getContainer(this.path);
		// The IContainer.members call fails with CoreException when the container does not exist
		// or its project is closed.
		IResource[] members = container.members();
		String[] result = new String[members.length];
		for (int i = 0; i < members.length; i++) {
			IResource resource = members[i];
			result[i] = resource.getName();
		}
		return result;
	}

	/**
	 * @see org.eclipse.core.filesystem.IFileStore#fetchInfo(int,
	 *      IProgressMonitor)
	 */
	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
		// Builds the info from workspace state. For a missing resource the attributes are null and
		// are skipped, exists is false, and the time stamp is IResource.NULL_STAMP.
		IResource resource = getResource();
		FileInfo result = new FileInfo(resource.getName());
		ResourceAttributes attribs = resource.getResourceAttributes();
		if (attribs != null)
			copyResourceAttribsToFileInfo(result, attribs);
		// The directory flag comes from the handle type, so a folder that does not exist still
		// reports itself as a directory.
		result.setDirectory(resource instanceof IContainer);
		result.setExists(resource.exists());
		result.setLastModified(resource.getLocalTimeStamp());
		return result;
	}

	private IResource getResource() {
		IResource resource = ResourceUtil.getResource(this.path);
		return resource;
	}

	/**
	 * Only the archive, read-only, executable and hidden attributes are carried across, in both
	 * this direction and the reverse one.
	 */
	private static void copyResourceAttribsToFileInfo(IFileInfo result, ResourceAttributes attribs) {
		result.setAttribute(EFS.ATTRIBUTE_ARCHIVE, attribs.isArchive());
		result.setAttribute(EFS.ATTRIBUTE_READ_ONLY, attribs.isReadOnly());
		result.setAttribute(EFS.ATTRIBUTE_EXECUTABLE, attribs.isExecutable());
		result.setAttribute(EFS.ATTRIBUTE_HIDDEN, attribs.isHidden());
	}

	private static void copyFileInfoToResourceAttribs(ResourceAttributes result, IFileInfo attribs) {
		result.setArchive(attribs.getAttribute(EFS.ATTRIBUTE_ARCHIVE));
		result.setReadOnly(attribs.getAttribute(EFS.ATTRIBUTE_READ_ONLY));
		result.setExecutable(attribs.getAttribute(EFS.ATTRIBUTE_EXECUTABLE));
		result.setHidden(attribs.getAttribute(EFS.ATTRIBUTE_HIDDEN));
	}

	@Override
	public IFileStore getChild(String name) {
		return new ResourceFileStore(this.fileSystem, this.path.append(name));
	}

	/**
	 * @see org.eclipse.core.filesystem.IFileStore#getName()
	 */
	@Override
	public String getName() {
		// The root path has no last segment, so its name is the empty string.
		String name = this.path.lastSegment();
		if (name == null)
			return ""; //$NON-NLS-1$
		return name;
	}

	/**
	 * @see org.eclipse.core.filesystem.IFileStore#getParent()
	 */
	@Override
	public IFileStore getParent() {
		// The root has no parent; any other path drops its last segment, e.g. /P/a.txt becomes /P.
		if (this.path.segmentCount() == 0)
			return null;
		return new ResourceFileStore(this.fileSystem, this.path.removeLastSegments(1));
	}

	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
		IFile file = ResourceUtil.getFile(this.path);
		// ResourceUtil may return no file at all, so a null file is handled like a missing one and
		// the error includes the path.
		if (file == null || !file.exists())
			throw new CoreException(StatusUtil.newStatus(this, NLS.bind(Messages.ResourceFileStore_0, this.path.toString())));
		return file.getContents();
	}

	/**
	 * @see org.eclipse.core.filesystem.IFileStore#toURI()
	 */
	@Override
	public URI toURI() {
		try {
			// The path is made absolute first, so P/a.txt becomes resource:/P/a.txt, which
			// ResourceFileSystem.getStore turns back into the same path; a syntax failure is
			// logged and null is returned.
			return new URI(ResourceFileSystem.SCHEME_ID, this.path.makeAbsolute().toString(), null);
		} catch (URISyntaxException e) {
			StatusUtil.log(this, e);
			return null;
		}
	}

	@Override
	public IFileInfo[] childInfos(int options, IProgressMonitor monitor) throws CoreException {
		return super.childInfos(options, monitor);
	}

	@Override
	public IFileStore[] childStores(int options, IProgressMonitor monitor) throws CoreException {
		return super.childStores(options, monitor);
	}

	@Override
	public int hashCode() {
		// The hash combines the superclass hash with the file system and the path, matching
		// equals, which also requires super.equals and an exact class match.
		int result = super.hashCode();
		result = 31 * result + (this.fileSystem == null ? 0 : this.fileSystem.hashCode());
		result = 31 * result + (this.path == null ? 0 : this.path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		ResourceFileStore other = (ResourceFileStore) obj;
		if (this.fileSystem == null) {
			if (other.fileSystem != null) return false;
		} else if (!this.fileSystem.equals(other.fileSystem)) return false;
		if (this.path == null) {
			if (other.path != null) return false;
		} else if (!this.path.equals(other.path)) return false;
		return true;
	}

	@Override
	public void delete(int options, IProgressMonitor monitor) throws CoreException {
		IResource resource = getResource();
		// Deletion follows the owning file system's force flag; keepHistory is not used here.
		resource.delete(this.fileSystem.force, monitor);
	}

	@Override
	public IFileStore getChild(IPath path) {
		return super.getChild(path);
	}

	@Override
	public IFileSystem getFileSystem() {
		return this.fileSystem;
	}

	@Override
	public boolean isParentOf(IFileStore other) {
		if (other instanceof ResourceFileStore) {
			ResourceFileStore rfs = (ResourceFileStore) other;
			// IPath.isPrefixOf also holds for equal paths, so /P counts as a parent of /P as well
			// as of /P/a.
			return this.path.isPrefixOf(rfs.path);
		}
		return super.isParentOf(other);
	}

	@Override
	public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The empty root path needs no creation and returns at once.
		if (this.path.isEmpty())
			return this;
		IContainer container = ResourceUtil.getContainer(this.path);
		// Without SHALLOW, missing ancestors are created first, so the budget grows to 200: 100
		// for the ancestors and 100 for this container.
		if ((options & EFS.SHALLOW) == 0) {
			progress.setWorkRemaining(200);
			ResourceUtil.createPath(container.getParent(), this.fileSystem.force, this.fileSystem.keepHistory, progress.newChild(100));
		}
		if (container instanceof IFolder) {
			IFolder folder = (IFolder) container;
			folder.create(this.fileSystem.force, this.fileSystem.keepHistory, monitor);
		} else if (container instanceof IProject) {
			IProject project = (IProject) container;
			// A new project is created and then opened, each step taking half of the remaining 100
			// ticks.
			project.create(progress.newChild(50));
			project.open(progress.newChild(50));
		}
		return this;
	}

	@Override
	public void move(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException {
		// Moves between resource stores use IResource.move with the target's workspace path; any
		// other destination uses the generic superclass move.
		if (destination instanceof ResourceFileStore) {
			ResourceFileStore target = (ResourceFileStore) destination;
			getResource().move(target.path, this.fileSystem.force, monitor);
			return;
		}
		super.move(destination, options, monitor);
	}

	@Override
	public OutputStream openOutputStream(final int options, IProgressMonitor monitor) throws CoreException {
		try {
			// Nothing reaches the workspace while the caller writes; bytes build up in the
			// temporary stream until close.
			final TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1L);
			OutputStream result = new FilterOutputStream(outputStream) {

				@Override
				public void close() throws IOException {
					TemporaryOutputStream tos = outputStream;
					try {
						tos.close();
						// The buffer is closed before it is read back so that every byte written
						// is included.
						InputStream inputStream = tos.getInputStream(null);
						try {
							IFile theFile = ResourceUtil.getFile(ResourceFileStore.this.path);
							// APPEND adds to the existing contents, otherwise they are replaced;
							// both calls need the IFile to already exist, and a workspace failure
							// surfaces to the caller as an IOException.
							if ((options & EFS.APPEND) != 0)
								theFile.appendContents(inputStream, ResourceFileStore.this.fileSystem.force, ResourceFileStore.this.fileSystem.keepHistory, null);
							else
								theFile.setContents(inputStream, ResourceFileStore.this.fileSystem.force, ResourceFileStore.this.fileSystem.keepHistory, null);
						} catch (CoreException e) {
							throw new IOException(e.getMessage());
						} finally {
							inputStream.close();
						}
					} finally {
						// The buffer is disposed even when the workspace write fails, and only
						// then is the filter itself closed.
						tos.dispose();
					}
					super.close();
				}
			};
			return result;
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));

		}
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {
		IResource resource = getResource();
		// A fresh ResourceAttributes receives only the four copied attributes, and each part is
		// applied only when its option bit is set.
		if ((options & EFS.SET_ATTRIBUTES) != 0) {
			ResourceAttributes attributes = new ResourceAttributes();
			copyFileInfoToResourceAttribs(attributes, info);
			resource.setResourceAttributes(attributes);
		}
		if ((options & EFS.SET_LAST_MODIFIED) != 0)
			resource.setLocalTimeStamp(info.getLastModified());
		super.putInfo(info, options, monitor);
	}

	@Override
	public File toLocalFile(int options, IProgressMonitor monitor) throws CoreException {
		IResource resource = getResource();
		IPath path = resource.getLocation();
		// A resource whose file-system location cannot be determined has no local file, so null is
		// returned.
		if (path == null) return null;
		return path.toFile();
	}
}
