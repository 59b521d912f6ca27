/*
 * Presents one repository file content as a read-only IEncodedStorage so an Eclipse storage merger
 * can read it. The constructors only record their arguments, and getContents opens a
 * FileContentInputStream from them on each call. The path supplies only the reported name and full
 * path and is never used to read data.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.internal.utils.FileContentInputStream;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;

import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

/**
 * IStorage adapter to a repository file
 */
public class FileContentStorage extends PlatformObject implements IEncodedStorage {

	private IContent content;
	private ITeamRepository repository;
	private IPath path;
	private final LineDelimiter lineDelimeter;
	private final IProgressMonitor monitor;

	/**
	 * Constructor
	 */
	public FileContentStorage(ITeamRepository repository, IContent content, IPath path, IProgressMonitor monitor) {
		// The line delimiter comes from the content itself; FileContentMerger uses this
		// constructor for the ancestor and passes an explicit delimiter for the proposed side.
		this(repository, content, path, content.getLineDelimiter(), monitor);
	}	
	/**
	 * Constructor
	 */
	public FileContentStorage(ITeamRepository repository, IContent content, IPath path, LineDelimiter lineDelimeter, IProgressMonitor monitor) {
		this.repository = repository;
		this.content = content;
		this.path = path;
		this.lineDelimeter = lineDelimeter;
		this.monitor = monitor;

	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IEncodedStorage#getCharset()
	 */
	public String getCharset() throws CoreException {
		// The charset is the encoding recorded with the repository content, not the workspace
		// file's charset.
		return content.getCharacterEncoding();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getContents()
	 */
	public InputStream getContents() throws CoreException {
		// Each call opens a new stream, and every stream opened from this storage shares the one
		// monitor given at construction.
		return new FileContentInputStream(repository, content, lineDelimeter, monitor);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getFullPath()
	 */
	public IPath getFullPath() {
		return path;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getName()
	 */
	public String getName() {
		return path.lastSegment();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#isReadOnly()
	 */
	public boolean isReadOnly() {
		// The merger writes its result to its own output stream, never back into this storage.
		return true;
	}
	
}
