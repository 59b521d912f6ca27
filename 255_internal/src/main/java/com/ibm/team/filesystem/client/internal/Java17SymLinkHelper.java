/*
 * Creates symbolic links and resolves paths that may not exist yet to a canonical form, using the
 * default java.nio.file file system. The constructor probes link support once and caches the
 * result for supportsSymLinks. Both other operations turn file-system exceptions into
 * CoreException with an error status.
 */
package com.ibm.team.filesystem.client.internal;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class Java17SymLinkHelper extends SymLinkHelper {

	final FileSystem fs;
	final boolean supportsLinks;
	/**
	 * On systems whose separator is a backslash, a trailing "/" is also treated as a separator;
	 * elsewhere null turns that second check off.
	 */
	private static final String altSeparator;
	static {
		altSeparator= File.separator.equals("\\") ? "/" : null;
	}

	static Java17SymLinkHelper newInstance() {
		return new Java17SymLinkHelper();
	}
	
	private Java17SymLinkHelper() {
		fs= FileSystems.getDefault();
		boolean supports= true;
		try {
			// Only UnsupportedOperationException marks links as unsupported; an IOException, for
			// example because the working directory is not a link, still counts as supported.
			fs.getPath(System.getProperty("user.dir")).readSymbolicLink(); //$NON-NLS-1$
		} catch(UnsupportedOperationException e) {
			supports= false;
		} catch (IOException e) {
		}
		supportsLinks= supports;
	}
	
	@Override
	public void createSymlink(String path, String targetPath) throws CoreException {
		try {
			// The link is created at path and points to targetPath.
			fs.getPath(path).createSymbolicLink(fs.getPath(targetPath), new FileAttribute[0]);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", e.getMessage(), e));
		} catch(UnsupportedOperationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", e.getMessage(), e));
		} catch (InvalidPathException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", e.getMessage(), e));
		}
	}
	
	@Override
	public String getResolvedPath(String path) throws CoreException {
		try {
			Path futurePath= fs.getPath(path).toAbsolutePath();
			
			/*
			 * Path#toRealPath fails for path elements that don't exist yet, so only
			 * the deepest existing parent is resolved further below.
			 */
			
			Path existing= null;
			// Walks up from the direct parent to the root, remembering the deepest ancestor that
			// exists; higher ancestors are still checked, so any existing non-directory among them
			// makes the result null.
			Path parent= futurePath.getParent();
			while(parent!= null) {
				BasicFileAttributeView fileAttribHandling= parent.getFileAttributeView(BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
				try {
					BasicFileAttributes attrs= fileAttribHandling.readAttributes();
					if(!attrs.isDirectory()) {
						/*
						 * File or symbolic link to a file in a path cannot exist.
						 */
						return null;
					}
					if(existing== null) {
						existing= parent;
					}
				} catch (IOException e) {
					/*
					 * Path element doesn't exist yet
					 */
				}
				parent= parent.getParent();
			}

			Path current= futurePath;
			if(existing!= null) {
				/*
				 * Replace the deepest existing parent element by its real path
				 * and append the remaining part again.
				 */
				Path relPathToExisting= existing.relativize(futurePath);
				try {
					existing= existing.toRealPath(false);
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", e.getMessage(), e));
				}
				current= existing.resolve(relPathToExisting);
			}
			// Removes . and .. segments by text, after real-path resolution.
			current= current.normalize();			
			
			String str= current.toString();
			// A trailing separator means the caller expects a directory.
			if(path.endsWith(File.separator) || (altSeparator!= null && path.endsWith(altSeparator))) {
				/*
				 * The given path ends with a separator: reject an existing non-directory
				 * and keep the trailing separator in the result.
				 */
				BasicFileAttributeView fileAttribHandling= current.getFileAttributeView(BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
				try {
					BasicFileAttributes attrs= fileAttribHandling.readAttributes();
					if(!attrs.isDirectory())
						/*
						 * Not the case for this path.
						 */
						return null;
				} catch (IOException e) {
				}
				if(!str.endsWith(File.separator)) {
					str= str+File.separator;
				}
			}
			return str;
		} catch(IOError e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", e.getMessage(), e));
		} catch (InvalidPathException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", e.getMessage(), e));
		}
	}

	@Override
	public boolean supportsSymLinks() {
		return supportsLinks;
	}
}
