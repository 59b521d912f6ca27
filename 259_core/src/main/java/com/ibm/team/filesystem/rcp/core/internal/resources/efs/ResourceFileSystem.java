package com.ibm.team.filesystem.rcp.core.internal.resources.efs;

import java.io.File;
import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Implementation of the "resource:" file system. To obtain a file
 * store from a URI, use ResourceFileSystem.getStore().
 * <p>
 * Resource file system URIs have the format resource:/path, where 
 * /path is the absolute workspace-relative path of the file or folder .
 * For examples:
 * <ul>
 * <li> resource:/MyFile.txt</li>
 * <li> resource:/ProjectName/Path/To/File.txt</li>
 * <li> resource:/ProjectName/Path/To/Folder</li>
 * </ul>
 * </p>
 */
public class ResourceFileSystem extends FileSystem {
	/**
	 * These flags apply to every workspace write made through this file system's stores. They are
	 * also its whole identity for equals and hashCode.
	 */
	final boolean keepHistory;
	final boolean force;
	/**
	 * Token used to identify this scheme to the EFS framework.
	 */
	public static final String SCHEME_ID = "resource"; //$NON-NLS-1$

	public ResourceFileSystem(boolean keepHistory, boolean force) {
		this.keepHistory = keepHistory;
		this.force = force;
	}
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 match the hash codes of Boolean true and false.
		result = prime * result + (this.force ? 1231 : 1237);
		result = prime * result + (this.keepHistory ? 1231 : 1237);
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ResourceFileSystem other = (ResourceFileSystem) obj;
		if (this.force != other.force)
			return false;
		if (this.keepHistory != other.keepHistory)
			return false;
		return true;
	}

	@Override
	public IFileStore getStore(URI uri) {
		return new ResourceFileStore(this, new Path(uri.getSchemeSpecificPart()));
	}

	/**
	 * @see org.eclipse.core.filesystem.provider.FileSystem#canDelete()
	 */
	public boolean canDelete() {
		return true;
	}

	/**
	 * @see org.eclipse.core.filesystem.provider.FileSystem#canWrite()
	 */
	public boolean canWrite() {
		return true;
	}

	public IFileStore fromLocalFile(File file) {
		// One disk location can match several workspace files. Only the first match is used, and
		// no match gives null.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(file.getAbsolutePath()));
		if (files.length > 0)
			return new ResourceFileStore(this, files[0].getFullPath().makeAbsolute());
		return null;
	}
}
